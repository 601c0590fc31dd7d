package com.taobao.commons.web.servlet.util;

import com.google.common.collect.Lists;
import com.taobao.commons.lang.ClassLoaderLocalContext;
import com.taobao.commons.lang.ClassLoaderUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.servlet.FilterConfig;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;

/**
 * Static helpers for servlets and filters. It also keeps a registry of ServletContexts, keyed
 * first by the current class loader and then by the context's real root path. Being abstract, the
 * class cannot be instantiated directly.
 */
public abstract class ServletUtil {
    public static final String METHOD_DELETE = "DELETE";

    public static final String METHOD_HEAD = "HEAD";

    public static final String METHOD_GET = "GET";

    public static final String METHOD_OPTIONS = "OPTIONS";

    public static final String METHOD_POST = "POST";

    public static final String METHOD_TRACE = "TRACE";

    private static final String METHOD_PUT = "PUT";

    @Deprecated
    public static final String INCLUDE_REQUEST_URI_ATTRIBUTE_NAME = "javax.servlet.include.request_uri";

    @Deprecated
    public static final String FORWARD_REQUEST_URI_ATTRIBUTE_NAME = "javax.servlet.forward.request_uri";

    @Deprecated
    public static final String ERROR_REQUEST_URI_ATTRIBUTE_NAME = "javax.servlet.error.request_uri";

    private static final ClassLoaderLocalContext classLoaderLocalContext = ClassLoaderLocalContext
            .getSingleton();

    /**
     * 进行ServletContext存储
     * 
     * @param context
     */
    public static void initServletContext(ServletContext context) {
        // Same key as getRealContextRootPath, so removeServletContext finds this entry. The
        // Servlet API returns null from getRealPath("/") when the container cannot map the root to
        // a file system path.
        String key = context.getRealPath("/");
        // The entry is stored under the current class loader. Lookups made under a different
        // loader will not see it.
        classLoaderLocalContext.set(ClassLoaderUtil.currentClassLoader(), key,
                context);
    }

    /**
     * This derivation is shared by registration and removal. Changing it in one place breaks the
     * other.
     */
    public static String getRealContextRootPath(ServletContext context) {
        return context.getRealPath("/");
    }

    /**
     * 移除ServletContext
     * 
     * @param context
     */
    public static void removeServletContext(ServletContext context) {
        // Removal must happen under the same class loader that was current at registration, or the
        // lookup misses.
        ClassLoader contextClassLoader = ClassLoaderUtil.currentClassLoader();
        String key = getRealContextRootPath(context);
        Object removeObj = classLoaderLocalContext.remove(contextClassLoader,
                key);
        if (removeObj == null) {
            // XXX 记录Log
        }
    }

    /**
     * Collects only ServletContext values, because the per-loader store may also hold objects of
     * other types. A fresh list is built on every call, so callers never share state.
     */
    private static List<ServletContext> getServletContextsList0() {
        ClassLoader contextClassLoader = ClassLoaderUtil.currentClassLoader();
        Collection<Object> contexts = classLoaderLocalContext
                .getContexts(contextClassLoader);
        List<ServletContext> servletContextsList = Lists.newLinkedList();
        for (Object attr : contexts) {
            if (ServletContext.class.isInstance(attr)) {
                ServletContext sc = (ServletContext) attr;
                servletContextsList.add(sc);
            }
        }
        return servletContextsList;
    }

    /**
     * 获取当前的ServletContext
     * 
     * @return
     */
    public static ServletContext getServletContext() {
        List<ServletContext> servletContextsList = getServletContextsList0();
        // Returns null when nothing is registered under the current class loader.
        if (servletContextsList.isEmpty()) {
            return null;
        } else {
            // With several registered contexts, the first one the store yields wins. For a
            // specific one, use getServletContexts.
            return servletContextsList.get(0);
        }
    }

    /**
     * <p>
     * 获取当前的ServletContext（多个）
     * <p>
     * 
     * @return servletContext集合
     */
    public static Collection<ServletContext> getServletContexts() {
        // An unmodifiable view over a fresh list. It is never null and is empty when nothing is
        // registered.
        return Collections.unmodifiableCollection(getServletContextsList0());
    }

