/*
 * Publishes the JVM's system properties and environment variables as ServletContext attributes at
 * startup, under the names held by the two constants, and removes both attributes at shutdown. Any
 * code that can reach the context, such as a page reading the application-scope attributes
 * sysProps and envMap, can read them between those two events.
 */
package com.taobao.commons.web.servlet.listener;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * 将System属性及环境变量映射表绑定在ServletContext上下文中的系统上下文监听器。
 * <p>
 * <code>SystemVariablesServletContextListener</code>在启动时填充System属性和环境变量映射表，在关闭时清理这些系统属性和环境变量映射表。
 * 
 * @see javax.servlet.ServletContextListener
 * 
 */
public class SystemVariablesServletContextListener implements ServletContextListener
{

	public static final String SYSTEM_PROPERTIES_ATTRIBUTE_NAME = "sysProps";

	public static final String ENV_MAP_ATTRIBUTE_NAME = "envMap";

	/**
	 * 构造函数。
	 */
	public SystemVariablesServletContextListener()
	{
		// do nothing
	}

	public void contextInitialized(ServletContextEvent event)
	{
		final ServletContext servletContext = event.getServletContext();

		// System.getProperties() is the live Properties object, so later System.setProperty calls
		// show through this attribute; System.getenv() is an unmodifiable map.
		servletContext.setAttribute(SYSTEM_PROPERTIES_ATTRIBUTE_NAME, System.getProperties());
		servletContext.setAttribute(ENV_MAP_ATTRIBUTE_NAME, System.getenv());
	}

	public void contextDestroyed(ServletContextEvent event)
	{
		final ServletContext servletContext = event.getServletContext();

		servletContext.removeAttribute(SYSTEM_PROPERTIES_ATTRIBUTE_NAME);
		servletContext.removeAttribute(ENV_MAP_ATTRIBUTE_NAME);
	}
}
