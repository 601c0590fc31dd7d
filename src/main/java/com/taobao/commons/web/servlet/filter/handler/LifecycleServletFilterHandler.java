/*
 * Declares a pair of callbacks, preFilter and postFilter; each gets the request, the response and
 * the filter config and may throw IOException or ServletException. The interface is separate from
 * ServletFilterHandler.
 */
package com.taobao.commons.web.servlet.filter.handler;

import java.io.IOException;

import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public interface LifecycleServletFilterHandler {

	void preFilter(ServletRequest request,ServletResponse response, FilterConfig filterConfig)throws IOException, ServletException ;
	
	void postFilter(ServletRequest request,ServletResponse response,  FilterConfig filterConfig)throws IOException, ServletException ;
}
