/*
 * Collects the text of error-code XML files found under one classpath resource path, grouped by
 * locale and keyed by where each file lives. find() asks the class loader for every URL of the
 * path and sends each URL, by protocol, to a single-file read, a directory walk or a jar scan. It
 * then merges the per-URL maps into one locale-sorted map and returns it read-only. A file is kept
 * only if its name ends in ".xml" and it parses as an error code, which the shared static filters
 * check; its locale is taken from its file or entry name, and its text is read with the platform
 * file encoding.
 */
package com.taobao.commons.error.code;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.taobao.commons.annotation.ReadOnly;
import com.taobao.commons.io.FilenameUtil;
import com.taobao.commons.lang.ClassLoaderUtil;
import com.taobao.commons.util.filter.FilterMode;
import com.taobao.commons.util.jar.JarUtil;
import com.taobao.commons.util.scanner.FileScanner;
import com.taobao.commons.util.scanner.JarEntryScanner;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.annotation.Nonnull;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.comparator.NameFileComparator;
import org.apache.commons.io.comparator.PathFileComparator;
import org.apache.commons.io.filefilter.AndFileFilter;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.apache.commons.lang.SystemUtils;

/**
 * 基于ClassLoader ，Classpath Error Code Message File Finder
 * 
 * 
 */
class ClasspathErrorCodeMessageXmlConfigFileContentFinder {

    /**
     * Resource path handed to ClassLoaderUtil.getResourcesList; it may match several URLs, one per
     * classpath root or jar that holds it.
     */
    private final String errorCodeMessageResourcePath;
    private final ClassLoader classLoader;

    /**
     * Scanner shared by every instance; it lists all files under a directory before findInFile
     * filters them one by one.
     */
    private final static FileScanner fileScanner = FileScanner.getSingleton();

    /**
     * Built once in the static block and holding a single filter, so it accepts exactly what
     * ErrorCodeMessageXmlConfigFileIOFileFilter accepts.
     */
    private static final AndFileFilter andFileFilter;
    private static final JarEntryScanner jarEntryScanner = JarEntryScanner.getSingleton();

    static {
        andFileFilter = new AndFileFilter();
        andFileFilter.addFileFilter(new ErrorCodeMessageXmlConfigFileIOFileFilter());
    }

    public ClasspathErrorCodeMessageXmlConfigFileContentFinder(ClassLoader classLoader, String errorCodeMessageResourcePath) {
        this.classLoader = classLoader;
        this.errorCodeMessageResourcePath = errorCodeMessageResourcePath;
    }

    public String getErrorCodeMessageResourcePath() {
        return errorCodeMessageResourcePath;
    }

    /**
     * Each URL is handled in the order the class loader returns them. When two URLs give the same
     * locale, the earlier URL's path-to-content entries are copied over the new map, so on an
     * identical path key the earlier content wins. Distinct paths never collide, so all files are
     * kept. An unsupported protocol or a read failure on any URL aborts the whole call.
     */
    @Nonnull
    @ReadOnly
    public SortedMap<Locale, Map<String, String>> find() throws IOException, IllegalArgumentException {
        List<URL> resourcesList = ClassLoaderUtil.getResourcesList(classLoader, errorCodeMessageResourcePath);

        SortedMap<Locale, Map<String, String>> localedFilesSetMap = Maps.newTreeMap(LocaleComparator.SINGLETON);

        for (URL resourceURL : resourcesList) {
            Map<Locale, Map<String, String>> newLocaledFilesSetMap = find(resourceURL);
            // Every locale found in this resource is kept; the locale comes from the names of the
            // files under it.
            for (Map.Entry<Locale, Map<String, String>> newLocaledFilesEntry : newLocaledFilesSetMap.entrySet()) {
                Locale locale = newLocaledFilesEntry.getKey();
                Map<String, String> newLocaledFilesMap = newLocaledFilesEntry.getValue();

                // 合并相同的文件
                Map<String, String> existedLocaledFilesMap = localedFilesSetMap.get(locale);
                // The new map comes from find(URL) and is a fresh map for this call, so it can be
                // extended in place before it replaces the stored one.
                if (existedLocaledFilesMap != null && !existedLocaledFilesMap.isEmpty()) {
                    if (newLocaledFilesMap == null) {
                        newLocaledFilesMap = Maps.newHashMap();
                    }
                    newLocaledFilesMap.putAll(existedLocaledFilesMap);
                }

                if (newLocaledFilesMap != null) {
                    localedFilesSetMap.put(locale, newLocaledFilesMap);
                }
            }
        }

        return Collections.unmodifiableSortedMap(localedFilesSetMap);
    }

    private Map<Locale, Map<String, String>> find(URL resourceURL) throws IOException, IllegalArgumentException {
        String protocol = resourceURL.getProtocol();
        // A "file" URL that is not a regular file is walked as a directory. A "jar" URL points at
        // an entry inside a jar. Any other protocol is rejected with IllegalArgumentException.
        if ("file".equals(protocol)) {
            File resourceFile = FileUtils.toFile(resourceURL);
            if (resourceFile.isFile()) {
                return findInFile(resourceFile);
            } else {
                return findInDirectory(resourceFile);
            }
        } else if ("jar".equals(protocol)) {
            return findInJarEntryResourceURL(resourceURL);
        } else {
            throw new IllegalArgumentException(String.format("无法支持参数resourceURL的协议：%s", protocol));
        }

    }

