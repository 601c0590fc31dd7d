/*
 * Combines its filters under FilterMode.AND; filters are added through addFilters.
 */
package com.taobao.commons.util.filter;

public class AndConditionMultiFilter<T> extends AbstractConditionMultiFilter<T> {

	public AndConditionMultiFilter() throws NullPointerException {
		super(FilterMode.AND);
	}

}
