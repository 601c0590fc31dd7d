/*
 * Checks URLUtil: resolvePath turns backslashes into slashes and collapses repeated separators
 * under one leading slash, combinedPath joins parts with single slashes, and getHost keeps the
 * port but drops scheme and path.
 */
package com.taobao.commons.lang;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * URL and path helpers.
 */
public class URLUtilTest {

	@Test
	public void pathsAreNormalizedCombinedAndHostsTaken() {
		assertEquals("/a/b/c", URLUtil.resolvePath("\\\\a\\b//c"));
		assertEquals("a/b/c", URLUtil.combinedPath("a/", "b", "/c"));
		assertEquals("localhost:8080", URLUtil.getHost("http://localhost:8080/index/"));
		assertEquals("example.org", URLUtil.getHost("https://example.org"));
	}

}