    @Nonnull
    protected Map<Locale, Map<String, String>> findInJarEntryResourceURL(URL jarEntryResourceURL) throws IOException, IllegalArgumentException {

        // The platform default encoding is used to decode entry bytes, the same encoding
        // findInFile uses for plain files.
        String encoding = SystemUtils.FILE_ENCODING;

        Map<Locale, Map<String, String>> localedMap = Maps.newTreeMap(LocaleComparator.SINGLETON);
        JarFile jarFile = JarUtil.toJarFile(jarEntryResourceURL);

        // The filter opens and parses each ".xml" entry through this JarFile, so the jar has to
        // stay open until the scan ends.
        JarUtil.JarEntryFilter filter = new ErrorCodeMessageXmlConfigJarEntryFilter(jarFile);

        // Scan JarEntry List
        Set<JarEntry> jarEntriesSet = jarEntryScanner.scan(jarEntryResourceURL, true, FilterMode.AND, filter);
        for (JarEntry jarEntry : jarEntriesSet) {
            String jarEntryPath = jarEntry.getName();
            Locale locale = FilenameUtil.getLocale(jarEntryPath);
            Map<String, String> localedPathAndContentMap = getLocaledPathAndContentMap(localedMap, locale);
            InputStream inputStream = jarFile.getInputStream(jarEntry);
            String content;
            try {
                content = IOUtils.toString(inputStream, encoding);
            } finally {
                IOUtils.closeQuietly(inputStream);
            }
            // Keyed by the jar's path too, so files of the same name in different jars are all kept.
            localedPathAndContentMap.put(jarFile.getName() + "!/" + jarEntryPath, content);
        }
        // Closed only after every entry has been read, because the filter and the reads above both
        // use this JarFile.
        IOUtils.closeQuietly(jarFile);

        return localedMap;
    }

    @Nonnull
    protected Map<Locale, Map<String, String>> findInFile(File errorCodeMessageXmlConfigFile) throws IOException {

        // Both non-XML files and files that fail to parse as an error code yield an empty map, so
        // findInDirectory simply merges nothing for them.
        if (!andFileFilter.accept(errorCodeMessageXmlConfigFile)) {
            return Collections.emptyMap();
        }

        Map<Locale, Map<String, String>> localedMap = Maps.newTreeMap(LocaleComparator.SINGLETON);

        String errorCodeMessageXmlConfigFileName = errorCodeMessageXmlConfigFile.getName();
        // The absolute path is the key, so two files with the same name in different directories
        // stay separate entries.
        String errorCodeMessageXmlConfigFilePath = errorCodeMessageXmlConfigFile.getAbsolutePath();

        Locale locale = FilenameUtil.getLocale(errorCodeMessageXmlConfigFileName);
        Map<String, String> localedPathAndContentMap = getLocaledPathAndContentMap(localedMap, locale);

        // 防止重复读
        String content = localedPathAndContentMap.get(errorCodeMessageXmlConfigFilePath);
        if (content == null) {
            content = FileUtils.readFileToString(errorCodeMessageXmlConfigFile, SystemUtils.FILE_ENCODING);
            localedPathAndContentMap.put(errorCodeMessageXmlConfigFilePath, content);
        }

        return localedMap;
    }

    @Nonnull
    @ReadOnly
    protected Map<Locale, Map<String, String>> findInDirectory(File resourceDirectory) throws IOException {

        Map<Locale, Map<String, String>> localedMap = Maps.newTreeMap(LocaleComparator.SINGLETON);

        // Files are ordered by name, then by path, so files with the same name in different
        // subdirectories are all kept.
        Set<File> errorCodeMessageXmlConfigFilesSet = Sets.newTreeSet(NameFileComparator.NAME_COMPARATOR.thenComparing(PathFileComparator.PATH_COMPARATOR));
        // Every file is collected here, whatever its type. The XML check happens per file in
        // findInFile.
        errorCodeMessageXmlConfigFilesSet.addAll(fileScanner.scan(resourceDirectory, TrueFileFilter.INSTANCE, true));

        for (File errorCodeMessageXmlConfigFile : errorCodeMessageXmlConfigFilesSet) {
            // 合并同一语言环境下的多个文件
            for (Map.Entry<Locale, Map<String, String>> entry : findInFile(errorCodeMessageXmlConfigFile).entrySet()) {
                getLocaledPathAndContentMap(localedMap, entry.getKey()).putAll(entry.getValue());
            }
        }

        return localedMap;
    }

    /**
     * Gets the locale's inner map, or creates and stores one. Inner maps are TreeMaps, so their
     * paths iterate in sorted string order. For example, "/a/x.xml" comes before "/b/x.xml".
     */
    private Map<String, String> getLocaledPathAndContentMap(Map<Locale, Map<String, String>> localedMap, Locale locale) {
        Map<String, String> localedPathAndContentMap = localedMap.get(locale);
        if (localedPathAndContentMap == null) {
            localedPathAndContentMap = Maps.newTreeMap();
            localedMap.put(locale, localedPathAndContentMap);
        }
        return localedPathAndContentMap;
    }
}
