/*
 * Puts key/value pairs into log4j's per-thread MDC, taken from init parameters of a filter,
 * servlet or servlet context and from request details. Parameter names starting with
 * "log4j.MDC.param:" have the prefix stripped by the name filter and become MDC keys; other names
 * are skipped. The request path first applies the context-wide parameters, then adds URI, method,
 * remote address and query string. MDC is static and per thread, so all instances on one thread
 * read and overwrite the same entries; an instance holds no state beyond its filter.
 */
package com.taobao.commons.logging.log4j;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.taobao.commons.web.servlet.util.InitParametersEnumMapAdapter;
import com.taobao.commons.web.servlet.util.ServletUtil;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.SortedSet;

import javax.servlet.FilterConfig;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.MDC;

/**
 * 负责处理多种上下文中Log4j的MDC功能 <b>注意不同的上下文中设置的键值对会互相覆盖</b>
 */
public class Log4jMDC {

	/**
	 * log4j MDC参数配置前缀
	 */
	public static final String LOG4J_MDC_PARAM_NAME_PREFIX = "log4j.MDC.param:";

	/**
	 * 上下文所以的属性名称
	 */
	public static final String CONTEXT_ATTRIBUTE_NAME = "log4j.mdc";

	/**
	 * 客户端远程连接地址属性名称
	 */
	public static final String REMOTE_ADDRESS_VARIABLE_NAME = "remote.address";

	/**
	 * 请求方法属性名称
	 */
	public static final String REQUEST_METHOD_VARIABLE_NAME = "request.method";

	/**
	 * 请求URI属性名称
	 */
	public static final String REQUEST_URI_VARIABLE_NAME = "request.uri";

	/**
	 * 请求查询串属性名称
	 */
	public static final String REQUEST_QUERY_STRING_VARIABLE_NAME = "request.query.string";

	/**
	 * 客户端用户ID属性的名称，用于记录用户主键ID
	 */
	public static final String USER_ID_VARIABLE_NAME = "user.id";
	/**
	 * 客户端用户昵称属性的名称，用于记录用户昵称
	 */
	public static final String USER_NICK_NAME_VARIABLE_NAME = "user.nick.name";

	/**
	 * MDC配置参数名称过滤器
	 */
	private final Filter<String, String> parameterNameFilter = new Log4jMDCParameterNameFilter();

	/**
	 * Construction writes straight into the calling thread's MDC; nothing is deferred.
	 */
	public Log4jMDC(HttpServletRequest request) {
		initVariables(request);
	}

	public Log4jMDC(FilterConfig filterConfig) {
		initVariables(filterConfig);
	}

	public Log4jMDC(ServletConfig servletConfig) {
		initVariables(servletConfig);
	}

	public Log4jMDC(ServletContext servletContext) {
		initVariables(servletContext);
	}

	protected Map<String, String> filterParametersMap(
			Map<String, String> rawParametersMap) {
		// A linked map keeps the adapter's iteration order, so MDC entries are put in that order.
		final Map<String, String> filteredParametersMap = Maps
				.newLinkedHashMap();
		// Read through the overridable getter, so a subclass can supply a different name filter.
		Filter<String, String> parameterNameFilter = getParameterNameFilter();
		for (Map.Entry<String, String> rawParameterEntry : rawParametersMap
				.entrySet()) {
			String rawParameterName = rawParameterEntry.getKey();
			String parameterName = parameterNameFilter
					.accept(rawParameterName);
			// A name equal to the bare prefix strips to "" and is dropped here along with the
			// nulls.
			if (StringUtils.isNotBlank(parameterName)) {
				filteredParametersMap.put(parameterName, rawParameterEntry
						.getValue());
			}
		}
		return filteredParametersMap;
	}

	protected Filter<String, String> getParameterNameFilter() {
		return parameterNameFilter;
	}

	/**
	 * MDC属性配置参数名称的过滤器，去掉前缀后返回属性名称
	 */
	protected static class Log4jMDCParameterNameFilter implements
			Filter<String, String> {
		public String accept(String parameterName) {
			// E.g. "log4j.MDC.param:app" becomes "app", while "app" or a blank name gives null.
			if (!StringUtils.isBlank(parameterName)
					&& parameterName.startsWith(LOG4J_MDC_PARAM_NAME_PREFIX)) {
				return StringUtils.substringAfter(parameterName,
						LOG4J_MDC_PARAM_NAME_PREFIX);
			}
			return null;
		}
	}

	/**
	 * 筛选 或转化集合中的元素的过滤器
	 * 
	 * 
	 * @param <T>
	 *            集合元素的类型
	 * @param <R>
	 *            返回类型
	 */
	private static interface Filter<T, R> {
		/**
		 * 转化参数element，返回空值表示该参数被过滤
		 * 
		 * @param element
		 * @return
		 */
		public R accept(T element);

	}

	/**
	 * 初始化MDC的属性配置，该方法初始化时，配置参数中经参数名称过滤器匹配的参数将会被作为MDC的属性进行设置
	 * 
	 * @param map
	 *            配置参数
	 */
	protected final void initVariables(Map<String, String> map) {
		// Final, so subclasses change behaviour through the filter hooks rather than this loop;
		// null values are skipped by setVariable.
		Map<String, String> filteredParametersMap = filterParametersMap(map);

		for (Map.Entry<String, String> filteredParameterEntry : filteredParametersMap
				.entrySet()) {
			String variableName = filteredParameterEntry.getKey();
			String variableValue = filteredParameterEntry.getValue();
			setVariable(variableName, variableValue);
		}

	}

