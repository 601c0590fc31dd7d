package com.taobao.commons.io.resources.config;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Condition simple type: how the rules of an includes or excludes element combine.</p>
 * <p/>
 * <pre>
 * &lt;simpleType name="Condition">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="AND"/>
 *     &lt;enumeration value="OR"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 */
@XmlType(name = "Condition")
@XmlEnum
public enum Condition {

    AND,
    OR

}
