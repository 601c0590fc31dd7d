/*
 * Finds the backup files that a log4j RollingFileAppender or DailyRollingFileAppender leaves
 * beside its log file. It gzips each one into a .backup_logs subdirectory of that directory, and
 * can delete each original once its archive is written. Each compressBackupFiles overload filters
 * the directory listing by file name and passes every match to compressAndDelete, which calls
 * compressBackupLogFile. The archive name carries the backup's last-modified time, so a backup
 * that already has an archive is skipped on later passes. An IOException for one file is logged,
 * and the loop goes on to the next file.
 */
package com.taobao.commons.logging.log4j.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.RollingFileAppender;

public class Log4jBackupLogFileCompressor {

	private final Logger logger = Logger.getLogger(getClass());

	/**
	 * Keeps the original backup files.
	 */
	public void compressBackupFiles(RollingFileAppender rollingFileAppender) {
		compressBackupFiles(rollingFileAppender, false);
	}

	public void compressBackupFiles(RollingFileAppender rollingFileAppender,
			boolean isDeletedOriginalBackupFiles) {
		for (File backupLogFile : filterBackupLogFiles(rollingFileAppender)) {
			compressAndDelete(backupLogFile, isDeletedOriginalBackupFiles);
		}
	}

	/**
	 * The original is deleted only when compressBackupLogFile returns true. If the source is
	 * missing or its archive already exists, the original stays even when deletion is requested.
	 * An IOException is logged and swallowed, so the caller's loop continues.
	 */
	protected void compressAndDelete(File backupLogFile,
			boolean isDeletedOriginalBackupFiles) {
		try {
			if (compressBackupLogFile(backupLogFile)
					&& isDeletedOriginalBackupFiles) {
				// The timing covers only the delete call.
				long startTime = System.currentTimeMillis();
				if (backupLogFile.delete()) {
					long costTime = System.currentTimeMillis() - startTime;
					if (logger.isInfoEnabled()) {
						String message = String
								.format("原始备份文件[%s]删除成功，消耗时间%d ms！",
										backupLogFile.getAbsolutePath(),
										costTime);
						logger.info(message);
					}
				} else {
					if (logger.isInfoEnabled()) {
						String message = String
								.format("原始备份文件[%s]删除失败！",
										backupLogFile.getAbsolutePath());
						logger.info(message);
					}
				}
			}
		} catch (IOException e) {
			if (logger.isEnabledFor(Level.ERROR)) {
				String message = String.format("压缩备份文件[%s]失败!",
						backupLogFile.getAbsolutePath());
				logger.error(message, e);
			}
		}
	}

	public void compressBackupFiles(
			DailyRollingFileAppender dailyRollingFileAppender) {
		compressBackupFiles(dailyRollingFileAppender, false);
	}

	public void compressBackupFiles(
			DailyRollingFileAppender dailyRollingFileAppender,
			boolean isDeletedOriginalBackupFiles) {
		for (File backupLogFile : filterBackupLogFiles(dailyRollingFileAppender)) {
			compressAndDelete(backupLogFile, isDeletedOriginalBackupFiles);
		}
	}

	/**
	 * Rolling backups are named logName.N. For app.log, app.log.3 is accepted, app.log.gz is
	 * rejected because gz is not numeric, and app.log itself is rejected because the text after
	 * the prefix is empty. substringAfter matches the prefix anywhere in the name, not only at its
	 * start.
	 */
	protected List<File> filterBackupLogFiles(
			RollingFileAppender rollingFileAppender) {
		final String backupLogFileNamePrefix;
		String logFilePath = rollingFileAppender.getFile();
		File logFile = new File(logFilePath);
		String logFileName = logFile.getName();
		backupLogFileNamePrefix = logFileName + ".";
		// getAbsoluteFile gives a bare relative name such as app.log a parent, which is the
		// working directory. Without it, getParentFile would return null.
		File logDirectory = logFile.getAbsoluteFile().getParentFile();
		File[] backupLogFiles = logDirectory.listFiles(new FileFilter() {
			public boolean accept(File pathname) {
				String fileName = pathname.getName();
				String backupIndex = StringUtils.substringAfter(fileName,
						backupLogFileNamePrefix);
				return StringUtils.isNotEmpty(backupIndex)
						&& StringUtils.isNumeric(backupIndex);
			}
		});
		List<File> filteredBackupLogFiles = Arrays.asList(backupLogFiles);
		if (!filteredBackupLogFiles.isEmpty() && logger.isInfoEnabled()) {
			String message = String.format(
					"日志文件[%s]所在的目录[%s]过滤后的备份文件列表：%s", logFileName,
					logDirectory, filteredBackupLogFiles.toString());
			logger.info(message);
		}
		return filteredBackupLogFiles;
	}

