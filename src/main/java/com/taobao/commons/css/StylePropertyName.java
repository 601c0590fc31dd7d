package com.taobao.commons.css;

import java.util.Locale;

/**
 * The name of a style property, such as "color". Equality ignores case, as CSS property names do;
 * toString gives the name as written.
 */
public final class StylePropertyName {

	private final String name;

	StylePropertyName(String name) {
		this.name = name;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof StylePropertyName && name.equalsIgnoreCase(((StylePropertyName) obj).name);
	}

	@Override
	public int hashCode() {
		return name.toLowerCase(Locale.ENGLISH).hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
