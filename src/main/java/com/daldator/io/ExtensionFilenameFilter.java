/*
 * Accepts file names that end with the given suffix, compared case-sensitively; a null suffix
 * rejects every name.
 */
package com.daldator.io;

import java.io.File;
import java.io.FilenameFilter;

public class ExtensionFilenameFilter implements FilenameFilter {  
	
  String ext;
  
	public ExtensionFilenameFilter(String ext){
    this.ext = ext;    
	} 
  
  public boolean accept(File dir, String name){
    if (ext == null) {
      return false;
    }
    return name.endsWith(ext);
  }
}
