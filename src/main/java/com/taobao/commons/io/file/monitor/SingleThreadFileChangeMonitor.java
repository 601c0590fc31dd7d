/*
 * Polls registered files on one daemon thread and calls their listeners when a file appears,
 * changes or disappears. register stores a snapshot per file and hands the listeners to the
 * delegate register. On every interval the scheduled FileMonitorAction walks the snapshot map, and
 * doAction takes a fresh snapshot, compares it with the stored one and dispatches through
 * onCreated, onModified or onDeleted, each of which looks up that file's listeners. The scheduled
 * executor is created in the constructor and recreated by start after stop discards it, so start,
 * stop and restart can be repeated. Subclasses can override the dispatch methods or the default
 * criterion.
 */
package com.taobao.commons.io.file.monitor;

import com.google.common.collect.Maps;

import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * 文件改变监听器 - 单线程模式
 *
 */
public class SingleThreadFileChangeMonitor implements FileChangeMonitor {

    /**
     * Null until first read, or after being set to null; getFileChangeCriterion then fills it with
     * the default.
     */
    private FileChangeCriterion fileChangeCriterion;
    /**
     * Holds the listener lists; this monitor adds snapshot bookkeeping on top of its register and
     * unregister.
     */
    protected FileChangeNotificationListenerRegister delegateFileChangeNotificationListenerRegister = new DefaultFileChangeNotificationListenerRegister();
    /**
     * Last snapshot per monitored file, updated by the polling thread after each check and by
     * register and unregister on the caller's thread; concurrent, so the polling thread can go
     * through it while they change it.
     */
    protected final Map<File, MonitoredFileObject> monitoredFileObjectsMap = Maps.newConcurrentMap();
    /**
     * Null between stop and the next start; start checks for null to build a new executor.
     */
    protected volatile ScheduledExecutorService scheduledExecutorService;
    /**
     * Volatile so isStarted reads the latest value set by start or stop on any thread.
     */
    protected volatile boolean started = false;
    /**
     * One runnable instance is reused by every start, so rescheduling creates no new polling
     * state.
     */
    private final Runnable command = new FileMonitorAction();

    protected final String name;
    protected final boolean recursive;
    /**
     * Kept in milliseconds; read when scheduling in start and when the thread factory builds its
     * thread name.
     */
    protected long interval = 1000;//默认轮询间隔1000ms

    /**
     * Instantiates a new single thread file change monitor.
     *
     * @param name      无线程命名的名称，该名称非{@link Thread}命名，将用于区分不同监控器
     * @param recursive 是否递归监控 ， 对于已加入到监控中的文件夹
     */
    public SingleThreadFileChangeMonitor(String name, boolean recursive) {
        this.name = name;
        this.recursive = recursive;
        // The executor is built here, so the first thread name shows the interval current at
        // construction, 1000 ms unless changed before.
        initScheduledExecutorService();
    }

    /**
     * default non-recursive
     *
     * @param name {@link #SingleThreadFileChangeMonitor(String, boolean)}
     */
    public SingleThreadFileChangeMonitor(String name) {
        this(name, false);
    }

    private void initScheduledExecutorService() {
        scheduledExecutorService = Executors.newScheduledThreadPool(1, new FileMonitorThreadFactory());
    }

    private class FileMonitorThreadFactory implements ThreadFactory {
        private final ThreadGroup group;
        private final String name;

        FileMonitorThreadFactory() {
            SecurityManager s = System.getSecurityManager();
            this.group = (s != null) ? s.getThreadGroup() :
                    Thread.currentThread().getThreadGroup();
            // The name is built once per factory, and a new factory is made on each re-creation,
            // so after setInterval and restart the name shows the new period.
            this.name = String.format("File Monitor Pooling Thread [name: %s , period: %d ms]", SingleThreadFileChangeMonitor.this.name, (SingleThreadFileChangeMonitor.this.interval));
        }

        @Override
        public Thread newThread(Runnable r) {

            Thread thread = new Thread(group, r, name);
            // Daemon so a monitor that is never stopped does not keep the JVM alive.
            if (!thread.isDaemon()) {
                thread.setDaemon(true);
            }

            thread.setPriority(Thread.NORM_PRIORITY);

            return thread;
        }
    }

