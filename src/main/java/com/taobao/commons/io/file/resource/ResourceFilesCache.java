/*
 * Process-wide cache of file contents as byte arrays, built on one static ResourceFileModelCache.
 * add registers a file with no content. Reads then load the bytes lazily and reload them whenever
 * caching is switched off, the file's timestamp changed, or no bytes are stored yet. Missing or
 * unreadable files yield an empty array, and update refreshes only files that are already
 * registered.
 */
package com.taobao.commons.io.file.resource;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.ArrayUtils;

/**
 * 资源文件内容缓存
 *
 */
public class ResourceFilesCache {

	/**
	 * 资源文件的相关的内容缓存
	 */
	private static final ResourceFileModelCache<byte[]> cache = DefaultResourceFileModelCache.newInstance();

	public static final String RESOURCE_FILE_CONTENT_NO_CACHE_PROPERTY_NAME = "resource.file.content.no.cache";

	/**
	 * Caching starts on unless the system property is present at class load, whatever its value;
	 * enableCache and disableCache change it at runtime.
	 */
	private static volatile boolean cacheEnabled = !System.getProperties().containsKey(RESOURCE_FILE_CONTENT_NO_CACHE_PROPERTY_NAME);

	private ResourceFilesCache() {
	}

	public static boolean isCacheEnabled() {
		return cacheEnabled;
	}

	public static void enableCache() {
		cacheEnabled = true;
	}

	public static void disableCache() {
		cacheEnabled = false;
	}

	@Nonnull
	public static ResourceFile<byte[]> add(File sourceFile) {
		ResourceFile<byte[]> resourceFile = get(sourceFile);
		if (resourceFile == null) {
			// A null model marks the entry as not yet loaded, so the first read fills it.
			resourceFile = cache.put(sourceFile, null);
		}
		return resourceFile;
	}

	@Nonnull
	public static Collection<ResourceFile<byte[]>> values() {
		return cache.values();
	}

	@Nonnull
	public static byte[] read(File sourceFile) {
		return read(sourceFile, ResourceFilesCache.cacheEnabled);
	}

	@Nonnull
	public static byte[] read(File sourceFile, boolean cacheIfRequired) {
		if (!sourceFile.exists()) {
			return ArrayUtils.EMPTY_BYTE_ARRAY;
		}
		ResourceFile<byte[]> resourceFile = get(sourceFile);
		// Without caching, an existing entry is still used. With no entry, the file is read and no
		// entry is added.
		if (cacheIfRequired) {
			// e.g. the first read of an unregistered file with caching on adds an empty entry;
			// read(ResourceFile) then sees the null model and loads the bytes.
			resourceFile = resourceFile == null ? add(sourceFile) : resourceFile;
		}
		return resourceFile == null ? readAsBytes(sourceFile) : read(resourceFile);
	}

	public static boolean isRequiredUpdate(@Nullable ResourceFile<byte[]> resourceFile) {
		if (resourceFile == null) {
			return false;
		}
		return isRequiredUpdate0(resourceFile);
	}

	private static boolean isRequiredUpdate0(ResourceFile<byte[]> resourceFile) {
		// With caching disabled this is true for every entry, so each read goes back to the file.
		return !isCacheEnabled() || resourceFile.isModified() || resourceFile.getModel() == null;
	}

	@Nonnull
	public static byte[] read(ResourceFile<byte[]> resourceFile) {
		if (resourceFile == null || !resourceFile.getSourceFile().exists()) {
			return ArrayUtils.EMPTY_BYTE_ARRAY;
		}
		return read0(resourceFile);
	}

	private static byte[] read0(ResourceFile<byte[]> resourceFile) {
		if (isRequiredUpdate0(resourceFile)) {
			update(resourceFile);
		}
		return resourceFile.getModel();
	}

	@Nullable
	private static byte[] readAsBytes(File sourceFile) {
		// An IOException leaves this empty array as the result, so the entry stores empty content
		// and is not reread until the timestamp changes.
		byte[] bytes = ArrayUtils.EMPTY_BYTE_ARRAY;
		try {
			bytes = FileUtils.readFileToByteArray(sourceFile);
		} catch (IOException e) {
			//cannot read file content bytes
		}
		return bytes;
	}

	public static ResourceFile<byte[]> update(File sourceFile) {
		if (!sourceFile.exists()) {
			return null;
		}
		// Not forced: the entry is refreshed only when isRequiredUpdate0 asks for it.
		return update(sourceFile, false);
	}

	@Nullable
	public static ResourceFile<byte[]> update(File sourceFile, boolean force) {
		if (!sourceFile.exists()) {
			return null;
		}
		ResourceFile<byte[]> resourceFile = get(sourceFile);
		// Unregistered files are neither read nor added, and the result is null.
		if (resourceFile != null) {
			if (force || isRequiredUpdate0(resourceFile)) {
				update(resourceFile);
			}
		}
		return resourceFile;
	}

	private static void update(ResourceFile<byte[]> resourceFile) {
		File sourceFile = resourceFile.getSourceFile();
		byte[] bytes = readAsBytes(sourceFile);
		// Stores the bytes, then the file's timestamp read after them, which isModified later
		// compares against.
		resourceFile.update(bytes);
	}

	@Nullable
	public static ResourceFile<byte[]> get(File sourceFile) {
		return cache.getResourceFile(sourceFile);
	}

	public static boolean contains(File sourceFile) {
		return cache.getResourceFile(sourceFile) != null;
	}

	@Nullable
	public static ResourceFile<byte[]> remove(File sourceFile) {
		return cache.remove(sourceFile);
	}

}
