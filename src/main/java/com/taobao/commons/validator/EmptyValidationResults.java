/*
 * Provides an always-empty results set that Validators shares as one instance for every result
 * type. Each mutating method throws UnsupportedOperationException, whose text is looked up by key
 * through CallerClassMessage.DEFAULT. Each query reports an empty, valid set: empty lists, true
 * from both isEmpty methods and isValid, and a null value.
 */
package com.taobao.commons.validator;

import com.taobao.commons.util.message.CallerClassMessage;

import java.util.Collections;
import java.util.List;

class EmptyValidationResults<R> implements ValidationResults<R> {

	private final CallerClassMessage message = CallerClassMessage.DEFAULT;

	@Override
	public ValidationResults<R> add(ValidationResult<R> result, ValidationResult<R>... others)
			throws NullPointerException {
		throw newUnsupportedOperationException("unsupported.add");
	}

	@Override
	public ValidationResults<R> add(ValidationResults<R> otherResults) throws NullPointerException {
		throw newUnsupportedOperationException("unsupported.add");
	}

	/**
	 * Only builds the exception; the mutators throw what it returns, so none of them ever returns
	 * normally.
	 */
	private UnsupportedOperationException newUnsupportedOperationException(String messageKey,
			Object... arguments) {
		String errorMessage = message.getMessage(messageKey, arguments);
		return new UnsupportedOperationException(errorMessage);
	}

	@Override
	public ValidationResults<R> remove(ValidationResult<R> result, ValidationResult<R>... others)
			throws NullPointerException {
		throw newUnsupportedOperationException("unsupported.remove");
	}

	@Override
	public int clear() {
		throw newUnsupportedOperationException("unsupported.clear");
	}

	@Override
	public int clear(ValidationResultStatus status) throws NullPointerException {
		throw newUnsupportedOperationException("unsupported.clear");
	}

	@Override
	public List<ValidationResult<R>> getAllResults() {
		return Collections.emptyList();
	}

	@Override
	public boolean isEmpty() {
		return true;
	}

	@Override
	public boolean isEmpty(ValidationResultStatus status) {
		// True for any status, including null, because nothing is ever stored.
		return true;
	}

	@Override
	public List<ValidationResult<R>> getAllErrorResults() {
		return Collections.emptyList();
	}

	@Override
	public List<ValidationResult<R>> getAllWarnResults() {
		return Collections.emptyList();
	}

	@Override
	public List<ValidationResult<R>> getResults(ValidationResultStatus status)
			throws NullPointerException {
		return Collections.emptyList();
	}

	@Override
	public boolean isValid() {
		// Valid because there are no ERROR results, matching what ValidationResultsSupport.isValid
		// gives for an empty list.
		return true;
	}

	@Override
	public R getValue() {
		return null;
	}

}
