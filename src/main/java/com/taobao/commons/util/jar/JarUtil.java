/*
 * Static helpers for jar files: they select entries through FilterMode and JarEntryFilter, map
 * resource URLs to the jar's absolute path on disk, extract entries into a directory and open one
 * entry as a stream. URL handling runs through resolveJarAbsolutePath, which cuts the jar path out
 * of the URL text, and decodePath, which undoes %XX escapes. toJarFile, getJarAbsolutePath,
 * getRelativePath and the paths list all build on these two. Returned lists are unmodifiable.
 */
package com.taobao.commons.util.jar;

import com.google.common.collect.Lists;
import com.taobao.commons.lang.ClassLoaderUtil;
import com.taobao.commons.util.filter.Filter;
import com.taobao.commons.util.filter.FilterMode;
import com.taobao.commons.util.scanner.JarEntryScanner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Every member is static, and being abstract, the class cannot be instantiated directly.
 */
public abstract class JarUtil {

	/**
	 * A non-generic subtype of Filter<JarEntry>, so it can serve as the element type of the
	 * varargs parameters below without creating a generic array.
	 */
	public static interface JarEntryFilter extends Filter<JarEntry> {

		boolean accept(JarEntry jarEntry);
	}

	/**
	 * Walks the entries in the jar's own order and keeps each one that mode accepts against the
	 * whole filter array, so the rule for combining filters lives in FilterMode. Only entry
	 * metadata is examined, never entry contents.
	 */
	public static List<JarEntry> filter(JarFile jarFile, FilterMode mode, JarEntryFilter... jarEntryFilters) {
		Enumeration<JarEntry> jarEntries = jarFile.entries();
		List<JarEntry> jarEntriesList = Lists.newLinkedList();
		while (jarEntries.hasMoreElements()) {
			JarEntry jarEntry = jarEntries.nextElement();
			if (mode.accept(jarEntry, jarEntryFilters)) {
				jarEntriesList.add(jarEntry);
			}
		}
		return Collections.unmodifiableList(jarEntriesList);
	}

	/**
	 * Shorthand that applies a single filter in AND mode.
	 */
	public static List<JarEntry> filter(JarFile jarFile, JarEntryFilter jarEntryFilter) {
		return filter(jarFile, FilterMode.AND, jarEntryFilter);
	}

	/**
	 * 根据文件路径查找对应jar文件
	 * 
	 * @param classLoader
	 * @param resourcePathInJar
	 * @return
	 * @throws NullPointerException
	 */
	public static String getJarAbsolutePath(ClassLoader classLoader, String resourcePathInJar) {
		// A resource the loader cannot find gives null here instead of an exception.
		URL resourceURL = ClassLoaderUtil.getResource(classLoader, resourcePathInJar);
		return resourceURL == null ? null : resolveJarAbsolutePath(resourceURL);
	}

	/**
	 * 根据文件路径查找对应jar文件
	 * 
	 * @param resourcePathInJar
	 * @return
	 * @throws NullPointerException
	 */
	public static String getJarAbsolutePath(String resourcePathInJar) {
		return getJarAbsolutePath(ClassLoaderUtil.currentClassLoader(), resourcePathInJar);
	}

	/**
	 * 转换为jar文件对象
	 * 
	 * @param jarFileURL
	 *            jar文件或其内部实体的url
	 * @return jar路径不存在时返回null
	 * @throws NullPointerException
	 */
	public static JarFile toJarFile(URL jarFileURL) throws IOException {
		// Null covers both an unsupported protocol and a jar path that does not exist on disk;
		// otherwise the caller owns the opened JarFile and must close it.
		String jarAbsolutePath = resolveJarAbsolutePath(jarFileURL);
		if (jarAbsolutePath == null) {// jar路径不存在
			return null;
		}
		return new JarFile(jarAbsolutePath);
	}

	/**
	 * 根据jar内部实体url获取相对地址(即 r/aa/bb/cc.png)
	 * 
	 * @param jarFileURL
	 *            jar内部实体url
	 * @return jar内部实体url的相对路径
	 * @throws NullPointerException
	 * @throws IllegalArgumentException
	 * 
	 */
	public static String getRelativePath(URL jarFileURL) throws NullPointerException, IllegalArgumentException {
		String protocol = jarFileURL.getProtocol();
		if (!"jar".equals(protocol) && !"file".equals(protocol)) {// 非jar或file协议，不支持
			String message = String.format("jarFileURL参数协议[%s]不支持，仅支持jar或者file协议", protocol);
			throw new IllegalArgumentException(message);
		}
		String form = jarFileURL.toExternalForm();
		// Keeps the text after the first "!/", so jar:file:/lib/a.jar!/r/aa/bb/cc.png gives
		// r/aa/bb/cc.png; a file URL with no "!/" gives an empty path.
		String relativePath = StringUtils.substringAfter(form, "!/");

		// 中文路径处理
		return decodePath(relativePath);
	}