    /**
     * @param request
     * @return the referer
     * @deprecated
     * @see ServletRequestUtil#getReferer(HttpServletRequest)
     */
    @Deprecated
    public static String getReferer(HttpServletRequest request) {
        return ServletRequestUtil.getReferer(request);
    }

    /**
     * @param request
     * @return the referer URI
     * @deprecated
     * @see ServletRequestUtil#getRefererURI(HttpServletRequest)
     */
    @Deprecated
    public static String getRefererURI(HttpServletRequest request) {
        return ServletRequestUtil.getRefererURI(request);
    }

    /**
     * Redefined the request's host to the target host, maybe can be used in the
     * forward request to the new host.
     * 
     * @deprecated
     * @see ServletRequestUtil#newTargetURL(HttpServletRequest, String)
     */
    @Deprecated
    public static String newTargetURL(HttpServletRequest request,
            String targetHost) {
        return ServletRequestUtil.newTargetURL(request, targetHost);
    }

    /**
     * 获取Servlet Attribute
     * 
     * @param filterConfig
     * @param attributeName
     *            Attribute名称
     * @param attributeType
     *            Attribute类型
     * @return
     */
    public static <T> T getAttribute(FilterConfig filterConfig,
            String attributeName, Class<T> attributeType) {
        ServletContext servletContext = filterConfig.getServletContext();
        return getAttribute(servletContext, attributeName, attributeType);
    }

    public static <T> T getAttribute(ServletContext servletContext,
            String attributeName, Class<T> attributeType) {
        Object result = servletContext.getAttribute(attributeName);
        // isInstance is false for null, so both a missing attribute and one of another type yield
        // null.
        if (attributeType.isInstance(result)) {
            return attributeType.cast(result);
        } else {
            return null;
        }
    }

    /**
     * 查询属性，先在HttpSession中找，再在当前的ServletContext中找，不存在再返回NULL。
     * <p>
     * 首先在session里找。若找不到，则再在当前的servletContext中查找。
     * </p>
     * 
     * @see #getServletContext()
     * @see #getAttribute(ServletContext, String, Class)
     * @param session
     * @param attributeName
     *            Attribute的名称
     * @param type
     *            属性的类型
     * @return 若存在，就返回该属性，否则返回NULL。
     */
    public static <T> T findAttribute(HttpSession session,
            String attributeName, Class<T> type) {
        T result = (T) session.getAttribute(attributeName);
        // The ServletContext is consulted only when the session holds nothing under this name.
        if (result == null) {
            // 再在ServletContext中找找。
            result = getAttribute(session.getServletContext(), attributeName,
                    type);
        }
        return result;
    }

    /**
     * 查询属性，先在HttpServletRequest中找，再在当前的HttpSession中找，最后在ServletContext中找，不存在再返回NULL。
     * <p>
     * 首先在httpRequest里找。若找不到，就在httpSession里找。若找不到，则再在当前的servletContext中查找。
     * </p>
     * 
     * @see #getAttribute(HttpServletRequest, String, Class)
     * @see #getServletContext()
     * @see #getAttribute(ServletContext, String, Class)
     * @param httpRequest
     * @param attributeName
     *            Attribute的名称
     * @param type
     *            属性的类型
     * @return 若存在，就返回该属性，否则返回NULL。
     */
    public static <T> T findAttribute(HttpServletRequest httpRequest,
            String attributeName, Class<T> type) {
        // Goes through ServletRequestUtil, so request-level lookup follows that class's type
        // rules.
        T result = ServletRequestUtil.getAttribute(httpRequest, attributeName,
                type);
        if (result == null) {
            // getSession() with no argument creates a session when the request has none. A
            // request-scope miss therefore always leaves a session behind.
            return findAttribute(httpRequest.getSession(), attributeName, type);
        }
        return result;
    }

    /**
     * @param request
     * @param attributeName
     * @param type
     * @return the attribute object
     * @deprecated
     * @see ServletRequestUtil#getAttribute(HttpServletRequest, String, Class)
     */
    @Deprecated
    public static <T> T getAttribute(HttpServletRequest request,
            String attributeName, Class<T> type) {
        return ServletRequestUtil.getAttribute(request, attributeName, type);
    }

