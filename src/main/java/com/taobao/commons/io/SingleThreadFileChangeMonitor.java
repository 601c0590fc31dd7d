/*
 * Polls monitored files and directories on one scheduled, non-daemon thread and tells registered
 * listeners when they are created, modified or deleted. Each tick walks the directory objects held
 * statically by MonitoredFileObjectDirectory. It compares each stored snapshot with a fresh
 * MonitoredFileObject through the FileChangeCriterion and fires listener callbacks, then refreshes
 * the stored snapshots for the next tick. Listener lookups go to a delegate register keyed by
 * File. start, stop and restart manage the executor: stop shuts it down and drops it, so a later
 * start or restart builds a new one.
 */
package com.taobao.commons.io;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang.StringUtils;

/**
 * 单线程文件监听器
 */
public class SingleThreadFileChangeMonitor implements FileChangeMonitor {

	/**
	 * Null until set or first read; getFileChangeCriterion then fills it with the default.
	 */
	private FileChangeCriterion fileChangeCriterion;

	/**
	 * Listeners are looked up per File, so events for a directory's child reach only listeners
	 * registered for that child's File.
	 */
	private FileChangeNotificationListenerRegister delegateFileChangeNotificationListenerRegister = new DefaultFileChangeNotificationListenerRegister();

	/**
	 * Per-instance record of the files passed to addFile; only its keys are read, by
	 * getMonitoredFiles.
	 */
	private final ConcurrentMap<File, MonitoredFileObject> monitoredFileOrDirectoryObjectMap = Maps.newConcurrentMap();

	/**
	 * Volatile because stop sets it to null while start and restart may replace it; null only
	 * between stop and the next start or restart.
	 */
	private volatile ScheduledExecutorService scheduledExecutorService;
	private volatile boolean started = false;

	/**
	 * One shared task instance, so every schedule after a restart runs the same FileMonitorAction.
	 */
	private final Runnable command = new FileMonitorAction();

	private final String name;
	/**
	 * Polling period in milliseconds, used as the fixed rate when start schedules the task.
	 */
	private long interval = 1000;

	public SingleThreadFileChangeMonitor() {
		this(null);
	}

	/**
	 * The executor is created here but nothing is scheduled until start; a null or blank name
	 * makes the thread factory generate one.
	 */
	public SingleThreadFileChangeMonitor(String name) {
		this.name = name;
		initScheduledExecutorService();
	}

	private void initScheduledExecutorService() {
		this.scheduledExecutorService = Executors.newScheduledThreadPool(1,
				new FileMonitorThreadFactory(this.name));
	}

	/**
	 * Builds the single polling thread with a fixed name, normal priority and non-daemon status,
	 * so a started monitor keeps the JVM alive until stop.
	 */
	private static class FileMonitorThreadFactory implements ThreadFactory {

		private final ThreadGroup group;
		/**
		 * Static, so generated names count up across all monitors; it only advances when no usable
		 * name was given, e.g. two unnamed monitors get suffixes 1 and 2.
		 */
		private static final AtomicInteger poolNumber = new AtomicInteger(1);
		private final String name;

		FileMonitorThreadFactory(String name) {
			SecurityManager s = System.getSecurityManager();
			this.group = ((s != null) ? s.getThreadGroup() : Thread
					.currentThread().getThreadGroup());
			this.name = StringUtils.isNotBlank(name) ? name
					: ("File Monitor Thread - " + poolNumber.getAndIncrement());
		}

		public Thread newThread(Runnable r) {
			// Every thread this factory makes gets the same name, which is fine for a one-thread
			// pool.
			Thread t = new Thread(group, r, name);
			if (t.isDaemon())
				t.setDaemon(false);
			t.setPriority(Thread.NORM_PRIORITY);
			return t;
		}
	}

	/**
	 * on created notification
	 * 
	 * @param monitoredFile
	 */
	private void onCreated(File monitoredFile) {
		// A fresh event is built for each listener rather than shared between them.
		for (FileChangeNotificationListener fileChangeNotificationListener : this.delegateFileChangeNotificationListenerRegister
				.getListenersList(monitoredFile)) {
			FileChangeNotificationEvent event = new FileChangeNotificationEvent(
					monitoredFile);
			fileChangeNotificationListener.onCreated(event);
		}
	}

	/**
	 * on deleted notification
	 * 
	 * @param monitoredFile
	 */
	private void onDeleted(File monitoredFile) {
		for (FileChangeNotificationListener fileChangeNotificationListener : this.delegateFileChangeNotificationListenerRegister
				.getListenersList(monitoredFile)) {
			FileChangeNotificationEvent event = new FileChangeNotificationEvent(
					monitoredFile);
			fileChangeNotificationListener.onDeleted(event);
		}
	}

