/*
 * Turns error-code XML files on the classpath into ErrorCode objects and registers them per locale
 * with ErrorCodes. For each directory path, loadErrorCode uses the content finder with the current
 * class loader, parses each file's text, and groups the results by locale. The caller then hands
 * every code to ErrorCodes.addErrorCode. loadDefault does the same for the default configuration
 * directory.
 */
package com.taobao.commons.error.code;

import com.google.common.collect.Maps;
import com.taobao.commons.lang.ClassLoaderUtil;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SortedMap;

import javax.xml.bind.JAXBException;

/**
 * Classpath Error Code Message File 加载器
 * 
 * 
 */
public class ClasspathErrorCodeMessageXmlConfigFileLoader {

    /**
     * 根据默认方式加载
     * 
     */
    public void loadDefault() {
        this.loadErrorCodeMessageXmlConfigResourcePaths(ErrorCodes.DEFAULT_ERROR_CODE_MESSAGE_CONFIG_DIRECTORY);
    }

    /**
     * @see ErrorCodes
     * 
     * @param configDirectoryResourcePaths
     */
    public void loadErrorCodeMessageXmlConfigResourcePaths(String... configDirectoryResourcePaths) {
        // A null array registers nothing. The paths are loaded one after another, each through a
        // separate finder.
        if (configDirectoryResourcePaths != null) {
            for (String configDirectoryResourcePath : configDirectoryResourcePaths) {

                Map<Locale, List<ErrorCode>> localedErrorCodesMap = loadErrorCode(configDirectoryResourcePath);

                for (Map.Entry<Locale, List<ErrorCode>> localedErrorCodesEntry : localedErrorCodesMap.entrySet()) {
                    Locale locale = localedErrorCodesEntry.getKey();
                    List<ErrorCode> errorCodesList = localedErrorCodesEntry.getValue();
                    for (ErrorCode errorCode : errorCodesList) {
                        // Codes are added locale by locale in LocaleComparator order. Within a
                        // locale they follow the sorted path order of the files they came from.
                        ErrorCodes.addErrorCode(locale, errorCode);
                    }
                }
            }
        }
    }

    /**
     * Returns an empty map if the finder throws IllegalArgumentException or IOException, for
     * example on a URL with an unsupported protocol. A single file whose text fails JAXB parsing
     * is skipped, and the other files are still returned.
     */
    protected Map<Locale, List<ErrorCode>> loadErrorCode(String configDirectoryResourcePath) {
        // The finder searches with the current class loader, so the result depends on the calling
        // context.
        ClassLoader classLoader = ClassLoaderUtil.currentClassLoader();

        ClasspathErrorCodeMessageXmlConfigFileContentFinder finder = new ClasspathErrorCodeMessageXmlConfigFileContentFinder(classLoader,
                configDirectoryResourcePath);

        Map<Locale, List<ErrorCode>> localedErrorCodeMap = Maps.newTreeMap(LocaleComparator.SINGLETON);

        try {
            SortedMap<Locale, Map<String, String>> localedMap = finder.find();

            for (Map.Entry<Locale, Map<String, String>> entry : localedMap.entrySet()) {
                Locale locale = entry.getKey();
                Map<String, String> pathAndContentMap = entry.getValue();

                List<ErrorCode> errorCodesList = getErrorCodesList(localedErrorCodeMap, locale);

                for (String xmlContent : pathAndContentMap.values()) {
                    try {
                        ErrorCode errorCode = ErrorCodes.parseErrorCode(xmlContent);
                        errorCodesList.add(errorCode);
                    } catch (JAXBException e) {
                        // ignored
                    }
                }
            }
        } catch (IllegalArgumentException e) {// ignored

        } catch (IOException e) {// ignored

        }

        return localedErrorCodeMap;
    }

    private List<ErrorCode> getErrorCodesList(Map<Locale, List<ErrorCode>> localedErrorCodesMap, Locale locale) {
        return ErrorCodes.getNonnullErrorCodesList(localedErrorCodesMap, locale);
    }
}
