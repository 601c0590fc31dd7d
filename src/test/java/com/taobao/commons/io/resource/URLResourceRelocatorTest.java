/*
 * Copies a folder URL into a destination folder with URLResourceRelocator, once for a classpath
 * folder reached through a file URL and once for a jar: URL into a jar written on the fly; an http
 * URL must fail with an IOException whose message names the handler service to add. execute()
 * returns the copy, a folder inside the destination named after the source's last path segment,
 * e.g. "conf" for the jar URL ending in "!/conf".
 */
package com.taobao.commons.io.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A classpath folder (with a space in its path) and a folder inside a jar are copied out
 * through the handlers named in META-INF/services.
 */
public class URLResourceRelocatorTest {

	@Rule
	public TemporaryFolder temporaryFolder = new TemporaryFolder();

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void copiesClasspathFolderOut() throws Exception {
		// The class loader returns the space as %20 in this URL, so the relocator has to decode it
		// to find the folder on disk.
		URL folder = getClass().getClassLoader().getResource("io relocator");
		File destination = temporaryFolder.newFolder("out");
		File copy = new URLResourceRelocator(folder, destination).execute();
		assertEquals(new File(destination, "io relocator"), copy);
		// The expected text includes the trailing newline stored in the test resource.
		assertEquals("relocated\n", read(new File(copy, "sub/b.txt")));
	}

	@Test
	public void copiesJarFolderOut() throws Exception {
		File jar = temporaryFolder.newFile("lib.jar");
		JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
		// "config-other" begins with the letters "conf", so it checks that only entries below
		// "conf/" are copied, not names that merely share the prefix.
		for (String name : new String[] { "conf/", "conf/a.txt", "other/b.txt", "config-other/x.txt" }) {
			out.putNextEntry(new JarEntry(name));
			// Each file holds its own entry name as content, so the check below shows which entry
			// was copied; the folder entry stays empty.
			out.write(name.endsWith("/") ? new byte[0] : name.getBytes(StandardCharsets.UTF_8));
		}
		// Closing writes the jar's central directory, which the jar: URL needs before it can be
		// read.
		out.close();
		File destination = temporaryFolder.newFolder("out");
		File copy = new URLResourceRelocator(new URL("jar:" + jar.toURI() + "!/conf"), destination).execute();
		assertEquals(new File(destination, "conf"), copy);
		assertEquals("conf/a.txt", read(new File(copy, "a.txt")));
		assertFalse(new File(destination, "other").exists());
		assertFalse(new File(destination, "config-other").exists());
	}

	@Test
	public void refusesUnsupportedProtocol() throws Exception {
		try {
			new URLResourceRelocator(new URL("http://localhost/conf/"), temporaryFolder.getRoot()).execute();
			fail();
		} catch (IOException e) {
			// The whole message is compared, so any change to its wording must be made here too.
			assertEquals("No " + URLResourceRelocatorHandler.class.getName() + " for the protocol \"http\": name an"
					+ " implementation in META-INF/services/" + URLResourceRelocatorHandler.class.getName(), e.getMessage());
		}
	}
}
