/*
 * Configures log4j from an XML or properties resource, choosing DOMConfigurator or
 * PropertyConfigurator by URL suffix, and can schedule a single daemon thread that periodically
 * runs a backup-log compressor worker. Every entry point (classpath location, File,
 * ServletContext, ServletConfig, FilterConfig) ends in init(URL). The servlet and filter variants
 * first read compressor settings from init parameters, then resolve the location through the
 * servlet context, which also stores this instance as an attribute. Compressor settings must be
 * set before an init call for scheduling to happen; destory clears the flag and shuts the
 * scheduler down.
 */
package com.taobao.commons.logging.log4j;

import com.taobao.commons.lang.ClassLoaderUtil;
import com.taobao.commons.logging.log4j.util.Log4jBackupLogFileCompressorWorker;
import com.taobao.commons.web.servlet.util.ServletUtil;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.FilterConfig;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * Log4j xml配置文件根据URL进行初始化的工具类<br/>
 * 该工具支持从classpath和Web容器的相对路径进行初始化<br/>
 */
public class Log4jInitializator {

	/**
	 * 备份的日志文件压缩线程执行的时间间隔(单位：时间单位)的配置参数名称
	 */
	public static final String LOG4J_BACKUP_LOG_COMPRESS_TIME_INTERVAL_PARAM_NAME = "log4:backup.log.compress.time.interval";

	/**
	 * 备份的日志文件压缩线程执行的时间单位的配置参数名称，该参数对应着日志文件压缩线程执行的时间间隔参数
	 */
	public static final String LOG4J_BACKUP_LOG_COMPRESS_TIME_UNIT_PARAM_NAME = "log4:backup.log.compress.time.unit";

	/**
	 * 压缩后是否删除原备份日志文件的配置参数名称
	 */
	public static final String LOG4J_DELETE_BACKUP_LOG_AFTER_COMPRESS_PARAM_NAME = "log4:delete.backup.log.after.compress";

	/**
	 * 默认的log4j配置文件相对路径
	 */
	public static final String DEFAULT_LOG4J_XML_CONFIG_FILE_LOCATION = "META-INF/config/client-log4j.xml";

	/**
	 * log4j内部配置文件的相对路径
	 */
	private static final String INTERNAL_LOG4J_XML_CONFIG_FILE_LOCATION = "META-INF/config/internal-log4j.xml";

	/**
	 * log4j.xml配置文件的参数名称
	 */
	public static final String LOG4J_CONFIG_FILE_LOCATION_PARAM_NAME = "log4j:config.location";

	/**
	 * Key under which init(String, ServletContext) stores this instance as a servlet context
	 * attribute.
	 */
	public static final String CONTEXT_ATTRIBUTE_NAME = "log4j.initializator";

	public static final long DEFAULT_BACKUP_LOG_FILE_COMPRESS_TIME_HOUR_INTERVAL = 1L;

	public static final TimeUnit DEFAULT_BACKUP_LOG_FILE_COMPRESS_TIME_UNIT = TimeUnit.HOURS;

	/**
	 * Used as the initial value of the delete flag and again whenever the delete parameter is
	 * blank.
	 */
	public static final boolean DEFAULT_DELETED_ORIGINAL_BACKUP_FILES_AFTER_COMPRESS = true;

	/**
	 * 压缩后删除原备份文件
	 */
	private boolean deletedOriginalBackupFilesAfterCompress = DEFAULT_DELETED_ORIGINAL_BACKUP_FILES_AFTER_COMPRESS;

	/**
	 * 备份的日志文件压缩线程执行的时间间隔，默认值为-1，不大于0时不启动压缩线程
	 */
	private long backupLogFileCompressTimeInterval = -1L;

	/**
	 * 备份的日志文件压缩线程执行的时间单位，默认值为小时
	 */
	private TimeUnit backupLogFileCompressTimeUnit = DEFAULT_BACKUP_LOG_FILE_COMPRESS_TIME_UNIT;

	/**
	 * Log4j配置结束后的标志
	 */
	private volatile boolean initialized = false;

	/**
	 * 日志备份文件压缩线程池服务
	 */
	private volatile ScheduledExecutorService scheduledExecutorService;

	/**
	 * Messages from warn() go through this logger, so they only appear once a configuration
	 * enables WARN for this class's category.
	 */
	private final Logger logger = Logger.getLogger(getClass());

