package com.daldator.io;

import com.daldator.util.Util;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.FileImageOutputStream;
import javax.imageio.stream.ImageInputStream;

import org.apache.log4j.Logger;

/**
 * A set of tools to handle image files.
 */
public class ImageUtil {

  private static final Logger logger = Logger.getLogger(ImageUtil.class);

  /**
   * @hide
   * @jproperty REVISION = {@value} Version number of this class
   */
  public static final String REVISION = "$Revision: 130131 $";

  /**
   * Tell if a file is an image.
   *
   * @param file
   *          the file to check.
   * @return <code>true</code> if file is an image supported <code>false</code> either.
   */
  public static boolean isImage(File file) {
    if (file == null || !file.exists()) {
      return false;
    }
    // Decided from the file name's extension alone; the file content is never opened here.
    return getImageFormat(file, null) != null;
  }

  /**
   * Retrieve the image format of a file.
   * @param imageFile the image file.
   * @param defaultValue default value for {@link ImageFormat}
   * @return the image format.
   */
  public static ImageFormat getImageFormat(File imageFile, ImageFormat defaultValue) {
    // An unknown extension yields defaultValue, so a null default makes the result null.
    ImageFormat value = ImageFormat.getImageFormat(IOUtil.getExtension(imageFile));
    return Optional.ofNullable(value).orElse(defaultValue);
  }

  /**
   * Create a GIF thumbnail image file with specified width and height.
   *
   * @param file
   *          Image file.
   * @param w
   *          Thumbnail width.
   * @param h
   *          Thumbnail height.
   * @return Thumbnail GIF image File.
   */
  public static File createGIFThumbnail(File file, int w, int h) {
    return createThumbnail(file, ImageFormat.GIF, w, h);
  }

  /**
   * Create a JPEG thumbnail image file with specified width and height.
   *
   * @param file
   *          Image file.
   * @param w
   *          Thumbnail width.
   * @param h
   *          Thumbnail height.
   * @return Thumbnail JPEG image File.
   */
  public static File createJPEGThumbnail(File file, int w, int h) {
    return createThumbnail(file, ImageFormat.JPEG, w, h);
  }

  /**
   * Create a PNG thumbnail image file with specified width and height.
   *
   * @param file
   *          Image file.
   * @param w
   *          Thumbnail width.
   * @param h
   *          Thumbnail height.
   * @return Thumbnail PNG image File.
   */
  public static File createPNGThumbnail(File file, int w, int h) {
    return createThumbnail(file, ImageFormat.PNG, w, h);
  }

  /**
   * @param file
   *          the image file.
   * @param format
   *          the thumbnail format
   * @param maxwidth
   *          the thumbnail's maximum width.
   * @param maxheight
   *          the thumbnail's maximum height.
   * @return the image thumbnail.
   */
  public static File createThumbnail(File file, ImageFormat format, int maxwidth, int maxheight) {
    return createThumbnail(file, format, maxwidth, maxheight, null);
  }

  /**
   * @param file
   *          the image file.
   * @param format
   *          the thumbnail image format.
   * @param maxwidth
   *          the thumbnail's maximum width.
   * @param maxheight
   *          the thumbnail's maximum height.
   * @param matteColor
   *          if not null, the thumbnail will be place over a matte color with this name or hex value.
   * @return the image thumbnail.
   */
  public static File createThumbnail(File file, final ImageFormat format, int maxwidth, int maxheight, final String matteColor) {
    return createThumbnail(file, format, maxwidth, maxheight, matteColor, false);
  }

