/*
 * Checks ColorUtil's parsing and formatting of "#RRGGBB" strings, its clamped channel offsets, and
 * its choice of black or white text for a background.
 */
package com.daldator.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Color;

import org.junit.Test;

public class ColorUtilTest {

  @Test
  public void parsesFormatsAndOffsets() {
    assertEquals(new Color(255, 10, 0), ColorUtil.getColor("#FF0A00"));
    assertEquals("#ff0a00", ColorUtil.getStringColor(new Color(255, 10, 0)));
    // Each channel is clamped: FA 250+20 gives 255 (ff), 0A 10+20 gives 30 (1e), and 80 128+20
    // gives 148 (94).
    assertEquals("#ff1e94", ColorUtil.addOffset("#FA0A80", 20));
    // The "#" is optional: 10-10=0, 30-10=20 (14), 10-10=0.
    assertEquals("#001400", ColorUtil.addOffset("0A1E0A", -10));
    // Alpha is left alone, and 5-10 clamps to 0.
    assertEquals(new Color(0, 0, 0, 7), ColorUtil.addOffset(new Color(5, 5, 5, 7), -10));
    // The three-digit form and non-hex digits give null.
    assertNull(ColorUtil.getColor("#FFF"));
    assertNull(ColorUtil.getColor("#GG0000"));
    assertNull(ColorUtil.addOffset("", 5));
  }

  @Test
  public void foregroundFollowsBrightness() {
    assertEquals("#000000", ColorUtil.getForegroundColor("#808080"));
    // Gray 128 gets black and gray 122 gets white, so the default threshold lies between them; a
    // threshold of 200 makes 128 get white.
    assertEquals("#FFFFFF", ColorUtil.getForegroundColor("#7A7A7A"));
    assertEquals("#FFFFFF", ColorUtil.getForegroundColor("nonsense"));
    assertEquals("#FFFFFF", ColorUtil.getForegroundColor("#808080", 200));
    assertEquals(Color.BLACK, ColorUtil.getForegroundColor(Color.YELLOW));
    assertEquals(Color.WHITE, ColorUtil.getForegroundColor(Color.BLUE));
  }
}
