package com.taobao.commons.io.file.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taobao.commons.io.file.monitor.PollingFileChangeMonitorTest.RecordingListener;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * F2: the WatchService monitor reports what happens in a watched folder to the folder's listeners,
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
		WatchServiceFileChangeMonitor monitor = WatchServiceFileChangeMonitor.INSTANCE;
		monitor.setInterval(10, TimeUnit.MILLISECONDS);
		monitor.register(folder, folderListener);
		monitor.register(file, fileListener);
		assertTrue(monitor.start());
		try {
			// the folder is watched from a pool thread: touch a probe file until its events arrive
			File probe = new File(folder, "probe");
			long deadline = System.currentTimeMillis() + 5000;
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
			assertTrue(fileListener.events.toString(), fileListener.events.toString().indexOf("b.txt") < 0);

			// after stop() nothing more is told, once its thread has shut the watches down
			assertTrue(monitor.stop());
			Thread.sleep(300);
			assertTrue(new File(folder, "late.txt").createNewFile());
			Thread.sleep(500);
			assertTrue(folderListener.events.toString(), folderListener.events.toString().indexOf("late.txt") < 0);
		} finally {
			monitor.unregister(file, fileListener);
			monitor.unregister(folder, folderListener);
			monitor.stop();
		}
	}

	@Test
	public void intervalReadsBackInAnyUnit() {
		WatchServiceFileChangeMonitor monitor = new WatchServiceFileChangeMonitor();
		monitor.setInterval(2, TimeUnit.SECONDS);
		assertEquals(2, monitor.getInterval(TimeUnit.SECONDS));
		assertEquals(2000, monitor.getInterval(TimeUnit.MILLISECONDS));
	}
}
