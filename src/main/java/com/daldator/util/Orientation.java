package com.daldator.util;

import com.daldator.io.ImageUtil;

import java.awt.Dimension;
import java.io.File;
import java.io.FileNotFoundException;

import org.apache.log4j.Logger;

/**
 * Helper class to determine, according to a {@link Dimension} object, if it is LANDSCAPE, PORTRAIT or SQUARE.
 * <ul>
 *   <li>A "LANDSCAPE" Dimension means that width exceeds height, with a ratio greater or equals than {@value #LANDSCAPE_THRESHOLD}</li>
 *   <li>A "PORTRAIT" Dimension means that height exceeds width, with a ratio less or equals than {@value #PORTRAIT_THRESHOLD}</li>
 *   <li>A "SQUARE" Dimension means that height and width are the same, and ratio is exactly 1.0</li> 
 * </ul>
 */
public class Orientation {

  /** Class REVISION (used in implementer-facing logging messages) */
  public static final String REVISION = "$Revision: 107554 $";
  
  private static final Logger LOGGER = Logger.getLogger(Orientation.class);
  
  /** Landscape threshold */
  public static final double LANDSCAPE_THRESHOLD = 1.5d; 
  /** Portrait threshold (3/4 means standard portrait)   */
  public static final double PORTRAIT_THRESHOLD = 0.75d;
  
  private File file = null;
  /**
   * Double.MIN_VALUE is the smallest positive double, not a negative bound. The getters return it
   * when no dimension could be read.
   */
  private double width = Double.MIN_VALUE;
  private double height = Double.MIN_VALUE;
  /**
   * The ratio stays 0 and all flags stay false when either side is not positive, the file is
   * missing, or the dimension is null.
   */
  private double ratio = 0d;
  private boolean isLandscape = false;
  private boolean isPortrait = false;
  private boolean isSquare = false;
  
  public Orientation(Dimension dim) {
    if (dim == null) {
      throw new IllegalArgumentException("dimension argument must not be null.");
    }
    
    width = dim.getWidth();
    height = dim.getHeight();    
    computeRatio();
    
  }
  
  /**
   * @param file File for which orientation is calculated.
   */
  public Orientation(File file) {
    
    if (file == null) {
      throw new IllegalArgumentException("file argument must not be null.");
    }
    
    this.file = file;
    
    getFileDimensions();
    
  }
  
  
  /**
   * Try to get {@link Dimension} of this file, if possible.
   */
  private void getFileDimensions() {
    // A missing file leaves the defaults in place. A null dimension or a failed read returns before
    // the ratio is computed.
    if (!file.exists()) {
      return;
    }
    
    try {
      Dimension dim = ImageUtil.getDimension(file);
      if(dim == null) return;
      width = dim.getWidth();
      height = dim.getHeight();
    } catch (FileNotFoundException e) {
      LOGGER.error(e, e);
      return;
    }

    computeRatio();
        
  }
  
  /**
   * Compute ratio between width and height
   */
  private void computeRatio() {
    // We can compute ratio only if both width and height are greater than 0
    // otherwise return default value instead
    if(width <= 0d || height <= 0d) {
      return;
    }
    
    // Examples: 1920x1080 gives 1.78, which is landscape; 600x800 gives 0.75, which is portrait;
    // 1200x900 gives 1.33, which sets none of the flags.
    ratio = width / height;
    isLandscape = ratio >= LANDSCAPE_THRESHOLD;
    isPortrait = ratio <= PORTRAIT_THRESHOLD;    
    // This is an exact comparison, so 1001x1000 is not square.
    isSquare = ratio == 1d;
  }  
  
  /**
   * @return <b>width / height</b> ratio of this file dimension.
   */
  protected double getRatio() {
    return ratio;
  }

  public double getWidth() {
    return width;
  }

  public double getHeight() {
    return height;
  }

  public boolean isLandscape() {
    return isLandscape;
  }

  public boolean isPortrait() {
    return isPortrait;
  }
  
  /**
   * @return Does height equals width and ratio equals 1.0
   */
  public boolean isSquare() {
    return isSquare;
  }
  
  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    builder.append(Orientation.class.getSimpleName());
    builder.append(" [width=");
    builder.append(width);
    builder.append(", height=");
    builder.append(height);
    builder.append(", ratio=");
    builder.append(ratio);
    builder.append("]");
    return builder.toString();
  }

}