	/**
	 * on modified notification
	 * 
	 * @param monitoredFile
	 */
	private void onModified(File monitoredFile) {
		for (FileChangeNotificationListener fileChangeNotificationListener : this.delegateFileChangeNotificationListenerRegister
				.getListenersList(monitoredFile)) {
			FileChangeNotificationEvent event = new FileChangeNotificationEvent(
					monitoredFile);
			fileChangeNotificationListener.onModified(event);
		}
	}

	/**
	 * The periodic task; each run compares stored snapshots against the file system and then
	 * stores the new state.
	 */
	private class FileMonitorAction implements Runnable {

		private void handleMonitoredFileObjectsMap(
				Map<String, MonitoredFileObject> subMonitoredFileObjectsMap) {
			for (Map.Entry<String, MonitoredFileObject> entry : subMonitoredFileObjectsMap
					.entrySet()) {
				handleMonitoredFile(entry.getValue());
			}
		}

		private void handleMonitoredDirectoryObjectsMap(
				Map<String, MonitoredFileObject> subMonitoredDirectoryObjectsMap) {
			for (Map.Entry<String, MonitoredFileObject> entry : subMonitoredDirectoryObjectsMap
					.entrySet()) {
				handleMonitoredDirectory(entry.getValue());
			}
		}

		/**
		 * The type check is on the stored snapshot, so entries recorded as directories are skipped
		 * here and handled by handleMonitoredDirectory instead.
		 */
		private void handleMonitoredFile(MonitoredFileObject monitoredFileObject) {
			if (!monitoredFileObject.isFile()) {
				return;
			}

			FileChangeCriterion fileChangeCriterion = getFileChangeCriterion();
			File monitoredFile = monitoredFileObject.toFile();
			if (monitoredFile.exists()) {
				MonitoredFileObject currentMonitoredFileObject = new MonitoredFileObject(
						monitoredFile);
				if (fileChangeCriterion.isChanged(monitoredFileObject,
						currentMonitoredFileObject)) {
					onModified(monitoredFile);
				}
			} else {
				// A missing file is reported as deleted without consulting the criterion.
				onDeleted(monitoredFile);
			}
		}

		/**
		 * Same pattern as handleMonitoredFile, plus a diff of the directory's children when the
		 * directory itself is reported changed.
		 */
		private void handleMonitoredDirectory(
				MonitoredFileObject lastMonitoredDirectoryObject) {
			if (!lastMonitoredDirectoryObject.isDirectory()) {
				return;
			}

			FileChangeCriterion fileChangeCriterion = getFileChangeCriterion();
			File monitoredDirectory = lastMonitoredDirectoryObject.toFile();
			if (monitoredDirectory.exists()) {
				MonitoredFileObject currentMonitoredFileObject = new MonitoredFileObject(
						monitoredDirectory);
				// Children are compared only when the criterion says the directory changed;
				// otherwise this tick fires no child events at all.
				if (fileChangeCriterion.isChanged(
						lastMonitoredDirectoryObject,
						currentMonitoredFileObject)) {

					// notify directory modified
					for (FileChangeNotificationListener fileChangeNotificationListener : delegateFileChangeNotificationListenerRegister
							.getListenersList(monitoredDirectory)) {
						FileChangeNotificationEvent event = new FileChangeNotificationEvent(
								monitoredDirectory);
						fileChangeNotificationListener.onModified(event);
					}

					// Example: previous children {a, b}, current {b, c}. a is missing, so
					// onDeleted(a). b is kept, swapped for its current snapshot and reported only
					// if changed. The created list {b, c} minus {b} leaves c, so onCreated(c).
					Collection<MonitoredFileObject> lastSubMonitoredFileObjects = lastMonitoredDirectoryObject
							.getSubMonitoredFileObjects();

					// Starts as every previous child. Deleted children are removed below and the others
					// replaced by their current snapshots, leaving those still present as they are now.
					Collection<MonitoredFileObject> sameMonitoredFileObjects = Lists
							.newLinkedList(lastSubMonitoredFileObjects);

					// notify sub-file modified
					for (MonitoredFileObject lastSubMonitoredFileObject : lastSubMonitoredFileObjects) {
						String lastSubMonitoredFilePath = lastSubMonitoredFileObject
								.getPath();
						MonitoredFileObject currentSubMonitoredFileObject = currentMonitoredFileObject
								.getSubMonitoredFileObject(lastSubMonitoredFilePath);
						// Children are matched by path, so a child missing from the current
						// listing counts as deleted.
						if (currentSubMonitoredFileObject == null) {
							onDeleted(lastSubMonitoredFileObject.toFile());
							sameMonitoredFileObjects
									.remove(lastSubMonitoredFileObject);
						} else {
							sameMonitoredFileObjects.remove(lastSubMonitoredFileObject);
							sameMonitoredFileObjects.add(currentSubMonitoredFileObject);
							if (fileChangeCriterion.isChanged(
									lastSubMonitoredFileObject,
									currentSubMonitoredFileObject)) {
								onModified(currentSubMonitoredFileObject
										.toFile());
							}
						}
					}

					// notify sub-file created
					Collection<MonitoredFileObject> newMonitoredFileObjects = Lists
							.newLinkedList(currentMonitoredFileObject
									.getSubMonitoredFileObjects());
					// removeAll matches by equals, so the current children that are not among those
					// still present are reported as created.
					newMonitoredFileObjects.removeAll(sameMonitoredFileObjects);
					for (MonitoredFileObject newMonitoredFileObject : newMonitoredFileObjects) {
						onCreated(newMonitoredFileObject.toFile());
					}
				}
			} else {
				onDeleted(monitoredDirectory);
			}
		}

