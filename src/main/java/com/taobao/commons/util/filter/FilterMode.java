package com.taobao.commons.util.filter;

/**
 * How several {@link Filter}s combine.
 */
public enum FilterMode {

	/**
	 * Accepts when every filter accepts; with no filters, accepts.
	 */
	AND {
		@Override
		public <T> boolean accept(T filteredObject, Filter<T>... filters) {
			for (Filter<T> filter : filters) {
				if (!filter.accept(filteredObject)) {
					return false;
				}
			}
			return true;
		}
	},

	/**
	 * Accepts when any filter accepts; with no filters, refuses.
	 */
	OR {
		@Override
		public <T> boolean accept(T filteredObject, Filter<T>... filters) {
			for (Filter<T> filter : filters) {
				if (filter.accept(filteredObject)) {
					return true;
				}
			}
			return false;
		}
	},

	/**
	 * Always accepts, whatever the filters.
	 */
	TRUE {
		@Override
		public <T> boolean accept(T filteredObject, Filter<T>... filters) {
			return true;
		}
	};

	public abstract <T> boolean accept(T filteredObject, Filter<T>... filters);

}
