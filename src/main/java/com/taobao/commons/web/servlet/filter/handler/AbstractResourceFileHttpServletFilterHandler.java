/*
 * Base for handlers that serve files from a resource root on GET and HEAD requests. init fixes the
 * order: contextPath is resolved first, then the subclass doInit runs and can build on it. accept
 * filters out non-HTTP requests and other methods before delegating to doAccept, and the final
 * handle casts to HTTP types before calling the subclass's handle.
 */
package com.taobao.commons.web.servlet.filter.handler;

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;

public abstract class AbstractResourceFileHttpServletFilterHandler implements ServletFilterHandler {

	public static final String CONTEXT_PATH_INIT_PARAM_NAME = "resource:context.path";
	@Nonnull
	protected String contextPath;

	@Override
	public final void init(FilterConfig filterConfig) throws ServletException {
		initContextPath(filterConfig);
		doInit(filterConfig);
	}

	protected abstract void doInit(FilterConfig filterConfig) throws ServletException;

	@Override
	public boolean accept(final ServletRequest request, final FilterConfig filterConfig) throws ServletException, IOException {
		if (request instanceof HttpServletRequest) {
			final HttpServletRequest httpRequest = (HttpServletRequest) request;
			final String method = httpRequest.getMethod();
			if ("GET".equalsIgnoreCase(method) || "HEAD".equalsIgnoreCase(method)) {
				return doAccept(httpRequest, filterConfig);
			}
		}
		return false;
	}

	protected abstract boolean doAccept(final HttpServletRequest request, final FilterConfig filterConfig) throws ServletException, IOException;

	/**
	 * The cast relies on accept having run first, as GenericServletFilter does, since accept
	 * rejects requests that are not HttpServletRequest.
	 */
	@Override
	public final void handle(ServletRequest request, ServletResponse response, FilterConfig filterConfig) throws ServletException, IOException {
		handle((HttpServletRequest) request, (HttpServletResponse) response, filterConfig);
	}

	protected abstract void handle(HttpServletRequest request, HttpServletResponse response, FilterConfig filterConfig) throws ServletException,
			IOException;

	/**
	 * The servlet context parameter wins over the filter parameter. A non-blank value is trimmed
	 * and has its ${...} system properties resolved; only when both are blank is the web
	 * application's real path of / used.
	 */
	@Nonnull
	protected void initContextPath(FilterConfig filterConfig) throws ServletException {
		ServletContext servletContext = filterConfig.getServletContext();
		String contextPathRawValue = servletContext.getInitParameter(CONTEXT_PATH_INIT_PARAM_NAME);
		if (StringUtils.isBlank(contextPathRawValue)) {
			contextPathRawValue = filterConfig.getInitParameter(CONTEXT_PATH_INIT_PARAM_NAME);
		}
		if (StringUtils.isNotBlank(contextPathRawValue)) {
			contextPathRawValue = contextPathRawValue.trim();
			this.contextPath = resolvePlaceholder(contextPathRawValue);
		} else {
			this.contextPath = servletContext.getRealPath("/");
		}
	}

	/**
	 * Replaces ${key} with System.getProperty(key) after trimming the key. With app.root=/srv,
	 * "${app.root}/static" becomes "/srv/static": the placeholder spans 0..10, every copy of it is
	 * replaced, and the search resumes after the inserted value. Unknown keys and blank ones like
	 * ${} stay as written, and the search moves past their closing brace; a ${ with no } ends the
	 * scan.
	 */
	private String resolvePlaceholder(String toResolveValue) {
		String resolvedValue = toResolveValue;
		String prefix = "${";
		String suffix = "}";
		int beginIndex = 0;
		int endIndex = 0;
		while (true) {
			beginIndex = resolvedValue.indexOf(prefix, endIndex);
			if (beginIndex == -1) {
				return resolvedValue;
			}
			endIndex = resolvedValue.indexOf(suffix, beginIndex);
			if (endIndex < 0) {
				break;
			}
			String variable = resolvedValue.substring(beginIndex + prefix.length(), endIndex);
			if (StringUtils.isNotBlank(variable)) {
				String key = variable.trim();
				String placeholder = prefix + variable + suffix;
				String value = System.getProperty(key);
				if (value != null) {
					resolvedValue = StringUtils.replace(resolvedValue, placeholder, value);
					endIndex = beginIndex + value.length();
				}
			}
		}
		return resolvedValue;
	}
}
