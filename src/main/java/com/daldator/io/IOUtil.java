package com.daldator.io;

import com.daldator.io.mimetype.MagicMimeTypeIdentifier;
import com.daldator.util.ActionListener;
import com.daldator.util.DaldatorConstants;
import com.daldator.util.ServletUtil;
import com.daldator.util.Util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.StringUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.filefilter.DirectoryFileFilter;
import org.apache.commons.io.filefilter.PrefixFileFilter;
import org.apache.log4j.Logger;
import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

/**
 * IO Utility class
 * 
 */
public class IOUtil {
  
  public static final String REVISION = "$Revision: 133067 $";
  
  // Used by downloadFile when connection fails
  public static int DOWNLOAD_ERROR = -100;
  public static int DOWNLOAD_OK = HttpURLConnection.HTTP_OK;

  
  private static final Logger logger = Logger.getLogger(IOUtil.class);
  
  protected static org.apache.oro.text.regex.Pattern patternBlank1, patternBlank2;
  private static final Pattern EXTENSION_AUTHORIZED_PATTERN = Pattern.compile(Util.getString(System.getProperty("com.daldator.io.IOUtil.EXTENSION_AUTHORIZED_PATTERN"), "^[a-z0-9]+$"));
  
  static {
    try {
      Perl5Compiler compiler = new Perl5Compiler();
      patternBlank1 = compiler.compile("^$");      // empty lines
      patternBlank2 = compiler.compile("^\\s*$");  // empty + blank lines 
    }
    catch (MalformedPatternException e) {
      logger.warn("An exception occured while compiling blank perl5 patterns", e);
    }
  }

  /**
   * Mimetype for plain text
   */
  public static final String MIMETYPE_PLAINTEXT = "text/plain";
  
  private IOUtil() {}
  
  public static String[] readList(Reader reader) throws IOException {
    Vector<String> list = new Vector<String>();
    BufferedReader br = new BufferedReader(reader);
    String line = null;
    
    while ((line = br.readLine()) != null) {
      line = line.trim();
      if (!line.equals("") && !line.startsWith("#")) {
        list.addElement(line);
      }
    }
    
    String[] lines = new String[list.size()];
    list.copyInto(lines);
    return lines;
  }
  
  public static void deepListFiles(File src, Set<File> files, Set<String> excludePaths) {
    // Should we exclude file
    if (excludePaths != null) {
      for (String excludePath : excludePaths) {
        String normalizedExcludePath = excludePath.replace('\\', '/');
        if (src.getAbsolutePath().replace('\\', '/').endsWith(normalizedExcludePath)) {
          return;
        }
      }
    }
    
    if (src.isDirectory()) {
      File[] subfiles = src.listFiles();
      if (subfiles != null) {
        for (int i = 0; i < subfiles.length; i++) {
          deepListFiles(subfiles[i], files, excludePaths);
        }
      }
    } else {
      files.add(src);
    }
  }
  
  /**
   * Return the list of the deep files from directory srcDir that satisfy fileFilter
   */
  public static List<File> deepListFiles(File srcDir, FileFilter fileFilter) {
    return deepListFiles(srcDir, fileFilter, true);
  }
  
  /*
   * Recursively walk a directory tree returning a List of all files found that respect the criteria 
   */
  public static List<File> deepListFiles(File srcDir, FileFilter fileFilter, boolean applyFilterOnDir) {
    List<File> fileList = new ArrayList<File>();
    deepListFilesVisitor(srcDir, fileFilter, applyFilterOnDir, fileList);
    return fileList;
  }

  private static void deepListFilesVisitor(File file, FileFilter fileFilter, boolean applyFilterOnDir, List<File> fileList) {
    if (file.isDirectory()) {
      if (applyFilterOnDir && fileFilter != null && !fileFilter.accept(file)) {
        return;
      }
      File[] subfiles = file.listFiles();
      for (int i = 0; subfiles != null && i < subfiles.length; i++) {
        deepListFilesVisitor(subfiles[i], fileFilter, applyFilterOnDir, fileList);
      }
    }
    else {
      if (fileFilter == null || fileFilter.accept(file)) {
        fileList.add(file);
      }
    }
  }
  
  /**
   * Returns only substring files.
   * 
   * @param file1 the file root
   * @param file2 the file to calculate substring
   * @return only substring files.
   */
  public static String substringFile(File file1, File file2) {
    String name1 = file1.getAbsolutePath();
    String name2 = file2.getAbsolutePath();
    if(!name2.startsWith(name1)) {
      return name2;
    }
    return name2.substring(name1.length() + 1, name2.length());
  }
  
  public static void writeArray(Writer writer, String[] array) throws IOException {
    for (int i = 0; i < array.length; i++) {
      writer.write(array[i] + "\n");
    }
    writer.flush();
  }
  
  public static void writeEnumeration(Writer writer, Enumeration<?> enumeration) throws IOException {
    while (enumeration.hasMoreElements()) {
      writer.write(enumeration.nextElement().toString() + "\n");
    }
    writer.flush();
  }
  
  public static void writeIterator(Writer writer, Iterator<?> iterator) throws IOException {
    while (iterator.hasNext()) {
      writer.write(iterator.next().toString() + "\n");
    }
    writer.flush();
  }
  
  public static void unzip(File zipFile, File directory) throws IOException {
    unzip(zipFile, directory, null);
  }
  
  public static void unzip(File zipFile, File directory, FileFilter filenameFilter) throws IOException {
    unzip(zipFile.getAbsolutePath(), directory.getAbsolutePath(), filenameFilter, null);
  }
  
  public static void unzip(String zipName, String directoryTo) throws IOException {
    unzip(zipName, directoryTo, null);
  }
  
