package com.taobao.commons.io.file;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for FileTypeGroup complex type.
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FileTypeGroup", propOrder = { "fileType" })
public class FileTypeGroup {

	// Maps each "file-type" child element into this list, and at least one is required.
	@XmlElement(name = "file-type", required = true)
	protected List<FileType> fileType;
	// The group name comes from the "name" attribute.
	@XmlAttribute
	@XmlSchemaType(name = "anySimpleType")
	protected String name;

	/**
	 * Gets the value of the fileType property.
	 *
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the fileType property.
	 * </p>
	 *
	 * <p>
	 * For example, to add a new item, do as follows:
	 *
	 * <pre>
	 * getFileType().add(newItem);
	 * </pre>
	 * </p>
	 *
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link FileType}
	 * </p>
	 */
	public List<FileType> getFileType() {
		// The list is created lazily, so callers never receive null.
		if (fileType == null) {
			fileType = new ArrayList<FileType>();
		} else {
			// Each call stamps the current group name onto every contained type. A type's
			// groupName is set only when this getter runs, and it follows later setName calls.
			for (FileType type : fileType) {
				type.groupName = name;
			}
		}
		return fileType;
	}

	/**
	 * Gets the value of the name property.
	 *
	 * @return possible object is {@link String }
	 *
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the value of the name property.
	 *
	 * @param value
	 *            allowed object is {@link String }
	 *
	 */
	public void setName(String value) {
		this.name = value;
	}

}
