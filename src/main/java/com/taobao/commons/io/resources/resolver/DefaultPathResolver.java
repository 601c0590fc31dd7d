/*
 * Resolves a configured path string to a File, relative to a base directory unless the path is
 * absolute.
 */
package com.taobao.commons.io.resources.resolver;

import java.io.File;

import org.apache.commons.lang.StringUtils;

public class DefaultPathResolver implements PathResolver {

	/**
	 * 实现规则 1.如果path为空白,则返回baseDirectory.<br/>
	 * 2.如果path是绝对路径,则忽略baseDirectory参数.<br/>
	 * 3.如果path是相对路径,则参考参数baseDirectory的值<br/>
	 * 4.如果path是相对路径且path为“.”,则baseDirectory是什么,就返回什么
	 * 
	 */
	@Override
	public File resolveFilePath(File baseDirectory, String path) {

		if (StringUtils.isBlank(path)) {
			return baseDirectory;
		}

		File targetFile = new File(path);

		if (!targetFile.isAbsolute()) {
			if (".".equals(path)) {
				targetFile = baseDirectory;
			} else {

				// Example: base /app and path conf/x give /app/conf/x; a null base leaves the path
				// relative.
				targetFile = new File(baseDirectory, path);// 这里不检查baseDirectory
			}
		}

		return targetFile;
	}
}
