/*
 * Builds the ordered handler list from a text resource named by the required-handlers-config
 * filter init parameter. The location may be a classpath: path, a file: path or a servlet context
 * path. Each non-blank line is a handler class name; the class is created through its public
 * no-argument constructor and then initialized with the filter config. Every failure is raised as
 * an Exception whose message CallerClassMessage.DEFAULT looks up by key.
 */
package com.taobao.commons.web.servlet.filter.handler;

import com.google.common.collect.Lists;
import com.taobao.commons.lang.ClassLoaderUtil;
import com.taobao.commons.util.message.CallerClassMessage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.Collections;
import java.util.List;

import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

public class ServletFilterHandlersInitializer {

	/**
	 * Filled in file order, and that order is the dispatch priority in GenericServletFilter. A
	 * class listed twice yields two instances.
	 */
	private List<ServletFilterHandler> servletFilterHandlersLists = Lists.newLinkedList();
	private final CallerClassMessage defaultMessage = CallerClassMessage.DEFAULT;
	public static String REQUIRED_HANDLERS_FILTER_INIT_NAME = "required-handlers-config";

	public void init(FilterConfig filterConfig) throws Exception {
		String requiredHandlersConfig = filterConfig.getInitParameter(REQUIRED_HANDLERS_FILTER_INIT_NAME);
		ServletContext servletContext = filterConfig.getServletContext();
		init(requiredHandlersConfig, filterConfig, servletContext);
	}

	protected void init(String requiredHandlersConfig, FilterConfig filterConfig, ServletContext servletContext) throws Exception {
		List<URL> configURLsList = Collections.emptyList();
		// With no parameter nothing is loaded and the list stays empty.
		if (requiredHandlersConfig != null) {
			String resourcePath = requiredHandlersConfig.trim();
			// 类路径
			if (resourcePath.startsWith("classpath:")) {
				// A classpath location can resolve to several URLs; each is read in the returned
				// order into the same list.
				try {
					resourcePath = StringUtils.substringAfter(resourcePath, "classpath:");
					configURLsList = ClassLoaderUtil.getResourcesList(resourcePath);
				} catch (final IOException e) {
					throwException(e, "required.handler.config.error", ServletFilterHandler.class.getName(), REQUIRED_HANDLERS_FILTER_INIT_NAME,
							requiredHandlersConfig);
				}
				initServletFilterHandlers(filterConfig, configURLsList);
			}
			// 文件路径
			else if (resourcePath.startsWith("file:")) {
				resourcePath = StringUtils.substringAfter(resourcePath, "file:");
				final File resourceFile = new File(resourcePath);
				// A missing path or a directory is rejected before a URL is made.
				if (!resourceFile.exists() || !resourceFile.isFile()) {
					throwException(null, "required.handlers.config.not.found", requiredHandlersConfig);
				}
				final URL configURL = resourceFile.toURI().toURL();
				initServletFilterHandlers(filterConfig, configURL);
			}
			// 其他上下文路径
			else {
				// getResourceAsStream yields null for a missing resource, and the called method
				// reports that as not found.
				InputStream inputStream = servletContext.getResourceAsStream(resourcePath);
				initServletFilterHandlers(inputStream, filterConfig, requiredHandlersConfig);
			}
		}
	}

	private void initServletFilterHandlers(final FilterConfig filterConfig, URL configURL) throws Exception {
		try {
			InputStream inputStream = configURL.openStream();
			initServletFilterHandlers(inputStream, filterConfig, configURL.toString());
		} catch (IOException e) {
			throwException(e, "required.handlers.config.url.io.error", ServletFilterHandler.class.getName(), configURL);
		}
	}

	private void initServletFilterHandlers(InputStream inputStream, FilterConfig filterConfig, String location) throws Exception {
		if (inputStream == null) {
			throwException(null, "required.handlers.config.not.found", location);
		}
		try {
			// Every non-blank line is taken as a class name, since no comment syntax is
			// recognized. The stream is closed in finally whether parsing succeeds or fails.
			List<String> classLines = IOUtils.readLines(inputStream);
			for (String classLine : classLines) {
				if (StringUtils.isNotBlank(classLine)) {
					ServletFilterHandler servletFilterHandler = initServletFilterHandler(filterConfig, classLine);
					servletFilterHandlersLists.add(servletFilterHandler);
				}
			}
		} catch (IOException e) {
			throwException(e, "required.handlers.config.url.can.not.parse", ServletFilterHandler.class.getName(), location);
		} finally {
			IOUtils.closeQuietly(inputStream);
		}
	}

	private void initServletFilterHandlers(FilterConfig filterConfig, List<URL> configURLsList) throws Exception {
		for (URL configURL : configURLsList) {
			initServletFilterHandlers(filterConfig, configURL);
		}

	}

	/**
	 * Always throws, so no caller continues past a call to it.
	 */
	private void throwException(Throwable cause, String messageKey, Object... formattedArguments) throws Exception {
		final String message = defaultMessage.getMessage(messageKey, formattedArguments);
		throw new Exception(message, cause);
	}

	/**
	 * The class must declare a public no-argument constructor. Anything thrown while creating the
	 * instance or running its init becomes an InstantiationException and is reported as a handler
	 * init error.
	 */
	private ServletFilterHandler initServletFilterHandler(FilterConfig filterConfig, String classNameLine) throws Exception {
		final String className = classNameLine.trim();
		ServletFilterHandler instance = null;
		try {
			ClassLoader classLoader = ClassLoaderUtil.currentClassLoader();
			Class<ServletFilterHandler> type = ClassLoaderUtil.loadClass(classLoader, className);
			// A null result from loadClass is treated the same as a missing class.
			if (type == null) {
				throw new ClassNotFoundException();
			}
			Constructor<ServletFilterHandler> constructor = type.getDeclaredConstructor();
			if (!Modifier.isPublic(constructor.getModifiers())) {
				throw new IllegalAccessException();
			}
			try {
				instance = constructor.newInstance();
				instance.init(filterConfig);
			} catch (Throwable e) {
				throw new InstantiationException();
			}
		} catch (final InstantiationException e) {
			throwException(e, "required.handler.class.init.error", ServletFilterHandler.class, className);
		} catch (final IllegalAccessException e) {
			throwException(e, "required.handler.class.not.public.constructor", ServletFilterHandler.class, className);
		} catch (final NoSuchMethodException e) {
			throwException(e, "required.handler.class.not.default.constructor", ServletFilterHandler.class, className);
		} catch (final ClassNotFoundException e) {
			throwException(e, "required.handler.class.not.found", ServletFilterHandler.class, classNameLine);
		}
		return instance;
	}

	/**
	 * Returns the internal list itself; GenericServletFilter keeps it and clears it on destroy.
	 */
	public List<ServletFilterHandler> getServletFilterHandlersLists() {
		return servletFilterHandlersLists;
	}
}
