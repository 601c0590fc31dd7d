package com.taobao.commons.io.file.monitor;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.io.IOUtils;

/**
 * WatchService的目录FileSystem.用于方便实现{@link FileChangeMonitor}
 * 
 * <p>
 * 在实现中，首先对每个注册的文件进行目录调用WatchService监控.</br>
 * 当有文件创建/删除/事件:当有文件事件（包括创建/删除/修改）在该目录下产生，会有相应的Event被调用,在对应的#run()方法中，再进一步进行过滤找到发生变动到文件. 再进一步调用对应到监听器对象
 * 
 * <p>
 * 优势: 减少对CPU的无谓轮询 <br>
 * 劣势: 首次调用必须先调用start方法，因为是异步线程运行. <br>
 */

public class WatchServiceFileChangeMonitor implements FileChangeMonitor {

	/**
	 * 文件监听器registeren工具类
	 */
	private DefaultFileChangeNotificationListenerRegister register = new DefaultFileChangeNotificationListenerRegister();
	/**
	 *存放监听的目录和对应监控任务的Map
	 */
	private final ConcurrentMap<File, DirectoryMonitorAction> registeredDirectoryMonitorActionsMap = Maps
			.newConcurrentMap();
	
	/**
	 * 是否启动的状态
	 */
	private volatile boolean started = false;
	/**
	 * 读取配置最大等待事件执行线程数，默认为100
	 */
	public final static String MAX_WATCH_SERVICE_THREAD_PROPERTY_NAME = "max.watch.service.thread";
	/**
	 * 可启动的最大线程数 由读取到的上面的最大线程配置定义
	 */
	public final static int MAX_WATCH_SERVICE_THREAD = Integer.getInteger(MAX_WATCH_SERVICE_THREAD_PROPERTY_NAME, 100);
	/**
	 * 单例
	 */
	public final static WatchServiceFileChangeMonitor INSTANCE = new WatchServiceFileChangeMonitor();

