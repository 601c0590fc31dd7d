/*
 * Relocates a file-protocol resource by copying the directory it names into the destination under
 * the same name. For example, a URL for /a/res is copied to destination/res, and that directory is
 * returned.
 */
package com.taobao.commons.io.resource;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.annotation.Nonnull;

import org.apache.commons.io.FileUtils;

public class FileURLResourceRelocatorHandler implements URLResourceRelocatorHandler {

	public File handle(URL resourceURL, File destination) throws IOException {
		File resourceDirectory = FileUtils.toFile(resourceURL);
		String directoryName = resourceDirectory.getName();
		File targetDirectory = new File(destination, directoryName);
		FileUtils.copyDirectory(resourceDirectory, targetDirectory);
		return targetDirectory;
	}

	@Nonnull
	public String getProtocol() {
		return "file";
	}

}
