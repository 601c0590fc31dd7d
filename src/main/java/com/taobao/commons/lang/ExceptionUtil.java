package com.taobao.commons.lang;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Exception helpers.
 */
public abstract class ExceptionUtil extends BaseUtil {

	/**
	 * @return the stack trace of the throwable as text
	 */
	public static String getStackMessage(Throwable throwable) {
		StringWriter writer = new StringWriter();
		throwable.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}

}
