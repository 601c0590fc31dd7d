/*
 * Parses an entire CSS source string into StyleRule objects. filter removes comments, splits on
 * '}' and keeps only pieces accepted as holding a single '{'. parse then splits each piece at '{'
 * into selector and declaration text, builds both through Styles, and merges declarations for a
 * repeated selector into the rule already collected. Problems go into the error, warning and info
 * buffers as text rather than being thrown; the buffers are never reset, so a second parse call
 * appends to the first call's messages.
 */
package com.taobao.commons.css;

import com.taobao.commons.collection.CollectionUtil;
import com.taobao.commons.lang.ExceptionUtil;
import com.taobao.commons.lang.StringUtil;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class StyleRuleParser {

	private static final String[] EMPTY_STRING_ARRAY = new String[0];

	public static final String DECLARATION_DELIMITER = "}";

	public static final String FITLER_DELIMITER = "{";

	private static final Pattern DECLARATION_SPLIT_PARTTERN = Pattern.compile(DECLARATION_DELIMITER, Pattern.MULTILINE);
	
	private static final Pattern DECLARATION_NAME_VALUE_SPLIT_PARTTERN = Pattern.compile("\\" + FITLER_DELIMITER, Pattern.MULTILINE);
	
	private final String styleCode;
	
	private final StringBuilder errorMessage = new StringBuilder();
	
	private final StringBuilder warnMessage = new StringBuilder();
	
	private final StringBuilder infoMessage = new StringBuilder();
	
	public StyleRuleParser(String styleCode) throws NullPointerException {

		// An empty string is refused too, with the same NullPointerException; the file parser
		// catches it for an empty file.
		if (styleCode == null || styleCode.isEmpty()) {

			throw new NullPointerException("styleCode argument must not be null!");
		}

		this.styleCode = styleCode;
	}

	String getErrorMessage() {

		return errorMessage.toString();
	}

	String getWarnMessage() {

		return warnMessage.toString();
	}

	String getInfoMessage() {

		return infoMessage.toString();
	}

	public final String getStyleCode() {

		return styleCode;
	}

	private String[] filter() throws RuntimeException {

		String source = styleCode;

		// If comment removal throws anything, the trace is printed and the unfiltered source is
		// used.
		try {

			source = StringUtil.filterCSSComment(source);

		} catch (Throwable ignore) {

			ignore.printStackTrace();
		}

		// Limit 0 drops trailing empty pieces, so "a{x:1}b{y:2}" gives "a{x:1" and "b{y:2".
		String[] initdeclarations = DECLARATION_SPLIT_PARTTERN.split(source, 0);

		if (initdeclarations == null || initdeclarations.length == 0) {

			errorMessage.append("There is no any CSS style declaration in the source of CSS [source : " + styleCode + "]");

			return EMPTY_STRING_ARRAY;
		}

		List<String> validDeclartions = new LinkedList<String>();

		for (String initDeclaration : initdeclarations) {

			boolean isValiddeclaration = StringUtil.appears(initDeclaration, FITLER_DELIMITER, 1)
					&& !StringUtil.appears(initDeclaration, FITLER_DELIMITER, 2);

			if (!isValiddeclaration) {
				
				warnMessage.append("The CSS style declaration [" + initDeclaration + "] is invalid!");
				
				continue;
			}

			validDeclartions.add(initDeclaration);
		}

		if (validDeclartions.isEmpty()) {

			errorMessage.append("There is no any CSS style declaration in the source of CSS [source : " + styleCode + "]");

			return EMPTY_STRING_ARRAY;
		}

		return validDeclartions.toArray(EMPTY_STRING_ARRAY);
	}

	public List<StyleRule> parse() throws IllegalStateException, RuntimeException {

		List<StyleRule> styleRules = Collections.emptyList();
		
		String[] declartionStringArray = filter();
		
		// This compares references, which matches because both failure paths in filter return the
		// shared constant itself.
		if(EMPTY_STRING_ARRAY.equals(declartionStringArray)) {
			
			return styleRules;
		}

		CollectionUtil.ListedSet<StyleRule> set = new CollectionUtil.ListedSet<StyleRule>();
		
		for (String declarationString : declartionStringArray) {

			String[] declarationNameAndValuePair = DECLARATION_NAME_VALUE_SPLIT_PARTTERN.split(declarationString);
			
			// A piece with nothing after '{', such as "a{", yields one element and is skipped
			// without a message.
			if(declarationNameAndValuePair == null || declarationNameAndValuePair.length < 2) {
				
				continue;
			}
			
			String declarationName = declarationNameAndValuePair[0];
			
			/**
			 * 格式化CSS样式名称
			 */
			declarationName = Styles.formatStyleDeclarationName(declarationName);

			/**
			 * 创建选择器
			 */
			StyleSelector selector = Styles.createStyleDeclarationName(declarationName);
			
			String declarationValue = declarationNameAndValuePair[1];
			
			StyleDeclarations newStyleDeclarations = null;
			
			// If building the declarations fails, the error is recorded and null is passed on.
			// addStyleDeclarations treats null as nothing to add, so the rule continues through
			// with no new declarations.
			try {
				
				newStyleDeclarations = Styles.createStyleDeclarations(declarationValue);
				
			} catch (RuntimeException rtEx) {
				
				errorMessage.append(ExceptionUtil.getStackMessage(rtEx));
			}
			
			/**
			 * 查找或创建该选择器对应的样式规则
			 */
			StyleRule styleRule = createStyleRuleIfAbsent(set, selector);
			
			styleRule.addStyleDeclarations(newStyleDeclarations);
			
			String message = styleRule.getOverrideMessages();
			
			if(!StringUtils.isEmpty(message)) {
				
				infoMessage.append(message);
			}
			
			set.add(styleRule);
		}

		styleRules = Collections.unmodifiableList(set);

		return styleRules;
	}

	/**
	 * Linear search by selector equality. A hit is logged as a duplicate and returned so its
	 * declarations merge with the new ones; otherwise a fresh rule not yet in the list is returned
	 * for parse to add.
	 */
	private StyleRule createStyleRuleIfAbsent(List<StyleRule> styleRules, StyleSelector selector) {
		
		for(StyleRule style : styleRules) {
			
			StyleSelector existedSelector = style.getStyleSelector();
			
			if(existedSelector.equals(selector)) {
				
				String message = "The depulicated CSS selector [" + selector + "];";
				
				infoMessage.append(message);
				
				return style;
			}
		}
		
		StyleRule style = new StyleRule();
		
		style.setStyleSelector(selector);
		
		return style;
	}
}
