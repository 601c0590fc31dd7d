/*
 * Severity levels, each carrying a distinct bit: NORMAL 1, WARN 2, ERROR 4.
 */
package com.taobao.commons.validator;

public enum ValidationResultStatus {

	NORMAL, WARN, ERROR;

	private final int value = (1 << ordinal());

	public int getValue() {
		return value;
	}

}