	/**
	 * Retrieve JarPath by URL pointing resource in the jar
	 * 
	 * @return
	 * @throws IOException
	 */
	public static List<String> getJarAbsolutePathsList(String resourcePathInJar) throws IOException {
		return getJarAbsolutePathsList(ClassLoaderUtil.currentClassLoader(), resourcePathInJar);
	}

	/**
	 * 根据jar内部实体url获取jar在硬盘上的绝对路径
	 * 
	 * @param classLoader
	 * @param resourcePathInJar
	 * @return 可能为空的只读列表
	 * @throws IOException
	 * @throws NullPointerException
	 */
	public static List<String> getJarAbsolutePathsList(ClassLoader classLoader, String resourcePathInJar)
			throws IOException {
		// The loader returns one URL per match, so a resource present in two jars yields two
		// paths; URLs that do not resolve to an existing jar are dropped.
		List<URL> resourcesList = ClassLoaderUtil.getResourcesList(classLoader, resourcePathInJar);
		List<String> jarRealPathsList = Lists.newArrayListWithCapacity(resourcesList.size());
		for (URL resource : resourcesList) {
			String jarRealPath = resolveJarAbsolutePath(resource);
			if (StringUtils.isNotBlank(jarRealPath)) { // 非空
				jarRealPathsList.add(jarRealPath);
			}
		}
		return Collections.unmodifiableList(jarRealPathsList);
	}

	/**
	 * 根据jar内部实体url获取jar在硬盘上的绝对路径
	 * 
	 * @param jarEntryURL
	 *            jar内部实体的url
	 * @return 返回JarEntry内部实体的url的绝对路径，协议不是jar或者file、或绝对路径不存在时返回null
	 * @throws NullPointerException
	 *             jarEntryURL为空
	 */
	public static String resolveJarAbsolutePath(URL jarEntryURL) {
		String protocol = jarEntryURL.getProtocol();
		if (!"jar".equals(protocol) && !"file".equals(protocol)) {// 非jar或file协议，直接返回空
			return null;
		}
		String jarEntryURLPath = jarEntryURL.toExternalForm();

		// Takes the text between the first ":/" and the first ".jar" after it; for
		// jar:file:/home/u/a.jar!/x/Y.class that is home/u/a, rebuilt as /home/u/a.jar.
		String jarPath = "/" + StringUtils.substringBetween(jarEntryURLPath, ":/", ".jar") + ".jar";

		// 中文路径处理
		jarPath = decodePath(jarPath);
		File jarFile = new File(jarPath);
		// The path is checked against the file system, so a well-formed URL that names a missing
		// jar still returns null.
		return jarFile.exists() ? jarFile.getAbsolutePath() : null;
	}

	/**
	 * 处理路径编码问题
	 * 
	 * @param path
	 * @return 处理后的路径值，解码失败时为null
	 */
	private static String decodePath(String path) {
		String decodedPath = null;
		try {
			// Decodes %XX escapes as UTF-8, for example in non-ASCII directory names. A '+' is kept
			// as it is, not turned into a space, and any failure yields null.
			decodedPath = URLDecoder.decode(StringUtils.replace(path, "+", "%2B"), "UTF-8");
		} catch (Exception e) {
		}
		return decodedPath;
	}

	/**
	 * 将jar文件内容解压到指定目录
	 * 
	 * @param jarSourceFile
	 *            jar实体文件
	 * @param targetDirectory
	 *            解压目标目录
	 * @throws IOException
	 */
	public static void extract(File jarSourceFile, File targetDirectory) throws IOException {
		// Passes no entry filters, so which entries get extracted depends on how FilterMode.AND
		// treats an empty filter array.
		extract(jarSourceFile, targetDirectory, FilterMode.AND);
	}

