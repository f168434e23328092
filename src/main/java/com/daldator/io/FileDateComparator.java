package com.daldator.io;

import java.io.File;
import java.util.Comparator;

/**
 * <p>
 * Implementation of a comparator to sort out files by their modified dates in a descending order
 */
public class FileDateComparator implements Comparator<File> {
    
    public static final String REVISION = "$Revision: 31503 $";
    
	/**
	 * Compares two files. Files are sorted by modified date in descending order i.e. 
	 * if file1 modified date is more recent than file2, the result will be -1 and +1 otherwise.
	 *
	 * In case a null file is provided, then:
	 * <ul>
	 *   <li>0 is returned if both files are null ;</li>
	 *   <li>-1 is returned if file1 is null ;</li>
	 *   <li>+1 is returned if file2 is null ;</li>
	 * </ul>
	 * @param  file1 first file to compare with second one.
	 * @param  file2 second file to compare with first one. 
	 * @return -1 if file1 modified date is more recent than file2, +1 if it is older
	 */
	public int compare(final File file1, final File file2) {
		// A null file sorts before any file, despite the descending date order.
		if (file1 == null) {
			return file2 == null ? 0 : -1;
		} else if (file2 == null) {
			return 1;
		}

		final long date1 = file1.lastModified();
		final long date2 = file2.lastModified();

		if (date1 == date2) {
			// Equal dates fall back to path order, so distinct files never compare as equal and a
			// sorted set keeps both.
			return file1.compareTo(file2); // ensure unique order
		}

		// Newer first: the larger lastModified gives -1.
		return date1 > date2 ? -1 : +1;
	}
}
