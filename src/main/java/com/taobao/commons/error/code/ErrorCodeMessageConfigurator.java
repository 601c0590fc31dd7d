package com.taobao.commons.error.code;

import com.taobao.commons.io.FilenameUtil;

import java.net.URL;
import java.util.Locale;

/**
 * 错误代码消息配置器
 * 
 * @see ClasspathErrorCodeMessageXmlConfigFileLoader
 * 
 */
public class ErrorCodeMessageConfigurator {
    /**
     * Registers one error-code XML file given by URL. Its locale is derived by FilenameUtil from
     * the URL's full external form, and the parsed ErrorCode is added under that locale. Any parse
     * failure propagates to the caller.
     */
    public static void configure(URL errorCodeMessageConfigURL) throws IllegalArgumentException, Exception {
        String protocol = errorCodeMessageConfigURL.getProtocol();
        if ("file".equals(protocol) || // 文件系统协议
                "jar".equals(protocol) // JAR协议
        ) {
            String name = errorCodeMessageConfigURL.toExternalForm();
            Locale locale = FilenameUtil.getLocale(name);
            ErrorCode errorCode = ErrorCodes.parseErrorCode(errorCodeMessageConfigURL);
            ErrorCodes.addErrorCode(locale, errorCode);
        } else {
            // Every protocol except file and jar is refused before anything is parsed.
            String message = String.format("错误代码消息配置URL协议[%s]不支持，仅支持jar和file！", protocol);
            throw new IllegalArgumentException(message);
        }
    }
}
