/*
 * Drives the static ResourceFilesCache through one file's life: added and read, rewritten with a
 * later modification time so the same entry reports itself modified and gets a new id, then
 * deleted; a second file is then read while caching is disabled. Because the cache is static
 * state, caching is enabled again in a finally block.
 */
package com.taobao.commons.io.file.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A cached file's content is read once, and read again with a new id after the file changes,
 * the way the servlet modules use the cache.
 */
public class ResourceFilesCacheTest {

	@Rule
	public TemporaryFolder temporaryFolder = new TemporaryFolder();

	private static String read(ResourceFile<byte[]> resourceFile) {
		return new String(ResourceFilesCache.read(resourceFile), StandardCharsets.UTF_8);
	}

	@Test
	public void readsAgainAfterChange() throws Exception {
		File file = temporaryFolder.newFile("a.css");
		Files.write(file.toPath(), "one".getBytes(StandardCharsets.UTF_8));

		ResourceFile<byte[]> resourceFile = ResourceFilesCache.add(file);
		assertSame(resourceFile, ResourceFilesCache.get(file));
		assertEquals("one", read(resourceFile));
		byte[] cached = resourceFile.getModel();
		// The very same array comes back, so a read by File is served from the cached entry's
		// model.
		assertSame(cached, ResourceFilesCache.read(file));
		String id = resourceFile.getId();

		Files.write(file.toPath(), "two".getBytes(StandardCharsets.UTF_8));
		// Two seconds later makes sure the change is seen even with coarse file times.
		assertTrue(file.setLastModified(file.lastModified() + 2000));
		// Adding a file already cached returns its existing entry instead of a new one.
		assertSame(resourceFile, ResourceFilesCache.add(file));
		assertTrue(resourceFile.isModified());
		assertNotEquals(id, resourceFile.regenerateID());
		assertEquals("two", read(resourceFile));
		// Reading loaded the new content, after which the entry no longer counts as modified.
		assertFalse(resourceFile.isModified());

		assertTrue(file.delete());
		// A deleted file reads as an empty array rather than an exception.
		assertEquals(0, ResourceFilesCache.read(file).length);

		File uncached = temporaryFolder.newFile("b.css");
		Files.write(uncached.toPath(), "three".getBytes(StandardCharsets.UTF_8));
		ResourceFilesCache.disableCache();
		try {
			assertEquals("three", new String(ResourceFilesCache.read(uncached), StandardCharsets.UTF_8));
			// While caching is disabled a read does not put the file into the cache.
			assertFalse(ResourceFilesCache.contains(uncached));
		} finally {
			ResourceFilesCache.enableCache();
		}
	}
}
