/*
 * Header names: those the servlet modules write on responses and those they read from requests for
 * conditional GET.
 */
package com.taobao.commons.web.servlet.constants;

/**
 * HTTP header names.
 */
public interface HttpHeaderConstants {
  static final String CONNECTION = "Connection";

  public static interface Response {
    static final String E_TAG = "ETag";
    static final String LAST_MODIFIED = "Last-Modified";
    static final String DATE = "Date";
    static final String EXPIRES = "Expires";
    static final String CACHE_CONTROL = "Cache-Control";
  }

  public static interface Request {
    static final String IF_NONE_MATCH = "If-None-Match";
    static final String IF_MODIFIED_SINCE = "If-Modified-Since";
  }
}
