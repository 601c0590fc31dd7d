/*
 * Builds small jars in a temporary folder and runs them through JarUtil: filtering entries,
 * finding which jar on a class loader holds a resource, reading one entry by jar URL, and
 * extracting all or some entries. Other tests check that no file handle to the jar stays open and
 * that an entry path leading above the target is refused.
 */
package com.taobao.commons.util.jar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.taobao.commons.util.filter.FilterMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A jar made here, filtered, located, extracted and read through JarUtil.
 */
public class JarUtilTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Names ending in a slash become directory entries with no data; any other entry holds the
	 * text content of plus its name, which later asserts compare.
	 */
	private File makeJar(String name, String... entryNames) throws Exception {
		File jar = folder.newFile(name);
		JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
		for (String entryName : entryNames) {
			out.putNextEntry(new JarEntry(entryName));
			if (!entryName.endsWith("/")) {
				out.write(("content of " + entryName).getBytes("UTF-8"));
			}
		}
		out.close();
		return jar;
	}

	private static final JarUtil.JarEntryFilter UNDER_R = new JarUtil.JarEntryFilter() {
		public boolean accept(JarEntry jarEntry) {
			return jarEntry.getName().startsWith("r/");
		}
	};

	@Test
	public void jarIsFilteredLocatedExtractedAndRead() throws Exception {
		File jar = makeJar("lib.jar", "r/", "r/a.txt", "r/sub/", "r/sub/b.txt", "other.txt");
		JarFile jarFile = new JarFile(jar);
		// Four entries pass, the r/ directory included, returned in the order they were written.
		List<JarEntry> entries = JarUtil.filter(jarFile, UNDER_R);
		assertEquals(4, entries.size());
		assertEquals("r/", entries.get(0).getName());
		jarFile.close();

		// A null parent keeps the search to this one jar, away from the test classpath.
		URLClassLoader classLoader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, null);
		// Canonical paths are compared because the returned path may differ in form from the temp
		// file path.
		assertEquals(jar.getCanonicalPath(), new File(JarUtil.getJarAbsolutePath(classLoader, "r/a.txt")).getCanonicalPath());
		assertEquals(1, JarUtil.getJarAbsolutePathsList(classLoader, "r/sub/b.txt").size());
		assertNull(JarUtil.getJarAbsolutePath(classLoader, "r/none.txt"));

		URL entryURL = new URL("jar:" + jar.toURI().toURL() + "!/r/sub/b.txt");
		assertEquals("r/sub/b.txt", JarUtil.getRelativePath(entryURL));
		InputStream inputStream = JarUtil.getFileInputStream(entryURL);
		assertEquals("content of r/sub/b.txt", IOUtils.toString(inputStream, "UTF-8"));
		inputStream.close();
		try {
			JarUtil.getFileInputStream(new URL("jar:" + jar.toURI().toURL() + "!/r/sub/"));
			fail("a directory is not a file");
		} catch (IllegalArgumentException expected) {
		}

		File all = folder.newFolder("all");
		JarUtil.extract(jar, all);
		assertEquals("content of other.txt", FileUtils.readFileToString(new File(all, "other.txt"), "UTF-8"));
		File some = folder.newFolder("some");
		// In AND mode with the single filter, only names under r/ are written.
		JarUtil.extract(jar, some, FilterMode.AND, UNDER_R);
		assertTrue(new File(some, "r/sub/b.txt").isFile());
		assertFalse(new File(some, "other.txt").exists());

		assertTrue(JarFileFilter.SINGLETON.accept(jar));
		assertFalse(JarFileFilter.SINGLETON.accept(new File(all, "other.txt")));
	}

	private static int openHandles(File file) throws Exception {
		int count = 0;
		// Each /proc/self/fd link points to a file this process holds open, so counting links to
		// the jar counts its open handles; the Assume skips the test where /proc is absent.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			count += fd.getCanonicalPath().equals(file.getCanonicalPath()) ? 1 : 0;
		}
		return count;
	}

	@Test
	public void jarIsClosedAfterUse() throws Exception {
		Assume.assumeTrue(new File("/proc/self/fd").isDirectory());
		File jar = makeJar("closed.jar", "r/", "r/a.txt");
		JarUtil.extract(jar, folder.newFolder("out"));
		try {
			JarUtil.getFileInputStream(new URL("jar:" + jar.toURI().toURL() + "!/r/"));
			fail("a directory is not a file");
		} catch (IllegalArgumentException expected) {
		}
		// Even the refused directory read must leave the jar closed.
		assertEquals(0, openHandles(jar));
		JarUtil.getFileInputStream(new URL("jar:" + jar.toURI().toURL() + "!/r/a.txt")).close();
		assertEquals(0, openHandles(jar));
	}

	@Test
	public void entryOutsideTheTargetIsRefused() throws Exception {
		// The entry name ../escaped.txt would resolve one level above the target, so extraction
		// must throw and write nothing there.
		File jar = makeJar("evil.jar", "../escaped.txt");
		File target = folder.newFolder("target");
		try {
			JarUtil.extract(jar, target);
			fail("an entry outside the target directory must be refused");
		} catch (java.io.IOException expected) {
		}
		assertFalse(new File(folder.getRoot(), "escaped.txt").exists());
	}

}
