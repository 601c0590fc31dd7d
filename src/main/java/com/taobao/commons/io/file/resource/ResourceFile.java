/*
 * Pairs a file with a cached model and the file's last-modified time as recorded at the last
 * update, so isModified can tell whether the file changed on disk since then. The time at
 * construction also fixes an interned id. Equality, hashing and ordering depend only on the file.
 */
package com.taobao.commons.io.file.resource;

import java.io.File;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Nonnull;

/**
 * 资源文件和其元数据
 *
 * @param <M> 资源文件相关的对象类型
 *
 */
public final class ResourceFile<M> implements Comparable<ResourceFile<M>> {

	private final File sourceFile;

	/**
	 * Cached File hash, reused by hashCode, equals and both id methods.
	 */
	private final int hashCode;

	/**
	 * Fixed at construction, e.g. hash 12345 and time 1000 give "12345@1000"; later changes to the
	 * file do not alter it.
	 */
	private final String id;

	private volatile AtomicLong lastModifiedValue = new AtomicLong();

	private final AtomicReference<M> modelReference = new AtomicReference<M>();

	@Nonnull
	public M getModel() {
		return modelReference.get();
	}

	/**
	 * Swaps in the new model, then records the file's current timestamp, each through a
	 * compare-and-set retry loop.
	 */
	public void update(M model) {
		M lastModel = getModel();
		while (!modelReference.compareAndSet(lastModel, model)) {
			// 自旋更新
			lastModel = getModel();
		}
		long lastModified = lastModifiedValue.get();
		long currentModified = sourceFile.lastModified();
		while (!lastModifiedValue.compareAndSet(lastModified, currentModified)) {
			// 自旋更新
			lastModified = lastModifiedValue.get();
		}
	}

	private ResourceFile(File sourceFile) throws NullPointerException {
		if (sourceFile == null) {
			throw new NullPointerException();
		}
		this.sourceFile = sourceFile;
		// File.lastModified returns 0 for a missing file, so such a file gets an id ending in
		// "@0".
		long lastModified = sourceFile.lastModified();
		this.hashCode = sourceFile.hashCode();
		this.id = generateID(hashCode, lastModified);
		lastModifiedValue.set(lastModified);

	}

	public static String generateID(int hashCode, long lastModified) {
		String id = hashCode + "@" + lastModified;
		return id.intern();
	}

	@Nonnull
	public String getId() {
		return id;
	}

	@Nonnull
	public String regenerateID() {
		// Computes the id from the file's current time without storing it; comparing the result
		// with getId shows whether the file changed since construction.
		return generateID(hashCode, sourceFile.lastModified());
	}

	public boolean isModified() {
		long currentLastModified = sourceFile.lastModified();
		long lastModified = lastModifiedValue.get();
		// Any difference, earlier or later, counts as modified.
		return currentLastModified != lastModified;
	}

	@Nonnull
	public File getSourceFile() {
		return sourceFile;
	}

	@Nonnull
	public static <T> ResourceFile<T> newResourceFile(File sourceFile) throws NullPointerException {
		return new ResourceFile<T>(sourceFile);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof ResourceFile)) return false;

		ResourceFile that = (ResourceFile) o;

		// Comparing the cached hashes first rejects most unequal files before the File comparison.
		if (hashCode != that.hashCode) return false;
		if (sourceFile != null ? !sourceFile.equals(that.sourceFile) : that.sourceFile != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		return hashCode;
	}

	@Override
	public int compareTo(ResourceFile<M> that) {
		// Orders entries by the File's own path comparison.
		return this.sourceFile.compareTo(that.sourceFile);
	}

}