	/**
	 * 取得压缩后删除原始的日志备份文件
	 * 
	 * @return
	 */
	public boolean isDeletedOriginalBackupFilesAfterCompress() {
		return deletedOriginalBackupFilesAfterCompress;
	}

	/**
	 * 设置压缩后删除原始的日志备份文件
	 * 
	 * @param deletedOriginalBackupFilesAfterCompress
	 */
	public void setDeletedOriginalBackupFilesAfterCompress(
			boolean deletedOriginalBackupFilesAfterCompress) {
		this.deletedOriginalBackupFilesAfterCompress = deletedOriginalBackupFilesAfterCompress;
	}

	/**
	 * 获取备份的日志文件压缩线程执行的时间间隔
	 * 
	 * @return
	 */
	public long getBackupLogFileCompressTimeInterval() {
		return backupLogFileCompressTimeInterval;
	}

	/**
	 * 设置备份的日志文件压缩线程执行的时间间隔
	 * 
	 * @param backupLogFileCompressTimeInterval
	 */
	public void setBackupLogFileCompressTimeInterval(
			long backupLogFileCompressTimeInterval) {
		this.backupLogFileCompressTimeInterval = backupLogFileCompressTimeInterval;
	}

	/**
	 * 获取备份的日志文件压缩线程执行的时间单位
	 * 
	 * @return
	 */
	public TimeUnit getBackupLogFileCompressTimeUnit() {
		return backupLogFileCompressTimeUnit;
	}

	/**
	 * 设置备份的日志文件压缩线程执行的时间单位
	 * 
	 * @param backupLogFileCompressTimeUnit
	 */
	public void setBackupLogFileCompressTimeUnit(
			TimeUnit backupLogFileCompressTimeUnit) {
		this.backupLogFileCompressTimeUnit = backupLogFileCompressTimeUnit;
	}

	/**
	 * Produces daemon threads at normal priority, named with a running counter (first one
	 * "Log4jBackupLogFileCompressor-thread-1"), so compressor threads do not keep the JVM alive.
	 */
	private static class Log4jBackupLogFileCompressorThreadFactory implements
			ThreadFactory {

		final ThreadGroup group;
		final AtomicInteger threadNumber = new AtomicInteger(1);
		final String namePrefix;

		Log4jBackupLogFileCompressorThreadFactory() {
			// Uses the security manager's thread group when one is installed, otherwise the group
			// of the thread creating the factory.
			SecurityManager s = System.getSecurityManager();
			group = (s != null) ? s.getThreadGroup() : Thread.currentThread()
					.getThreadGroup();
			namePrefix = "Log4jBackupLogFileCompressor-" + "thread"
					+ "-";
		}

		public Thread newThread(Runnable r) {
			// A stack size of 0 lets the JVM choose its default.
			Thread t = new Thread(group, r, namePrefix
					+ threadNumber.getAndIncrement(), 0);
			// A new thread inherits daemon status and priority from its creator, hence the
			// explicit resets.
			if (!t.isDaemon()) {
				t.setDaemon(true);
			}
			if (t.getPriority() != Thread.NORM_PRIORITY) {
				t.setPriority(Thread.NORM_PRIORITY);
			}
			return t;
		}
	}

