package com.taobao.commons.util.scanner;

import com.google.common.collect.Sets;
import com.taobao.commons.util.filter.FilterMode;
import com.taobao.commons.util.jar.JarUtil;

import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.apache.commons.lang.StringUtils;

/**
 * Finds the entries of a jar at or under the path that a <code>jar:...!/path</code> URL names: the
 * file entry it names, or the directory entry it names with the entries under it.
 */
public class JarEntryScanner {

	private static final JarEntryScanner singleton = new JarEntryScanner();

	protected JarEntryScanner() {
		// protect constructor
	}

	public static JarEntryScanner getSingleton() {
		return singleton;
	}

	public Set<JarEntry> scan(URL jarEntryURL, boolean recursive) throws IOException {
		return scan(jarEntryURL, recursive, FilterMode.AND);
	}

	/**
	 * @param jarEntryURL
	 *            a jar URL; when it names a file entry, that entry alone is found
	 * @param recursive
	 *            true for every entry under the path, false for its direct children only
	 * @return the entries that the filters accept in that mode, in the jar's order; empty when the
	 *         jar does not exist
	 */
	public Set<JarEntry> scan(URL jarEntryURL, boolean recursive, FilterMode mode,
			JarUtil.JarEntryFilter... jarEntryFilters) throws IOException {
		Set<JarEntry> jarEntriesSet = Sets.newLinkedHashSet();
		JarFile jarFile = JarUtil.toJarFile(jarEntryURL);
		if (jarFile == null) {
			return jarEntriesSet;
		}
		try {
			String path = JarUtil.getRelativePath(jarEntryURL);
			JarEntry pathEntry = jarFile.getJarEntry(path);
			if (pathEntry != null && !pathEntry.isDirectory()) {
				if (mode.accept(pathEntry, jarEntryFilters)) {
					jarEntriesSet.add(pathEntry);
				}
				return jarEntriesSet;
			}
			String directoryPath = path.isEmpty() || path.endsWith("/") ? path : path + "/";
			Enumeration<JarEntry> jarEntries = jarFile.entries();
			while (jarEntries.hasMoreElements()) {
				JarEntry jarEntry = jarEntries.nextElement();
				String name = jarEntry.getName();
				// The directory's own entry is at the path, and so is found with its children.
				if (name.startsWith(directoryPath)) {
					// A direct child holds no "/" but the one that ends a directory's name.
					String childPath = StringUtils.removeEnd(name.substring(directoryPath.length()), "/");
					if ((recursive || !childPath.contains("/")) && mode.accept(jarEntry, jarEntryFilters)) {
						jarEntriesSet.add(jarEntry);
					}
				}
			}
		} finally {
			jarFile.close();
		}
		return jarEntriesSet;
	}

}
