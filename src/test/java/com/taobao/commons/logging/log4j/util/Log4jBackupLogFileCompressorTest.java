/*
 * Checks that log4j backup files are gzipped into a .backup_logs folder beside them. The direct
 * test wires a size-rolling and a daily appender to a logger, calls Log4jBackupLogFileCompressor
 * on each twice, and expects one archive per backup with the originals kept. The scheduled test
 * builds the same appenders from a properties file, lets Log4jInitializator compress every second,
 * and expects the originals gone. Both tests use logToBackups to produce backups and compressed()
 * to read the archive names.
 */
package com.taobao.commons.logging.log4j.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taobao.commons.logging.log4j.Log4jInitializator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.SimpleLayout;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Log4jBackupLogFileCompressorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Logs until r.log has rolled into r.log.1 and r.log.2; d.log gets hand-made dated backups. */
	private Logger logToBackups(Logger logger) throws IOException {
		// SimpleLayout writes about 14 bytes per line here, so 30 lines pass the 100-byte limit
		// several times; with two backups kept, only r.log.1 and r.log.2 remain.
		for (int i = 0; i < 30; i++) {
			logger.info("line " + i);
		}
		FileUtils.writeStringToFile(backup("d.log.2024-01-01"), "day one", "UTF-8");
		// This name does not fit the yyyy-MM-dd date pattern, so it must be neither archived nor
		// deleted.
		FileUtils.writeStringToFile(backup("d.log.old"), "not a backup", "UTF-8");
		assertTrue(backup("r.log.2").exists());
		return logger;
	}

	private File backup(String name) {
		return new File(folder.getRoot(), name);
	}

	private String[] compressed() {
		String[] names = new File(folder.getRoot(), ".backup_logs").list();
		Arrays.sort(names);
		for (int i = 0; i < names.length; i++) {
			// Archive names end in @ and digits before .gz; stripping that part lets the list be
			// compared with plain backup names.
			names[i] = names[i].replaceAll("@\\d+\\.gz$", "");
		}
		return names;
	}

	@Test
	public void compressesBackupsKeepingOriginals() throws Exception {
		String dir = folder.getRoot().getPath();
		RollingFileAppender rolling = new RollingFileAppender(new SimpleLayout(), dir + "/r.log");
		rolling.setMaximumFileSize(100);
		rolling.setMaxBackupIndex(2);
		DailyRollingFileAppender daily = new DailyRollingFileAppender(new SimpleLayout(), dir + "/d.log", "'.'yyyy-MM-dd");
		Logger logger = Logger.getLogger("compressor.direct");
		logger.setLevel(Level.INFO);
		logger.setAdditivity(false);
		logger.addAppender(rolling);
		logger.addAppender(daily);
		try {
			logToBackups(logger);
			String original = FileUtils.readFileToString(backup("r.log.1"), "UTF-8");
			Log4jBackupLogFileCompressor compressor = new Log4jBackupLogFileCompressor();
			compressor.compressBackupFiles(rolling);
			compressor.compressBackupFiles(daily);
			// The short pause lets the clock move before the second pass; the three-name assertion
			// below then shows that pass added no archive.
			Thread.sleep(5);
			// a later pass finds the archives made and adds none
			compressor.compressBackupFiles(rolling);
			compressor.compressBackupFiles(daily);

			assertEquals(Arrays.asList("d.log.2024-01-01", "r.log.1", "r.log.2"), Arrays.asList(compressed()));
			assertTrue(backup("r.log.1").exists() && backup("d.log.2024-01-01").exists());
			for (File gz : new File(dir, ".backup_logs").listFiles()) {
				if (gz.getName().startsWith("r.log.1@")) {
					GZIPInputStream in = new GZIPInputStream(new FileInputStream(gz));
					assertEquals(original, IOUtils.toString(in, "UTF-8"));
					in.close();
				}
			}
		} finally {
			logger.removeAllAppenders();
		}
		// An appender whose file path is relative yields an empty list of backups.
		RollingFileAppender relative = new RollingFileAppender();
		relative.setFile("compressor-relative.log");
		assertTrue(new Log4jBackupLogFileCompressor().filterBackupLogFiles(relative).isEmpty());
	}

	@Test
	public void initializatorSchedulesCompressionDeletingOriginals() throws Exception {
		// Backslashes become slashes because the path is written into a properties file, where a
		// backslash would be read as an escape.
		String dir = folder.getRoot().getPath().replace('\\', '/');
		File config = new File(dir, "log4j.properties");
		FileUtils.writeStringToFile(config, "log4j.logger.compressor.scheduled=INFO, r, d\n"
				+ "log4j.additivity.compressor.scheduled=false\n"
				+ "log4j.appender.r=org.apache.log4j.RollingFileAppender\n"
				+ "log4j.appender.r.File=" + dir + "/r.log\n"
				+ "log4j.appender.r.MaxFileSize=100\n"
				+ "log4j.appender.r.MaxBackupIndex=2\n"
				+ "log4j.appender.r.layout=org.apache.log4j.SimpleLayout\n"
				+ "log4j.appender.d=org.apache.log4j.DailyRollingFileAppender\n"
				+ "log4j.appender.d.File=" + dir + "/d.log\n"
				+ "log4j.appender.d.layout=org.apache.log4j.SimpleLayout\n", "UTF-8");
		Log4jInitializator initializator = new Log4jInitializator();
		initializator.setBackupLogFileCompressTimeInterval(1);
		initializator.setBackupLogFileCompressTimeUnit(TimeUnit.SECONDS);
		Logger logger = Logger.getLogger("compressor.scheduled");
		try {
			assertTrue(initializator.init(config));
			logToBackups(logger);
			// Polls up to 100 times at 100 ms each, about 10 seconds, for the scheduled pass to
			// remove the dated backup; the extra 200 ms then gives the pass time to finish the
			// other files.
			for (int i = 0; i < 100 && backup("d.log.2024-01-01").exists(); i++) {
				Thread.sleep(100);
			}
			Thread.sleep(200);
			assertFalse(backup("d.log.2024-01-01").exists() || backup("r.log.1").exists());
			assertTrue(backup("d.log.old").exists());
			assertEquals(Arrays.asList("d.log.2024-01-01", "r.log.1", "r.log.2"), Arrays.asList(compressed()));
		} finally {
			initializator.destory();
			logger.removeAllAppenders();
		}
	}
}
