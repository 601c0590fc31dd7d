/*
 * Records a point-in-time snapshot of an existing file or directory: its attributes, its absolute
 * path and, for a directory, a snapshot of every entry below it keyed by absolute path. The whole
 * tree is read once in the constructor and never refreshed, so detecting a change means building a
 * new snapshot and comparing it with the old one through equals. Because equals and hashCode
 * include the child map, an attribute change anywhere under a directory also makes that
 * directory's snapshot unequal.
 */
package com.taobao.commons.io;

import com.google.common.collect.Maps;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/** 监控目录和文件类 */
public class MonitoredFileObject {
	private final boolean isFile;
	private final boolean isDirectory;
	private final boolean isHidden;
	private final long lastModified;
	private final boolean canRead;
	private final boolean canWrite;
	private final boolean canExecute;
	private final String fileName;
	private final String path;
	/**
	 * Holds an insertion-ordered map for a directory and an immutable empty map for anything else;
	 * keys are the children's absolute paths.
	 */
	private Map<String/* path */, MonitoredFileObject> subMonitoredFileObjectsMap;

	@Override
	public String toString() {
		return "MonitoredFileObject [isFile=" + isFile + ", isDirectory="
				+ isDirectory + ", isHidden=" + isHidden + ", lastModified="
				+ lastModified + ", canRead=" + canRead + ", canWrite="
				+ canWrite + ", canExecute=" + canExecute + ", fileName="
				+ fileName + ", path=" + path + ", subMonitoredFileObjectsMap="
				+ subMonitoredFileObjectsMap + "]";
	}

	private void init(final File source) {
	}

	/**
	 * Looks up a direct child by its absolute path; returns null for an unknown path, and always
	 * for a plain file, whose map is empty.
	 */
	public MonitoredFileObject getSubMonitoredFileObject(String path) {
		return subMonitoredFileObjectsMap.get(path);
	}

	/**
	 * Rebuilds a File from the stored absolute path; the file may no longer exist.
	 */
	public File toFile() {
		return new File(path);
	}

	/**
	 * Passes true, so a directory's snapshot holds its children, and theirs, keyed by absolute
	 * path; the monitor compares them to report children created, deleted or modified.
	 */
	public MonitoredFileObject(File source) throws IllegalArgumentException {
		this(source, true);
	}

	// 递归调用
	private MonitoredFileObject(File source, boolean recursive)
			throws IllegalArgumentException {
		// The attribute fields are final and assigned only here, so a missing path has to throw;
		// every snapshot therefore describes a file that existed when it was built.
		if (source.exists()) {
			fileName = source.getName();
			path = source.getAbsolutePath();
			isFile = source.isFile();
			isDirectory = source.isDirectory();
			lastModified = source.lastModified();
			isHidden = source.isHidden();
			canRead = source.canRead();
			canWrite = source.canWrite();
			canExecute = source.canExecute();
		} else {
			throw new IllegalArgumentException("文件不存在！");
		}
		// 判断是否为目录
		if (isDirectory && recursive) {
			File[] subFiles = source.listFiles();
			// listFiles gives null for a directory that cannot be read; it then has no children.
			final int size = subFiles == null ? 0 : subFiles.length;
			subMonitoredFileObjectsMap = Maps.newLinkedHashMap();
			// Each child recurses with the same flag, so the map holds the full subtree; a child
			// removed between listFiles and its own snapshot throws IllegalArgumentException,
			// which ends the whole build.
			for (int i = 0; i < size; i++) {
				File subFile = subFiles[i];
				// 子文件状态统一在这里获得
				MonitoredFileObject fileObject = new MonitoredFileObject(
						subFile, recursive);
				subMonitoredFileObjectsMap.put(fileObject.getPath(), fileObject);
			}
		} else {
			subMonitoredFileObjectsMap = Collections.emptyMap();
		}
	}

	public String getFileName() {
		return fileName;
	}

	public String getPath() {
		return path;
	}

	public Collection<MonitoredFileObject> getSubMonitoredFileObjects() {
		return subMonitoredFileObjectsMap.values();
	}

	public boolean isFile() {
		return isFile;
	}

	public boolean isDirectory() {
		return isDirectory;
	}

	public boolean isHidden() {
		return isHidden;
	}

	public long getLastModified() {
		return lastModified;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// 1231 and 1237 are the values Boolean.hashCode uses for true and false.
		result = prime * result + (canExecute ? 1231 : 1237);
		result = prime * result + (canRead ? 1231 : 1237);
		result = prime * result + (canWrite ? 1231 : 1237);
		result = prime * result + ((fileName == null) ? 0 : fileName.hashCode());
		result = prime * result + (isDirectory ? 1231 : 1237);
		result = prime * result + (isFile ? 1231 : 1237);
		result = prime * result + (isHidden ? 1231 : 1237);
		// Folds the 64-bit timestamp into an int by xoring its high and low halves, as
		// Long.hashCode does.
		result = prime * result + (int) (lastModified ^ (lastModified >>> 32));
		result = prime * result + ((path == null) ? 0 : path.hashCode());
		// Hashing the child map recurses through every descendant, so the cost grows with the size
		// of the tree.
		result = prime
				* result
				+ ((subMonitoredFileObjectsMap == null) ? 0
						: subMonitoredFileObjectsMap.hashCode());
		return result;
	}

	/**
	 * Compares every field; for example, a directory whose child's lastModified went from 1000 to
	 * 2000 is unequal, because its child maps differ.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		MonitoredFileObject other = (MonitoredFileObject) obj;
		if (canExecute != other.canExecute) {
			return false;
		}
		if (canRead != other.canRead) {
			return false;
		}
		if (canWrite != other.canWrite) {
			return false;
		}
		if (fileName == null) {
			if (other.fileName != null) {
				return false;
			}
		} else if (!fileName.equals(other.fileName)) {
			return false;
		}
		if (isDirectory != other.isDirectory) {
			return false;
		}
		if (isFile != other.isFile) {
			return false;
		}
		if (isHidden != other.isHidden) {
			return false;
		}
		if (lastModified != other.lastModified) {
			return false;
		}
		if (path == null) {
			if (other.path != null) {
				return false;
			}
		} else if (!path.equals(other.path)) {
			return false;
		}
		// Map equality ignores order, so children listed in another order still compare equal; an
		// unreadable directory's empty map equals any other empty map.
		if (subMonitoredFileObjectsMap == null) {
			if (other.subMonitoredFileObjectsMap != null) {
				return false;
			}
		} else if (!subMonitoredFileObjectsMap
				.equals(other.subMonitoredFileObjectsMap)) {
			return false;
		}
		return true;
	}

}