    protected void onCreated(final File monitoredFile, MonitoredFileObject monitoredFileObject) {

        if (monitoredFileObject != null) {

            // Listeners are looked up per event, so registrations made between polls apply from
            // the next event on.
            for (FileChangeNotificationListener fileChangeNotificationListener : delegateFileChangeNotificationListenerRegister.getListenersList(monitoredFile)) {

                // Each listener gets its own event object, though all share the same snapshot.
                FileChangeNotificationEvent event = new FileChangeNotificationEvent(monitoredFileObject, FileChangeNotificationEvent.Type.CREATE);
                try {
                    fileChangeNotificationListener.onCreated(event);
                } catch (Exception e) {
                    // handleException receives the listener's own failure; anything it throws is
                    // swallowed so the remaining listeners are still called.
                    try {
                        fileChangeNotificationListener.handleException(e, event);
                    } catch (Exception ignored) {

                    }
                }

            }
        }

    }

    /**
     * Same loop as onCreated with a DELETE event; the snapshot passed in is the last one taken
     * while the file existed.
     */
    protected void onDeleted(File monitoredFile, MonitoredFileObject monitoredFileObject) {

        if (monitoredFileObject != null) {

            for (FileChangeNotificationListener fileChangeNotificationListener : delegateFileChangeNotificationListenerRegister.getListenersList(monitoredFile)) {
                FileChangeNotificationEvent event = new FileChangeNotificationEvent(monitoredFileObject, FileChangeNotificationEvent.Type.DELETE);
                try {
                    fileChangeNotificationListener.onDeleted(event);
                } catch (Exception e) {
                    try {
                        fileChangeNotificationListener.handleException(e, event);
                    } catch (Exception ignored) {

                    }
                }

            }
        }
    }

    /**
     * Same loop with a MODIFY event.
     */
    protected void onModified(File monitoredFile, MonitoredFileObject monitoredFileObject) {
        if (monitoredFileObject != null) {

            for (FileChangeNotificationListener fileChangeNotificationListener : delegateFileChangeNotificationListenerRegister.getListenersList(monitoredFile)) {
                FileChangeNotificationEvent event = new FileChangeNotificationEvent(monitoredFileObject, FileChangeNotificationEvent.Type.MODIFY);
                try {
                    fileChangeNotificationListener.onModified(event);
                } catch (Exception e) {
                    try {
                        fileChangeNotificationListener.handleException(e, event);
                    } catch (Exception ignored) {

                    }
                }
            }
        }

    }

    /**
     * The map is concurrent, so files registered or unregistered meanwhile, on another thread or by
     * a listener, never end this iteration; doAction only replaces values of keys still present.
     */
    private class FileMonitorAction implements Runnable {
        @Override
        public void run() {

            // A throwable that escapes run, such as an Error from a listener, cancels all later
            // runs of the periodic schedule.
            for (Map.Entry<File, MonitoredFileObject> entry : monitoredFileObjectsMap.entrySet()) {

                File monitoredFile = entry.getKey();
                MonitoredFileObject lastMonitoredFileObject = entry.getValue();

                doAction(monitoredFile, lastMonitoredFileObject);
            }
        }
    }

    /**
     * Absent to present calls onCreated, present to present calls onModified when the criterion
     * says so, present to absent calls onDeleted, absent to absent does nothing. onCreated
     * receives the new snapshot, onModified and onDeleted the previous one, and the new snapshot
     * is stored afterwards as the baseline for the next round.
     */
    protected void doAction(File monitoredFile, MonitoredFileObject lastMonitoredFileObject) {
        //当前的MonitoredFileObject
        MonitoredFileObject currentMonitoredFileObject = new MonitoredFileObject(monitoredFile, recursive);

        // Example: a file missing at register has an exists-false baseline; once it appears, the
        // next poll takes the created branch, and the poll after that compares two existing
        // snapshots.
        boolean lastMonitoredFileExists = lastMonitoredFileObject.exists();
        boolean currentMonitoredFileExisted = currentMonitoredFileObject.exists();

        if (currentMonitoredFileExisted) {
            if (!lastMonitoredFileExists) { //删除->存在
                onCreated(monitoredFile, currentMonitoredFileObject);

                //FIXME 与之对应的文件夹的递归创建逻辑べ? 怎么实现
            } else { //存在->存在 ， 判断文件是否发生变化

                // The criterion is read on every comparison, so a setFileChangeCriterion call
                // takes effect from the next poll.
                FileChangeCriterion fileChangeCriterion = getFileChangeCriterion();

                if (fileChangeCriterion.isChanged(lastMonitoredFileObject, currentMonitoredFileObject)) {
                    onModified(monitoredFile, lastMonitoredFileObject);
                }


            }
        } else {
            if (lastMonitoredFileExists) { //存在->删除
                onDeleted(monitoredFile, lastMonitoredFileObject);
            }
        }

        //最后记得更新当前的MonitoredFileObject
        monitoredFileObjectsMap.replace(monitoredFile, currentMonitoredFileObject);
    }


