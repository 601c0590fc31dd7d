package com.taobao.commons.css;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.regex.Pattern;

/**
 * Creates the objects of a parsed style file: its StyleFileInfo, selectors and declarations.
 */
public final class Styles {

	private static final Pattern WHITESPACE_PATTERN = Pattern.compile("\\s+");

	/**
	 * A selector list comma or combinator with the spaces around it.
	 */
	private static final Pattern COMBINATOR_PATTERN = Pattern.compile(" ?([,>+~]) ?");

	private static final String PROPERTY_DELIMITER = ";";

	private static final char NAME_VALUE_DELIMITER = ':';

	/**
	 * One StyleFileInfo per absolute file, so parsing a file again updates the same object.
	 */
	private static final ConcurrentMap<File, StyleFileInfo> STYLE_FILE_INFOS = new ConcurrentHashMap<File, StyleFileInfo>();

	private Styles() {
	}

	public static StyleFileInfo createStyleFileObjectIfAbsent(File sourceFile) {

		File file = sourceFile.getAbsoluteFile();

		StyleFileInfo styleFileInfo = STYLE_FILE_INFOS.get(file);

		if (styleFileInfo == null) {

			StyleFileInfo newStyleFileInfo = new StyleFileInfo(file);

			styleFileInfo = STYLE_FILE_INFOS.putIfAbsent(file, newStyleFileInfo);

			if (styleFileInfo == null) {
				styleFileInfo = newStyleFileInfo;
			}
		}

		return styleFileInfo;
	}

	/**
	 * Trims the selector text, turns each run of whitespace into one space and drops the spaces
	 * around ',', '>', '+' and '~', so "div  >p ,  a" becomes "div>p,a".
	 */
	public static String formatStyleDeclarationName(String declarationName) {

		String name = WHITESPACE_PATTERN.matcher(declarationName.trim()).replaceAll(" ");

		return COMBINATOR_PATTERN.matcher(name).replaceAll("$1");
	}

	public static StyleSelector createStyleDeclarationName(String declarationName) {

		return new StyleSelector(declarationName);
	}

	/**
	 * Splits a body such as "color:red;font-size:12px" at ';' into declarations, each at its first
	 * ':' into a trimmed name and value; empty pieces are skipped. They are appended through offer,
	 * unmerged, so that StyleRule.addStyleDeclarations merges each one and reports its overrides.
	 * 
	 * @throws IllegalArgumentException when a piece has no name or no value
	 */
	public static StyleDeclarations createStyleDeclarations(String body) throws IllegalArgumentException {

		StyleDeclarations styleDeclarations = new StyleDeclarations();

		for (String declarationString : body.split(PROPERTY_DELIMITER)) {

			if (declarationString.trim().isEmpty()) {
				continue;
			}

			int delimiterIndex = declarationString.indexOf(NAME_VALUE_DELIMITER);

			String name = delimiterIndex < 0 ? "" : declarationString.substring(0, delimiterIndex).trim();

			String value = delimiterIndex < 0 ? "" : declarationString.substring(delimiterIndex + 1).trim();

			if (name.isEmpty() || value.isEmpty()) {

				throw new IllegalArgumentException("The CSS style declaration [" + declarationString
						+ "] in the body [" + body + "] is not a name:value pair!");
			}

			StyleDeclaration styleDeclaration = new StyleDeclaration();

			styleDeclaration.setStylePropertyName(new StylePropertyName(name));
			styleDeclaration.setStylePropertyValue(new StylePropertyValue(value));

			styleDeclarations.offer(styleDeclaration);
		}

		return styleDeclarations;
	}
}
