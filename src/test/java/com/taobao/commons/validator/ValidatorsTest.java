/*
 * Runs a small AbstractValidator subclass to check ValidationResults: every call adds a normal
 * result, a short name adds a warning, and a digit adds an error. Only errors make the results
 * invalid. The empty results from Validators are read-only.
 */
package com.taobao.commons.validator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Map;

import org.junit.Test;

public class ValidatorsTest {

	/**
	 * Names shorter than four characters warn, names with a digit are errors; codes in
	 * error-code/messages/name.xml.
	 */
	static class NameValidator extends AbstractValidator<String, String> {
		@Override
		protected void doValidate(String name, Map<String, Object> context, ValidationResults<String> results) {
			results.add(Validators.newNormalResult(name));
			if (name.length() < 4) {
				results.add(Validators.<String>newWarnResult("NAME", 1, 1, name));
			}
			if (name.matches(".*\\d.*")) {
				results.add(Validators.<String>newErrorResult("NAME", 1, 2, name));
			}
		}
	}

	@Test
	public void validatesWithWarnAndErrorResults() {
		// R2 is two characters long and holds a digit, so it collects a normal, a warning and an
		// error result.
		ValidationResults<String> results = new NameValidator().validate("R2");
		assertFalse(results.isValid());
		assertEquals("R2", results.getValue());
		assertEquals(1, results.getResults(ValidationResultStatus.NORMAL).size());
		assertEquals("Name 'R2' is short", results.getAllWarnResults().get(0).getMessage());
		ValidationResult<String> error = results.getAllErrorResults().get(0);
		assertFalse(error.isValid());
		assertEquals("Name 'R2' has a digit", error.getMessage());
		// The error key joins the type and the two numbers with hyphens; the messages come from
		// the bundle named in the class comment.
		assertEquals("NAME-1-2", error.getException().getErrorCodeKey());

		// a warning alone leaves the results valid
		results = new NameValidator().validate("Bob");
		assertTrue(results.isValid());
		assertTrue(results.isEmpty(ValidationResultStatus.ERROR));
		// clear returns how many results of that status it removed, leaving only the normal
		// result.
		assertEquals(1, results.clear(ValidationResultStatus.WARN));
		assertEquals(1, results.getAllResults().size());
	}

	@Test
	public void emptyValidationResultsRefuseChanges() {
		ValidationResults<String> empty = Validators.emptyValidationResults();
		assertTrue(empty.isValid());
		try {
			empty.add(Validators.newNormalResult("x"));
			fail();
		} catch (UnsupportedOperationException expected) {
			assertEquals("Empty validation results are read-only: no result can be added.", expected.getMessage());
		}
		try {
			empty.clear();
			fail();
		} catch (UnsupportedOperationException expected) {
			assertEquals("Empty validation results are read-only: they cannot be cleared.", expected.getMessage());
		}
	}
}
