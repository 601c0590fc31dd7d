/*
 * Checks ErrorCodes lookups of message patterns, labels and reference URLs, keyed as
 * MODULE-major-minor, against error-code XML resources on the test class path. It also checks
 * ErrorCodeMessageConfigurator, which adds one file by URL. Tests that change the context class
 * loader or a system property restore them in finally blocks, so later tests see the original
 * settings.
 */
package com.taobao.commons.error.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.xml.bind.JAXBException;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ErrorCodesTest {

	@Rule
	public TemporaryFolder temporaryFolder = new TemporaryFolder();

	/**
	 * The document has one major code 1 with one minor code 1, so its key is MODULE-1-1, its label
	 * "MODULE label", and its message the given pattern.
	 */
	private static String errorCodeXml(String module, String pattern) {
		return "<error-code module='" + module + "' order='1' xmlns='http://www.taobao.com/commons/error-code-messages'>"
				+ "<major-code value='1'><minor-code value='1' label='" + module + " label'><message-pattern>" + pattern
				+ "</message-pattern></minor-code></major-code></error-code>";
	}

	/**
	 * A fresh class loader over the test class path and two jars, so that ErrorCodes is used there
	 * for the first time, with schema validation on.
	 */
	@Test
	public void loadsFolderAndJarOnFirstUse() throws Exception {
		List<URL> urls = new ArrayList<URL>();
		for (String path : System.getProperty("java.class.path").split(File.pathSeparator)) {
			urls.add(new File(path).toURI().toURL());
		}
		// two jars, each with a file of the same name
		for (String module : new String[] {"JAR", "JAR2"}) {
			File jar = temporaryFolder.newFile(module + ".jar");
			JarOutputStream jarOutputStream = new JarOutputStream(new FileOutputStream(jar));
			// The bytes written after this loop go into the last entry opened, jar.xml, while both
			// directory entries stay empty. Both jars use the same entry name, so finding JAR-1-1
			// and JAR2-1-1 shows that each jar is read.
			for (String name : new String[] {"error-code/", "error-code/messages/", "error-code/messages/jar.xml"}) {
				jarOutputStream.putNextEntry(new JarEntry(name));
			}
			jarOutputStream.write(errorCodeXml(module, "From the jar: %s").getBytes("UTF-8"));
			jarOutputStream.close();
			urls.add(jar.toURI().toURL());
		}
		// The parent is the system loader's parent, so ErrorCodes is loaded again from the class
		// path URLs rather than delegated, and starts with fresh static state.
		ClassLoader classLoader = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getSystemClassLoader().getParent());

		Thread thread = Thread.currentThread();
		ClassLoader contextClassLoader = thread.getContextClassLoader();
		// This is set before ErrorCodes is loaded in the new loader and is restored afterwards,
		// together with the validation property.
		thread.setContextClassLoader(classLoader);
		System.setProperty(ErrorCodes.ERROR_CODE_MESSAGE_SCHEMA_VALIDATION_KEY, "true");
		try {
			// Reflection is needed because ErrorCodes from the new loader is a different class
			// from the one this test refers to directly.
			Method getErrorCodeMessage = classLoader.loadClass(ErrorCodes.class.getName())
					.getMethod("getErrorCodeMessage", String.class, Object[].class);
			// The Object[] is passed as the method's single varargs argument.
			assertEquals("Order 7 does not exist!", getErrorCodeMessage.invoke(null, "ORDER-10-1", new Object[] {7}));
			assertEquals("From the jar: x", getErrorCodeMessage.invoke(null, "JAR-1-1", new Object[] {"x"}));
			assertEquals("From the jar: y", getErrorCodeMessage.invoke(null, "JAR2-1-1", new Object[] {"y"}));
		} finally {
			System.clearProperty(ErrorCodes.ERROR_CODE_MESSAGE_SCHEMA_VALIDATION_KEY);
			thread.setContextClassLoader(contextClassLoader);
		}
	}

	@Test
	public void looksUpMessageLabelAndReferenceURL() {
		Locale locale = Locale.getDefault();
		// The overload taking a module, a major code and a minor code names the same key as the
		// string "ORDER-10-1".
		assertEquals("Order 42 does not exist!", ErrorCodes.getErrorCodeMessage(locale, "ORDER", 10, 1, new Object[] {42}));
		assertEquals("Order not found", ErrorCodes.getErrorCodeLabel(locale, "ORDER", 10, 1));
		assertEquals("http://localhost/errors/order-10-1", ErrorCodes.getErrorCodeReferenceURL(locale, "ORDER", 10, 1));
		// from pay/order.xml, a file with the same name in a sub-folder
		assertEquals("Payment 5 refused", ErrorCodes.getErrorCodeMessage("PAY-2-2", 5));
		// from order_de.xml, a file of another locale in the same folder
		assertEquals("Bestellung 42 fehlt!", ErrorCodes.getErrorCodeMessage(Locale.GERMAN, "ORDER-10-1", 42));

		// "A-1" fills the pattern's placeholder. The exception also carries the key and the label.
		ErrorCodeException exception = ErrorCodes.newErrorCodeException("ORDER", 10, 1, "A-1");
		assertEquals("ORDER-10-1", exception.getErrorCodeKey());
		assertEquals("Order A-1 does not exist!", exception.getMessage());
		assertEquals("Order not found", exception.getErrorCodeLabel());

		// unknown key
		assertNull(ErrorCodes.getErrorCodeMessage("ORDER-10-2"));
		assertNull(ErrorCodes.getErrorCodeLabel(locale, "ORDER", 10, 2));
		// An unknown module still gives an exception, and its message is null.
		assertNull(ErrorCodes.newErrorCodeException("NONE", 1, 1).getMessage());
	}

	/**
	 * The locale comes from the file name; the default locale finds codes of its language, its own
	 * first.
	 */
	@Test
	public void configuresOneMoreFile() throws Exception {
		String language = Locale.getDefault().getLanguage();
		// The locale comes from the file name, here the default language with the country ZZ. The
		// default locale finds it through the shared language, while country YY does not.
		File file = temporaryFolder.newFile("extra_" + language + "_ZZ.xml");
		FileUtils.writeStringToFile(file, errorCodeXml("EXTRA", "Extra %d"), "UTF-8");
		ErrorCodeMessageConfigurator.configure(file.toURI().toURL());

		assertEquals("Extra 3", ErrorCodes.getErrorCodeMessage("EXTRA-1-1", 3));
		assertEquals("Extra 3", ErrorCodes.getErrorCodeMessage(new Locale(language, "ZZ"), "EXTRA-1-1", 3));
		assertNull(ErrorCodes.getErrorCodeMessage(new Locale(language, "YY"), "EXTRA-1-1", 3));

		// This file is named after the full default locale. After it is added, the default locale
		// gets "Exact 3" instead of "Extra 3", so an exact locale match wins over a match on
		// language alone.
		File exact = temporaryFolder.newFile("extra_" + Locale.getDefault() + ".xml");
		FileUtils.writeStringToFile(exact, errorCodeXml("EXTRA", "Exact %d"), "UTF-8");
		ErrorCodeMessageConfigurator.configure(exact.toURI().toURL());
		assertEquals("Exact 3", ErrorCodes.getErrorCodeMessage("EXTRA-1-1", 3));
	}

	/**
	 * One folder holds no file for its locale, the other has a space in its path.
	 */
	@Test
	public void loadsMoreFolders() throws Exception {
		// This folder stays empty and so holds no file for any locale.
		temporaryFolder.newFolder("more", "messages");
		File file = new File(temporaryFolder.newFolder("with space"), "space.xml");
		FileUtils.writeStringToFile(file, errorCodeXml("SPACE", "Space %s"), "UTF-8");
		Thread thread = Thread.currentThread();
		ClassLoader contextClassLoader = thread.getContextClassLoader();
		// The loader over the temporary root delegates to the previous context loader, so the
		// existing resources are still found.
		thread.setContextClassLoader(new URLClassLoader(new URL[] {temporaryFolder.getRoot().toURI().toURL()}, contextClassLoader));
		try {
			ErrorCodes.loadErrorCodeMessageXmlConfigResourcePaths("/more/messages/", "/with space/");
		} finally {
			thread.setContextClassLoader(contextClassLoader);
		}
		assertEquals("Space 1", ErrorCodes.getErrorCodeMessage("SPACE-1-1", 1));
	}

	@Test
	public void refusesWhatIsNoErrorCodeFile() throws Exception {
		try {
			// fail() is reached only if configure returns. A file that is not an error-code
			// document gives a JAXBException, and an http URL gives an IllegalArgumentException.
			ErrorCodeMessageConfigurator.configure(getClass().getResource("/error-code/messages/not-error-code.xml"));
			fail();
		} catch (JAXBException expected) {
		}
		try {
			ErrorCodeMessageConfigurator.configure(new URL("http://localhost/order.xml"));
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}
}