	/**
	 * 初始化执行subAction之类的线程服务族
	 */
	private void initMainExecutorService() {
		//单线程调用，但具有多个子线程
		mainExecutorService = Executors.newSingleThreadExecutor(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread thread = new Thread(r);
				// Daemon threads so the monitor does not keep the JVM alive.
				thread.setDaemon(true);
				thread.setName("File Watch Service Running Thread");
				thread.setPriority(Thread.NORM_PRIORITY);
				return thread;
			}
		});
	}

	/**
	 * 主要的处理类，处理注册的文件变动信息
	 * 
	 */
	private class MainAction implements Runnable {
		@Override
		public void run() {
			//用于处理注册的文件变动调用的处理线程族
			ExecutorService executorService = Executors.newFixedThreadPool(MAX_WATCH_SERVICE_THREAD, new FileMonitorThreadFactory());
			//记录已提交监控任务的目录
			Map<File, DirectoryMonitorAction> hasRegisteredFilesMap = Maps.newHashMap();
			// Each pass submits the DirectoryMonitorAction of every directory whose action is not
			// yet submitted (a directory registered again has a new one), then sleeps for the
			// interval; with the default interval of 0 the map is rescanned with no pause. The
			// interrupt from stop() ends the loop, even when a restart has already set started
			// again; any other exception is swallowed and the loop continues while started is true.
			while (started) {
				try {
					for (Map.Entry<File, DirectoryMonitorAction> entry : registeredDirectoryMonitorActionsMap.entrySet()) {
						File monitoredDirectory = entry.getKey();
						if(hasRegisteredFilesMap.get(monitoredDirectory) != entry.getValue()){
							hasRegisteredFilesMap.put(monitoredDirectory, entry.getValue());
							DirectoryMonitorAction monitorAction = entry.getValue();
							executorService.execute(monitorAction);	
						}					
					}
					// Directories that left the map are dropped here too.
					Iterator<File> iterator = hasRegisteredFilesMap.keySet().iterator();
					while(iterator.hasNext()){
						File registeredFile = iterator.next();
						/**
						 *已从Map中取消注册的目录，也从集合中去掉
						 */
						if(!registeredDirectoryMonitorActionsMap.containsKey(registeredFile)){
							iterator.remove();
						}						
					}
					Thread.sleep(intervalInMillSecond);
				} catch (InterruptedException e) {
					break;
				} catch (Exception e) {
				}
			}
			// The pool's threads are interrupted, so each directory watch ends and closes its service.
			executorService.shutdownNow();
		}
	}

	protected WatchServiceFileChangeMonitor() {
		this.initMainExecutorService();
	}

	/**
	 * 线程工厂类，用于给予线程自定义线程名称方法
	 */
	private class FileMonitorThreadFactory implements ThreadFactory {

		private final AtomicInteger sequence = new AtomicInteger(1);

		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r);
			thread.setDaemon(true);
			thread.setPriority(Thread.NORM_PRIORITY);
			thread.setName("File Watch Service Thread - " + sequence.getAndIncrement());
			return thread;
		}

	}

	/**
	 * 监控Directory的文件对象
	 */
	private class DirectoryMonitorAction implements Runnable {

		private final File monitoredDirectory;

		private DirectoryMonitorAction(File monitoredDirectory) throws IOException {
			this.monitoredDirectory = monitoredDirectory;
		}

		@Override
		public void run() {

			WatchService watchService = null;
			try {
				if (registeredDirectoryMonitorActionsMap.containsKey(monitoredDirectory)) {
					// 获取WatchService
					watchService = FileSystems.getDefault().newWatchService();

					// 注册目录的创建/删除/修改监听

					Path monitoredDirectoryPath = monitoredDirectory.toPath();
					monitoredDirectoryPath.register(watchService, StandardWatchEventKinds.ENTRY_CREATE,
							StandardWatchEventKinds.ENTRY_DELETE, StandardWatchEventKinds.ENTRY_MODIFY);
					// 获取事件
					WatchKey watchKey;
					// After unregistering, this thread blocks until the next event in the directory;
					// then, its action no longer held for the directory (gone, or replaced when the
					// directory was registered again and a new action watches it), it exits
					// without telling that event.
					while (registeredDirectoryMonitorActionsMap.containsKey(monitoredDirectory)) {
						try {
							// 获取并从事件队列删除事件
							watchKey = watchService.take();
							if (registeredDirectoryMonitorActionsMap.get(monitoredDirectory) != this) {
								break;
							}
							// 获取事件列
							List<WatchEvent<?>> events = watchKey.pollEvents();
							// 遍历所有事件
							for (WatchEvent<?> event : events) {
								// 获取事件
								WatchEvent.Kind kind = event.kind();
								// An overflow event carries no file name, so it cannot be mapped
								// to a file or a type and is skipped.
								if (StandardWatchEventKinds.OVERFLOW.equals(kind)) {
									continue;
								}
								// 获取事件发生的path
								Path filename = (Path) event.context();
								// 获取完整的Path
								Path filePath = monitoredDirectoryPath.resolve(filename);
								File modifiedFile = filePath.toFile();
								MonitoredFileObject monitoredFileObject = new MonitoredFileObject(modifiedFile);
								// 转换事件类型
								FileChangeNotificationEvent.Type type = toFileChangeNotificationEventType(kind);
								FileChangeNotificationEvent fileChangeNotificationEvent = new FileChangeNotificationEvent(monitoredFileObject, type);
								// Listeners of the watched directory are notified before listeners
								// of the changed file itself.
								List<FileChangeNotificationListener> directoryListeners = WatchServiceFileChangeMonitor.this.getListenersList(monitoredDirectoryPath.toFile());
								List<FileChangeNotificationListener> modifiedFileListeners = WatchServiceFileChangeMonitor.this.getListenersList(modifiedFile);
								List<FileChangeNotificationListener> listeners = Lists.newArrayListWithCapacity(directoryListeners.size() + modifiedFileListeners.size());
								listeners.addAll(directoryListeners);
								listeners.addAll(modifiedFileListeners);
								if(!listeners.isEmpty()){
									for (FileChangeNotificationListener listener : listeners) {
										try {
											switch (type) {
											case CREATE:
												listener.onCreated(fileChangeNotificationEvent);
												break;
											case DELETE:
												listener.onDeleted(fileChangeNotificationEvent);
												break;
											case MODIFY:
												listener.onModified(fileChangeNotificationEvent);
												break;
											default:
												break;
											}
										} catch (Exception e) {
											// A failing listener receives its own exception and
											// the remaining listeners are still called, even when
											// its handler throws.
											try {
												listener.handleException(e, fileChangeNotificationEvent);
											} catch (Exception ignored) {
											}
										}
									}
								}								
							}
							// 重设WatchKey
							boolean valid = watchKey.reset();

							// 如果重设失败，退出监听
							if (!valid) {
								// reset() is needed to receive further events on this key; false
								// means the key is no longer valid, for example the directory was
								// deleted, so the watch ends.
								break;
							}

						} catch (InterruptedException e) {
							// Restores the interrupt flag so the pool thread still sees it after
							// this action returns.
							Thread.currentThread().interrupt();
							break;
						}
					}
					// Reached only when the loop ends; an IOException from creating or registering
					// the watch service skips it, and the catch below closes the service.
					watchService.close();
				}
			} catch (IOException e1) {
				IOUtils.closeQuietly(watchService);
			}
		}

	}

	private FileChangeNotificationEvent.Type toFileChangeNotificationEventType(WatchEvent.Kind kind) {
		if(StandardWatchEventKinds.ENTRY_CREATE.equals(kind)){
			return FileChangeNotificationEvent.Type.CREATE;
		}else if(StandardWatchEventKinds.ENTRY_DELETE.equals(kind)){
			return FileChangeNotificationEvent.Type.DELETE;
		}else if(StandardWatchEventKinds.ENTRY_MODIFY.equals(kind)){
			return FileChangeNotificationEvent.Type.MODIFY;
		}
		// Only OVERFLOW would give null here, and the caller skips it before converting.
		return null;
	}

	/**
	 * 异步监听线程对象
	 */
	private volatile ExecutorService mainExecutorService;
	
	@Override
	public boolean start() {
		if (!isStarted()) {
			// stop() sets the executor to null, so a start after stop creates a new one here.
			while (mainExecutorService == null) {
				initMainExecutorService();
			}
			if (mainExecutorService != null) {
				started = true;
				// Every start builds a new MainAction and with it a new fixed pool of
				// MAX_WATCH_SERVICE_THREAD threads; each watched directory holds one pool thread,
				// so directories beyond that limit wait in the queue.
				mainExecutorService.execute(new MainAction());
			}

		}
		return started;
	}

	@Override
	public boolean restart() {
		if (isStarted()) {
			stop();
		}
		return start();
	}

	/**
	 * 停止主监听线程
	 * 
	 */
	@Override
	public boolean stop() {
		if (isStarted()) {
			// started is cleared before shutdownNow so the main loop, woken from its sleep by the
			// interrupt, sees false and exits.
			started = false;
			while (mainExecutorService != null) {
				mainExecutorService.shutdownNow();
				mainExecutorService = null;
			}
		}
		return !started;
	}

	private volatile long intervalInMillSecond = 0;

	/**
	 * 并不影响监听，主要给MainAction线程用
	 */
	@Override
	public void setInterval(long interval, TimeUnit timeUnit) {
		this.intervalInMillSecond = timeUnit.toMillis(interval);
	}

	@Override
	public long getInterval(TimeUnit timeUnit) throws UnsupportedOperationException {
		return timeUnit.convert(intervalInMillSecond, TimeUnit.MILLISECONDS);
	}

	@Override
	public boolean isStarted() {
		return started;
	}

	@Override
	public boolean isStopped() {
		return !isStarted();
	}

	@Nonnull
	@Override
	public Collection<File> getMonitoredFiles() {
		// Returns the live key set of the map, so it holds watched directories (a registered file
		// appears as its parent) and reflects later changes.
		return registeredDirectoryMonitorActionsMap.keySet();
	}

	/**
	 * 不支持该方法
	 */
	@Override
	public void setFileChangeCriterion(@Nullable FileChangeCriterion fileChangeCriterion) throws UnsupportedOperationException {
		throw new UnsupportedOperationException();
	}

	/**
	 * 不支持该方法
	 */
	@Nonnull
	@Override
	public FileChangeCriterion getFileChangeCriterion() throws UnsupportedOperationException {
		throw new UnsupportedOperationException();
	}

	@Override
	public FileChangeNotificationListenerRegister register(File targetFile, FileChangeNotificationListener listener,
			FileChangeNotificationListener... otherListeners) {
		// A target that does not exist is ignored: no directory is watched and no listener is
		// registered.
		if (targetFile.exists()) {
			File monitoredDirectory = targetFile;
			if (targetFile.isFile()) {
				monitoredDirectory = targetFile.getParentFile();
			}
			try {
				DirectoryMonitorAction directoryMonitorAction = new DirectoryMonitorAction(monitoredDirectory);
				// An action already held for the directory is kept, so its running watch goes on;
				// the main loop submits each action once.
				registeredDirectoryMonitorActionsMap.putIfAbsent(monitoredDirectory, directoryMonitorAction);
			} catch (IOException e1) {
			}
			register.register(targetFile, listener, otherListeners);
		}
		return this;
	}

	@Override
	public FileChangeNotificationListenerRegister unregister(File targetFile, FileChangeNotificationListener listener,
			FileChangeNotificationListener... otherListeners) {
		register.unregister(targetFile, listener, otherListeners);
		/**
		 * 查看监听List,如果没有监听对象，则直接停止掉子线程
		 */

		File monitoredDirectory = targetFile;
		if (targetFile.isFile()) {
			monitoredDirectory = targetFile.getParentFile();
		}
		boolean removedMonitoredDirectory = register.getListenersList(monitoredDirectory).isEmpty();
		// The directory stays watched while it, or any entry directly inside it, still has
		// listeners; if listFiles returns null only its own listeners count.
		File[] subFiles = monitoredDirectory.listFiles();
		if (subFiles != null) {
			for (File subFile : subFiles) {
				List<FileChangeNotificationListener> listeners = register.getListenersList(subFile);
				if (!listeners.isEmpty()) {
					removedMonitoredDirectory = false;
					break;
				}
			}
		}
		if (removedMonitoredDirectory) {
			this.registeredDirectoryMonitorActionsMap.remove(monitoredDirectory);
		}
		return this;
	}

	@Nonnull
	@Override
	public List<FileChangeNotificationListener> getListenersList(File targetFile) {
		return register.getListenersList(targetFile);
	}
}
