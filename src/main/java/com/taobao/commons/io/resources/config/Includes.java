package com.taobao.commons.io.resources.config;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Includes complex type的 Java 类</p>
 * <p/>
 * <p>下列模式片段指定包含在此类中的预期内容.
 * <p/>
 * <p/>
 * <pre>
 * &lt;complexType name="Includes">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="include" type="{}Include" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *       &lt;attribute name="condition" type="{}Condition" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Includes", propOrder = {
        "include"
})
public class Includes {

    // Several include elements may appear, and their document order is kept.
    @XmlElement(required = true)
    protected List<Include> include;
    @XmlAttribute
    protected Condition condition;

    /**
     * 获取include属性的值。
     */
    public List<Include> getInclude() {
        // The list is created lazily so callers never get null. The returned list is the live
        // field, so changes to it change this object.
        if (include == null) {
            include = new ArrayList<Include>();
        }
        return this.include;
    }

    /**
     * 获取condition属性的值。
     *
     * @return possible object is
     * {@link Condition }
     */
    public Condition getCondition() {
        // An absent condition attribute behaves as OR, so a file is included when any rule matches
        // it. Calling setCondition(null) restores this default.
        if (condition == null) {
            return Condition.OR;
        } else {
            return condition;
        }
    }

    /**
     * 设置condition属性的值。
     *
     * @param value allowed object is
     *              {@link Condition }
     */
    public void setCondition(Condition value) {
        this.condition = value;
    }

}
