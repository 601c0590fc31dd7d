package com.taobao.commons.lang;

import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public abstract class URLUtil extends BaseUtil {

	public static final String SLASH =  "/";
	public static final String BACK_SLASH = "\\";
	
	private static final Pattern duplicateSlashPattern = Pattern.compile("/{2,}");
	private static final Pattern backslashPattern = Pattern.compile("\\\\");
	
	public static String normalizePath(String path){
		return resolvePath(path);
	}
	
	/**
	 * 处理Windows/UNIX路径的分隔符不同的问题以及二次路径是"//"的问题
	 */
	public static String resolvePath(String path) {
		//替换"\"为"/"
		String resolvedPath = path;
		// Runs before the slash collapse, so two leading backslashes become "//host" and then
		// "/host".
		while(resolvedPath.contains(BACK_SLASH)){
			resolvedPath = StringUtils.replace(resolvedPath, BACK_SLASH, SLASH);
		}
		//去除重复的"/"
		while(resolvedPath.contains("//")){
			// One pass can leave doubles: "a////b" becomes "a//b", then "a/b", hence the loop.
			resolvedPath = StringUtils.replace(resolvedPath, "//", SLASH);
		}
		return resolvedPath;
	}
	
	/**
	 * Combine a base URI with a set of path segments.
	 * 
	 * @param baseURI
	 * @param otherPaths
	 *            a set of path segments to be appended to the base URI
	 * @return the base with the set of path segments appended.
	 */
	public static String combinedPath(String baseURI, String... otherPaths) {
		StringBuilder uri = new StringBuilder(baseURI);
		for (String path : otherPaths) {
			// Every segment gets a leading "/" and doubles are collapsed afterwards, e.g. ("a/",
			// "b") gives "a/b".
			uri.append("/").append(path);
		}
		return normalizePath(uri.toString());
	}
	
	/**
	 * 取出URL中包括端口号在内Host部分
	 * 
	 * @param url
	 * @return
	 */
	public static String getHost(String url){
		String host = StringUtils.substringAfter(url, "://");
		host = StringUtils.substringBefore(host, "/");
		return host;
	}
}
