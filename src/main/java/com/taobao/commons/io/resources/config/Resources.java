/*
 * JAXB binding for the root resources element. It holds the list of Resource entries and builds an
 * id-keyed view of them on request.
 */
package com.taobao.commons.io.resources.config;

import com.google.common.collect.Maps;
import com.taobao.commons.annotation.ReadOnly;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Resources complex type的 Java 类</p>
 * <p/>
 * <p>下列模式片段指定包含在此类中的预期内容.
 * <p/>
 * <p/>
 * <pre>
 * &lt;complexType name="Resources">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="resource" type="{}Resource" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Resources", propOrder = {
        "resource"
})
public class Resources {

    // Cached id-to-resource map that is kept out of the XML and refreshed from the list on each
    // lookup.
    @XmlTransient
    private Map<String, Resource> resourcesMap;

    @XmlElement(required = true)
    protected List<Resource> resource;

    /**
     * 获取resource属性的值。
     */
    public List<Resource> getResource() {
        // JAXB may leave the field unset, so an empty list is created lazily.
        if (resource == null) {
            resource = new ArrayList<Resource>();
        }
        return this.resource;
    }

    /**
     * 获取ID对应的资源数据
     */
    @Nonnull
    @ReadOnly
    public Map<String, Resource> getResourcesMap() {
        // The map is created once and then reused on later calls.
        if (resourcesMap == null) {
            resourcesMap = Maps.newHashMap();
        }

        List<Resource> resourcesList = getResource();
        // put overwrites, so for duplicate ids the later entry wins; two resources with id "a"
        // leave the second one. Entries removed from the list stay in the map.
        for (Resource resource : resourcesList) {
            resourcesMap.put(resource.getId(), resource);
        }

        // Callers get a read-only view of the cache, and later calls may still change it
        // underneath.
        return Collections.unmodifiableMap(resourcesMap);
    }
}