  public static void unzip(String zipName, String directoryTo, FileFilter filenameFilter) throws IOException {
    unzip(zipName, directoryTo, filenameFilter, null);
  }
  
  public static void unzip(File zipFile, File directoryTo, FileFilter filenameFilter, Charset charset) throws IOException {
    unzip(zipFile.getAbsolutePath(), directoryTo.getAbsolutePath(), filenameFilter, charset);
  }
  
  /**
   * Unzip a file recursively.
   * @param zipName        The zip file path to unzip
   * @param directoryTo    The directory where put the unzipped file
   * @param filenameFilter a filter which filters file
   * @param charset        the charset to use
   * @throws IOException
   */
  public static void unzip(String zipName, String directoryTo, FileFilter filenameFilter, Charset charset) throws IOException {
    File to = new File(directoryTo);
    ZipInputStream zipInputStream = null;
    try {
      FileInputStream fileInputStream = new FileInputStream(zipName);
      if (charset == null && Charset.isSupported("Cp437")) {
        charset = Charset.forName("Cp437");
      }
      zipInputStream = charset == null ? new ZipInputStream(new BufferedInputStream(fileInputStream)) : new ZipInputStream(new BufferedInputStream(fileInputStream), charset);
      FileOutputStream fos = null;
      for (ZipEntry zipEntry = null; (zipEntry = zipInputStream.getNextEntry()) != null;) {
        String entryName = zipEntry.getName();
        if (zipEntry.isDirectory()) {
          File f = new File(to, entryName);
          if (!f.exists() && belongsToDirectory(to.getCanonicalFile(), f.getCanonicalFile())) {
            f.mkdirs();
          }
        }
        else {
          File fileTo = new File(to, entryName);
          if (!belongsToDirectory(to.getCanonicalFile(), fileTo.getCanonicalFile())) {
            logger.warn("[Security] Potential path traversal attack ! Zip file '" + zipName + "' contains entry '" + entryName + "' that would have been unzipped outside target directory '" + directoryTo + "'. Entry was skipped."); 
            continue;
          }
          if(filenameFilter != null && !filenameFilter.accept(fileTo)) {
            continue;
          }
          File parent = fileTo.getParentFile();
          if (!parent.exists())  {
            parent.mkdirs();
          }
          try {
            fos = new FileOutputStream(fileTo);
            byte[] btbuffer = new byte[1024];
            for (int i = 0; (i = zipInputStream.read(btbuffer)) >= 0;) {
              fos.write(btbuffer, 0, i);
            }
          }
          finally {
            if (fos != null) {
              try {
                fos.close();
              }
              catch (IOException ioe) {}
            }
          }
        }
      }
    }
    finally {
      if (zipInputStream != null) {
        try {
          zipInputStream.close();
        }
        catch (IOException ioe) {}
      }
    }
  }

  /**
   * Create zip file from a file or directory.
   * @param src path to zip
   * @param truncate if true, entry names are relative to the parent directory of src
   * @return zip file path (src + ".zip")
   * @throws IOException
   */
  public static String zip(String src, boolean truncate) throws IOException {
    zip(src, src + ".zip", truncate);
    return src + ".zip";
  }
  
  /**
   * Create zip file from a file or directory.
   * @param src path to zip
   * @param dst_zip zip file path
   * @param truncate if true, entry names are relative to the parent directory of src
   * @throws IOException
   */
  public static void zip(String src, String dst_zip, boolean truncate) throws IOException {
    final File src_file = new File(src);
    zip(src_file, dst_zip, truncate ? src_file.getParent().length() + File.separator.length() : 0, null);
  }

  /**
   * Create zip file from a file or directory.
   * @param src_file file or directory to zip
   * @param dst_zip zip file path
   * @param truncate truncate file path for truncate first characters from src path
   * @param fileFilter filter of the files to zip
   * @throws IOException
   */
  public static void zip(File src_file, String dst_zip, int truncate, FileFilter fileFilter) throws IOException {
    if (Util.isEmpty(src_file, fileFilter)) {
      return;
    }
    ZipOutputStream dst = null;
    try {
      dst = new ZipOutputStream(new FileOutputStream(dst_zip));
      zipWriter(src_file, dst, truncate, fileFilter);
      dst.flush();
    }
    finally {
      if (dst != null) {
        try {
          dst.close();
        }
        catch (IOException e) {}
      }
    }
  }
  
  public static void zip(File[] src_files, String dst_zip, int[] truncate, FileFilter[] fileFilters) throws IOException {
    if (Util.isEmpty(src_files)) {
      return;
    }
    if (fileFilters == null) {
      fileFilters = new FileFilter[src_files.length];
    }
    if (truncate == null) {
      truncate = new int[src_files.length];
    }
    ZipOutputStream dst = null;
    try {
      dst = new ZipOutputStream(new FileOutputStream(dst_zip));
      for (int i = 0; i < src_files.length; i++) {
        File src_file = src_files[i];
        int currenttruncate = truncate[i];
        final FileFilter fileFilter = fileFilters[i] ;
        zipWriter(src_file, dst, currenttruncate, fileFilter);
      }
      dst.flush();
    }
    finally {
      if (dst != null) {
        try {
          dst.close();
        }
        catch (IOException e) {}
      }
    }
  }
  
  /*
   * Recursively walk a directory tree and write to a zip stream
   */
  public static void zipWriter(File src, ZipOutputStream dst, int truncate, FileFilter fileFilter) throws IOException {
    if (logger.isDebugEnabled()) {
      logger.debug("[zip] Zipping " + src);
    }
    zipWriter(src, dst, truncate, fileFilter, null);
    logger.debug("[zip] Zipping done");
  }

