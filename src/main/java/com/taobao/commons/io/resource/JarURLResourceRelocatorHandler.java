/*
 * Relocates a resource inside a jar. It extracts the entries at or under the resource's path from
 * the jar the URL points into, then returns that path resolved against the destination.
 */
package com.taobao.commons.io.resource;

import com.taobao.commons.util.filter.FilterMode;
import com.taobao.commons.util.jar.JarUtil;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.jar.JarEntry;

import javax.annotation.Nonnull;

import org.apache.commons.lang.StringUtils;

public class JarURLResourceRelocatorHandler implements URLResourceRelocatorHandler {

	public File handle(URL resourceURL, File destination) throws IOException {
		String jarAbsolutePath = JarUtil.resolveJarAbsolutePath(resourceURL);
		File jarSourceFile = new File(jarAbsolutePath);
		String resourceRelativePathInJar = JarUtil.getRelativePath(resourceURL);
		// For "conf", the filter keeps the entries "conf" and "conf/a.xml" but not "config.xml".
		JarUtil.extract(jarSourceFile, destination, FilterMode.AND, new RelativePathPrefixJarEntryFilter(resourceRelativePathInJar));
		return new File(destination, resourceRelativePathInJar);
	}

	@Nonnull
	public String getProtocol() {
		return "jar";
	}

	private static class RelativePathPrefixJarEntryFilter implements JarUtil.JarEntryFilter {

		/**
		 * Path within the jar, with or without a trailing slash; it may be empty.
		 */
		private final String relativePathPrefix;

		public RelativePathPrefixJarEntryFilter(String relativePath) {
			this.relativePathPrefix = relativePath;
		}

		public boolean accept(JarEntry jarEntry) {
			String name = jarEntry.getName();
			// The named entry and the entries under it, whether the path ends in "/" or not; an empty
			// path takes the whole jar.
			return relativePathPrefix.isEmpty() || name.equals(relativePathPrefix) || name.startsWith(StringUtils.removeEnd(relativePathPrefix, "/") + "/");
		}

	}

}
