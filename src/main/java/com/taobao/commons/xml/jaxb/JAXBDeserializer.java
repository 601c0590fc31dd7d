package com.taobao.commons.xml.jaxb;

import com.google.common.collect.Maps;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.concurrent.ConcurrentMap;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.JAXBIntrospector;
import javax.xml.bind.UnmarshalException;
import javax.xml.bind.Unmarshaller;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.xml.sax.SAXException;

/**
 * Turns an XML document into an object of a JAXB bound type. The type's package is the JAXB
 * context (its ObjectFactory declares the root elements), and the document's root element must be
 * one bound to that type.
 */
public class JAXBDeserializer {

	private final ConcurrentMap<Package, JAXBContext> contextsMap = Maps.newConcurrentMap();

	private final ConcurrentMap<String, Schema> schemasMap = Maps.newConcurrentMap();

	/**
	 * @throws JAXBException
	 *             when the document is not well formed, fails the config's schema, or has a root
	 *             element of another type
	 */
	public <T> T deserialize(String xml, Class<T> type, JAXBDeserializerConfig config) throws JAXBException {
		Unmarshaller unmarshaller = getContext(type).createUnmarshaller();
		if (config.getSchemaURL() != null) {
			unmarshaller.setSchema(getSchema(config.getSchemaURL()));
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

	/**
	 * Compiled once per schema URL: the loaders validate every file they read against one schema.
	 */
	private Schema getSchema(URL schemaURL) throws JAXBException {
		String key = schemaURL.toString();
		Schema schema = schemasMap.get(key);
		if (schema == null) {
			try {
				schema = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(schemaURL);
			} catch (SAXException e) {
				throw new JAXBException("schema " + schemaURL + " cannot be read", e);
			}
			schemasMap.putIfAbsent(key, schema);
		}
		return schema;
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