  private static void zipWriter(File file, ZipOutputStream dst, int truncate, FileFilter fileFilter, HashMap<String,File> parents) throws IOException {
    if (fileFilter != null && !fileFilter.accept(file)) {
      if (logger.isDebugEnabled()) {
        logger.debug("[zip] Skipping dir/file (ignored through FileFilter): " + file);
      }
      return;
    }
    if (parents == null) {
      parents = new HashMap<String, File>();
    }
    if (file.isDirectory()) {
      String canonicalPath = null;
      try {
        canonicalPath = file.getCanonicalPath();
      }
      catch (IOException e) {}
      if (canonicalPath != null) {
        if (parents.containsKey(canonicalPath)) {
          if (logger.isDebugEnabled()) {
            logger.debug("[zip] Skipping dir (already added, prevent recursion): " + file);
          }
          return;
        }
        else {
          parents.put(canonicalPath, file);
        }
      }
      String[] names = file.list();
      for (int i = 0; names != null && i < names.length; i++) {
        zipWriter(new File(file, names[i]), dst, truncate, fileFilter, parents);
      }
    }
    else {
      String name = file.toString();
      if (File.separatorChar != '/') {
        name = name.replace(File.separatorChar, '/');
      }
      if (logger.isDebugEnabled()) {
        logger.debug("[zip] Zipping file " + file);
      }
      ZipEntry entry = new ZipEntry(truncate > 0 ? name.substring(truncate) : name);
      entry.setTime(file.lastModified());
      try {
        dst.putNextEntry(entry);
      }
      catch (ZipException e2) {
        if (e2.getMessage().startsWith("duplicate entry:")) {
          return;
        }
        else {
          throw e2;
        }
      }
      dst.setMethod(ZipOutputStream.DEFLATED);
      FileInputStream src = null;
      try {
        src = new FileInputStream(file);
        byte buffer[] = new byte[512];
        int n = 0;
        while ((n = src.read(buffer)) >= 0) {
          dst.write(buffer, 0, n);
        }
      }
      finally {
        if (src != null) {
          try {
            src.close();
          }
          catch (IOException e3) {}
        }
        dst.closeEntry();
      }
    }
  }
  
  public static InputStream getZipFileStream(String name, File zipfile) {
    return getZipFileStream(name, zipfile, false);
  }

