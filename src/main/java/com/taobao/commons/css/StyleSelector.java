package com.taobao.commons.css;

/**
 * A rule's selector, such as "div.a,p"; Styles.createStyleDeclarationName makes one from a name
 * that Styles.formatStyleDeclarationName has normalised. Ordering and equality follow the name.
 */
public final class StyleSelector implements Comparable<StyleSelector> {

	private final String name;

	StyleSelector(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public int compareTo(StyleSelector other) {
		return name.compareTo(other.name);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof StyleSelector && name.equals(((StyleSelector) obj).name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
