package com.taobao.commons.css;

/**
 * The value of a style property, such as "12px" or "red !important"; toString gives it as written.
 */
public final class StylePropertyValue {

	private final String value;

	StylePropertyValue(String value) {
		this.value = value;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof StylePropertyValue && value.equals(((StylePropertyValue) obj).value);
	}

	@Override
	public int hashCode() {
		return value.hashCode();
	}

	@Override
	public String toString() {
		return value;
	}
}
