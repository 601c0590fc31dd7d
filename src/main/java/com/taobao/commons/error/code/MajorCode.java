/*
 * Maps the major-code XML element through JAXB field access: a required numeric value attribute,
 * an optional description, and the minor-code children bound into a list.
 */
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
 * The <code>major-code</code> element: a group of minor codes under one major value.
 */
@XmlType(name = "", propOrder = {"minorCode"})
@XmlRootElement(name = "major-code")
@XmlAccessorType(XmlAccessType.FIELD)
final class MajorCode {

	@XmlElement(name = "minor-code", required = true)
	protected List<MinorCode> minorCode;

	// The schema type unsignedShort limits values to 0..65535, which an int holds.
	@XmlAttribute(required = true)
	@XmlSchemaType(name = "unsignedShort")
	protected int value;

	@XmlAttribute
	protected String description;

	/**
	 * 获取minorCode属性的值，返回的是可修改的列表。
	 */
	public List<MinorCode> getMinorCode() {
		// Created here when unmarshalling left it null, so callers never get null, and additions
		// reach what is marshalled.
		if (minorCode == null) {
			minorCode = new ArrayList<MinorCode>();
		}
		return minorCode;
	}

	/**
	 * 获取value属性的值。
	 */
	public int getValue() {
		return value;
	}
}
