package com.taobao.commons.io.file.monitor;

/**
 * An exception from a callback is passed to handleException with the same event; an exception from
 * handleException is discarded.
 */
public interface FileChangeNotificationListener {

    void onCreated(FileChangeNotificationEvent event) throws Exception;

    void onDeleted(FileChangeNotificationEvent event) throws Exception;

    void onModified(FileChangeNotificationEvent event) throws Exception;

    /**
     * Handle exception.
     *
     * @param ex    the ex
     * @param event the event
     */
    void handleException(Exception ex, FileChangeNotificationEvent event);
}
