/*
 * Keeps an ordered, duplicate-free collection of validation outcomes in a LinkedList. Every add
 * path goes through addIfAbsent, which compares with equals, so an equal outcome added twice keeps
 * one entry in its first position. Status queries scan the list in insertion order. The set is
 * valid when it holds no ERROR result, and its value is the first non-null value found.
 */
package com.taobao.commons.validator;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ValidationResultsSupport<R> implements ValidationResults<R> {

	/**
	 * Insertion order is kept and relied on by getValue and toString.
	 */
	private final List<ValidationResult<R>> resultList = new LinkedList<ValidationResult<R>>();
	private static final long serialVersionUID = -1919731531299403419L;

	protected ValidationResultsSupport() {

	}

	protected ValidationResultsSupport(ValidationResultsSupport<R> otherResults) {
		// Copies the other set's outcomes; a null argument throws NullPointerException from
		// getAllResults.
		add(otherResults);
	}

	@Override
	public ValidationResults<R> add(ValidationResult<R> result, ValidationResult<R>... others) throws NullPointerException {
		if (result == null) {
			throw new NullPointerException("Required ValidationResult argument must not be null!");
		}

		addIfAbsent(result);

		// A null or empty others array adds nothing beyond the first result.
		if (others != null && others.length > 0) {

			for (ValidationResult<R> otherResult : others) {
				addIfAbsent(otherResult);
			}

		}

		return this;
	}

	private void addIfAbsent(ValidationResult<R> result) {

		// A linear scan using equals; for example, adding newNormalResult("a") twice leaves one
		// entry.
		if (!resultList.contains(result)) {
			resultList.add(result);
		}

	}

	@Override
	public ValidationResults<R> remove(ValidationResult<R> result, ValidationResult<R>... others) throws NullPointerException {

		if (result == null) {
			throw new NullPointerException("Required ValidationResult argument must not be null!");
		}

		// Removes the first equal entry; removeAll below drops every entry equal to any of the
		// others.
		resultList.remove(result);

		if (others != null && others.length > 0) {
			resultList.removeAll(Arrays.asList(others));
		}

		return this;
	}

	@Override
	public List<ValidationResult<R>> getAllResults() {
		// Read-only view of the live list, so it reflects later adds and removes.
		return Collections.unmodifiableList(resultList);
	}

	@Override
	public boolean isEmpty() {
		return resultList.isEmpty();
	}

	@Override
	public List<ValidationResult<R>> getAllErrorResults() {
		return getResults(ValidationResultStatus.ERROR);
	}

	@Override
	public List<ValidationResult<R>> getAllWarnResults() {
		return getResults(ValidationResultStatus.WARN);
	}

	@Override
	public List<ValidationResult<R>> getResults(ValidationResultStatus status) throws NullPointerException {

		if (status == null) {
			throw new NullPointerException("The status argument must not be null!");
		}

		// Builds a fresh snapshot, unlike getAllResults, so later changes to this set do not show
		// in it.
		List<ValidationResult<R>> results = new LinkedList<ValidationResult<R>>();

		for (ValidationResult<R> result : resultList) {
			if (status.equals(result.getStatus())) {
				results.add(result);
			}
		}

		return Collections.unmodifiableList(results);
	}

	@Override
	public String toString() {
		StringBuilder detailsInfo = new StringBuilder();
		detailsInfo.append("{");

		// Produces, for example, {'result-0':{...},'result-1':{...}}; the trailing comma is
		// removed below, and an empty set yields {}.
		for (int i = 0, size = resultList.size(); i < size; i++) {
			ValidationResult<R> result = resultList.get(i);
			detailsInfo.append("'result-").append(i).append("':").append(result).append(",");
		}

		// When the set is non-empty, the last comma is the separator appended after the final
		// result.
		int lastIndex = detailsInfo.lastIndexOf(",");
		if (lastIndex > -1) {
			detailsInfo.deleteCharAt(lastIndex);
		}

		detailsInfo.append("}");

		return detailsInfo.toString();
	}

	@Override
	public ValidationResults<R> add(ValidationResults<R> otherResults) {
		for (ValidationResult<R> result : otherResults.getAllResults()) {
			addIfAbsent(result);
		}
		return this;
	}

	@Override
	public int clear() {
		int size = resultList.size();
		resultList.clear();
		return size;
	}

	@Override
	public int clear(ValidationResultStatus status) throws NullPointerException {
		if (status == null) {
			throw new NullPointerException("The status argument must not be null!");
		}

		int count = 0;
		// Removing through the iterator avoids ConcurrentModificationException during the scan;
		// for example, [WARN, ERROR, WARN] cleared for WARN returns 2 and leaves [ERROR].
		for (Iterator<ValidationResult<R>> resultIterator = resultList.iterator(); resultIterator.hasNext();) {

			ValidationResult<R> result = resultIterator.next();
			if (status.equals(result.getStatus())) {
				count++;
				resultIterator.remove();
			}

		}

		return count;
	}

	@Override
	public boolean isEmpty(ValidationResultStatus status) {
		// Returns false at the first match; status must be non-null because equals is called on
		// it.
		for (int i = 0, size = resultList.size(); i < size; i++) {
			ValidationResult<R> result = resultList.get(i);
			if (status.equals(result.getStatus())) {
				return false;
			}
		}
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((resultList == null) ? 0 : resultList.hashCode());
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

		// Equality is list equality: the same outcomes in the same order.
		ValidationResultsSupport<R> other = (ValidationResultsSupport<R>) obj;
		if (resultList == null) {
			if (other.resultList != null) {
				return false;
			}
		} else if (!resultList.equals(other.resultList)) {
			return false;
		}
		return true;
	}

	@Override
	public boolean isValid() {
		// Only ERROR results make the set invalid; WARN results that carry exceptions leave it
		// valid.
		return isEmpty(ValidationResultStatus.ERROR);
	}

	@Override
	public R getValue() {

		// Returns the first non-null value in insertion order, or null when no entry has one.
		for (ValidationResult<R> result : resultList) {
			R value = result.getValue();
			if (value != null) {
				return value;
			}
		}

		return null;
	}

}
