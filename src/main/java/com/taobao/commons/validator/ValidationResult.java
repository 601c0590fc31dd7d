/*
 * Contract for one validation outcome: a status, an optional value, and an exception that marks
 * the outcome invalid.
 */
package com.taobao.commons.validator;

import javax.annotation.Nonnull;

public interface ValidationResult<R> {

	@Nonnull
	String getMessage();

	ValidationResultStatus getStatus();

	R getValue();

	ValidationException getException();

	@Override
	String toString();

	boolean isValid();

	@Override
	boolean equals(Object obj);

	@Override
	int hashCode();

}
