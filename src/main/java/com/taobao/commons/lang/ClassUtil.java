package com.taobao.commons.lang;

/**
 * Class helpers.
 */
public abstract class ClassUtil extends BaseUtil {

	/**
	 * The name of a class on the current call stack.
	 * 
	 * @param depth
	 *            frames counted in {@link Thread#getStackTrace()} of the current thread: 0 is
	 *            getStackTrace, 1 this method, 2 its caller, 3 the caller's caller
	 * @return the class name at that depth, or null when the stack is not that deep
	 */
	public static String getCallerClassName(int depth) {
		StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
		return depth < stackTrace.length ? stackTrace[depth].getClassName() : null;
	}

}
