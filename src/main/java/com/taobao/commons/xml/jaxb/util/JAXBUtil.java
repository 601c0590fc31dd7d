package com.taobao.commons.xml.jaxb.util;

import com.taobao.commons.xml.jaxb.JAXBDeserializer;

/**
 * JAXB helpers.
 */
public abstract class JAXBUtil {

	/**
	 * @return a new {@link JAXBDeserializer}; runs in static initialisers and throws nothing
	 */
	public static JAXBDeserializer loadJAXBDeserializer() {
		return new JAXBDeserializer();
	}

}
