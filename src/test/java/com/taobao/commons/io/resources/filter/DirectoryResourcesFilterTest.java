/*
 * Checks DirectoryResourcesFilter against the rules in resources.xml beside the test class, over a
 * fixed tree of ten empty files built in a fresh temporary folder before each test. select runs
 * one rule by its id and turns each returned File into a path relative to the base, e.g.
 * base/web/index.txt becomes "web/index.txt" and a folder's trailing slash is dropped. The paths
 * go into a sorted set, so results compare without regard to order. PrefixHandler is a java
 * include whose filter takes its prefix from the context set with addContext.
 */
package com.taobao.commons.io.resources.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.taobao.commons.io.resources.handler.XcludeIOFileFilterHandler;

import java.io.File;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.io.filefilter.AbstractFileFilter;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DirectoryResourcesFilterTest {

	/**
	 * Accepts the files below (not directly in) the base directory whose names start with the
	 * context's "prefix".
	 */
	public static class PrefixHandler implements XcludeIOFileFilterHandler {
		@Override
		public IOFileFilter handle(final File baseDirectory, Map<String, String> parameters,
				Map<String, Object> context) {
			// The prefix is read when handle runs, so addContext has to be called before filter.
			final String prefix = (String) context.get("prefix");
			return new AbstractFileFilter() {
				@Override
				public boolean accept(File file) {
					// With prefix "m": mod1/m1.txt and web/deep/more.txt pass, while mod1 and mod2
					// fail because their parent is the base directory.
					return file.getName().startsWith(prefix) && !baseDirectory.equals(file.getParentFile());
				}
			};
		}
	}

	@Rule
	public TemporaryFolder temporaryFolder = new TemporaryFolder();

	private File base;

	private DirectoryResourcesFilter filter;

	@Before
	public void setUp() throws Exception {
		base = temporaryFolder.getRoot();
		for (String path : new String[] { "app.txt", "app.css", "bak.txt", "readme.log", "web/index.txt",
				"web/site.css", "web/deep/more.txt", "mod1/m1.txt", "mod1/lib/x.jar", "mod2/m2.txt" }) {
			File file = new File(base, path);
			// Creates the missing parent folders such as web/deep before the file.
			file.getParentFile().mkdirs();
			assertTrue(file.createNewFile());
		}
		filter = new DirectoryResourcesFilter(getClass().getResource("resources.xml"));
	}

	private Set<String> select(String resourceID) {
		Set<String> paths = new TreeSet<String>();
		for (File file : filter.filter(resourceID, base)) {
			// URI relativizing yields forward slashes on every platform; a folder's URI ends in
			// "/", which the regex strips.
			paths.add(base.toURI().relativize(file.toURI()).getPath().replaceAll("/$", ""));
		}
		return paths;
	}

	private static Set<String> set(String... paths) {
		return new TreeSet<String>(Arrays.asList(paths));
	}

	@Test
	public void selectsByWildcardsExcludesAndSubDirectory() {
		assertEquals(set("app.css", "app.txt", "web/deep/more.txt", "web/index.txt"), select("wildcards"));
	}

	@Test
	public void combinesRulesByCondition() {
		assertEquals(set("app.txt", "bak.txt"), select("conditions"));
	}

	@Test
	public void resolvesIncludesPathVariableFromTheParentSelection() {
		// Folders appear in the result too, here mod1, mod2 and web themselves.
		assertEquals(set("mod1", "mod2", "web", "mod1/lib/x.jar", "web/deep/more.txt"), select("variable"));
		// ${all} under a parent with includes alone takes those includes
		assertEquals(select("variable"), select("all-variable"));
	}

	@Test
	public void javaIncludeRunsHandlerWithContext() {
		filter.addContext("prefix", "m");
		assertEquals(set("mod1/m1.txt", "mod2/m2.txt", "web/deep/more.txt"), select("java"));
	}

	@Test
	public void unknownResourceIdSelectsNothingAndUnknownProtocolFails() {
		// An unknown id yields an empty result rather than an error.
		assertTrue(filter.filter("no-such-id", base).isEmpty());
		try {
			filter.filter("unknown-protocol", base);
			fail();
		} catch (IllegalArgumentException expected) {
			assertEquals("Unsupported protocol \"nosuch\".", expected.getMessage());
		}
		try {
			// The "_directory" context key is refused as reserved.
			filter.addContext("_directory", base);
			fail();
		} catch (IllegalArgumentException expected) {
			assertTrue(expected.getMessage().contains("reserved"));
		}
	}
}
