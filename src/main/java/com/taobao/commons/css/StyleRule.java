/*
 * Ties one StyleSelector to the StyleDeclarations that apply to it, merging later declaration sets
 * in through addStyleDeclarations. Rules are ordered by their selector through compareTo. Two
 * rules are equal when both selectors and both declaration sets are non-null and equal, and a rule
 * hashes on the compact text from toRealString.
 */
package com.taobao.commons.css;

public class StyleRule implements Comparable<StyleRule>
{

	private StyleDeclarations styleDeclarations;

	private StyleSelector styleSelector;

	public StyleRule(StyleSelector styleSelector, StyleDeclarations styleDeclarations) {
		this.styleSelector = styleSelector;
		this.styleDeclarations = styleDeclarations;
	}
	
	/**
	 * Returns null rather than an empty string when no override happened; otherwise it prefixes
	 * every message gathered so far with the selector.
	 */
	public String getOverrideMessages() {
		
		String overrideMessages = null;
		
		String messages = getStyleDeclarations().getOverrideMessages();
		
		if(!messages.isEmpty()) {
			
			overrideMessages =  "The style rule[selector:" + styleSelector + "] override messages : " + messages;
		}
		
		return overrideMessages;
	}

	public StyleRule() {
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;

		StyleRule that = (StyleRule) obj;

		if (this.styleSelector != null && this.styleSelector.equals(that.styleSelector)) {
			if (this.styleDeclarations != null && this.styleDeclarations.equals(that.styleDeclarations)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Creates an empty StyleDeclarations on first use, so a rule built with the no-argument
	 * constructor can take declarations.
	 */
	public final StyleDeclarations getStyleDeclarations() {
		
		if(this.styleDeclarations == null) {
			this.styleDeclarations = new StyleDeclarations();
		}
		
		return styleDeclarations;
	}

	public final void setStyleDeclarations(StyleDeclarations styleDeclarations) {
		this.styleDeclarations = styleDeclarations;
	}

	public final void addStyleDeclarations(StyleDeclarations styleDeclarations) {
		
		getStyleDeclarations().override(styleDeclarations);
	}

	public final StyleSelector getStyleSelector() {
		return styleSelector;
	}

	public final void setStyleSelector(StyleSelector styleSelector) {
		this.styleSelector = styleSelector;
	}

	@Override
	public int compareTo(StyleRule other) {
		return this.styleSelector.compareTo(other.styleSelector);
	}

	/**
	 * Multi-line form: one tab-indented declaration per line between the selector line and the
	 * closing brace.
	 */
	@Override
	public String toString() {

		String lineSeparator = System.getProperty("line.separator");

		StringBuilder toStringBuilder = new StringBuilder(styleSelector.getName())
												.append("{")
												.append(lineSeparator);
		
		for (StyleDeclaration declaration : styleDeclarations) {

			toStringBuilder.append("\t").append(declaration).append(lineSeparator);
		}
		
		toStringBuilder.append("}").append(lineSeparator);

		return toStringBuilder.toString();
	}

	/**
	 * Builds the selector name, '{', each declaration as "name:value;" with no separator, and '}',
	 * e.g. a{color:red;width:1px;}.
	 */
	public String toRealString() {
		StringBuilder toStringBuilder = new StringBuilder(styleSelector.getName() + "{")
				.append(styleDeclarations.toRealString())
				.append("}");
		
		return toStringBuilder.toString();
	}
	@Override
	public int hashCode() {

		return toRealString().hashCode();
	}
}
