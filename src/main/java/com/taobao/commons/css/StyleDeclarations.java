/*
 * Keeps a property-merging queue of StyleDeclaration objects. add walks the current entries: a
 * declaration for a property already present replaces that entry's value in its place, an
 * identical one is dropped, and only a new property is appended. Messages from those replacements
 * accumulate in a text buffer that StyleRule reports. The other Queue and Collection methods
 * delegate to the wrapped LinkedList, so they see and change the same entries without the merge.
 */
package com.taobao.commons.css;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

public class StyleDeclarations implements Queue<StyleDeclaration> {

	private Queue<StyleDeclaration> styleDeclarations;

	public StyleDeclarations() {
		styleDeclarations = new LinkedList<StyleDeclaration>();
	}

	/**
	 * Filled only by add, as each replaced entry's message followed by ';'; clear and
	 * setStyleProperties leave it as it is.
	 */
	private StringBuilder overrideMessages = new StringBuilder();

	public final Queue<StyleDeclaration> getStyleProperties() {
		return styleDeclarations;
	}

	public final void setStyleProperties(Queue<StyleDeclaration> styleDeclarations) {
		this.styleDeclarations = styleDeclarations;
	}

	/**
	 * Example: holding color:red and width:1px, adding color:blue changes the first entry to blue
	 * and returns true, adding width:1px returns false, and adding height:2px appends it. A null
	 * argument throws NullPointerException before the walk.
	 */
	@Override
	public boolean add(StyleDeclaration styleDeclaration) throws NullPointerException {

		if (styleDeclaration == null) {
			throw new NullPointerException("styleDeclaration argument must not be null!");
		}

		for (StyleDeclaration existedOne : styleDeclarations) {

			if (existedOne.override(styleDeclaration)) {
				overrideMessages.append(existedOne.getOverrideMessage()).append(';');
				return true;
			}

			// A declaration identical to an existing one is not an override, and is already held.
			if (styleDeclaration.equals(existedOne)) {
				return false;
			}
		}

		return styleDeclarations.add(styleDeclaration);
	}

	/**
	 * Null or empty input returns false; otherwise each element goes through add, and the result
	 * is that of the last add, not whether any element changed the queue.
	 */
	@Override
	public boolean addAll(Collection<? extends StyleDeclaration> c) {
		if (c == null || c.isEmpty()) {
			return false;
		}
		
		boolean returnValue = false;

		for (StyleDeclaration styleDeclaration : c) {
			returnValue = add(styleDeclaration);
		}

		return returnValue;
	}

	/**
	 * Same as addAll, so a null argument returns false; StyleRuleParser reaches this with null
	 * when declarations failed to build.
	 */
	public boolean override(StyleDeclarations styleDeclarations) {

		return addAll(styleDeclarations);
	}

	public boolean override(StyleDeclaration styleDeclaration) {

		return add(styleDeclaration);
	}

	@Override
	public void clear() {
		styleDeclarations.clear();
	}

	@Override
	public boolean contains(Object o) {
		return styleDeclarations.contains(o);
	}

	@Override
	public boolean containsAll(Collection<?> c) {
		return styleDeclarations.containsAll(c);
	}

	@Override
	public boolean equals(Object obj) {

		if (this == obj)
			return true;

		if (obj == null)
			return false;

		if (getClass() != obj.getClass())
			return false;

		StyleDeclarations other = (StyleDeclarations) obj;

		if (this.styleDeclarations != null && this.styleDeclarations.equals(other.styleDeclarations)) {
			return true;
		}

		return false;
	}

	@Override
	public int hashCode() {
		return styleDeclarations.hashCode();
	}

	@Override
	public boolean isEmpty() {
		return styleDeclarations.isEmpty();
	}

	@Override
	public Iterator<StyleDeclaration> iterator() {
		return styleDeclarations.iterator();
	}

	@Override
	public boolean remove(Object o) {
		return styleDeclarations.remove(o);
	}

	@Override
	public boolean removeAll(Collection<?> c) {
		return styleDeclarations.removeAll(c);
	}

	@Override
	public boolean retainAll(Collection<?> c) {
		return styleDeclarations.retainAll(c);
	}

	@Override
	public int size() {
		return styleDeclarations.size();
	}

	@Override
	public Object[] toArray() {
		return styleDeclarations.toArray();
	}

	@Override
	public <T> T[] toArray(T[] a) {
		return styleDeclarations.toArray(a);
	}

	@Override
	public String toString() {

		StringBuilder toStringBuilder = new StringBuilder();

		for (StyleDeclaration styleDeclaration : styleDeclarations) {

			toStringBuilder.append(styleDeclaration.toString()).append(System.getProperty("line.separator"));
		}

		return toStringBuilder.toString();
	}

	public String toRealString() {
		StringBuilder toStringBuilder = new StringBuilder();

		for (StyleDeclaration styleDeclaration : styleDeclarations) {

			toStringBuilder.append(styleDeclaration.toString());
		}

		return toStringBuilder.toString();
	}

	@Override
	public StyleDeclaration element() {
		return styleDeclarations.element();
	}

	/**
	 * Appends directly, skipping the merge and the null check done by add.
	 */
	@Override
	public boolean offer(StyleDeclaration e) {
		return styleDeclarations.offer(e);
	}

	@Override
	public StyleDeclaration peek() {
		return styleDeclarations.peek();
	}

	@Override
	public StyleDeclaration poll() {
		return styleDeclarations.poll();
	}

	@Override
	public StyleDeclaration remove() {
		return styleDeclarations.remove();
	}

	public String getOverrideMessages() {

		return overrideMessages.toString();
	}
}
