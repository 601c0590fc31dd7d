/*
 * Declares an empty class with no fields or methods.
 */
package com.taobao.commons.logging.log4j.util;

public class Log4jBackupLogFileDecompressor {
}
