/*
 * A runtime exception that names an error by module, major code and minor code. The constructor
 * builds the key from the three codes, then resolves the localized message, reference URL and
 * label once through ErrorCodes. After that the getters only return the stored values. The second
 * constructor uses the JVM default locale at the moment of construction.
 */
package com.taobao.commons.error.code;

import com.taobao.commons.annotation.ReadOnly;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nonnull;

/**
 * Error Code base Exception
 * 
 * @see ErrorCode
 */
public class ErrorCodeException extends RuntimeException {

    private static final long serialVersionUID = -5001686677701907997L;

    private final String errorCodeKey;

    private final String moduleErrorCode;
    private final int majorErrorCode;
    private final int minorErrorCode;

    /**
     * Kept here rather than passed to the superclass constructor. getMessage is overridden to
     * return it.
     */
    private final String message;

    @Nonnull
    @ReadOnly
    private final List<Object> argumentsList;

    private final Locale locale;

    private final String referenceURL;
    private final String errorCodeLabel;

    public ErrorCodeException(Locale locale, String moduleErrorCode, int majorErrorCode, int minorErrorCode, Object... arguments)
            throws NullPointerException {
        this.locale = locale;
        this.moduleErrorCode = moduleErrorCode;
        this.majorErrorCode = majorErrorCode;
        this.minorErrorCode = minorErrorCode;
        // Arrays.asList wraps the varargs array without copying and gives a fixed-size list. An
        // explicit null array throws NullPointerException.
        this.argumentsList = Arrays.asList(arguments);

        // The key must be computed first, because the next three lookups all use it.
        this.errorCodeKey = ErrorCodes.toErrorCodeKey(moduleErrorCode, majorErrorCode, minorErrorCode);
        this.message = ErrorCodes.getErrorCodeMessage(locale, errorCodeKey, arguments);
        this.referenceURL = ErrorCodes.getErrorCodeReferenceURL(locale, errorCodeKey);
        this.errorCodeLabel = ErrorCodes.getErrorCodeLabel(locale, errorCodeKey);
    }

    public ErrorCodeException(String moduleErrorCode, int majorErrorCode, int minorErrorCode, Object... arguments) throws NullPointerException {
        this(Locale.getDefault(), moduleErrorCode, majorErrorCode, minorErrorCode, arguments);
    }

    /**
     * get error code key
     */
    public String getErrorCodeKey() {
        return errorCodeKey;
    }

    public String getModuleErrorCode() {
        return moduleErrorCode;
    }

    public int getMajorErrorCode() {
        return majorErrorCode;
    }

    public int getMinorErrorCode() {
        return minorErrorCode;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public List<Object> getArgumentsList() {
        return argumentsList;
    }

    public Locale getLocale() {
        return locale;
    }

    public String getReferenceURL() {
        return referenceURL;
    }

    public String getErrorCodeLabel() {
        return errorCodeLabel;
    }
}
