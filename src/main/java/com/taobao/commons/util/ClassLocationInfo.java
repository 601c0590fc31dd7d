package com.taobao.commons.util;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * Where a class was loaded from: its jar file or classes folder.
 */
public class ClassLocationInfo {

	private final URL location;

	public ClassLocationInfo(Class<?> type) {
		this.location = type.getProtectionDomain().getCodeSource().getLocation();
	}

	/**
	 * The decoded file-system path, like "/home/lib/x.jar" or "/project/target/classes".
	 */
	public String getPath() {
		try {
			return new File(location.toURI()).getPath();
		} catch (URISyntaxException e) {
			throw new IllegalStateException(location.toString(), e);
		}
	}
}