	/**
	 * 根据HttpServletRequest初始化MDC
	 * 
	 * @param request
	 * @return
	 */
	public Log4jMDC initVariables(HttpServletRequest request) {
		// 初始化全局的MDC配置
		initVariables(ServletUtil.getServletContext(request));
		// getQueryString returns null when there is no query, and setVariable then skips it, so a
		// value set earlier on this thread stays in place.
		String requestURI = request.getRequestURI();
		String queryString = request.getQueryString();
		String requestMethod = request.getMethod();
		String remoteAddress = request.getRemoteAddr();

		// Each setter returns this, allowing the chain; null values are skipped individually.
		return setRequestURI(requestURI).setRemoteAddress(remoteAddress)
				.setRequestMethod(requestMethod).setRequestQueryString(
						queryString);
	}

	/**
	 * 根据 FilterConfig初始化MDC配置的变量值
	 * 
	 * @param filterConfig
	 * @return
	 */
	public Log4jMDC initVariables(FilterConfig filterConfig) {
		InitParametersEnumMapAdapter map = new InitParametersEnumMapAdapter(
				filterConfig);
		// Applies the wrapped init parameters through the same filtering path and returns this for
		// chaining.
		initVariables(map);
		return this;
	}

	/**
	 * 根据 ServletConfig初始化MDC配置的变量值
	 * 
	 * @param servletConfig
	 * @return
	 */
	public Log4jMDC initVariables(ServletConfig servletConfig) {
		InitParametersEnumMapAdapter map = new InitParametersEnumMapAdapter(
				servletConfig);
		initVariables(map);
		return this;
	}

	/**
	 * 根据 ServletContext初始化MDC配置的变量值
	 * 
	 * @param servletContext
	 * @return
	 */
	public Log4jMDC initVariables(ServletContext servletContext) {
		InitParametersEnumMapAdapter map = new InitParametersEnumMapAdapter(
				servletContext);
		initVariables(map);
		return this;
	}

	/**
	 * 设置客户端地址该变量
	 * 
	 * @param remoteAddress
	 */
	public Log4jMDC setRemoteAddress(String remoteAddress) {
		return setVariable(REMOTE_ADDRESS_VARIABLE_NAME, remoteAddress);
	}

	/**
	 * 设置请求方法类型方法类型
	 * 
	 * @param requestMethod
	 */
	public Log4jMDC setRequestMethod(String requestMethod) {
		return setVariable(REQUEST_METHOD_VARIABLE_NAME, requestMethod);
	}

	/**
	 * 设置请求URI属性值
	 * 
	 * @param requestURI
	 */
	public Log4jMDC setRequestURI(String requestURI) {
		return setVariable(REQUEST_URI_VARIABLE_NAME, requestURI);
	}

	/**
	 * 设置查询串属性值
	 * 
	 * @param queryString
	 */
	public Log4jMDC setRequestQueryString(String queryString) {
		return setVariable(REQUEST_QUERY_STRING_VARIABLE_NAME, queryString);
	}

	/**
	 * 设置客户端用户的主键ID
	 * 
	 * @param userID
	 */
	public Log4jMDC setUserID(Long userID) {
		// The Long is stored as an object, not a string; a null ID is ignored.
		return setVariable(USER_ID_VARIABLE_NAME, userID);
	}

	/**
	 * 设置客户端用户的昵称
	 * 
	 * @param userNickName 用户昵称
	 */
	public Log4jMDC setUserNickName(String userNickName) {
		return setVariable(USER_NICK_NAME_VARIABLE_NAME, userNickName);
	}

	/**
	 * 设置自定义属性值
	 * 
	 * @param variableName
	 * @param variableValue
	 * @return
	 */
	public Log4jMDC setVariable(final String variableName,
			final Object variableValue) {
		// A null name or value is ignored rather than removing the entry; removeVariable is the
		// way to clear one key.
		if (variableName != null && variableValue != null) {
			MDC.put(variableName, variableValue);
		}
		return this;
	}

	/**
	 * 移除指定属性
	 * 
	 * @param variableName
	 * @return
	 */
	public Log4jMDC removeVariable(final String variableName) {
		// Works directly on the current thread's MDC map, which is null until a value is put.
		final Map<String, Object> context = MDC.getContext();
		if (context != null) {
			context.remove(variableName);
		}
		return this;
	}

	/**
	 * 获取指定属性的值
	 * 
	 * @param variableName
	 * @return
	 */
	public Object getVariable(final String variableName) {
		final Map<String, Object> context = MDC.getContext();
		// Returns null both when the key is absent and when this thread has no MDC map yet.
		return context == null ? null : context.get(variableName);
	}

	/**
	 * 获取已设置的属性名称
	 * 
	 * @return
	 */
	public SortedSet<String> getVariableNames() {
		final Hashtable<?, ?> context = MDC.getContext();
		// Keys are copied into a TreeSet, so names come back sorted; the returned set is a
		// read-only snapshot that does not follow later MDC changes.
		Enumeration<?> variableNamesEnum = context == null ? Collections.emptyEnumeration() : context.keys();
		SortedSet<String> variableNames = Sets.newTreeSet();
		while (variableNamesEnum.hasMoreElements()) {
			String variableName = (String) variableNamesEnum.nextElement();
			variableNames.add(variableName);
		}
		return Collections.unmodifiableSortedSet(variableNames);
	}

	/**
	 * 清空MDC所有的属性
	 */
	public Log4jMDC clear() {
		final Hashtable<?, ?> context = MDC.getContext();
		if (context != null) {
			// Empties the map in place for the current thread only; other threads' MDC entries are
			// untouched.
			context.clear();
		}
		return this;
	}

}
