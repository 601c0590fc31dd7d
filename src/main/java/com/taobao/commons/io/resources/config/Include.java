package com.taobao.commons.io.resources.config;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>Include complex type的 Java 类</p>
 * <p/>
 * <p>下列模式片段指定包含在此类中的预期内容.
 * <p/>
 * <p/>
 * <pre>
 * &lt;complexType name="Include">
 *   &lt;simpleContent>
 *     &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>string">
 *     &lt;/extension>
 *   &lt;/simpleContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Include", propOrder = {
        "content"
})
public class Include {

    // The element text becomes content. CollapsedStringAdapter trims both ends and collapses inner
    // whitespace runs, so " *.xml\n" becomes "*.xml".
    @XmlValue
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    protected String content;

    /**
     * 获取value属性的值。
     */
    public String getContent() {
        return content;
    }

    /**
     * 设置value属性的值。
     */
    public void setContent(String value) {
        this.content = value;
    }

}
