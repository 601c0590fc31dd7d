package com.taobao.commons.io.file;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the package com.taobao.commons.io.file
 * package.
 * <p/>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 *
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * Root element name in the empty namespace. It must match the root of the mapping XML.
	 */
	private final static QName _FileTypeMapping_QNAME = new QName("", "file-type-mapping");

	/**
	 * Create a new ObjectFactory that can be used to create new instances of
	 * schema derived classes for package: com.taobao.commons.io.file
	 *
	 */
	public ObjectFactory() {
	}

	/**
	 * Create an instance of {@link FileTypeGroup }
	 *
	 */
	public FileTypeGroup createFileTypeGroup() {
		// JAXB uses these factory methods to create the bound classes while unmarshalling.
		return new FileTypeGroup();
	}

	/**
	 * Create an instance of {@link FileType }
	 *
	 */
	public FileType createFileType() {
		return new FileType();
	}

	/**
	 * Create an instance of {@link FileTypeMapping }
	 *
	 */
	public FileTypeMapping createFileTypeMapping() {
		return new FileTypeMapping();
	}

	/**
	 * Create an instance of {@link JAXBElement }{@code <}
	 * {@link FileTypeMapping }{@code >}}
	 *
	 */
	@XmlElementDecl(namespace = "", name = "file-type-mapping")
	public JAXBElement<FileTypeMapping> createFileTypeMapping(FileTypeMapping value) {
		// The null scope declares a global element. This wrapper binds a FileTypeMapping to the
		// root element name.
		return new JAXBElement<FileTypeMapping>(_FileTypeMapping_QNAME, FileTypeMapping.class, null, value);
	}

}
