/*
 * Selects regular files whose last-modified time is at or after a cutoff in epoch milliseconds, so
 * directories are always rejected; a small main method logs the files under a fixed directory that
 * changed during the last day.
 */
package com.daldator.io;

import com.daldator.util.DaldatorConstants;

import java.io.File;
import java.io.FileFilter;
import java.util.Date;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * A FileFilter which only select files which have been modified since a given MTime.
 */
public 
class ModifiedFileFilter implements FileFilter{

  /**
   * @hide
   * @jproperty REVISION = {@value} Version number of this class
   */
  public static final String REVISION = "$Revision: 133639 $";

  private static final Logger logger = Logger.getLogger(ModifiedFileFilter.class);
  
  long mtime = 0L;
  
  public ModifiedFileFilter(Date d){
    // A null date maps to a cutoff of 0, the epoch.
    this(d==null?0L:d.getTime());
  }
  public ModifiedFileFilter(long ts){
    mtime = ts;
  }

  public boolean accept(File file){
    // The bound is inclusive, so a file stamped exactly at the cutoff is accepted.
    return file.isFile() && file.lastModified() >= mtime;
  }

  public static void main(String[] argv)throws Exception{
    String dirName = "/home/example/workspace/project/";
    Date limit_date = new Date(System.currentTimeMillis()-DaldatorConstants.MILLIS_IN_ONE_DAY);
    File dir = new File(dirName);
    logger.info("Files modified since "+limit_date);
    Iterator r = IOUtil.deepListFiles(dir,new ModifiedFileFilter(limit_date),false).iterator();
    while(r.hasNext()){logger.info("\t"+r.next());}
  }
}
