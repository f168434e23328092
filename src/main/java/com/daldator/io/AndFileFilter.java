package com.daldator.io;

import java.io.File;
import java.io.FileFilter;

/**
 * Implement a file filter that can performs AND operation, logically combining
 * two instances of {@link java.io.FileFilter} together.
 */
public class AndFileFilter implements FileFilter{
  public static final String REVISION = "$Revision: 20567 $";

  protected FileFilter filter1;  
  protected FileFilter filter2;
  
  /**
   * Constructs a filter that performs an AND on two file filters.
   */
  public AndFileFilter(FileFilter f1, FileFilter f2) {
    // Both filters are checked here so accept() never has to test them for null.
    if (f1 == null || f2 == null) {
      throw new IllegalArgumentException("The filters must not be null");
    }
    filter1 = f1;
    filter2 = f2;
  }
  
  /**
   * @see java.io.FileFilter#accept(java.io.File)
   */
  public boolean accept(File file) {
    // Short-circuits: filter2 is consulted only when filter1 accepts, so put the costlier filter
    // second.
    return filter1.accept(file) && filter2.accept(file);
  }
}
