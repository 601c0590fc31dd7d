/*
 * Holds one minor-code element read from an error code message XML file: its number, label,
 * message pattern, optional reference URL and description. Access is by field, so JAXB fills the
 * fields directly and the getters only serve readers of the loaded codes.
 */
package com.taobao.commons.error.code;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "", propOrder = {"messagePattern", "referenceURL"})
@XmlRootElement(name = "minor-code")
@XmlAccessorType(XmlAccessType.FIELD)
final class MinorCode {

	// The pattern goes to String.format, so specifiers such as %s take caller arguments and a
	// literal percent sign needs %%.
	@XmlElement(name = "message-pattern", required = true)
	protected String messagePattern;

	@XmlElement(name = "reference-url", required = false)
	protected String referenceURL;

	// Last part of the error code key, so value 1 under module ORDER, major 10 gives ORDER-10-1.
	@XmlAttribute(required = true)
	@XmlSchemaType(name = "unsignedShort")
	protected int value;

	@XmlAttribute
	protected String description;

	@XmlAttribute(name = "label", required = true)
	protected String label;

	public String getReferenceURL() {
		return referenceURL;
	}

	public void setReferenceURL(String referenceURL) {
		this.referenceURL = referenceURL;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * 获取messagePattern属性的值。
	 *
	 * @return possible object is
	 * {@link String }
	 */
	public String getMessagePattern() {
		return messagePattern;
	}

	/**
	 * 设置messagePattern属性的值。
	 *
	 * @param value allowed object is
	 *              {@link String }
	 */
	public void setMessagePattern(final String value) {
		this.messagePattern = value;
	}

	/**
	 * 获取value属性的值。
	 */
	public int getValue() {
		return value;
	}

	/**
	 * 设置value属性的值。
	 */
	public void setValue(final int value) {
		this.value = value;
	}

	/**
	 * @return possible object is
	 * {@link String }
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * 设置description属性的值。
	 *
	 * @param value allowed object is
	 *              {@link String }
	 */
	public void setDescription(final String value) {
		this.description = value;
	}
}
