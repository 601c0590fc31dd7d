package com.taobao.commons.io.file;

import java.util.Arrays;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.HexBinaryAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Java class for FileType complex type: a file extension and the magic numbers that the content of
 * such a file starts with, e.g. {@code <file-type extension="png" magic-numbers="89504E47"/>}.
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FileType")
public class FileType {

	@XmlAttribute(required = true)
	protected String extension;
	// The leading bytes of the content, written in hexadecimal.
	@XmlAttribute(name = "magic-numbers", required = true)
	@XmlJavaTypeAdapter(HexBinaryAdapter.class)
	@XmlSchemaType(name = "hexBinary")
	protected byte[] magicNumbers;
	// Set by the FileTypeGroup that holds this type, not read from its own element.
	@XmlTransient
	String groupName;

	public String getExtension() {
		return extension;
	}

	/**
	 * Gets the magic numbers as values 0..255, the way {@link java.io.InputStream#read()} returns
	 * bytes; never null.
	 */
	public int[] getMagicNumbers() {
		int length = magicNumbers == null ? 0 : magicNumbers.length;
		int[] values = new int[length];
		for (int i = 0; i < length; i++) {
			values[i] = magicNumbers[i] & 0xFF;
		}
		return values;
	}

	/**
	 * Types with the same extension and magic numbers are equal, whatever group holds them.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof FileType)) return false;
		FileType that = (FileType) o;
		return (extension == null ? that.extension == null : extension.equals(that.extension))
				&& Arrays.equals(magicNumbers, that.magicNumbers);
	}

	@Override
	public int hashCode() {
		return 31 * (extension == null ? 0 : extension.hashCode()) + Arrays.hashCode(magicNumbers);
	}

}
