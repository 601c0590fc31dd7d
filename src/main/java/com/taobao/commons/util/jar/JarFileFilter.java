/*
 * Commons IO file filter that accepts a file when java.util.jar.JarFile can open it, which holds
 * for any readable zip archive; the jar is closed again at once.
 */
package com.taobao.commons.util.jar;

import java.io.File;
import java.io.IOException;
import java.util.jar.JarFile;

import org.apache.commons.io.filefilter.IOFileFilter;

public class JarFileFilter implements IOFileFilter {

	public static final JarFileFilter SINGLETON = new JarFileFilter();

	protected JarFileFilter() {
		// protect constructor
	}

	@Override
	public boolean accept(File file) {
		boolean accept = false;
		JarFile jarFile = null;
		try {
			jarFile = new JarFile(file);
			accept = true;
		} catch (IOException e) {
			// Any IOException, such as from a directory or a missing file, means rejection.
			accept = false;
		} finally {
			if (jarFile != null) {
				try {
					jarFile.close();
				} catch (IOException e) {
				}
			}
		}
		return accept;
	}

	@Override
	public boolean accept(File dir, String name) {
		return accept(new File(dir, name));
	}

}
