package com.taobao.commons.xml.jaxb;

import com.google.common.collect.Maps;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.ConcurrentMap;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.JAXBIntrospector;
import javax.xml.bind.UnmarshalException;
import javax.xml.bind.Unmarshaller;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.SAXException;

/**
 * Turns an XML document into an object of a JAXB bound type. The type's package is the JAXB
 * context (its ObjectFactory declares the root elements), and the document's root element must be
 * one bound to that type.
 */
public class JAXBDeserializer {

	private final ConcurrentMap<Package, JAXBContext> contextsMap = Maps.newConcurrentMap();

	/**
	 * @throws JAXBException
	 *             when the document is not well formed, fails the config's schema, or has a root
	 *             element of another type
	 */
	public <T> T deserialize(String xml, Class<T> type, JAXBDeserializerConfig config) throws JAXBException {
		Unmarshaller unmarshaller = getContext(type).createUnmarshaller();
		if (config.getSchemaURL() != null) {
			try {
				SchemaFactory schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
				unmarshaller.setSchema(schemaFactory.newSchema(config.getSchemaURL()));
			} catch (SAXException e) {
				throw new JAXBException("schema " + config.getSchemaURL() + " cannot be read", e);
			}
		}
		Object value;
		try {
			StreamSource source = new StreamSource(new ByteArrayInputStream(xml.getBytes(config.getEncoding())));
			value = JAXBIntrospector.getValue(unmarshaller.unmarshal(source));
		} catch (UnsupportedEncodingException e) {
			throw new JAXBException(e);
		}
		if (!type.isInstance(value)) {
			throw new UnmarshalException("the root element does not bind " + type.getName() + ": " + value);
		}
		return type.cast(value);
	}

	private JAXBContext getContext(Class<?> type) throws JAXBException {
		Package typePackage = type.getPackage();
		JAXBContext context = contextsMap.get(typePackage);
		if (context == null) {
			context = JAXBContext.newInstance(typePackage.getName(), type.getClassLoader());
			contextsMap.putIfAbsent(typePackage, context);
		}
		return context;
	}

}
