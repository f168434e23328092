/*
 * Builds, stores and compares content fingerprints of a file tree. generate walks a directory
 * through signFiles, keying each regular file's path relative to the root to a Base64 MD5 digest
 * from signFile. write and read persist that map as an XML document of sign elements. diff pairs
 * two maps path by path into SignatureDiffEntry objects, and diff3 pairs base, source and target
 * maps into SignatureDiff3Entry objects whose conflict flags diff3SetIsConflict checks. A static
 * extension set, shared by all callers, decides which files are digested through the
 * line-delimiter filter.
 */
package com.daldator.io;

import com.daldator.util.Util;
import com.daldator.util.XmlUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;
import org.apache.xerces.parsers.SAXParser;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class Signature implements Comparable {
  
  public static final String REVISION = "$Revision: 110494 $";
  
  private static final Logger logger = Logger.getLogger(Signature.class);

  String name = "";
  String urid = "";
  Date date;
  String dateStr = "";
  File file = null;
  String type = "";
  /**
   * Relative file path to its signature; being a TreeMap, write emits sign elements in path order
   * and diff visits paths sorted.
   */
  TreeMap<String, String> map = new TreeMap<String, String>();
  
  /**
   * Only feeds dateStr for toString; the persisted date is epoch milliseconds.
   */
  SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy H:mm");
  
  public Signature() {}
  
  public Signature(String name, String urid, String type, Date date) {
    setName(name);
    setUrid(urid);
    setType(type);
    setDate(date);
  }
  
  public Signature(Signature s) {
    // A null argument leaves the empty defaults, including a null date; otherwise entries are
    // copied into this object's own TreeMap rather than sharing s's map.
    if(s == null) {return;}
    setName(s.getName());
    setUrid(s.getUrid());
    setType(s.getType());
    setDate(s.getDate());
    add(s);
  }
  
  public static Signature generate(File f, String name, String urid, String type, String ignoreRE) throws MalformedPatternException {
    Signature ret = new Signature(name, urid, type, new Date());
    if(f != null) {
      // The root's absolute path length is cut from each file's path, so under root /data/app the
      // file /data/app/lib/a.jar is keyed /lib/a.jar; a root that is itself a file gets the empty
      // key.
      signFiles(ret.getMap(), f, f.getAbsolutePath().length(), ignoreRE);
    }
    return ret;
  }
  
  public static Signature read(File f) {
    return read(f, true);
  }
  
  public static Signature read(File f, boolean fillMap) {
    // Returns null, not an empty Signature, when Util.isEmpty reports f as empty.
    if(Util.isEmpty(f)) {return null;}
    Signature ret = new Signature();
    BufferedReader br = null;
    try {
      br = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"));
      SAXBuilder builder = new SAXBuilder(SAXParser.class.getName());
      // No external entities or DTDs are loaded while parsing
      builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
      builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      Document doc = builder.build(br);
      Element root = doc.getRootElement();
      if(root == null) {return ret;}
      List children = root.getChildren("sign");
      // A document without sign children yields a Signature whose file, name and date stay unset.
      if(Util.isEmpty(children)) {return ret;}
      ret.setFile(f);
      ret.setName(Util.getString(root.getAttributeValue("name"), "no name"));
      ret.setUrid(Util.getString(root.getAttributeValue("urid"), ""));
      ret.setType(Util.getString(root.getAttributeValue("type"), ""));
      try {
        // A missing date attribute makes parseLong(null) throw NumberFormatException as well, so
        // date stays null and dateStr empty.
        ret.setDate(new Date(Long.parseLong(root.getAttributeValue("date"))));
      } catch (NumberFormatException e) {
        // Don't care date remains
      }
      // With fillMap false only the root attributes are loaded and the map stays empty.
      if(fillMap) {
        for (Element e : (List<Element>) children) {
          String path = e.getAttributeValue("file");
          String sign = e.getAttributeValue("signature");
          ret.getMap().put(path, sign);
        }
      }
    } catch (Exception e) {
      // Any parse or I/O failure is logged and whatever was filled so far is returned, so callers
      // never see the exception.
      logger.warn("An exception occured while reading signature from " + f, e);
    } finally {
      if(br != null) {
        try {
          br.close();
        } catch (IOException e) {
          // Do nothing
        }
      }
    }
    return ret;
  }
  
  public void write(File f) throws IOException {
    // file is recorded before the null check, so it is updated even when nothing is written.
    file = f;
    if(f == null || map == null) {return;}
    // Resolving the absolute path first gives a parent directory even for a bare relative file
    // name.
    f.getAbsoluteFile().getParentFile().mkdirs();
    OutputStream os = null;
    try {
      os = new FileOutputStream(f);
      write(os);
    } finally {
      IOUtil.closeQuietly(os);
    }
  }

  public void write(OutputStream os) throws IOException {
    // A signature without a date is stamped with the current time, which also refreshes dateStr
    // through setDate.
    if(date == null) {setDate(new Date(System.currentTimeMillis()));}
    Element root = new Element("signature");
    root.setAttribute("name", XmlUtil.normalize(name));
    root.setAttribute("urid", XmlUtil.normalize(urid));
    root.setAttribute("type", XmlUtil.normalize(type));
    // Written as epoch milliseconds, the form read parses back with Long.parseLong.
    root.setAttribute("date", Long.toString(date.getTime()));
    for (Map.Entry<String, String> e : map.entrySet()) {
      String path = e.getKey();
      String signature = e.getValue();
      Element sign = new Element("sign");
      sign.setAttribute("file", XmlUtil.normalize(path));
      sign.setAttribute("signature", XmlUtil.normalize(signature));
      root.addContent(sign);
    }
    Document doc = new Document(root);
    XMLOutputter out = new XMLOutputter(Format.getPrettyFormat());
    try {
      out.output(doc, os);
    } catch (IOException e) {
      // Output errors are logged and passed on to the caller.
      logger.warn("Could not write signature: " + e.getMessage());
      throw e;
    }
  }

  /**
   * Each target path is paired with its source value, null when source lacks it, then each
   * source-only path with a null target, so every path of either map is checked once; only entries
   * reporting hasChanged are kept.
   */
  public static TreeSet<SignatureDiffEntry> diff(Signature source, Signature target) {
    TreeSet<SignatureDiffEntry> ret = new TreeSet<SignatureDiffEntry>();
    TreeMap<String, String> sourceMap = source.getMap();
    TreeMap<String, String> targetMap = target.getMap();
    for (String path : targetMap.keySet()) {
      SignatureDiffEntry	entry = new SignatureDiffEntry(path, sourceMap.get(path), targetMap.get(path));
      if(entry.hasChanged()) {
        ret.add(entry);
      }
    }
    for (String path : sourceMap.keySet()) {
      if(!targetMap.containsKey(path)) {
        SignatureDiffEntry	entry = new SignatureDiffEntry(path, sourceMap.get(path), null);
        if(entry.hasChanged()) {
          ret.add(entry);
        }
      }
    }
    return ret;
  }
  
  public static TreeSet<SignatureDiffEntry> diff(File source, File target) {
    return diff(read(source), read(target));
  }

  /**
   * Diff three version of sign, base source and target
   *
   * @param	base		The base signature
   * @param	source	The source signature
   * @param	target	The target signature
   * @return	A Set of SignatureDiff3Entry containing all info about file diff
   */
  public static TreeSet<SignatureDiff3Entry> diff3(Signature base, Signature source, Signature target) {
    // Each source path is paired with its base and target values, then each base path absent from
    // source is paired with a null source, so the paths examined are those present in source or
    // base, with missing values passed as null.
    TreeSet<SignatureDiff3Entry> ret = new TreeSet<SignatureDiff3Entry>();
    TreeMap<String, String> baseMap = base.getMap();
    TreeMap<String, String> sourceMap = source.getMap();
    TreeMap<String, String> targetMap = target.getMap();
    for (String path : sourceMap.keySet()) {
      SignatureDiff3Entry	entry = new SignatureDiff3Entry(path, baseMap.get(path), sourceMap.get(path), targetMap.get(path));
      if(entry.hasChanged()) {
        ret.add(entry);
      }
    }
    for (String path : baseMap.keySet()) {
      if(!sourceMap.containsKey(path)) {
        SignatureDiff3Entry	entry = new SignatureDiff3Entry(path, baseMap.get(path), null, targetMap.get(path));
        if(entry.hasChanged()) {
          ret.add(entry);
        }
      }
    }
    return ret;
  }
  
  public static TreeSet<SignatureDiff3Entry> diff3(File base, File source, File target) {
    return diff3(read(base), read(source), read(target));
  }

  /**
   * Stops at the first entry reporting a conflict; an empty set gives false.
   */
  public static boolean diff3SetIsConflict(Set<SignatureDiff3Entry> s) {
    for (SignatureDiff3Entry e : s) {
      if(e.isConflict()) {
        return true;
      }
    }
    return false;
  }

  public static void signFiles(Map<String, String> map, File f, int prefixLength) {
    signFiles(map, f, prefixLength, null, null);
  }
  
  public static void signFiles(Map<String, String> map, File f, int prefixLength, String ignoredRegexp) throws MalformedPatternException {
    Pattern ignoredPattern = null;
    // A null or empty expression leaves ignoredPattern null, so nothing is skipped.
    if(Util.notEmpty(ignoredRegexp)) {
      try {
        Perl5Compiler compiler = new Perl5Compiler();
        ignoredPattern = compiler.compile(ignoredRegexp);
      } finally {
        // When compile throws, ignoredPattern is still null here, so the error is logged before
        // the MalformedPatternException reaches the caller.
        if(ignoredPattern == null) {
          logger.error("[sign] Could not compile regexp \"" + ignoredRegexp + "\"");
        }
      }
    }
    signFiles(map, f, prefixLength, ignoredPattern, null);
  }

  /**
   * processedDirMap holds canonical paths of directories already walked; it is created on the top
   * call and passed down so the whole walk shares one map.
   */
  private static void signFiles(Map<String, String> map, File f, int prefixLength, Pattern ignoredPattern, HashMap<String, File> processedDirMap) {
    if(f == null || map == null || prefixLength < 0 ) {
      if(logger.isDebugEnabled()) {
        logger.debug("[sign] bad argument returning (file:" + f + ", map:" + map + ", prefixLength:" + prefixLength + ")");
      }
      return;
    }
    if(processedDirMap == null) {
      processedDirMap =  new HashMap<String, File>();
    }
    // The pattern must match the whole absolute path with forward slashes, before the prefix is
    // removed; a matching directory is skipped together with everything under it.
    String name = f.getAbsolutePath().replace('\\', '/');
    if(ignoredPattern != null) {
      Perl5Matcher matcher = new Perl5Matcher();
      if(matcher.matches(name, ignoredPattern)) {
        if(logger.isDebugEnabled()) {
          logger.debug("[sign] Skipping dir/file (ignored through regexp): " + f);
        }
        return;
      }
    }
    // Requires prefixLength not to exceed the path length, which holds for the root and its
    // descendants when the prefix is the root's absolute path length.
    name = name.substring(prefixLength);
    if(f.isDirectory()) {
      // If the same directory is discovered again there is probably a symbolic
      // link, which is skipped to prevent recursion
      String canonical = null;
      try {
        canonical = f.getCanonicalPath();
      } catch (IOException e) {
        // Don't care canonical is yet to null
      }
      // When the canonical path cannot be obtained the directory is still walked, just not
      // recorded.
      if(canonical != null) {
        if(processedDirMap.containsKey(canonical)) {
          if(logger.isDebugEnabled()) {
            logger.debug("[sign] Skipping dir (already added, prevent recursion): " + f);
          }
          return;
        } else {
          processedDirMap.put(canonical, f);
        }
      }
      File[] subfiles = f.listFiles();
      // An empty or unlistable directory adds nothing, and directories themselves are never keys.
      if(Util.isEmpty(subfiles)) {return;}
      for (int i = 0; i < subfiles.length; i++) {
        signFiles(map, subfiles[i], prefixLength, ignoredPattern, processedDirMap);
      }
    } else {
      if(logger.isDebugEnabled()) {
        logger.debug("[sign] Signing file " + f);
      }
      // A file that cannot be digested is still stored, with the empty string signFile returns.
      map.put(name, signFile(f));
    }
  }

  /**
   * Static and shared by every caller; changing it changes how later signFile(File) calls digest
   * matching files, so signatures made under different settings may not compare equal.
   */
  private static HashSet<String> ignoreLineDelimiterExtensionSet = new HashSet<String>();
  static {
    setLineDelimiterIgnoredFileExtensions("jsp jspf java css js xml properties prop htm html txt");
  }
  
  public static void setLineDelimiterIgnoredFileExtensions(String extensions) {
    ignoreLineDelimiterExtensionSet.clear();
    // Previous entries are dropped first, then the text is split by Util.splitToList with ", " as
    // its delimiter argument.
    ignoreLineDelimiterExtensionSet.addAll(Util.splitToList(extensions, ", "));
  }
  
  public static String getLineDelimiterIgnoredFileExtensions() {
    return Util.join(ignoreLineDelimiterExtensionSet, " ");
  }
  
  public static boolean ignoreLineDelimiter(File f) {
    String ext = IOUtil.getExtension(f);
    // The extension must equal a set entry exactly; HashSet lookup is case-sensitive.
    return ignoreLineDelimiterExtensionSet.contains(ext);
  }
  
  public static String signFile(File f) {
    return signFile(f, ignoreLineDelimiter(f));
  }
  
  public static String signFile(File f, boolean ignoreLineDelimiter) {
    String ret = "";
    // Null, missing paths and directories give the empty string, the same value returned when
    // digesting fails.
    if(f == null || ! f.exists() || ! f.isFile()) {return ret;}
    InputStream is = null;
    DigestOutputStream dos = null;
    try {
      is = new FileInputStream(f);
      // When enabled, the digest covers the bytes coming out of LineDelimiterFilterInputStream
      // rather than the raw file bytes.
      if(ignoreLineDelimiter) {
        is = new BufferedInputStream(is);
        is = new LineDelimiterFilterInputStream(is);
      }
      MessageDigest md = MessageDigest.getInstance("MD5");
      // Copied bytes only feed the digest; NullOutputStream drops them, so file content is not
      // kept.
      dos = new DigestOutputStream(new NullOutputStream(), md);
      IOUtil.copy(is, dos);
      // An MD5 digest is 16 bytes, so the Base64 text is 24 characters ending in "==".
      ret = Base64.getEncoder().encodeToString(md.digest()).trim();
    } catch (FileNotFoundException e) {
      logger.warn("An exception occured while signing file " + f, e);
    } catch (IOException e) {
      logger.warn("An exception occured while signing file " + f, e);
    } catch (NoSuchAlgorithmException e) {
      logger.warn("An exception occured while signing file " + f, e);
    } finally {
      if(is != null) {
        try {
          is.close();
        } catch (IOException e) {
          // Do nothing
        }
      }
      if(dos != null) {
        try {
          dos.close();
        } catch (IOException e) {
          // Do nothing
        }
      }
    }
    return ret;
  }

  public void add(Signature sign) {
    // Values from sign replace this map's values for equal paths; paths present only here are
    // kept.
    map.putAll(sign.getMap());
  }
  
  public boolean isTypeBase() {return "base".equals(type);}
  public boolean isTypeSource() {return "source".equals(type);}
  public boolean isTypeTarget() {return "target".equals(type);}
  
  // **************************************************
  // access and mutator
  // **************************************************
  
  @Override
  public String toString() {
    // dateStr stays empty until a date is set.
    return name + " - " + urid + " - " + dateStr;
  }

  /**
   * Default sort order is date -> urid -> file
   */
  @Override
  public int compareTo(Object o) {
    // Newest date sorts first because the date comparison is negated, then urid, then file; an
    // argument lacking date, urid or file makes this object sort after it.
    Signature s = (Signature)o;
    if(s == null || s.date == null || s.urid == null || s.file == null) {
      return 1;
    }
    int ret = -date.compareTo(s.date);
    if(ret != 0) {return ret;}
    ret = urid.compareTo(s.urid);
    if(ret != 0) {return ret;}
    return file.compareTo(s.file);
  }
  
  public String getName() {
    return name;
  }
  public void setName(String name) {
    this.name = name;
  }
  public String getUrid() {
    return urid;
  }
  public void setUrid(String urid) {
    this.urid = urid;
  }
  public Date getDate() {
    return date;
  }
  public void setDate(Date d) {
    this.date = d;
    // Recomputed on every date change so toString stays in step with date.
    this.dateStr = sdf.format(this.date);
  }
  public File getFile() {
    return file;
  }
  public void setFile(File f) {
    this.file = f;
  }
  public String getType() {
    return type;
  }
  public void setType(String type) {
    this.type = type;
  }
  public TreeMap<String, String> getMap() {
    return map;
  }
  public void setMap(TreeMap<String, String> map) {
    // Replaces the reference, so the caller's map becomes this signature's live map.
    this.map = map;
  }
  
}
