package com.taobao.commons.collection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * Collection helpers.
 */
public abstract class CollectionUtil {

	/**
	 * A list that keeps insertion order and does not add an element it already holds (by equals).
	 */
	public static class ListedSet<E> extends ArrayList<E> {

		private static final long serialVersionUID = 1L;

		@Override
		public boolean add(E element) {
			return !contains(element) && super.add(element);
		}

	}

	/**
	 * @return the elements of the enumeration, in its order
	 */
	public static <T> List<T> toList(Enumeration<T> enumeration) {
		return Collections.list(enumeration);
	}

}
