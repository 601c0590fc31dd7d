/*
 * A filter in FilterMode.TRUE whose filter list always stays empty, because addFilters discards
 * everything.
 */
package com.taobao.commons.util.filter;

public class EmptyConditionMultiFilter<T> extends AbstractConditionMultiFilter<T> {

	/**
	 * One raw instance serves every type argument, which works because it never stores a filter.
	 */
	private static final EmptyConditionMultiFilter instance = new EmptyConditionMultiFilter();

	@SuppressWarnings("unchecked")
	public static <T> EmptyConditionMultiFilter<T> getSingleton() {
		return instance;
	}

	protected EmptyConditionMultiFilter() throws NullPointerException {
		super(FilterMode.TRUE);
	}

	@Override
	public ConditionMultiFilter<T> addFilters(Filter<T> filter, Filter<T>... otherOptionalFilters) {
		return this; // 添加操作将被忽略
	}

}
