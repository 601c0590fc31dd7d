/*
 * Contract for copying a URL resource of one protocol into a destination and returning the
 * location of the copy.
 */
package com.taobao.commons.io.resource;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.annotation.Nonnull;

public interface URLResourceRelocatorHandler {

	File handle(URL resourceURL, File destination) throws IOException;

	@Nonnull
	String getProtocol();

}