		/**
		 * Refreshes each stored entry from the file system through the static updater, files first
		 * and then directories.
		 */
		private void update(MonitoredFileObjectDirectory monitoredFileObjectDirectory) {
			// update monitored file
			Map<String, MonitoredFileObject> subMonitoredFileObjectsMap = monitoredFileObjectDirectory
					.getSubMonitoredFileObjectsMap();
			updateSubMonitoredFileObjectsMap(subMonitoredFileObjectsMap);

			// update monitored directory
			Map<String, MonitoredFileObject> subMonitoredDirectoryObjectsMap = monitoredFileObjectDirectory
					.getSubMonitoredDirectoryObjectsMap();
			updateSubMonitoredDirectoryObjectsMap(subMonitoredDirectoryObjectsMap);
		}

		private void updateSubMonitoredFileObjectsMap(
				Map<String, MonitoredFileObject> subMonitoredFileObjectsMap) {
			for (MonitoredFileObject subMonitoredFileObject : subMonitoredFileObjectsMap
					.values()) {
				File subMonitoredFile = subMonitoredFileObject.toFile();
				MonitoredFileObjectDirectory
						.updateSubMonitoredFileObject(subMonitoredFile);
			}
		}

		private void updateSubMonitoredDirectoryObjectsMap(
				Map<String, MonitoredFileObject> subMonitoredDirectoryObjectsMap) {
			for (MonitoredFileObject subMonitoredDirectoryObject : subMonitoredDirectoryObjectsMap
					.values()) {
				File subMonitoredDirectory = subMonitoredDirectoryObject
						.toFile();
				MonitoredFileObjectDirectory
						.updateSubMonitoredFileObject(subMonitoredDirectory);
			}
		}

		/**
		 * Checks plain files before subdirectories of the same directory object.
		 */
		private void handle(MonitoredFileObjectDirectory monitoredFileObjectDirectory) {
			Map<String, MonitoredFileObject> subMonitoredFileObjectsMap = monitoredFileObjectDirectory
					.getSubMonitoredFileObjectsMap();
			handleMonitoredFileObjectsMap(subMonitoredFileObjectsMap);

			Map<String, MonitoredFileObject> subMonitoredDirectoryObjectsMap = monitoredFileObjectDirectory
					.getSubMonitoredDirectoryObjectsMap();
			handleMonitoredDirectoryObjectsMap(subMonitoredDirectoryObjectsMap);
		}

		/**
		 * handle must run before update: updating first would replace the old snapshots with the
		 * current state and every comparison would find no change.
		 */
		public void run() {

			// The map is static, so it holds every entry added through any instance's addFile, not
			// only this one's.
			Map<File, MonitoredFileObjectDirectory> monitoredFileOrDirectoryObjectDirectoriesMap = MonitoredFileObjectDirectory
					.getAllMonitoredDirectoryObjectsMap();

			for (Map.Entry<File, MonitoredFileObjectDirectory> entry : monitoredFileOrDirectoryObjectDirectoriesMap
					.entrySet()) {
				MonitoredFileObjectDirectory monitoredFileOrDirectoryObjectDirectory = entry
						.getValue();
				// 处理
				handle(monitoredFileOrDirectoryObjectDirectory);

				// 更新(将当前状态设置为上一次状态，以进行下一次循环比较)
				update(monitoredFileOrDirectoryObjectDirectory);
			}

		}
	}

