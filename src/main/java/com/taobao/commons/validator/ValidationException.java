/*
 * Validation-specific error-code exception; both constructors pass their codes and message
 * arguments unchanged to ErrorCodeException, one with an explicit Locale.
 */
package com.taobao.commons.validator;

import com.taobao.commons.error.code.ErrorCodeException;

import java.util.Locale;

public class ValidationException extends ErrorCodeException {

	private static final long serialVersionUID = -7045595293543369396L;

	/**
	 * Protected, so outside subclasses instances are created in this package, through
	 * Validators.newValidationException.
	 */
	protected ValidationException(Locale locale, String moduleErrorCode, int majorErrorCode,
			int minorErrorCode, Object... arguments) throws NullPointerException {
		super(locale, moduleErrorCode, majorErrorCode, minorErrorCode, arguments);
	}

	protected ValidationException(String moduleErrorCode, int majorErrorCode, int minorErrorCode,
			Object... arguments) throws NullPointerException {
		super(moduleErrorCode, majorErrorCode, minorErrorCode, arguments);
	}

}
