/*
 * Orders ErrorCode objects by module name, then by order number. ErrorCode.compareTo delegates
 * here.
 */
package com.taobao.commons.error.code;

import java.util.Comparator;

class ErrorCodeComparator implements Comparator<ErrorCode> {
    static final Comparator<ErrorCode> SINGLETON = new ErrorCodeComparator();

    private ErrorCodeComparator() {
    }

    @Override
    public int compare(ErrorCode errorCode, ErrorCode errorCode2) {
        // Both modules must be non-null, or String.compareTo throws NullPointerException.
        int c = errorCode.module.compareTo(errorCode2.module);
        if (c == 0) {
            // The difference gives the sign directly. For example, orders 3 and 10 give -7. Within
            // the unsigned-short range of 0 to 65535 it cannot overflow.
            return errorCode.order - errorCode2.order;
        } else {
            return c;
        }
    }
}
