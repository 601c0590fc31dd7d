package com.taobao.commons.io.resources.config;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * 此对象包含用于 Java 表示内容的工厂方法。使用 {@link javax.xml.bind.annotation.XmlElementDecl} 注释此类中的方法可将返回类型表示为 JAXBElement&lt;给定类型> 实例。
 */
@XmlRegistry
public class ObjectFactory {

    /**
     * This uses the empty namespace with local name resources, matching the unqualified root
     * element and the package's empty namespace.
     */
    private final static QName _Resources_QNAME = new QName("", "resources");

    /**
     * 创建新的 ObjectFactory 实例。
     */
    public ObjectFactory() {
    }

    /**
     * 创建 {@link Exclude } 的新实例。
     */
    public Exclude createExclude() {
        return new Exclude();
    }

    /**
     * 创建 {@link Directory } 的新实例。
     */
    public Directory createDirectory() {
        return new Directory();
    }

    /**
     * 创建 {@link Excludes } 的新实例。
     */
    public Excludes createExcludes() {
        return new Excludes();
    }

    /**
     * 创建 {@link Resource } 的新实例。
     */
    public Resource createResource() {
        return new Resource();
    }

    /**
     * 创建 {@link Resources } 的新实例。
     */
    public Resources createResources() {
        return new Resources();
    }

    /**
     * 创建 {@link Include } 的新实例。
     */
    public Include createInclude() {
        return new Include();
    }

    /**
     * 创建 {@link SubDirectories } 的新实例。
     */
    public SubDirectories createSubDirectories() {
        return new SubDirectories();
    }

    /**
     * 创建 {@link Includes } 的新实例。
     */
    public Includes createIncludes() {
        return new Includes();
    }

    /**
     * 创建 {@link JAXBElement }{@code <}{@link Resources }{@code >}
     */
    @XmlElementDecl(namespace = "", name = "resources")
    public JAXBElement<Resources> createResources(Resources value) {
        // Resources carries no root element annotation, so marshalling a Resources object needs
        // this JAXBElement wrapper. A null scope marks it as a global element.
        return new JAXBElement<Resources>(_Resources_QNAME, Resources.class, null, value);
    }

}
