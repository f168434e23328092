/*
 * Exercises image handling end to end. Source PNGs drawn into a temporary folder, red on the left
 * half and blue on the right, go through thumbnailing, resizing, rotating, cropping and format
 * detection. The outputs are read back to check their sizes and the pixel colours at points well
 * inside each half. Each output passes through made(), which asserts it is not null, records it
 * for deletion after the test and decodes it. format() sniffs the written bytes, so the expected
 * type is checked against the content rather than the file name. The last test drives ImageInfo
 * directly on streams.
 */
package com.daldator.io;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Job C11: images through ImageUtil, ImageFormat and ImageInfo. */
public class ImageUtilTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  /**
   * Opaque ARGB values as getRGB reports them. A TYPE_INT_RGB image reads back with alpha 0xFF, so
   * pixels painted with Color.RED and Color.BLUE compare equal to these.
   */
  static final int RED = 0xFFFF0000, BLUE = 0xFF0000FF, GREEN = 0xFF00FF00;
  final List<File> made = new ArrayList<>();

  /** A w x h image, red on its left half and blue on its right half. */
  static BufferedImage redBlue(int w, int h) {
    BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = img.createGraphics();
    g.setColor(Color.RED);
    g.fillRect(0, 0, w / 2, h);
    g.setColor(Color.BLUE);
    // The blue part starts at w / 2 and takes w - w / 2 columns, so an odd width gives the extra
    // column to blue: w = 5 fills red in columns 0 to 1 and blue in columns 2 to 4.
    g.fillRect(w / 2, 0, w - w / 2, h);
    g.dispose();
    return img;
  }

  /**
   * Written into the temporary folder, so files from png() are removed along with it and are not
   * recorded in made.
   */
  File png(String name, int w, int h) throws IOException {
    File f = new File(tmp.getRoot(), name);
    ImageIO.write(redBlue(w, h), "png", f);
    return f;
  }

  BufferedImage made(File f) throws IOException {
    assertNotNull(f);
    made.add(f);
    return ImageIO.read(f);
  }

  static String format(File f) throws IOException {
    try (ImageInputStream in = ImageIO.createImageInputStream(f)) {
      // The first reader that recognises the bytes supplies the name. If no reader does, next()
      // throws NoSuchElementException and the test fails.
      ImageReader r = ImageIO.getImageReaders(in).next();
      return r.getFormatName().toLowerCase();
    }
  }

  /**
   * Runs after each test; File.delete returns false instead of throwing, so cleanup does not fail
   * on a missing output.
   */
  @After public void deleteOutputs() {
    made.forEach(File::delete);
  }

  @Test public void thumbnailOfAnImageFile() throws Exception {
    File src = png("photo.png", 400, 200);
    File thumb = ImageUtil.createPNGThumbnail(src, 100, 100);
    BufferedImage t = made(thumb);
    // A 400x200 image fitted into a 100x100 box scales by 0.25 to 100x50, and x 10 and x 90 lie
    // well inside the red and blue halves.
    assertEquals(new Dimension(100, 50), ImageUtil.getDimension(thumb));
    assertEquals(RED, t.getRGB(10, 25));
    assertEquals(BLUE, t.getRGB(90, 25));
  }

  @Test public void thumbnailFormsAndSquare() throws Exception {
    File src = png("photo.png", 400, 200);
    File jpg = ImageUtil.createJPEGThumbnail(src, 100, 100);
    assertEquals(50, made(jpg).getHeight());
    assertEquals("jpeg", format(jpg));
    File gif = ImageUtil.createGIFThumbnail(src, 100, 100);
    assertEquals(50, made(gif).getHeight());
    assertEquals("gif", format(gif));
    // Square: the centre 200x200 (half red, half blue) scaled to 60x60.
    BufferedImage sq = made(ImageUtil.createThumbnail(src, ImageFormat.PNG, 60, 10, null, true));
    assertEquals(60, sq.getWidth());
    assertEquals(60, sq.getHeight());
    assertEquals(RED, sq.getRGB(10, 30));
    assertEquals(BLUE, sq.getRGB(50, 30));
    // A null format gives a file that format() reads as JPEG from its bytes.
    File dflt = ImageUtil.createThumbnail(src, null, 50, 50);
    made(dflt);
    assertEquals("jpeg", format(dflt));
    // A missing source gives null rather than an exception.
    assertNull(ImageUtil.createThumbnail(new File(tmp.getRoot(), "none.png"), ImageFormat.PNG, 50, 50));
  }

  @Test public void resizeFitsTheBoxAndKeepsSmallImages() {
    BufferedImage img = redBlue(1000, 600);
    // The tighter box limit wins: 200/1000 = 0.2 and 100/600 ≈ 0.167, so the scale is 1/6, and
    // 1000/6 = 166.7 rounds to 167.
    BufferedImage r = ImageUtil.resizeImage(img, 200, 100, true, null);
    assertEquals(167, r.getWidth());
    assertEquals(100, r.getHeight());
    // Here 300/600 = 0.5 and 150/1000 = 0.15; the smaller scale, 0.15, gives 90x150.
    r = ImageUtil.resizeImage(redBlue(600, 1000), 300, 150, true, null);
    assertEquals(90, r.getWidth());
    assertEquals(150, r.getHeight());
    // With the flag true, the 40x20 image, already inside the box, keeps its width of 40.
    r = ImageUtil.resizeImage(redBlue(40, 20), 100, 0, true, null);
    assertEquals(40, r.getWidth());
    // With the flag false the same image grows to fill the box at 100x50. The unparseable colour
    // string adds no matte, since the result is not 100x100.
    r = ImageUtil.resizeImage(redBlue(40, 20), 100, 100, false, "not a colour");
    assertEquals(100, r.getWidth());
    assertEquals(50, r.getHeight());
  }

  @Test public void matteSurroundsTheFittedImage() {
    // The fitted 100x50 picture sits centred on a 100x100 canvas, leaving green bands 25 rows high
    // above and below it. Rows 10 and 90 fall in the bands and row 50 falls in the picture.
    BufferedImage r = ImageUtil.resizeImage(redBlue(400, 200), 100, 100, true, "#00FF00");
    assertEquals(100, r.getWidth());
    assertEquals(100, r.getHeight());
    assertEquals(GREEN, r.getRGB(50, 10));
    assertEquals(GREEN, r.getRGB(50, 90));
    assertEquals(RED, r.getRGB(10, 50));
    assertEquals(BLUE, r.getRGB(90, 50));
  }

  @Test public void rotateCropAndCropSquareFiles() throws Exception {
    File src = png("photo.png", 400, 200);
    // A 90 degree turn swaps the sides to 200x400 and moves the red left half to the top, as a
    // clockwise turn does.
    BufferedImage rot = made(ImageUtil.rotate(src, ImageFormat.PNG, 90, null));
    assertEquals(200, rot.getWidth());
    assertEquals(400, rot.getHeight());
    assertEquals(RED, rot.getRGB(100, 100));
    assertEquals(BLUE, rot.getRGB(100, 300));
    // At 180 degrees left and right swap, so the top-left area is blue.
    BufferedImage half = made(ImageUtil.rotate(src, ImageFormat.PNG, 180, null));
    assertEquals(BLUE, half.getRGB(100, 100));
    try {
      // Only quarter turns are accepted; 45 throws.
      ImageUtil.rotate(src, ImageFormat.PNG, 45, null);
      fail();
    } catch (IllegalArgumentException expected) {
    }
    // Past the right edge the crop is clamped.
    BufferedImage crop = made(ImageUtil.crop(src, ImageFormat.PNG, 150, 0, 900, 100, null));
    assertEquals(250, crop.getWidth());
    assertEquals(100, crop.getHeight());
    assertEquals(RED, crop.getRGB(10, 50));
    assertEquals(BLUE, crop.getRGB(100, 50));
    // The centred 200x200 square starts at source x 100, so x 150 is source x 250, in the blue
    // half.
    BufferedImage sq = made(ImageUtil.cropSquare(src, ImageFormat.PNG, null));
    assertEquals(200, sq.getWidth());
    assertEquals(BLUE, sq.getRGB(150, 100));
    // An image that is already square gives null.
    assertNull(ImageUtil.cropSquare(png("square.png", 50, 50), ImageFormat.PNG, null));
    assertNull(ImageUtil.cropImage(redBlue(4, 4), 2, 2, 2, 3, null));
    try {
      ImageUtil.cropImage(redBlue(4, 4), 3, 0, 1, 2, null);
      fail();
    } catch (IllegalArgumentException expected) {
    }
  }

  @Test public void recognizeReadAndMeasureFiles() throws Exception {
    // The upper-case ".PNG" name is still recognised as PNG further down.
    File src = png("photo.PNG", 400, 200);
    File fake = new File(tmp.getRoot(), "fake.png");
    Files.write(fake.toPath(), "not an image".getBytes("UTF-8"));
    File text = new File(tmp.getRoot(), "notes.txt");
    Files.write(text.toPath(), "text".getBytes("UTF-8"));
    // Format names match regardless of case, and "jpe" also maps to JPEG.
    assertSame(ImageFormat.JPEG, ImageFormat.getImageFormat("JPEG"));
    assertSame(ImageFormat.JPEG, ImageFormat.getImageFormat("jpe"));
    assertNull(ImageFormat.getImageFormat("bmp"));
    assertNull(ImageFormat.getImageFormat(""));
    assertEquals("image/png", ImageUtil.getImageFormat(src, null).getMimeType());
    assertTrue(ImageUtil.isImage(src));
    // fake.png, text saved under an image name, is expected to count as an image while notes.txt
    // is not; a missing file is not an image.
    assertTrue(ImageUtil.isImage(fake));
    assertFalse(ImageUtil.isImage(text));
    assertFalse(ImageUtil.isImage(new File(tmp.getRoot(), "none.png")));

    assertEquals(400, ImageUtil.readImage(src).getWidth());
    assertNull(ImageUtil.readImage(fake));
    assertEquals(new Dimension(400, 200), ImageUtil.getDimension(src));
    assertNull(ImageUtil.getDimension(fake));
    assertNull(ImageUtil.getDimension(new File(tmp.getRoot(), "none.png")));

    // Equal sizes pass: 400x200 checked against 400 and 200 is true. A width limit of 401 fails
    // even though the height limit of 1 is met.
    assertTrue(ImageUtil.isImageGreaterThan(src, 400, 200));
    assertFalse(ImageUtil.isImageGreaterThan(src, 401, 1));
    // An image file that cannot be read counts as greater, as documented.
    assertTrue(ImageUtil.isImageGreaterThan(fake, 1000, 1000));
    // The text file, which is not an image at all, is also counted as greater.
    assertTrue(ImageUtil.isImageGreaterThan(text, 1000, 1000));
  }

  @Test public void writeFlattensAlphaForJpegOnly() throws Exception {
    BufferedImage clear = new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB);
    // A fully transparent ARGB pixel becomes opaque white in JPEG, which has no alpha channel. The
    // PNG keeps it as 0, fully transparent black.
    File jpg = ImageUtil.writeJPEG(clear, new File(tmp.getRoot(), "c.jpg"));
    assertEquals(0xFFFFFFFF, ImageIO.read(jpg).getRGB(4, 4));
    File png = ImageUtil.writePNG(clear, new File(tmp.getRoot(), "c.png"));
    assertEquals(0, ImageIO.read(png).getRGB(4, 4));
    // In an 8-wide image x 6 lies in the blue half, columns 4 to 7.
    File gif = ImageUtil.writeGIF(redBlue(8, 8), new File(tmp.getRoot(), "c.gif"));
    assertEquals(BLUE, ImageIO.read(gif).getRGB(6, 4));
    // The JPEG writer takes no 16-bit grey: no file is left behind.
    File grey = new File(tmp.getRoot(), "g.jpg");
    // The failure is reported as a null return, not an exception.
    assertNull(ImageUtil.writeJPEG(new BufferedImage(8, 8, BufferedImage.TYPE_USHORT_GRAY), grey));
    assertFalse(grey.exists());
  }

  @Test public void imageInfoAnswersFalseForUnknownDataAndLeavesStreamOpen() throws Exception {
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    ImageIO.write(redBlue(30, 20), "png", png);
    // A one-element array lets the anonymous subclass record the close call, since the locals it
    // captures must be effectively final.
    boolean[] closed = {false};
    InputStream in = new FilterInputStream(new ByteArrayInputStream(png.toByteArray())) {
      @Override public void close() {
        closed[0] = true;
      }
    };
    ImageInfo info = new ImageInfo();
    info.setInput(in);
    info.setDetermineImageNumber(true);
    // check() reads the header from the stream and gives width 30 and height 20. It leaves the
    // stream open, so the caller keeps ownership of it.
    assertTrue(info.check());
    assertEquals(30, info.getWidth());
    assertEquals(20, info.getHeight());
    assertFalse(closed[0]);
    // The same ImageInfo takes new input. A GIF signature with no header data after it gives false
    // rather than an exception, and so do three arbitrary bytes.
    info.setInput(new ByteArrayInputStream("GIF89a?".getBytes("ISO-8859-1")));
    assertFalse(info.check());
    info.setInput(new ByteArrayInputStream(new byte[] {1, 2, 3}));
    assertFalse(info.check());
  }
}
