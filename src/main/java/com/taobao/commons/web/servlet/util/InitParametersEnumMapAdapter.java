/*
 * Presents a servlet's, filter's or whole application's init parameters as a read-only Map<String,
 * String>. Each constructor builds the map once through the matching initUnmodifiableMap overload.
 * The ServletConfig and FilterConfig overloads first collect the ServletContext parameters and
 * then overlay their own, so a name defined at both levels takes the config's value. The Map
 * methods delegate to that map, so reads behave like a LinkedHashMap and mutators throw
 * UnsupportedOperationException.
 */
package com.taobao.commons.web.servlet.util;

import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;
import java.util.Set;

import javax.servlet.FilterConfig;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

/**
 * <code>Map</code>封装类，单向封装，即只能获取数据，不能修改当前对象，修改操作定为不支持，直接抛{@link UnsupportedOperationException}异常。
 * <p>
 * 封装ServletContext的init-param以及ServletConfig或FilterConfig的init-param，即合并了ServletContext的init-param到ServletConfig/FilterConfig的init-param中，且ServletConfig/FilterConfig的init-param优先于ServletContext，
 * 封装结果为不可变的<code>Map</code>。
 * 
 * @see javax.servlet.ServletContext
 * @see javax.servlet.ServletConfig
 * 
 */
public class InitParametersEnumMapAdapter implements Map<String, String>
{

	/**
	 * Built once in the constructor and never replaced; it wraps a LinkedHashMap, so iteration
	 * follows the order in which names were first added.
	 */
	private final Map<String, String> unmodifiableParametersMap;

	public InitParametersEnumMapAdapter(ServletConfig servletConfig)
	{
		super();

		// initUnmodifiableMap is protected and called from the constructor, so a subclass override
		// runs before the subclass's own fields are initialized.
		unmodifiableParametersMap = initUnmodifiableMap(servletConfig);
	}

	public InitParametersEnumMapAdapter(FilterConfig filterConfig)
	{
		super();

		unmodifiableParametersMap = initUnmodifiableMap(filterConfig);
	}

	public InitParametersEnumMapAdapter(ServletContext servletContext)
	{
		super();

		unmodifiableParametersMap = initUnmodifiableMap(servletContext);
	}

	protected Map<String, String> initUnmodifiableMap(ServletConfig servletConfig)
	{
		// Example: context a=1, b=2 and servlet b=3, c=4 give {a=1, b=3, c=4}; the overridden b
		// keeps its first position because LinkedHashMap put on an existing key keeps the
		// insertion order.
		final Map<String, String> parametersMapFromServletContext = initUnmodifiableMap(servletConfig.getServletContext());
		final Enumeration<String> initParameterNamesEnum = servletConfig.getInitParameterNames();

		final Map<String, String> parametersMap = Maps.newLinkedHashMap(parametersMapFromServletContext); // 保证ServletConfig级别的参数记录顺序
		while (initParameterNamesEnum.hasMoreElements())
		{
			final String parameterName = initParameterNamesEnum.nextElement();
			final String parameterValue = servletConfig.getInitParameter(parameterName);

			parametersMap.put(parameterName, parameterValue);
		}

		return Collections.unmodifiableMap(parametersMap);
	}

	protected Map<String, String> initUnmodifiableMap(FilterConfig filterConfig)
	{
		// Same merge as the ServletConfig overload, applied to the filter's parameters.
		final Map<String, String> parametersMapFromServletContext = initUnmodifiableMap(filterConfig.getServletContext());
		final Enumeration<String> initParameterNamesEnum = filterConfig.getInitParameterNames();

		final Map<String, String> parametersMap = Maps.newLinkedHashMap(parametersMapFromServletContext); // 保证FilterConfig级别的参数记录顺序
		while (initParameterNamesEnum.hasMoreElements())
		{
			final String parameterName = initParameterNamesEnum.nextElement();
			final String parameterValue = filterConfig.getInitParameter(parameterName);

			parametersMap.put(parameterName, parameterValue);
		}

		return Collections.unmodifiableMap(parametersMap);
	}

	protected Map<String, String> initUnmodifiableMap(ServletContext servletContext)
	{
		// A context with no parameters skips the loop and yields an empty map.
		final Enumeration<String> initParameterNamesEnum = servletContext.getInitParameterNames();

		final Map<String, String> parametersMap = Maps.newLinkedHashMap(); // 保证ServletContext级别的参数记录顺序
		while (initParameterNamesEnum.hasMoreElements())
		{
			final String parameterName = initParameterNamesEnum.nextElement();
			final String parameterValue = servletContext.getInitParameter(parameterName);

			parametersMap.put(parameterName, parameterValue);
		}

		return Collections.unmodifiableMap(parametersMap);
	}

	public int size()
	{
		return unmodifiableParametersMap.size();
	}

	public boolean isEmpty()
	{
		return unmodifiableParametersMap.isEmpty();
	}

	public boolean containsKey(Object name)
	{
		return unmodifiableParametersMap.containsKey(name);
	}

	public boolean containsValue(Object value)
	{
		return unmodifiableParametersMap.containsValue(value);
	}

	public String get(Object key)
	{
		return unmodifiableParametersMap.get(key);
	}

	/**
	 * Delegates to the unmodifiable map, which throws UnsupportedOperationException; remove,
	 * putAll and clear below do the same.
	 */
	public String put(String key, String value)
	{
		return unmodifiableParametersMap.put(key, value);
	}

	public String remove(Object key)
	{
		return unmodifiableParametersMap.remove(key);
	}

	public void putAll(Map<? extends String, ? extends String> t)
	{
		unmodifiableParametersMap.putAll(t);
	}

	public void clear()
	{
		unmodifiableParametersMap.clear();
	}

	/**
	 * The returned keySet, values and entrySet views are unmodifiable as well.
	 */
	public Set<String> keySet()
	{
		return unmodifiableParametersMap.keySet();
	}

	public Collection<String> values()
	{
		return unmodifiableParametersMap.values();
	}

	public Set<java.util.Map.Entry<String, String>> entrySet()
	{
		return unmodifiableParametersMap.entrySet();
	}

	public boolean equals(Object o)
	{
		// Compares entries the way any Map does, so this equals any Map with the same name-value
		// pairs, regardless of its type or order.
		return unmodifiableParametersMap.equals(o);
	}

	public int hashCode()
	{
		return unmodifiableParametersMap.hashCode();
	}
}
