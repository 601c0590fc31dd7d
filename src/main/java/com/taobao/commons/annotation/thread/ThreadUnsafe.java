/*
 * Memberless marker for parameters, fields and types; with no Retention given, CLASS applies.
 */
package com.taobao.commons.annotation.thread;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target({ElementType.PARAMETER, ElementType.FIELD, ElementType.TYPE })
public @interface ThreadUnsafe {

}