	/**
	 * Daily backups are the log file name followed by text written with the appender's date
	 * pattern. A file is accepted when the text after the log file name parses with that pattern.
	 * DateFormat.parse needs only the start of the text to match, so trailing characters after the
	 * date are allowed.
	 */
	protected List<File> filterBackupLogFiles(
			DailyRollingFileAppender dailyRollingFileAppender) {
		final DateFormat dateFormat;
		final String backupLogFileNamePrefix;
		String logFilePath = dailyRollingFileAppender.getFile();
		File logFile = new File(logFilePath);
		String datePattern = dailyRollingFileAppender.getDatePattern();
		dateFormat = new SimpleDateFormat(datePattern);
		String logFileName = logFile.getName();
		backupLogFileNamePrefix = logFileName;
		File logDirectory = logFile.getAbsoluteFile().getParentFile();
		File[] backupLogFiles = logDirectory.listFiles(new FileFilter() {
			public boolean accept(File pathname) {
				String fileName = pathname.getName();
				// Excludes the live log file, which has no date suffix.
				if (fileName.equals(backupLogFileNamePrefix)) {
					return false;
				}
				String backupDate = StringUtils.substringAfter(
						fileName, backupLogFileNamePrefix);
				// A blank result also covers names that do not contain the log file name at all,
				// since substringAfter then returns an empty string.
				if (StringUtils.isBlank(backupDate)) {
					return false;
				}
				boolean accept = false;
				try {
					Date date = dateFormat.parse(backupDate);
					accept = date != null;
				} catch (ParseException e) {
					accept = false;
				}
				return accept;
			}
		});
		List<File> filteredBackupLogFiles = Arrays.asList(backupLogFiles);
		if (!filteredBackupLogFiles.isEmpty() && logger.isInfoEnabled()) {
			String message = String.format(
					"日志文件[%s]所在的目录[%s]过滤后的备份文件列表：%s", logFileName,
					logDirectory, filteredBackupLogFiles.toString());
			logger.info(message);
		}
		return filteredBackupLogFiles;
	}

