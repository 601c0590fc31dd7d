/*
 * Tests the WatchService monitor: the shared INSTANCE reporting creations, changes and deletions
 * in a watched folder and to a watched file, and nothing after stop(); a separate instance telling
 * each change exactly once across restart(), partial unregistering and re-registering; and the
 * interval read back in another unit. Because the watches are set up on another thread, each
 * scenario first writes probe files until a listener reports them, and only then creates the files
 * whose events it counts. assertToldOnce waits for a CREATE and then 500 ms more before counting,
 * so a late duplicate would still be caught.
 */
package com.taobao.commons.io.file.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taobao.commons.io.file.monitor.PollingFileChangeMonitorTest.RecordingListener;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The WatchService monitor reports what happens in a watched folder to the folder's listeners,
 * and what happens to a watched file to the file's listeners.
 */
public class WatchServiceFileChangeMonitorTest {

	@Rule
	public TemporaryFolder temporaryFolder = new TemporaryFolder();

	@Test
	public void reportsChangesInFolderAndFile() throws Exception {
		File folder = temporaryFolder.newFolder("watched");
		File file = new File(folder, "a.txt");
		assertTrue(file.createNewFile());
		File created = new File(folder, "b.txt");
		RecordingListener folderListener = new RecordingListener();
		RecordingListener fileListener = new RecordingListener();
		// INSTANCE is shared, so the finally block unregisters both listeners and stops it again
		// to leave it clean for later users.
		WatchServiceFileChangeMonitor monitor = WatchServiceFileChangeMonitor.INSTANCE;
		monitor.setInterval(10, TimeUnit.MILLISECONDS);
		monitor.register(folder, folderListener);
		monitor.register(file, fileListener);
		assertTrue(monitor.start());
		try {
			// the folder is watched from a pool thread: touch a probe file until its events arrive
			File probe = new File(folder, "probe");
			long deadline = System.currentTimeMillis() + 5000;
			// Matching the name anywhere in the list accepts whichever event the write causes, a
			// CREATE the first time and a MODIFY after.
			while (!folderListener.events.toString().contains("probe") && System.currentTimeMillis() < deadline) {
				Files.write(probe.toPath(), new byte[1]);
				Thread.sleep(20);
			}

			assertTrue(created.createNewFile());
			folderListener.await("CREATE b.txt", 1);
			Files.write(created.toPath(), "changed".getBytes(StandardCharsets.UTF_8));
			folderListener.await("MODIFY b.txt", 1);
			assertTrue(created.delete());
			folderListener.await("DELETE b.txt", 1);

			Files.write(file.toPath(), "changed".getBytes(StandardCharsets.UTF_8));
			fileListener.await("MODIFY a.txt", 1);
			assertTrue(file.delete());
			fileListener.await("DELETE a.txt", 1);
			// b.txt lives in the same folder as a.txt, yet the file's listener must have seen none
			// of its events.
			assertTrue(fileListener.events.toString(), fileListener.events.toString().indexOf("b.txt") < 0);

			// after stop() nothing more is told, once its thread has shut the watches down
			assertTrue(monitor.stop());
			Thread.sleep(300);
			assertTrue(new File(folder, "late.txt").createNewFile());
			// After 300 ms for the watches to close, another 500 ms leaves time for any event on
			// late.txt to have arrived.
			Thread.sleep(500);
			assertTrue(folderListener.events.toString(), folderListener.events.toString().indexOf("late.txt") < 0);
		} finally {
			monitor.unregister(file, fileListener);
			monitor.unregister(folder, folderListener);
			// Its result is not asserted because the monitor may already be stopped.
			monitor.stop();
		}
	}

	@Test
	public void tellsEachChangeOnceAfterRestartOrUnregister() throws Exception {
		File folder = temporaryFolder.newFolder("watched");
		RecordingListener first = new RecordingListener();
		RecordingListener second = new RecordingListener();
		// A new instance rather than INSTANCE, so these registrations cannot mix with those of the
		// other test.
		WatchServiceFileChangeMonitor monitor = new WatchServiceFileChangeMonitor();
		monitor.setInterval(10, TimeUnit.MILLISECONDS);
		// Two listeners for the same folder in one call; unregistering first later must leave the
		// watch in place for second.
		monitor.register(folder, first, second);
		assertTrue(monitor.start());
		try {
			touchUntilTold(new File(folder, "p1"), second);
			assertTrue(monitor.restart());
			// After restart() the watch is set up again asynchronously, so the test waits and
			// probes before counting.
			Thread.sleep(500);
			touchUntilTold(new File(folder, "p2"), second);
			// Checks that restarting does not leave two watches each reporting x.txt.
			assertToldOnce(new File(folder, "x.txt"), second);

			// the folder stays watched for its other listener
			monitor.unregister(folder, first);
			assertToldOnce(new File(folder, "y.txt"), second);
			assertToldOnce(new File(folder, "z.txt"), second);

			// unwatched, then watched again before anything happens in it
			monitor.unregister(folder, second);
			// The pauses let the unregister and then the register take effect before the next
			// step.
			Thread.sleep(300);
			monitor.register(folder, second);
			Thread.sleep(300);
			touchUntilTold(new File(folder, "p3"), second);
			assertToldOnce(new File(folder, "w.txt"), second);
		} finally {
			monitor.stop();
		}
	}

	/** Writes the probe until the listener is told of it, so the folder is watched. */
	private static void touchUntilTold(File probe, RecordingListener listener) throws Exception {
		// 250 tries of 20 ms give up after about five seconds without failing; the assertToldOnce
		// that follows then fails instead.
		for (int i = 0; i < 250 && !listener.events.toString().contains(probe.getName()); i++) {
			Files.write(probe.toPath(), new byte[1]);
			Thread.sleep(20);
		}
	}

	private static void assertToldOnce(File file, RecordingListener listener) throws Exception {
		assertTrue(file.createNewFile());
		listener.await("CREATE " + file.getName(), 1);
		Thread.sleep(500);
		// Collections.frequency counts exact "CREATE name" strings; the message shows every event
		// received.
		assertEquals(listener.events.toString(), 1, Collections.frequency(listener.events, "CREATE " + file.getName()));
	}

	@Test
	public void intervalReadsBackInAnyUnit() {
		WatchServiceFileChangeMonitor monitor = new WatchServiceFileChangeMonitor();
		monitor.setInterval(2, TimeUnit.SECONDS);
		assertEquals(2, monitor.getInterval(TimeUnit.SECONDS));
		// The interval converts between units: 2 seconds reads back as 2000 milliseconds.
		assertEquals(2000, monitor.getInterval(TimeUnit.MILLISECONDS));
	}
}