  /**
   * @param file
   *          the image file.
   * @param format
   *          the thumbnail image format.
   * @param maxwidth
   *          the thumbnail's maximum width.
   * @param maxheight
   *          the thumbnail's maximum height.
   * @param matteColor
   *          if not null, the thumbnail will be place over a matte color with this name or hex value.
   * @param isSquare
   *          true to force generating a square image.
   * @return the image thumbnail.
   */
  public static File createThumbnail(File file, final ImageFormat format, int maxwidth, int maxheight, final String matteColor, boolean isSquare) {
    if (file == null || !file.exists()) {
      return null;
    }
    final BufferedImage bi = readImage(file);
    if (bi == null) {
      return null;
    }
    BufferedImage toResize = bi;
    //Crop
    if (isSquare) {
      // cropSquare returns null for an already square or empty image, so the original is used as
      // is.
      BufferedImage square = cropSquare(toResize, matteColor);
      toResize = square != null ? square : bi;
      // Forcing maxheight to maxwidth keeps the square shape through the resize.
      maxheight = maxwidth;
    }

    //Resize
    final BufferedImage resize = ImageUtil.resizeImage(toResize, maxwidth, maxheight, true, matteColor);
    if (resize == null) {
      return null;
    }
    File rfile = null;
    try {
      // A null suffix gives the temp file a ".tmp" suffix; the caller owns the file and must
      // delete it.
      rfile = File.createTempFile("thumb", null);
    } catch (IOException e1) {
      logger.warn("Could not create temporary image file ",e1);
      return null;
    }
    // A null format means JPEG; any format other than JPEG, GIF or PNG returns null.
    final ImageFormat fmt = format != null ? format : ImageFormat.JPEG;
    if (fmt == ImageFormat.JPEG) {
      return writeJPEG(resize, rfile);
    } else if (fmt == ImageFormat.GIF) {
      return writeGIF(resize, rfile);
    } else if (fmt == ImageFormat.PNG) {
      return writePNG(resize, rfile);
    } else {
      return null;
    }
  }

  //
  // Read / Write
  //
  /**
   * Read image file to a {@link BufferedImage}.
   *
   * @param file
   *          The image file to read.
   * @return The read image.
   */
  public static BufferedImage readImage(File file) {
    // A null file throws, but any failure while reading is only logged and gives null.
    if (file == null) {
      throw new IllegalArgumentException("file argument cannot be null");
    }
    BufferedImage res = null;

    try {
      res = readImageObject(file);
    } catch (Exception e) {
      logger.warn("Could not read image file " + file, e);
    }

    return res;
  }

  /**
   * @param obj
   *          The image file or url to read.
   * @return The read image.
   */
  private static BufferedImage readImageObject(Object obj) throws IOException {
    ImageInputStream iis = null;
    ImageReader reader = null;

    BufferedImage res = null;

    try {
      // Create an image input stream
      iis = ImageIO.createImageInputStream(obj);

      // Find the best ImageReader available
      reader = ImageIO.getImageReaders(iis).next();
      reader.setInput(iis);

      // ImageReadParams to convert img in sRGB
      ImageReadParam irp = reader.getDefaultReadParam();

      ImageTypeSpecifier dest = null;
      // The last sRGB type offered wins; with none, the reader's default type is used. Only image
      // 0 is read, so multi-image files give their first frame.
      for (Iterator i = reader.getImageTypes(0); i.hasNext();) {
        ImageTypeSpecifier its = (ImageTypeSpecifier) i.next();
        ColorSpace cs = its.getColorModel().getColorSpace();
        if (cs.isCS_sRGB()) {
          dest = its;
        }
      }
      if (dest != null) {
        irp.setDestinationType(dest);
      }

      // read the image
      res = reader.read(0, irp);
    } finally {
      // Both releases sit in finally so reader and stream are freed even when read throws.
      if (reader != null) {
        reader.dispose();
      }
      if (iis != null) {
        iis.close();
      }
    }

    return res;
  }

  // Resize / Rotate / Crop

