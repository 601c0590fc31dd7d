/*
 * Narrows Filter to Class objects so that class filters share one type.
 */
package com.taobao.commons.util.filter;

public interface ClassFilter extends Filter<Class<?>> {

}