	public void register(File targetFile,
			FileChangeNotificationListener listener) {
		this.delegateFileChangeNotificationListenerRegister.register(
				targetFile, listener);
	}

	public void unregister(File targetFile,
			FileChangeNotificationListener listener) {
		this.delegateFileChangeNotificationListenerRegister.unregister(
				targetFile, listener);
	}

	public List<FileChangeNotificationListener> getListenersList(
			File targetFile) {
		return this.delegateFileChangeNotificationListenerRegister
				.getListenersList(targetFile);
	}

	/**
	 * Always ends started on a new executor, whether the monitor was running or not.
	 */
	public boolean restart() {
		if (!isStoped()) {
			stop();
		}
		initScheduledExecutorService(); // 初始化
		return start();
	}

	/**
	 * Returns false without scheduling anything when already started.
	 */
	public boolean start() {
		if (!isStoped()) {
			return false;
		}
		// stop() drops the executor, so a start after it builds a new one.
		if (scheduledExecutorService == null) {
			initScheduledExecutorService();
		}
		// Initial delay 0, so the first comparison runs at once. With the fixed rate, a run that
		// overruns the interval delays the next one instead of overlapping it.
		scheduledExecutorService.scheduleAtFixedRate(command, 0, interval,
				TimeUnit.MILLISECONDS); // 启动线程
		this.started = true;
		return true;
	}

	/**
	 * Returns false if already stopped; otherwise shuts the executor down and clears it.
	 */
	public boolean stop() {
		if (isStoped()) {
			return false;
		}
		// shutdown lets a run already in progress finish; the periodic task is not run again
		// afterwards under the executor's default policy.
		scheduledExecutorService.shutdown();
		scheduledExecutorService = null;
		this.started = false;
		return true;
	}

	public boolean isStarted() {
		return this.started;
	}

	public boolean isStoped() {
		return !isStarted();
	}

	public boolean addFile(File monitoredFileOrDirectory) {
		// The monitored set is held behind static methods of MonitoredFileObjectDirectory, which
		// run() also reads; this instance keeps the files added through it for getMonitoredFiles.
		boolean added = MonitoredFileObjectDirectory
				.addSubMonitoredFileObject(monitoredFileOrDirectory);
		// Recorded even when the static add returned false, so getMonitoredFiles can list a file
		// the static directory already held.
		monitoredFileOrDirectoryObjectMap.put(monitoredFileOrDirectory, new MonitoredFileObject(monitoredFileOrDirectory));
		return added;
	}

	public boolean removeFile(File monitoredFileOrDirectory) {
		boolean removed = MonitoredFileObjectDirectory
				.removeSubMonitoredFileObject(monitoredFileOrDirectory);
		// The local record is dropped only when the static directory actually removed the entry.
		if (removed) {
			monitoredFileOrDirectoryObjectMap.remove(monitoredFileOrDirectory);
		}
		return removed;
	}

	public Collection<File> getMonitoredFiles() {
		// Returns the live key view, not a copy: later addFile and removeFile calls show through
		// it.
		return this.monitoredFileOrDirectoryObjectMap.keySet();
	}

	public void setFileChangeCriterion(FileChangeCriterion fileChangeCriterion) {
		this.fileChangeCriterion = fileChangeCriterion;
	}

	/**
	 * Lazy default creation; a criterion set later through setFileChangeCriterion replaces it.
	 */
	public FileChangeCriterion getFileChangeCriterion() {
		if (this.fileChangeCriterion == null) {
			this.fileChangeCriterion = loadDefaultFileChangeCriterion();
		}
		return this.fileChangeCriterion;
	}

	/**
	 * Protected so a subclass can supply another default criterion.
	 */
	protected FileChangeCriterion loadDefaultFileChangeCriterion() {
		return new DefaultFileChangeCriterion();
	}

	/**
	 * Example: setInterval(2, SECONDS) gives 2000 ms, which differs from the default 1000, so
	 * restart runs. Because restart always starts, this also starts a stopped monitor. An equal
	 * value changes nothing.
	 */
	public void setInterval(long interval, TimeUnit timeUnit) {
		long newInterval = timeUnit.toMillis(interval);
		if (newInterval != this.interval) {
			this.interval = newInterval;
			restart();
		}
	}

	public long getInterval(TimeUnit timeUnit) {
		// TimeUnit.convert truncates, so 1500 ms read in SECONDS gives 1.
		return timeUnit.convert(this.interval, TimeUnit.MILLISECONDS);
	}
}
