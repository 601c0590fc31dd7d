/*
 * Gives typed get and set helpers over fixed ResourceContext keys: include and exclude filters,
 * the filtered files set, parameters and the Directory. It also parses resources XML into a
 * Resources object through JAXB, validated against a bundled schema. The File and URL overloads
 * read the content as text in the platform file encoding and funnel into the String overload.
 * Static setup must find the schema on the class path, or the class fails to initialize.
 */
package com.taobao.commons.io.resources.util;

import com.taobao.commons.annotation.ReadOnly;
import com.taobao.commons.io.resources.config.Directory;
import com.taobao.commons.io.resources.config.Resources;
import com.taobao.commons.io.resources.constants.ResourcesConstants;
import com.taobao.commons.io.resources.constants.XcludeConstants;
import com.taobao.commons.lang.BaseUtil;
import com.taobao.commons.lang.ClassLoaderUtil;
import com.taobao.commons.util.message.CallerClassMessage;
import com.taobao.commons.xml.jaxb.JAXBDeserializer;
import com.taobao.commons.xml.jaxb.JAXBDeserializerConfig;
import com.taobao.commons.xml.jaxb.util.JAXBUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.xml.bind.JAXBException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.lang.SystemUtils;

public abstract class ResourcesUtil extends BaseUtil {

    public static final String DEFAULT_RESOURCES_XML_CONFIG_FILE_RESOURCE_PATH = "META-INF/config/resources.xml";

    private static final JAXBDeserializer jaxbDeserializer = JAXBUtil.loadJAXBDeserializer();

    private static final CallerClassMessage defaultMessage = CallerClassMessage.DEFAULT;

    /**
     * Built during class initialization after defaultMessage, which the schema lookup needs for
     * its error text. The schema path is a compile-time constant, so it is available even though
     * it is declared below. A missing schema makes loading this class fail.
     */
    private static final JAXBDeserializerConfig resourceJAXBDeserializerConfig = loadResourceJAXBDeserializerConfig();

    private static final String RESOURCES_SCHEMA_FILE_RESOURCE_PATH = "META-INF/schema/resources-1.0.0.xsd";

    @Nonnull
    static JAXBDeserializerConfig loadResourceJAXBDeserializerConfig() {
        JAXBDeserializerConfig config = new JAXBDeserializerConfig();
        // Uses the same platform file encoding that parseResources(URL) uses to read the text.
        config.setEncoding(SystemUtils.FILE_ENCODING);
        config.setSchemaURL(loadResourcesSchemaURL());
        return config;
    }

    @Nonnull
    @ReadOnly
    public static Map<String, String> getParametersFromContext(ResourceContext context) {
        // Returns an empty read-only map when nothing was stored, so callers never receive null.
        Map<String, String> parametersMap = context.get(XcludeConstants.PARAMETERS_MAP_CONTEXT_NAME);
        if (parametersMap == null) {
            parametersMap = Collections.emptyMap();
        }
        return parametersMap;
    }

    public static void setIncludesIOFileFilter(IOFileFilter ioFileFilter, ResourceContext context) {
        context.add(ResourcesConstants.INCLUDES_IO_FILE_FILTER_CONTEXT_NAME, ioFileFilter);
    }

    /**
     * Returns null when no includes filter was stored; DefaultPathValueFileResolver checks for
     * that before adding it.
     */
    public static IOFileFilter getIncludesIOFileFilter(ResourceContext context) {
        return context.get(ResourcesConstants.INCLUDES_IO_FILE_FILTER_CONTEXT_NAME);
    }

    public static void setExcludesIOFileFilter(IOFileFilter ioFileFilter, ResourceContext context) {
        context.add(ResourcesConstants.EXCLUDES_IO_FILE_FILTER_CONTEXT_NAME, ioFileFilter);
    }

    public static IOFileFilter getExcludesIOFileFilter(ResourceContext context) {
        return context.get(ResourcesConstants.EXCLUDES_IO_FILE_FILTER_CONTEXT_NAME);
    }

