/*
 * Combines its filters under FilterMode.OR; filters are added through addFilters.
 */
package com.taobao.commons.util.filter;

public class OrConditionMultiFilter<T> extends AbstractConditionMultiFilter<T> {

	public OrConditionMultiFilter() {
		super(FilterMode.OR);
	}

}
