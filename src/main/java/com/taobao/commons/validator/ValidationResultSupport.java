/*
 * Holds a single immutable validation outcome, normally created through Validators. The
 * constructor derives validity from the exception alone, so a WARN result carrying an exception is
 * invalid here, although the enclosing results set counts only ERROR results as failures. The
 * message and error-code key are read from the exception. equals and hashCode cover every field,
 * which lets ValidationResultsSupport drop duplicate outcomes.
 */
package com.taobao.commons.validator;

public class ValidationResultSupport<R> implements ValidationResult<R> {

	private final R value;

	private final ValidationResultStatus status;

	private final ValidationException exception;

	private final boolean isValid;

	private String referenceURL;

	protected ValidationResultSupport(R value) {
		this(value, ValidationResultStatus.NORMAL, null);
	}

	protected ValidationResultSupport(ValidationResultStatus status, ValidationException exception) {
		this(null, status, exception);
	}

	protected ValidationResultSupport(R value, ValidationResultStatus status, ValidationException exception) {
		// A null status is stored as NORMAL, so getStatus never returns null.
		this.status = (status == null ? ValidationResultStatus.NORMAL : status);
		// Status is not consulted here, so, for example, (null, ERROR, null) gives a valid result.
		this.isValid = (exception == null);
		this.exception = exception;
		this.value = value;
	}

	@Override
	public String getMessage() {
		// A valid result has no exception, so the empty string is returned instead of
		// dereferencing null.
		if (!isValid()) {
			return exception.getMessage();
		}
		return "";
	}

	@Override
	public ValidationResultStatus getStatus() {
		return status;
	}

	@Override
	public R getValue() {
		return value;
	}

	@Override
	public ValidationException getException() {
		return exception;
	}

	@Override
	public String toString() {
		StringBuilder detailInfo = new StringBuilder();
		detailInfo.append("{")
				.append("'status' : '").append(getStatus()).append("', ")
				.append("'message' : '").append(getMessage()).append("'");
		if (getValue() != null) {
			detailInfo.append(", 'value' : '").append(getValue()).append("'");
		}
		// Only the exception's cause is printed, and only when one exists; the exception's own
		// message already appears under 'message'.
		if (getException() != null && getException().getCause() != null) {
			detailInfo.append(", 'exception' : ").append(getException().getCause()).append("'");
		}
		detailInfo.append("}");

		return detailInfo.toString();
	}

	@Override
	public boolean isValid() {
		return this.isValid;
	}

	public String getErrorCodeKey() {
		// Null for a valid result; otherwise the key computed by the exception.
		return this.exception == null ? null : this.exception.getErrorCodeKey();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((exception == null) ? 0 : exception.hashCode());
		result = prime * result + (isValid ? 1231 : 1237);
		result = prime * result
				+ ((referenceURL == null) ? 0 : referenceURL.hashCode());
		result = prime * result + ((status == null) ? 0 : status.hashCode());
		result = prime * result + ((value == null) ? 0 : value.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj == null) {
			return false;
		}

		if (getClass() != obj.getClass()) {
			return false;
		}

		// Compares exception, validity, referenceURL, status and value; two newNormalResult("a")
		// instances are therefore equal and deduplicated in a results set.
		ValidationResultSupport<?> other = (ValidationResultSupport<?>) obj;
		if (exception == null) {
			if (other.exception != null) {
				return false;
			}
		} else if (!exception.equals(other.exception)) {
			return false;
		}

		if (isValid != other.isValid) {
			return false;
		}

		if (referenceURL == null) {
			if (other.referenceURL != null) {
				return false;
			}
		} else if (!referenceURL.equals(other.referenceURL)) {
			return false;
		}

		if (status != other.status) {
			return false;
		}

		if (value == null) {
			if (other.value != null) {
				return false;
			}
		} else if (!value.equals(other.value)) {
			return false;
		}

		return true;
	}

}
