/*
 * Contract for expanding one configured path value into a set of Files against a base directory;
 * the resource context carries the directory being processed.
 */
package com.taobao.commons.io.resources.resolver;

import com.taobao.commons.annotation.ReadOnly;
import com.taobao.commons.io.resources.util.ResourceContext;

import java.io.File;
import java.util.Set;

import javax.annotation.Nonnull;

public interface PathValueFileResolver {
	/**
	 * 把path的值变成File对象
	 * @param resourceContext 这里context属性会包括一个所正处理的Directory对象
	 */
	@Nonnull
	@ReadOnly
	Set<java.io.File> resolve(String path,java.io.File baseDirectory, ResourceContext resourceContext);
}
