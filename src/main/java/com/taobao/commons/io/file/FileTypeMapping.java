package com.taobao.commons.io.file;

import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Java class for FileTypeMapping complex type.
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "FileTypeMapping", propOrder = { "fileTypeGroup" })
public class FileTypeMapping {

	@XmlElement(name = "file-type-group", required = true)
	protected List<FileTypeGroup> fileTypeGroup;

	/**
	 * Gets the value of the fileTypeGroup property.
	 *
	 * <p>
	 * This accessor method returns a reference to the live list, not a
	 * snapshot. Therefore any modification you make to the returned list will
	 * be present inside the JAXB object. This is why there is not a
	 * <CODE>set</CODE> method for the fileTypeGroup property.
	 * </p>
	 *
	 * <p>
	 * For example, to add a new item, do as follows:
	 *
	 * <pre>
	 * getFileTypeGroup().add(newItem);
	 * </pre>
	 * </p>
	 *
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link FileTypeGroup }
	 * </p>
	 */
	public List<FileTypeGroup> getFileTypeGroup() {
		// The list is created lazily, so getAllFileTypes can iterate without a null check.
		if (fileTypeGroup == null) {
			fileTypeGroup = new ArrayList<FileTypeGroup>();
		}
		return this.fileTypeGroup;
	}

	/**
	 * Gets xml encoded {@link FileType} {@link Set}
	 * @return
	 */
	@Nonnull
    public Set<FileType> getAllFileTypes() {
		// A linked set keeps group order, then file order within each group. For equal types the
		// first occurrence wins.
		Set<FileType> fileTypes = Sets.newLinkedHashSet();
		for(FileTypeGroup group : getFileTypeGroup()){
			// Going through getFileType also fills in each type's groupName.
			fileTypes.addAll(group.getFileType());
		}
	    return fileTypes;
    }
}
