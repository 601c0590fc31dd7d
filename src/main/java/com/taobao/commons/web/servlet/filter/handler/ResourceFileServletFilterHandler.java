/*
 * Serves a file through a ResourceFileServletModule rooted at the context path. A GET or HEAD
 * request is accepted only when the module maps it to a source file, and handling hands the whole
 * response to the module's service method. Subclasses swap in another module in doInit and keep
 * this lookup and serving.
 */
package com.taobao.commons.web.servlet.filter.handler;

import com.taobao.commons.web.servlet.ResourceFileServletModule;

import java.io.File;
import java.io.IOException;

import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ResourceFileServletFilterHandler extends AbstractResourceFileHttpServletFilterHandler {

	protected ResourceFileServletModule module;

	@Override
	protected void doInit(FilterConfig filterConfig) throws ServletException {
		this.module = new ResourceFileServletModule(contextPath);
	}

	@Override
	protected boolean doAccept(final HttpServletRequest request, final FilterConfig filterConfig) throws ServletException, IOException {
		final File resourceFile = module.getRequestSourceFile(request);
		return resourceFile != null;
	}

	@Override
	protected void handle(HttpServletRequest request, HttpServletResponse response, FilterConfig filterConfig) throws ServletException, IOException {
		module.service(request, response);
	}
}
