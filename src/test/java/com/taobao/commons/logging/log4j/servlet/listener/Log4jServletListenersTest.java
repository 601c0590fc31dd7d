/*
 * Runs the log4j servlet listeners inside an embedded Jetty server whose LocalConnector answers
 * requests in memory, without a network port. Each test first configures the context handler and
 * its listeners, then start() sets the temporary folder as resource base, wires connector and
 * handler, and starts the server; @After stops it. The cases cover the context listener
 * configuring log4j from a context parameter and undoing it at shutdown, a servlet's own init
 * parameters combined with the context's config location, Log4jMDC on a thread with no values, and
 * the request listener filling the MDC for a request's log lines and clearing it afterwards.
 */
package com.taobao.commons.logging.log4j.servlet.listener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.taobao.commons.logging.log4j.Log4jInitializator;
import com.taobao.commons.logging.log4j.Log4jMDC;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequestEvent;
import javax.servlet.ServletRequestListener;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.MDC;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.WriterAppender;
import org.eclipse.jetty.server.LocalConnector;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The listeners in a Jetty 9.4 web application, answering requests through its in-memory connector. */
public class Log4jServletListenersTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * JUnit makes a new test instance per test, so each test gets its own server, connector and
	 * context.
	 */
	private final Server server = new Server();

	private final LocalConnector connector = new LocalConnector(server);

	private final ServletContextHandler context = new ServletContextHandler();

	private ServletContext start() throws Exception {
		// The resource base makes "/WEB-INF/log4j.properties" resolve to the file written in the
		// temporary folder.
		context.setResourceBase(folder.getRoot().getPath());
		server.addConnector(connector);
		server.setHandler(context);
		// Listeners and servlets marked for loading run during start, so all parameters and
		// listeners must be set before calling it.
		server.start();
		return context.getServletContext();
	}

	@After
	public void stop() throws Exception {
		server.stop();
	}

	@Test
	public void configuresFromContextParamAndDestroys() throws Exception {
		FileUtils.writeStringToFile(new File(folder.getRoot(), "WEB-INF/log4j.properties"),
				"log4j.logger.listener.context=DEBUG\n", "UTF-8");
		context.setInitParameter("log4j:config.location", "/WEB-INF/log4j.properties");
		// The compressor settings given here are read back below as 2, MINUTES and false.
		context.setInitParameter("log4:backup.log.compress.time.interval", "2");
		context.setInitParameter("log4:backup.log.compress.time.unit", "MINUTES");
		context.setInitParameter("log4:delete.backup.log.after.compress", "false");
		context.addEventListener(new Log4jInitializatorServletContextListener());
		ServletContext servletContext = start();

		assertEquals(Level.DEBUG, Logger.getLogger("listener.context").getLevel());
		Log4jInitializator initializator = (Log4jInitializator) servletContext.getAttribute("log4j.initializator");
		assertTrue(initializator.isInitialized());
		assertEquals(2L, initializator.getBackupLogFileCompressTimeInterval());
		assertEquals(TimeUnit.MINUTES, initializator.getBackupLogFileCompressTimeUnit());
		assertFalse(initializator.isDeletedOriginalBackupFilesAfterCompress());

		// Stopping the server destroys the context, after which the listener has shut log4j down
		// and removed its attribute; @After stops the server again.
		server.stop();
		assertFalse(initializator.isInitialized());
		assertNull(servletContext.getAttribute("log4j.initializator"));
	}

	@Test
	public void servletParamsKeepTheirCompressorSettingsWithTheContextLocation() throws Exception {
		FileUtils.writeStringToFile(new File(folder.getRoot(), "WEB-INF/log4j.properties"),
				"log4j.logger.listener.servlet=DEBUG\n", "UTF-8");
		context.setInitParameter("log4j:config.location", "/WEB-INF/log4j.properties");
		// Created by the test so its state can be checked after the servlet has initialised it.
		final Log4jInitializator initializator = new Log4jInitializator();
		ServletHolder holder = new ServletHolder(new HttpServlet() {
			public void init() throws ServletException {
				try {
					initializator.init(getServletConfig());
				} catch (IOException e) {
					throw new ServletException(e);
				}
			}
		});
		// Only the delete setting is given to the servlet; the config location still comes from
		// the context parameter.
		holder.setInitParameter("log4:delete.backup.log.after.compress", "false");
		// Init order 0 makes Jetty initialise the servlet during start, so init has run before
		// start returns.
		holder.setInitOrder(0);
		context.addServlet(holder, "/*");
		start();
		assertEquals(Level.DEBUG, Logger.getLogger("listener.servlet").getLevel());
		assertFalse(initializator.isDeletedOriginalBackupFilesAfterCompress());
	}

	@Test
	public void mdcOnAThreadWithoutValues() throws Exception {
		// The MDC is thread-local, so clearing it gives this thread a start with no values.
		MDC.clear();
		Log4jMDC mdc = new Log4jMDC(start());
		// removeVariable and clear return the Log4jMDC, so the calls chain.
		assertNull(mdc.removeVariable("a").getVariable("a"));
		assertTrue(mdc.clear().getVariableNames().isEmpty());
	}

	@Test
	public void requestLogLinesCarryMDCValuesClearedAfterwards() throws Exception {
		StringWriter log = new StringWriter();
		final Logger logger = Logger.getLogger("listener.request");
		logger.setLevel(Level.INFO);
		// Without additivity the line reaches only this appender, so the log holds just this
		// logger's output.
		logger.setAdditivity(false);
		logger.addAppender(new WriterAppender(new PatternLayout(
				"%X{app}|%X{request.method}|%X{request.uri}|%X{request.query.string}|%m%n"), log));
		// Starts as "unset" so a listener that never ran differs from null, which means an empty
		// MDC.
		final AtomicReference<Object> left = new AtomicReference<Object>("unset");
		// Becomes the MDC key "app", which the layout prints first.
		context.setInitParameter("log4j.MDC.param:app", "demo");
		context.addEventListener(new ServletRequestListener() {
			public void requestInitialized(ServletRequestEvent event) {
			}

			// destroyed after the MDC listener, which is added later
			public void requestDestroyed(ServletRequestEvent event) {
				// Records what is left in the MDC after the MDC listener's own requestDestroyed,
				// or null when nothing is left.
				left.set(MDC.getContext().isEmpty() ? null : MDC.getContext());
			}
		});
		context.addEventListener(new Log4jMDCConfigServletRequestListener());
		context.addServlet(new ServletHolder(new HttpServlet() {
			protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
				logger.info("served");
			}
		}), "/*");
		start();
		try {
			connector.getResponse("GET /page?a=1 HTTP/1.0\r\n\r\n");
		} finally {
			logger.removeAllAppenders();
		}
		// Fields in layout order: context value, method, URI, query string, message.
		assertEquals("demo|GET|/page|a=1|served", log.toString().trim());
		assertNull(left.get());
	}
}
