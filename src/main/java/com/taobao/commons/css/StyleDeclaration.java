/*
 * Pairs a style property name with its value, and lets a later declaration of the same property
 * replace the value in place through override, which records what was replaced. Equality and
 * hashing both rest on the name and value, with the hash taken from the "name:value;" text that
 * toString builds.
 */
package com.taobao.commons.css;

public final class StyleDeclaration {

	private StylePropertyName stylePropertyName;

	private StylePropertyValue stylePropertyValue;

	/**
	 * Null until the first successful override; each later override replaces it, so it describes
	 * only the latest one.
	 */
	private String overrideMessage = null;

	public final StylePropertyName getStylePropertyName() {
		return stylePropertyName;
	}

	public final void setStylePropertyName(StylePropertyName stylePropertyName) {
		this.stylePropertyName = stylePropertyName;
	}

	public final StylePropertyValue getStylePropertyValue() {
		return stylePropertyValue;
	}

	public final void setStylePropertyValue(StylePropertyValue stylePropertyValue) {
		this.stylePropertyValue = stylePropertyValue;
	}

	@Override
	public String toString() {
		return stylePropertyName.toString() + ":" + stylePropertyValue.toString() + ";";
	}

	@Override
	public int hashCode() {

		return toString().hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;

		StyleDeclaration other = (StyleDeclaration) obj;

		if (stylePropertyName == null) {
			if (other.stylePropertyName != null)
				return false;
		} else if (!stylePropertyName.equals(other.stylePropertyName))
			return false;

		if (!other.stylePropertyValue.equals(stylePropertyValue))
			return false;

		return true;
	}

	/**
	 * Returns true only when that has an equal, non-null name and a non-null value different from
	 * the current one; then the value is swapped and the message set. Example: holding color:red,
	 * passing color:blue returns true and leaves color:blue, while color:red or width:1px returns
	 * false and changes nothing.
	 */
	public boolean override(StyleDeclaration that) {

		if (that == null) {
			return false;
		}

		StylePropertyName oldStylePropertyName = getStylePropertyName();
		StylePropertyName newStyleProperryName = that.getStylePropertyName();

		if (newStyleProperryName == null || !newStyleProperryName.equals(oldStylePropertyName)) {
			return false;
		}

		StylePropertyValue oldStylePropertyValue = getStylePropertyValue();
		StylePropertyValue newStylePropertyValue = that.getStylePropertyValue();

		if (newStylePropertyValue == null) {
			return false;
		}

		// An equal value is not an override, so the caller keeps the declaration it holds.
		if (newStylePropertyValue.equals(oldStylePropertyValue)) {
			return false;
		}

		setStylePropertyValue(newStylePropertyValue);

		this.overrideMessage = "The old value" + '[' + oldStylePropertyValue + ']' + "of style property" + '['
				+ "name:" + oldStylePropertyName + ']' + " is overrided a new value" + '[' + newStylePropertyValue
				+ ']';

		return true;
	}
	
	public String getOverrideMessage() {
		return overrideMessage;
	}
}
