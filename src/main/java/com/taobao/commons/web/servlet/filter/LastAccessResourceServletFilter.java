/*
 * Records the URI of matching requests in a last-access-resource cookie and can redirect the
 * browser to the URI held by the cookie it sent. A request matches when its HTTP method is in one
 * configured set and its Accept header contains an entry of another set. Both sets come from
 * comma-separated init parameters read in init.
 */
package com.taobao.commons.web.servlet.filter;

import com.google.common.collect.Sets;
import com.taobao.commons.lang.StringUtil;
import com.taobao.commons.web.servlet.util.ServletRequestUtil;

import java.io.IOException;
import java.util.Collections;
import java.util.Set;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LastAccessResourceServletFilter implements Filter {

	public static final String SUPPORTED_REQUEST_ACCEPT_HEADERS_INIT_PARAM_NAME = "supported-accept-headers";
	public static final String SUPPORTED_HTTP_METHODS_INIT_PARAM_NAME = "supported-http-methods";
	public static final String LAST_ACCESS_RESOURCE_COOKIE_NAME = "last-access-resource";
	private static final String ACCEPT_HEADER_NAME = "accept";
	protected Set<String> supportedAcceptHeadersSet;
	protected Set<String> supportedHttpMethodsSet;
	private volatile boolean hasRedirected = false;

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		final String supportedContentTypes = filterConfig.getInitParameter(SUPPORTED_REQUEST_ACCEPT_HEADERS_INIT_PARAM_NAME);
		final String supportedHttpMethods = filterConfig.getInitParameter(SUPPORTED_HTTP_METHODS_INIT_PARAM_NAME);
		supportedAcceptHeadersSet = toSet(supportedContentTypes);
		supportedHttpMethodsSet = toSet(supportedHttpMethods);
	}

	/**
	 * Keeps the order of the CSV entries and drops duplicates; the returned set cannot be
	 * modified.
	 */
	private Set<String> toSet(final String csv) {
		Set<String> set = Sets.newLinkedHashSet(StringUtil.toList(csv, ","));
		return Collections.unmodifiableSet(set);
	}

	@Override
	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException,
			ServletException {
		final HttpServletRequest request = (HttpServletRequest) servletRequest;
		final HttpServletResponse response = (HttpServletResponse) servletResponse;
		final String method = request.getMethod();
		// Exact, case-sensitive match: with "GET" configured, a method reported as "get" is not
		// handled.
		if (supportedHttpMethodsSet.contains(method)) {
			for (String acceptHeader : supportedAcceptHeadersSet) {
				final String accept = request.getHeader(ACCEPT_HEADER_NAME);
				// Substring test: the entry text/html matches an Accept value of
				// text/html,application/xhtml+xml.
				if (accept != null && accept.contains(acceptHeader)) {
					final String domain = request.getServerName();
					final String requestURI = request.getRequestURI();
					Cookie newCookie = new Cookie(LAST_ACCESS_RESOURCE_COOKIE_NAME, requestURI);
					newCookie.setDomain(domain);
					newCookie.setPath("/");
					response.addCookie(newCookie);
					// The redirect target comes from the cookie the browser sent with this
					// request, not from the cookie just added; when a redirect is sent the chain
					// is skipped.
					if (executeRedirect(request, response)) {
						return;
					}
				}
			}
		}
		filterChain.doFilter(request, response);
	}

	/**
	 * The flag belongs to the filter instance and is shared by all requests: once a redirect has
	 * been sent it stays true, and later calls return false without reading cookies.
	 */
	protected boolean executeRedirect(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
		if (!hasRedirected) {
			Cookie cookie = ServletRequestUtil.getCookie(request, LAST_ACCESS_RESOURCE_COOKIE_NAME);
			if (cookie != null) {
				String uri = cookie.getValue();
				// sendRedirect cannot run on a committed response, so that case falls through to
				// the chain.
				if (isLocalPath(uri) && !response.isCommitted()) {
					response.sendRedirect(uri);
					hasRedirected = true;
					return true;
				}
			}
		}
		return false;
	}

	private static boolean isLocalPath(final String uri) {
		return uri != null && uri.startsWith("/") && !uri.startsWith("//") && !uri.startsWith("/\\");
	}

	@Override
	public void destroy() {
	}
}
