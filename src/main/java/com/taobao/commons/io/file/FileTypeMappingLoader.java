/*
 * Loads file type definitions from XML into FileType sets. The static block resolves the schema
 * resource with this class's loader and builds one shared config, using the platform file encoding
 * and that schema URL. It also obtains one shared deserializer. load parses a single XML string
 * into a FileTypeMapping and flattens its groups. loadDefault reads every resource URL that
 * ClassLoaderUtil lists for the default path and merges their types in that order.
 */
package com.taobao.commons.io.file;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.taobao.commons.lang.ClassLoaderUtil;
import com.taobao.commons.xml.jaxb.JAXBDeserializer;
import com.taobao.commons.xml.jaxb.JAXBDeserializerConfig;
import com.taobao.commons.xml.jaxb.util.JAXBUtil;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.xml.bind.JAXBException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.SystemUtils;

/**
 * 文件类型解析装载器
 *
 *
 */
public class FileTypeMappingLoader {

	private static final String SCHEMA_RESOURCE_PATH = "META-INF/schema/file-type-mapping-1.0.0.xsd";
	public static final String DEFAULT_FILE_TYPE_MAPPING_FILE_RESOURCE_PATH = "META-INF/file-type-mapping.xml";

	private static final URL SCHEMA_RESOURCE_URL;
	private static final JAXBDeserializerConfig config;
	private static final JAXBDeserializer jaxbDeserializer;
	static {
		SCHEMA_RESOURCE_URL = ClassLoaderUtil.getResource(FileTypeMappingLoader.class.getClassLoader(), SCHEMA_RESOURCE_PATH);
		config = new JAXBDeserializerConfig();
		config.setEncoding(SystemUtils.FILE_ENCODING);
		config.setSchemaURL(SCHEMA_RESOURCE_URL);
		jaxbDeserializer = JAXBUtil.loadJAXBDeserializer();
	}

	/**
	 * 加载 xml 文件内容为 {@link FileType} {@link Set} 集合
	 *
	 * @param fileTypeMappingXMLContent
	 *            符合 {@link #SCHEMA_RESOURCE_URL} 规范化的 file type mapping xml content
	 * @return {@link FileType} {@link Set} 集合.
	 * @throws IllegalArgumentException
	 *             if {@code fileTypeMappingXMLContent} is illegal
	 */
	public Set<FileType> load(String fileTypeMappingXMLContent) throws IllegalArgumentException {
		Set<FileType> fileTypesSet = Collections.emptySet();
		try {
			// 输入的类型
			FileTypeMapping fileTypeMapping = jaxbDeserializer.deserialize(fileTypeMappingXMLContent, FileTypeMapping.class, config);
			fileTypesSet = fileTypeMapping.getAllFileTypes();
		} catch (JAXBException e) {
			// Only the message is carried over, so callers get an IllegalArgumentException without
			// the JAXBException as its cause.
			throw new IllegalArgumentException(e.getMessage());
		}
		return fileTypesSet;
	}

	/**
	 * 从默认的 {@link #DEFAULT_FILE_TYPE_MAPPING_FILE_RESOURCE_PATH} 加载所有的文件类型, 有序集合 {@link Set}
	 *
	 * @return
	 */
	public Set<FileType> loadDefault() {
		// A linked set keeps insertion order: resource order first, then group order within each
		// file. FileTypeUtil tries types in this order, so earlier definitions win.
		Set<FileType> fileTypesSet = Sets.newLinkedHashSet();
		List<String> contentList = loadDefaultFileTypeMappingXMLContentList();
		for (String content : contentList) {
			// Nothing here catches the IllegalArgumentException from load, so one malformed
			// resource aborts the whole default load.
			fileTypesSet.addAll(load(content));
		}
		return fileTypesSet;
	}

	/**
	 * 加载所有默认存在的 {@link #DEFAULT_FILE_TYPE_MAPPING_FILE_RESOURCE_PATH} 文件
	 *
	 * @return
	 */
	private List<String> loadDefaultFileTypeMappingXMLContentList() {
		List<String> contentList = Collections.emptyList();
		try {
			List<URL> urlsList = ClassLoaderUtil.getResourcesList(DEFAULT_FILE_TYPE_MAPPING_FILE_RESOURCE_PATH);
			// If listing the resources fails, the empty list stays and no types load. A failure
			// reading a single URL only skips that URL.
			contentList = Lists.newArrayListWithCapacity(urlsList.size());
			for (URL url : urlsList) {
				InputStream inputStream = null;
				String content = null;
				try {
					inputStream = url.openStream();
					// Content is decoded with the platform file encoding, the same encoding given
					// to the deserializer config.
					content = IOUtils.toString(inputStream, SystemUtils.FILE_ENCODING);
					contentList.add(content);
				} catch (Exception ignored) {
				} finally {
					IOUtils.closeQuietly(inputStream);
				}
			}
		} catch (Exception ignored) {
		}
		return contentList;
	}

}
