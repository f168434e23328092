package com.daldator.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.AccessController;
import java.security.PrivilegedAction;

import org.apache.log4j.Logger;

/**
 * A collection of util methods to provide helpers, powered by nio.
 */
public class NIOUtil {

  public static final String REVISION = "$Revision: 110358 $";

  private static final Logger logger               = Logger.getLogger(NIOUtil.class);
  private static Class<?>    cleanerClass          = null;
  private static Method      cleanerCleanMethod    = null;
  private static Method      cleanerMethod         = null;
  private static Object      theUnsafe             = null;
  private static Method      invokeCleanerMethod   = null;

  static {
    // Unmapping through sun.misc.Cleaner
    try {
      // Each lookup may fail depending on the running JVM. Failures leave the fields null, and
      // clean uses whichever path was resolved.
      cleanerClass       = Class.forName("sun.misc.Cleaner");
      cleanerCleanMethod = cleanerClass.getMethod("clean");
      cleanerMethod      = Class.forName("java.nio.DirectByteBuffer").getMethod("cleaner");
      cleanerMethod.setAccessible(true);
    } catch (Exception e) {}
    // Unmapping through Unsafe.invokeCleaner
    try {
      // When this lookup succeeds, clean prefers invokeCleaner over the Cleaner path.
      Class   unsafeClass         = Class.forName("sun.misc.Unsafe");
      Field   theUnsafeField      = unsafeClass.getDeclaredField("theUnsafe");
      theUnsafeField.setAccessible(true);
      theUnsafe          = theUnsafeField.get(null);
      invokeCleanerMethod   = unsafeClass.getMethod("invokeCleaner", ByteBuffer.class);
    } catch (Exception e) {}
  }

  /**
   * Copy the content of f1 file to the newly create f2 file.
   */
  public static void copyFile(String f1, String f2) throws IOException {
    copyFile(new File(f1), new File(f2));
  }

  /**
   * Copy the content of f1 file to the newly create f2 file.
   */
  public static void copyFile(File f1, File f2) throws IOException {
    if (f1 == null || f2 == null) {
      throw new IllegalArgumentException("f1 and f2 arguments must not be null.");
    }
    if (!f1.exists()) {
      throw new IllegalArgumentException("f1 does not exists.");
    }
    if (f2.getParentFile() != null) {
      f2.getParentFile().mkdirs();
    }

    long sourceSize = 0;
    long transferred = 0;
    try (FileInputStream fis = new FileInputStream(f1); FileOutputStream fos = new FileOutputStream(f2);
        FileChannel in = fis.getChannel(); FileChannel out = fos.getChannel()) {
      sourceSize = in.size();

      try {
        // transferTo may move fewer bytes than asked. If it throws, transferred stays 0, so a non-empty
        // source always falls back below.
        transferred = in.transferTo(0, in.size(), out);
      } catch (IOException e) {
        logger.warn("NIO copy transferTo failed", e);
      }
    }
     
    // Example: a 1000-byte file with 600 bytes transferred is copied again in full by IOUtil. An
    // empty file gives 0/0 and no fallback.
    if (transferred != sourceSize) {
      logger.warn("NIO copy failed (" + transferred + " bytes / " + sourceSize + " bytes). " + "Use Classic IO.");
      IOUtil.copyFile(f1, f2);
    }
  }

  /**
   * Go to a specific line number.
   * <p>
   * The assumption is that the buffer is already at the top of the file. Other wise it will go to the end.
   *
   * @param buffer     buffer to manipulate
   * @param lineNumber the line number to retrive
   */
  public static boolean goToLine(ByteBuffer buffer, long lineNumber) {
    // run through the file
    int lineCounter = 0;
    // Counts byte 10 ('\n'). On success the position is just after the nth newline. lineNumber 0
    // returns true without moving. If there are too few newlines, it returns false with the buffer
    // at its end.
    while (lineCounter < lineNumber && buffer.hasRemaining()) {
      if (buffer.get() == 10) {
        lineCounter++;
      }
    }
    return lineCounter == lineNumber;
  }
  
  /**
   * Unmap a MappedByteBuffer and release memory mapping resources
   */
  public static void clean(final MappedByteBuffer buffer) throws Exception {
    // Run privileged so the reflective calls work under a security manager. Errors inside are
    // printed, not propagated to the caller.
    AccessController.doPrivileged(new PrivilegedAction<Void>() {
      @Override
      public Void run() {
        try {
          if(invokeCleanerMethod != null) {
            invokeCleanerMethod.invoke(theUnsafe, buffer);
          } else {
            Object cleaner = cleanerMethod.invoke(buffer);
            // A buffer may have no cleaner; then there is nothing to release.
            if (cleaner != null) {
              cleanerCleanMethod.invoke(cleaner);
            }
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        return null;
      }
    });
  }
  
}
