/*
 * Makes the current request reachable from any code on the thread handling it. The request-start
 * event stores the ServletRequest in the shared ThreadLocalContext under CONTEXT_KEY, the static
 * getRequest reads it back, and the request-end event removes that one key. All three go through
 * one singleton context, so getRequest answers only for the calling thread and can return null, as
 * its annotation marks.
 */
package com.taobao.commons.web.servlet.listener;

import com.taobao.commons.util.thread.ThreadLocalContext;

import javax.annotation.Nullable;
import javax.servlet.ServletRequest;
import javax.servlet.ServletRequestEvent;
import javax.servlet.ServletRequestListener;
import javax.servlet.http.HttpServletRequest;

/**
 * Web请求的ServletRequest与当前线程上下文绑定的请求监听器。
 * <p>
 * 可在想在任何时候都访问当前请求时使用。
 * 
 * @see com.taobao.commons.util.thread.ThreadLocalContext
 * @see javax.servlet.ServletRequestListener
 * 
 */
public class ThreadLocalContextBindingServletRequestListener implements ServletRequestListener
{

	private static final ThreadLocalContext threadLocalContext = ThreadLocalContext.getSingleton();

	/**
	 * 请求Servlet在线程上下文中的键。
	 */
	public static final String CONTEXT_KEY = HttpServletRequest.class.getName();

	/**
	 * 构造函数。
	 */
	public ThreadLocalContextBindingServletRequestListener()
	{
		// do nothing
	}

	@Nullable
	public static HttpServletRequest getRequest()
	{
		return threadLocalContext.get(HttpServletRequest.class);
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * 此方法线程安全。
	 */
	public void requestDestroyed(ServletRequestEvent event)
	{
		threadLocalContext.remove(CONTEXT_KEY);
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * 此方法线程安全。
	 */
	public void requestInitialized(ServletRequestEvent event)
	{
		final ServletRequest request = event.getServletRequest();
		// The request is stored as given, without a cast to HttpServletRequest.
		threadLocalContext.set(CONTEXT_KEY, request);
	}
}
