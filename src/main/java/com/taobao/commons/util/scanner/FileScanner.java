package com.taobao.commons.util.scanner;

import com.google.common.collect.Sets;

import java.io.File;
import java.util.Arrays;
import java.util.Set;

import org.apache.commons.io.filefilter.IOFileFilter;

/**
 * Finds the files and directories under a directory that a filter accepts.
 */
public class FileScanner {

	private static final FileScanner singleton = new FileScanner();

	protected FileScanner() {
		// protect constructor
	}

	public static FileScanner getSingleton() {
		return singleton;
	}

	/**
	 * @param directory
	 *            the directory to scan; one that does not exist gives an empty set
	 * @param filter
	 *            decides which files and directories are in the result
	 * @param recursive
	 *            true to descend into every subdirectory, whether the filter accepts it or not
	 * @return the accepted files and directories, each directory's entries in name order
	 */
	public Set<File> scan(File directory, IOFileFilter filter, boolean recursive) {
		Set<File> filesSet = Sets.newLinkedHashSet();
		scan(directory, filter, recursive, filesSet);
		return filesSet;
	}

	private void scan(File directory, IOFileFilter filter, boolean recursive, Set<File> filesSet) {
		File[] files = directory.listFiles();
		if (files == null) {
			return;
		}
		Arrays.sort(files);
		for (File file : files) {
			if (filter.accept(file)) {
				filesSet.add(file);
			}
			if (recursive && file.isDirectory()) {
				scan(file, filter, recursive, filesSet);
			}
		}
	}

}
