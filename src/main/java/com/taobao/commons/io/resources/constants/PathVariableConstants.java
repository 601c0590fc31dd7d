/*
 * Directive names used in path conditions: includes, excludes and all.
 */
package com.taobao.commons.io.resources.constants;

public interface PathVariableConstants {
	public static final String INCLUDES_CONDITION_DIRECTIVE_NAME = "includes";
	public static final String EXCLUDES_CONDITION_DIRECTIVE_NAME = "excludes";

	public static final String ALL_CONDITION_DIRECTIVE_NAME = "all";
}
