/*
 * Runs one compression pass over the backup files of every log4j appender reachable from the
 * current loggers. Each DailyRollingFileAppender or RollingFileAppender is handed to a single
 * shared Log4jBackupLogFileCompressor, together with the delete flag fixed at construction. Other
 * appender types are ignored. An exception from one appender is logged, and the pass moves on to
 * the rest. An appender attached to several loggers is processed once per logger, and later passes
 * skip backups whose archive already exists.
 */
package com.taobao.commons.logging.log4j.util;

import java.util.List;

import org.apache.log4j.Appender;
import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.RollingFileAppender;

public class Log4jBackupLogFileCompressorWorker implements Runnable {

	private final Logger logger = Logger.getLogger(getClass());

	/**
	 * One compressor per worker, reused for every appender in every run.
	 */
	private final Log4jBackupLogFileCompressor log4jBackupLogFileCompressor = new Log4jBackupLogFileCompressor();

	/**
	 * Fixed for the worker's lifetime and passed to every compressBackupFiles call.
	 */
	private final boolean isDeletedOriginalBackupFiles;

	public Log4jBackupLogFileCompressorWorker(boolean isDeletedOriginalBackupFiles) {
		this.isDeletedOriginalBackupFiles = isDeletedOriginalBackupFiles;
	}

	public void run() {
		if (logger.isInfoEnabled()) {
			logger.info(String.format("%s压缩开始[是否删除原备份日志文件：%b]...",
					getClass().getName(), isDeletedOriginalBackupFiles));
		}
		long startTime = System.currentTimeMillis();
		// A fresh snapshot on each run, so loggers and appenders added since the last run are
		// included.
		List<Appender> appendersList = ExtLogManager.getAllAppendersList();
		for (Appender appender : appendersList) {
			try {
				if (appender instanceof DailyRollingFileAppender) {
					log4jBackupLogFileCompressor
							.compressBackupFiles(
									(DailyRollingFileAppender) appender,
									isDeletedOriginalBackupFiles);
					// Skips the RollingFileAppender check once a daily appender has been handled.
					continue;
				}
				if (appender instanceof RollingFileAppender) {
					log4jBackupLogFileCompressor.compressBackupFiles(
							(RollingFileAppender) appender,
							isDeletedOriginalBackupFiles);
				}
			} catch (Exception e) {
				if (logger.isEnabledFor(Level.ERROR)) {
					String message = String.format(
							"FileAppender[file:%s] 压缩失败！",
							((FileAppender) appender).getFile());
					logger.error(message, e);
				}
			}
		}
		long endTime = System.currentTimeMillis();
		long costTime = endTime - startTime;
		if (logger.isInfoEnabled()) {
			logger.info(String.format(
					"%s压缩完成[是否删除原备份日志文件：%b]，消耗时间为%d ms！",
					getClass().getName(), isDeletedOriginalBackupFiles, costTime));
		}
	}

}
