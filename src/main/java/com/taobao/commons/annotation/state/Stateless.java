/*
 * Memberless marker for type declarations only; CLASS retention records it in bytecode, yet
 * reflection cannot read it at runtime.
 */
package com.taobao.commons.annotation.state;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
public @interface Stateless {

}
