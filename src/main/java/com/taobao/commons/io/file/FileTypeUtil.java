/*
 * Identifies a file or stream's type by comparing its leading bytes with the magic numbers of
 * every type loaded from the default mapping resources. The static block keeps all types in loader
 * order and indexes them by extension. File lookup tries the types for the name's extension first,
 * then all the rest. Stream lookup tries all types in loader order. Each candidate is read through
 * a marked stream and reset, and the first match wins. An optional per-File cache is switched on
 * by a system property.
 */
package com.taobao.commons.io.file;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.taobao.commons.lang.BaseUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

/**
 * {@link FileType} 工具类
 *
 */
public abstract class FileTypeUtil extends BaseUtil {

    private static final Map<String, Set<FileType>> fileTypeMappingCache;
    private static final Set<FileType> allFileTypesSet;

    static {
        // Keys are the strings FileType.getExtension returns, and lookups use the file name's
        // extension as-is, so only exact string matches find a group.
        Map<String, Set<FileType>> mapping = Maps.newHashMap();
        FileTypeMappingLoader loader = new FileTypeMappingLoader();
        allFileTypesSet = Collections.unmodifiableSet(loader.loadDefault());
        for (FileType fileType : allFileTypesSet) {
            String extension = fileType.getExtension();
            Set<FileType> fileTypesSet = mapping.get(extension);
            if (fileTypesSet == null) {
                fileTypesSet = Sets.newHashSet();
                mapping.put(extension, fileTypesSet);
            }
            fileTypesSet.add(fileType);
        }
        fileTypeMappingCache = Collections.unmodifiableMap(mapping);
    }

    /**
     * Get {@link FileType} by {@link InputStream}
     *
     * @param inputStream
     * @return
     */
    @Nonnull
    public static FileType getFileType(InputStream inputStream) {
        // buffered when it cannot mark, so that each candidate type is matched from the start
        return getFileType(inputStream.markSupported() ? inputStream : new BufferedInputStream(inputStream), allFileTypesSet);
    }

    /**
     * Returns the first type in the set's iteration order whose magic numbers match. It returns
     * null when none match, or when an IOException ends the search partway.
     */
    protected static FileType getFileType(InputStream inputStream, Set<FileType> fileTypesSet) {
        FileType type = null;
        try {
            for (FileType fileType : fileTypesSet) {
                if (isMatch(inputStream, fileType)) {
                    type = fileType;
                    break;
                }
            }
        } catch (IOException ignored) {
        }
        return type;
    }

    /**
     * Get {@link FileType} by {@link File}
     *
     * @param file
     * @return
     */
    public static FileType getFileType(File file) {
        // A missing file returns null before the cache is checked or anything is read.
        if (!file.exists()) {
            return null;
        }
        // The property is read once at class initialisation. A cached type is returned without
        // reading the file, so a changed file keeps its old type until clearFileTypeCache.
        FileType type = enabledFileTypeCache ? fileTypeCache.get(file) : null;
        if (type != null) {
            return type;
        }
        String fileName = file.getName();
        String extension = FilenameUtils.getExtension(fileName);
        Set<FileType> fileTypesSet = fileTypeMappingCache.get(extension);
        if (fileTypesSet == null) {
            fileTypesSet = allFileTypesSet;
        } else {
            // The copy puts the extension's types first; addAll does not move elements already
            // present. For "a.png", the png-keyed types are tried before every other type.
            fileTypesSet = Sets.newLinkedHashSet(fileTypesSet);
            fileTypesSet.addAll(allFileTypesSet);
        }
        InputStream inputStream = null;
        try {
            // buffered so that each candidate type can be matched from the start of the file
            inputStream = new BufferedInputStream(new FileInputStream(file));
            type = getFileType(inputStream, fileTypesSet);
            if (type != null && enabledFileTypeCache) {
                fileTypeCache.put(file, type);
            }
        } catch (IOException ignored) {
        } finally {
            IOUtils.closeQuietly(inputStream);
        }
        return type;
    }

    /**
     * Every magic byte is read even after a mismatch, so the stream always advances exactly
     * magicNumbers.length bytes before the reset.
     */
    private static boolean isMatch(InputStream inputStream, FileType fileType) throws IOException {
        boolean match = true;
        inputStream.skip(0);
        int[] magicNumbers = fileType.getMagicNumbers();
        boolean markSupported = inputStream.markSupported();
        if (markSupported) {
            // The read limit equals the number of bytes read below, which keeps the later reset
            // valid.
            inputStream.mark(magicNumbers.length);
        }

        for (int magicNumber : magicNumbers) {
            int actualMagicNumber = inputStream.read();
            match &= (magicNumber == actualMagicNumber);
        }

        if (markSupported) {
            inputStream.reset();
        }
        return match;
    }

    /**
     * 启用文件类型幻数缓存功能 {@value}
     */
    public static final String ENABLE_FILE_TYPE_CACHE_PROPERTY_NAME = "enable.file.type.cache";
    /**
     * 启用文件类型幻数缓存功能
     */
    private static final boolean enabledFileTypeCache = (System.getProperty(ENABLE_FILE_TYPE_CACHE_PROPERTY_NAME) != null);
    /**
     * 文件类型幻数缓存功能
     */
    private static final Map<File, FileType> fileTypeCache = (enabledFileTypeCache) ? Maps.<File, FileType> newConcurrentMap()
                    : Collections.<File, FileType> emptyMap();

    /**
     * This reflects the property as read at class initialisation; setting it later has no effect.
     */
    public static boolean isEnabledFileTypeCache() {
        return enabledFileTypeCache;
    }

    /**
     * The guard makes this a no-op when caching is off and the cache is the fixed empty map.
     */
    public static void clearFileTypeCache() {
        if (enabledFileTypeCache) {
            fileTypeCache.clear();
        }
    }

}
