/*
 * Contract that GenericServletFilter relies on: init is called once with the filter config when
 * the handler is loaded, accept claims a request, and handle writes the response for a claimed
 * request in place of the filter chain.
 */
package com.taobao.commons.web.servlet.filter.handler;

import java.io.IOException;

import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public interface ServletFilterHandler {

	void init(FilterConfig filterConfig) throws ServletException;

	boolean accept(final ServletRequest request, final FilterConfig filterConfig) throws ServletException, IOException;

	void handle(ServletRequest request, ServletResponse response, FilterConfig filterConfig) throws ServletException, IOException;
}
