package com.taobao.commons.util.filter;

/**
 * Single-method predicate; each implementation decides whether an object passes.
 */
public interface Filter<T> {

	/**
	 * 过滤操作
	 * 
	 * @param filteredObject
	 *            被 筛选的对象
	 * @return true表示通过过滤，false表示未通过
	 */
	boolean accept(T filteredObject);

}
