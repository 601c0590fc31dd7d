package com.taobao.commons.xml.jaxb;

import java.net.URL;

import org.apache.commons.lang.SystemUtils;

/**
 * How {@link JAXBDeserializer} reads a document: its encoding, and the schema that validates it.
 */
public class JAXBDeserializerConfig {

	/**
	 * The platform file encoding, and no validation.
	 */
	public static final JAXBDeserializerConfig DEFAULT = new JAXBDeserializerConfig();

	private String encoding = SystemUtils.FILE_ENCODING;

	private URL schemaURL;

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	/**
	 * @return the schema that validates documents, or null for no validation
	 */
	public URL getSchemaURL() {
		return schemaURL;
	}

	public void setSchemaURL(URL schemaURL) {
		this.schemaURL = schemaURL;
	}

}
