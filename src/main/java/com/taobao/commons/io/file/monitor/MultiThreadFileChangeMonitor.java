/*
 * Moves listener notification off the polling thread. Each of the three dispatch methods wraps the
 * inherited dispatch in a task for one executor shared by every instance of this class. Polling
 * and snapshot bookkeeping stay in the parent, so doAction stores the new snapshot without waiting
 * for listeners. The pool size comes from a system property read once, when the class initializes.
 */
package com.taobao.commons.io.file.monitor;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 多线程文件改变监控器
 *
 */
public class MultiThreadFileChangeMonitor extends SingleThreadFileChangeMonitor {

    public static final String MAX_FILE_MONITOR_THREAD_PROPERTY_NAME = "max.file.monitor.thread";

    public static final int DEFAULT_FILE_MONITOR_THREAD = 1;

    /**
     * Integer.getInteger returns 1 when the property is missing or not a valid integer; a value
     * below 1 makes newFixedThreadPool throw during class initialization.
     */
    public static final int MAX_FILE_MONITOR_THREAD = Integer.getInteger(MAX_FILE_MONITOR_THREAD_PROPERTY_NAME, DEFAULT_FILE_MONITOR_THREAD);

    /**
     * Static and not shut down anywhere in this class, so its threads serve all instances. With
     * more than one thread, events for one file can reach listeners in a different order than they
     * were detected.
     */
    private static final ExecutorService executorService =
            Executors.newFixedThreadPool(MAX_FILE_MONITOR_THREAD, new FileMonitorActionThreadFactory());

    private static class FileMonitorActionThreadFactory implements ThreadFactory {
        private final ThreadGroup group;
        private static final AtomicInteger poolNumber = new AtomicInteger(1);
        private final String name;

        FileMonitorActionThreadFactory() {
            SecurityManager s = System.getSecurityManager();

            this.group = (s != null) ? s.getThreadGroup() :
                    Thread.currentThread().getThreadGroup();
            // The name is fixed per factory, so every thread this factory makes carries the same
            // name.
            this.name = "File Monitor Action Thread -" + poolNumber.getAndIncrement();

        }

        @Override
        public Thread newThread(Runnable r) {

            Thread thread = new Thread(group, r, name);
            // Daemon threads keep the pool from holding the JVM open once other threads finish.
            if (!thread.isDaemon()) {
                thread.setDaemon(true);
            }

            thread.setPriority(Thread.NORM_PRIORITY);

            return thread;
        }
    }

    public MultiThreadFileChangeMonitor(String name, boolean recursive) {
        super(name, recursive);
    }

    /**
     * default non-recursive
     *
     * @param name {@link SingleThreadFileChangeMonitor#SingleThreadFileChangeMonitor(String)}
     */
    public MultiThreadFileChangeMonitor(String name) {
        super(name);
    }

    @Override
    protected void onCreated(final File monitoredFile, final MonitoredFileObject monitoredFileObject) {
        Runnable action = new Runnable() {
            @Override
            public void run() {
                // Runs the parent's listener loop on a pool thread with the snapshot captured at
                // detection time.
                MultiThreadFileChangeMonitor.super.onCreated(monitoredFile, monitoredFileObject);
            }
        };

        executorService.execute(action);
    }

    @Override
    protected void onModified(final File monitoredFile, final MonitoredFileObject monitoredFileObject) {
        Runnable action = new Runnable() {
            @Override
            public void run() {
                MultiThreadFileChangeMonitor.super.onModified(monitoredFile, monitoredFileObject);
            }
        };

        executorService.execute(action);
    }

    @Override
    protected void onDeleted(final File monitoredFile, final MonitoredFileObject monitoredFileObject) {
        Runnable action = new Runnable() {
            @Override
            public void run() {
                MultiThreadFileChangeMonitor.super.onDeleted(monitoredFile, monitoredFileObject);
            }
        };

        executorService.execute(action);

    }


}
