/*
 * Classifies a width and height, read from an image file or given as a Dimension, as landscape,
 * portrait or square by their ratio. A readable file fills width and height from the image, while
 * a missing file or a folder leaves no orientation at all.
 */
package com.daldator.util;

import static org.junit.Assert.*;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Job C11: orientation of an image file or a dimension. */
public class OrientationTest {
  /**
   * JUnit creates this folder before each test and deletes it afterwards.
   */
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Test public void orientationOfAnImageFile() throws Exception {
    File f = new File(tmp.getRoot(), "wide.png");
    ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", f);
    Orientation o = new Orientation(f);
    assertEquals(300d, o.getWidth(), 0d);
    // The ratio is width over height, 300 / 200 = 1.5.
    assertEquals(1.5d, o.getRatio(), 0d);
    assertTrue(o.isLandscape());
    assertFalse(o.isPortrait() || o.isSquare());
    Orientation none = new Orientation(new File(tmp.getRoot(), "none.png"));
    // A file that does not exist leaves the height at Double.MIN_VALUE and all three orientation
    // checks false.
    assertEquals(Double.MIN_VALUE, none.getHeight(), 0d);
    assertFalse(none.isLandscape() || none.isPortrait() || none.isSquare());
    assertFalse(new Orientation(tmp.getRoot()).isSquare()); // a folder: its dimension read fails
  }

  @Test public void thresholdsOfDimensions() {
    // 600/800 = 0.75 counts as portrait, and 500/500 = 1 counts as square.
    assertTrue(new Orientation(new Dimension(600, 800)).isPortrait());
    assertTrue(new Orientation(new Dimension(500, 500)).isSquare());
    Orientation between = new Orientation(new Dimension(1200, 900));
    // 1200/900 ≈ 1.33 falls between the bounds, so none of the three holds.
    assertFalse(between.isLandscape() || between.isPortrait() || between.isSquare());
    // A zero width gives a ratio of 0 rather than failing.
    assertEquals(0d, new Orientation(new Dimension(0, 10)).getRatio(), 0d);
  }
}