    /**
     * @see #getParameter(ServletConfig, String)
     * @see #getParameter(ServletContext, String)
     */
    public static String getParameter(FilterConfig filterConfig,
            String parameterName) {
        String result = filterConfig.getInitParameter(parameterName);
        // isBlank treats null, "" and whitespace-only values as missing. So a filter parameter set
        // to "  " falls through to the context value.
        if (StringUtils.isBlank(result)) {
            ServletContext servletContext = filterConfig.getServletContext();
            // The context value is returned as-is and may itself be null or blank.
            result = getParameter(servletContext, parameterName);
        }
        return result;
    }

    /**
     * @see #getParameter(ServletConfig, String)
     */
    public static String getParameter(ServletContext servletContext,
            String parameterName) {
        // There is no further fallback here. A missing context parameter gives null.
        return servletContext.getInitParameter(parameterName);
    }

    /**
     * @deprecated
     * @see ServletRequestUtil#getCookie(HttpServletRequest, String)
     */
    @Deprecated
    public static Cookie getCookie(HttpServletRequest request,
            String cookieName) {
        return ServletRequestUtil.getCookie(request, cookieName);
    }

    /**
     * @param request
     *            the http servlet request
     * @deprecated
     * @see ServletRequestUtil#getServletContext(HttpServletRequest)
     */
    @Deprecated
    public static ServletContext getServletContext(HttpServletRequest request) {
        return ServletRequestUtil.getServletContext(request);
    }

    /**
     * @param request
     * @return the request's queryString, which including the deepest included
     *         request.
     * @deprecated
     * @see ServletRequestUtil#getRequestQueryString(HttpServletRequest)
     */
    @Deprecated
    public static String getRequestQueryString(HttpServletRequest request) {
        return ServletRequestUtil.getRequestQueryString(request);
    }

    public static String resolveDuplicatedSlashFromRequestURI(
            HttpServletRequest request) {
        return ServletRequestUtil.resolveDuplicatedSlashFromRequestURI(request);
    }

    /**
     * @param request
     * @return if the request is a included request in other servlet or filter.
     * @deprecated
     * @see ServletRequestUtil#isIncludedRequest(ServletRequest)
     */
    @Deprecated
    public static boolean isIncludedRequest(ServletRequest request) {
        return ServletRequestUtil.isIncludedRequest(request);
    }

    /**
     * @param request
     * @return if the request is a forwarded request in other servlet or filter.
     * @deprecated
     * @see ServletRequestUtil#isForwardedRequest(ServletRequest)
     */
    @Deprecated
    public static boolean isForwardedRequest(ServletRequest request) {
        return ServletRequestUtil.isForwardedRequest(request);
    }

    /**
     * @param request
     * @return if the request is a error dispatch request in other servlet or
     *         filter.
     * @deprecated
     * @see ServletRequestUtil#isErrorRequest(ServletRequest)
     */
    @Deprecated
    public static boolean isErrorRequest(ServletRequest request) {
        return ServletRequestUtil.isErrorRequest(request);
    }

    /**
     * @param request
     * @return the request's requestURI, which including the deepest included
     *         request.
     * @deprecated
     * @see ServletRequestUtil#getRequestURI(HttpServletRequest)
     */
    @Deprecated
    public static String getRequestURI(HttpServletRequest request) {
        return ServletRequestUtil.getRequestURI(request);
    }

    /**
     * 从ServletConfig中获取指定key的属性值，为空时再从ServletContext中获取
     * 
     * @param servletConfig
     * @param parameterName
     *            属性key
     * @return 返回属性值或null
     */
    public static String getParameter(ServletConfig servletConfig,
            String parameterName) {
        String result = servletConfig.getInitParameter(parameterName);
        // Same blank rule as the FilterConfig overload: a blank servlet parameter falls back to
        // the ServletContext.
        if (StringUtils.isBlank(result)) {
            ServletContext servletContext = servletConfig.getServletContext();
            result = getParameter(servletContext, parameterName);
        }
        return result;
    }
}
