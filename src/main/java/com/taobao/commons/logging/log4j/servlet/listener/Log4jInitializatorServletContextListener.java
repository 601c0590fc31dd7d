/*
 * Configures Log4j when the web application starts and releases it when the application stops. At
 * startup it builds a Log4jInitializator, tries to configure it from the servlet context, and
 * falls back to the default setup. It then stores the initializer as a context attribute, which is
 * the only state linking startup to shutdown. At shutdown it reads that attribute back, calls
 * destory on it and removes it.
 */
package com.taobao.commons.logging.log4j.servlet.listener;

import com.taobao.commons.logging.log4j.Log4jInitializator;
import com.taobao.commons.web.servlet.util.ServletUtil;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

public class Log4jInitializatorServletContextListener implements ServletContextListener {

	public void contextInitialized(ServletContextEvent sce) {
		ServletContext servletContext = sce.getServletContext();
		try {
			Log4jInitializator log4jInitializator = new Log4jInitializator();
			// fall back to the default configuration when the context provides none
			if (!log4jInitializator.init(servletContext)) {
				log4jInitializator.initDefault();
			}
			servletContext.setAttribute(Log4jInitializator.CONTEXT_ATTRIBUTE_NAME, log4jInitializator);
		} catch (IOException e) {
			// An IOException from init or initDefault is only written to the container log. The
			// attribute then stays unset, so contextDestroyed finds null and skips destory.
			servletContext.log("初始化Log4j失败", e);
		}
	}

	public void contextDestroyed(ServletContextEvent sce) {
		ServletContext servletContext = sce.getServletContext();
		Log4jInitializator log4jInitializator = ServletUtil.getAttribute(servletContext, Log4jInitializator.CONTEXT_ATTRIBUTE_NAME, Log4jInitializator.class);
		if(log4jInitializator != null) {
			log4jInitializator.destory();
		}
		log4jInitializator = null;
		servletContext.removeAttribute(Log4jInitializator.CONTEXT_ATTRIBUTE_NAME);
	}
}
