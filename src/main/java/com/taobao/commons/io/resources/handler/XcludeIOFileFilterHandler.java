/*
 * Contract for building an IOFileFilter from a base directory, parsed parameters and a context
 * map; it may return null.
 */
package com.taobao.commons.io.resources.handler;

import java.io.File;
import java.util.Map;

import javax.annotation.Nullable;

import org.apache.commons.io.filefilter.IOFileFilter;

public interface XcludeIOFileFilterHandler {

	/**
	 * 动态构造具体的IOFileFilter.
	 * @param parameters 构造某些过滤器时用到的参数
	 * @return 可能为null
	 */
	@Nullable
	IOFileFilter handle(java.io.File baseDirectory, Map<String, String> parameters, Map<String, Object> context);
}
