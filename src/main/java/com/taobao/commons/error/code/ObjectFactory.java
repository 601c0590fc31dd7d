package com.taobao.commons.error.code;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each
 * Java content interface and Java element interface
 * generated in the com.taobao.commons.error.code package.
 * <p/>
 * <p>
 * An ObjectFactory allows you to programatically
 * construct new instances of the Java representation
 * for XML content. The Java representation of XML
 * content can consist of schema derived interfaces
 * and classes representing the binding of schema
 * type definitions, element declarations and model
 * groups.  Factory methods for each of these are
 * provided in this class.
 */
@XmlRegistry
final class ObjectFactory {

	/**
	 * JAXB finds this registry in the package and calls its factory methods to create the bound
	 * classes. It needs this public no-argument constructor.
	 */
	public ObjectFactory() {
	}

	/**
	 * 创建一个<code>ErrorCode</code>对象.
	 *
	 * @return possible object is
	 * {@link ErrorCode }
	 */
	public ErrorCode createErrorCode() {
		return new ErrorCode();
	}

	/**
	 * 创建一个<code>MajorCode</code>对象.
	 *
	 * @return possible object is
	 * {@link MajorCode }
	 */
	public MajorCode createMajorCode() {
		return new MajorCode();
	}

	/**
	 * 创建一个<code>MinorCode</code>对象.
	 *
	 * @return possible object is
	 * {@link MinorCode }
	 */
	public MinorCode createMinorCode() {
		return new MinorCode();
	}
}
