package com.taobao.commons.lang;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * String helpers.
 */
public abstract class StringUtil extends BaseUtil {

	private static final Pattern cssCommentPattern = Pattern.compile("/\\*.*?\\*/", Pattern.DOTALL);

	/**
	 * @return the CSS text without its <code>/* ... *&#47;</code> comments
	 */
	public static String filterCSSComment(String css) {
		return cssCommentPattern.matcher(css).replaceAll("");
	}

	/**
	 * @return true when <code>sub</code> occurs in <code>str</code> at least <code>times</code>
	 *         times
	 */
	public static boolean appears(String str, String sub, int times) {
		return StringUtils.countMatches(str, sub) >= times;
	}

	/**
	 * Splits separated values into a list of trimmed items, empty items left out.
	 * 
	 * @return an empty list for null
	 */
	public static List<String> toList(String values, String separator) {
		List<String> list = Lists.newArrayList();
		if (values == null) {
			return list;
		}
		for (String value : StringUtils.splitByWholeSeparator(values, separator)) {
			if (StringUtils.isNotBlank(value)) {
				list.add(value.trim());
			}
		}
		return list;
	}

}
