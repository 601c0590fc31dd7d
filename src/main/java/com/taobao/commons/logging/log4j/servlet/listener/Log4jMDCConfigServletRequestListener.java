/*
 * For each incoming request, builds a Log4jMDC from the HTTP request and stores it under one
 * attribute on the servlet context, not on the request. When the request ends, it reads that
 * attribute back and clears it.
 */
package com.taobao.commons.logging.log4j.servlet.listener;

import com.taobao.commons.logging.log4j.Log4jMDC;
import com.taobao.commons.web.servlet.util.ServletUtil;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequestEvent;
import javax.servlet.ServletRequestListener;
import javax.servlet.http.HttpServletRequest;

public class Log4jMDCConfigServletRequestListener implements ServletRequestListener{
	
	public void requestInitialized(ServletRequestEvent event) {
		ServletContext servletContext = event.getServletContext();
		// The cast assumes an HTTP request; any other request type throws ClassCastException.
		HttpServletRequest request = (HttpServletRequest)event.getServletRequest();
		Log4jMDC log4jMDC = new Log4jMDC(request);
		servletContext.setAttribute(Log4jMDC.CONTEXT_ATTRIBUTE_NAME, log4jMDC);
	}

	public void requestDestroyed(ServletRequestEvent event) {
		ServletContext servletContext = event.getServletContext();
		Log4jMDC log4jMDC = ServletUtil.getAttribute(servletContext, Log4jMDC.CONTEXT_ATTRIBUTE_NAME, Log4jMDC.class);
		// This relies on requestInitialized having stored the attribute; a missing attribute would
		// throw NullPointerException here.
		log4jMDC.clear();
	}

}
