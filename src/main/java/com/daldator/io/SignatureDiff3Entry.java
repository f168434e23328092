/*
 * Classifies one path across base, source and target signatures. The source-side flags are
 * inherited and set by the parent constructor from base and source; this class adds matching
 * target-side flags, an overall change flag and a conflict flag, all fixed at construction and
 * only read afterwards.
 */
package com.daldator.io;

import com.daldator.util.Util;

public class SignatureDiff3Entry extends SignatureDiffEntry  {
  
  public static final String REVISION = "$Revision: 27751 $";

  boolean targetCreated;
  boolean targetUpdated;
  boolean targetDeleted;
  
  boolean hasTargetChanged;
  boolean hasChanged;
  
  boolean isConflict;
  
  public SignatureDiff3Entry(String file, String base, String source, String target) {
    super(file, base, source);
    boolean hasTarget = Util.notEmpty(target);
    targetCreated = ! existInBase && hasTarget;
    // An empty or null target counts as absent, so updated needs an existing base entry, a
    // non-empty target and a target value different from base.
    targetUpdated = existInBase && hasTarget && ! base.equals(target);
    targetDeleted =  existInBase && ! hasTarget;
    hasTargetChanged = targetCreated || targetUpdated || targetDeleted;
    hasChanged = hasSourceChanged || hasTargetChanged;
    // A null source never counts as differing from target.
    boolean sourceTargetNotEqual = source != null && ! source.equals(target);
    // Example: base X, source Y, target Z with both sides flagged updated and Y not equal to Z is
    // a conflict, while source and target both Y is not; an update on one side against a delete on
    // the other always conflicts.
    isConflict = sourceCreated && targetCreated && sourceTargetNotEqual 
              || sourceUpdated && targetUpdated && sourceTargetNotEqual
              || sourceUpdated && targetDeleted
              || sourceDeleted && targetUpdated;
  }
  
  @Override
  public String toString() {
    // Each side prints as C, U, D or - when unchanged, for example [/a.txt U/D].
    return "[" + file + " "  
    + (! hasSourceChanged ? "-" : sourceCreated ? "C" : sourceUpdated ? "U" : "D")
    + "/"
    + (! hasTargetChanged ? "-" : targetCreated ? "C" : targetUpdated ? "U" : "D")
    + "]";
  }

  public boolean isTargetCreated() {
    return targetCreated;
  }
  public boolean isTargetUpdated() {
    return targetUpdated;
  }
  public boolean isTargetDeleted() {
    return targetDeleted;
  }
  public boolean hasTargetChanged() {
    return hasTargetChanged;
  }
  
  @Override
  public boolean hasChanged() {
    return hasChanged;
  }
  
  public boolean isConflict() {
    return isConflict;
  }
  
  /**
   * Unlike isConflict, these checks ignore whether source and target values match, so isCCConflict
   * and isUUConflict can be true for identical changes.
   */
  public boolean isCCConflict() {
    return sourceCreated && targetCreated;
  }
  public boolean isUUConflict() {
    return sourceUpdated && targetUpdated;
  }
  public boolean isUDConflict() {
    return sourceUpdated && targetDeleted;
  }
  
  public boolean isDUConflict() {
    return sourceDeleted && targetUpdated;
  }

}
