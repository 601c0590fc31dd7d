/*
 * Writes CSS text to a temporary file, parses it with a parser from SingletonParserFactory, and
 * checks the style rules and the info, warn and error messages in the StyleFileInfo it returns. A
 * last test checks that two StylePropertyType objects whose types differ only in case count as one
 * element of a HashSet.
 */
package com.taobao.commons.css;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SingletonParserFactoryTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Each call writes a new temporary file in UTF-8 and builds a new factory, so one test's parse
	 * cannot see another's file.
	 */
	private StyleFileInfo parse(String css) throws IOException {
		File file = folder.newFile();
		Files.write(file.toPath(), css.getBytes(StandardCharsets.UTF_8));
		return new SingletonParserFactory().createParser().parse(file);
	}

	@Test
	public void parseMergesRulesOfOneSelector() throws IOException {
		// The input holds a comment, an @import, the selector "a , b" with two declarations, a
		// child selector, a second "a,b" block with "Color:blue", and the malformed block
		// "p{{color:red}".
		StyleFileInfo info = parse("/* page\n styles */\n@import url(base.css);\na , b{color:red;\nfont-size:12px}\n"
				+ "div  >  p{margin:0}\na,b{Color:blue}\np{{color:red}\n");

		List<StyleRule> rules = info.getStyleRules();
		// Two rules, not four: the second "a,b" block merges into the first, and the malformed "p"
		// block gives no rule.
		assertEquals(2, rules.size());
		assertEquals("a,b{color:blue;font-size:12px;}", rules.get(0).toRealString());
		String ls = System.lineSeparator();
		// Unlike toRealString, toString puts each declaration on its own tab-indented line, using
		// the platform line separator.
		assertEquals("div>p{" + ls + "\tmargin:0;" + ls + "}" + ls, rules.get(1).toString());

		// The messages, spelling included, must match character for character.
		assertEquals("The depulicated CSS selector [a,b];The style rule[selector:a,b] override messages : "
				+ "The old value[red]of style property[name:color] is overrided a new value[blue];", info.getInfoMessage());
		assertEquals("The CSS style declaration [p{{color:red] is invalid!", info.getWarnMessage());
		assertEquals("", info.getErrorMessage());
	}

	@Test
	public void parseReportsErrors() throws IOException {
		StyleFileInfo empty = parse("@charset \"UTF-8\";\n");
		// A file with only an @charset gives null rules, not an empty list, and an error message.
		assertNull(empty.getStyleRules());
		assertTrue(empty.getErrorMessage(), empty.getErrorMessage().contains("styleCode argument must not be null!"));

		StyleFileInfo unsplittable = parse("a{color red}b{top:0;top:1px}");
		// "color red" has no colon, so the rule stays but is empty. For "b", the later "top:1px"
		// replaces "top:0" and is reported as an override.
		assertEquals("a{}", unsplittable.getStyleRules().get(0).toRealString());
		assertEquals("b{top:1px;}", unsplittable.getStyleRules().get(1).toRealString());
		assertEquals("The style rule[selector:b] override messages : The old value[0]of style property[name:top] "
				+ "is overrided a new value[1px];", unsplittable.getInfoMessage());
		assertTrue(unsplittable.getErrorMessage(),
				unsplittable.getErrorMessage().contains("[color red] in the body [color red] is not a name:value pair!"));

		StyleFileInfo invalidOnly = parse("a{{color:red}");
		// When the only block is malformed, the rules are an empty list rather than null.
		assertTrue(invalidOnly.getStyleRules().isEmpty());
		assertEquals("There is no any CSS style declaration in the source of CSS [source : a{{color:red}]",
				invalidOnly.getErrorMessage());
	}

	@Test
	public void propertyTypesOfOneNameInOtherCaseAreOneKey() {
		StylePropertyType upper = new StylePropertyType();
		upper.setType("Color");
		StylePropertyType lower = new StylePropertyType();
		lower.setType("color");
		assertEquals(1, new HashSet<StylePropertyType>(Arrays.asList(upper, lower)).size());
	}
}
