package com.taobao.commons.io;

import com.google.common.collect.Maps;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ConcurrentSkipListMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/** 监控目录，特殊的文件类,属于组合模式 */
public class MonitoredFileObjectDirectory {

	/**
	 * Registry of watched parent directories. Keys are the absolute parent directories, so a file
	 * given by a relative path and its absolute snapshot path find the same entry. The skip-list map
	 * orders them by File.compareTo.
	 */
	private static final ConcurrentMap<File, MonitoredFileObjectDirectory> monitoredDirectoryObjectsMap = new ConcurrentSkipListMap<File, MonitoredFileObjectDirectory>();

	/**
	 * Files and directories are kept in separate maps, each keyed by absolute path.
	 */
	private final ConcurrentMap<String/* path */, MonitoredFileObject> subMonitoredFileObjectsMap = Maps.newConcurrentMap();
	private final ConcurrentMap<String/* path */, MonitoredFileObject> subMonitoredDirectoryObjectsMap = Maps.newConcurrentMap();

	private final File sourceDirectory;

	protected static Map<File, MonitoredFileObjectDirectory> getAllMonitoredDirectoryObjectsMap() {
		return monitoredDirectoryObjectsMap;
	}

	/**
	 * 增加子监控文件
	 * 
	 * @param subMonitoredFileOrDirectory
	 *            子监控文件，它可能是文件也可能是目录
	 * @throws NullPointerException
	 * @throws IllegalArgumentException
	 */
	protected static boolean addSubMonitoredFileObject(
			File subMonitoredFileOrDirectory) throws NullPointerException,
			IllegalArgumentException {
		// 构造文件状态
		final String path = subMonitoredFileOrDirectory.getAbsolutePath();
		final File parentDir = subMonitoredFileOrDirectory.getAbsoluteFile().getParentFile();
		// A root has no parent directory to register under.
		if (parentDir == null) {
			throw new IllegalArgumentException(String.format("监控子文件或目录[%s]不能是根目录",
					path));
		}
		MonitoredFileObjectDirectory monitoredFileObjectDirectory = getBySubMonitoredFile(subMonitoredFileOrDirectory);
		if (monitoredFileObjectDirectory == null) {
			// The constructor registers the new object in the static map unless another thread
			// registered one first; the registered object is the one used.
			new MonitoredFileObjectDirectory(parentDir);
			monitoredFileObjectDirectory = getBySubMonitoredFile(subMonitoredFileOrDirectory);
		}
		// Built before the type check, so a path that no longer exists throws from
		// MonitoredFileObject.
		final MonitoredFileObject monitoredFileObject = new MonitoredFileObject(
				subMonitoredFileOrDirectory);
		if (subMonitoredFileOrDirectory.isFile()) {
			// putIfAbsent keeps an existing snapshot; updateSubMonitoredFileObject removes it
			// first to replace it.
			monitoredFileObjectDirectory.subMonitoredFileObjectsMap
					.putIfAbsent(path, monitoredFileObject);
		} else if (subMonitoredFileOrDirectory.isDirectory()) {
			monitoredFileObjectDirectory.subMonitoredDirectoryObjectsMap
					.putIfAbsent(path, monitoredFileObject);
		} else {
			throw new IllegalArgumentException(String.format(
					"参数文件对象[%s]不是文件或目录！", path));
		}
		return true;
	}

	protected static boolean updateSubMonitoredFileObject(
			File subMonitoredFileOrDirectory) throws NullPointerException,
			IllegalArgumentException {
		// A path that no longer exists keeps its old snapshot and is not added again, since the add
		// would throw out of the monitor's scan.
		if (!subMonitoredFileOrDirectory.exists()) {
			return false;
		}
		removeSubMonitoredFileObject(subMonitoredFileOrDirectory);
		return addSubMonitoredFileObject(subMonitoredFileOrDirectory);
	}

	protected static boolean removeSubMonitoredFileObject(
			File subMonitoredFileOrDirectory) throws NullPointerException,
			IllegalArgumentException {
		final String path = subMonitoredFileOrDirectory.getAbsolutePath();
		final File parentDir = subMonitoredFileOrDirectory.getAbsoluteFile().getParentFile();
		if (parentDir == null) {
			throw new IllegalArgumentException(String.format("监控子文件或目录[%s]不能是根目录",
					path));
		}
		MonitoredFileObjectDirectory monitoredFileObjectDirectory = getBySubMonitoredFile(subMonitoredFileOrDirectory);
		if (monitoredFileObjectDirectory == null) {
			return false;
		}
		boolean removed = false;
		// The map is chosen from the current disk state. A deleted path returns false without
		// removing anything, and a file replaced by a directory is looked up in the directory map.
		if (subMonitoredFileOrDirectory.isFile()) {
			removed = monitoredFileObjectDirectory.subMonitoredFileObjectsMap
					.remove(path) != null;
		} else if (subMonitoredFileOrDirectory.isDirectory()) {
			removed = monitoredFileObjectDirectory.subMonitoredDirectoryObjectsMap
					.remove(path) != null;
		}
		return removed;
	}

	protected File getSourceDirectory() {
		return sourceDirectory;
	}

	/**
	 * 获取所属监控目录对象
	 * 
	 * @param subFile
	 *            子文件
	 * @throws NullPointerException
	 * @throws IllegalArgumentException
	 */
	protected static MonitoredFileObjectDirectory getBySubMonitoredFile(File subFile)
			throws NullPointerException, IllegalArgumentException {
		final File parentFile = subFile.getAbsoluteFile().getParentFile();
		return parentFile == null ? null
				: monitoredDirectoryObjectsMap.get(parentFile);
	}

	/**
	 * 构造监控器状态
	 * 
	 * @param sourceDirectory
	 *            目标目录
	 * @throws NullPointerException
	 * @throws IllegalArgumentException
	 */
	protected MonitoredFileObjectDirectory(File sourceDirectory)
			throws NullPointerException, IllegalArgumentException {
		// This also rejects a directory that does not exist.
		if (!sourceDirectory.isDirectory()) {
			throw new IllegalArgumentException("sourceDirectory参数必须是目录！");
		}
		this.sourceDirectory = sourceDirectory;
		// Keeps any object already registered for an equal File.
		monitoredDirectoryObjectsMap.putIfAbsent(sourceDirectory, this);
	}

	/**
	 * Returns the live map, not a copy.
	 */
	@Nonnull
	protected Map<String, MonitoredFileObject> getSubMonitoredFileObjectsMap() {
		return subMonitoredFileObjectsMap;
	}

	@Nullable
	protected MonitoredFileObject getSubMonitoredFileObject(@Nonnull String path) {
		return subMonitoredFileObjectsMap.get(path);
	}

	@Nullable
	protected MonitoredFileObject getSubMonitoredDirectoryObject(
			@Nonnull String path) {
		return subMonitoredDirectoryObjectsMap.get(path);
	}

	@Nonnull
	protected Map<String, MonitoredFileObject> getSubMonitoredDirectoryObjectsMap() {
		return subMonitoredDirectoryObjectsMap;
	}

	@Override
	public String toString() {
		return "MonitoredFileObjectDirectory [subMonitoredFileObjectsMap="
				+ subMonitoredFileObjectsMap
				+ ", subMonitoredDirectoryObjectsMap="
				+ subMonitoredDirectoryObjectsMap + ", sourceDirectory="
				+ sourceDirectory + "]";
	}
}
