/*
 * Base for filters that combine several Filter instances under one FilterMode: addFilters appends
 * filters in order, and the mode decides acceptance over all of them together. The mode is fixed
 * at construction. The list grows only through addFilters and is handed out read-only.
 */
package com.taobao.commons.util.filter;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

public class AbstractConditionMultiFilter<T> implements ConditionMultiFilter<T> {

	private final FilterMode mode;

	public AbstractConditionMultiFilter(@Nonnull FilterMode mode) throws NullPointerException {
		// 构造器参数检查
		if (mode == null) {
			throw new NullPointerException();
		}
		this.mode = mode;
	}

	/**
	 * 过滤器列表
	 */
	private final List<Filter<T>> filtersList = Lists.newLinkedList();

	@Override
	public boolean accept(T filteredObject) {
		@SuppressWarnings("unchecked")
		Filter<T>[] filters = filtersList.toArray(new Filter[0]);
		FilterMode mode = getMode();
		return mode.accept(filteredObject, filters);
	}

	@Override
	public ConditionMultiFilter<T> addFilters(Filter<T> filter, Filter<T>... otherOptionalFilters) {
		if (filter == null) {
			throw new NullPointerException();
		}
		filtersList.add(filter);
		for (Filter<T> anotherFilter : otherOptionalFilters) {
			if (anotherFilter != null) {
				filtersList.add(anotherFilter);
			}
		}
		return this;
	}

	@Override
	public List<Filter<T>> getFiltersList() {
		return Collections.unmodifiableList(filtersList);
	}

	@Override
	public FilterMode getMode() {
		return mode;
	}

}
