package com.taobao.commons.io.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Files are recognised by the magic numbers of META-INF/file-type-mapping.xml, the types of
 * the file's own extension tried first.
 */
public class FileTypeUtilTest {

	private static final byte[] PNG = { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n', 0, 0 };
	private static final byte[] ZIP = { 'P', 'K', 3, 4, 20, 0 };

	@Rule
	public TemporaryFolder temporaryFolder = new TemporaryFolder();

	private File file(String name, byte[] content) throws Exception {
		File file = temporaryFolder.newFile(name);
		Files.write(file.toPath(), content);
		return file;
	}

	@Test
	public void recognisesFilesByMagicNumbers() throws Exception {
		assertEquals("png", FileTypeUtil.getFileType(file("logo.png", PNG)).getExtension());
		// the content decides, whatever the name says
		assertEquals("png", FileTypeUtil.getFileType(file("logo.dat", PNG)).getExtension());
		assertEquals("pdf", FileTypeUtil.getFileType(file("doc", "%PDF-1.4".getBytes(StandardCharsets.UTF_8))).getExtension());
		// zip and jar share magic numbers: the file's extension chooses between them
		assertEquals("jar", FileTypeUtil.getFileType(file("lib.jar", ZIP)).getExtension());
		assertEquals("zip", FileTypeUtil.getFileType(file("lib.zip", ZIP)).getExtension());
		assertEquals("gif", FileTypeUtil.getFileType(new ByteArrayInputStream("GIF89a".getBytes(StandardCharsets.UTF_8))).getExtension());
		// a stream without mark support is matched from its start for every type too
		try (InputStream in = new FileInputStream(file("a.pdf", "%PDF-1.4".getBytes(StandardCharsets.UTF_8)))) {
			assertEquals("pdf", FileTypeUtil.getFileType(in).getExtension());
		}
	}

	@Test
	public void unknownOrMissingFilesHaveNoType() throws Exception {
		assertNull(FileTypeUtil.getFileType(file("notes.txt", "hello".getBytes(StandardCharsets.UTF_8))));
		assertNull(FileTypeUtil.getFileType(file("empty.png", new byte[0])));
		assertNull(FileTypeUtil.getFileType(new File(temporaryFolder.getRoot(), "missing.png")));
	}
}
