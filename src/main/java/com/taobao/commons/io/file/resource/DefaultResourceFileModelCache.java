package com.taobao.commons.io.file.resource;

import com.google.common.collect.Maps;

import java.io.File;
import java.util.Collection;
import java.util.concurrent.ConcurrentMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * <pre>资源文件相关的 Model 对象缓存
 * 使用 {@link javax.annotation.concurrent.ThreadSafe 线程安全} 的 {@link com.google.common.collect.Maps#newConcurrentMap() 并发 Map} 实现，但其中的每个 {@link ResourceFile 资源文件对象} 则可能存在 脏读、重复读、多写覆盖 等不一致 的问题</pre>
 *
 * @param <M> 资源文件相关的对象类型
 *
 */
public final class DefaultResourceFileModelCache<M> implements ResourceFileModelCache<M> {

	private final ConcurrentMap<File, ResourceFile<M>> resourceFileCache = Maps.newConcurrentMap();

	/**
	 * Instances are created only through newInstance.
	 */
	private DefaultResourceFileModelCache() {
	}

	@Nonnull
	public static <M> ResourceFileModelCache<M> newInstance() {
		return new DefaultResourceFileModelCache<M>();
	}

	@Nonnull
	public ResourceFile<M> put(File sourceFile, M model) {
		ResourceFile<M> resourceFile = getResourceFile(sourceFile);
		if (resourceFile == null) {
			resourceFile = ResourceFile.newResourceFile(sourceFile);
			// putIfAbsent leaves any mapping that is already present in place instead of replacing
			// it; that stored entry is the one updated and returned.
			ResourceFile<M> existingResourceFile = resourceFileCache.putIfAbsent(sourceFile, resourceFile);
			if (existingResourceFile != null) {
				resourceFile = existingResourceFile;
			}
		}
		resourceFile.update(model);
		return resourceFile;
	}

	@Nullable
	public ResourceFile<M> getResourceFile(File sourceFile) {
		return resourceFileCache.get(sourceFile);
	}

	@Nullable
	public M getModel(File sourceFile) {
		ResourceFile<M> resourceFile = getResourceFile(sourceFile);
		return resourceFile == null ? null : resourceFile.getModel();
	}

	@Nullable
	public ResourceFile<M> remove(File sourceFile) {
		return resourceFileCache.remove(sourceFile);
	}

	@Nonnull
	public Collection<ResourceFile<M>> values() {
		// This is the map's live values view, so later puts and removes show through it.
		return resourceFileCache.values();
	}

}
