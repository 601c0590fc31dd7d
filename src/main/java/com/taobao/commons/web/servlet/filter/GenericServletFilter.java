/*
 * Dispatches each request to the first configured handler that accepts it, and otherwise passes
 * the request down the chain. ServletFilterHandlersInitializer loads the handlers once at init
 * from the required-handlers-config init parameter. Without that parameter the list is empty, so
 * every request goes straight to the chain.
 */
package com.taobao.commons.web.servlet.filter;

import com.taobao.commons.web.servlet.filter.handler.ServletFilterHandler;
import com.taobao.commons.web.servlet.filter.handler.ServletFilterHandlersInitializer;

import java.io.IOException;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class GenericServletFilter implements Filter {

	protected List<ServletFilterHandler> servletFilterHandlersLists;

	protected FilterConfig filterConfig;

	/**
	 * Final so the order stays fixed: the config is stored first because handler loading reads it,
	 * then the handlers are built, then the subclass hook init() runs with both in place.
	 */
	@Override
	public final void init(FilterConfig filterConfig) throws ServletException {
		this.filterConfig = filterConfig;
		initServletFilterHandlersLists();
		init();
	}

	protected void init() throws ServletException {
	}

	protected void initServletFilterHandlersLists() throws ServletException {
		ServletFilterHandlersInitializer servletFilterHandlersInitializer = new ServletFilterHandlersInitializer();
		try {
			servletFilterHandlersInitializer.init(filterConfig);
		} catch (Exception e) {
			throw new ServletException(e.getMessage(), e.getCause());
		}
		servletFilterHandlersLists = servletFilterHandlersInitializer.getServletFilterHandlersLists();
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		boolean next = true;
		// List order decides priority; only the first accepting handler runs, and it alone writes
		// the response while the chain is skipped.
		for (final ServletFilterHandler servletFilterHandler : servletFilterHandlersLists) {
			if (servletFilterHandler.accept(request, filterConfig)) {
				servletFilterHandler.handle(request, response, filterConfig);
				next = false;
				break;
			}
		}
		if (next) {
			chain.doFilter(request, response);
		}
	}

	@Override
	public void destroy() {
		servletFilterHandlersLists.clear();
		servletFilterHandlersLists = null;
	}
}
