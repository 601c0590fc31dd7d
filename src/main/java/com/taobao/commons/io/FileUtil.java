package com.taobao.commons.io;

import com.taobao.commons.lang.BaseUtil;
import com.taobao.commons.lang.URLUtil;

import java.io.File;

import org.apache.commons.lang.SystemUtils;

/**
 * {@link java.io.File} 工具类
 *
 */
public class FileUtil extends BaseUtil {

    /**
     * 支持相对路径的获取和表示形式, System.getProperty("user.dir") + "src/f1/f2/" --> src/f1/f2/c.jsp
     *
     * @param baseFile 基路径文件, 父目录
     * @param targetFile 目标文件
     * @return 相对 {@code baseFile} 的相对路径<br>
     *         或 null <br />
     *         if {@code baseFile} not include {@code targetFile}
     */
    public static String relativePath(File baseFile, File targetFile) {
        // Both paths are made absolute so a relative base and an absolute target can still be
        // compared.
        String baseFilePath = baseFile.getAbsolutePath();
        String targetFilePath = targetFile.getAbsolutePath();
        // The base must lead the target path as whole folder names, so "base2/c.jsp" is not under
        // "base". Only that leading base path is cut off before the result is normalized.
        if (!targetFile.getAbsoluteFile().toPath().startsWith(baseFile.getAbsoluteFile().toPath())) {
            return null;
        }
        // TODO 目前只考虑目标文件在baseFilePath 下. 否则需要考虑 ../之类
        return URLUtil.normalizePath(SystemUtils.FILE_SEPARATOR + targetFilePath.substring(baseFilePath.length()));
    }

}
