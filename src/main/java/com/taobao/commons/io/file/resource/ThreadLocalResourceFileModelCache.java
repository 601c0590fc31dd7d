/*
 * Cache that keeps each entry in ThreadLocalContext under the key prefix plus the file's absolute
 * path, and tracks the entries in a set stored under the bare prefix. The keys are static, so
 * every instance using the same context shares the entries and the set. values reads the set,
 * lookups go by key, and remove drops an entry from both.
 */
package com.taobao.commons.io.file.resource;

import com.google.common.collect.Sets;
import com.taobao.commons.util.thread.ThreadLocalContext;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public final class ThreadLocalResourceFileModelCache<M> implements ResourceFileModelCache<M> {

	private static final ThreadLocalContext threadLocalContext = ThreadLocalContext.getSingleton();

	private static final String ID_PREFIX = ThreadLocalResourceFileModelCache.class.getSimpleName() + ":";

	@Nonnull
	private Set<ResourceFile<M>> getResourceFilesSet() {
		// Created on first use and stored back, so later calls get the same set.
		Set<ResourceFile<M>> resourceFilesSet = threadLocalContext.get(ID_PREFIX);
		if (resourceFilesSet == null) {
			resourceFilesSet = Sets.newHashSet();
			threadLocalContext.set(ID_PREFIX, resourceFilesSet);
		}
		return resourceFilesSet;
	}

	private ThreadLocalResourceFileModelCache() {
	}

	@Nonnull
	public static <M> ResourceFileModelCache<M> newInstance() {
		return new ThreadLocalResourceFileModelCache<M>();
	}

	private String getID(File sourceFile) {
		// Keying by absolute path maps relative and absolute File objects for one location to one
		// entry.
		return ID_PREFIX + sourceFile.getAbsolutePath();
	}

	@Nonnull
	public ResourceFile<M> put(File sourceFile, M model) {
		String id = getID(sourceFile);
		ResourceFile<M> resourceFile = threadLocalContext.get(id);
		if (resourceFile == null) {
			resourceFile = ResourceFile.newResourceFile(sourceFile);
			Set<ResourceFile<M>> resourceFilesSet = getResourceFilesSet();
			// Set membership goes by ResourceFile equality, that is the File and its hash.
			resourceFilesSet.add(resourceFile);
		}
		resourceFile.update(model);
		// Stored again even when found, so the key points at the entry just updated.
		threadLocalContext.set(id, resourceFile);
		return resourceFile;
	}

	@Nullable
	public ResourceFile<M> getResourceFile(File sourceFile) {
		String id = getID(sourceFile);
		return threadLocalContext.get(id);
	}

	@Nullable
	public M getModel(File sourceFile) {
		ResourceFile<M> resourceFile = getResourceFile(sourceFile);
		return resourceFile == null ? null : resourceFile.getModel();
	}

	@Nullable
	public ResourceFile<M> remove(File sourceFile) {
		String id = getID(sourceFile);
		ResourceFile<M> resourceFile = threadLocalContext.remove(id);
		Set<ResourceFile<M>> resourceFilesSet = getResourceFilesSet();
		// When no entry existed this removes null from the set, which leaves it unchanged.
		resourceFilesSet.remove(resourceFile);
		return resourceFile;
	}

	@Nonnull
	public Collection<ResourceFile<M>> values() {
		// Read-only view of the live set, so later puts and removes show through it.
		return Collections.unmodifiableCollection(getResourceFilesSet());
	}

}
