/*
 * Holds an integer id and a type string, with ordering, equality and hashing all based on the type
 * compared without regard to case; the id plays no part in them.
 */
package com.taobao.commons.css;

import java.util.Locale;

public class StylePropertyType implements Comparable<StylePropertyType> {

	private int id;
	
	private String type;

	public int getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Ordering and equality compare type ignoring case. A null type on this side throws
	 * NullPointerException.
	 */
	@Override
	public int compareTo(StylePropertyType o) {

		// A null argument sorts this object first rather than throwing.
		if (o == null) {
			return -1;
		}

		return compareToIgnoreCase(o.type);
	}

	@Override
	public boolean equals(Object obj) {

		if (!(obj instanceof StylePropertyType)) {
			return false;
		}

		StylePropertyType other = (StylePropertyType) obj;

		return compareToIgnoreCase(other.type) == 0;
	}

	private int compareToIgnoreCase(String otherType) {
		return type.compareToIgnoreCase(otherType);
	}

	@Override
	public int hashCode() {

		// Lowercasing with a fixed locale gives types differing only in case, such as "Color" and
		// "color", the same hash, matching equals.
		return type == null ? super.hashCode() : type.toLowerCase(Locale.ENGLISH).hashCode();
	}
}
