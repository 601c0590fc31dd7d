/*
 * Works out a Locale from a file name by stripping any leading path and reading the
 * underscore-separated part just before the extension; a name without such a part gives the JVM
 * default locale.
 */
package com.taobao.commons.io;

import java.io.File;
import java.util.Locale;

import javax.annotation.Nonnull;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;

/**
 * 文件目录工具类
 *
 */
public abstract class FilenameUtil {

    /**
     * 获取 {@code fileName} 本地化 {@link Locale}
     *
     * @param fileName
     * @return
     */
    @Nonnull
    public static Locale getLocale(String fileName) {
        Locale locale = null;
        /*
         * 优先剔除路径中的表达式结构的文件标示
         */
        String name = fileName;
        // Everything up to the last "/" is cut on every platform, but the backslash separator is
        // cut only on Windows, since File.separator is "/" elsewhere.
        while (StringUtils.contains(name, "/")) {
            name = StringUtils.substringAfter(name, "/");
        }
        if (SystemUtils.IS_OS_WINDOWS) {
            while (StringUtils.contains(name, File.separator)) {
                name = StringUtils.substringAfter(name, File.separator);
            }
        }

        // substringBetween takes the text from the first "_" up to the next "." after it, so
        // "msg_en_US.v2.xml" gives "en_US"; no "_" or no later "." yields null and the default
        // locale.
        String localeLabel = StringUtils.substringBetween(name, "_", ".");
        if (StringUtils.isEmpty(localeLabel)) {
            locale = Locale.getDefault();
        } else {
            String[] localeElements = StringUtils.split(localeLabel, '_');
            // Parts of the base name before the language are left out: "error_code_zh_CN.xml" gives
            // zh, CN. The last part is kept as the language when none is a language code.
            String[] isoLanguages = Locale.getISOLanguages();
            int languageIndex = 0;
            // The loop stops one short of the end, so at least the last element is always kept as
            // the language.
            while (languageIndex < localeElements.length - 1
                    && !ArrayUtils.contains(isoLanguages, localeElements[languageIndex].toLowerCase(Locale.ENGLISH))) {
                languageIndex++;
            }
            localeElements = (String[]) ArrayUtils.subarray(localeElements, languageIndex, localeElements.length);
            int localeElementsSize = localeElements.length;
            // For example, "a/b/msg_en_US_POSIX.xml" gives three elements and takes the default
            // branch, Locale("en", "US", "POSIX"); with more than three elements, only the last
            // three are used.
            switch (localeElementsSize) {
            default:
                locale = new Locale(localeElements[localeElementsSize - 3],
                        localeElements[localeElementsSize - 2], localeElements[localeElementsSize - 1]);
                break;
            case 2:
                locale = new Locale(localeElements[0], localeElements[1]);
                break;
            case 1:
                locale = new Locale(localeElements[0]);
                break;
            }
        }
        return locale;
    }

}
