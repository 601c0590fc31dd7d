/*
 * Starts the example web application in Jetty once for the whole class, from a temporary copy of
 * stubs/webapp so tests may edit its files. It then checks its behaviour over real HTTP: cache
 * headers and ETags on static files, combined CSS, scaled images, the last-accessed-page redirect,
 * and what the listeners bind, seen through ProbeServlet. Two tests start their own server, one to
 * check placeholder resolution in the context path and one to check startup failure on a bad
 * handler list. The get, body and read helpers share the static base URL and webapp folder set in
 * startServer.
 */
package com.taobao.commons.web.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.taobao.commons.web.servlet.filter.GenericServletFilter;
import com.taobao.commons.web.servlet.listener.ThreadLocalContextBindingServletRequestListener;
import com.taobao.commons.web.servlet.util.HttpUtil;
import com.taobao.commons.web.servlet.util.ServletRequestUtil;
import com.taobao.commons.web.servlet.util.ServletUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.EnumSet;
import java.util.Map;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.servlet.DispatcherType;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The example web application (stubs/webapp, copied to a temporary folder) in a real Jetty on a
 * free port of 127.0.0.1.
 */
public class ExampleWebApplicationTest {

	private static File webapp;

	private static Server server;

	private static String base;

	@BeforeClass
	public static void startServer() throws Exception {
		webapp = Files.createTempDirectory("webapp").toFile();
		FileUtils.copyDirectory(new File("stubs/webapp"), webapp);
		// Port 0 lets the system choose a free port; the real one is read from the connector after
		// start.
		server = new Server(new InetSocketAddress("127.0.0.1", 0));
		WebAppContext context = new WebAppContext(webapp.getAbsolutePath(), "/");
		// Any startup exception then fails the class setup instead of leaving an unavailable
		// context.
		context.setThrowUnavailableOnStartupException(true);
		context.addServlet(ProbeServlet.class, "/probe");
		server.setHandler(context);
		server.start();
		base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.stop();
		FileUtils.deleteQuietly(webapp);
	}

