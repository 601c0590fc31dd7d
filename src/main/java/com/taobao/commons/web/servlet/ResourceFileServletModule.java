/*
 * Serves one file under a context directory, picked by the request URI, with HTTP caching.
 * service(request) resolves the file through getRequestSourceFile, which subclasses override and
 * which remembers the file in a request attribute. service(File, ...) then sets the content type,
 * registers the file in ResourceFilesCache, and writes the ETag, Date, Last-Modified,
 * Cache-Control and Expires headers. It answers 304 when If-None-Match or If-Modified-Since
 * allows, and otherwise copies the cached bytes to the response. The static header helpers are
 * also used by the combined-files module.
 */
package com.taobao.commons.web.servlet;

import com.taobao.commons.annotation.state.Stateless;
import com.taobao.commons.io.file.resource.ResourceFile;
import com.taobao.commons.io.file.resource.ResourceFilesCache;
import com.taobao.commons.web.servlet.constants.HttpHeaderConstants;
import com.taobao.commons.web.servlet.util.HttpUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.activation.MimetypesFileTypeMap;
import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

/**
 * 发现请求类似：\example\aaa\common\css\style.css
 * 
 */
@ThreadSafe
@Stateless
public class ResourceFileServletModule {
  // request 中本次的源文件
  public static final String REQUEST_SOURCE_FILE_CONTEXT_NAME =
      ResourceFileServletModule.class.getSimpleName() + "_rf";
  /**
   * The content type is looked up from the file name's extension, in one map shared by all
   * instances.
   */
  private static final MimetypesFileTypeMap mimetypesFileTypeMap = new MimetypesFileTypeMap();
  private final static int ONE_SECOND_IN_MILLISECONDS = 1000;
  /**
   * Used in seconds for max-age, and multiplied by 1000 for the Expires time in milliseconds.
   */
  private final static long ONE_YEAR_IN_SECOND = 31536000L;// 60L * 60 * 24 * 365;
  protected final String contextAbsolutePath;

  public ResourceFileServletModule(String contextAbsolutePath) {
    this.contextAbsolutePath = contextAbsolutePath;
  }

  /**
   * Needs an exact string match with the ETag. A missing header is null, which never equals the
   * ID.
   */
  public static boolean resolveIfNotMatchRequestHeader(final String fileID,
      HttpServletRequest request, HttpServletResponse response) {
    boolean isNotModified = false;
    String ifNoneMatch = request.getHeader(HttpHeaderConstants.Request.IF_NONE_MATCH);
    if (fileID.equals(ifNoneMatch)) {
      isNotModified = true;
      response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
    }
    return isNotModified;
  }

  public static boolean resolveIfModifiedSinceRequestHeader(boolean isModified,
      long lastModifiedInUTC, HttpServletRequest request, HttpServletResponse response) {
    // getDateHeader gives -1 when the header is absent, so the difference is large and no 304 is
    // sent. With last-modified 10,000,500 ms and a header of 10,000,000 ms, the difference is 500
    // and the answer is 304, because HTTP dates drop milliseconds. A header later than the file
    // gives a negative difference and also counts as not modified.
    long ifModifiedSinceTime = request.getDateHeader(HttpHeaderConstants.Request.IF_MODIFIED_SINCE);
    long difference = (lastModifiedInUTC - ifModifiedSinceTime);
    boolean isNotModified = !isModified && difference < ONE_SECOND_IN_MILLISECONDS;
    if (isNotModified) {
      response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
    }
    return isNotModified;
  }

  public static void setResourceResponseHeaders(String fileID, long lastModifiedInUTC,
      HttpServletResponse response) {
    long currentTime = System.currentTimeMillis();
    long currentTimeInUTC = HttpUtil.getTimeInUTC(currentTime);
    // Example: a current time of 1,000 ms gives an Expires of 1,000 + 31,536,000,000 ms.
    long expired = currentTimeInUTC + ONE_YEAR_IN_SECOND * ONE_SECOND_IN_MILLISECONDS;
    response.setHeader(HttpHeaderConstants.Response.E_TAG, fileID);
    response.setDateHeader(HttpHeaderConstants.Response.DATE, currentTimeInUTC);
    response.setDateHeader(HttpHeaderConstants.Response.LAST_MODIFIED, lastModifiedInUTC);
    // 60x60x24x365 = 31536000 (1 year)
    response.setHeader(HttpHeaderConstants.Response.CACHE_CONTROL, "max-age=" + ONE_YEAR_IN_SECOND);
    response.setDateHeader(HttpHeaderConstants.Response.EXPIRES, expired);
  }

