/*
 * Contract for turning a path string into a File under a parent.
 */
package com.taobao.commons.io.resources.resolver;

import java.io.File;

public interface PathResolver {
	public File resolveFilePath(File parent, String path);
}
