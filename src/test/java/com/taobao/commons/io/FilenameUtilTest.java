package com.taobao.commons.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.util.Locale;

import org.junit.Test;

/**
 * Locales from file names, and paths relative to a base folder.
 */
public class FilenameUtilTest {

	@Test
	public void localeFromFileName() {
		assertEquals(new Locale("zh", "CN"), FilenameUtil.getLocale("messages_zh_CN.properties"));
		// folders do not count, only the file's own name
		assertEquals(new Locale("en"), FilenameUtil.getLocale("jar:file:/lib/my_app.jar!/error_en.xml"));
		assertEquals(new Locale("en", "US", "WIN"), FilenameUtil.getLocale("a_b_en_US_WIN.xml"));
		assertEquals(Locale.getDefault(), FilenameUtil.getLocale("/my_dir/errors.xml"));
		// an underscore in the base name is not part of the locale
		assertEquals(new Locale("zh", "CN"), FilenameUtil.getLocale("error_code_zh_CN.xml"));
	}

	@Test
	public void relativePathInsideBaseOnly() {
		File base = new File("base");
		assertEquals("/src/f1/c.jsp", FileUtil.relativePath(base, new File(base, "src/f1/c.jsp")));
		assertNull(FileUtil.relativePath(base, new File("other/c.jsp")));
		assertNull(FileUtil.relativePath(base, new File("base2/c.jsp")));
	}
}