    @Override
    public FileChangeNotificationListenerRegister register(File targetFile, FileChangeNotificationListener listener,
                                                           FileChangeNotificationListener... otherListeners) {

        // Listeners are added before the snapshot, so by the time the file is polled its listeners
        // are already in place.
        delegateFileChangeNotificationListenerRegister.register(targetFile, listener, otherListeners);

        //add monitored file
        MonitoredFileObject monitoredFileObject = new MonitoredFileObject(targetFile, recursive);
        // put replaces any earlier snapshot, so registering again resets the baseline, and a
        // change made since the last poll is not reported.
        monitoredFileObjectsMap.put(targetFile, monitoredFileObject);
        return this;
    }

    @Override
    public FileChangeNotificationListenerRegister unregister(File targetFile,
                                                             FileChangeNotificationListener listener,
                                                             FileChangeNotificationListener... otherListeners) {
        // Besides removing the given listeners, this also drops the file from polling, even if
        // other listeners remain registered for it.
        delegateFileChangeNotificationListenerRegister.unregister(targetFile, listener, otherListeners);
        //remove monitored file
        monitoredFileObjectsMap.remove(targetFile);
        return this;
    }

    @Override
    public List<FileChangeNotificationListener> getListenersList(File targetFile) {

        return delegateFileChangeNotificationListenerRegister.getListenersList(targetFile);
    }

    @Override
    public boolean restart() {
        // Stops only when started, so on a stopped monitor restart behaves like start.
        if (!isStopped()) {
            stop();
        }
        return start();
    }

    @Override
    public boolean start() {
        if (isStarted()) {
            return false;
        }

        // stop discards the executor, so a start after stop builds a fresh one together with its
        // thread.
        if (this.scheduledExecutorService == null) {
            initScheduledExecutorService();
        }

        // An initial delay of 0 makes the first poll run right away; a period that is not positive
        // makes scheduleAtFixedRate throw before started is set.
        scheduledExecutorService.scheduleAtFixedRate(command, 0, interval, TimeUnit.MILLISECONDS);
        //设置为已经启动状态
        started = true;
        return true;
    }

    @Override
    public boolean stop() {
        if (isStopped()) {
            return false;
        }

        // shutdown cancels the periodic task but does not interrupt a poll that is already
        // running, which may still dispatch events.
        this.scheduledExecutorService.shutdown();

        this.scheduledExecutorService = null;

        //设置为已经停止状态
        started = false;
        return true;
    }

    @Override
    public boolean isStarted() {
        return this.started;
    }

    @Override
    public boolean isStopped() {
        return !isStarted();
    }

    @Override
    public Collection<File> getMonitoredFiles() {
        // A live view of the concurrent map's keys, so it reflects later register and unregister
        // calls.
        return this.monitoredFileObjectsMap.keySet();
    }

    @Override
    public void setFileChangeCriterion(FileChangeCriterion fileChangeCriterion) {
        this.fileChangeCriterion = fileChangeCriterion;
    }

    @Override
    public FileChangeCriterion getFileChangeCriterion() {
        // Lazy fill means a null set earlier reverts to the default on the next read.
        if (this.fileChangeCriterion == null) {
            this.fileChangeCriterion = loadDefaultFileChangeCriterion();
        }
        return this.fileChangeCriterion;
    }

    /**
     * <p>很关键的方法</p>
     * <p>自定义一个默认的文件判断标准</p>
     *
     * @return 默认的文件变更判断器
     */
    protected FileChangeCriterion loadDefaultFileChangeCriterion() {
        // Subclasses override this to change the criterion used when none has been set.
        return new DefaultFileChangeCriterion();
    }

    @Override
    public void setInterval(long interval, TimeUnit timeUnit) {
        // toMillis truncates, e.g. 1500 microseconds become 1 ms; an unchanged value skips the
        // restart.
        long newInterval = timeUnit.toMillis(interval);

        if (newInterval != this.interval) {
            this.interval = newInterval;
            if (this.isStarted()) {
                this.restart();
            }
        }
    }

    @Override
    public long getInterval(TimeUnit timeUnit) {
        // Converts from milliseconds with truncation, e.g. 1500 ms read in SECONDS gives 1.
        return timeUnit.convert(this.interval, TimeUnit.MILLISECONDS);
    }
}
