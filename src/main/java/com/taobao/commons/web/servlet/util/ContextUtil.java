/*
 * Stores and fetches objects in the application, session, request and page scopes, keyed by a
 * class name. The set methods derive the key from the object's runtime class, while the get
 * methods derive it from the class passed in, so a value is found only when both name the same
 * class.
 */
package com.taobao.commons.web.servlet.util;

import com.taobao.commons.lang.BaseUtil;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.PageContext;

/**
 * Web容器上下文属性操作的工具类。
 * 
 */
public class ContextUtil extends BaseUtil {

	/**
	 * @param object 对象
	 */
	public static String getAttributeName(Object object) {
		// A null object throws NullPointerException here, so none of the set methods can store
		// null.
		return getAttributeName(object.getClass());
	}

	/**
	 * @param clazz 对象所属的类型
	 */
	public static String getAttributeName(Class<?> clazz) {
		return clazz.getName().intern();
	}

	/**
	 * Example: set(context, new ArrayList()) stores under java.util.ArrayList, so get(context,
	 * List.class) looks up java.util.List and returns null.
	 */
	public static void set(ServletContext context, Object object) {
		final String attributeName = getAttributeName(object);
		context.setAttribute(attributeName, object);
	}

	public static void set(HttpSession session, Object object) {
		final String attributeName = getAttributeName(object);
		session.setAttribute(attributeName, object);
	}

	public static void set(ServletRequest request, Object object) {
		final String attributeName = getAttributeName(object);
		request.setAttribute(attributeName, object);
	}

	/**
	 * PageContext.setAttribute with only a name and value writes to page scope.
	 */
	public static void set(PageContext context, Object object) {
		final String attributeName = getAttributeName(object);
		context.setAttribute(attributeName, object);
	}

	@SuppressWarnings("unchecked")
	public static <T> T get(ServletContext context, Class<T> clazz) {
		final String attributeName = getAttributeName(clazz);
		// The cast is unchecked, so a value of the wrong type fails with ClassCastException only
		// where the caller assigns it.
		return (T) context.getAttribute(attributeName);
	}

	@SuppressWarnings("unchecked")
	public static <T> T get(HttpSession session, Class<T> clazz) {
		final String attributeName = getAttributeName(clazz);
		return (T) session.getAttribute(attributeName);
	}

	@SuppressWarnings("unchecked")
	public static <T> T get(ServletRequest servletRequest, Class<T> clazz) {
		final String attributeName = getAttributeName(clazz);
		return (T) servletRequest.getAttribute(attributeName);
	}

	@SuppressWarnings("unchecked")
	public static <T> T get(PageContext pageContext, Class<T> clazz) {
		final String attributeName = getAttributeName(clazz);
		return (T) pageContext.getAttribute(attributeName);
	}
}
