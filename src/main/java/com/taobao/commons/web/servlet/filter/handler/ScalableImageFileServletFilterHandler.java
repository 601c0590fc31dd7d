/*
 * Keeps the parent's accept and handle logic but backs them with an ImageFileServletModule built
 * on the same context path.
 */
package com.taobao.commons.web.servlet.filter.handler;

import com.taobao.commons.web.servlet.ImageFileServletModule;

import javax.servlet.FilterConfig;
import javax.servlet.ServletException;

public class ScalableImageFileServletFilterHandler extends ResourceFileServletFilterHandler {

	@Override
	protected void doInit(FilterConfig filterConfig) throws ServletException {
		module = new ImageFileServletModule(contextPath);
	}

}
