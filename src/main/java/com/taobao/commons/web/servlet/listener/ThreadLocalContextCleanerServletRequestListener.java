/*
 * Clears every value in the shared ThreadLocalContext for the current thread when a request ends
 * and does nothing at request start, so values left by one request do not reach the next request
 * handled on that thread.
 */
package com.taobao.commons.web.servlet.listener;

import com.taobao.commons.util.thread.ThreadLocalContext;

import javax.servlet.ServletRequestEvent;
import javax.servlet.ServletRequestListener;

/**
 * 线程本地上下文清理请求监听器。在请求结束时清理线程本地上下文上的全部值，避免遗留值影响后面的请求处理。
 * 
 * @see com.taobao.commons.util.thread.ThreadLocalContext
 * @see javax.servlet.ServletRequestListener
 * 
 */
public class ThreadLocalContextCleanerServletRequestListener implements ServletRequestListener
{

	private final ThreadLocalContext threadLocalContext = ThreadLocalContext.getSingleton();

	/**
	 * 构造函数。
	 */
	public ThreadLocalContextCleanerServletRequestListener()
	{
		// do nothing
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * 此方法线程安全。
	 */
	public void requestDestroyed(ServletRequestEvent sre)
	{
		// Drops all keys, including ones bound by other listeners or utilities, not just a single
		// entry.
		threadLocalContext.remove();
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * 此方法线程安全。
	 */
	public void requestInitialized(ServletRequestEvent sre)
	{
		// do nothing
	}
}
