package com.taobao.commons.image;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.apache.commons.io.FilenameUtils;

/**
 * Scales an image file to a given size with the JDK's ImageIO.
 */
public class ImageScale {

  /**
   * Writes the source image resized to width x height into target, in the format that the
   * target's extension names (png, jpg, gif, bmp).
   * 
   * @throws IOException when the source is no readable image, the size is not positive or larger
   *         than the source's, or no writer serves the target's format
   */
  public void scale(File source, int width, int height, File target) throws IOException {
    if (width <= 0 || height <= 0) {
      throw new IOException("Invalid image size: " + width + "x" + height);
    }
    BufferedImage sourceImage = ImageIO.read(source);
    if (sourceImage == null) {
      throw new IOException("Not a readable image: " + source);
    }
    if (width > sourceImage.getWidth() || height > sourceImage.getHeight()) {
      throw new IOException("Invalid image size: " + width + "x" + height);
    }
    int type = sourceImage.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB
        : BufferedImage.TYPE_INT_RGB;
    BufferedImage targetImage = new BufferedImage(width, height, type);
    Graphics2D graphics = targetImage.createGraphics();
    try {
      graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
          RenderingHints.VALUE_INTERPOLATION_BILINEAR);
      graphics.drawImage(sourceImage, 0, 0, width, height, null);
    } finally {
      graphics.dispose();
    }
    String format = FilenameUtils.getExtension(target.getName());
    if (!ImageIO.write(targetImage, format, target)) {
      throw new IOException("No image writer for format: " + format);
    }
  }
}
