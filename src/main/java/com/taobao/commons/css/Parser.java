/*
 * Turns one style file into a StyleFileInfo with its parsed rules and messages.
 */
package com.taobao.commons.css;

import java.io.File;

public interface Parser {
	public StyleFileInfo parse(File sourcePath);
}
