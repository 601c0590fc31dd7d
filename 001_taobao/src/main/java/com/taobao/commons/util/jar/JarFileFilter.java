package com.taobao.commons.util.jar;

import java.io.File;
import java.io.IOException;
import java.util.jar.JarFile;

import org.apache.commons.io.filefilter.IOFileFilter;

public class JarFileFilter implements IOFileFilter {

	public static final JarFileFilter SINGLETON = new JarFileFilter();
	
	protected JarFileFilter(){
		
	}
	
	@Override
	public boolean accept(File file) {
		// 当文件是一个jar包时
		boolean accept = false;
		
		JarFile jarFile = null;
		try {
			// Acceptance means the file opens as a jar; the name or extension is not checked, and
			// directories fail.
			jarFile = new JarFile(file);
			accept = true;
		} catch (IOException ignored) {
			accept = false;
		} finally {
			// Closed at once so the test holds no file handle.
			if (jarFile != null) {
				try {
					jarFile.close();
				} catch (IOException ignored) {
				}
			}
		}
		
		return accept;
	}

	@Override
	public boolean accept(File dir, String name) {
		return this.accept(new File(dir, name));
	}

}
