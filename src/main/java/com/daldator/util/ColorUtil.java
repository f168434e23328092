package com.daldator.util;

import java.awt.Color;

/**
 * <p>
 * Utility class managing color convertions and operations.
 * </p>
 * 
 */
public class ColorUtil {

  public static final String REVISION = "$Revision: 134720 $";

  /**
   * On the 0–255 weighted brightness scale, backgrounds strictly below this get white text.
   */
  private static final int BRIGHTNESS_THRESHOLD = 125;

  /**
   * <p>
   * Convert a string color as hexadecimal (e.g. #FFFFFF for white) to a
   * <code>Color</code> object.
   * </p>
   * 
   * @param colorStr a string color as hexadecimal format in the form of #RRGGBB
   * @return <code>Color</code> object, <code>null</code> if the string color is
   *         empty or with an illegal syntax
   * @see Color
   */
  public static Color getColor(String colorStr) {
    if (Util.isEmpty(colorStr)) {
      return null;
    }

    // Remove the '#' character
    if (colorStr.charAt(0) == '#') {
      colorStr = colorStr.substring(1);
    }

    // Verify the string lenght
    if (colorStr.length() != 6) {
      return null;
    }

    // Try to create the color from the string
    try {
      // A non-hex pair makes parseInt throw, and the method returns null.
      return new Color(Integer.parseInt(colorStr.substring(0, 2), 16),
                       Integer.parseInt(colorStr.substring(2, 4), 16),
                       Integer.parseInt(colorStr.substring(4, 6), 16));
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * <p>
   * Get the string color (hexadecimal format #RRGGBB) from a <code>Color</code>
   * object.
   * </p>
   * 
   * @param color color object
   * @return string color (hexadecimal format #RRGGBB), null if color object is
   *         null
   * @see Color
   */
  public static String getStringColor(Color color) {
    if (color == null) {
      return null;
    }
    // Pads single hex digits, and toHexString yields lowercase: Color(255, 10, 0) gives "#ff0a00".
    String r = (color.getRed() < 16 ? "0" : "") + Integer.toHexString(color.getRed());
    String g = (color.getGreen() < 16 ? "0" : "") + Integer.toHexString(color.getGreen());
    String b = (color.getBlue() < 16 ? "0" : "") + Integer.toHexString(color.getBlue());
    return "#" + r + g + b;
  }

  /**
   * <p>
   * Increase or decrease a string hexadecimal color.
   * </p>
   * 
   * @param colorStr a string color in the form of #RRGGBB
   * @param offset the offset to apply, possitive to increase, negative to
   *          decrease
   * @return string color (hexadecimal format #RRGGBB)
   */
  public static String addOffset(String colorStr, int offset) {
    Color color = getColor(colorStr);
    // An unparsable string yields a null color, which passes through to a null result.
    Color newColor = addOffset(color, offset);
    return getStringColor(newColor);
  }

  /**
   * <p>
   * Increase or decrease a <code>Color</code> object.
   * </p>
   * 
   * @param color color object
   * @param offset the offset to apply, possitive to increase, negative to
   *          decrease
   * @return a new Color object, color
   */
  public static Color addOffset(Color color, int offset) {
    if (color == null || offset == 0) {
      return color;
    }
    // The same offset is added to each channel, then each is clamped to 0–255 and alpha is kept.
    // Example: (250, 10, 128) with +20 gives (255, 30, 148).
    int r = Math.round((color.getRed() + offset));
    int g = Math.round((color.getGreen() + offset));
    int b = Math.round((color.getBlue() + offset));
    if (r < 0) {
      r = 0;
    } else if (r > 255) {
      r = 255;
    }
    if (g < 0) {
      g = 0;
    } else if (g > 255) {
      g = 255;
    }
    if (b < 0) {
      b = 0;
    } else if (b > 255) {
      b = 255;
    }
    int a = color.getAlpha();
    return new Color(r, g, b, a);
  }

  /**
   * <p>
   * Get the best foreground string color (#RRGGBB) to put over a background
   * color.
   * </p>
   * 
   * @param backgroundColorStr a string hexadecimal color (such as "#FFFFFF")
   * @return the string color #FFFFFF or #000000 depending on the background
   *         brightness
   */
  public static String getForegroundColor(String backgroundColorStr) {
    return getForegroundColor(backgroundColorStr, BRIGHTNESS_THRESHOLD);
  }

  /**
   * <p>
   * Get the best foreground string color (#RRGGBB) to put over a background
   * color.
   * </p>
   * 
   * @param backgroundColorStr a string hexadecimal color (such as "#FFFFFF")
   * @param brightnessThreshold the colour brightness threshold to use
   * @return the string color #FFFFFF or #000000 depending on the background
   *         brightness
   */
  public static String getForegroundColor(String backgroundColorStr,
                                          int brightnessThreshold) {
    Color backgroundColor = getColor(backgroundColorStr);
    Color foregroundColor = getForegroundColor(backgroundColor,
                                               brightnessThreshold);
    // The Color overload returns the constants themselves, so an identity check suffices. An empty
    // or invalid string has brightness 0 and gets "#FFFFFF".
    return (foregroundColor == Color.BLACK) ? "#000000" : "#FFFFFF";
  }

  /**
   * <p>
   * Get the best foreground <code>Color</code> object to put over a background
   * color.
   * </p>
   * 
   * @param backgroundColor Color object to get the brightness from
   * @return <code>Color.WHITE</code> or <code>Color.BLACK</code> depending on
   *         the background brightness
   */
  public static Color getForegroundColor(Color backgroundColor) {
    return getForegroundColor(backgroundColor, BRIGHTNESS_THRESHOLD);
  }

  /**
   * <p>
   * Get the best foreground <code>Color</code> object to put over a background
   * color.
   * </p>
   * 
   * @param backgroundColor Color object to get the brightness from
   * @param brightnessThreshold the colour brightness threshold to use
   * @return <code>Color.WHITE</code> or <code>Color.BLACK</code> depending on
   *         the background brightness
   */
  public static Color getForegroundColor(Color backgroundColor, int brightnessThreshold) {
    if (getBrightness(backgroundColor) < brightnessThreshold) {
      return Color.WHITE;
    }
    return Color.BLACK;
  }

  private static double getBrightness(Color color) {
    if (color == null) {
      return 0;
    }
    // The weights sum to 1000, so the result stays in 0–255. Division is integer before widening,
    // so fractions drop: #808080 gives 128, which reaches 125, so the text is black.
    return (color.getRed() * 299 + color.getGreen() * 587 + color.getBlue() * 114) / 1000;
  }

}
