package com.taobao.commons.lang;

import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * {@link ClassLoader} helpers. Resource paths are class-loader paths: a leading "/" is dropped.
 */
public abstract class ClassLoaderUtil extends BaseUtil {

	/**
	 * @return the thread context class loader, else the loader of this class
	 */
	public static ClassLoader currentClassLoader() {
		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		return classLoader == null ? ClassLoaderUtil.class.getClassLoader() : classLoader;
	}

	/**
	 * @return the resource found by the current class loader, or null when absent
	 */
	public static URL getResource(String resourcePath) {
		return getResource(currentClassLoader(), resourcePath);
	}

	/**
	 * @return the resource found by the class loader, or null when absent
	 */
	public static URL getResource(ClassLoader classLoader, String resourcePath) {
		return classLoader.getResource(normalizeResourcePath(resourcePath));
	}

	/**
	 * @return every resource of that path that the current class loader finds, an empty list when
	 *         none
	 */
	public static List<URL> getResourcesList(String resourcePath) throws IOException {
		return getResourcesList(currentClassLoader(), resourcePath);
	}

	/**
	 * @return every resource of that path that the class loader finds, an empty list when none
	 */
	public static List<URL> getResourcesList(ClassLoader classLoader, String resourcePath) throws IOException {
		return Collections.list(classLoader.getResources(normalizeResourcePath(resourcePath)));
	}

	/**
	 * @return the class, or null when the class loader cannot load it
	 */
	@SuppressWarnings("unchecked")
	public static <T> Class<T> loadClass(ClassLoader classLoader, String className) {
		try {
			return (Class<T>) classLoader.loadClass(className);
		} catch (ClassNotFoundException e) {
			return null;
		} catch (LinkageError e) {
			return null;
		}
	}

	/**
	 * A class name from a name or a class file path: "/a/b/C.class" and " a.b.C " give "a.b.C".
	 */
	public static String normalizeClassName(String classNameOrPath) {
		String className = StringUtils.removeStart(classNameOrPath.trim(), "/");
		className = StringUtils.removeEnd(className, ".class");
		return StringUtils.replace(className, "/", ".");
	}

	/**
	 * A dotted package name without a trailing dot: "a/b/" and "a.b." give "a.b".
	 */
	public static String normalizePackageName(String packageName) {
		String normalizedPackageName = StringUtils.replace(packageName.trim(), "/", ".");
		normalizedPackageName = StringUtils.strip(normalizedPackageName, ".");
		return normalizedPackageName;
	}

	private static String normalizeResourcePath(String resourcePath) {
		return StringUtils.removeStart(resourcePath, "/");
	}

}
