package com.taobao.commons.io.resources.config;

import java.io.File;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Directory complex type的 Java 类</p>
 * <p/>
 * <p>下列模式片段指定包含在此类中的预期内容.
 * <p/>
 * <p/>
 * <pre>
 * &lt;complexType name="Directory">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="path" type="{http://www.w3.org/2001/XMLSchema}string" default="." minOccurs="0"/>
 *         &lt;element name="recursive" type="{http://www.w3.org/2001/XMLSchema}string" default="false" minOccurs="0"/>
 *         &lt;element ref="{}includes" minOccurs="0"/>
 *         &lt;element ref="{}excludes" minOccurs="0"/>
 *         &lt;element name="sub-directories" type="{}SubDirectories" minOccurs="0"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Directory", propOrder = {

})
public class Directory {

    // This holds the raw text of the path element. The resolved location is kept separately in
    // rootDirectory.
    @XmlElement(required = true, defaultValue = ".")
    protected String path;
    // Because this is a primitive, an absent recursive element leaves it false, which matches the
    // schema default.
    @XmlElement(defaultValue = "false")
    protected boolean recursive;
    // This is null when the element is absent, and DirectoryIOFileFilterAdapter then adds no
    // include filter.
    protected Includes includes;
    // This is null when the element is absent, and then no exclusion is applied.
    protected Excludes excludes;
    // This is bound to the hyphenated sub-directories element. Each entry is itself a Directory,
    // so the configuration nests.
    @XmlElement(name = "sub-directories")
    protected SubDirectories subDirectories;

    // This is not bound to XML, so unmarshalling leaves it null until setRootDirectory is called.
    // It is distinct from Resource.rootDirectory, which holds the parsed Directory.
    @XmlTransient
    private File rootDirectory;

    public File getRootDirectory() {
        return rootDirectory;
    }

    public void setRootDirectory(File rootDirectory) {
        this.rootDirectory = rootDirectory;
    }

    /**
     * 获取path属性的值。
     *
     * @return possible object is
     * {@link String }
     */
    public String getPath() {
        return path;
    }

    /**
     * 设置path属性的值。
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setPath(String value) {
        this.path = value;
    }

    /**
     * 获取recursive属性的值。
     */
    public boolean isRecursive() {
        return recursive;
    }

    /**
     * 设置recursive属性的值。
     */
    public void setRecursive(boolean value) {
        this.recursive = value;
    }

    /**
     * 获取includes属性的值。
     *
     * @return possible object is
     * {@link Includes }
     */
    public Includes getIncludes() {
        return includes;
    }

    /**
     * 设置includes属性的值。
     *
     * @param value allowed object is
     *              {@link Includes }
     */
    public void setIncludes(Includes value) {
        this.includes = value;
    }

    /**
     * 获取excludes属性的值。
     *
     * @return possible object is
     * {@link Excludes }
     */
    public Excludes getExcludes() {
        return excludes;
    }

    /**
     * 设置excludes属性的值。
     *
     * @param value allowed object is
     *              {@link Excludes }
     */
    public void setExcludes(Excludes value) {
        this.excludes = value;
    }

    /**
     * 获取subDirectories属性的值。
     *
     * @return possible object is
     * {@link SubDirectories }
     */
    public SubDirectories getSubDirectories() {
        return subDirectories;
    }

    /**
     * 设置subDirectories属性的值。
     *
     * @param value allowed object is
     *              {@link SubDirectories }
     */
    public void setSubDirectories(SubDirectories value) {
        this.subDirectories = value;
    }

}
