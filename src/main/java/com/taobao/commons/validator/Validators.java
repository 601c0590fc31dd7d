/*
 * Serves as a static factory for the validation types and cannot be instantiated. A warn or error
 * result is built by first creating a ValidationException from module, major and minor codes plus
 * message arguments, optionally with a Locale. That exception is then wrapped with a null value
 * and the matching status. A normal result carries only a value. Results sets come fresh, merged
 * from existing sets, or as the shared read-only empty instance.
 */
package com.taobao.commons.validator;

import java.lang.reflect.Array;
import java.util.Locale;

import javax.annotation.Nonnull;

public abstract class Validators {

	/**
	 * Single shared instance typed with Object; emptyValidationResults casts it to any R, which
	 * holds because it never stores an R and only ever returns null as its value.
	 */
	public static ValidationResults<?> EMPTY_VALIDATION_RESULTS = new EmptyValidationResults<Object>();

	private Validators() {

	}

	@SuppressWarnings("unchecked")
	public static <R> ValidationResults<R> emptyValidationResults() {
		return (ValidationResults<R>) EMPTY_VALIDATION_RESULTS;
	}

	public static <R> ValidationResults<R> newValidationResults() {
		return new ValidationResultsSupport<R>();
	}

	/**
	 * Copies anotherResults, which must be non-null, then merges each further set in order; an
	 * outcome found in several sets is kept once, in its first-seen position.
	 */
	public static <R> ValidationResults<R> newValidationResults(
			ValidationResultsSupport<R> anotherResults, ValidationResultsSupport<R>... otherResultsArray) {
		ValidationResultsSupport<R> results = new ValidationResultsSupport<R>(anotherResults);

		for (int i = 0, size = Array.getLength(otherResultsArray); i < size; i++) {
			ValidationResultsSupport<R> otherResults = otherResultsArray[i];
			results.add(otherResults);
		}

		return results;
	}

	public static <R> ValidationResult<R> newNormalResult(R value) {
		return new ValidationResultSupport<R>(value);
	}

	public static <R> ValidationResult<R> newWarnResult(Locale locale, String moduleErrorCode,
			int majorErrorCode, int minorErrorCode, Object... arguments) throws NullPointerException {
		ValidationException exception = newValidationException(locale, moduleErrorCode,
				majorErrorCode, minorErrorCode, arguments);
		// A warn result has no value and is invalid at result level because it carries an
		// exception, yet it does not make a results set invalid.
		return newValidationResult(null, ValidationResultStatus.WARN, exception);
	}

	public static <R> ValidationResult<R> newWarnResult(String moduleErrorCode, int majorErrorCode, int minorErrorCode,
			Object... arguments) throws NullPointerException {
		ValidationException exception = newValidationException(moduleErrorCode, majorErrorCode, minorErrorCode, arguments);
		return newValidationResult(null, ValidationResultStatus.WARN, exception);
	}

	public static <R> ValidationResult<R> newErrorResult(String moduleErrorCode, int majorErrorCode,
			int minorErrorCode, Object... arguments) throws NullPointerException {
		ValidationException exception = newValidationException(moduleErrorCode, majorErrorCode, minorErrorCode,
				arguments);
		// The ERROR status is what makes a containing ValidationResultsSupport invalid.
		return newValidationResult(null, ValidationResultStatus.ERROR, exception);
	}

	public static <R> ValidationResult<R> newErrorResult(Locale locale, String moduleErrorCode, int majorErrorCode,
			int minorErrorCode, Object... arguments) throws NullPointerException {
		ValidationException exception = newValidationException(locale, moduleErrorCode, majorErrorCode, minorErrorCode,
				arguments);
		return newValidationResult(null, ValidationResultStatus.ERROR, exception);
	}

	public static <R> ValidationResult<R> newValidationResult(R value, ValidationResultStatus status,
			ValidationException exception) {
		// A null status becomes NORMAL, and validity follows only from whether exception is null.
		return new ValidationResultSupport<R>(value, status, exception);
	}

	@Nonnull
	public static ValidationException newValidationException(Locale locale, String moduleErrorCode,
			int majorErrorCode, int minorErrorCode, Object... arguments) throws NullPointerException {
		return new ValidationException(locale, moduleErrorCode, majorErrorCode, minorErrorCode, arguments);
	}

	@Nonnull
	public static ValidationException newValidationException(String moduleErrorCode,
			int majorErrorCode, int minorErrorCode, Object... arguments) throws NullPointerException {
		return new ValidationException(moduleErrorCode, majorErrorCode, minorErrorCode, arguments);
	}

}
