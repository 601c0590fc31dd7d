/*
 * Splits an include or exclude value on the separator into a protocol and a path. With two or more
 * pieces, the constant positions supply the protocol and the path. With one piece, the default
 * protocol applies and that piece is the path. Blank input yields no pieces, so resolvePath throws
 * while resolveProtocol falls back to the default.
 */
package com.taobao.commons.io.resources.util;

import com.google.common.collect.Maps;
import com.taobao.commons.io.resources.constants.XcludeConstants;
import com.taobao.commons.lang.BaseUtil;
import com.taobao.commons.util.message.CallerClassMessage;

import java.util.Map;

import javax.annotation.Nonnull;

import org.apache.commons.lang.StringUtils;

public abstract class XcludeUtil extends BaseUtil {

    /**
     * Shared zero-length result returned in place of null.
     */
    static final String[] EMPTY_XCLUDE_VALUES = new String[0];

    private static final CallerClassMessage defaultMessage = CallerClassMessage.DEFAULT;

    @Nonnull
    public static String resolveProtocol(String value) {
        String[] values = resolveXcludeValues(value);
        int valuesLength = values.length;
        String protocol = null;
        if (valuesLength > 1) {
            protocol = values[XcludeConstants.PROTOCOL_INDEX];
        } else {
            protocol = XcludeConstants.DEFAULT_XCLUDE_PROTOCOL;
        }
        return protocol;
    }

    /**
     * The chosen piece is trimmed. A blank piece, or no pieces at all, throws
     * IllegalArgumentException.
     */
    public static String resolvePath(String value) throws IllegalArgumentException {
        String[] values = resolveXcludeValues(value);
        int valuesLength = values.length;
        String path = null;
        if (valuesLength > 1) {
            path = values[XcludeConstants.PATH_INDEX];
        } else if (valuesLength > 0) {
            path = values[XcludeConstants.NO_PROTOCOL_PATH_INDEX];
        }
        if (StringUtils.isNotBlank(path)) {
            return path.trim();
        }
        String message = defaultMessage.getMessage("xclude.value.must.not.empty");
        throw new IllegalArgumentException(message);
    }

    public static Map<String, String> resolveParametersMap(String value) throws IllegalArgumentException {
        resolveXcludeValues(value);
        return Maps.newHashMap();
    }

    @Nonnull
    public static String[] resolveXcludeValues(String value) {
        String[] values = EMPTY_XCLUDE_VALUES;
        if (StringUtils.isNotBlank(value)) {
            // Each character of the separator counts as a delimiter, and adjacent delimiters count
            // as one, so empty pieces never appear.
            values = StringUtils.split(value, XcludeConstants.XCLUDE_VALUE_SEPARATOR);
            if (values == null) {
                values = EMPTY_XCLUDE_VALUES;
            }
        }
        return values;
    }

}
