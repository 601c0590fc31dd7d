package com.taobao.commons.util.filter;

import com.taobao.commons.annotation.ReadOnly;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A Filter built from several filters whose results are combined by getMode(). addFilters returns
 * this so calls can be chained.
 */
public interface ConditionMultiFilter<T> extends Filter<T> {

	/**
	 * 添加过滤器
	 * 
	 * @param mandatoryFilter
	 *            必须添加的过滤器
	 * @param otherOptionalFilters
	 *            可选其它可选过滤器，nullable
	 * @return 当前筛选器以便连式操作
	 */
	@Nonnull
	ConditionMultiFilter<T> addFilters(@Nonnull Filter<T> mandatoryFilter, @Nullable Filter<T>... otherOptionalFilters);

	/**
	 * 获取过滤器链表
	 * 
	 * @return
	 */
	@ReadOnly
	List<Filter<T>> getFiltersList();

	/**
	 * 获取多条件过滤器模式
	 * 
	 * @return
	 */
	@Nonnull
	FilterMode getMode();

}
