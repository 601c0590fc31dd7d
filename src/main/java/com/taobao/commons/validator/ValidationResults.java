/*
 * Defines a mutable collection of validation outcomes. add and remove return a results set so
 * calls can be chained, and each clear returns how many entries it removed. The queries filter by
 * status, while isValid and getValue sum up the whole set.
 */
package com.taobao.commons.validator;

import java.util.List;

public interface ValidationResults<R> {

	ValidationResults<R> add(ValidationResult<R> result, ValidationResult<R>... others)
			throws NullPointerException;

	ValidationResults<R> add(ValidationResults<R> otherResults) throws NullPointerException;

	ValidationResults<R> remove(ValidationResult<R> result, ValidationResult<R>... others)
			throws NullPointerException;

	int clear();

	int clear(ValidationResultStatus status) throws NullPointerException;

	List<ValidationResult<R>> getAllResults();

	boolean isEmpty();

	boolean isEmpty(ValidationResultStatus status);

	List<ValidationResult<R>> getAllErrorResults();

	List<ValidationResult<R>> getAllWarnResults();

	List<ValidationResult<R>> getResults(ValidationResultStatus status) throws NullPointerException;

	@Override
	String toString();

	boolean isValid();

	R getValue();
}
