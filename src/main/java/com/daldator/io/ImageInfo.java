package com.daldator.io;

import java.io.InputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.apache.log4j.Logger;

/**
 * Reads the size of an image from a stream, without decoding its pixels.
 * <p>
 * Usage: {@link #setInput(InputStream)}, then {@link #check()}, then {@link #getWidth()} and
 * {@link #getHeight()}. The work is done by the first ImageIO reader that recognizes the stream.
 */
public class ImageInfo {

  private static final Logger logger = Logger.getLogger(ImageInfo.class);

  private InputStream in;
  private boolean determineImageNumber = false;
  private int width = -1;
  private int height = -1;

  public ImageInfo() {
  }

  /**
   * @param in the stream to read the image from; {@link #check()} does not close it.
   */
  public void setInput(InputStream in) {
    this.in = in;
  }

  /**
   * @param determineImageNumber true to ask for the number of images in the stream. The size read
   *          by {@link #check()} is always the one of the first image.
   */
  public void setDetermineImageNumber(boolean determineImageNumber) {
    this.determineImageNumber = determineImageNumber;
  }

  /**
   * Read the size of the first image of the input stream.
   *
   * @return true if the stream holds an image of a known format whose size could be read, false for
   *         an unknown format or a read error. The input stream is left open.
   */
  public boolean check() {
    width = -1;
    height = -1;
    ImageInputStream iis = null;
    ImageReader reader = null;
    try {
      iis = ImageIO.createImageInputStream(in);
      Iterator<ImageReader> readers = iis == null ? null : ImageIO.getImageReaders(iis);
      if (readers == null || !readers.hasNext()) {
        return false;
      }
      reader = readers.next();
      reader.setInput(iis, !determineImageNumber);
      if (determineImageNumber && reader.getNumImages(true) < 1) {
        return false;
      }
      width = reader.getWidth(0);
      height = reader.getHeight(0);
      return true;
    } catch (Exception e) {
      logger.debug("Could not read image size", e);
      width = -1;
      height = -1;
      return false;
    } finally {
      if (reader != null) {
        reader.dispose();
      }
      // Closing the ImageInputStream leaves the underlying stream open.
      IOUtil.closeQuietly(iis);
    }
  }

  /**
   * @return the width of the image read by the last successful {@link #check()}, -1 otherwise.
   */
  public int getWidth() {
    return width;
  }

  /**
   * @return the height of the image read by the last successful {@link #check()}, -1 otherwise.
   */
  public int getHeight() {
    return height;
  }
}
