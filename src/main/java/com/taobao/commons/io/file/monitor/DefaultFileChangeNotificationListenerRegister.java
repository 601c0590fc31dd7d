/*
 * Stores, per file, the ordered listeners that the monitors call when that file changes. register
 * and unregister first turn their arguments into an ordered set, then append it to or remove it
 * from the file's list, which getFileChangeNotificationListenersList creates on first use.
 * getListenersList exposes that same list read-only. The lists are copy-on-write, so a monitor
 * looping over one sees the listeners present when its loop began.
 */
package com.taobao.commons.io.file.monitor;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;

/**
 * Keeps one listener list per File key, in the order the listeners were registered. Map and lists
 * are concurrent, so a monitor's thread can go through a list while listeners are registered or
 * unregistered.
 */
class DefaultFileChangeNotificationListenerRegister implements FileChangeNotificationListenerRegister {

    /**
     * An entry is created on any lookup, including getListenersList for a file that was never
     * registered, and unregister leaves an emptied list in place.
     */
    private final Map<File, List<FileChangeNotificationListener>> fileListenersMap = Maps.newConcurrentMap();

    @Nonnull
    private final List<FileChangeNotificationListener> getFileChangeNotificationListenersList(File targetFile) {
        List<FileChangeNotificationListener> listenersList = fileListenersMap.get(targetFile);

        if (listenersList == null) {
            // putIfAbsent followed by a second get makes racing callers all end up with the one
            // list that won, so no registration lands in a discarded list.
            fileListenersMap.putIfAbsent(targetFile, Lists.<FileChangeNotificationListener>newCopyOnWriteArrayList());
            listenersList = fileListenersMap.get(targetFile);
        }
        return listenersList;
    }

    static Set<FileChangeNotificationListener> toFileChangeNotificationListenersSet(
            FileChangeNotificationListener listener,
            FileChangeNotificationListener... otherListeners) {
        // The linked set drops repeats within one call and keeps argument order, e.g. (a, b, a)
        // becomes [a, b]; a null first listener is still added.
        Set<FileChangeNotificationListener> fileChangeNotificationListenersSet = Sets.newLinkedHashSet();
        fileChangeNotificationListenersSet.add(listener);

        // ignore otherListeners null
        if (otherListeners != null) {
            for (FileChangeNotificationListener fileChangeNotificationListener : otherListeners) {
                fileChangeNotificationListenersSet.add(fileChangeNotificationListener);
            }
        }

        return fileChangeNotificationListenersSet;
    }

    @Override
    public FileChangeNotificationListenerRegister register(File targetFile,
                                                           FileChangeNotificationListener listener,
                                                           FileChangeNotificationListener... otherListeners) {

        List<FileChangeNotificationListener> listenersList = getFileChangeNotificationListenersList(targetFile);

        Set<FileChangeNotificationListener> fileChangeNotificationListenersSet =
                toFileChangeNotificationListenersSet(listener, otherListeners);

        // Duplicates are removed only within one call: registering a in two separate calls leaves
        // it in the list twice, so it is notified twice per event.
        listenersList.addAll(fileChangeNotificationListenersSet);


        return this;
    }

    @Override
    public FileChangeNotificationListenerRegister unregister(File targetFile,
                                                             FileChangeNotificationListener listener,
                                                             FileChangeNotificationListener... otherListeners) {

        List<FileChangeNotificationListener> listenersList = getFileChangeNotificationListenersList(targetFile);

        Set<FileChangeNotificationListener> fileChangeNotificationListenersSet =
                toFileChangeNotificationListenersSet(listener, otherListeners);

        // removeAll drops every occurrence, so unregistering a from [a, b, a] leaves [b].
        listenersList.removeAll(fileChangeNotificationListenersSet);

        return this;
    }

    @Override
    public List<FileChangeNotificationListener> getListenersList(File targetFile) {
        // The view wraps the live list, so it reflects later register and unregister calls.
        return Collections.unmodifiableList(getFileChangeNotificationListenersList(targetFile));
    }
}
