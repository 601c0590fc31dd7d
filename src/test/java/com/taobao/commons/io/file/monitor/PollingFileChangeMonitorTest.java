/*
 * Tests both polling monitors by registering one listener for a file and one for its folder, then
 * creating, rewriting and deleting the file and waiting for each matching event. RecordingListener
 * turns each event into a "TYPE name" string in a copy-on-write list, which the monitor's thread
 * appends to while the test thread reads it. await polls that list every 10 ms until an event has
 * been seen a given number of times or five seconds pass. Each scenario sets a 20 ms interval,
 * registers its first listeners before start(), and stops the monitor in a finally block.
 */
package com.taobao.commons.io.file.monitor;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The polling monitors report a file's creation, change and deletion to the file's listener,
 * and every change below a folder to a recursive monitor's folder listener.
 */
public class PollingFileChangeMonitorTest {

	@Rule
	public TemporaryFolder temporaryFolder = new TemporaryFolder();

	/** Records each event as "TYPE file-name". */
	static class RecordingListener implements FileChangeNotificationListener {

		/**
		 * Copy-on-write lets count iterate on the test thread while the polling thread appends,
		 * without a ConcurrentModificationException.
		 */
		final List<String> events = new CopyOnWriteArrayList<String>();

		public void onCreated(FileChangeNotificationEvent event) {
			record(event);
		}

		public void onDeleted(FileChangeNotificationEvent event) {
			record(event);
		}

		public void onModified(FileChangeNotificationEvent event) {
			record(event);
		}

		public void handleException(Exception ex, FileChangeNotificationEvent event) {
			// Exceptions are recorded as text too, so a failed await lists them among the received
			// events.
			events.add("exception " + ex);
		}

		private void record(FileChangeNotificationEvent event) {
			// Only the file name is kept, not its folder, so "CREATE a.txt" matches wherever the
			// temporary folder is.
			events.add(event.getType() + " " + event.getSource().getFileName());
		}

		/** Waits up to five seconds until the event has been received this many times. */
		void await(String event, int times) throws InterruptedException {
			long deadline = System.currentTimeMillis() + 5000;
			// Counts occurrences rather than testing presence: await("MODIFY watched", 2) returns
			// only once two such strings are in the list.
			while (count(event) < times) {
				if (System.currentTimeMillis() > deadline) {
					// fail throws, which ends the loop; its message shows every event received so
					// far.
					fail("no " + event + " (x" + times + ") in " + events);
				}
				Thread.sleep(10);
			}
		}

		private int count(String event) {
			int count = 0;
			for (String received : events) {
				count += received.equals(event) ? 1 : 0;
			}
			return count;
		}
	}

	@Test
	public void singleThreadMonitorReportsChanges() throws Exception {
		// Both monitor kinds go through the same create, modify and delete scenario.
		assertReportsChanges(new SingleThreadFileChangeMonitor("single", true));
	}

	@Test
	public void multiThreadMonitorReportsChanges() throws Exception {
		assertReportsChanges(new MultiThreadFileChangeMonitor("multi", true));
	}

	@Test
	public void listenerMayRegisterFilesWhilePolling() throws Exception {
		File folder = temporaryFolder.newFolder("watched");
		File a = new File(folder, "a.txt");
		final File c = new File(folder, "c.txt");
		final SingleThreadFileChangeMonitor monitor = new SingleThreadFileChangeMonitor("single");
		final RecordingListener second = new RecordingListener();
		RecordingListener first = new RecordingListener() {
			@Override
			public void onCreated(FileChangeNotificationEvent event) {
				super.onCreated(event);
				// on the polling thread, while it goes through the monitored files and listeners
				monitor.register(event.getSource().toFile(), second);
				// c does not exist yet, so second is expected to hear of it only after the test
				// creates it below.
				monitor.register(c, second);
			}
		};
		monitor.setInterval(20, TimeUnit.MILLISECONDS);
		monitor.register(a, first);
		monitor.register(new File(folder, "b.txt"), first);
		// Both files are created after registering but before start(), and their creation is
		// expected to be reported once polling begins, which is what triggers the registrations
		// made on the polling thread.
		assertTrue(a.createNewFile());
		assertTrue(new File(folder, "b.txt").createNewFile());
		assertTrue(monitor.start());
		try {
			first.await("CREATE a.txt", 1);
			first.await("CREATE b.txt", 1);
			// By the time both CREATE events have arrived, the callbacks have registered c, so its
			// creation goes to second.
			assertTrue(c.createNewFile());
			second.await("CREATE c.txt", 1);
		} finally {
			assertTrue(monitor.stop());
		}
	}

	private void assertReportsChanges(FileChangeMonitor monitor) throws Exception {
		File folder = temporaryFolder.newFolder("watched");
		File file = new File(folder, "a.txt");
		RecordingListener fileListener = new RecordingListener();
		RecordingListener folderListener = new RecordingListener();
		monitor.setInterval(20, TimeUnit.MILLISECONDS);
		monitor.register(file, fileListener);
		// The folder itself is registered; the test expects each change to the file inside it to
		// reach this listener as a MODIFY of the folder.
		monitor.register(folder, folderListener);
		assertTrue(monitor.start());
		try {
			assertTrue(file.createNewFile());
			fileListener.await("CREATE a.txt", 1);
			// Folder counts are cumulative: one MODIFY after the creation, two after the rewrite,
			// three after the deletion.
			folderListener.await("MODIFY watched", 1);

			long lastModified = file.lastModified();
			Files.write(file.toPath(), "changed".getBytes(StandardCharsets.UTF_8));
			// the monitors compare modification times: make sure this one differs from the last
			if (file.lastModified() == lastModified) {
				// A full second later gives a different time even where the file system keeps
				// modification times only to the second.
				assertTrue(file.setLastModified(lastModified + 1000));
			}
			fileListener.await("MODIFY a.txt", 1);
			folderListener.await("MODIFY watched", 2);

			assertTrue(file.delete());
			fileListener.await("DELETE a.txt", 1);
			folderListener.await("MODIFY watched", 3);
		} finally {
			// Stopping in finally keeps a failed await from leaving the polling thread running
			// into the next test.
			assertTrue(monitor.stop());
		}
	}
}