	/**
	 * Applies the internal classpath configuration at construction; a failure is only printed,
	 * leaving the object usable. The interval is still -1 here, so no compressor is scheduled.
	 */
	public Log4jInitializator() {
		try {
			init(INTERNAL_LOG4J_XML_CONFIG_FILE_LOCATION);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private boolean isXML(URL configURL) {
		// The check is case-sensitive and covers the whole URL text, so "log4j.XML" or a URL
		// ending in a query string matches neither type.
		return configURL.toString().endsWith(".xml");
	}

	private boolean isProperties(URL configURL) {
		return configURL.toString().endsWith(".properties");
	}

	/**
	 * 使用默认的log4j配置xml文件位置进行初始化
	 * 
	 * @see Log4jInitializator#DEFAULT_LOG4J_XML_CONFIG_FILE_LOCATION
	 * @throws IOException
	 */
	public void initDefault() throws IOException {
		init(DEFAULT_LOG4J_XML_CONFIG_FILE_LOCATION);
	}

	/**
	 * 根据classpath下的log4j配置xml（或者properties）文件位置进行初始化
	 * 
	 * @param location
	 *            相对classpath资源路径
	 * @throws IOException
	 */
	public void init(String location) throws IOException {
		// Every resource with this path on the classpath is passed to init(URL) in turn; when none
		// is found only a warning is logged and no exception is thrown.
		List<URL> configURLsList = ClassLoaderUtil.getResourcesList(location);
		if (configURLsList.isEmpty()) {
			warn("[错误] 无法在classpath:/%s下找到 Log4j配置文件！", location);
		}
		for (URL log4jConfigFileURL : configURLsList) {
			
			init(log4jConfigFileURL);
		}
	}

	/**
	 * 根据Log4j的配置(xml或 properties)文件URL进行初始化
	 * 
	 * @param configURL
	 * @return
	 * @throws IOException
	 *             Log4j的配置文件URL既不是XML文件,也不是properties文件
	 */
	public boolean init(URL configURL) throws IOException {
		// A null URL, for example from servletContext.getResource on a missing path, returns false
		// instead of throwing.
		if (configURL == null) {
			warn("[错误] log4j的XML配置文件无法定位，configURL参数不能为空！");
			return false;
		}
		if (isXML(configURL)) {
			DOMConfigurator.configure(configURL);
		}else if(isProperties(configURL)){
			PropertyConfigurator.configure(configURL);
		} else {
			
			String message = "配置URL[%s]既不是XML文件,也不是properties";
			
			warn( message, configURL.toString());
			// Unknown suffixes are logged and then thrown, so initialized stays unchanged and
			// nothing is scheduled.
			throw new IOException(String.format(message, configURL.toString()));
		}
		// Stays true from the first successful configuration until destory.
		this.initialized = true;
		// Success is reported through warn, so it shows whenever WARN is enabled.
		warn("Log4j配置文件URL[%s] 配置成功！", configURL.toString());
		//检测到需要压缩备份的时间间隔
		if (backupLogFileCompressTimeInterval > 0) {
			// The old scheduler is shut down and replaced, so repeated init calls keep only one
			// compressor schedule; by default a shut-down scheduled executor cancels its pending
			// periodic runs.
			if (scheduledExecutorService != null) {
				scheduledExecutorService.shutdown();
			}
			scheduledExecutorService = Executors.newScheduledThreadPool(1,
					new Log4jBackupLogFileCompressorThreadFactory());
			long backupLogFileCompressTimeInterval = getBackupLogFileCompressTimeInterval();
			TimeUnit backupLogFileCompressTimeUnit = getBackupLogFileCompressTimeUnit();

			TimeUnit timeUnit = TimeUnit.MILLISECONDS;
			// E.g. interval 2 with HOURS gives 7,200,000 ms: first run after 1,000 ms, then every
			// 7,200,000 ms. The delete flag is captured when the worker is built, so a later
			// setter call only takes effect at the next init.
			long backupLogFileCompressTimeIntervalInMillis = backupLogFileCompressTimeUnit
					.toMillis(backupLogFileCompressTimeInterval);
			long initialDelayInMillis = 1000L;
			scheduledExecutorService.scheduleAtFixedRate(
					new Log4jBackupLogFileCompressorWorker(
							isDeletedOriginalBackupFilesAfterCompress()),
					initialDelayInMillis,
					backupLogFileCompressTimeIntervalInMillis, timeUnit);
		}
		return true;
	}

	/**
	 * 在status为WARN下，打印消息
	 * 
	 * @param message
	 * @throws IOException
	 */
	private void warn(String message) throws IOException {
		// Skips the logger call when WARN is off for this category.
		if (logger.isEnabledFor(Level.WARN)) {
			logger.warn(message);
		}
	}

	/**
	 * 在status为WARN下，打印消息
	 * 
	 * @param format
	 * @param arguments
	 * @throws IOException
	 */
	private void warn(String format, Object... arguments) throws IOException {
		// Formatting runs before the level check, so it happens even when the message is then
		// dropped.
		warn(String.format(format, arguments));
	}

	/**
	 * 根据Log4j的配置xml文件位置进行初始化
	 * 
	 * @param configFile
	 *            日志配置xml文件
	 * @throws IOException
	 */
	public boolean init(File configFile) throws IOException {
		// The file name's suffix still decides which configurator is used.
		URL configURL = configFile.toURI().toURL();
		return init(configURL);
	}

	/**
	 * 根据Web容器的Log4j初始参数设置进行初始化
	 * 
	 * @param servletContext
	 * @throws IOException
	 *             Log4j的配置URL既不是一个XML文件，也不是一个Properties文件
	 */
	public boolean init(ServletContext servletContext) throws IOException {
		String location = servletContext
				.getInitParameter(LOG4J_CONFIG_FILE_LOCATION_PARAM_NAME);
		// Compressor settings are read first so they are in place when init(URL) decides whether
		// to schedule.
		initCompressorConfig(servletContext);
		return init(location, servletContext);
	}

	/**
	 * 根据参数值设置备份日志文件压缩的配置，非法的参数值会记录到servletContext的日志中
	 * 
	 * @param timeInterval
	 * @param timeUnit
	 * @param deleteLogFiles
	 * @param sourceObject
	 *            参数来源
	 * @param servletContext
	 */
	protected void initCompressorConfig(String timeInterval, String timeUnit,
			String deleteLogFiles, Object sourceObject,
			ServletContext servletContext) {
		// Simple class name of the parameter source, used only inside warning messages.
		String source = sourceObject.getClass().getSimpleName();
		if (StringUtils.isNotBlank(timeInterval)) {
			// isNumeric accepts digits only, so "-1" or "1.5" are logged and the current interval
			// kept; "0" is accepted and disables scheduling. A blank value leaves the interval
			// untouched.
			if (StringUtils.isNumeric(timeInterval)) {
				setBackupLogFileCompressTimeInterval(Long
						.parseLong(timeInterval));

			} else {
				String message = String
						.format(
								"[警告] : Log4j 备份日志文件压缩时间间隔的%s配置参数[%s]不为数字类型",
								source, timeInterval);
				servletContext.log(message);
			}

		}
		if (StringUtils.isNotBlank(timeUnit)) {
			try {
				// valueOf needs the exact constant name: "MINUTES" works, "minutes" fails and
				// falls back to HOURS with a logged warning.
				TimeUnit backupLogFileCompressTimeUnit = TimeUnit
						.valueOf(timeUnit);
				setBackupLogFileCompressTimeUnit(backupLogFileCompressTimeUnit);
			} catch (IllegalArgumentException e) {
				setBackupLogFileCompressTimeUnit(DEFAULT_BACKUP_LOG_FILE_COMPRESS_TIME_UNIT);
				String message = String
						.format(
								"[警告] : Log4j 备份日志文件压缩时间间隔的%s配置参数[%s]不在%s枚举之中，将使用%s默认值作为时间单位。",
								source,
								timeUnit,
								Arrays.asList(TimeUnit.values()).toString(),
								DEFAULT_BACKUP_LOG_FILE_COMPRESS_TIME_UNIT
										.toString());
				servletContext.log(message);
			}
		}
		// Only "true" in any case parses to true, anything else to false; unlike interval and
		// unit, a blank value overwrites an earlier setting with the default true.
		if (StringUtils.isNotBlank(deleteLogFiles)) {
			setDeletedOriginalBackupFilesAfterCompress(Boolean
					.parseBoolean(deleteLogFiles));
		} else {
			setDeletedOriginalBackupFilesAfterCompress(DEFAULT_DELETED_ORIGINAL_BACKUP_FILES_AFTER_COMPRESS);
		}
	}

	protected void initCompressorConfig(ServletContext servletContext) {
		final String timeInterval = ServletUtil.getParameter(servletContext,
				LOG4J_BACKUP_LOG_COMPRESS_TIME_INTERVAL_PARAM_NAME);
		final String timeUnit = ServletUtil.getParameter(servletContext,
				LOG4J_BACKUP_LOG_COMPRESS_TIME_UNIT_PARAM_NAME);
		final String deleteLogFiles = ServletUtil.getParameter(servletContext,
				LOG4J_DELETE_BACKUP_LOG_AFTER_COMPRESS_PARAM_NAME);
		// The context is both the source named in warnings and the log they are written to.
		initCompressorConfig(timeInterval, timeUnit, deleteLogFiles,
				servletContext, servletContext);
	}

	/**
	 * 根据Servlet的初始参数设置备份日志文件压缩的配置
	 * 
	 * @param servletConfig
	 */
	protected void initCompressorConfig(ServletConfig servletConfig) {
		final String timeInterval = servletConfig
				.getInitParameter(LOG4J_BACKUP_LOG_COMPRESS_TIME_INTERVAL_PARAM_NAME);
		final String timeUnit = servletConfig
				.getInitParameter(LOG4J_BACKUP_LOG_COMPRESS_TIME_UNIT_PARAM_NAME);
		final String deleteLogFiles = servletConfig
				.getInitParameter(LOG4J_DELETE_BACKUP_LOG_AFTER_COMPRESS_PARAM_NAME);
		// Warnings land in the servlet context log of the owning servlet.
		initCompressorConfig(timeInterval, timeUnit, deleteLogFiles,
				servletConfig, servletConfig.getServletContext());
	}

	/**
	 * 根据Filter的初始参数设置备份日志文件压缩的配置
	 * 
	 * @param filterConfig
	 */
	protected void initCompressorConfig(FilterConfig filterConfig) {
		final String timeInterval = filterConfig
				.getInitParameter(LOG4J_BACKUP_LOG_COMPRESS_TIME_INTERVAL_PARAM_NAME);
		final String timeUnit = filterConfig
				.getInitParameter(LOG4J_BACKUP_LOG_COMPRESS_TIME_UNIT_PARAM_NAME);
		final String deleteLogFiles = filterConfig
				.getInitParameter(LOG4J_DELETE_BACKUP_LOG_AFTER_COMPRESS_PARAM_NAME);
		initCompressorConfig(timeInterval, timeUnit, deleteLogFiles,
				filterConfig, filterConfig.getServletContext());
	}

	/**
	 * 根据Web容器的Servlet下的Log4j初始参数设置进行初始化
	 * 
	 * @param location
	 * @param servletContext
	 * @throws IOException
	 *             Log4j的配置URL既不是一个XML文件，也不是一个Properties文件
	 */
	private boolean init(String location, ServletContext servletContext)
			throws IOException {
		// A blank location returns false without configuring log4j or setting the context
		// attribute.
		if (StringUtils.isBlank(location)) {
			return false;
		}
		// Resolves a path inside the web application; the attribute is set even when the resource
		// is missing and the URL is null, in which case init(URL) returns false.
		URL configURL = servletContext.getResource(location);
		servletContext.setAttribute(CONTEXT_ATTRIBUTE_NAME, this);
		return init(configURL);
	}

	/**
	 * 根据Web容器的Servlet下的Log4j初始参数设置进行初始化
	 * 
	 * @param servletConfig
	 * @throws IOException
	 *             Log4j的配置URL既不是一个XML文件，也不是一个Properties文件
	 */
	public boolean init(ServletConfig servletConfig) throws IOException {
		final String location = servletConfig
				.getInitParameter(LOG4J_CONFIG_FILE_LOCATION_PARAM_NAME);
		initCompressorConfig(servletConfig);
		final ServletContext servletContext = servletConfig
				.getServletContext();
		// A blank servlet init parameter falls back to the context-wide parameter; the compressor
		// settings stay the servlet's.
		if (StringUtils.isBlank(location)) {
			return init(servletContext.getInitParameter(LOG4J_CONFIG_FILE_LOCATION_PARAM_NAME), servletContext);
		}
		return init(location, servletContext);
	}

	public boolean init(FilterConfig filterConfig) throws IOException {
		final String location = filterConfig
				.getInitParameter(LOG4J_CONFIG_FILE_LOCATION_PARAM_NAME);
		initCompressorConfig(filterConfig);
		final ServletContext servletContext = filterConfig.getServletContext();
		// Same fallback as the servlet variant: a blank filter parameter uses the context-wide
		// location, while the compressor settings stay the filter's.
		if (StringUtils.isBlank(location)) {
			return init(servletContext.getInitParameter(LOG4J_CONFIG_FILE_LOCATION_PARAM_NAME), servletContext);
		}
		return init(location, servletContext);
	}

	/**
	 * 判断Log4j配置是否结束此时的标识
	 * 
	 * @return
	 */
	public boolean isInitialized() {
		// The field is volatile, so the flag set on the initializing thread is visible to readers
		// on other threads.
		return initialized;
	}

	/**
	 * Stops further compressor runs but leaves the log4j configuration in place; the executor
	 * field is kept, so a later init with an interval shuts it down again before replacing it.
	 */
	public void destory() {
		initialized = false;
		if (scheduledExecutorService!=null) {
			scheduledExecutorService.shutdown();
		}
		
	}
}
