/*
 * Ties the web application's lifetime to ServletUtil: when the container initializes the context,
 * the event's ServletContext goes to ServletUtil.initServletContext, and when it destroys the
 * context, the same ServletContext goes to ServletUtil.removeServletContext.
 */
package com.taobao.commons.web.servlet.listener;

import com.taobao.commons.web.servlet.util.ServletUtil;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * 在启动Web容器时初始化ServletContext的ClassLoader上的上下文。
 * <p>
 * 在关闭Web容器时清理ServletContext的ClassLoader上的上下文。
 * 
 * @see javax.servlet.ServletContextListener
 * 
 */
public class ClassLoaderContextBindingServletContextListener implements ServletContextListener
{

	/**
	 * 构造函数。
	 */
	public ClassLoaderContextBindingServletContextListener()
	{
		super();
	}

	public void contextInitialized(ServletContextEvent event)
	{
		final ServletContext servletContext = event.getServletContext();

		ServletUtil.initServletContext(servletContext);
	}

	public void contextDestroyed(ServletContextEvent event)
	{
		final ServletContext servletContext = event.getServletContext();

		// Runs with the same ServletContext object the init call received, which keeps the two
		// calls paired over one application lifetime.
		ServletUtil.removeServletContext(servletContext);
	}
}
