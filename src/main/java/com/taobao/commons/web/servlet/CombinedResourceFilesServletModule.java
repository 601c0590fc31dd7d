/*
 * Serves several files in one response when the query string starts with "?" (a URL such as
 * /base/??a.js,b.js), and hands every other request to the single-file handling of the parent.
 * Each comma-separated name is resolved against the request URI's directory under the context path
 * and fetched from ResourceFilesCache, or added to it. The caching headers come from the first
 * file found. The cached bytes of each file are then written in query order to one output stream.
 */
package com.taobao.commons.web.servlet;

import com.google.common.collect.Lists;
import com.taobao.commons.io.file.resource.ResourceFile;
import com.taobao.commons.io.file.resource.ResourceFilesCache;
import com.taobao.commons.web.servlet.util.HttpUtil;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

public class CombinedResourceFilesServletModule extends ResourceFileServletModule {
  /**
   * getQueryString drops the URL's first "?", so "/base??a.js" gives the query "?a.js", which
   * starts with this marker.
   */
  public final static String COMBINED_QUERY_STRING_SEPARATOR = "?";
  public final static String RESOURCE_ROOT_PATH_SEPARATOR = "??";
  public final static String RESOURCE_SEPARATOR = ",";

  public CombinedResourceFilesServletModule(String contextAbsolutePath) {
    super(contextAbsolutePath);
  }

  /**
   * The request URI must name a directory under the context path. Listed files that are missing or
   * lie outside the context are skipped rather than failing the request.
   */
  protected void serviceCombinedResource(String queryString, HttpServletRequest request,
      HttpServletResponse response) throws IOException, ServletException {
    if (StringUtils.isNotBlank(queryString)) {
      // absolute usable path: /example/aaa/bbb
      String basePath = request.getRequestURI();
      /*
       * example: <pre> <li> /example/aaa/bbb </li> <li> /example/aaa/bbb/ </li> <li>
       * /example/aaa/bbb/ccc.html </li> </pre>
       */
      File baseFile = new File(contextAbsolutePath, basePath);
      // baseFile must be a folder
      if (baseFile.isDirectory()) {
        // /ccc.html,ddd.js,/eee.css,/fff/ggg.htm
        String resourceRelativePathsCSV =
            StringUtils.substringAfter(queryString, COMBINED_QUERY_STRING_SEPARATOR);
        // substringAfter never returns null for a non-blank query, and split drops empty tokens:
        // "?a.js,,b.js" gives two names, and "?" alone gives none, which leads to 404.
        String[] resourceRelativePaths =
            StringUtils.split(resourceRelativePathsCSV, RESOURCE_SEPARATOR);
        int resourcesCount = resourceRelativePaths.length;
        // Becomes true once any file was new to the cache or reported modified. After that,
        // isModified is no longer called for the remaining files.
        boolean isChanged = false;
        List<ResourceFile<byte[]>> resourceFilesList =
            Lists.newArrayListWithExpectedSize(resourcesCount);
        for (int i = 0; i < resourcesCount; i++) {
          File resourceSourceFile = new File(baseFile, resourceRelativePaths[i]);
          // isInContext stops names such as "../x" from leaving the context directory.
          if (resourceSourceFile.exists() && isInContext(resourceSourceFile)) {
            ResourceFile<byte[]> resourceFile = ResourceFilesCache.get(resourceSourceFile);
            if (resourceFile == null) {
              isChanged = true;
              resourceFile = ResourceFilesCache.add(resourceSourceFile);
            }
            if (!isChanged) {
              isChanged = resourceFile.isModified();
            }
            resourceFilesList.add(resourceFile);
          }
        }
        /*
         * 如果资源在硬盘上都没找到，返回404
         */
        if (resourceFilesList.isEmpty() == false) {
          // The ETag and Last-Modified headers reflect only the first file found, so a change in a
          // later file does not alter them.
          File sourceFile = resourceFilesList.get(0).getSourceFile();
          String fileID = ResourceFile.generateID(sourceFile.hashCode(), sourceFile.lastModified());
          long lastModifiedInUTC = HttpUtil.getTimeInUTC(sourceFile.lastModified());
          setResourceResponseHeaders(fileID, lastModifiedInUTC, response);
          // The conditional 304 answers are tried only when every file was already cached and
          // unmodified.
          if (!isChanged) {
            if (resolveIfNotMatchRequestHeader(fileID, request, response)) {
              return;
            }
            if (resolveIfModifiedSinceRequestHeader(isChanged, lastModifiedInUTC, request,
                response)) {
              return;
            }
          }
          // Each file is flushed as it is written, so the client receives the parts in the order
          // they were listed.
          OutputStream outputStream = response.getOutputStream();
          for (ResourceFile<byte[]> resourceFile : resourceFilesList) {
            byte[] bytes = ResourceFilesCache.read(resourceFile);
            IOUtils.write(bytes, outputStream);
            outputStream.flush();
          }
          resourceFilesList.clear();
          resourceFilesList = null;
        }
      }
    }
    // For a blank query, a base path that is not a directory, or no file found, nothing has been
    // written yet, and this becomes the 404 answer.
    response.setStatus(HttpServletResponse.SC_NOT_FOUND);
  }

  // keeps "../" in the query string from reaching files outside the context path
  private boolean isInContext(File file) {
    // normalize returns null when ".." climbs above the root, and that case is refused. The
    // separator-ended prefix keeps "/ctx2/a" from matching the context "/ctx".
    String contextPath =
        FilenameUtils.normalizeNoEndSeparator(new File(contextAbsolutePath).getAbsolutePath());
    String filePath = FilenameUtils.normalize(file.getAbsolutePath());
    if (contextPath == null || filePath == null) {
      return false;
    }
    String prefix = contextPath.endsWith(File.separator) ? contextPath : contextPath + File.separator;
    return filePath.equals(contextPath) || filePath.startsWith(prefix);
  }

  @Override
  public void service(HttpServletRequest request, HttpServletResponse response)
      throws IOException, ServletException {
    String queryString = request.getQueryString();
    // A null query (no "?" in the URL) or an ordinary query falls through to single-file serving.
    if (queryString != null && queryString.startsWith(COMBINED_QUERY_STRING_SEPARATOR)) {
      serviceCombinedResource(queryString, request, response);
    } else {
      super.service(request, response);
    }
  }
}
