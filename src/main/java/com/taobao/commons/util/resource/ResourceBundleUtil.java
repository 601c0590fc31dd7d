package com.taobao.commons.util.resource;

import com.taobao.commons.lang.ClassLoaderUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import org.apache.commons.io.IOUtils;

/**
 * {@link ResourceBundle} helpers.
 */
public abstract class ResourceBundleUtil {

	/**
	 * A properties bundle read as text in the given encoding. The base name is a directory path
	 * and a class name, as <code>META-INF/messages/a.b.C</code>: the file is then
	 * <code>META-INF/messages/a/b/C[_locale].properties</code>, found by the current class loader.
	 * 
	 * @throws java.util.MissingResourceException
	 *             when no such file exists
	 */
	public static ResourceBundle getBundle(String baseName, Locale locale, String encoding) {
		return ResourceBundle.getBundle(baseName, locale, ClassLoaderUtil.currentClassLoader(),
				new EncodedPropertiesControl(encoding));
	}

	private static class EncodedPropertiesControl extends ResourceBundle.Control {

		private final String encoding;

		EncodedPropertiesControl(String encoding) {
			this.encoding = encoding;
		}

		@Override
		public List<String> getFormats(String baseName) {
			return Collections.singletonList("java.properties");
		}

		@Override
		public ResourceBundle newBundle(String baseName, Locale locale, String format, ClassLoader loader,
				boolean reload) throws IOException {
			String bundleName = toBundleName(baseName, locale);
			// Only the class name part, after the last "/", turns its dots into folders.
			int classNameIndex = bundleName.lastIndexOf('/') + 1;
			String resourcePath = bundleName.substring(0, classNameIndex)
					+ bundleName.substring(classNameIndex).replace('.', '/') + ".properties";
			URL url = ClassLoaderUtil.getResource(loader, resourcePath);
			if (url == null) {
				return null;
			}
			InputStream inputStream = url.openStream();
			try {
				return new PropertyResourceBundle(new InputStreamReader(inputStream, encoding));
			} finally {
				IOUtils.closeQuietly(inputStream);
			}
		}

	}

}
