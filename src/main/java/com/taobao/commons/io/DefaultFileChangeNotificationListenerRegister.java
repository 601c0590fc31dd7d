package com.taobao.commons.io;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentMap;

import javax.annotation.Nonnull;

class DefaultFileChangeNotificationListenerRegister implements
		FileChangeNotificationListenerRegister {

	private final ConcurrentMap<File, List<FileChangeNotificationListener>> fileListenersMap = Maps
			.newConcurrentMap();

	/**
	 * Looking up a file that has no list yet creates and stores an empty one, so unregister and
	 * getListenersList on an unknown file also leave an entry in the map. The list is copied on
	 * write, so the monitor can go through it while listeners are registered.
	 */
	@Nonnull
	private final List<FileChangeNotificationListener> getFileChangeNotificationListenersList(
			File targetFile) {
		List<FileChangeNotificationListener> listenersList = fileListenersMap
				.get(targetFile);
		if (listenersList == null) {
			listenersList = Lists.newCopyOnWriteArrayList();
			List<FileChangeNotificationListener> existingListenersList = fileListenersMap.putIfAbsent(targetFile, listenersList);
			listenersList = existingListenersList == null ? listenersList : existingListenersList;
		}
		return listenersList;
	}

	@Override
	public void register(File targetFile, FileChangeNotificationListener listener) {

		List<FileChangeNotificationListener> listenersList = getFileChangeNotificationListenersList(targetFile);
		// Duplicates are found with the listener's equals, so a listener that does not override it
		// is only recognised as the same instance.
		if (!listenersList.contains(listener)) {
			listenersList.add(listener);
		}

	}

	@Override
	public void unregister(File targetFile,
			FileChangeNotificationListener listener) {

		List<FileChangeNotificationListener> listenersList = getFileChangeNotificationListenersList(targetFile);
		listenersList.remove(listener);

	}

	@Override
	public List<FileChangeNotificationListener> getListenersList(
			File targetFile) {
		// Read-only view of the stored list, so later register and unregister calls show through
		// it.
		return Collections.unmodifiableList(getFileChangeNotificationListenersList(targetFile));
	}

}
