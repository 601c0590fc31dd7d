/*
 * Runs a validation as a fixed template: validate creates a fresh results set, calls preValidate,
 * then the subclass's doValidate, and calls postValidate from a finally block even when an earlier
 * step throws. The one-argument validate delegates with an empty, immutable context map.
 */
package com.taobao.commons.validator;

import java.util.Collections;
import java.util.Map;

public abstract class AbstractValidator<T, R> implements Validator<T, R> {

	/**
	 * Does nothing by default; if an override throws, doValidate is skipped but postValidate still
	 * runs.
	 */
	protected void preValidate(T validatedObject, Map<String, Object> context) //
			throws NullPointerException, IllegalArgumentException, RuntimeException {

	}

	protected void postValidate(T validatedObject, Map<String, Object> context, ValidationResults<R> results) //
			throws NullPointerException, IllegalArgumentException, RuntimeException {

	}

	@Override
	public ValidationResults<R> validate(T validatedObject, Map<String, Object> context) //
			throws NullPointerException, IllegalArgumentException, RuntimeException {

		ValidationResults<R> results = Validators.newValidationResults();
		try {

			preValidate(validatedObject, context);

			doValidate(validatedObject, context, results);

		} finally {
			// Runs even on failure and sees whatever doValidate added so far; the results are then
			// not returned because the exception propagates.
			postValidate(validatedObject, context, results);
		}

		return results;

	}

	protected abstract void doValidate(T validatedObject, Map<String, Object> context, //
			ValidationResults<R> results) //
					throws NullPointerException, IllegalArgumentException, RuntimeException;

	@Override
	public ValidationResults<R> validate(T validatedObject) //
			throws NullPointerException, RuntimeException {

		// Collections.emptyMap is immutable, so code reached through this path must not put
		// entries into the context.
		return validate(validatedObject, Collections.<String, Object>emptyMap());
	}

}
