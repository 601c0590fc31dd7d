package com.taobao.commons.io.resources.config;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>SubDirectories complex type的 Java 类</p>
 * <p/>
 * <p>下列模式片段指定包含在此类中的预期内容.
 * <p/>
 * <p/>
 * <pre>
 * &lt;complexType name="SubDirectories">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}directory" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SubDirectories", propOrder = {
        "directory"
})
public class SubDirectories {

    // Each child is a full Directory with its own includes, excludes and sub-directories, so
    // nesting can go to any depth.
    @XmlElement(required = true)
    protected List<Directory> directory;

    /**
     * 获取directory属性的值。
     */
    public List<Directory> getDirectory() {
        // The list is created lazily so callers never see null. The returned list is the live
        // field.
        if (directory == null) {
            directory = new ArrayList<Directory>();
        }
        return this.directory;
    }

}