  public void service(File sourceFile, HttpServletRequest request, HttpServletResponse response)
      throws IOException, ServletException {
    // A null here comes from a path outside the context.
    if (sourceFile == null || sourceFile.exists() == false) {
      response.setStatus(HttpServletResponse.SC_NOT_FOUND);
      return;
    }
    setResponseContentType(sourceFile, response);
    // add is called on every request, and its returned entry supplies both the modified flag and
    // the ID.
    ResourceFile<byte[]> resourceFile = ResourceFilesCache.add(sourceFile);
    long lastModifiedInUTC = HttpUtil.getTimeInUTC(sourceFile.lastModified());
    boolean isModified = resourceFile.isModified();
    String fileID = resourceFile.regenerateID();
    setResourceResponseHeaders(fileID, lastModifiedInUTC, response);
    if (resolveIfNotMatchRequestHeader(fileID, request, response)) {
      return;
    }
    if (resolveIfModifiedSinceRequestHeader(isModified, lastModifiedInUTC, request, response)) {
      return;
    }
    // The body comes from the cached bytes, not from a fresh read of the file.
    byte[] bytes = ResourceFilesCache.read(resourceFile);
    InputStream resourceInputStream = null;
    try {
      resourceInputStream = new ByteArrayInputStream(bytes);
      ServletOutputStream servletOutputStream = response.getOutputStream();
      IOUtils.copy(resourceInputStream, servletOutputStream);
    } finally {
      IOUtils.closeQuietly(resourceInputStream);
    }
  }

  protected void setResponseContentType(File sourceFile, HttpServletResponse response)
      throws IOException, ServletException {
    String mimeType = mimetypesFileTypeMap.getContentType(sourceFile);
    response.setContentType(mimeType);
  }


  public void service(HttpServletRequest request, HttpServletResponse response)
      throws IOException, ServletException {
    File sourceFile = getRequestSourceFile(request);
    service(sourceFile, request, response);
  }

  /**
   * <pre>
   * 0. 如果request的attribute非null，直接用request中的attribute的值
   * <li> 如果request的attribute不存在
   *     1.1 根据URI得到源文件
   *     1.2 源文件存在且是文件时，存入request的attribute
   * </pre>
   * 
   * @param request
   * @return the source file of the request
   */
  @Nullable
  public File getRequestSourceFile(HttpServletRequest request) {
    // A file already stored for this request is reused without re-checking the URI.
    File sourceFile = (File)request.getAttribute(REQUEST_SOURCE_FILE_CONTEXT_NAME);
    if (sourceFile == null) {
      String requestURI = request.getRequestURI();
      sourceFile = new File(this.contextAbsolutePath, requestURI);
      // Paths escaping the context return null and are not stored, which the caller turns into
      // 404.
      if (!isInContext(sourceFile)) {
        return null;
      }
      if (sourceFile.exists()) {
        // Only existing regular files are stored. A missing path or a directory is returned but
        // not stored, so the next call resolves it again, and an image created in between can then
        // be stored.
        if (sourceFile.isFile()) {
          request.setAttribute(REQUEST_SOURCE_FILE_CONTEXT_NAME, sourceFile);
        }
      }
    }
    return sourceFile;
  }

  private boolean isInContext(File file) {
    String contextPath =
        FilenameUtils.normalizeNoEndSeparator(new File(this.contextAbsolutePath).getAbsolutePath());
    String filePath = FilenameUtils.normalize(file.getAbsolutePath());
    if (contextPath == null || filePath == null) {
      return false;
    }
    String prefix = contextPath.endsWith(File.separator) ? contextPath : contextPath + File.separator;
    return filePath.equals(contextPath) || filePath.startsWith(prefix);
  }

}
