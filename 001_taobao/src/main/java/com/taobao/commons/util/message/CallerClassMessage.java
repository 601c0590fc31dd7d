package com.taobao.commons.util.message;

import com.google.common.collect.Maps;
import com.taobao.commons.lang.ClassUtil;
import com.taobao.commons.util.resource.ResourceBundleUtil;

import java.util.Locale;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;

/**
 * 基于调用类的取Message工具类 (线程安全)
 * 待增强：使用者自定义 Cache
 */
public class CallerClassMessage {

	/****************************************************************************
	 * 
	 * class fields :: definition
	 * 
	 ****************************************************************************
	 */

	public static final String DEFAULT_MESSAGE_RESOURCE_DIRECTORY_PATH = "/META-INF/messages/";

	/**
	 * Keyed by the path exactly as passed, not by the normalized form.
	 */
	private static final ConcurrentMap<String, CallerClassMessage> callerClassMessageCache = Maps
			.newConcurrentMap();

	public static final CallerClassMessage DEFAULT = new CallerClassMessage(
			"/META-INF/messages/");

	/****************************************************************************
	 * 
	 * Constructors
	 * 
	 ****************************************************************************
	 */

	protected CallerClassMessage(@Nonnull String messageResourceDirectoryPath)
			throws NullPointerException {
		if (messageResourceDirectoryPath == null) {
			throw new NullPointerException();
		}

		String resolvedPath = StringUtils.replace(messageResourceDirectoryPath,
				"//", "/");

		// Stored without a leading "/" and with a trailing one: "/META-INF/messages/" becomes
		// "META-INF/messages/".
		if (resolvedPath.startsWith("/")) {
			resolvedPath = resolvedPath.substring(1);
		}

		if (!resolvedPath.endsWith("/")) {
			resolvedPath = resolvedPath + "/";
		}

		// 赋值
		this.messageResourceDirectoryPath = resolvedPath;

		// Every constructed instance registers itself, including DEFAULT and subclass instances.
		callerClassMessageCache.put(messageResourceDirectoryPath, this);
	}

	@Nonnull
	public static CallerClassMessage getSingleton(
			String messageResourceDirectoryPath) throws NullPointerException {
		if (messageResourceDirectoryPath == null) {
			throw new NullPointerException();
		}

		CallerClassMessage cachedCallerClassMessage = callerClassMessageCache
				.get(messageResourceDirectoryPath);
		if (cachedCallerClassMessage == null) {
			CallerClassMessage newCallerClassMessage = new CallerClassMessage(
					messageResourceDirectoryPath);
			callerClassMessageCache.put(messageResourceDirectoryPath,
					newCallerClassMessage);

			cachedCallerClassMessage = newCallerClassMessage;
		}
		return cachedCallerClassMessage;
	}

	/****************************************************************************
	 * 
	 * Instance Fields
	 * 
	 * 
	 ****************************************************************************
	 */

	private final String messageResourceDirectoryPath;

	/****************************************************************************
	 * 
	 * Getters
	 * 
	 * 
	 ****************************************************************************
	 */

	@Nonnull
	public String getMessageResourceDirectoryPath() {
		return this.messageResourceDirectoryPath;
	}

	/****************************************************************************
	 * 
	 * APIS/Template Services etc
	 * 
	 ****************************************************************************
	 */
	@Nullable
	public String getMessage(String messageKey, Object... formatArguments) {
		// The depth counts stack frames from this call; both public overloads call from the same
		// position, so adding a method in between changes the class resolved.
		String className = ClassUtil.getCallerClassName(3);
		return getMessage(Locale.getDefault(), className, messageKey,
				formatArguments);
	}

	@Nullable
	public String getMessage(Locale locale, String messageKey,
			Object... formatArguments) {
		String className = ClassUtil.getCallerClassName(3);
		return getMessage(locale, className, messageKey, formatArguments);
	}

	protected String getMessage(@Nonnull Locale locale,
			@Nonnull String className, @Nullable String messageKey,
			Object... arguments) {
		// A null key, class name or locale gives null rather than an exception.
		if (messageKey == null || className == null || locale == null) {
			return null;
		}
		// 获取基础名字
		String baseName = getResourceBundleBaseName(className.trim());
		String message = null;
		// A missing bundle or key, or a format error, also yields null.
		try {
			ResourceBundle resourceBunlde = ResourceBundleUtil.getBundle(
					baseName, locale, SystemUtils.FILE_ENCODING);
			String messagePattern = resourceBunlde.getString(messageKey.trim());
			// Patterns use String.format syntax such as %s, not MessageFormat placeholders.
			message = String.format(messagePattern, arguments);
		} catch (Exception ignored) {
		}
		return message;
	}

	/**
	 * 获取Message基础名称
	 * 
	 * @param className
	 * @return
	 */
	protected String getResourceBundleBaseName(String className) {
		// The class name is appended as is, e.g. "META-INF/messages/" plus "com.a.B" gives
		// "META-INF/messages/com.a.B".
		String baseName = getMessageResourceDirectoryPath() + className;
		return baseName;
	}
}
