package com.taobao.commons.web.servlet.util;

import java.net.URI;
import java.net.URISyntaxException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/**
 * Static helpers that read an HTTP servlet request. ServletUtil's request helpers delegate here.
 */
public abstract class ServletRequestUtil {

    private static final String REFERER_HEADER_NAME = "Referer";

    /**
     * @return the Referer header, or null when the request has none
     */
    public static String getReferer(HttpServletRequest request) {
        return request.getHeader(REFERER_HEADER_NAME);
    }

    /**
     * @return the path of the Referer URL, e.g. "/a/b.html" for "http://host/a/b.html?c=d", or
     *         null when there is no Referer or it is no URI
     */
    public static String getRefererURI(HttpServletRequest request) {
        String referer = getReferer(request);
        if (referer == null) {
            return null;
        }
        try {
            return new URI(referer).getRawPath();
        } catch (URISyntaxException e) {
            return null;
        }
    }

    /**
     * The request's URL with its host (and port) replaced by targetHost: scheme, URI and query
     * string stay.
     */
    public static String newTargetURL(HttpServletRequest request, String targetHost) {
        StringBuilder targetURL = new StringBuilder(request.getScheme()).append("://")
                .append(targetHost).append(request.getRequestURI());
        String queryString = request.getQueryString();
        if (queryString != null) {
            targetURL.append('?').append(queryString);
        }
        return targetURL.toString();
    }

    /**
     * @return the request attribute, or null when it is absent or of another type
     */
    public static <T> T getAttribute(HttpServletRequest request, String attributeName,
            Class<T> type) {
        Object result = request.getAttribute(attributeName);
        return type.isInstance(result) ? type.cast(result) : null;
    }

    /**
     * @return the first cookie of that name the request carries, or null
     */
    public static Cookie getCookie(HttpServletRequest request, String cookieName) {
        Cookie[] cookies = request.getCookies();
        if (cookies != null) {
            for (Cookie cookie : cookies) {
                if (cookie.getName().equals(cookieName)) {
                    return cookie;
                }
            }
        }
        return null;
    }

    public static ServletContext getServletContext(HttpServletRequest request) {
        return request.getServletContext();
    }

    /**
     * @return the query string of the included request while including, else the request's own
     */
    public static String getRequestQueryString(HttpServletRequest request) {
        if (isIncludedRequest(request)) {
            return (String) request.getAttribute(RequestDispatcher.INCLUDE_QUERY_STRING);
        }
        return request.getQueryString();
    }

    /**
     * @return the request URI (see {@link #getRequestURI(HttpServletRequest)}) with each run of
     *         slashes made one, e.g. "/a//b" gives "/a/b"
     */
    public static String resolveDuplicatedSlashFromRequestURI(HttpServletRequest request) {
        return getRequestURI(request).replaceAll("/{2,}", "/");
    }

    public static boolean isIncludedRequest(ServletRequest request) {
        return request.getAttribute(ServletUtil.INCLUDE_REQUEST_URI_ATTRIBUTE_NAME) != null;
    }

    public static boolean isForwardedRequest(ServletRequest request) {
        return request.getAttribute(ServletUtil.FORWARD_REQUEST_URI_ATTRIBUTE_NAME) != null;
    }

    public static boolean isErrorRequest(ServletRequest request) {
        return request.getAttribute(ServletUtil.ERROR_REQUEST_URI_ATTRIBUTE_NAME) != null;
    }

    /**
     * @return the URI of the included request while including, else the request's own
     */
    public static String getRequestURI(HttpServletRequest request) {
        if (isIncludedRequest(request)) {
            return (String) request.getAttribute(ServletUtil.INCLUDE_REQUEST_URI_ATTRIBUTE_NAME);
        }
        return request.getRequestURI();
    }
}
