package com.taobao.commons.error.code;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * The java class of inner class complex type
 * 
 * 
 * 
 *         <pre>
 * <xs:element name="error-code">
 *   <xs:complexType>
 *     <xs:sequence>
 *       <xs:element name="major-code" maxOccurs="65535">
 *         <xs:complexType>
 *           <xs:sequence>
 *             <xs:element name="minor-code" maxOccurs="65535">
 *               <xs:complexType>
 *                 <xs:simpleContent>
 *                   <xs:extension base="\u6b63\u5219\u8868\u8fbe\u5f0f\u6216\u5b57\u7b26\u4e32\uff1f">
 *                     <xs:attribute name="code" type="unsigned short" />
 *                     <xs:attribute name="available" type="xs:boolean" />
 *                     <xs:attribute name="description" type="xs:string" />
 *                   </xs:extension>
 *                 </xs:simpleContent>
 *               </xs:complexType>
 *             </xs:element>
 *           </xs:sequence>
 *           <xs:attribute name="code" type="unsigned short" />
 *           <xs:attribute name="available" type="xs:boolean" />
 *           <xs:attribute name="description" type="xs:string" />
 *         </xs:complexType>
 *       </xs:element>
 *     </xs:sequence>
 *     <xs:attribute name="module" type="xs:NMTOKEN" />
 *     <xs:attribute name="order" type="unsigned short" />
 *   </xs:complexType>
 * </xs:element>
 *         </pre>
 * 
 * 
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "majorCode" })
@XmlRootElement(name = "error-code")
final class ErrorCode implements Comparable<ErrorCode> {

    // With FIELD access JAXB fills this list directly; it stays null until XML supplies elements
    // or getMajorCode is called.
    @XmlElement(name = "major-code", required = true)
    protected List<MajorCode> majorCode;

    // The comparator calls compareTo on this value, so sorting a code with a null module throws
    // NullPointerException.
    @XmlAttribute(required = true)
    protected String module;

    // Declared as an unsigned short, so values from XML fall within 0..65535 and the comparator's
    // subtraction cannot overflow.
    @XmlAttribute(required = true)
    @XmlSchemaType(name = "unsignedShort")
    protected int order;

    @XmlAttribute
    protected String description;

    /**
     * Gets the value of the majorCode property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the majorCode property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getMajorCode().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link MajorCode
     * }
     * 
     */
    public List<MajorCode> getMajorCode() {
        // Lazy creation means callers never see null and can add to the returned live list.
        if (majorCode == null) {
            majorCode = new ArrayList<MajorCode>();
        }
        return this.majorCode;
    }

    /**
     * Gets the value of the module property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getModule() {
        return module;
    }

    /**
     * Sets the value of the module property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setModule(String value) {
        this.module = value;
    }

    /**
     * Gets the value of the order property.
     * 
     */
    public int getOrder() {
        return order;
    }

    /**
     * Sets the value of the order property.
     * 
     */
    public void setOrder(int value) {
        this.order = value;
    }

    /**
     * Gets the value of the description property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the value of the description property.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setDescription(String value) {
        this.description = value;
    }

    // Ordering is by module, then by order; it depends only on those two fields, not on the major
    // codes or the description.
    @Override
    public int compareTo(ErrorCode that) {
        return ErrorCodeComparator.SINGLETON.compare(this, that);
    }
}
