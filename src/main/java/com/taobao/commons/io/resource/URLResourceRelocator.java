/*
 * Copies the resource a URL points to into a destination directory by dispatching on the URL's
 * protocol to a handler. Handlers are found once, when the class loads, and indexed by the
 * protocol each one reports. execute looks up the handler for this URL and lets it do the copying.
 */
package com.taobao.commons.io.resource;

import com.google.common.collect.Maps;
import com.taobao.commons.lang.ServiceLoaderUtil;
import com.taobao.commons.util.message.CallerClassMessage;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class URLResourceRelocator {

	private static final Map<String, URLResourceRelocatorHandler> urlResourceRelocatorHandlerMap;
	static {
		// If two handlers report the same protocol, the later one in the list replaces the earlier
		// one.
		Map<String, URLResourceRelocatorHandler> _urlResourceRelocatorHandlerMap = Maps.newHashMap();
		List<URLResourceRelocatorHandler> urlResourceRelocatorHandlerList = ServiceLoaderUtil.loadServicesList(URLResourceRelocatorHandler.class);
		for (URLResourceRelocatorHandler urlResourceRelocatorHandler : urlResourceRelocatorHandlerList) {
			String protocol = urlResourceRelocatorHandler.getProtocol();
			_urlResourceRelocatorHandlerMap.put(protocol, urlResourceRelocatorHandler);
		}
		urlResourceRelocatorHandlerMap = Collections.unmodifiableMap(_urlResourceRelocatorHandlerMap);
	}

	private static final CallerClassMessage defaultMessage = CallerClassMessage.DEFAULT;

	protected final URL resourceURL;

	protected final File destination;

	protected final String protocol;

	public URLResourceRelocator(URL resourceURL, File destination) {
		this.resourceURL = resourceURL;
		this.destination = destination;
		// Read once here, so a null URL fails at construction with a NullPointerException.
		this.protocol = resourceURL.getProtocol();
	}

	public File execute() throws IOException {
		URLResourceRelocatorHandler urlResourceRelocatorHandler = urlResourceRelocatorHandlerMap.get(protocol);
		// An unknown protocol, e.g. "http" when no handler reports it, fails with an IOException
		// whose text comes from the "handler.not.found" message.
		if (urlResourceRelocatorHandler == null) {
			String className = URLResourceRelocatorHandler.class.getName();
			String message = defaultMessage.getMessage("handler.not.found", className, protocol, className);
			throw new IOException(message);
		}
		return urlResourceRelocatorHandler.handle(resourceURL, destination);
	}

}
