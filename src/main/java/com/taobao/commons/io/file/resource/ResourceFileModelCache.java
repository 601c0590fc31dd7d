/*
 * Cache contract that maps source files to ResourceFile entries holding a model; put creates or
 * updates an entry, and the getters return null when no entry exists.
 */
package com.taobao.commons.io.file.resource;

import com.taobao.commons.annotation.ReadOnly;

import java.io.File;
import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * 资源文件相关的 Model 对象缓存
 *
 * @param <M> 资源文件相关的对象类型
 *
 */
public interface ResourceFileModelCache<M> {

	@Nonnull
	ResourceFile<M> put(File sourceFile, M model);

	@Nullable
	ResourceFile<M> getResourceFile(File sourceFile);

	@Nullable
	M getModel(File sourceFile);

	@Nullable
	ResourceFile<M> remove(File sourceFile);

	@Nonnull
	@ReadOnly
	Collection<ResourceFile<M>> values();

}
