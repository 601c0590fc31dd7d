/*
 * Configures log4j through Log4jInitializator from a classpath resource, a file and a URL,
 * checking each by the level it sets on its own logger name, since log4j keeps levels globally. It
 * then checks refusals: a missing resource, a null URL and a file with an unsupported extension.
 * Config files are written into a per-test temporary folder.
 */
package com.taobao.commons.logging.log4j;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Log4jInitializatorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File write(String name, String text) throws IOException {
		File file = new File(folder.getRoot(), name);
		FileUtils.writeStringToFile(file, text, "UTF-8");
		return file;
	}

	@Test
	public void configuresFromClasspathFileAndURL() throws IOException {
		Log4jInitializator initializator = new Log4jInitializator();
		// A String argument names a classpath resource.
		initializator.init("com/taobao/commons/logging/log4j/log4j-test.xml");
		assertTrue(initializator.isInitialized());
		assertEquals(Level.DEBUG, Logger.getLogger("initializator.xml").getLevel());

		// The file's extension selects the properties format; init reports success with true.
		assertTrue(initializator.init(write("a.properties", "log4j.logger.initializator.file=ERROR\n")));
		assertEquals(Level.ERROR, Logger.getLogger("initializator.file").getLevel());

		URL url = write("b.properties", "log4j.logger.initializator.url=WARN\n").toURI().toURL();
		assertTrue(initializator.init(url));
		assertEquals(Level.WARN, Logger.getLogger("initializator.url").getLevel());
	}

	@Test
	public void refusesUnknownOrMissingConfig() throws IOException {
		Log4jInitializator initializator = new Log4jInitializator();
		// destory, as the method is named, is called first so the initializator starts out not
		// initialized.
		initializator.destory();
		// A missing resource returns normally, without an exception.
		initializator.init("com/taobao/commons/logging/log4j/absent.xml");
		assertFalse(initializator.init((URL) null));
		try {
			// The .txt file holds valid properties text yet is refused with an IOException, and
			// none of it is applied.
			initializator.init(write("log4j.txt", "log4j.logger.initializator.txt=DEBUG\n"));
			fail();
		} catch (IOException expected) {
			assertFalse(initializator.isInitialized());
			assertEquals(null, Logger.getLogger("initializator.txt").getLevel());
		}
	}
}
