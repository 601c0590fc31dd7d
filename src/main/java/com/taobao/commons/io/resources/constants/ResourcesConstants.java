/*
 * Context keys under which the filtered file set and the include and exclude file filters are
 * stored.
 */
package com.taobao.commons.io.resources.constants;

public interface ResourcesConstants {
	public static final String ALL_FILTERED_FILES_SET_CONTEXT_NAME = "_all.filtered.files.set";
	
	public static final String INCLUDES_IO_FILE_FILTER_CONTEXT_NAME = "_includes.io.file.filter";
	
	public static final String EXCLUDES_IO_FILE_FILTER_CONTEXT_NAME = "_excludes.io.file.filter";
}