  /**
   * Retrieves the inputstream of the file "name" How efficiently ? Dunno!
   * @param name
   * @param zipfile
   * @param isDotMatcher Should we use .matches or use .endsWith. When use .matches power equivalent to % as in SQL
   * @return The InputStream of the entry
   */
  public static InputStream getZipFileStream(String name, File zipfile, boolean isDotMatcher) {
    ZipInputStream zis = null;
    try {
      zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipfile)));
      for (ZipEntry ze; ((ze = zis.getNextEntry()) != null);) {
        if (ze.isDirectory()) {
          continue;
        }
        String entryName = ze.getName();
        if ((!isDotMatcher && entryName.endsWith( name)) || ( isDotMatcher && entryName.matches( name))) {
          ByteArrayOutputStream baos = new ByteArrayOutputStream();

          try {
            byte[] buffer = new byte[1024];
            for (int i = 0; (i = zis.read(buffer)) >= 0;) {
              baos.write(buffer, 0, i);
            }
          }
          finally {
            try {
              baos.close();
            }
            catch (IOException ioe2) {}
          }
          return new ByteArrayInputStream(baos.toByteArray());
        }
      }
    }
    catch (IOException ioe) {
      ioe.printStackTrace();
    } finally {
      if (zis != null) {
        try {
          zis.close();
        }
        catch (IOException ioe2) {}
      }
    }
    return null;
  }
  
  /**
   * Deflate and base64 encode a String.
   * @param original Original sring
   * @return The compressed and base64 encoded stirng
   */
  public static String deflateAndBase64EncodeString(String original) throws IOException {
    if ( Util.isEmpty(original) ) {
      return "";
    }
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DeflaterOutputStream dos = new DeflaterOutputStream(baos, new Deflater(Deflater.BEST_COMPRESSION));
    dos.write(StringUtils.getBytesUtf8(original)); 
    dos.close();
    
    Base64 b64 = new Base64(-1);
    
    return b64.encodeToString(baos.toByteArray());
  }
  
  /**
   * Decode and inflate a compressed string.
   * @param deflatedAndEncodedText Original sring
   * @return The Decoded and uncompressed stirng
   */
  public static String base64DecodeAndInflateString( String deflatedAndEncodedText ) throws DataFormatException, UnsupportedEncodingException {
    
    byte[] bytes = Base64.decodeBase64(StringUtils.getBytesUtf8(deflatedAndEncodedText));
    
    // Create the decompressor and give it the data to decompress
    Inflater decompresser = new Inflater();
    decompresser.setInput(bytes);

    decompresser.finished();
    
    // Decompress the data
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    byte[] buf = new byte[1024];
    
    int number = 0;
    while ((number = decompresser.inflate(buf)) > 0) {
      baos.write(buf, 0, number);
    }
   
    return baos.toString("utf-8");
  }

  public static void deepDelete(File file) {
    deepDelete(file, null);
  }
  
  public static void deepDelete(File file, ActionListener actionListener) {
    if (file.isDirectory()) {
      String[] subfiles = file.list();
      for (int i = 0; subfiles != null && i < subfiles.length; i++) {
        deepDelete(new File(file, subfiles[i]), actionListener);
      }
    }
    if (actionListener != null) {
      actionListener.performAction(file);
    }
    if (!file.delete()) {
      logger.warn("Cannot delete file " + file);
    }
  }
  
  public static void deepDeleteEmptyDirectories(File dir) {
    deepDeleteEmptyDirectories(dir, null);
  }
  
  public static void deepDeleteEmptyDirectories(File dir, FileFilter fileFilter) {
    deepDeleteEmptyDirectories(dir, fileFilter, null);
  }

  public static void deepDeleteEmptyDirectories(File dir, FileFilter fileFilter, ActionListener actionListener) {
    if (!dir.isDirectory()) {
      return;
    }
    String[] subfiles = dir.list();
    for (int i = 0; subfiles != null && i < subfiles.length; i++) {
      deepDeleteEmptyDirectories(new File(dir, subfiles[i]), fileFilter, actionListener);
    }
    if (fileFilter == null) {
      if(Util.isEmpty(dir.list())) {
        if (actionListener != null) {
          actionListener.performAction(dir);
        }
        dir.delete(); 
      }
      return;
    }
    
    File[] remainingFiles = dir.listFiles(fileFilter);
    if (Util.notEmpty(remainingFiles)) {
      for (int i = 0; i < remainingFiles.length; i++) {
        if(remainingFiles[i] != null) {
          deepDelete(remainingFiles[i], actionListener);
        }
      }
    }
    
    if(Util.isEmpty(dir.list())) {
      if (actionListener != null) {
        actionListener.performAction(dir);
      }
      dir.delete(); 
    }
  }
  
  /**
   * Translate <code>file</code> belonging to <code>from</code> directory in
   * similar file belong to <code>to</code> directory.
   * Observes that the translated file is not necessary existant.
   */
  public static File translateFile(File file, File from, File to) {
    String subpath = file.toString().substring(from.toString().length());
    return new File(to, subpath);
  }
  
  /**
   * Search and replace in <code>file</code> by patterns defined by
   * <code>search</code> and <code>replace</code> array's.
   * If <code>searchs</code> contains more patterns than
   * <code>replacements</code>, the extra patterns are ignored.
   * Thus search and replacement array's must have the same size.
   */
  public static void searchAndReplace(File file, String[] searchs, String[] replacements) {
    if (Util.isEmpty(searchs) || Util.isEmpty(replacements)) {
      return;
    }
    
    File tempFile = null;
    BufferedReader br = null;
    PrintWriter pw = null;
    String line = null;
    
    try {
      br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
      tempFile = File.createTempFile(file.getName(), "tmp");
      pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(tempFile), "UTF-8"));
      while ((line = br.readLine()) != null)
      {
        for(int i=0; i < searchs.length; i++) {
          if (!Util.isEmpty(searchs[i]) && i<replacements.length && !Util.isEmpty(replacements[i])) {
            line = line.replaceAll(searchs[i],replacements[i]);
          }
        }
        pw.println(line);
      }
    } catch (Exception e) {
      e.printStackTrace();
      tempFile = null;
    }
    finally { 
      closeQuietly(br);
      closeQuietly(pw);
    }
    
    // if tmpFile has been set
    if (tempFile != null)  {
      moveFile(tempFile, file);
    }
  }
  
  /**
   * Search and replace in <code>file</code> by expressions defined by
   * <code>replacements</code> map.
   */
  public static void searchAndReplace(File file, Map<String, String> replacements) {
    if ( file == null || Util.isEmpty(replacements)) {
      return;
    }
    
    File tempFile = null;
    BufferedReader br = null;
    PrintWriter pw = null;
    String line = null;
    
    try {
      br = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
      tempFile = File.createTempFile(file.getName(), "tmp");
      pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(tempFile), "UTF-8"));
      while ((line = br.readLine()) != null)
      {
        for (Map.Entry<String, String> entry : replacements.entrySet()) {
          line = line.replaceAll(entry.getKey(),entry.getValue());
        }
        pw.println(line);
      }
    } catch (Exception e) {
      e.printStackTrace();
      tempFile = null;
    }
    finally { 
      closeQuietly(br);
      closeQuietly(pw);
    }
    
    // if tmpFile has been set
    if (tempFile != null)  {
      moveFile(tempFile, file);
    }
  }
  
  public static void deepCopy(File src, File dst, boolean addNonEmptyFilesOnly, FileFilter ff) throws IOException {
    if (logger.isDebugEnabled()) {
      logger.debug("[deepcopy] Starting deep copy of " + src + " to " + dst);
    }
    List<File> files = deepListFiles(src, ff);
    for (File f : files) {
      try {
        if (!f.exists()) {
          logger.warn("deepCopy: ignore missing file " + f);
          continue;
        }
        File dstf = translateFile(f, src, dst);
        if (addNonEmptyFilesOnly && f.length() == 0) {
          if (logger.isDebugEnabled()) {
            logger.debug("[deepcopy] Removing file " + dstf);
          }
          dstf.delete();
        }
        else {
          if (logger.isDebugEnabled()) {
            logger.debug("[deepcopy] Copying " + f + " to " + dstf);
          }
          copyFile(f, dstf);
        }
      }
      catch (IOException e) {
        logger.warn("deepCopy: An exception occured while copying " + f, e);
        throw e;
      }
    }
    logger.debug("[deepcopy] Deep copy done");
  }
  
  public static void forceDeepCopy(File src, File dst, boolean addNonEmptyFilesOnly, FileFilter ff){
    if (logger.isDebugEnabled()) {
      logger.debug("[forceDeepCopy] Starting deep copy of " + src + " to " + dst);
    }
    List<File> files = deepListFiles(src, ff);
    for (File f : files) {
      try {
        if (!f.exists()) {
          logger.warn("forceDeepCopy: ignore missing file " + f);
          continue;
        }
        File dstf = translateFile(f, src, dst);
        if (addNonEmptyFilesOnly && f.length() == 0) {
          if (logger.isDebugEnabled()) {
            logger.debug("[forceDeepCopy] Removing file " + dstf);
          }
          dstf.delete();
        }
        else {
          if (logger.isDebugEnabled()) {
            logger.debug("[forceDeepCopy] Copying " + f + " to " + dstf);
          }
          copyFile(f, dstf);
        }
      }
      catch (Exception e) {
        logger.warn("forceDeepCopy: An exception occured while copying " + f, e);
      }
    }
    logger.debug("[forceDeepCopy] Deep copy done");
  }

  public static void deepCopy(File src, File dst, boolean addNonEmptyFilesOnly) throws IOException {
    deepCopy(src, dst, addNonEmptyFilesOnly, null);
  }
  
  public static void deepCopy(File src, File dst) throws IOException {
    deepCopy(src, dst, false);
  }
  
  public static boolean isParent(File f1, File f2) {
    if (f2 == null || f1 == null) {
      return false;
    }
    
    if (f2.equals(f1)) {
      return true;
    }
    
    for (File p = f2.getParentFile(); p != null; p = p.getParentFile()) {
      if (p.equals(f1)) {
        return true;
      }
    }
    return false;
  }

  public static void copyFile(String src, String dst) throws IOException {
    copyFile(new File(src), new File(dst));
  }
  
  /**
   * Copy f1 to new file f2.
   * @param f1 existing file
   * @param f2 new file
   * @throws IOException
   */
  public static void copyFile(File f1, File f2) throws IOException {
    if (f1 == null || f2 == null) {
      throw new IllegalArgumentException("f1 and f2 arguments must not be null");
    }
    
    if (f2.getParentFile() != null) {
      f2.getParentFile().mkdirs();
    }
    
    InputStream in = null;
    OutputStream out = null;
    try {
      in  = new FileInputStream(f1);
      out = new FileOutputStream(f2);
      copy(in, out);
    }
    finally {
      if (in != null) {
        try {
          in.close();
        }
        catch (IOException e) {}
      }
      if (out != null) {
        try {
          out.close();
        }
        catch (IOException e) {}
      }
    }
  }
  
  /**
   * Move f1 to new file f2.
   * @param f1 existing file
   * @param f2 new file
   * @return true if move has been performed.
   */
  public static boolean moveFile(File f1, File f2) {
    if (f1 == null || f2 == null) {
      throw new IllegalArgumentException("f1 and f2 arguments must not be null");
    }
    
    if (f2.getParentFile() != null) {
      f2.getParentFile().mkdirs();
    }
    
    boolean success = f1.renameTo(f2);
    if(success) {
      return success;
    }
    
    try {
      if(logger.isDebugEnabled()) {
        logger.warn("moveFile: Move has failed, retry with a copy/delete");
      }
      
      // rename failed, try with copy
      copyFile(f1, f2);
      
      // delete file
      success = f1.delete();
    } catch (IOException e) {
      logger.warn("moveFile: an exception occurs while copying/deleting the file", e);
    }
    return success;
  }
  
  /**
   * Empty input stream.
   */
  
  public static byte[] emptyInputStream(DataInputStream dis) {
    try {
      int bytesRemaining = dis.available();
      
      if (bytesRemaining <= 0) return null;
      
      byte bytes[] = new byte[bytesRemaining];
      dis.readFully(bytes);
      
      return bytes;
    }
    catch (java.io.IOException e) {
      return null;
    }
  }
  
  /**
   * Remove blank lines (\n\n) from a file
   * 
   * @param removeWhiteSpaces true to remove blank lines with whitespaces (space, tabulations), or not
   * 
   */
  public static void removeBlankLines(String fileName, boolean removeWhiteSpaces) throws IOException {
    File outputFile = File.createTempFile("daldator_rbl", null);
    
    BufferedReader bfr = null;
    PrintWriter ptw = null;
    try {
      bfr  = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), "UTF-8"));
      ptw  = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outputFile), "UTF-8")));
      Perl5Matcher pm = new Perl5Matcher();
      
      for(String line; (line = bfr.readLine()) != null;) {
        if( (!removeWhiteSpaces && pm.matches(line, patternBlank1)) ||
            (removeWhiteSpaces  && pm.matches(line, patternBlank2)) ) {
          //Skip adding this to buffer.
          continue;
        }
        ptw.println (line);
        
      }
    } finally {
      if (bfr != null) {
        try {
          bfr.close();
        }
        catch (IOException e) {
        }
      }
      if (ptw != null) {
        ptw.close();
      }
      
    }
    
    copyFile(outputFile, new File(fileName));  
    outputFile.delete();
  }
  
  /**
   * Creates a new temp directory.
   * <br>If the directory already exists, it is deleted.</br>
   */
  public static File createTempDir() {
    return createTempDir(null, null, null, true);
  }
  
  /**
   * Creates a new temp directory
   * @param subDir    the subdirectory to use. If not defined, a name will be generated using prefix.
   * @param prefix    the prefix to generate the directory name
   * @param base      the base directory to use. If is null, it will be "java.io.tmpdir"
   * @param deleteExisting if true, the directory is deleted if it exists.
   */
  public static File createTempDir(String subDir, String prefix, File base, boolean deleteExisting) {
    // File used to return, and add file on temp directory.
    File tempDir = getTempDir(subDir, prefix, base);
    
    if(deleteExisting && tempDir.exists()) {
      // Remove directory
      IOUtil.deepDelete(tempDir);
    }
    
    // Then create directory.
    tempDir.mkdirs();
    
    return tempDir;
  }
  
  /**
   * Returns the temp directory (applying the same logic as {@link #createTempDir()} but does not create the directory.
   * 
   * To create and return the directory use {@link #createTempDir(String, String, File, boolean)}.
   */
  public static File getTempDir(String subDir, String prefix, File base) {
    // Ensure prefix
    prefix = Util.getString(prefix, "daldator");
    
    // Temp directory
    File tempDir =
      (base == null)
        ? new File(System.getProperty("java.io.tmpdir"))
        : base;

    if (Util.isEmpty(subDir)) {
      // Use File utility to find a non-existant filename
      try {
        File tempFile = File.createTempFile(prefix, "");
        // Store filename and delete the temp file.
        subDir = tempFile.getName();
        tempFile.delete();
      }
      catch (IOException e) {
        throw new RuntimeException(e);
      }
    }
    
    return new File(tempDir, subDir);
  }

  /**
   * Checks if the file can be written and  check if parent file can be wrote if the file does not exist.
   */
  public static boolean canWrite(File f, boolean checkParentExistence) {
    if (f == null) {
      return false;
    }
    
    if(checkParentExistence && !f.exists()) {
      File parent = f.getParentFile();
      if (parent.exists()) {
        return parent.canWrite();
      }
      else {
        return canWrite(parent, true);
      }
    }
    
    return f.canWrite();
  }
  
  /**
   * Return the relative path of file based on the directory dir.
   * If file does not belong to the dir, it returns null.
   * 
   * @param dir
   * @param file
   * @return the relative path of file
   */
  public static String getRelativePath(File dir, File file) {
    if (dir == null || file == null) {
      throw new IllegalArgumentException("dir and file arguments must not be null");
    }
    
    String dirPath = dir.toURI().normalize().toString();
    String filePath = file.toURI().normalize().toString();
    if (!dirPath.endsWith("/") && !filePath.equals(dirPath)) {
      // A directory that does not exist yet has no trailing slash: without it a sibling starting with its name would match.
      dirPath += "/";
    }
    
    if(filePath.length() < dirPath.length() || !filePath.startsWith(dirPath)) {
      return null;
    }
    if(filePath.length() == dirPath.length()) {
      // This means that it is the same file/dir.
      return "";
    }
    
    return filePath.substring(dirPath.length());
  }
  
  /**
   * Checks if file is a subdir of dir
   */
  public static boolean belongsToDirectory(File dir, File file) {
    return IOUtil.getRelativePath(dir, file) != null;
  }

  
  /**
   * Go to the <code>line</code> given.
   * 
   * The InputStream given will return a byte on the given line at the end of this method.
   * 
   * If the number of line is under the first line of the InputStream, it will return false.
   * 
   * @param inputStream the inputStream
   * @param line must be positive
   */
  public static boolean goToLine(InputStream inputStream, long line) throws IOException {
    if(inputStream == null) {
      throw new IllegalArgumentException("inputStream must not be null");
    }
    if(line < 0) {
      throw new IllegalArgumentException("line must be positive");
    }
    
    int currentLine = 0;
    int charEnd;
    while (currentLine < line && (charEnd = inputStream.read()) != -1) {
      if (charEnd == '\n') {
        currentLine++;
      }
    }
    return currentLine == line;
  }
  
  /**
   * Go to the <code>line</code> given.
   * 
   * The RandomAccessFile given will return a byte on the given line at the end of this method.
   * 
   * If the number of line is under the first line of the RandomAccessFile, it will return false.
   * 
   * @param randomAccessFile the random access file
   * @param line must be positive
   */
  public static boolean goToLine(RandomAccessFile randomAccessFile, long line) throws IOException {
    if (randomAccessFile == null) {
      throw new IllegalArgumentException("inputStream must not be null");
    }
    if(line < 0) {
      throw new IllegalArgumentException("line must be positive");
    }
    
    int currentLine = 0;
    for (int i=0; i<line; i++) {
      if (randomAccessFile.readLine() == null) break;
      currentLine++;
    }
    
    return currentLine == line;
  }
  
  /**
   * Gets the extension from the given file.
   * 
   * The extension returns is only alphanumeric [a-zA-Z0-9]+.
   * 
   * @return The file extension. "" if it does not contain any or not authorized.
   */
  public static String getExtension(File file) {
    if (file == null) {
      return "";
    }
    String filename = file.getName();
    int pointIndex = filename.lastIndexOf('.');
    if(pointIndex == -1 || filename.startsWith(".")) { 
      return ""; 
    }
    String extension = filename.substring(pointIndex + 1).toLowerCase();
    if (!EXTENSION_AUTHORIZED_PATTERN.matcher(extension).matches()) {
      return "";
    }
    return extension;
  }
  
  /**
   * Gets the extension from the given file path.
   * 
   * The extension returns is only alphanumeric [a-zA-Z0-9]+.
   * 
   * @param filePath file path
   * @return The file extension. "" if it does not contain any or not authorized.
   */
  public static String getExtension(String filePath) {
    if (filePath == null) {
      return "";
    }
    return getExtension(new File(filePath));
  }
  
  /**
   * Returns the qualified name, or name without extension (if detected and authorized)
   * 
   * The extension detected is only alphanumeric [a-zA-Z0-9]+.
   * 
   * Thus, publication.jse returns publication.
   * 
   * @return the qualified name
   */
  public static String getQualifiedName(File file) {
    if (file == null) {
      return "";
    }
    String filename = file.getName();
    int pointIndex = filename.lastIndexOf('.');
    if(pointIndex == -1 || filename.startsWith(".")) { 
      return filename; 
    }
    String extension = filename.substring(pointIndex + 1).toLowerCase();
    if (!EXTENSION_AUTHORIZED_PATTERN.matcher(extension).matches()) {
      return filename;
    }
    return filename.substring(0, pointIndex);
  }

  /**
   * Returns the qualified name, or name without extension (if detected and authorized)
   * 
   * The extension detected is only alphanumeric [a-zA-Z0-9]+.
   * 
   * Thus, publication.jse returns publication.
   * 
   * @param filePath file path
   * @return the qualified name
   */
  public static String getQualifiedName(String filePath) {
    if (filePath == null) {
      return "";
    }
    return getQualifiedName(new File(filePath));
  }

  /**
   * Converts the charset of the given file
   * 
   * @param file the file to convert
   * @param charSource the source charset
   * @param charDest the destination charset
   * @throws IOException
   */
  public static void convertCharset(File file, String charSource, String charDest) throws IOException {
    if (!file.exists()) {
      logger.warn("File not found: " + file);
      return;
    }
    if (!file.canWrite()) {
      logger.warn("File protected: " + file);
      return;
    }
    Reader     reader = new InputStreamReader(new FileInputStream(file), charSource);
    File       tmpFile = null;
    Writer     writer = null;
    try {
      tmpFile = File.createTempFile("convertEncoding", "");
      writer = new OutputStreamWriter(new FileOutputStream (tmpFile), charDest);
      copy(reader, writer);
    } catch (IOException ex){
      logger.warn("An exception occured while converting " + file, ex);
      throw ex;
    } finally {
      reader.close();
      if (writer != null) {
        writer.close();
      }
    }
    moveFile(tmpFile, file);
  }
  
  // Delegates various operations to apache commons IO.
  
  /**
   * <p>Copy bytes from an <code>InputStream</code> to an
   * <code>OutputStream</code>.</p>
   */
  public static int copy(InputStream input, OutputStream output) throws IOException {
    return IOUtils.copy(input, output);
  }
  
  /**
   * <p>Copy and convert bytes from an <code>InputStream</code> to chars on a
   * <code>Writer</code> using the specified character encoding.</p>
   *
   * @param  input           the <code>InputStream</code> to read from
   * @param  output          the <code>Writer</code> to write to
   * @param  encoding        the encoding to use, null means platform default
   * @throws IOException     In case of an I/O problem
   */
  public static void copy(InputStream input, Writer output, String encoding)  throws IOException {
    IOUtils.copy(input, output, encoding);
  }

  /**
   * <p>Copy chars from a <code>Reader</code> to a <code>Writer</code>.</p>
   */
  public static int copy(Reader input, Writer output) throws IOException{
      return IOUtils.copy(input, output);
  }

  
  /**
   * <p>Copy and convert chars from a <code>Reader</code> to bytes on an
   * <code>OutputStream</code> using the specified character encoding.</p>
   */
  public static void copy(Reader input, OutputStream output, String encoding) throws IOException {
    IOUtils.copy(input, output, encoding);
  }
  
 /**
  * <p> Close a <code>Reader</code> quietly. </p>
  * 
  * @param  input           the <code>Reader</code> to read from
  */
  public static void closeQuietly(Reader input) {
    IOUtils.closeQuietly(input);
  }
  
  /**
   * <p> Close a <code>Writer</code> quietly. </p>
   * 
   * @param  output           the <code>Writer</code> to write to
   */
  public static void closeQuietly(Writer output) {
    IOUtils.closeQuietly(output);
  }
  
  /**
   * <p> Close a <code>InputStream</code> quietly. </p>
   * 
   * @param  input           the <code>InputStream</code> to read from
   */
  public static void closeQuietly(InputStream input) {
    IOUtils.closeQuietly(input);
  }
  
  /**
   * <p> Close a <code>OutputStream</code> quietly. </p>
   * 
   * @param  output           the <code>OutputStream</code> to write to
   */
  public static void closeQuietly(OutputStream output) {
    IOUtils.closeQuietly(output);
  }
  /**
   * <p> Close a <code>closeable</code> quietly. </p>
   * 
   * @param  closeable           the <code>closeable</code> to close
   */
  public static void closeQuietly(Closeable closeable) {
    IOUtils.closeQuietly(closeable);
  }


  /**
   * Returns true if the two <code>File</code> have the same content
   * @param f1 first file
   * @param f2 second file
   */
  public static boolean isSameContent(File f1, File f2) {
    FileInputStream  is1 = null;
    FileInputStream  is2 = null;

    try {
      is1 = new FileInputStream(f1);
      is2 = new FileInputStream(f2);

      return IOUtils.contentEquals(is1, is2);
    }
    catch (IOException e) {
      logger.warn(e);
      return false;
    }
    finally {
      closeQuietly(is1);
      closeQuietly(is2);
    }
  }
  
  /**
   * Gets a new directory with a name 'dirXX' inside a baseDir/yyyy-MM/
   * @param baseDir the base directory
   * @param prefix the prefix prepended to the yyyy-MM directory
   * @param maxFilePerDir the maximum entries per directory
   * @return  a new directory with a name 'dirXX' inside a baseDir/yyyy-MM/ 
   */
  public static String getNewDirectory(File baseDir, String prefix, long maxFilePerDir) {
    String fileDirPath;
    SimpleDateFormat sdf = new SimpleDateFormat("/yyyy-MM"); 
    fileDirPath = Util.getString(prefix, "") + sdf.format(new Date());
    
    File candidate = new File(baseDir, fileDirPath);
    
    candidate.mkdirs();
    if(canAddNewFileToDir(candidate, maxFilePerDir)) {
      return getRelativePath(baseDir, candidate);
    }
    
    File monthDir = candidate;
    int id = 1;
    File[] dirs = monthDir.listFiles(new AndFileFilter(DirectoryFileFilter.INSTANCE, new PrefixFileFilter("dir")));
    if(dirs != null) {
      for(int i = 0; i < dirs.length; i++) {
        id = Math.max(id, Util.toInt(dirs[i].getName().substring(3), 0));
      }
    }
    
    do {
      candidate = new File(monthDir.toString() + "/dir" + String.valueOf(id));
      id++;
    } while(!canAddNewFileToDir(candidate, maxFilePerDir));
    
    // Create new dir to store data
    candidate.mkdirs();
    return getRelativePath(baseDir, candidate);
  }
  
  /**
   * Checks if a file can be added to a dir with a srcDir/maxChild repartition
   * @param dir the directory to check
   * @param maxChild the maximum entries per directory
   * @return true if dir entries is not over maxChild
   */
  private static boolean canAddNewFileToDir(File dir, long maxChild) {
    if(!dir.exists()) {
      // not exist, the filedir can be used.
      return true;
    }
    
    String[] list = dir.list();
    
    // check if dir is not empty and can contains any new file
    if(Util.notEmpty(list) && list.length >= maxChild) {
      // can't be used as already have the maximum of files
      return false;
    } 
    
    // OK use it
    return true;
  }
  
  /**
   * Gets the last lines of the given file.
   * @param file the file to get the last lines
   * @param lineAmount the desired line amount
   * @param ignoreBlank should we remove blank line
   * @param charsetName the charset of the file
   * @return the last lines of the given file. never null nor contains null or empty (if allowed to ignore blanks) values.
   */
  public static String[] tail(File file, int lineAmount, boolean ignoreBlank, String charsetName) throws IOException {
    if(file == null || !file.exists() || lineAmount < 1) {
      return new String[0];
    }
    
    LinkedList<String> toReturn = new LinkedList<String>();
    BufferedReader bufferedReader = null;
    try {
      bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file), charsetName));
      for(String line = bufferedReader.readLine(); line != null; line = bufferedReader.readLine()) {
        // filter if needed
        if(!ignoreBlank || !Util.isEmpty(line)) {
          toReturn.addLast(line);
          if(toReturn.size() > lineAmount) {
            toReturn.removeFirst();
          }
        }
      } 
    }
    finally {
      closeQuietly(bufferedReader);
    }

    return toReturn.toArray(new String[toReturn.size()]);
  }
  
  /**
   * Gets the file's download ticket for allow anyone to get the file as soon as the file size does not change.
   * Thus return a ticket that will be the same as soon as the file path is the same and the file size is the same.
   * @param file the file to generate the download ticket
   * @return the file's download ticket for allowing anyone to get a file with the given ticket.
   */
  public static String getDownloadTicket(File file) {
    if(file == null) {
      return null;
    }
    
    return Util.md5Base64(file.toString() + ":" + file.length());
  }
  
  public static int downloadFile(URL fileURL, File file, long expectedLastModified, String ticket) {
    HttpURLConnection connection = null;
    try {
      connection = IOUtil.openConnection(fileURL, true, true, "GET");

      connection.setInstanceFollowRedirects(false);

      PrintStream out = new PrintStream(connection.getOutputStream(), false, "UTF-8");
      out.print("ticket=" + ServletUtil.encodeURL(ticket));
      out.close();

      int responseCode;

      if ((responseCode = connection.getResponseCode()) != HttpURLConnection.HTTP_OK) {
        logger.warn("Bad response code from " + fileURL + ", expecting " + HttpURLConnection.HTTP_OK + " (HTTP_OK), got " + responseCode);
        return responseCode;
      }
      FileOutputStream fos = null;

      try {
        // Ensure that target directories exists
        file.getParentFile().mkdirs();
        // Download file
        fos = new FileOutputStream(file);
        IOUtil.copy(IOUtil.getInputStream(connection), fos);
      }
      finally {
        IOUtil.closeQuietly(fos);
      }
      // Set Last Modified
      if (expectedLastModified > 0) {
        file.setLastModified(expectedLastModified);
      }
    } catch (IOException e) {
      logger.warn("An exception occured while downloading file from " + fileURL + " to " + file, e);
      return DOWNLOAD_ERROR;
    }
    finally {
      if (connection != null) {
        connection.disconnect();
      }
    }
    return HttpURLConnection.HTTP_OK;
  }
  
  
  public static HttpURLConnection openConnection( URL destUrl
                                                , boolean doOutput
                                                , boolean doInput
                                                , String method) 
  throws IOException {
    HttpURLConnection connection = (HttpURLConnection) destUrl.openConnection();  // use URL to derive a connection
    
    // Set connection parameters
    connection.setDefaultUseCaches(false);  // do not use caches
    connection.setDoOutput(doOutput);       // enable output write to connection
    connection.setDoInput(doInput);         // enable input read from connection
    connection.setRequestMethod(method);
    connection.setRequestProperty("User-Agent", "JSync");
    connection.setRequestProperty("Accept-Encoding", "gzip, deflate, compress;");
    return connection;
  }
  
  public static InputStream getInputStream( HttpURLConnection connection ) throws IOException {
    // Wrap response for subsequent read()
    if (connection.getResponseCode() == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
      return null;
    }
    InputStream is = connection.getInputStream();
    String encoding = connection.getContentEncoding();
    if ((encoding != null) && encoding.equals("gzip")) {
      is = new GZIPInputStream(is);
    }
    else if ((encoding != null) && encoding.equals("deflate")) {
      is = new InflaterInputStream(is);
    }
    return is;
  }
  
  /**
   * Will test the size and the mtime of the file. A second of tolerancy is taken in order to avoid diff due to io.
   */
  public static boolean checkFileSizeAndMtime(File f, long expectedSize, long expectedMtime) {
    if (f == null || !f.exists()) {
      return false;
    }
    // First test file size
    if (f.length() != expectedSize) {
      return false;
    }
    // Second Mtime
    if (Math.abs(f.lastModified() - expectedMtime) > DaldatorConstants.MILLIS_IN_ONE_SECOND) {
      return false;
    }
    return true;
  }
  
  /**
   * Gets the real mime type of a file by reading the first octets. Example: gif file gif89 or
   * GIF87, jpeg file will start with 0xff 0xd8.
   * @param file The file to identify
   */
  public static String getMimeTypeFromMagicNumber(File file) {
    return MagicMimeTypeIdentifier.getInstance().identify(file);
  }
}