	private static HttpURLConnection get(String path, String... headers) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(base + path).openConnection();
		// Redirects stay unfollowed so a 302 and its Location header can be asserted.
		connection.setInstanceFollowRedirects(false);
		// Headers come as name, value pairs; an odd count would index past the array.
		for (int i = 0; i < headers.length; i += 2) {
			connection.setRequestProperty(headers[i], headers[i + 1]);
		}
		return connection;
	}

	private static String body(HttpURLConnection connection) throws IOException {
		InputStream in = connection.getInputStream();
		try {
			return IOUtils.toString(in, "UTF-8");
		} finally {
			in.close();
		}
	}

	private static String read(String path) throws IOException {
		return FileUtils.readFileToString(new File(webapp, path), "UTF-8");
	}

	@Test
	public void staticFileIsServedWithCacheHeadersThen304UntilItChanges() throws Exception {
		HttpURLConnection connection = get("/css/base.css");
		assertEquals(200, connection.getResponseCode());
		assertEquals("text/css", connection.getContentType());
		// 31536000 seconds is 365 days.
		assertEquals("max-age=31536000", connection.getHeaderField("Cache-Control"));
		assertTrue(connection.getExpiration() > System.currentTimeMillis());
		assertTrue(connection.getLastModified() > 0);
		String etag = connection.getHeaderField("ETag");
		assertNotNull(etag);
		assertEquals(read("css/base.css"), body(connection));
		assertEquals(304, get("/css/base.css", "If-None-Match", etag).getResponseCode());

		File css = new File(webapp, "css/base.css");
		FileUtils.writeStringToFile(css, "p { color: red; }", "UTF-8");
		// Moving the timestamp 10 seconds forward makes the change visible even if the rewrite
		// would otherwise keep the same modification time.
		assertTrue(css.setLastModified(css.lastModified() + 10000));
		for (int i = 0; i < 2; i++) {
			// the old ETag is stale, also once the new content has been read into the cache
			connection = get("/css/base.css", "If-None-Match", etag);
			assertEquals(200, connection.getResponseCode());
			assertFalse(etag.equals(connection.getHeaderField("ETag")));
			assertEquals("p { color: red; }", body(connection));
		}
		assertEquals(404, get("/css/missing.css").getResponseCode());
		// a date that does not parse gives -1, as an absent date header does
		assertEquals(-1, HttpUtil.parseTime("yesterday"));
	}

	@Test
	public void contextPathResolvesEachPlaceholder() throws Exception {
		System.setProperty("servlet.test.folder", "stubs");
		System.setProperty("servlet.test.name", "webapp");
		Server pathServer = new Server(new InetSocketAddress("127.0.0.1", 0));
		ServletContextHandler context = new ServletContextHandler();
		// Both placeholders come from the system properties set above, so the context path
		// resolves to stubs/webapp. That is the folder the copied webapp came from, hence the same
		// content read() returns.
		context.setInitParameter("resource:context.path", "${servlet.test.folder}/${servlet.test.name}");
		FilterHolder filter = context.addFilter(GenericServletFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
		filter.setInitParameter("required-handlers-config", "file:stubs/webapp/WEB-INF/required-handlers.txt");
		pathServer.setHandler(context);
		pathServer.start();
		try {
			int port = ((ServerConnector) pathServer.getConnectors()[0]).getLocalPort();
			HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/css/layout.css").openConnection();
			assertEquals(200, connection.getResponseCode());
			assertEquals(read("css/layout.css"), body(connection));
		} finally {
			pathServer.stop();
		}
	}

	@Test
	public void cssFilesAreCombined() throws Exception {
		// After ?? the comma-separated names are served as one body, concatenated in the order
		// listed.
		HttpURLConnection connection = get("/css/??base.css,layout.css");
		assertEquals(200, connection.getResponseCode());
		assertEquals(read("css/base.css") + read("css/layout.css"), body(connection));
	}

	@Test
	public void imageIsScaledToTheSizeInItsName() throws Exception {
		// The _20x30 suffix asks for a 20 by 30 copy of sdk.png, and the scaled file is written
		// into the webapp folder.
		HttpURLConnection connection = get("/images/sdk.png_20x30.png");
		assertEquals(200, connection.getResponseCode());
		assertEquals("image/png", connection.getContentType());
		BufferedImage image = ImageIO.read(connection.getInputStream());
		assertEquals(20, image.getWidth());
		assertEquals(30, image.getHeight());
		assertTrue(new File(webapp, "images/sdk.png_20x30.png").isFile());
		// no image of size 0, nor one larger than its source (64x64)
		assertEquals(404, get("/images/sdk.png_0x30.png").getResponseCode());
		assertEquals(404, get("/images/sdk.png_65x30.png").getResponseCode());
	}

	@Test
	public void lastAccessedPageIsRememberedAndReopenedOnce() throws Exception {
		// An HTML request for /index/ stores its own path in the last-access-resource cookie.
		HttpURLConnection connection = get("/index/", "Accept", "text/html");
		assertEquals(200, connection.getResponseCode());
		assertTrue(connection.getHeaderField("Set-Cookie").startsWith("last-access-resource=/index/;"));
		assertTrue(body(connection).contains("/css/??base.css,layout.css"));

		String[] lastPage = { "Accept", "text/html", "Cookie", "last-access-resource=/css/layout.css" };
		// Each request carries only the cookie set in lastPage. The first request redirects to the
		// remembered page; the next identical one is served, so the page is reopened only once.
		connection = get("/index/", lastPage);
		assertEquals(302, connection.getResponseCode());
		assertEquals(base + "/css/layout.css", connection.getHeaderField("Location"));
		assertEquals(200, get("/index/", lastPage).getResponseCode());
	}

	/**
	 * Shows what the listeners and the util helpers give a request.
	 */
	public static class ProbeServlet extends HttpServlet {

		@Override
		protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
			// A request asking for include, when not already inside an include, dispatches to
			// /probe?included=1 and returns. The included pass prints instead, so
			// isIncludedRequest is true and the URI and query are those of the include target.
			if (request.getParameter("include") != null && !ServletRequestUtil.isIncludedRequest(request)) {
				request.getRequestDispatcher("/probe?included=1").include(request, response);
				return;
			}
			// The printed comparisons expect these context attributes to be System.getProperties()
			// and a map equal to the environment.
			Properties sysProps = ServletUtil.getAttribute(getServletContext(), "sysProps", Properties.class);
			Map<?, ?> envMap = ServletUtil.getAttribute(getServletContext(), "envMap", Map.class);
			response.getWriter().print((ThreadLocalContextBindingServletRequestListener.getRequest() == request) + " "
					+ (ServletUtil.getServletContext() == getServletContext()) + " " + (sysProps == System.getProperties()) + " "
					+ System.getenv().equals(envMap) + " " + ServletUtil.isIncludedRequest(request) + " "
					+ ServletUtil.getRequestURI(request) + "?" + ServletUtil.getRequestQueryString(request) + " "
					+ ServletRequestUtil.getCookie(request, "b").getValue());
		}
	}

	@Test
	public void listenersBindTheContextAndTheRequest() throws Exception {
		// The printed fields are: request bound to the thread, context bound, the two attributes,
		// the included flag, the URI with its query, and the value of cookie b.
		assertEquals("true true true true false /probe?a=1 2", body(get("/probe?a=1", "Cookie", "a=1; b=2")));
		assertEquals("true true true true true /probe?included=1 2", body(get("/probe?include", "Cookie", "b=2")));
	}

	@Test
	public void handlerListNamingAMissingClassIsRefused() throws Exception {
		File handlers = new File(webapp, "bad-handlers.txt");
		FileUtils.writeStringToFile(handlers, "com.example.NoSuchHandler\n", "UTF-8");
		// No connector is needed, since only startup is checked.
		Server badServer = new Server();
		ServletContextHandler context = new ServletContextHandler();
		FilterHolder filter = context.addFilter(GenericServletFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
		filter.setInitParameter("required-handlers-config", "file:" + handlers.getAbsolutePath());
		badServer.setHandler(context);
		try {
			badServer.start();
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Class \"com.example.NoSuchHandler\" is not found"));
		} finally {
			// Stopping in finally releases whatever part of the server had started.
			badServer.stop();
		}
	}
}
