/*
 * Serves images the way the parent does, except that a missing requested file is first generated.
 * The original is the file named by everything before the last "_", and the size comes from the
 * requested name. The scaled image is written to the requested path before the parent's
 * service(File, ...) checks whether that path exists. So a successful scale is served at once and
 * found directly on later requests, while a failed one ends in 404.
 */
package com.taobao.commons.web.servlet;

import com.taobao.commons.image.ImageScale;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

/**
 * 基于原图片生成缩放的图片。
 * 
 * 如果请求图片不存在，且找不到原图片，就不生成
 * 
 * 如果尺寸参数无效，也不会生成缩放图片
 * 
 * <pre>
 * 原图片: aaa.png
 * 缩放图片: aaa.png_200x200.png
 * 缩放图片规则：
 *      1. 取最后1个“_”之前的部分为原图片名称
 *      2. 在“.扩展名_”与“.扩展名”之间的部分为尺寸
 *      3. 尺寸用“x”隔成2段：宽x高
 * </pre>
 */
public class ImageFileServletModule extends ResourceFileServletModule {
  /**
   * A single scaler instance is reused by every request this module handles.
   */
  private final ImageScale imageScale = new ImageScale();
  public static final String SEPARATOR = "_";
  public static final String DIMENSION_SEPARATOR = "x";

  public ImageFileServletModule(String contextAbsolutePath) {
    super(contextAbsolutePath);
  }

  @Override
  public void service(HttpServletRequest request, HttpServletResponse response)
      throws IOException, ServletException {
    // Generating the image happens inside getRequestSourceFile, so it must run before
    // super.service tests whether the file exists.
    File sourceFile = getRequestSourceFile(request);
    super.service(sourceFile, request, response);
  }

  /**
   * <pre>
   * 检验源文件是否存在，不存在则从原图片生成缩放图片
   * </pre>
   */
  @Override
  public File getRequestSourceFile(HttpServletRequest request) {
    // The parent returns null for paths outside the context, and such paths are not generated.
    File imageSourceFile = super.getRequestSourceFile(request);
    /*
     * 如果请求图片不存在，尝试从原图片生成
     */
    if (imageSourceFile != null && imageSourceFile.exists() == false) {
      // aaa.png_200x200.png
      String imageSourceFileName = imageSourceFile.getName();
      // aaa.png
      String actualImageSourceFileName = StringUtils.substringBeforeLast(imageSourceFileName,
          SEPARATOR);
      File imageDirectory = imageSourceFile.getParentFile();
      File actualImageSourceFile = new File(imageDirectory, actualImageSourceFileName);
      if (actualImageSourceFile.exists()) {
        // For "aaa.png_200x200.png" the extension is ".png", giving prefix ".png_" and suffix
        // ".png", and substringBetween then yields "200x200".
        String extension = FilenameUtils.EXTENSION_SEPARATOR_STR
            + FilenameUtils.getExtension(imageSourceFileName);
        String prefix = extension + SEPARATOR;
        String suffix = extension;
        // 200x200
        String imageDimension = StringUtils.substringBetween(imageSourceFileName, prefix, suffix);
        String[] dimension = StringUtils.split(imageDimension, DIMENSION_SEPARATOR);
        if (dimension != null && dimension.length == 2) {
          String widthString = dimension[0];
          String heightString = dimension[1];
          // isDigits rejects signs, decimals and empty parts, so "-5x10" or "x10" produce no
          // image. toInt gives 0 for a digit string too large for int.
          if (NumberUtils.isDigits(widthString) && NumberUtils.isDigits(heightString)) {
            int width = NumberUtils.toInt(widthString);
            int height = NumberUtils.toInt(heightString);
            try {
              this.imageScale.scale(actualImageSourceFile, width, height, imageSourceFile);
            } catch (IOException e) {
              /*
               * 如果缩放失败，不会返回结果
               */
            }
          }
        }
      }
    }
    // The same File is returned whether or not scaling ran or succeeded. The parent's existence
    // check decides between serving the file and 404.
    return imageSourceFile;
  }
}