    public static void setFilteredFilesSetIntoContext(Set<File> filteredFilesSet, ResourceContext resourceContext) {
        resourceContext.add(ResourcesConstants.ALL_FILTERED_FILES_SET_CONTEXT_NAME, filteredFilesSet);
    }

    @Nonnull
    @ReadOnly
    public static Set<File> getFilteredFilesSet(ResourceContext resourceContext) {
        Set<File> filteredFilesSet = resourceContext.get(ResourcesConstants.ALL_FILTERED_FILES_SET_CONTEXT_NAME);
        if (filteredFilesSet == null) {
            filteredFilesSet = Collections.emptySet();
        }
        return filteredFilesSet;
    }

    public static void setParametersIntoContext(Map<String, String> parametersMap, ResourceContext context) {
        context.add(XcludeConstants.PARAMETERS_MAP_CONTEXT_NAME, parametersMap);
    }

    public static void setDirectoryIntoContext(Directory directory, ResourceContext context) {
        context.add(XcludeConstants.DIRECTORY_CONTEXT_NAME, directory);
    }

    /**
     * Returns null when no Directory was stored; callers in the resolvers dereference it directly.
     */
    public static Directory getDirectoryFromContext(ResourceContext context) {
        return context.get(XcludeConstants.DIRECTORY_CONTEXT_NAME);
    }

    @Nonnull
    public static Resources parseResources(File resourcesXmlConfigFile) throws IOException, JAXBException {
        return parseResources(resourcesXmlConfigFile.toURI().toURL());
    }

    public static Resources parseResources(URL resourcesXmlConfigFileURL) throws IOException, JAXBException {
        // The stream is closed in finally even if reading fails, and parsing runs afterwards on
        // the full text.
        InputStream inputStream = resourcesXmlConfigFileURL.openStream();
        String resourcesXmlConfigContent;
        try {
            resourcesXmlConfigContent = IOUtils.toString(inputStream, SystemUtils.FILE_ENCODING);
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
        return parseResources(resourcesXmlConfigContent);
    }

    public static Resources parseResources(String resourcesXmlConfigContent) throws JAXBException {
        // Validates against the schema set in the config; invalid or non-conforming XML surfaces
        // as JAXBException.
        return jaxbDeserializer.deserialize(resourcesXmlConfigContent, Resources.class, resourceJAXBDeserializerConfig);
    }

    /**
     * Throws instead of returning null, so the config never holds a null schema URL.
     */
    static URL loadResourcesSchemaURL() {
        URL url = ClassLoaderUtil.getResource(RESOURCES_SCHEMA_FILE_RESOURCE_PATH);
        if (url == null) {
            String message = defaultMessage.getMessage("resources.schema.file.not.found", RESOURCES_SCHEMA_FILE_RESOURCE_PATH);
            throw new NullPointerException(message);
        }
        return url;
    }

    @Nullable
    public static URL loadDefaultResourcesXmlConfigFileURL(ClassLoader classLoader) throws IllegalStateException {
        // A missing default config throws IllegalStateException rather than returning null.
        URL resourceURL = ClassLoaderUtil.getResource(classLoader, DEFAULT_RESOURCES_XML_CONFIG_FILE_RESOURCE_PATH);
        if (resourceURL == null) {
            String message = defaultMessage.getMessage("default.resources.xml.config.file.not.found", DEFAULT_RESOURCES_XML_CONFIG_FILE_RESOURCE_PATH);
            throw new IllegalStateException(message);
        }
        return resourceURL;
    }

    /**
     * Searches with the class loader that ClassLoaderUtil reports as current.
     */
    public static URL loadDefaultResourcesXmlConfigFileURL() {
        return loadDefaultResourcesXmlConfigFileURL(ClassLoaderUtil.currentClassLoader());
    }

    /**
     * Rejects names beginning with an underscore: "_dir" throws, "dir" passes, and a null name
     * throws NullPointerException.
     */
    public static void assertContextName(String contextName) {
        if (contextName.startsWith("_")) {
            String message = defaultMessage.getMessage("invalid.context.name.format");
            throw new IllegalArgumentException(message);
        }
    }

}
