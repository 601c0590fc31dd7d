package com.taobao.commons.io.resources.config;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Resource complex type的 Java 类</p>
 * <p/>
 * <p>下列模式片段指定包含在此类中的预期内容.
 * <p/>
 * <p/>
 * <pre>
 * &lt;complexType name="Resource">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="root-directory" type="{}Directory"/>
 *       &lt;/sequence>
 *       &lt;attribute name="id" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Resource", propOrder = {

})
public class Resource {

    /**
     * ID
     */
    @XmlAttribute(required = true)
    protected String id;

    // This is bound to the root-directory element and holds the parsed Directory.
    // Directory.getRootDirectory is different and returns a File set by code.
    @XmlElement(name = "root-directory", required = true)
    protected Directory rootDirectory;

    /**
     * 获取rootDirectory属性的值。
     *
     * @return possible object is
     * {@link Directory }
     */
    public Directory getRootDirectory() {
        return rootDirectory;
    }

    /**
     * 设置rootDirectory属性的值。
     *
     * @param value allowed object is
     *              {@link Directory }
     */
    public void setRootDirectory(Directory value) {
        this.rootDirectory = value;
    }

    /**
     * 获取id属性的值。
     *
     * @return possible object is
     * {@link String }
     */
    public String getId() {
        // The id is the key in Resources.getResourcesMap. When two resources share an id, the
        // later one in the list replaces the earlier one there.
        return id;
    }

    /**
     * 设置id属性的值。
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setId(String value) {
        this.id = value;
    }

}
