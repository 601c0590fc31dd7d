package com.taobao.commons.lang;

/**
 * Base of the static utility classes: they are abstract and are never instantiated.
 */
public abstract class BaseUtil {

	protected BaseUtil() {
		// protect constructor
	}

}
