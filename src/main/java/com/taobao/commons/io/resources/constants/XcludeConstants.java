/*
 * Part indexes, separators, the default protocol and context keys used when splitting and handling
 * an xclude value.
 */
package com.taobao.commons.io.resources.constants;

public interface XcludeConstants {

	/**
	 * The protocol, path and parameters parts sit at indexes 0, 1 and 2; without a protocol, the
	 * path is at index 0.
	 */
	public static final int PROTOCOL_INDEX = 0;

	public static final int PATH_INDEX = 1;

	public static final int NO_PROTOCOL_PATH_INDEX = 0;

	public static final int PARAMETERS_INDEX = 2;

	public static final String XCLUDE_VALUE_SEPARATOR = ":";

	public static final String PARAMETERS_SEPARATOR = ";";

	public static final String PARAMETERS_NAME_VALUE_SEPARATOR = "=";

	public static final String DEFAULT_XCLUDE_PROTOCOL = "filesystem";

	public static final String PARAMETERS_MAP_CONTEXT_NAME = "_parameters.map";

	public static final String DIRECTORY_CONTEXT_NAME = "_directory";
}