	/**
	 * Returns true only when a new archive was fully written. It returns false when the source has
	 * vanished or the archive already exists. Errors while opening, copying or finishing the
	 * archive propagate as IOException.
	 */
	protected boolean compressBackupLogFile(File backupLogFile)
			throws IOException {
		// A backup can disappear between listing and compressing if log4j rolls the files over in
		// the meantime.
		if (!backupLogFile.exists()) {
			if (logger.isEnabledFor(Level.WARN)) {
				String message = String
						.format("备份的日志文件[%s]不存在，原因可能有：1.%s的调度周期过短. 2.Log4j备份文件生成过多或快！",
								backupLogFile.getAbsolutePath(), getClass()
										.getName());
				logger.warn(message);
			}
			return false;
		}
		long startTime = System.currentTimeMillis();
		// As a side effect, this creates the .backup_logs directory if it is absent.
		File compressedFile = getCompressedFile(backupLogFile);
		// Same name and same modification time mean this backup was already archived on an earlier
		// pass.
		if (compressedFile.exists()) {
			if (logger.isDebugEnabled()) {
				String message = String.format("压缩文件[%s]已经存在，无需再次压缩！",
						compressedFile.getAbsolutePath());
				logger.debug(message);
			}
			return false;
		}
		FileOutputStream compressedFileOutputStream = null;
		GZIPOutputStream gzipOutputStream = null;
		FileInputStream backupLogFileInputStream = null;
		BufferedInputStream bufferedInputStream = null;
		// Set only after the GZIP trailer is written. The finally block relies on it to decide
		// whether to delete a partial archive.
		boolean compressed = false;
		try {
			backupLogFileInputStream = new FileInputStream(backupLogFile);
			bufferedInputStream = new BufferedInputStream(
					backupLogFileInputStream);
			compressedFileOutputStream = new FileOutputStream(compressedFile);
			gzipOutputStream = new GZIPOutputStream(compressedFileOutputStream);
			int b = -1;
			// Any read or write error propagates after the streams are closed, and the partly
			// written .gz file is deleted.
			while ((b = bufferedInputStream.read()) >= 0) {
				gzipOutputStream.write(b);
			}
			// The GZIP stream writes its trailer on close and then closes the file stream under it,
			// so a failure there propagates too.
			gzipOutputStream.close();
			compressed = true;
		} finally {
			// Close failures are swallowed. The GZIP stream is not closed again here, because one
			// whose close failed cannot be closed again.
			IOUtils.closeQuietly(bufferedInputStream);
			IOUtils.closeQuietly(backupLogFileInputStream);
			IOUtils.closeQuietly(compressedFileOutputStream);
			if (!compressed) {
				compressedFile.delete();
			}
		}
		long endTime = System.currentTimeMillis();
		long costTime = endTime - startTime;
		if (logger.isInfoEnabled()) {
			String message = String.format(
					"压缩备份日志文件[%s]成功，压缩后的文件路径为：%s，压缩消耗时间%d ms",
					backupLogFile.getAbsolutePath(),
					compressedFile.getAbsolutePath(), costTime);
			logger.info(message);
		}
		return true;
	}

	public File getCompressedFile(File logFile) {
		File backupLogDirectory = createLogsBackupDirectoryIfAbsent(logFile);
		String compressedFileName = createCompressedFileName(logFile);
		File compressedFile = new File(backupLogDirectory, compressedFileName);
		return compressedFile;
	}

	protected String createCompressedFileName(File logFile) {
		String originalName = logFile.getName();
		// The backup's own time, not the current one, so a backup already compressed finds its
		// archive and is not compressed again on the next pass.
		long lastModified = logFile.lastModified();
		String compressedFileName = new StringBuilder().append(originalName)
				.append(COMPRESSED_BACKUP_LOG_FILE_NAME_CREATED_TIME_SEPARATOR)
				.append(lastModified).append(".")
				.append(COMPRESSED_BACKUP_LOG_FILE_EXTENSION).toString();
		return compressedFileName;
	}

	/**
	 * Files from the filter methods always have a parent, because their directory was made
	 * absolute. If mkdirs fails, nothing is reported here, and opening the archive stream later
	 * throws an IOException.
	 */
	protected File createLogsBackupDirectoryIfAbsent(File logFile) {
		File logDirectory = logFile.getParentFile();
		File logBackupDirectory = new File(logDirectory,
				BACKUP_LOGS_DIRECTORY_NAME);
		if (!logBackupDirectory.exists() && logBackupDirectory.mkdirs()) {
			if (logger.isInfoEnabled()) {
				String message = String.format("日志备份文件夹创建成功，其路径为：%s",
						logDirectory.getAbsolutePath());
				logger.info(message);
			}
		}
		return logBackupDirectory;
	}

	/**
	 * Subdirectory name, relative to the log file's directory.
	 */
	public static final String BACKUP_LOGS_DIRECTORY_NAME = ".backup_logs";

	public static final String COMPRESSED_BACKUP_LOG_FILE_EXTENSION = "gz";

	/**
	 * Separates the backup's name from its modification time in the archive name.
	 */
	public static final String COMPRESSED_BACKUP_LOG_FILE_NAME_CREATED_TIME_SEPARATOR = "@";

}