	/**
	 * 将jar文件内容解压到指定目录
	 * 
	 * @param jarSourceFile
	 *            jar实体文件
	 * @param targetDirectory
	 *            解压目标目录
	 * @param mode
	 *            Filter Mode
	 * @param jarEntryFilters
	 *            Entry filter
	 * @throws IOException
	 */
	public static void extract(File jarSourceFile, File targetDirectory, FilterMode mode,
			JarEntryFilter... jarEntryFilters) throws IOException {
		JarFile jarFile = new JarFile(jarSourceFile);
		try {
			List<JarEntry> jarEntriesList = filter(jarFile, mode, jarEntryFilters);
			// Canonical paths resolve ".." and links; the trailing separator stops a sibling such
			// as /tmp/outside from matching a target of /tmp/out.
			String targetDirectoryPath = targetDirectory.getCanonicalPath();
			String targetDirectoryPrefix = targetDirectoryPath.endsWith(File.separator) ? targetDirectoryPath
					: targetDirectoryPath + File.separator;
			for (JarEntry jarEntry : jarEntriesList) {
				String jarEntryName = jarEntry.getName();
				File targetFile = new File(targetDirectory, jarEntryName);
				String targetFilePath = targetFile.getCanonicalPath();
				// Rejects any entry whose name resolves outside the target, so ../x.txt under
				// /tmp/out becomes /tmp/x.txt and fails. The whole extraction stops there, and
				// files already written stay in place.
				if (!targetFilePath.equals(targetDirectoryPath) && !targetFilePath.startsWith(targetDirectoryPrefix)) {
					String message = String.format("jar实体[%s]不在解压目标目录[%s]内", jarEntryName, targetDirectoryPath);
					throw new IOException(message);
				}
				if (jarEntry.isDirectory()) {
					// Directory entries only create folders, and file entries create their own
					// parent folders, so the order of entries does not matter.
					targetFile.mkdirs();
				} else {
					InputStream inputStream = null;
					OutputStream outputStream = null;
					try {
						inputStream = jarFile.getInputStream(jarEntry);
						// When no stream comes back for the entry, no file is created for it.
						if (inputStream != null) {
							File parentFile = targetFile.getParentFile();
							if (!parentFile.exists()) {
								parentFile.mkdirs();
							}
							// Any existing file at this path is overwritten.
							outputStream = new FileOutputStream(targetFile);
							IOUtils.copy(inputStream, outputStream);
						}
					} finally {
						// Both streams are closed even when copying fails, the output before the
						// input.
						IOUtils.closeQuietly(outputStream);
						IOUtils.closeQuietly(inputStream);
					}
				}
			}
		} finally {
			// Runs on every way out of the method, including the IOException for an entry outside
			// the target.
			jarFile.close();
		}
	}

	/**
	 * 将jar内部文件输入流数据
	 * 
	 * @param jarEntryResourceURL
	 *            jar文件实体URL
	 * @return 将jar内部文件输入流数据
	 * @throws IllegalArgumentException
	 *             jarResourceURL指定实体不是文件
	 * @throws IOException
	 * @throws NullPointerException
	 * @throws IllegalArgumentException
	 */
	public static InputStream getFileInputStream(URL jarEntryResourceURL) throws IOException, NullPointerException,
			IllegalArgumentException {
		// The jar opened here must be closed on every path below, except the one that hands it to
		// the returned stream.
		JarFile jarFile = toJarFile(jarEntryResourceURL);
		// Null means either an unsupported protocol or a jar file that is missing on disk.
		if (jarFile == null) {
			// 未找到jar文件
			String message = String.format("仅支持\"jar\"协议，jarResourceURL参数协议[%s]不支持！",
					jarEntryResourceURL.getProtocol());
			throw new IllegalArgumentException(message);
		}

		// 查找jarResourceURL对应jar集合实体
		JarEntryScanner jarEntryScanner = JarEntryScanner.getSingleton();
		Set<JarEntry> jarEntriesSet = jarEntryScanner.scan(jarEntryResourceURL, false);
		int size = jarEntriesSet.size();
		// A stream is returned only when the scan yields exactly one entry and that entry is not a
		// directory; no entries, several entries, or a directory all fall through to the error
		// below.
		if (size == 1) {
			JarEntry jarEntry = jarEntriesSet.iterator().next();
			if (!jarEntry.isDirectory()) {// if is a file instance
				// The stream reads from jarFile, and closing it closes jarFile too.
				return new FilterInputStream(jarFile.getInputStream(jarEntry)) {
					@Override
					public void close() throws IOException {
						// Only the JarFile is closed here; closing a JarFile also closes the entry
						// streams opened from it.
						jarFile.close();
					}
				};
			}
		}
		// The jar is released before throwing, so a failed lookup leaves no jar open.
		jarFile.close();
		String message = String.format("jarResourceURL[%s]指定实体不是文件！", jarEntryResourceURL.toString());
		throw new IllegalArgumentException(message);
	}

}