  /**
   * @hide
   * Set quality rendering hints for the given {@link Graphics2D} object.
   *
   * @param g the Graphics2D object.
   */
  public static void setQualityRenderingHints(Graphics2D g) {
    // Enable anti-aliased and high-quality rendering
    Map<RenderingHints.Key,Object> rh = new HashMap<>();
    rh.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
    // Hint anti-aliased shapes
    rh.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    rh.put(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
    // Hint rendering to be optimized for
    rh.put(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
    rh.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
    // Hint text rendering to be anti-aliased
    rh.put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    g.setRenderingHints(rh);
  }

  /**
   * Copy and scale an existing BufferedImage.
   *
   * @param img
   *          The image to copy.
   * @param targetWidth
   *          The scaled image width.
   * @param targetHeight
   *          The scaled image height.
   * @param hint
   *          The interpolation strategy for scaling.
   * @param higherQuality
   *          True, if higher quality rendering has to be used.
   * @return A BufferedImage containing scaled image.
   */
  public static BufferedImage getScaledInstance(BufferedImage img, int targetWidth, int targetHeight, Object hint, boolean higherQuality) {
    // The result is always INT_ARGB or INT_RGB, whatever the source type, so alpha survives.
    int type = img.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB;
    BufferedImage ret = img;
    int w, h;
    // Multi-pass halves each side per pass, clamped at the target: 1000x800 to 150x100 goes
    // 500x400, 250x200, then 150x100.
    if (higherQuality) {
      // Use multi-step technique: start with original size, then
      // scale down in multiple passes with drawImage()
      // until the target size is reached
      w = img.getWidth();
      h = img.getHeight();
    } else {
      // Use one-step technique: scale directly from original
      // size to target size with a single drawImage() call
      w = targetWidth;
      h = targetHeight;
    }

    // At most 16 passes
    int counter = 16;
    while (counter-- > 0) {
      if (higherQuality && w > targetWidth) {
        w /= 2;
        if (w < targetWidth) {
          w = targetWidth;
        }
      }

      if (higherQuality && h > targetHeight) {
        h /= 2;
        if (h < targetHeight) {
          h = targetHeight;
        }
      }

      BufferedImage tmp = new BufferedImage(w, h, type);
      Graphics2D g2 = tmp.createGraphics();
      if (higherQuality) {
        setQualityRenderingHints(g2);
      } else {
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, hint);
      }
      // Each pass draws from the previous pass's result, not from the original.
      g2.drawImage(ret, 0, 0, w, h, null);
      g2.dispose();

      ret = tmp;
      // In one-step mode w and h already equal the target, so this exits after the first pass.
      if (w == targetWidth && h == targetHeight) {
        break;
      }
    }

    return ret;
  }

  /**
   * Rotate an image file by multiple of pi/2.
   * @param imageFile
   *          the image file
   * @param format
   *          the destination format
   * @param angle
   *          the angle which must be a multiple of 90.
   * @param matteColor
   *          the matte color
   * @return The rotated image file.
   */
  public static File rotate(File imageFile, ImageFormat format, int angle, String matteColor) {
    if (imageFile == null || !imageFile.exists()) {
      return null;
    }
    final BufferedImage bi = readImage(imageFile);
    if (bi == null) {
      return null;
    }

    final BufferedImage rotateImage = rotateImage(bi, angle, matteColor);
    if (rotateImage == null) {
      return null;
    }
    File rfile = null;
    try {
      rfile = File.createTempFile("rotate", null);
    } catch (IOException e1) {
      logger.warn("Could not create temporary rotate image file ",e1);
      return null;
    }
    final ImageFormat fmt = format != null ? format : ImageFormat.JPEG;
    if (fmt == ImageFormat.JPEG) {
      return writeJPEG(rotateImage, rfile);
    } else if (fmt == ImageFormat.GIF) {
      return writeGIF(rotateImage, rfile);
    } else if (fmt == ImageFormat.PNG) {
      return writePNG(rotateImage, rfile);
    } else {
      return null;
    }
  }

  /**
   * Rotate image
   *
   * @param img
   *          The image to rotate.
   * @param angle
   *          The angle must be a multiple of pi/2.
   * @param matteColor
   *          the matte color
   * @return the rotated image
   */
  public static BufferedImage rotateImage(BufferedImage img, int angle, String matteColor) {
    if (img == null) {
      throw new IllegalArgumentException("image argument cannot be null");
    }
    if (angle % 90 != 0) {
      throw new IllegalArgumentException("Bad angle not a 90 multiple");
    }
    // No matte by default for images with alpha, so they stay transparent; white otherwise.
    // Color.decode takes numeric forms such as #FF0000, and anything it cannot parse keeps the
    // default.
    Color matte = img.getColorModel().hasAlpha() ? null : Color.WHITE;
    if (Util.notEmpty(matteColor)) {
      try {
        matte = Color.decode(matteColor);
      } catch (NumberFormatException nfe) {
        // Invalid color: keep the default matte
      }
    }
    final int h = img.getHeight();
    final int w = img.getWidth();

    // Only 90 and 270 swap width and height.
    final int target_w = (angle != 90 && angle != 270) ? w : h;
    final int target_h = (angle != 90 && angle != 270) ? h : w;
    final int type = img.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB;
    BufferedImage ret = null;
    try {
      ret = new BufferedImage(target_w, target_h, type);
      final Graphics2D g2 = ret.createGraphics();
      setQualityRenderingHints(g2);
      if (angle == 90 || angle == 270) {
        // Transforms apply last-declared first: rotate about the centre, then shift into the
        // swapped canvas. For 400x200 at 90 the rotated image spans x 100..300, y -100..300, and
        // the shift (-100, 100) moves it into 200x400.
        g2.translate((target_w - w) / 2, (target_h - h) / 2);
      }
      g2.rotate(angle * Math.PI / 180.0, w / 2, h / 2);
      if (matte != null) {
        g2.setBackground(matte);
        g2.setColor(matte);
        g2.fillRect(0, 0, target_w, target_h);
      }
      g2.drawImage(img, 0, 0, matte, null);
      g2.dispose();
    } catch (Exception e) {
      return null;
    }
    return ret;
  }

  /**
   * Crop an image file.
   *
   * @param imageFile
   *          the image file.
   * @param format
   *          the destination format.
   * @param x1
   *          the top left x.
   * @param y1
   *          the top left y.
   * @param x2
   *          the bottom right x.
   * @param y2
   *          the bottom right y.
   * @param matteColor
   *          the matte color used if crop area is exceeded.
   * @return the cropped image file.
   */
  public static File crop(File imageFile, ImageFormat format, int x1, int y1, int x2, int y2, String matteColor) {
    if (imageFile == null || !imageFile.exists()) {
      return null;
    }
    final BufferedImage bi = readImage(imageFile);
    if (bi == null) {
      return null;
    }
    final BufferedImage cropImage = cropImage(bi, x1, y1, x2, y2, matteColor);
    if (cropImage == null) {
      return null;
    }
    File rfile = null;
    try {
      rfile = File.createTempFile("crop", null);
    } catch (IOException e1) {
      logger.warn("Could not create temporary crop image file ",e1);
      return null;
    }
    final ImageFormat fmt = format != null ? format : ImageFormat.JPEG;
    if (fmt == ImageFormat.JPEG) {
      return writeJPEG(cropImage, rfile);
    } else if (fmt == ImageFormat.GIF) {
      return writeGIF(cropImage, rfile);
    } else if (fmt == ImageFormat.PNG) {
      return writePNG(cropImage, rfile);
    } else {
      return null;
    }
  }

  /**
   * @hide
   */
  public static File cropSquare(File imageFile, ImageFormat format, String matteColor) throws FileNotFoundException {
    if (imageFile == null || !imageFile.exists()) {
      return null;
    }
    final BufferedImage bi = readImage(imageFile);
    if (bi == null) {
      return null;
    }
    final BufferedImage cropImage = cropSquare(bi, matteColor);
    if (cropImage == null) {
      return null;
    }
    File rfile = null;
    try {
      rfile = File.createTempFile("crop", null);
    } catch (IOException e1) {
      logger.warn("Could not create temporary crop image file ",e1);
      return null;
    }
    final ImageFormat fmt = format != null ? format : ImageFormat.JPEG;
    if (fmt == ImageFormat.JPEG) {
      return writeJPEG(cropImage, rfile);
    } else if (fmt == ImageFormat.GIF) {
      return writeGIF(cropImage, rfile);
    } else if (fmt == ImageFormat.PNG) {
      return writePNG(cropImage, rfile);
    } else {
      return null;
    }
  }

  /**
   * @hide
   */
  public static BufferedImage cropSquare(BufferedImage image, String matteColor) {
    if (image == null) {
      return null;
    }
    final int w = image.getWidth();
    final int h = image.getHeight();
    // A null result means nothing to crop; callers such as createThumbnail fall back to the
    // original.
    if (w == h || w < 1 || h < 1) {
      return null;
    }
    // Crop the image to a square and keep it centered
    int x1, y1, x2, y2;
    if (w > h) {
      // Keeps the centre: 300x200 gives x 50..250, y 0..200.
      x1 = (w - h) / 2;
      y1 = 0;
      x2 = x1 + h;
      y2 = h;
    } else {
      x1 = 0;
      y1 = (h - w) / 2;
      x2 = w;
      y2 = y1 + w;
    }
    return cropImage(image, x1, y1, x2, y2, matteColor);
  }

  /**
   * Get an image {@link Dimension}.
   *
   * @param imageFile
   *          the image file.
   * @return the image {@link Dimension} or null if sthg goes wrong.
   * @throws FileNotFoundException
   */
  @SuppressWarnings("resource")
  public static Dimension getDimension(File imageFile) throws FileNotFoundException {
    if (imageFile == null) {
      return null;
    }
    if (!imageFile.exists()) {
      return null;
    }
    // The helper always closes the stream it gets, so the retry must open a new one. Opening
    // throws FileNotFoundException if the file disappears after the exists check.
    InputStream bis = new BufferedInputStream(new FileInputStream(imageFile));
    Dimension res = getDimension(bis);
    if (res == null) {
      // Error occured, stream is closed, retry with new stream
      bis = new FileInputStream(imageFile);
      res = getDimension(bis);
    }

    return res;
  }

  /**
   * Get a {@link Dimension} from an {@link InputStream}.
   *
   * @param bis
   *          the InputStream
   * @return the image {@link Dimension} or null if sthg goes wrong.
   */
  private static Dimension getDimension(InputStream bis) throws FileNotFoundException {
    try {
      final ImageInfo imageInfo = new ImageInfo();
      imageInfo.setInput(bis);
      imageInfo.setDetermineImageNumber(true);
      boolean ret = imageInfo.check();
      // A failed check gives null rather than an exception.
      return !ret ? null : new Dimension(imageInfo.getWidth(), imageInfo.getHeight());
    } finally {
      IOUtil.closeQuietly(bis);
    }
  }

  /**
   * Crop part of an image file.
   *
   * @param img
   *          The image to crop.
   * @param x1
   *          The /upper-left/ crop point x.
   * @param y1
   *          The /upper-left/ crop point y.
   * @param x2
   *          The /bottom-right/ crop point x.
   * @param y2
   *          The /bottom-right/ crop point y.
   * @param matteColor
   *          the default background color.
   * @return A cropped image or null.
   */
  public static BufferedImage cropImage(BufferedImage img, int x1, int y1, int x2, int y2, String matteColor) {
    if (img == null) {
      throw new IllegalArgumentException("image argument cannot be null");
    }
    final int w = img.getWidth();
    final int h = img.getHeight();
    // Coordinates are clamped to the image bounds, so a crop past an edge shrinks instead of
    // extending.
    x1 = x1 < 0 ? 0 : x1 > w ? w : x1;
    x2 = x2 < 0 ? 0 : x2 > w ? w : x2;
    y1 = y1 < 0 ? 0 : y1 > h ? h : y1;
    y2 = y2 < 0 ? 0 : y2 > h ? h : y2;

    // Check
    if (x1 > x2 || y1 > y2) {
      // Reversed corners throw; they are not swapped.
      throw new IllegalArgumentException("x1 > x2 or y1 > y2 not valid");
    }
    // Compute target size
    final int target_w = x2 - x1;
    final int target_h = y2 - y1;

    Color matte = img.getColorModel().hasAlpha() ? null : Color.WHITE;
    if (Util.notEmpty(matteColor)) {
      try {
        matte = Color.decode(matteColor);
      } catch (NumberFormatException nfe) {
        // Invalid color: keep the default matte
      }
    }
    final int type = img.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB;
    BufferedImage ret = null;
    try {
      // Equal coordinates give a zero-sized image, which BufferedImage rejects; the catch then
      // returns null.
      ret = new BufferedImage(target_w, target_h, type);
      final Graphics2D g2 = ret.createGraphics();
      setQualityRenderingHints(g2);
      if (matte != null) {
        g2.setBackground(matte);
        g2.setColor(matte);
        g2.fillRect(0, 0, target_w, target_h);
      }
      // The source rectangle maps one to one onto the target, so no scaling happens here.
      g2.drawImage(img, 0, 0, target_w, target_h, x1, y1, x2, y2, matte, null);
      g2.dispose();
    } catch (Exception e) {
      return null;
    }
    return ret;
  }

  /**
   * Resize a image to fit in a dimension specified. If keep is true and the image is smaller than the specified
   * dimension, its size is unchanged.
   *
   * The output image is an {@link BufferedImage#TYPE_INT_ARGB} image if the source has alpha, an
   * {@link BufferedImage#TYPE_INT_RGB} image otherwise.
   *
   * @param img
   *          the image to resize.
   * @param maxwidth
   *          the maximum width for the output image. If 0 and keep is true, the maximum value is integer maximum value.
   * @param maxheight
   *          the maximum height for the output image. If 0 and keep is true, the maximum value is integer maximum
   *          value.
   * @param keep
   *          true to keep images smaller than the specified dimension at their size.
   * @param matteColor
   *          if a valid color, the output image has the maximum dimension and this background color.
   * @return An new BufferedImage fitting in the dimension.
   */
  public static BufferedImage resizeImage(BufferedImage img, int maxwidth, int maxheight, boolean keep, String matteColor) {
    if (img == null) {
      throw new IllegalArgumentException("image argument cannot be null");
    }

    final int ow = img.getWidth();
    final int oh = img.getHeight();

    if (keep) {
      // 0 means "no limit" only when keep is true.
      maxwidth = maxwidth == 0 ? Integer.MAX_VALUE : maxwidth;
      maxheight = maxheight == 0 ? Integer.MAX_VALUE : maxheight;
    }

    // Compute target size
    int target_w, target_h;
    // Strict comparison: an image exactly as wide as maxwidth still goes through the scaling
    // branches.
    if (keep && oh < maxheight && ow < maxwidth) {
      target_w = ow;
      target_h = oh;
    } else if (ow == oh) {
      // A square source takes the smaller bound on both sides.
      target_w = target_h = Math.min(maxwidth, maxheight);
    } else if (ow > oh) {
      target_w = maxwidth;
      // Fit to width first: 1000x600 into 200x200 gives 200x120. ceil keeps thin images at least
      // one pixel: 1000x1 to width 100 gives height 1.
      target_h = (int) Math.ceil((double) oh * maxwidth / ow);
      // Too tall for the box, so refit to height: 1000x600 into 200x100 gives 120, then 167x100.
      if (target_h > maxheight) {
        target_h = maxheight;
        target_w = (int) Math.ceil((double) ow * target_h / oh);
      }
    } else {
      // Portrait case: 600x1000 into 300x150 gives 90x150.
      target_w = (int) Math.ceil((double) ow * maxheight / oh);
      target_h = maxheight;
      if (target_w > maxwidth) {
        target_w = maxwidth;
        target_h = (int) Math.ceil((double) oh * target_w / ow);
      }
    }

    Color matte = img.getColorModel().hasAlpha() ? null : Color.WHITE;
    int dim_w = target_w, dim_h = target_h;
    if (Util.notEmpty(matteColor)) {
      try {
        matte = Color.decode(matteColor);
        // A parsable matte switches the canvas from the fitted size to the full maxwidth x
        // maxheight box.
        dim_w = maxwidth;
        dim_h = maxheight;
      } catch (NumberFormatException nfe) {
        // Invalid color: keep the default matte and target size
      }
    }
    final int type = img.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB;
    final BufferedImage ret = new BufferedImage(dim_w, dim_h, type);
    final Graphics2D g2 = ret.createGraphics();
    setQualityRenderingHints(g2);
    if (matte != null) {
      g2.setBackground(matte);
      g2.setColor(matte);
      g2.fillRect(0, 0, dim_w, dim_h);
    }
    // higherQuality is true, so getScaledInstance ignores the bicubic hint and uses
    // setQualityRenderingHints.
    g2.drawImage(ImageUtil.getScaledInstance(img, target_w, target_h, RenderingHints.VALUE_INTERPOLATION_BICUBIC, true), (dim_w - target_w) / 2, (dim_h - target_h) / 2, target_w, target_h, null);
    g2.dispose();

    return ret;
  }

  /**
   * Write an image to a file in the JPEG format.
   *
   * @param image
   *          The image.
   * @param outFile
   *          The destination file.
   * @return The file given in parameters or null.
   */
  public static File writeJPEG(BufferedImage image, File outFile) {
    if (image == null || outFile == null) {
      throw new IllegalArgumentException("image and outFile arguments cannot be null");
    }
    if (outFile.exists()) {
      outFile.delete();
    }

    try {
      ImageWriter imgWrite = ImageIO.getImageWritersByFormatName("jpeg").next();
      ImageWriteParam param = imgWrite.getDefaultWriteParam();
      param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
      // Explicit compression mode is required before setCompressionQuality.
      param.setCompressionQuality(0.9f);
      BufferedImage image3band = image;
      // The JPEG output here is 3-band, so images with alpha are flattened onto white first.
      if (image.getColorModel().hasAlpha()) {
        image3band = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g2 = image3band.createGraphics();
        g2.setBackground(Color.WHITE);
        g2.setColor(Color.WHITE);
        g2.fillRect(0, 0, image.getWidth(), image.getHeight());
        g2.drawImage(image, 0, 0, null);
        g2.dispose();
      }
      FileImageOutputStream fios = new FileImageOutputStream(outFile);
      try {
        imgWrite.setOutput(fios);
        imgWrite.write(null, new IIOImage(image3band, null, null), param);
      } finally {
        imgWrite.dispose();
        fios.close();
      }
      return outFile;
    } catch (IOException e) {
      // Removes any partly written file, as write does.
      outFile.delete();
      logger.warn("Could not write JPEG image file " + outFile, e);
      return null;
    } catch (IllegalArgumentException e) {
      outFile.delete();
      logger.warn("Could not write JPEG image file " + outFile, e);
      return null;
    }
  }

  /**
   * Write an image to a file in the GIF format.
   *
   * @param image
   *          The image.
   * @param outFile
   *          The destination file.
   * @return The file given in parameters or null.
   */
  public static File writeGIF(BufferedImage image, File outFile) {
    return write(image, "gif", outFile);
  }

  /**
   * Write an image to a file in the PNG format.
   *
   * @param image
   *          The image.
   * @param outFile
   *          The destination file.
   * @return The file given in parameters or null.
   */
  public static File writePNG(BufferedImage image, File outFile) {
    return write(image, "png", outFile);
  }

  private static File write(BufferedImage image, String formatName, File outFile) {
    if (image == null || outFile == null) {
      throw new IllegalArgumentException("image and outFile arguments cannot be null");
    }

    if (outFile.exists()) {
      outFile.delete();
    }

    try {
      ImageIO.write(image, formatName, outFile);
      return outFile;
    } catch (Exception e) {
      // Removes any partly written file so a failure leaves no output behind.
      if (outFile.exists()) {
        outFile.delete();
      }
      logger.warn("Could not write image file " + outFile + " with format " + formatName, e);
      return null;
    }
  }

  /**
   * @return the array of formats supported for the decoding.
   *
   */
  public static String[] getSupportedReadFormat() {
    return ImageIO.getReaderFormatNames();
  }

  /**
   * @return the array of formats supported for the encoding.
   *
   */
  public static String[] getSupportedWriteFormat() {
    return ImageIO.getWriterFormatNames();
  }

  /**
   * Test whether an image file size is greater than or equal to the given width and height.
   *
   * @param imageFile
   *          the image file
   * @param greaterThanWidth
   *          the minimun Width
   * @param greaterThanHeight
   *          the minimun Height
   * @return Return true if image cannot be read or if its size is greater or equal.
   *
   */
  public static boolean isImageGreaterThan(File imageFile, int greaterThanWidth, int greaterThanHeight) {
    if (imageFile == null) {
      return false;
    } else {
      try {
        // Files that are not supported images are considered greater
        if (!isImage(imageFile)) {
          return true;
        }

        Dimension dim = getDimension(imageFile);
        return dim == null || dim.getWidth() >= greaterThanWidth && dim.getHeight() >= greaterThanHeight;
      } catch (FileNotFoundException e) {
        logger.debug("Get image" + imageFile + " has a problem :", e);
        return true;
      }
    }
  }
}
