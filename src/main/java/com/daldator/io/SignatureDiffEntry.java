package com.daldator.io;

import com.daldator.util.Util;

import java.io.File;
import java.io.Serializable;

/**
 * SignatureDiffEntry describes how a file has changed between two signatures.<br>
 * 
 * 
 */
public class SignatureDiffEntry implements Comparable, Serializable {

  /** The Constant REVISION. */
  public static final String REVISION                = "$Revision: 27751 $";
  
  protected File    file;
  
  protected boolean existInBase;
  
  protected boolean existInSource;
  
  protected boolean sourceCreated;
  
  protected boolean sourceUpdated;
  
  protected boolean sourceDeleted;
  
  protected boolean hasSourceChanged;

  /**
   * Instantiates a new diff entry.
   *
   * @param relpath the relative path of the file
   * @param baseSigValue the signature value in the base signature
   * @param sourceSigValue the signature value in the source signature
   */
  public SignatureDiffEntry(String relpath, String baseSigValue, String sourceSigValue) {
    file = new File(relpath);

    existInBase  = Util.notEmpty(baseSigValue);
    existInSource = Util.notEmpty(sourceSigValue);

    // Created needs the entry absent from the base and present in the source.
    sourceCreated = !existInBase && existInSource;
    // An update needs both sides present and their signature values to differ.
    sourceUpdated = existInBase && existInSource && !baseSigValue.equals(sourceSigValue);
    sourceDeleted = existInBase && !existInSource;
    hasSourceChanged = sourceCreated || sourceUpdated || sourceDeleted;
  }

  @Override
  public String toString() {
    // One letter shows the change: "-" none, "C" created, "U" updated, "D" deleted. Created is
    // checked first.
    return  "[" + file + " " + (!hasSourceChanged ? "-" : sourceCreated ? "C" : sourceUpdated ? "U" : "D") + "]"; 
  }
  
  /**
   * Gets the file associated to this entry.
   *
   * @return the file in this DiffEntry
   */
  public File getFile() {
    return file;
  }
  
  /** 
   * Whether or not the source signature has changed, it should be applied to 
   * the importing file set.
   *
   * @return true if the source signature has changed compared to the base 
   */
  public boolean hasSourceChanged() {
    return hasSourceChanged;
  }
  
  /** 
   * Alias method for {@link #hasSourceChanged()}.
   *
   * @return true if the source file has changed compared to the base file
   */
  public boolean hasChanged() {
    return hasSourceChanged;
  }
  
  /**
   * Whether or not the file does not appear in the base signature, ie it has been created in source file set.
   *
   * @return true if the file appears in the source but not in the base
   */
  public boolean isSourceCreated() {
    return sourceCreated;
  }
  
  /**
   * Whether or not the file appears in the source signature but is different from the base signature.
   *
   * @return true if the file has changed between base and source 
   */
  public boolean isSourceUpdated() {
    return sourceUpdated;
  }
  

  /**
   * Whether or not the file appears in base but not in the source signature, ie it has been 
   * deleted in the source file set.
   *
   * @return true if the file has been deleted in source 
   */
  public boolean isSourceDeleted() {
    return sourceDeleted;
  }

  @Override
  public int compareTo(Object o) {
    SignatureDiffEntry entry2 = (SignatureDiffEntry) o;

    // Entries sort by parent directory first, then by the full path. A path without a directory
    // part, such as the "" key of a plain file root, compares its parent as "null". Comparing
    // with anything other than a SignatureDiffEntry fails on the cast.
    int comp = String.valueOf(file.getParent()).compareTo(String.valueOf(entry2.file.getParent()));
    if (comp != 0) {
      return comp;
    }
    
    return file.compareTo(entry2.file);
  }
  
  
}
