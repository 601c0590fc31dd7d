/*
 * Handles GET and HEAD requests whose query string begins with
 * CombinedResourceFilesServletModule.COMBINED_QUERY_STRING_SEPARATOR. It serves them through a
 * CombinedResourceFilesServletModule built on the context path, which replaces the inherited
 * module, so the inherited handle uses it. A request with no query string is never accepted.
 */
package com.taobao.commons.web.servlet.filter.handler;

import com.taobao.commons.web.servlet.CombinedResourceFilesServletModule;

import java.io.IOException;

import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;

public class CombinedResourceFilesServletFilterHandler extends ResourceFileServletFilterHandler {

	@Override
	protected void doInit(FilterConfig filterConfig) throws ServletException {
		module = new CombinedResourceFilesServletModule(contextPath);
	}

	@Override
	protected boolean doAccept(final HttpServletRequest request, final FilterConfig filterConfig) throws ServletException,
			IOException {
		final String queryString = request.getQueryString();
		return queryString != null
				&& queryString.startsWith(CombinedResourceFilesServletModule.COMBINED_QUERY_STRING_SEPARATOR);
	}
}
