/*
 * Contract for checking an object and returning its collected outcomes, with or without a
 * caller-supplied context map.
 */
package com.taobao.commons.validator;

import java.util.Map;

public interface Validator<T, R> {

	ValidationResults<R> validate(T validatedObject, Map<String, Object> context) throws NullPointerException, IllegalArgumentException, RuntimeException;

	ValidationResults<R> validate(T validatedObject) throws NullPointerException, RuntimeException;

}
