package com.taobao.commons.io.resources.resolver;

import com.taobao.commons.io.resources.util.ResourceContext;

import java.util.Map;

import org.apache.commons.io.filefilter.IOFileFilter;

/**
 * 把资源文件中xcludes的value解析为IOFileFilter.
 * 这里处理的通常是多个xcludes中的一个.
 */
public interface XcludeIOFileFilterResolver {

	/**
	 * 错误的值是指解析值的某个部分得到的异常
	 * @throws IllegalArgumentException 当发生参数错误的时,应该抛出该异常
	 */
	IOFileFilter resolve(String value, ResourceContext resourceContext, Map<String, Object> context) throws IllegalArgumentException;
}
