package com.daldator.util;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.daldator.io.StreamGobbler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Random;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.Vector;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.crypto.Cipher;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.commons.validator.routines.RegexValidator;
import org.apache.commons.validator.routines.UrlValidator;
import org.apache.log4j.Category;
import org.apache.log4j.Logger;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.oro.text.perl.Perl5Util;
import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.MatchResult;
import org.apache.oro.text.regex.PatternMatcherInput;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;
import org.apache.oro.text.regex.Perl5Substitution;
import org.apache.oro.text.regex.StringSubstitution;
import org.jdom.Attribute;
import org.jdom.Element;
import org.springframework.util.AntPathMatcher;

public class Util {

  public static final String REVISION         = "$Revision: 135381 $";

  private static final Logger logger                = Logger.getLogger(Util.class);
  private static final long                   URL_VALIDATOR_OPTIONS = UrlValidator.ALLOW_2_SLASHES
                                                                        | UrlValidator.ALLOW_LOCAL_URLS;
  private static final AntPathMatcher PATH_MATCHER = new AntPathMatcher();

  public static final String UNSTABLE_TEST_ENABLED = "JCMS_UNSTABLE_TEST_ENABLED";

  private Util() {
    // Nothing to do
  }

  private static ObjectReader objectReader = new ObjectMapper().readerFor(HashMap.class);
  private static ObjectWriter objectWriter = new ObjectMapper().writer();

  public static final TreeSet EMPTY_TREESET = new EmptyTreeSet();

  private static class EmptyTreeSet<E> extends TreeSet<E> {
    private static final long serialVersionUID = 1L;

    @Override
    public Iterator<E> iterator() {
      return new Iterator<E>() {

        @Override
        public boolean hasNext() {
          return false;
        }

        @Override
        public E next() {
          throw new NoSuchElementException();
        }

        @Override
        public void remove() {
          throw new UnsupportedOperationException();
        }
      };
    }

    @Override
    public int size() {
      return 0;
    }

    @Override
    public boolean contains(Object obj) {
      return false;
    }

    private Object readResolve() {
      return EMPTY_TREESET;
    }

  }

  public static final <T> TreeSet<T> emptyTreeSet() {
    return EMPTY_TREESET;
  }

  /**
   * Get the value associated to the specified key in the Map
   *
   * @param map   Map object to search
   * @param value value to look for
   * @return Object Key associated to the specified Value; null if there is no key associated to the
   *         specified value
   */
  public static <K, V> Object getKey(Map<K, V> map, V value) {

    if (value == null || map == null) {
      return null;
    }

    for (Map.Entry entry : map.entrySet()) {
      if (value.equals(entry.getValue())) {
        return entry.getKey();
      }
    }

    return null;
  }

  /**
   * Get all key corresponding to the given value
   *
   * @param <K>
   * @param <V>
   * @param map Map object to search
   * @param value value to look for
   * @return set of keys
   */
  public static <K, V> Set<K> getKeys(Map<K, V> map, V value) {

    if (value == null || map == null) {
      return null;
    }

    Set<K> keys = new HashSet<>();

    for (Map.Entry entry : map.entrySet()) {
      if (value.equals(entry.getValue())) {
        keys.add((K) entry.getKey());
      }
    }

    return keys;
  }

  /**
   * append newValue to a map of list. The map will be modified
   *
   * @param map The map to be updated.If pairs does not exist, a null object is returned.
   * @param key The pair key.
   * @param newValue The column Value.
   * @param addIfAbsent is set to true, the key will be added to the map if it does not exist. If
   *          false a NoSuchElementException is thrown
   */
  public static void updateListMap(Map map, Object key, Object newValue, boolean addIfAbsent) {

    if (isEmpty(key)) {
      return;
    }

    // retrieve list
    List list;
    Object current;

    boolean containsKey = map.containsKey(key);
    if (!containsKey && addIfAbsent) {
      map.put(key, newValue);
      return;
    }

    current = map.get(key);
    if (current instanceof List) {
      list = (List) current;
      list.add(newValue);
    } else {
      list = new ArrayList<>();
      if (containsKey) {
        list.add(current);
      }
      list.add(newValue);
      map.put(key, list);
    }

  }

  /**
   * This methods handles a Map with values containing 0,1 or a collection of objects. When values
   * contains 0 elements, a null objects is returned When values contains 1 elements, the object is returned When
   * values contains 2 or more elements, the first one is returned
   *
   * @param map The map to be updated.
   * @param key The pair key.
   */
  public static Object getChildListMap(Map map, String key) {

    if (isEmpty(key)) {
      return null;
    }

    Object value = map.get(key);

    if (value == null) {
      return null;
    }

    if (value instanceof List) {
      List l = (List) value;
      return isEmpty(l) ? null : l.iterator().next();
    }

    return value;

  }

  /**
   * This methods handles a Map with values containing 0,1 or a collection of object. When values
   * contains 0 elements, an empty object is returned When values contains 1 elements, the object is returned When
   * values contains 2 or more elements, the list is returned
   *
   * @param map The map to be updated.
   * @param key The pair key.
   */
  public static List getChildrenListMap(Map map, String key) {

    if (isEmpty(key)) {
      return null;
    }

    if (!map.containsKey(key)) {
      return null;
    }

    List children = null;
    Object value = map.get(key);

    if (value instanceof List) {
      children = (List) value;
    } else {
      children = new ArrayList(0);
      children.add(value);
    }

    return children;
  }

  /**
   * Concatenate all the lists corresponding to the given keys and does not return null
   *
   * @param map the map to look into
   * @param keys the keys for which the set is to be returned
   * @return The a set of all the elements corresponding to the keys
   */
  public static List getChildrenListMap(Map map, String keys[]) {

    if (isEmpty(keys)) {
      return null;
    }
    List allChildren = new ArrayList();
    List children = null;

    for (String key : keys) {
      if (key == null) {
        continue;
      }

      children = getChildrenListMap(map, key);
      if (children != null) {
        allChildren.addAll(children);
      }
    }
    return allChildren;
  }

  /**
   * @param source
   * @param dest
   * @return Map the reversed map i.e new map built on : map.entry.key = value, map.entry.value =
   *         key
   */
  public static <K, V> Map<V, K> reverseMap(Map<K, V> source, Map<V, K> dest) {
    for (Map.Entry entry : source.entrySet()) {
      dest.put((V) entry.getValue(), (K) entry.getKey());
    }

    return dest;
  }

  /**
   * Compares content of two Map. If a value of the entry of the first map
   * matches a value of the entry of the second map, the entry of the first
   * map is returned.
   *
   * @param map1
   * @param map2
   * @return null when no element of map1 is contained in map2 .
   */
  public static <K, V> Map.Entry<K, V> compareMap(Map<K, V> map1, Map<K, V> map2) {

    if (map1 == null || map2 == null) {
      return null;
    }

    for (Map.Entry<K,V> entry1 : map1.entrySet()) {

      V value1 = entry1.getValue();

      if (value1 == null) {
        continue;
      }

      V value2 = map2.get(entry1.getKey());

      if (value2 == null) {
        continue;
      }

      if (value1.equals(value2)) {
        return entry1;
      }
    }
    return null;
  }

  /**
   * A map object is filled when it keys only return filled value. The propose
   * is to ask for map object with key and use it only when the key are linked
   * to non empty values.
   *
   * @param map the map to be checked
   * @return true when any of the key points to a non empty value
   */
  public static <K, V> boolean isMapFilled(Map<K, V> map) {

    if (isEmpty(map)) {
      return false;
    }

    Collection<V> col = map.values();
    for (V val : col) {
      if (Util.notEmpty(val)) {
        return true;
      }
    }

    return false;
  }

  /**
   * @param target target collection of the element, it will be filled in place
   * @param src the enumeration containing element to add to the collection
   * @return target
   */
  public static <T> Collection<T> addAll(Collection<T> target, Enumeration<T> src) {

    if (src == null) {
      return target;
    }

    if (target == null) {
      return target;
    }

    while (src.hasMoreElements()) {
      target.add(src.nextElement());
    }

    return target;
  }

  /**
   * @param target target collection of the element, it will be filled in place
   * @param src the iterator containing element to add to the collection
   * @return target
   */
  public static <T> Collection<T> addAll(Collection<T> target, Iterator<T> src) {

    if (src == null) {
      return target;
    }

    if (target == null) {
      return target;
    }

    while (src.hasNext()) {
      target.add(src.next());
    }

    return target;
  }

  /**
   * Test in a String starts with one String present in the given list
   *
   * @param str the string to be tested
   * @param list the list of String to be test for
   * @return the string in list matching the beginning of str
   */
  public static String startsWith(String str, Collection<String> list) {
    if (list == null) {
      return null;
    }

    if (str == null) {
      return null;
    }

    for (String prefix : list) {
      if (str.startsWith(prefix)) {
        return prefix;
      }
    }
    return null;
  }

  /**
   * Return the string version of obj but if null or an empy string the given
   * default value is returned
   *
   * @param obj an Object
   * @param defaultValue the default value to be used
   * @return the toString version of the object or the default value
   */
  public static String getString(Object obj, String defaultValue) {
    if (obj == null) {
      return defaultValue;
    }

    String str = obj.toString();
    return isEmpty(str) ? defaultValue : str;
  }

  /**
   * @param values The array of values to return one value from
   * @param idx The index position for values - NOTE: If idx is < 0 this will return defaultValue. NOTE:
   *          If idx is >= values.length this will return defaultValue.
   * @return The value at position "idx" in the values[] array. If values is empty or the value is
   *         null or empty then defaultValue is returned.
   */
  public static String getString(Object[] values, int idx, String defaultValue) {
    return getString(getObject(values, idx, defaultValue), defaultValue);
  }

  public static Object getObject(Object[] values, int idx, Object defaultValue) {
    if (isEmpty(values)) {
      return defaultValue;
    }

    if (idx < 0) {
      return defaultValue;
    }

    return idx < values.length ? values[idx] : defaultValue;
  }

  public static int getInt(int[] values, int idx, int defaultValue) {
    if (isEmpty(values)) {
      return defaultValue;
    }

    if (idx < 0) {
      return defaultValue;
    }

    return idx < values.length ? values[idx] : defaultValue;
  }

  public static boolean getBoolean(boolean[] values, int idx, boolean defaultValue) {
    if (isEmpty(values)) {
      return defaultValue;
    }

    if (idx < 0) {
      return defaultValue;
    }

    return idx < values.length ? values[idx] : defaultValue;
  }

  public static int getSize(String str) {
    if (str == null) {
      return 0;
    } else {
      return str.length();
    }
  }

  public static int getSize(Object o[]) {
    return o == null ? 0 : o.length;
  }

  public static int getSize(byte[] o) {
    return o == null ? 0 : o.length;
  }

  public static int getSize(short[] o) {
    return o == null ? 0 : o.length;
  }

  public static int getSize(int[] o) {
    return o == null ? 0 : o.length;
  }

  public static int getSize(long[] o) {
    return o == null ? 0 : o.length;
  }

  public static int getSize(float[] o) {
    return o == null ? 0 : o.length;
  }

  public static int getSize(double[] o) {
    return o == null ? 0 : o.length;
  }

  public static int getSize(boolean[] o) {
    return o == null ? 0 : o.length;
  }

  public static int getSize(char[] o) {
    return o == null ? 0 : o.length;
  }

  public static int getSize(Collection col) {
    if (col == null) {
      return 0;
    } else {
      return col.size();
    }
  }

  public static int getSize(Map map) {
    if (map == null) {
      return 0;
    } else {
      return map.size();
    }
  }

  // ~ Utilitaire is/isnot with File Collection, Map ===========================

  public static boolean notEmpty(File dir) {
    return !isEmpty(dir);
  }

  public static boolean isEmpty(File dir) {
    return isEmpty(dir, null);
  }

  public static boolean notEmpty(File dir, FileFilter filter) {
    return !isEmpty(dir, filter);
  }

  public static boolean isEmpty(File dir, FileFilter filter) {

    if (dir == null) {
      return true;
    }

    if (!dir.exists()) {
      return true;
    }

    if (filter != null && !filter.accept(dir)) {
      return true;
    }

    // a plain file is never empty
    if (dir.isFile()) {
      return false;
    }

    return isEmpty(dir.listFiles());
  }

  public static boolean notEmpty(Object obj) {
    return !isEmpty(obj);
  }

  public static boolean isEmpty(Object obj) {

    if (obj == null) {
      return true;
    }

    if (obj instanceof String) {
      return isEmpty((String) obj);
    }

    if (obj instanceof Collection) {
      return isEmpty((Collection) obj);
    }

    if (obj instanceof Map) {
      return isEmpty((Map) obj);
    }

    if (obj instanceof File) {
      return isEmpty((File) obj);
    }

    if (obj instanceof Object[]) {
      return isEmpty((Object[]) obj);
    }

    if (obj instanceof byte[]) {
      return isEmpty((byte[]) obj);
    }

    if (obj instanceof short[]) {
      return isEmpty((short[]) obj);
    }

    if (obj instanceof int[]) {
      return isEmpty((int[]) obj);
    }

    if (obj instanceof long[]) {
      return isEmpty((long[]) obj);
    }

    if (obj instanceof float[]) {
      return isEmpty((float[]) obj);
    }

    if (obj instanceof double[]) {
      return isEmpty((double[]) obj);
    }

    if (obj instanceof boolean[]) {
      return isEmpty((boolean[]) obj);
    }

    if (obj instanceof char[]) {
      return isEmpty((char[]) obj);
    }

    if (obj instanceof SQLQueryResult) {
      return isEmpty((SQLQueryResult) obj);
    }

    // Object is not empty
    return false;
  }

  public static boolean notEmpty(int[] integers) {
    return !isEmpty(integers);
  }

  public static boolean isEmpty(int[] integers) {
    return integers == null ? true : integers.length == 0;
  }

  public static boolean isEmpty(long[] longs) {
    return longs == null ? true : longs.length == 0;
  }

  public static boolean isEmpty(byte[] bytes) {
    return bytes == null ? true : bytes.length == 0;
  }

  public static boolean isEmpty(short[] shorts) {
    return shorts == null ? true : shorts.length == 0;
  }

  public static boolean isEmpty(float[] floats) {
    return floats == null ? true : floats.length == 0;
  }

  public static boolean isEmpty(double[] doubles) {
    return doubles == null ? true : doubles.length == 0;
  }

  public static boolean isEmpty(boolean[] booleans) {
    return booleans == null ? true : booleans.length == 0;
  }

  public static boolean isEmpty(char[] chars) {
    return chars == null ? true : chars.length == 0;
  }

  public static boolean notEmpty(Object objects[]) {
    return !isEmpty(objects);
  }

  /** Return true if Object[] is null, empty or with null values */
  public static boolean isEmpty(Object objects[]) {
    return isEmpty(objects, false);
  }

  /**
   * Return true if Object[] is not null, not empty and contains at least one non null value
   *
   * @param objects
   * @param strict the strict mode (when strict is true, the elements are checked with the notEmpty
   *          method)
   */
  public static boolean notEmpty(Object objects[], boolean strict) {
    return !isEmpty(objects, strict);
  }

  /**
   * Return true if Object[] is null, empty or with null values
   *
   * @param objects
   * @param strict the strict mode (when strict is true, the elements are checked with the notEmpty
   *          method)
   */
  public static boolean isEmpty(Object objects[], boolean strict) {
    if (objects == null || objects.length == 0) {
      return true;
    }

    for (Object o : objects) {
      if (!strict && o != null) {
        return false;
      }

      if (strict && notEmpty(o)) {
        return false;
      }
    }

    // Objects doesn't return false test
    return true;
  }

  public static boolean notEmpty(Collection<?> objects) {
    return !isEmpty(objects);
  }

  /**
   * Return true if Collection is null, empty or with null values Warning, the only standard test
   * for "objects == null" is not enough because the set can contain for instance a list of list
   * always not null with are always empty.
   *
   * @param objects
   */
  public static boolean isEmpty(Collection<?> objects) {
    return isEmpty(objects, false);
  }

  /**
   * Return true if Collection is null, empty or with null values.
   *
   * @param objects
   * @param strict the strict mode (when strict is true, the elements are checked with the notEmpty
   *          method)
   */
  public static boolean isEmpty(Collection<?> objects, boolean strict) {
    if (objects == null || objects.size() == 0) {
      return true;
    }

    for (Object o : objects) {
      if (strict && notEmpty(o)) {
        return false;
      }

      if (!strict && o != null) {
        return false;
      }
    }

    // Objects doesn't return false test
    return true;
  }

  /**
   * Returns true if map is not null and not empty.
   *
   * @param map
   *          the Map to test
   *
   * @return
   *         <ul>
   *         <li>True if map is not empty and not null.
   *         <li>False otherwise.
   *         </ul>
   */

  public static boolean notEmpty(Map<?, ?> map) {
    return !isEmpty(map);
  }

  /**
   * @param sqlResult the SQLQueryResult to check
   * @return true when the query is empty
   */
  public static boolean isEmpty(SQLQueryResult sqlResult) {
    return sqlResult == null || sqlResult.isEmpty();
  }

  /**
   * @param sqlResult the SQLQueryResult to check
   * @return true when the query is not empty
   */
  public static boolean notEmpty(SQLQueryResult sqlResult) {
    return !isEmpty(sqlResult);
  }

  /**
   * Returns true if map is null or empty.
   *
   * @param map
   *          the Map to test
   *
   * @return
   *         <ul>
   *         <li>True if map is empty or null.
   *         <li>False otherwise.
   *         </ul>
   */
  public static boolean isEmpty(Map<?, ?> map) {
    return map == null || map.isEmpty();
  }

  public static void mainTestEmpty(String[] args) {

    int nullInts[] = null;
    int emptyInts[] = new int[0];
    int fullInts[] = new int[] { 1, 2, 3, 4 };

    logger.debug("nullIntArray:\t" + (isEmpty(nullInts) ? "ok" : "** ERROR **"));
    logger.debug("emptyIntArray:\t" + (isEmpty(emptyInts) ? "ok" : "** ERROR **"));
    logger.debug("fullIntArray:\t" + (notEmpty(fullInts) ? "ok" : "** ERROR **"));

    String nullStrings[] = null;
    String emptyStrings[] = new String[0];
    String fullStrings[] = new String[] { "one", "two", "three", "four" };
    String fullNullStrings[] = new String[] { null, null };

    logger.debug("nullStringArray:\t" + (isEmpty(nullStrings) ? "ok" : "** ERROR **"));
    logger.debug("emptyStringArray:\t" + (isEmpty(emptyStrings) ? "ok" : "** ERROR **"));
    logger.debug("fullStringArray:\t" + (notEmpty(fullStrings) ? "ok" : "** ERROR **"));
    logger.debug("fullNullStringArray:\t" + (isEmpty(fullNullStrings) ? "ok" : "** ERROR **"));

    Collection nullListArray = null;
    ArrayList emptyListArray = new ArrayList();
    List fullListArray = new ArrayList();
    fullListArray.add("one");
    fullListArray.add("two");

    logger.debug("nullListArray:\t" + (isEmpty(nullListArray) ? "ok" : "** ERROR **"));
    logger.debug("emptyListArray:\t" + (isEmpty(emptyListArray) ? "ok" : "** ERROR **"));
    logger.debug("fullListArray:\t" + (notEmpty(fullListArray) ? "ok" : "** ERROR **"));

  }

  // ~ Join ====================================================================

  public static String join(Collection<?> objs, String delimiter) {
    return objs == null ? "" : join(objs.iterator(), delimiter, Integer.MAX_VALUE, null);
  }

  public static String join(Collection<?> objs, String delimiter, int max, String more) {
    return objs == null ? "" : join(objs.iterator(), delimiter, max, more);
  }

  public static String join(Iterator<?> iter, String delimiter) {
    return join(iter, delimiter, Integer.MAX_VALUE, null);
  }

  public static String join(Iterator<?> iter, String delimiter, int max, String more) {
    if (iter == null) {
      return "";
    }
    StringBuffer buffer = new StringBuffer();
    int index = 0;
    boolean trunc = false;
    while (iter.hasNext()) {
      if (++index > max) {
        trunc = true;
        break;
      }
      buffer.append(iter.next() + delimiter);
    }
    String resultStr = buffer.toString();
    if (trunc && more != null) {
      resultStr += more;
    } else if (resultStr.length() > 0) {
      resultStr = resultStr.substring(0, resultStr.length() - delimiter.length());
    }
    return resultStr;
  }

  /**
   * Join the given map to return a String of this map.
   *
   * @param map the map to be joined
   * @param keyValueSeparator the join string between a key and a value
   * @param entrySeparator the string delimiting 2 entries (maybe a new line)
   * @return the map joined in a String
   */
  public static String joinMap(Map<? extends Object, ? extends Object> map, String keyValueSeparator,
      String entrySeparator) {

    if (isEmpty(map)) {
      return "";
    }

    StringBuffer str = new StringBuffer();

    Iterator<? extends Map.Entry<? extends Object, ? extends Object>> ite = map.entrySet().iterator();

    while (ite.hasNext()) {

      Map.Entry<? extends Object, ? extends Object> entry = ite.next();

      Object key = entry.getKey();
      Object value = entry.getValue();

      str.append(key);
      str.append(keyValueSeparator);

      if (value instanceof Collection) {
        str.append("[");
        str.append(join((Collection<?>) value, entrySeparator));
        str.append("]");
      } else if (value instanceof String[]) {
        str.append("[");
        str.append(join((String[]) value, entrySeparator));
        str.append("]");
      } else {
        str.append(value);
      }

      if (ite.hasNext()) {
        str.append(entrySeparator);
      }

    }

    return str.toString();
  }

  public static void listMap(Map<?, ?> map) {
    listMap(map, System.out);
  }

  public static void listMap(Map<?, ?> map, PrintStream stream) {
    listMap(map, stream, ": ");
  }

  public static void listMap(Map<?, ?> map, PrintStream stream, String separator) {

    for (Map.Entry<?, ?> entry : map.entrySet()) {
      stream.println(entry.getKey() + separator + entry.getValue());
    }
  }

  public static void listDictionary(Dictionary<?, ?> map) {
    listDictionary(map, System.out);
  }

  public static void listDictionary(Dictionary<?, ?> map, PrintStream stream) {
    listDictionary(map, stream, "=");
  }

  public static void listDictionary(Dictionary<?, ?> map, PrintStream stream, String separator) {

    Object key;

    for (Enumeration<?> e = map.keys(); e.hasMoreElements();) {
      key = e.nextElement();
      stream.println(key + separator + map.get(key));
    }

  }

  /**
   * Return a copy of the given map without the given keys
   *
   * @param <K>
   * @param <V>
   * @param fullSet
   *          map of K,V pairs
   * @param subSetKey
   *          the keys to be removed from the copy
   * @return
   *          the copied map or null if the given map is null or empty
   */
  public static <K, V> Map<K, V> subMap(Map<K, V> fullSet, Set<K> subSetKey) {

    if (fullSet == null || fullSet.size() == 0) {
      return null;
    }

    Map<K, V> resultMap;
    if (fullSet instanceof TreeMap) {
      TreeMap<K, V> tm = (TreeMap<K, V>) fullSet;
      resultMap = new TreeMap<>(tm.comparator());
    }

    else if (fullSet instanceof LinkedHashMap) {
      resultMap = new LinkedHashMap<>();
    } else {
      resultMap = new HashMap<>();
    }
    resultMap.putAll(fullSet);

    for (K key : subSetKey) {
      resultMap.remove(key);
    }

    return resultMap;
  }

  /**
   * Return the submap of the given map for the given keys
   *
   * @param <K> the key type
   * @param <V> the value stored in the map
   * @param fullSet map of K,V pairs
   * @param subSetKey the key to be part of the submap
   * @return the extracted map or null if the given map is null or empty
   */

  public static <K, V> Map<? extends K, ? extends V> interMap(Map<? extends K, ? extends V> fullSet, Set<? extends K> subSetKey) {

    if (fullSet == null || fullSet.size() == 0) {
      return null;
    }

    Map resultMap = null;

    if (fullSet instanceof TreeMap) {
      TreeMap tm = (TreeMap) fullSet;
      resultMap = new TreeMap(tm.comparator());
    } else {
      resultMap = new HashMap();
    }

    for (Object key : subSetKey) {
      resultMap.put(key, fullSet.get(key));
    }

    return resultMap;
  }

  /**
   * prefix set with s
   * @param set
   *          the set to be non empty
   *
   * @param prefix
   *          the prefix to be use
   *
   * @return
   *          the buld and prefixed set of null
   */
  public static Set<String> prefixSet(Set<String> set, String prefix) {

    if (isEmpty(set) || isEmpty(prefix)) {
      return null;
    }

    Set<String> resultSet;

    // build new TreeSet of the same type of the input set
    if (set instanceof TreeSet) {
      TreeSet<String> ts = (TreeSet<String>) set;
      resultSet = new TreeSet<>(ts.comparator());
    }

    else {
      resultSet = new HashSet<>();
    }

    // prefix and stock element
    for (String element : set) {
      resultSet.add(prefix + element);
    }

    return resultSet;
  }

  /**
   * Build the union of the given list of Set
   *
   * @param sets the list of sets to be unionized
   * @return the newly created unionized Set
   */
  public static Set<?> unionSet(Set<?>... sets) {
    if (sets == null || sets.length == 0) {
      return null;
    }

    Set unionSet;
    // build new TreeSet of the same type of the first set
    if (sets[0] instanceof TreeSet) {
      TreeSet ts = (TreeSet) sets[0];
      // the comparator can throw a ClassCastException when the set contains a mix of different class object
      unionSet = new TreeSet(ts.comparator());
    } else {
      unionSet = new HashSet<>();
    }

    for (Set s : sets) {
      if (s == null) {
        continue;
      }

      for (Object e : s) {
        if (e == null) {
          continue;
        }
        unionSet.add(e);
      }
    }
    return unionSet;
  }

  /**
   * Build the union of the given list of Set
   *
   * @param a the first set to be unionized
   * @param b the second set to be unionized
   * @return the newly created unionized set
   */
  public static Set unionSet(Set a, Set b) {
    return unionSet(new Set[]{a,b});
  }

  /**
   * Build the union of the given list of Set
   *
   * @param a the first set to be unionized
   * @param b the second set to be unionized
   * @param c the third set to be unionized
   * @return the newly created unionized set
   */
  public static Set unionSet(Set a, Set b, Set c) {
    return unionSet(new Set[]{a,b,c});
  }

  /**
   * Build the intersection of the given list of Set
   *
   * @param sets the list of sets to be intersected
   * @return the newly created intersected Set
   */
  public static Set interSet(Set... sets) {
    if (sets == null || sets.length == 0) {
      return null;
    }

    if (sets.length == 1) {
      return sets[0];
    }

    Set interSet;

    // build new TreeSet of the same type of the first set
    if (sets[0] instanceof TreeSet) {
      TreeSet ts = (TreeSet) sets[0];
      // the comparator can throw a ClassCastException when the set contains a mix of different class object
      interSet = new TreeSet(ts.comparator());
    } else {
      interSet = new HashSet<>();
    }

    // Order provided collection : the first will be the smallest (null sets first)
    Arrays.sort(sets, new Comparator<Set>() {
      @Override
      public int compare(Set set1, Set set2) {

        if (set1 == null) {
          return -1;
        }

        if (set2 == null) {
          return 1;
        }

        return set1.size() - set2.size();
      }
    });

    // add all element of the smallest set
    if (sets[0] != null) {
      if (interSet instanceof TreeSet && !(sets[0] instanceof TreeSet)) {
        // fix for class cast problem for treeSet
        for (Object e : sets[0]) {
          if (e != null) {
            interSet.add(e);
          }
        }
      } else {
        interSet.addAll(sets[0]);
      }
    }

    if (interSet.isEmpty()) {
      return interSet;
    }

    for (int i = 1; i < sets.length; i++) {
      if (sets[i] == null) {
        interSet.clear();
        break;

      }
      interSet.retainAll(sets[i]);
    }

    return interSet;
  }

  /**
   * Build the intersection of the given list of Set
   *
   * @param a the first set to be intersected
   * @param b the second set to be intersected
   * @return the newly created intersected set
   */
  public static Set interSet(Set a, Set b) {
    return interSet(new Set[]{a,b});
  }

  /**
   * Build the intersection of the given list of Set
   *
   * @param a the first set to be intersected
   * @param b the second set to be intersected
   * @param c the third set to be intersected
   * @return the newly created intersected set
   */
  public static Set interSet(Set a, Set b,Set c) {
    return interSet(new Set[]{a,b,c});
  }

  /**
   * Build the difference of the first set with the other ones
   *
   * @param sets the list of sets, the elements of the following sets are removed from the first one
   * @return the newly created Set
   */
  public static Set subSet(Set... sets) {
    if (sets == null || sets.length == 0) {
      return null;
    }

    Set diffSet;

    // build new TreeSet of the same type of the first set
    if (sets[0] instanceof TreeSet) {
      TreeSet ts = (TreeSet) sets[0];
      // the comparator can throw a ClassCastException when the set contains a mix of different class object
      diffSet = new TreeSet(ts.comparator());
    } else {
      diffSet = new HashSet();
    }

    // add all element of the first set
    if (sets[0] != null) {
      diffSet.addAll(sets[0]);
    }

    for (int i = 1; i < sets.length; i++) {
      if (sets[i] != null) {
        diffSet.removeAll(sets[i]);
      }
    }

    return diffSet;
  }

  /**
   * compute the substraction of the first set, remove all element of the other one
   *
   * @param a the first set
   * @param b the set to be removed
   * @return the newly created set
   */
  public static Set subSet(Set a, Set b) {
    return subSet(new Set[]{a,b});
  }

  /**
   * compute the substraction of the first set, remove all element of the other one
   *
   * @param a the first set
   * @param b the first set to be removed
   * @param c the second set to be removed
   * @return the newly created set
   */
  public static Set subSet(Set a, Set b,Set c) {
    return subSet(new Set[]{a,b,c});
  }

  /**
   * Return the symmetrical of a list of sets. It is performed in pair in a sequencial manner. The result is
   * integrated in the result of the given list.
   *
   * @param terms
   * @return
   */
  @SuppressWarnings("unchecked")
  public static <T> Set<T> mergeSet(Set<T> first, Set<T>... terms) {
    if (terms == null) {
      return first;
    }

    Set<T> sym = null;
    Set<T> tmpSet = null;
    Set<T> firstTmp = (first != null) ? first : terms[0];

    if (firstTmp instanceof TreeSet) {
      sym = new TreeSet<>(((TreeSet<T>) firstTmp).comparator());
    } else {
      sym = new HashSet<>();
    }

    boolean hasBase = notEmpty(first);
    if (hasBase) {
      sym.addAll(first);
    }

    for (Set<T> st : terms) {
      if (notEmpty(st)) {
        tmpSet = subSet(st, first);
        sym.addAll(tmpSet);
      }

      // remove from previous
      if (hasBase) {
        tmpSet = subSet(first, st);
        sym.removeAll(tmpSet);
      }
    }

    return sym;
  }

  /**
   * @param <T>
   * @param elements
   * @return the array list filled with elements, null element are removed.
   */
  @SafeVarargs
  public static <T> ArrayList<T> getArrayList(T... elements) {
    return getArrayList(true, false, elements);
  }

  /**
   * @param <T>
   * @param removeNulls
   * @param trimNulls trims trailing null elements
   * @param elements
   * @return the array list filled with elements
   */
  @SafeVarargs
  public static <T> ArrayList<T> getArrayList(boolean removeNulls, boolean trimNulls, T... elements) {

    ArrayList<T> al = new ArrayList<>();
    if (elements == null) {
      return al;
    }

    for (T e : elements) {
      if (removeNulls && e == null) {
        continue;
      }

      al.add(e);
    }

    if (trimNulls) {
      List<T> trimmedList = trimList(al);
      return new ArrayList<>(trimmedList);
    } else {
      return al;
    }
  }

  /**
   * @param <T>
   * @param elements
   * @return the hash set filled with element, null are removed
   */
  @SafeVarargs
  public static <T> HashSet<T> getHashSet(T... elements) {

    HashSet<T> hs = new HashSet<>();
    if (elements == null) {
      return hs;
    }

    for (T e : elements) {
      if (e == null) {
        continue;
      }

      hs.add(e);
    }

    return hs;
  }

  /**
   * @param <T>
   * @param elements
   * @return the tree set filled with element, null are removed
   */
  @SafeVarargs
  public static <T> TreeSet<T> getTreeSet(T... elements) {

    TreeSet<T> ts = new TreeSet<>();
    if (elements == null) {
      return ts;
    }

    for (T e : elements) {
      if (e == null) {
        continue;
      }

      ts.add(e);
    }

    return ts;
  }

  /**
   * @param <K>
   * @param <V>
   * @param key can be null
   * @param value can be null
   * @return the map with a null key removed (ie null is not inserted in the map)
   */
  public static <K, V> HashMap<K, V> getHashMap(K key, V value) {

    HashMap<K, V> hm = new HashMap<>();
    if (key != null) {
      hm.put(key, value);
    }

    return hm;
  }

  /**
   * @param <K>
   * @param <V>
   * @param map
   * @return a new hashmap containing the entries of the given map
   */
  public static <K, V> HashMap<K, V> getHashMap(Map<K, V> map) {
    if (map != null) {
      return new HashMap<>(map);
    } else {
      return new HashMap<>();
    }
  }

  /**
   * @param <K>
   * @param <V>
   * @param key can be null
   * @param value can be null
   * @return the map with a null key removed (ie null is not inserted in the map)
   */
  public static <K, V> TreeMap<K, V> getTreeMap(K key, V value) {

    TreeMap<K, V> tm = new TreeMap<>();
    if (key != null) {
      tm.put(key, value);
    }

    return tm;
  }

  /**
   * @param <K>
   * @param <V>
   * @param map
   * @return a new treemap containing the entries of the given map
   */
  public static <K, V> TreeMap<K, V> getTreeMap(Map<K, V> map) {
    if (map != null) {
      return new TreeMap<>(map);
    } else {
      return new TreeMap<>();
    }
  }

  /**
   * @param <K>
   * @param <V>
   * @param key can be null
   * @param value can be null
   * @return the map with a null key removed (ie null is not inserted in the map)
   */
  public static <K, V> LinkedHashMap<K, V> getLinkedHashMap(K key, V value) {

    LinkedHashMap<K, V> lhm = new LinkedHashMap<>();
    if (key != null) {
      lhm.put(key, value);
    }

    return lhm;
  }

  /**
   * @param <K>
   * @param <V>
   * @param map
   * @return a new linked hashmap containing the entries of the given map
   */
  public static <K, V> LinkedHashMap<K, V> getLinkedHashMap(Map<K, V> map) {
    if (map != null) {
      return new LinkedHashMap<>(map);
    } else {
      return new LinkedHashMap<>();
    }
  }

  /**
   * @param <T>
   * @param col the collection from which to get the first element
   * @return the first element of the collection
   */
  public static <T> T getFirst(Collection<T> col) {
    if (isEmpty(col)) {
      return null;
    }

    return col.iterator().next();
  }

  /**
   * @param <T>
   * @param arr the array from which to get the first element
   * @return the first element of the array
   */
  public static <T> T getFirst(T[] arr) {
    if (isEmpty(arr)) {
      return null;
    }
    return arr[0];
  }

  /**
   * Return the element in the collection that follows the first occurrence of foundEl in
   * the list or (null) if the next element does not exist or foundEl is not in the collection.
   * If the collection contains multiple times foundEl this method will return the elements
   * following the first occurence.
   * @param <T> the type of the objects in the collection
   * @param col the collection from which to get the el+1 elment
   * @param foundEl the element whose successor we'd like to retrieve.
   * @return the element of the collection that follows the element foundEl
   */
  public static <T> T getNext(Collection<T> col, T foundEl) {

    if (isEmpty(col)) {
      return null;
    }

    Iterator<T> iterator = col.iterator();
    while (iterator.hasNext()) {
      T next = iterator.next();
      if (next == foundEl) { // We check that the object is the same not only the equals one.
        // foundEl is in the list. Returning next one if it exists.
        return iterator.hasNext() ? iterator.next() : null;
      }
    }

    // element was not found
    return null;
  }

  /**
   * Return the element in the array that follows the first occurrence of foundEl in
   * the array or (null) if the next element does not exist or foundEl is not in the array.
   * If the array contains multiple times foundEl this method will return the elements
   * following the first occurrence.
   * @param <T>
   * @param array the array
   * @param foundEl the element whose successor we'd like to retrieve.
   * @return the element in the array that follows the element foundEl
   */
  public static <T> T getNext(T[] array, T foundEl) {
    if (isEmpty(array)) {
      return null;
    }

    for (int i = 0; i < array.length; i++) {
      if (array[i] == foundEl && (i + 1) < array.length ) {
        return array[i + 1];
      }
    }

    return null;
  }

  /**
   * Return the element at the end of a sorted collection
   * @param <T>
   * @param col the collection
   * @return the last elements
   */
  public static <T> T getLast(SortedSet<T> col) {
    if (isEmpty(col)) {
      return null;
    }
    return col.last();
  }

  /**
   * Return the element added at the end of the list
   * @param <T>
   * @param list the list
   * @return the last element
   */
  public static <T> T getLast(List<T> list) {
    if (isEmpty(list)) {
      return null;
    }

    return list.get(list.size() - 1);
  }

  /**
   * Return the element put at the end of the array
   * @param <T>
   * @param array
   *            the array
   * @return the last elements
   */
  public static <T> T getLast(T[] array) {
    if (isEmpty(array)) {
      return null;
    }

    return array[array.length - 1];
  }

  /**
   * Add the value in an HashSet referenced by the key in the map. If the map doesn't contains an
   * HashSet for this key, a new HashSet is cretated, added to the map with this key, and the value
   * is added.
   *
   * @param map
   * @param key
   * @param value
   */
  public static <K, V> void addInMapHashSet(Map<K, Set<V>> map, K key, V value) {
    if (map == null || key == null || value == null) {
      return;
    }

    Set<V> set = map.get(key);
    if (set == null) {
      set = new HashSet<>();
      map.put(key, set);
    }

    set.add(value);
  }

  /**
   * Remove the value of an HashSet referenced by the key in the map. If the remove operation succeed, the key is
   * removed from the map if the set is empty.
   *
   * @param map
   * @param key
   * @param value
   */
  public static <K, V> void removeFromMapHashSet(Map<K, Set<V>> map, K key, V value) {
    if (map == null || key == null || value == null) {
      return;
    }

    Set<V> set = map.get(key);

    if (set == null) {
      return;
    }

    set.remove(value);

    if (set.isEmpty()) {
      map.remove(key);
    }
  }

  /**
   * Add the value in an LinkedHashSet referenced by the key in the map. If the map doesn't contains
   * an LinkedHashSet for this key, a new LinkedHashSet is cretated, added to the map with this key,
   * and the value is added. Note that the inserting order is keeped.
   *
   * @param map
   * @param key
   * @param value
   */
  public static <K, V> void addInMapLinkedHashSet(Map<K, LinkedHashSet<V>> map, K key, V value) {
    if (map == null || key == null || value == null) {
      return;
    }

    LinkedHashSet<V> set = map.get(key);
    if (set == null) {
      set = new LinkedHashSet<>();
      map.put(key, set);
    }

    set.add(value);
  }

  /**
   * Remove the value of an LinkedHashSet referenced by the key in the map. If the remove operation
   * succeed, the key is removed from the map if the set is empty.
   *
   * @param map
   * @param key
   * @param value
   */
  public static <K, V> void removeFromMapLinkedHashSet(Map<K, LinkedHashSet<V>> map, K key, V value) {
    if (map == null || key == null || value == null) {
      return;
    }

    Set<V> set = map.get(key);

    if (set == null) {
      return;
    }

    set.remove(value);

    if (set.isEmpty()) {
      map.remove(key);
    }
  }

  /**
   * Clean a map, ie removing elements with null or empty value
   *
   * @param inmap map to clean
   * @return the map cleaned of null or empty value element
   * @see #getCleanMap(Map)
   */
  public static <K, V> Map<K, V> cleanMap(Map<K, V> inmap) {
    if (inmap == null) {
      return inmap;
    }

    Iterator<Map.Entry<K, V>> it = inmap.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry<K, V> me = it.next();
      V value = me.getValue();
      if (isEmpty(value)) {
        it.remove();
      }
    }

    return inmap;
  }

  /**
   * Clean a map, ie removing elements with null or empty value
   * This kind of map is a copy of the given one. The given
   * map is not modified.
   * 
   * @param inmap map to clean
   * @return the map cleaned of null or empty value element
   */
  public static <K, V> Map<K, V> getCleanMap(Map<K, V> inmap) {

    AbstractMap<K, V> newMap = null;

    // Preserve already sorted map
    if (inmap instanceof TreeMap) {
      newMap = new TreeMap<>(inmap);
    }

    else if (inmap instanceof LinkedHashMap) {
      newMap = new LinkedHashMap<>(inmap);
    }

    else if (inmap != null) {
      newMap = new HashMap<>(inmap);
    }

    else {
      newMap = new HashMap<>();
    }

    return cleanMap(newMap);
  }

  /**
   * Clean a collection
   *
   * @param inlist collection to clean
   * @return the collection cleaned of null value element
   */
  public static <T> Collection<T> cleanCollection(Collection<T> inlist) {
    if (inlist == null) {
      return null;
    }

    Iterator<T> it = inlist.iterator();
    while (it.hasNext()) {
      T e = it.next();
      if (e == null) {
        it.remove();
      }
    }

    return inlist;
  }

  /**
   * Transform a collection into an Set, removing elements that are empty
   *
   * @param col the collection to transform
   * @return the generated set
   */
  public static <T> Set<T> collectionToCleanSet(Collection<T> col) {
    Set<T> set = new HashSet<>();
    if (col == null) {
      return set;
    }

    for (T el : col) {
      if (notEmpty(el)) {
        set.add(el);
      }
    }

    return set;
  }

  /**
   * Convert a string array to a set and remove empty elements
   *
   * @param colt the array to transform
   * @return the generated set
   */
  public static Set<String> stringArrayToCleanSet(String[] colt) {
    Set<String> set = new HashSet<>();
    if (colt == null) {
      return set;
    }

    for (String st : colt) {
      if (notEmpty(st)) {
        set.add(st);
      }
    }

    return set;
  }

  /**
   * Add all non-null objects from array to the collection
   * @param <T>
   *          the type of collection and array
   * @param array
   *          the source array from which the collection is filled
   * @param target
   *          the target collection
   * @return the intiial target collection filled with non-null elements
   */
  public static <T> Collection<T> addAll(T[] array, Collection<T> target) {

    if (array == null) {
      return target;
    }
    for (T elt : array) {
      if (elt != null) {
        target.add(elt);
      }
    }

    return target;
  }

  /**
   * Adds all of the elements in second array and returns a merge array
   * @param first array can be null
   * @param second array can be null
   * @return Returns null if both arrays are null.
   *         Returns a copy of the first array if second is null.
   *         Returns a copy of the second array if first is null.
   *         Otherwise returns a resulting array.
   * @throws IllegalArgumentException if the elements of the second parameter are not of the same
   *           type or subtype of elements in the first parameter.
   */
  @SuppressWarnings("unchecked")
  public static <T> T[] addAll(T[] first, T... second) {

    if (first == null && second == null) {
      return null;
    }

    if (first == null) {
      return second.clone();
    }

    if (second == null) {
      return first.clone();
    }

    Class<?> type1 = first.getClass().getComponentType();
    T[] joinedArray = (T[]) Array.newInstance(type1, first.length + second.length);
    System.arraycopy(first, 0, joinedArray, 0, first.length);

    try {
      System.arraycopy(second, 0, joinedArray, first.length, second.length);
    } catch (ArrayStoreException ase) {
      // Check if problem was due to incompatible types
      /*
       * We do this here, rather than before the copy because: - it would be a wasted check most of
       * the time - safer, in case check turns out to be too strict
       */
      final Class<?> type2 = second.getClass().getComponentType();
      if (!type1.isAssignableFrom(type2)) {
        throw new IllegalArgumentException("Cannot store " + type2.getName() + " in an array of "
            + type1.getName(), ase);
      }
      throw ase; // No, so rethrow original
    }
    return joinedArray;
  }

  /**
   * Add a set of key to a map with a default value.
   *
   * @param <K> type of the map's keys
   * @param <V> type of the map's values
   * @param keys the collection of key to be added
   * @param map the map to be filled
   * @param defaultVal the default value
   * @return the given map filled with the given key
   */
  public static <K, V> Map<K, V> putAll(K keys[], Map<K, V> map, V defaultVal) {

    if (keys == null) {
      return map;
    }

    for (K key : keys) {
      if (key != null) {
        map.put(key, defaultVal);
      }
    }

    return map;

  }

  /**
   * Swap array element 'index1' with element 'index2'
   * If index2 == -1, index1 is shift to the right
   * If index2 == -2, index1 is shift to the left
   * 
   * e.g swapArray(array, 0, -1) : shift index 0 to the right, ie "ABCDEF" becomes 
   * "BACDEF".
   * 
   * @param array
   *          the array to be swaped
   * @param index1
   *          index of the first element
   * @param index2
   *          index of the second element
   * @param isCycled
   *          is a swap occured between the array limits (ie it index1 shift to the right greater than array length,
   *          shift index1 to 0)
   * @param cloneArray
   *          true : the input array is not modified and a new one is returned
   */
  public static int[] swapArray(int array[], int index1, int index2, boolean isCycled,
      boolean cloneArray) {
    if (array == null) {
      return null;
    }

    int result[] = array;

    if (cloneArray) {
      result = new int[array.length];
      System.arraycopy(array, 0, result, 0, array.length);
    }

    if (index1 < 0 || index2 < -2 || index2 >= result.length || index1 >= result.length) {
      return result;
    }

    if (index2 == -1) {

      index2 = (index1 == (result.length - 1)) ? (isCycled ? 0 : index1) : (index1 + 1);
      if (index2 == 0) {
        int save = result[index1];
        System.arraycopy(result, 0, result, 1, array.length - 1);
        result[index2] = save;
        return result;
      }

    } else if (index2 == -2) {

      index2 = (index1 == 0) ? (isCycled ? result.length - 1 : index1) : (index1 - 1);
      if (index2 == result.length - 1) {
        int save = result[index1];
        System.arraycopy(result, 1, result, 0, array.length - 1);
        result[index2] = save;
        return result;
      }

    }

    int el = result[index2];
    result[index2] = result[index1];
    result[index1] = el;

    return result;
  }

  /**
   * Swap array element 'index1' with element 'index2'
   * If index2 == -1, index1 is shift to the right
   * If index2 == -2, index1 is shift to the left
   * 
   * e.g swapArray(array, 0, -1) : shift index 0 to the right, ie "ABCDEF" becomes 
   * "BACDEF".
   * @param array
   *          the array to be swaped
   * @param index1
   *          index of the first element
   * @param index2
   *          index of the second element
   * @param isCycled
   *          is a swap occured between the array limits (ie it index shift to the right greater than array length,
   *          shift index to 0)
   * @param cloneArray
   *          true : the input array is not modified and a new one is returned
   */
  public static boolean[] swapArray(boolean array[], int index1, int index2, boolean isCycled,
      boolean cloneArray) {
    if (array == null) {
      return null;
    }

    boolean result[] = array;

    if (cloneArray) {
      result = new boolean[array.length];
      System.arraycopy(array, 0, result, 0, array.length);
    }

    if (index1 < 0 || index2 < -2 || index2 >= result.length || index1 >= result.length) {
      return result;
    }

    if (index2 == -1) {

      index2 = (index1 == (result.length - 1)) ? (isCycled ? 0 : index1) : (index1 + 1);
      if (index2 == 0) {
        boolean save = result[index1];
        System.arraycopy(result, 0, result, 1, array.length - 1);
        result[index2] = save;
        return result;
      }

    } else if (index2 == -2) {

      index2 = (index1 == 0) ? (isCycled ? result.length - 1 : index1) : (index1 - 1);
      if (index2 == result.length - 1) {
        boolean save = result[index1];
        System.arraycopy(result, 1, result, 0, array.length - 1);
        result[index2] = save;
        return result;
      }

    }

    boolean el = result[index2];
    result[index2] = result[index1];
    result[index1] = el;

    return result;
  }

  /**
   * Swap array element 'index1' with element 'index2'
   * If index2 == -1, index1 is shift to the right
   * If index2 == -2, index1 is shift to the left
   * 
   * e.g swapArray(array, 0, -1) : shift index 0 to the right, ie "ABCDEF" becomes 
   * "BACDEF".
   * 
   * @param array
   *          the array to be swaped
   * @param index1
   *          index of the first element
   * @param index2
   *          index of the second element
   * @param isCycled
   *          is a swap occured between the array limits (ie it index shift to the right greater than array length,
   *          shift index to 0)
   * @param cloneArray
   *          true : the input array is not modified and a new one is returned
   */
  @SuppressWarnings("unchecked")
  public static Object[] swapArray(Object array[], int index1, int index2, boolean isCycled,
      boolean cloneArray) {
    if (array == null) {
      return null;
    }

    Object result[] = array;

    if (cloneArray) {
      Class<?> type1 = array.getClass().getComponentType();
      result = (Object[]) Array.newInstance(type1, array.length);
      System.arraycopy(array, 0, result, 0, array.length);
    }

    if (index1 < 0 || index2 < -2 || index2 >= result.length || index1 >= result.length) {
      return result;
    }

    if (index2 == -1) {

      index2 = (index1 == (result.length - 1)) ? (isCycled ? 0 : index1) : (index1 + 1);
      if (index2 == 0) {
        Object save = result[index1];
        System.arraycopy(result, 0, result, 1, array.length - 1);
        result[index2] = save;
        return result;
      }

    } else if (index2 == -2) {

      index2 = (index1 == 0) ? (isCycled ? result.length - 1 : index1) : (index1 - 1);
      if (index2 == result.length - 1) {
        Object save = result[index1];
        System.arraycopy(result, 1, result, 0, array.length - 1);
        result[index2] = save;
        return result;
      }

    }

    Object el = result[index2];
    result[index2] = result[index1];
    result[index1] = el;

    return result;
  }

  /**
   * Add an integer element at the 'position' index of a given array
   */
  public static int[] insertArray(int[] array, int position, int e) {

    if (array == null || array.length == 0) {
      int[] result = new int[1];
      result[0] = e;
      return result;
    }

    int[] result = new int[array.length + 1];

    if (position < 0) {

      System.arraycopy(array, 0, result, 1, array.length);
      result[0] = e;

      // add to last
    } else if (position >= array.length) {

      System.arraycopy(array, 0, result, 0, array.length);
      result[array.length] = e;

    } else {

      System.arraycopy(array, 0, result, 0, position);
      result[position] = e;
      System.arraycopy(array, position, result, position + 1, array.length - position);
    }

    return result;
  }

  /**
   * Add an boolean element at the 'position' index of a given array
   */
  public static boolean[] insertArray(boolean[] array, int position, boolean e) {

    if (array == null || array.length == 0) {
      boolean[] result = new boolean[1];
      result[0] = e;
      return result;
    }

    boolean[] result = new boolean[array.length + 1];

    if (position < 0) {

      System.arraycopy(array, 0, result, 1, array.length);
      result[0] = e;

      // add to last
    } else if (position >= array.length) {

      System.arraycopy(array, 0, result, 0, array.length);
      result[array.length] = e;

    } else {

      System.arraycopy(array, 0, result, 0, position);
      result[position] = e;
      System.arraycopy(array, position, result, position + 1, array.length - position);
    }

    return result;
  }

  /**
   * Add an object element at the 'position' index of a given array
   */
  public static Object[] insertArray(Object[] array, int position, Object e) {

    if (array == null || array.length == 0) {
      if (e == null) {
        return array;
      }
      Object[] result = (Object[]) Array.newInstance(e.getClass(),1);
      result[0] = e;
      return result;
    }

    int newLength = (e == null) ? array.length : array.length + 1;
    Class elementType = array.getClass().getComponentType();
    Class newArrayType = e == null ? elementType : getFirstCommonClass(elementType, e.getClass());
    Object[] result = (Object[]) Array.newInstance(newArrayType, newLength);

    if (e == null) {
      System.arraycopy(array, 0, result, 0, array.length);
    } else if (position < 0) {

      System.arraycopy(array, 0, result, 1, array.length);
      result[0] = e;

      // add to last
    } else if (position >= array.length) {

      System.arraycopy(array, 0, result, 0, array.length);
      result[array.length] = e;

    } else {

      System.arraycopy(array, 0, result, 0, position);
      result[position] = e;
      System.arraycopy(array, position, result, position + 1, array.length - position);

    }

    return result;
  }

  public static Object[] removeArray(Object array[], int index) {
    return removeArray(array, index, index);
  }

  public static Object[] removeArray(Object array[], Object e) {
    Arrays.sort(array);
    int index = Arrays.binarySearch(array, e);
    return removeArray(array, index, index);
  }

  public static int[] removeArray(int array[], int index) {
    return removeArray(array, index, index);
  }

  public static boolean[] removeArray(boolean array[], int index) {
    return removeArray(array, index, index);
  }

  /**
   * Remove the range of the given array [indexSart, indexEnd].
   */
  @SuppressWarnings("unchecked")
  public static Object[] removeArray(Object array[], int indexStart, int indexEnd) {
    if (array == null) {
      return null;
    }
    if (indexStart > indexEnd) {
      return array;
    }
    if (indexStart < 0 || indexStart >= array.length) {
      return array;
    }
    if (indexEnd < 0 || indexEnd >= array.length) {
      return array;
    }
    Class<?> type1 = array.getClass().getComponentType();
    Object[] resultArray = (Object[]) Array.newInstance(type1, array.length - (indexEnd - indexStart + 1));

    if (indexStart == 0) {

      System.arraycopy(array, indexEnd + 1, resultArray, indexStart, array.length - (indexEnd + 1));

    } else if (indexEnd == array.length - 1) {

      System.arraycopy(array, 0, resultArray, 0, indexStart);

    } else {

      System.arraycopy(array, 0, resultArray, 0, indexStart);
      System.arraycopy(array, indexEnd + 1, resultArray, indexStart, array.length - (indexEnd + 1));

    }

    return resultArray;
  }

  /**
   * Remove the range of the given array [indexSart, indexEnd].
   */
  public static int[] removeArray(int array[], int indexStart, int indexEnd) {

    if (array == null) {
      return null;
    }
    if (indexStart > indexEnd) {
      return array;
    }
    if (indexStart < 0 || indexStart >= array.length) {
      return array;
    }
    if (indexEnd < 0 || indexEnd >= array.length) {
      return array;
    }

    int resultArray[] = new int[array.length - (indexEnd - indexStart + 1)];
    if (indexStart == 0) {

      System.arraycopy(array, indexEnd + 1, resultArray, indexStart, array.length - (indexEnd + 1));

    } else if (indexEnd == array.length - 1) {

      System.arraycopy(array, 0, resultArray, 0, indexStart);

    } else {

      System.arraycopy(array, 0, resultArray, 0, indexStart);
      System.arraycopy(array, indexEnd + 1, resultArray, indexStart, array.length - (indexEnd + 1));

    }

    return resultArray;
  }

  /**
   * Remove the range of the given array [indexSart, indexEnd].
   */
  public static boolean[] removeArray(boolean array[], int indexStart, int indexEnd) {

    if (array == null) {
      return null;
    }
    if (indexStart > indexEnd) {
      return array;
    }
    if (indexStart < 0 || indexStart >= array.length) {
      return array;
    }
    if (indexEnd < 0 || indexEnd >= array.length) {
      return array;
    }

    boolean resultArray[] = new boolean[array.length - (indexEnd - indexStart + 1)];
    if (indexStart == 0) {

      System.arraycopy(array, indexEnd + 1, resultArray, indexStart, array.length - (indexEnd + 1));

    } else if (indexEnd == array.length - 1) {

      System.arraycopy(array, 0, resultArray, 0, indexStart);

    } else {

      System.arraycopy(array, 0, resultArray, 0, indexStart);
      System.arraycopy(array, indexEnd + 1, resultArray, indexStart, array.length - (indexEnd + 1));

    }

    return resultArray;
  }

  /**
   * same dispatcher so no need to test them all
   *
   * @param obj1 first object can be null
   * @param obj2 second object can be null
   * @return true when object are of the same class & have the same content
   */
  static boolean isSameContentDispatcher(Object obj1, Object obj2) {
    // ~ null case
    if (obj1 == null && obj2 == null) {
      return true;
    }

    Class<?> clazzA = (obj1 != null) ? obj1.getClass() : null;
    Class<?> clazzB = (obj2 != null) ? obj2.getClass() : null;
    if (clazzA != clazzB) {
      return false;
    }

    Object sample = (obj1 != null) ? obj1 : obj2;
    if (sample instanceof Object[]) {
      return isSameContent((Object[]) obj1, (Object[]) obj2);
    }

    if (sample instanceof Set) {
      return isSameContent((Set) obj1, (Set) obj2);
    }
    if (sample instanceof List) {
      return isSameContent((List) obj1, (List) obj2);
    }
    if (sample instanceof Map) {
      return isSameContent((Map) obj1, (Map) obj2);
    }
    if (sample instanceof String) {
      return isSameContent((String) obj1, (String) obj2);
    }
    if (sample instanceof Date) {
      return isSameContent((Date) obj1, (Date) obj2);
    }
    if (sample instanceof Element) {
      return isSameContent((Element) obj1, (Element) obj2);
    }
    if ((obj1 == null && obj2 != null) || (obj1 != null && obj2 == null)
        || (obj1 != null && obj2 != null && !obj1.equals(obj2))) {
      return false;
    }
    return true;
  }

  /**
   * Compares content of the given boolean array. Two null arrays are considered as the same and an
   * empty array is the same of a null one.
   *
   * @param array the first array to compare, it can be null
   * @param array2 the second array to compare, it can be null
   * @return true if arrays have the same content
   */
  public static boolean isSameContent(boolean[] array, boolean[] array2) {
    // same instance
    if (array == array2) {
      return true;
    }
    // null arrays are the same
    if (array == null && array2 != null && array2.length == 0) {
      return true;
    }
    if (array != null && array.length == 0 && array2 == null) {
      return true;
    }

    if (array == null || array2 == null || array.length != array2.length) {
      return false;
    }

    // test content;
    boolean same = true;
    for (int i = 0; i < array.length; i++) {
      if (array[i] != array2[i]) {
        same = false;
        break;
      }
    }
    return same;
  }

  /**
   * Compares content of the given byte array. Two null arrays are considered as the same and an
   * empty array is the same of a null one.
   *
   * @param array the first array to compare, it can be null
   * @param array2 the second array to compare, it can be null
   * @return true if arrays have the same content
   */
  public static boolean isSameContent(byte[] array, byte[] array2) {
    // same instance
    if (array == array2) {
      return true;
    }
    // null arrays are the same
    if (array == null && array2 != null && array2.length == 0) {
      return true;
    }
    if (array != null && array.length == 0 && array2 == null) {
      return true;
    }

    if (array == null || array2 == null || array.length != array2.length) {
      return false;
    }

    // test content;
    boolean same = true;
    for (int i = 0; i < array.length; i++) {
      if (array[i] != array2[i]) {
        same = false;
        break;
      }
    }
    return same;
  }

  /**
   * Compares content of the given char array. Two null arrays are considered as the same and an
   * empty array is the same of a null one.
   *
   * @param array the first array to compare, it can be null
   * @param array2 the second array to compare, it can be null
   * @return true if arrays have the same content
   */
  public static boolean isSameContent(char[] array, char[] array2) {
    // same instance
    if (array == array2) {
      return true;
    }
    // null arrays are the same
    if (array == null && array2 != null && array2.length == 0) {
      return true;
    }
    if (array != null && array.length == 0 && array2 == null) {
      return true;
    }

    if (array == null || array2 == null || array.length != array2.length) {
      return false;
    }

    // test content;
    boolean same = true;
    for (int i = 0; i < array.length; i++) {
      if (array[i] != array2[i]) {
        same = false;
        break;
      }
    }
    return same;
  }

  /**
   * Compares content of the given double array. Two null arrays are considered as the same and an
   * empty array is the same of a null one.
   *
   * @param array the first array to compare, it can be null
   * @param array2 the second array to compare, it can be null
   * @return true if arrays have the same content
   */
  public static boolean isSameContent(double[] array, double[] array2) {
    // same instance
    if (array == array2) {
      return true;
    }
    // null arrays are the same
    if (array == null && array2 != null && array2.length == 0) {
      return true;
    }
    if (array != null && array.length == 0 && array2 == null) {
      return true;
    }

    if (array == null || array2 == null || array.length != array2.length) {
      return false;
    }

    // test content;
    boolean same = true;
    for (int i = 0; i < array.length; i++) {
      if (array[i] != array2[i]) {
        same = false;
        break;
      }
    }
    return same;
  }

  /**
   * Compares content of the given float array. Two null arrays are considered as the same and an
   * empty array is the same of a null one.
   *
   * @param array the first array to compare, it can be null
   * @param array2 the second array to compare, it can be null
   * @return true if arrays have the same content
   */
  public static boolean isSameContent(float[] array, float[] array2) {
    // same instance
    if (array == array2) {
      return true;
    }
    // null arrays are the same
    if (array == null && array2 != null && array2.length == 0) {
      return true;
    }
    if (array != null && array.length == 0 && array2 == null) {
      return true;
    }

    if (array == null || array2 == null || array.length != array2.length) {
      return false;
    }

    // test content;
    boolean same = true;
    for (int i = 0; i < array.length; i++) {
      if (array[i] != array2[i]) {
        same = false;
        break;
      }
    }
    return same;
  }

  /**
   * Compares content of the given int array. Two null arrays are considered as the same and an
   * empty array is the same of a null one.
   *
   * @param array the first array to compare, it can be null
   * @param array2 the second array to compare, it can be null
   * @return true if arrays have the same content
   */
  public static boolean isSameContent(int[] array, int[] array2) {
    // same instance
    if (array == array2) {
      return true;
    }
    // null arrays are the same
    if (array == null && array2 != null && array2.length == 0) {
      return true;
    }
    if (array != null && array.length == 0 && array2 == null) {
      return true;
    }

    if (array == null || array2 == null || array.length != array2.length) {
      return false;
    }

    // test content;
    boolean same = true;
    for (int i = 0; i < array.length; i++) {
      if (array[i] != array2[i]) {
        same = false;
        break;
      }
    }
    return same;
  }

  /**
   * Compares content of the given long array. Two null arrays are considered as the same and an
   * empty array is the same of a null one.
   *
   * @param array the first array to compare, it can be null
   * @param array2 the second array to compare, it can be null
   * @return true if arrays have the same content
   */
  public static boolean isSameContent(long[] array, long[] array2) {
    // same instance
    if (array == array2) {
      return true;
    }
    // null arrays are the same
    if (array == null && array2 != null && array2.length == 0) {
      return true;
    }
    if (array != null && array.length == 0 && array2 == null) {
      return true;
    }

    if (array == null || array2 == null || array.length != array2.length) {
      return false;
    }

    // test content;
    boolean same = true;
    for (int i = 0; i < array.length; i++) {
      if (array[i] != array2[i]) {
        same = false;
        break;
      }
    }
    return same;
  }

  /**
   * Compares content of the given short array. Two null arrays are considered as the same and an
   * empty array is the same of a null one.
   *
   * @param array the first array to compare, it can be null
   * @param array2 the second array to compare, it can be null
   * @return true if arrays have the same content
   */
  public static boolean isSameContent(short[] array, short[] array2) {
    // same instance
    if (array == array2) {
      return true;
    }
    // null arrays are the same
    if (array == null && array2 != null && array2.length == 0) {
      return true;
    }
    if (array != null && array.length == 0 && array2 == null) {
      return true;
    }

    if (array == null || array2 == null || array.length != array2.length) {
      return false;
    }

    // test content;
    boolean same = true;
    for (int i = 0; i < array.length; i++) {
      if (array[i] != array2[i]) {
        same = false;
        break;
      }
    }
    return same;
  }

  /**
   * Compares content of the given object array. Two null arrays are considered as the same and an
   * empty array is the same of a null one.
   *
   * @param array the first array to compare, it can be null
   * @param array2 the second array to compare, it can be null
   * @return true if arrays have the same content
   */
  public static boolean isSameContent(Object[] array, Object[] array2) {
    // same instance
    if (array == array2) {
      return true;
    }
    // null arrays are the same
    if (array == null && array2 != null && array2.length == 0) {
      return true;
    }
    if (array != null && array.length == 0 && array2 == null) {
      return true;
    }

    if (array == null || array2 == null || array.length != array2.length) {
      return false;
    }

    // test content;
    boolean same = true;
    for (int i = 0; i < array.length; i++) {
      if (!isSameContentDispatcher(array[i], array2[i])) {
        same = false;
        break;
      }
    }
    return same;
  }

  /**
   * Filter the collection to be homogeneous, ie both are list or set
   * col1 and col2 must be homogeneous.
   *
   * @param col1 the first collection to compare, it can be null
   * @param col2 the second collection to compare, it can be null
   * @return true if arrays have the same content
   */
  public static boolean isSameContent(Collection col1, Collection col2) {
    // same instance
    if (col1 == null && col2 == null) {
      return true;
    }

    // we use an and since we test that they contain the same content, meaning if one contain more element they are not identical.
    if ((col1 instanceof Set && col2 instanceof Set) || (col1 instanceof Set && col2 == null)
        || (col2 instanceof Set && col1 == null)) {
      return isSameContent((Set) col1, (Set) col2);
    }

    if ((col1 instanceof List && col2 instanceof List) || (col1 instanceof List && col2 == null)
        || (col2 instanceof List && col1 == null)) {

      return isSameContent((List) col1, (List) col2);
    }

    // Not managed case
    throw new IllegalArgumentException("col1 and col2 must be homogeneous and both instance of Set or List.");
  }

  /**
   * Compares content of the given set. Two null sets are considered as the same and an empty set is the same of a null one.
   *
   * @param set the first set to compare, it can be null
   * @param set2 the second set to compare, it can be null
   * @return true if sets have the same content
   */
  public static boolean isSameContent(Set set, Set set2) {
    // same instance
    if (set == set2) {
      return true;
    }
    // null sets are the same
    if (set == null && set2 != null && set2.isEmpty()) {
      return true;
    }
    if (set != null && set.isEmpty() && set2 == null) {
      return true;
    }

    if (set == null || set2 == null || set.size() != set2.size()) {
      return false;
    }

    // test content;
    boolean same = true;

    Iterator i = set.iterator();
    while (i.hasNext()) {
      Object element1 = i.next();
      if (!set2.contains(element1)) {
        same = false;
        break;
      }
    }

    return same;
  }

  /**
   * Compares content of the given list. Two null lists are considered as the same and an empty list is the same of a null one.
   *
   * @param list the first list to compare, it can be null
   * @param list2 the second list to compare, it can be null
   * @return true if lists have the same content
   */
  public static boolean isSameContent(List list, List list2) {
    // same instance
    if (list == list2) {
      return true;
    }
    // null lists are the same
    if (list == null && list2 != null && list2.isEmpty()) {
      return true;
    }
    if (list != null && list.isEmpty() && list2 == null) {
      return true;
    }

    if (list == null || list2 == null || list.size() != list2.size()) {
      return false;
    }

    // test content;
    boolean same = true;

    for (int index = 0; index < list.size(); index++) {

      Object o1 = list.get(index);
      Object o2 = list2.get(index);

      if (!isSameContentDispatcher(o1, o2)) {
        same = false;
        break;
      }
    }

    return same;
  }

  /**
   * Compares 2 maps content wise. Two null maps are considered as the same and an
   * empty map is the same of a null one.
   *
   * @param map the first map to compare, it can be null
   * @param map2 the second map to compare, it can be null
   * @return true if maps have the same content
   */
  public static boolean isSameContent(Map map, Map map2) {
    // same instance
    if (map == map2) {
      return true;
    }
    // null maps are the same
    if (map == null && map2 != null && map2.isEmpty()) {
      return true;
    }
    if (map != null && map.isEmpty() && map2 == null) {
      return true;
    }

    if (map == null || map2 == null || map.size() != map2.size()) {
      return false;
    }

    boolean same = true;
    Iterator i = map.entrySet().iterator();
    while (i.hasNext()) {
      Map.Entry entryA = (Map.Entry) i.next();
      Object key = entryA.getKey();

      if (!isSameContentDispatcher(entryA.getValue(), map2.get(key))) {
        same = false;
        break;
      }
    }
    return same;
  }

  /**
   * Compares 2 strings content wise. Two null strings are considered as the same.
   *
   * @param string the first string to compare, it can be null
   * @param string2 the second string to compare, it can be null
   * @return true if strings have the same content
   */
  public static boolean isSameContent(String string, String string2) {
    // same instance
    if (string == string2) {
      return true;
    }

    return (string != null && string2 != null && string.equals(string2));
  }

  /**
   * Compares 2 dates content wise. Two null dates are considered as the same.
   *
   * @param date the first date to compare, it can be null
   * @param date2 the second date to compare, it can be null
   * @return true if dates have the same content
   */
  public static boolean isSameContent(Date date, Date date2) {
    // same instance
    if (date == date2) {
      return true;
    }

    return (date != null && date2 != null && date.equals(date2));
  }

  /**
   * Compares 2 XML element content wise (ie comparing attributes and children nodes).
   *
   * @param element1 the first element to compare
   * @param element2 the second elment to compare
   * @return true if elements have the same content
   */
  public static boolean isSameContent(Element element1, Element element2) {
    List attList1 = element1.getAttributes();
    List attList2 = element2.getAttributes();
    if (attList1.size() != attList2.size()) {
      return false;
    }
    for (int i = 0; i < attList1.size(); i++) {
      Attribute att1 = (Attribute) attList1.get(i);
      Attribute att2 = (Attribute) attList2.get(i);
      if (!isSameContent(att1.getValue(), att2.getValue())) {
        return false;
      }
    }

    List childList1 = element1.getChildren();
    List childList2 = element2.getChildren();
    if (childList1.size() != childList2.size()) {
      return false;
    }
    for (int i = 0; i < childList1.size(); i++) {
      Object o1 = childList1.get(i);
      Object o2 = childList2.get(i);
      if (!isSameContent((Element) o1, (Element) o2)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Splits a collection in the given number of collection having the given size. The last
   * collection can have a size inferior to the others.
   *
   * @param col the col to be split in several ones
   * @param splitSize the maximal size of each splited ones
   * @return a list of collection with all elements or an empty one if collection is null
   */
  public static <T extends Collection> List<T> splitCollection(T col, int splitSize) {
    // Empty list well know constant
    if (col == null) {
      return Collections.emptyList();
    }

    // Error case
    if (splitSize < 0) {
      return Collections.emptyList();
    }

    List<T> buckets = new ArrayList<>();

    // Fits in the given size, only 1 time
    if (Util.getSize(col) <= splitSize) {
      buckets.add(col);
      return buckets;
    }

    T current = instanciateSameColl(col);
    buckets.add(current);

    // Fill each buckets
    int index = 1;
    for (Object el : col) {
      if (index > splitSize) {
        current = instanciateSameColl(col);
        buckets.add(current);

        index = 1;
      }

      current.add(el);
      index++;
    }
    return buckets;
  }

  /**
   * Instanciate the same collection, prevent using Class.forName dynamic forcing
   *
   * @param col
   * @return
   */
  private static <T extends Collection> T instanciateSameColl(T col) {

    if (col == null) {
      return null;
    }

    else if (col instanceof HashSet) {
      return (T) new HashSet();
    }

    else if (col instanceof TreeSet) {
      return (T) new TreeSet();
    }

    else if (col instanceof LinkedList) {
      return (T) new LinkedList();
    }

    // ArrayList/Vector/ArrayStore/Stack
    return (T) new ArrayList();
  }

  // ////////////////////////// Méthodes TreeNode //////////////////////////

  public static TreeSet getTreeDescendantSet(TreeNode node) {
    TreeSet resultSet = new TreeSet();
    getTreeDescendantSet(node, resultSet);
    return resultSet;
  }

  /**
   * Return the set of direct children of TreeNode node and all their descendants.
   */
  public static Set getTreeDescendantSet(TreeNode node, Set acc) {
    if (acc == null) {
      return null;
    }
    if (node == null) {
      return acc;
    }

    // Getting Direct Children
    if (notEmpty(node.getTreeChildren())) {
      Collection treeChildSet = node.getTreeChildren();

      for (Object treeChild : treeChildSet) {
        TreeNode child = (TreeNode) treeChild;

        if (child == null) {
          continue;
        }

        if (!acc.contains(child)) {
          acc.add(child);
          getAllChildren(child, acc);
        }

      }
    }

    return acc;
  }

  /**
   * Return the set of all children of TreeNode <code>node</code> and their descendants + node.
   */
  public static TreeSet getAllChildrenSet(TreeNode node) {
    TreeSet result = getTreeDescendantSet(node);
    result.add(node);
    return result;
  }

  public static Set getAllChildren(TreeNode node, Set acc) {
    getTreeDescendantSet(node, acc);
    acc.add(node);
    return acc;
  }

  /**
   * Indicates whether the object <code>maybeChild</code> is contained in the descendants of
   * <code>node</code>
   */
  public static boolean isChildNode(TreeNode node, TreeNode maybeChild) {
    if (node == null || maybeChild == null) {
      return false;
    }

    Collection children = node.getTreeChildren();
    if (isEmpty(children)) {
      return false;
    }

    if (children.contains(maybeChild)) {
      return true;
    }

    for (Object child : children) {
      TreeNode tn = (TreeNode) child;
      if (isChildNode(tn, maybeChild)) {
        return true;
      }
    }

    return false;
  }

  /**
   * Indicates whether the object <code>node</code> has <code>maybeParent</code> in its ascending
   * hierarchy.
   */
  public static boolean isNodeChild(TreeNode maybeParent, TreeNode node) {
    if (maybeParent == null || node == null) {
      return false;
    }

    TreeNode parent = node.getTreeParent();
    if (parent == null) {
      return false;
    }

    if (parent.equals(maybeParent)) {
      return true;
    }

    // Recursive call over the parent
    return isNodeChild(maybeParent, parent);
  }

  /**
   * @return true when s is not null nor empty
   * @param s
   */
  public static boolean notEmpty(String s) {
    return !isEmpty(s);
  }

  /**
   * @return true when s is null or empty
   * @param s
   */
  public static boolean isEmpty(String s) {
    return !(s != null && s.trim().length() != 0);
  }

  public static int[] splitToIntArray(String str, String separator) {
    int result[] = null;
    ArrayList<String> al = splitToList(str, separator);
    if (al != null) {
      result = new int[al.size()];
      for (int i = 0; i < result.length; i++) {
        result[i] = toInt(al.get(i), 0);
      }
    }

    return result;
  }

  public static String[] split(String str, String separator) {
    if (str == null) {
      return null;
    }

    ArrayList<String> al = splitToList(str, separator);
    return al.toArray(new String[al.size()]);
  }

  public static ArrayList<String> splitToList(String tockens, String separator) {
    if (tockens == null) {
      return null;
    }
    StringTokenizer st;
    ArrayList<String> al = new ArrayList<>();
    st = separator != null ? new StringTokenizer(tockens, separator) : new StringTokenizer(tockens);
    while (st.hasMoreTokens()) {
      al.add(st.nextToken().trim());
    }

    return al;
  }

  /**
   * Split a string into a list of tockens
   *
   * @param tockens
   *          the tocken that will be splitted
   * @param separator
   *          the seprator
   * @param emptyString
   *          the emplty string value for successive separators
   * @return
   *         a list of String element
   */
  public static String[] split(String tockens, char separator, String emptyString) {
    ArrayList<String> al = new ArrayList<>();
    int start = 0;
    int sepIndex = tockens.indexOf(separator, start);
    while (sepIndex != -1) {
      if (sepIndex == start) {
        al.add(emptyString);
      } else {
        al.add(tockens.substring(start, sepIndex));
      }
      start = sepIndex + 1;
      sepIndex = tockens.indexOf(separator, start);
    }

    if (start == tockens.length()) {
      al.add(emptyString);
    } else {
      al.add(tockens.substring(start));
    }

    return al.toArray(new String[al.size()]);
  }

  /**
   * Return the first capturing group matched by the pattern. If no capturing group is defined then the entire match is returned
   *
   * @param input the input String where to find occurences of pattern
   * @param pattern the input pattern in Perl5
   * @return list of capturing group or entire string match if no capturing group is defined
   */
  public static String[] splitWithPattern(String input, String pattern) {

    ArrayList<String> result = new ArrayList<>();

    if (input == null || pattern == null) {
      return new String[0];
    }

    try {

      org.apache.oro.text.regex.Pattern patt = new Perl5Compiler().compile(pattern);
      PatternMatcherInput matcherInput = new PatternMatcherInput(input);
      org.apache.oro.text.regex.Perl5Matcher matcher = new org.apache.oro.text.regex.Perl5Matcher();
      while (matcher.contains(matcherInput, patt)) {
        MatchResult match = matcher.getMatch();
        String expr = match.group(1);
        if (isEmpty(expr)) { // no captring group defined
          expr = match.group(0);
        }

        result.add(expr);
      }
    } catch (MalformedPatternException e) {
      e.printStackTrace();
    }

    return result.toArray(new String[result.size()]);

  }

  /**
   * @param str
   * @return the string str without its trailing white space chars (space, tab,
   *         n,...)
   */
  public static String trimEnd(String str) {
    int st = 0;
    char[] val = str.toCharArray();
    int len = val.length;

    while ((st < len) && (val[len - 1] <= ' ')) {
      len--;
    }

    return ((st > 0) || (len < val.length)) ? str.substring(st, len) : str;

  }

  /**
   * Return the n-th match group of the regular expression pattern on str. If no match or index of
   * the group is incorrect, null is returned.
   *
   * @param pattern
   * @param str
   * @param index
   * @return null if can't match the pattern
   */
  public static String getMatch(String pattern, String str, int index) {

    if (isEmpty(pattern)) {
      return null;
    }

    if (isEmpty(str)) {
      return null;
    }

    Pattern p;
    try {
      p = Pattern.compile(pattern);
      return getMatch(p, str, index);
    } catch (PatternSyntaxException e) {
      logger.warn("getMatch(): " + e.getMessage(), e);
    }

    return null;
  }

  /**
   * Return the n-th match group of the regular expression pattern on str. If no match or index of
   * the group is incorrect, null is returned.
   *
   * @param pattern
   * @param str
   * @param index
   * @return null if can't match the pattern
   */
  public static String getMatch(Pattern pattern, String str, int index) {

    if (pattern == null) {
      return null;
    }

    if (isEmpty(str)) {
      return null;
    }

    Matcher m = pattern.matcher(str);

    // No match return an IllegalStateException
    if (!m.find()) {
      return null;
    }

    try {
      return m.group(index);
    } catch (IllegalStateException e) {
      logger.warn("getMatch(): " + e.getMessage(), e);
    } catch (IndexOutOfBoundsException e) {
      logger.warn("getMatch(): " + e.getMessage(), e);
    }

    return null;
  }

  /*
   * Return the String source String which has been word wrapped at wrapAt. e.g If
   * the wrapAt is immediatly in a word, the word will use the space at the left of this word but
   * will not be cuted. If a word is longer than the wrapAt, the behaviour depends on breakForce
   * parementer. When breakForce is true, the work is breaked at wrapAt position, otherwise the
   * work is not broken and a line separator is inserted at the next space after the word. If there is no more
   * white space in the remaining string str, then no new line will be added. If the string str is
   * already not longer than wrapAt, then the same string is returned.
   */
  public static String wordWrap(String str, int wrapAt) {
    return wordWrap(str, wrapAt, null, false);
  }

  /*
   * Returns the String source String which has been word wrapped at wrapAt with
   * lineSeparator as End Of Line delimiter. e.g If the wrapAt is immediatly in a word, the word
   * will use the space at the left of this word but will not be cuted. If a word is longer than
   * the wrapAt, the behaviour depends on breakForce parementer. When breakForce is true, the work is
   * breaked at wrapAt position, otherwise the work is not broken and a line separator is inserted
   * at the next space after the word. If there is no more white space in the remaining string str, then no new
   * line will be added. If the string str is already not longer than wrapAt, then the same string
   * is returned. If lineSeparator is null, the default line separator (System Property)is used.
   */
  public static String wordWrap(String str, int wrapAt, String lineSeparator, boolean breakForce) {
    if (str == null) {
      return null;
    }

    if (lineSeparator == null) {
      lineSeparator = System.getProperty("line.separator");
    }

    if (wrapAt < 1) {
      wrapAt = 1;
    }

    int last = 0;
    int len = str.length();
    int stop;
    int stop1;
    StringBuffer result = new StringBuffer(len + 32);

    while (len - last > wrapAt) {
      if (str.charAt(last) == ' ') {
        ++last;
        continue;
      }
      stop = str.lastIndexOf(' ', wrapAt + last);
      if (stop >= last) {
        // Récuperer de 0 à stop - 1
        result.append(str.substring(last, stop));
        result.append(lineSeparator);
        last = stop + 1;
        continue;
      }

      // There is no more ' ', we must break the string at wrapAt position
      if (breakForce) {
        result.append(str.substring(last, wrapAt + last));
        result.append(lineSeparator);
        last += wrapAt;
        continue;
      }
      // We don't want to split the word, not break the string
      stop1 = str.indexOf(' ', wrapAt + last);
      if (stop1 >= 0) {
        result.append(str.substring(last, stop1));
        result.append(lineSeparator);
        last = stop1 + 1;
      } else {
        // There is no more space
        result.append(str.substring(last));
        last = len;
      }
    }

    result.append(str.substring(last));

    return result.toString();
  }

  public static void mainTestGeneratePassword(String args[]) {
    logger.debug(Util.generatePronounceablePassword(8));
  }

  public static void mainTestJoin(String args[]) {
    int numbers[] = new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 };
    String words[] = new String[] { "zero", "one", "two", "three", "four", "five", "six", "seven",
        "height", "nine" };

    logger.debug("Test join");

    logger.debug("all  : " + join(numbers, ", "));
    logger.debug("max 3: " + join(numbers, ", ", 3, "..."));

    logger.debug("all  : " + join(words, ", "));
    logger.debug("max 3: " + join(words, ", ", 3, "..."));

    List l = Arrays.asList(words);
    logger.debug("all  : " + join(l, ", "));
    logger.debug("max 3: " + join(l, ", ", 3, "..."));

  }

  /**
   * @param a
   * @param sep
   * @return the separator joined string.
   */
  public static String join(Object a[], String sep) {
    return join(a, sep, Integer.MAX_VALUE, null);
  }

  /**
   * @param a
   * @param sep
   * @param max
   * @param more
   * @return the separator joined string limited to max elements
   */
  public static String join(Object a[], String sep, int max, String more) {
    if (a == null || a.length == 0) {
      return "";
    }
    StringBuffer sb = new StringBuffer();
    boolean trunc = false;
    int limit = (max - 1);
    int i;
    for (i = 0; i < a.length - 1; i++) {
      if (i >= limit) {
        trunc = true;
        break;
      }
      sb.append(a[i] + sep);
    }

    sb.append("" + a[i]);
    if (trunc && more != null) {
      sb.append(sep + more);
    }

    return sb.toString();
  }

  /**
   * @param a
   * @param sep
   * @return the separator joined string.
   */
  public static String join(int a[], String sep) {
    return join(a, sep, Integer.MAX_VALUE, null);
  }

  /**
   * @param a
   * @param sep
   * @param max
   * @param more
   * @return the separator joined string.
   */
  public static String join(int a[], String sep, int max, String more) {
    if (a == null || a.length == 0) {
      return "";
    }
    StringBuffer sb = new StringBuffer();
    int len = Math.min(a.length, max);
    int i;
    for (i = 0; i < len; i++) {
      sb.append(String.valueOf(a[i]));
      if ((i < len - 1) && (sep != null)) {
        sb.append(sep);
      }
    }

    if ((i < a.length) && (more != null)) {

      if (sep != null) {
        sb.append(sep);
      }

      sb.append(more);
    }

    return sb.toString();
  }

  /**
   * Join the non-empty strings with a separator. The first element of the given array is interpreted as the separator
   * (if the given array is null, empty or of size < 2 an empty String is returned
   *
   * @param toJoin list of strings to join : the first element is the separator, the remaining
   *          elements are those to join.
   * @return the joined string : all non-empty elements are separated with the separator
   */
  public static String join(String ... toJoin){
    
    if(isEmpty(toJoin)){
      return "";
    }
    
    if(toJoin.length < 2){
      return "";
    }
    
    StringBuilder output = new StringBuilder();
    
    String separator = toJoin[0];
    
    for(int i = 1 ; i < toJoin.length ; i++){
      
      if(isEmpty(toJoin[i])){ //Skip empty elements
        continue;
      }
      
      if(output.length() != 0){ //Do not add leading separator
        output.append(separator);
      }
      
      output.append(toJoin[i]);
    }
    
    return output.toString();
  }

  /**
   * @param a
   * @param sep
   * @return the separator joined string.
   */
  public static String join(long a[], String sep) {
    return join(a, sep, Integer.MAX_VALUE, null);
  }

  /**
   * @param a
   * @param sep
   * @param max
   * @param more
   * @return the separator joined string.
   */
  public static String join(long a[], String sep, int max, String more) {
    if (a == null || a.length == 0) {
      return "";
    }
    StringBuffer sb = new StringBuffer();
    int len = Math.min(a.length, max);
    int i;
    for (i = 0; i < len; i++) {
      sb.append(String.valueOf(a[i]));
      if ((i < len - 1) && (sep != null)) {
        sb.append(sep);
      }
    }

    if ((i < a.length) && (more != null)) {

      if (sep != null) {
        sb.append(sep);
      }

      sb.append(more);
    }

    return sb.toString();
  }

  /**
   * @param a
   * @param sep
   * @return the separator joined string.
   */
  public static String join(double a[], String sep) {
    return join(a, sep, Integer.MAX_VALUE, null);
  }

  /**
   * @param a
   * @param sep
   * @param max
   * @param more
   * @return the separator joined string.
   */
  public static String join(double a[], String sep, int max, String more) {
    if (a == null || a.length == 0) {
      return "";
    }
    StringBuffer sb = new StringBuffer();
    int len = Math.min(a.length, max);
    int i;
    for (i = 0; i < len; i++) {
      sb.append(String.valueOf(a[i]));
      if ((i < len - 1) && (sep != null)) {
        sb.append(sep);
      }
    }

    if ((i < a.length) && (more != null)) {

      if (sep != null) {
        sb.append(sep);
      }

      sb.append(more);
    }

    return sb.toString();
  }

  /**
   * @param a
   * @param sep
   * @return the separator joined string.
   */
  public static String join(boolean a[], String sep) {
    return join(a, sep, Integer.MAX_VALUE, null);
  }

  /**
   * @param a
   * @param sep
   * @param max
   * @param more
   * @return the separator joined string.
   */
  public static String join(boolean a[], String sep, int max, String more) {
    if (a == null || a.length == 0) {
      return "";
    }
    StringBuffer sb = new StringBuffer();
    int len = Math.min(a.length, max);
    int i;
    for (i = 0; i < len; i++) {
      sb.append(String.valueOf(a[i]));
      if ((i < len - 1) && (sep != null)) {
        sb.append(sep);
      }
    }

    if ((i < a.length) && (more != null)) {

      if (sep != null) {
        sb.append(sep);
      }

      sb.append(more);
    }

    return sb.toString();
  }

  /**
   * Transforms a String of words to be a text that will be split in several brother nodes or xml
   * elements: a newline is inserted after each sequence of spaces.
   * <p>
   *
   * @param str
   *          the string to be transformed
   * @return
   *          a transformed string
   */
  public static String toWordLine(String str) {

    if (str == null) {
      return null;
    }

    Perl5Util perl = new Perl5Util(); // this class takes resources
    return perl.substitute("s#([ ]+)#$1\n#g", str);

  }

  /**
   * @param str
   * @param times number of times to repeat the str, i.e if str="pie" and times=3, this method will
   *          return "piepiepie"
   * @return the str repeated the num times, and empty string if str is null, times < 0
   */
  public static String repeat(String str, int times) {
    if (str == null || times < 0) {
      return "";
    }
    StringBuffer sb = new StringBuffer(times);
    for (int i = 0; i < times; i++) {
      sb.append(str);
    }
    return sb.toString();
  }

  /**
   * @param arr
   * @param obj
   * @return True when obj is contained in the array arr (i.e arr.contains(obj))
   */
  public static boolean arrayContains(Object arr[], Object obj) {
    if (arr == null) {
      return false;
    }
    for (Object toTest : arr) {
      if (toTest == obj || (toTest != null && toTest.equals(obj))) {
        return true;
      }
    }
    return false;
  }

  public static String[] trim(String[] arr) {
    return trimStringArray(arr);
  }

  public static String[] trimStringArray(String[] arr) {
    if (arr == null) {
      return null;
    }

    List<String> al = new ArrayList<>();
    boolean notEmptyOccured = false;

    for (int index = arr.length - 1; index >= 0; index--) {
      String str = arr[index];
      if (notEmptyOccured || notEmpty(str)) {
        al.add(str);
        notEmptyOccured = true;
      }
    }
    Collections.reverse(al);
    return al.toArray(new String[0]);
  }

  /**
   * Trim the trailing null elements of the list, returned as a view
   *
   * @param <T> type of the list
   * @param list to be trimed
   * @return a view of the list
   */
  public static <T> List<T> trimList(List<T> list) {

    if (list == null) {
      return null;
    }
    int start = 0;
    int end = list.size() - 1;

    while ((end >= 0) && list.get(end) == null) {
      end--;
    }

    return list.subList(start, end + 1);

  }

  /**
   * Remove String with null or empty values
   *
   * @param arr string array
   * @return Array only containing non null nor empty values
   */
  public static String[] cleanStringArray(String[] arr) {
    if (arr == null) {
      return null;
    }
    List<String> al = new ArrayList<>();

    for (int index = arr.length - 1; index >= 0; index--) {
      String str = arr[index];
      if (notEmpty(str)) {
        al.add(str.trim());
      }
    }
    Collections.reverse(al);
    return al.toArray(new String[0]);
  }

  /**
   * Clean any object array from null entries
   *
   * @param arr Object array to be cleaned
   * @return cleaned array
   */
  public static Object[] cleanObjectArray(Object[] arr) {
    if (arr == null) {
      return null;
    }
    List list = new ArrayList();

    for (Object obj : arr) {
      if (obj != null) {
        list.add(obj);
      }
    }

    return list.toArray((Object[]) Array.newInstance(arr.getClass().getComponentType(), 0));
  }

  public static String unaccentuate(String str) {
    if (str == null) {
      return null;
    }

    StringBuffer buf = new StringBuffer();
    int len = str.length();
    for (int i = 0; i < len; i++) {
      char c = str.charAt(i);
      switch (c) {
        case 'À':
        case 'Á':
        case 'Â':
        case 'Ã':
        case 'Ä':
        case 'Å':
          buf.append('A');
          break;
        case 'Æ':
          buf.append("AE");
          break;
        case 'Ç':
          buf.append('C');
          break;
        case 'È':
        case 'É':
        case 'Ê':
        case 'Ë':
          buf.append('E');
          break;
        case 'Ì':
        case 'Í':
        case 'Î':
        case 'Ï':
          buf.append('I');
          break;
        case 'Ð':
          buf.append('D');
          break;
        case 'Ñ':
          buf.append('N');
          break;
        case 'Ò':
        case 'Ó':
        case 'Ô':
        case 'Õ':
        case 'Ö':
          buf.append('O');
          break;
        case 'Ù':
        case 'Ú':
        case 'Û':
        case 'Ü':
          buf.append('U');
          break;
        case 'Ý':
          buf.append('Y');
          break;
        case 'Þ':
          buf.append('P');
          break;
        case 'ß':
          buf.append("SS");
          break;
        case 'à':
        case 'á':
        case 'â':
        case 'ã':
        case 'ä':
        case 'å':
          buf.append('a');
          break;
        case 'æ':
          buf.append("ae");
          break;
        case 'ç':
          buf.append('c');
          break;
        case 'è':
        case 'é':
        case 'ê':
        case 'ë':
          buf.append('e');
          break;
        case 'ì':
        case 'í':
        case 'î':
        case 'ï':
          buf.append('i');
          break;
        case 'ð':
        case 'þ':
          buf.append('d');
          break;
        case 'ñ':
          buf.append('n');
          break;
        case 'ò':
        case 'ó':
        case 'ô':
        case 'õ':
        case 'ö':
          buf.append('o');
          break;
        case 'ù':
        case 'ú':
        case 'û':
        case 'ü':
          buf.append('u');
          break;
        case 'ý':
        case 'ÿ':
          buf.append('y');
          break;
        case 'Œ':
          buf.append("OE");
          break;
        case 'œ':
          buf.append("oe");
          break;
        default:
          buf.append(c);
          break;
      }
    }

    return buf.toString();
  }

  public static String unaccentuateRegexp(String s) {
    if (s == null) {
      return null;
    }

    StringBuffer buf = new StringBuffer();
    int len = s.length();
    for (int i = 0; i < len; i++) {
      char c = s.charAt(i);
      switch (c) {
        case 'a':
          buf.append("(a|à|á|â|ä|ã|å)");
          break;
        case 'c':
          buf.append("(c|ç)");
          break;
        case 'e':
          buf.append("(e|è|é|ê|ë)");
          break;
        case 'i':
          buf.append("(i|ì|í|î|ï)");
          break;
        case 'n':
          buf.append("(n|ñ)");
          break;
        case 'o':
          buf.append("(o|ò|ó|ô|ö|õ)");
          break;
        case 'u':
          buf.append("(u|ù|ú|û|ü)");
          break;
        case 'y':
          buf.append("(y|ý|ÿ)");
          break;
        default:
          buf.append(c);
          break;
      }
    }

    return buf.toString();

  }

  /**
   * Put the first letter of a string to upper case.
   * @param str
   *          the string to be capitalized
   * @return
   *          a string with the first char capitalized
   */
  public static String recapitalize(String str) {
    if (str == null || str.length() == 0) {
      return str;
    }

    if (str.length() > 1 && Character.isUpperCase(str.charAt(1)) && Character.isUpperCase(str.charAt(0))) {
      return str;
    }

    char chars[] = str.toCharArray();
    chars[0] = Character.toUpperCase(chars[0]);
    return new String(chars);
  }

  /**
   * Put the first letter of a string to lower case.
   * @param str
   *          the string to be uncapitalized
   * @return
   *          a string with the first char in lower case
   */
  public static String uncapitalize(String str) {
    if (str == null || str.length() == 0) {
      return str;
    }

    if (str.length() > 1 && Character.isLowerCase(str.charAt(1)) && Character.isLowerCase(str.charAt(0))) {
      return str;
    }

    char chars[] = str.toCharArray();
    chars[0] = Character.toLowerCase(chars[0]);
    return new String(chars);
  }

  /**
   * Crypt the value val.
   *
   * @param val
   *          An unencrypted value
   * @return Returns the crypted string
   * @obsolete new password must be store in md5 base 64. This method must not be used any more.
   */
  public static String cryptUnix(String val) {
    if (val == null) {
      return null;
    }
    return Crypt.crypt("", val);
  }

  // ~ MD5 Management ==========================================================

  /** @obsolete use {@link #md5Base64(String)} */
  public static String cryptMD5(String val) {
    return md5Base64(val);
  }

  static MessageDigest md5Digest;

  static {
    try {
      md5Digest = MessageDigest.getInstance("MD5");
    } catch(NoSuchAlgorithmException e) {
      logger.warn("An exception occured while retrieving MD5 MessageDigest", e);
    }
  }

  /**
   * Stores password in base 64 using MD5 encoding. Password cannot be retrived.
   *
   * @param val
   * @return
   */
  public static String md5Base64(String val) {
    if (val == null) {
      return null;
    }

    byte input[] = getBytesUtf8(val);
    byte digest[];
    synchronized(md5Digest) {
      digest = md5Digest.digest(input);
    }

    // Convert MD5 to base 64
    byte b64[] = org.apache.commons.codec.binary.Base64.encodeBase64(digest);

    return new String(b64).trim();
  }

  /**
   * Encode the given string into base 64 (chunked).
   *
   * @param str
   *          the string to be encoded in 64
   * @return
   *          the str encoded
   */
  public static String encodeBASE64(String str) {
    return encodeBASE64(str, true);
  }

  /**
   * Encode the given string into base 64. CR character are purged when the parameter chunked is set
   * t false.
   *
   * @param str
   *          the string to be encoded in 64
   * @param chunked
   *          if false CR char are removed, otherwise the CR char are kept
   * @return
   *          the str encoded
   */
  public static String encodeBASE64(String str, boolean chunked) {
    if (str == null) {
      return null;
    }

    byte b64[] = Base64.encodeBase64(getBytesUtf8(str), chunked);
    return new String(b64).trim();
  }

  /**
   * Decode a string encoded in base 64.
   *
   * @param str
   * @return
   */
  public static String decodeBASE64(String str) {

    if (str == null) {
      return null;
    }

    byte b64[] = Base64.decodeBase64(str.getBytes());

    return Util.getStringUtf8(b64);

  }

  // ~^ MD5 Management =========================================================

  // ~ Encrypt Management ======================================================

  private static final String DES3_ENCRYPTION_KEY = "DES3_ENCRYPTION_KEY_PLACEHOLDER_CHANGE_ME";

  private static StringEncrypter des3Encrypter = null;
  static {
    try {
      des3Encrypter = new StringEncrypter("DESede", DES3_ENCRYPTION_KEY);
    } catch(Exception e) {
      logger.error("Could not initialize default StringEncrypter", e);
    }
  }

  public static String encryptDES3(String data) throws StringEncrypter.EncryptionException {
    synchronized(Cipher.class) {
      if(isEmpty(data)) {
        return data;
      }

      return des3Encrypter.encrypt(data);
    }
  }

  public static String decryptDES3(String data) throws StringEncrypter.EncryptionException {
    synchronized(Cipher.class) {
      if(isEmpty(data)) {
        return data;
      }

      return des3Encrypter.decrypt(data);
    }
  }

  private static final String CONCEAL_OLDDES3_PREFIX = "DES3:";
  private static final String CONCEAL_DES3_PREFIX = "REVTMzo=";

  public static String conceal(String data) {
    if(isEmpty(data)) {
      return data;
    }

    String baseResult, result;
    try {
      baseResult = encryptDES3(data);
      result = CONCEAL_DES3_PREFIX + baseResult;
    } catch(Exception e) {
      logger.warn("Could not conceal string.", e);
      return data;
    }
    return result;
  }

  public static String reveal(String data) {

    if(isEmpty(data)) {
      return data;
    }

    String encodedEncrypted = null;
    if(data.startsWith(CONCEAL_DES3_PREFIX)) {
      encodedEncrypted = data.substring(CONCEAL_DES3_PREFIX.length(), data.length());
    } else if(data.startsWith(CONCEAL_OLDDES3_PREFIX)) {
      encodedEncrypted = data.substring(CONCEAL_OLDDES3_PREFIX.length(), data.length());
    }

    String result = null;
    if(encodedEncrypted != null) {
      try {
        result = decryptDES3(encodedEncrypted);
      } catch(Exception e) {
        logger.warn("Could not reveal string.", e);
        result = data;
      }
    } else {
      result = data;
    }

    return result;
  }

  public static boolean isConcealed(String value) {
    return isEmpty(value) ? false : value.startsWith(CONCEAL_DES3_PREFIX) || value.startsWith(CONCEAL_OLDDES3_PREFIX);
  }

  // Build a Valide ID for the filesystem from a String String doesn't depend of the OS since '/' is always used as separator
  public static String buildID(String entry, String keepChar) {

    if (isEmpty(entry)) {
      return entry;
    }
    
    //Remove accent signs
    String output = unaccentuate(entry);
    
    // Replaces white spaces
    output = Util.replace(output, "s!\\s+!_!g");

    // Keep only the allowed chars

    if (notEmpty(keepChar)) {
      output = Util.replace(output, "s![^" + keepChar + "]!!g");
    }
    
    //To lower
    output = output.toLowerCase();

    return output;
    
  }

  public static String buildID(String str) {
    return buildID(str, "0-9a-z_A-Z");
  }

  /**
   * Builds a "camel case" ID from a given string: the word "This is a string"
   * is converted into "ThisIsAString".
   *
   * @param str
   *          the input string
   * @return
   *          the generated camel case ID
   */
  public static String buildCamelID(String str) {
    if (isEmpty(str)) {
      return str;
    }
    String tockens[] = Util.split(str, " ");
    StringBuffer sb = new StringBuffer();
    for (String t : tockens) {
      t = Util.recapitalize(Util.replace(Util.unaccentuate(t), "s![^0-9a-z_A-Z]!!g"));
      sb.append(t);
    }
    return sb.toString();

  }

  /**
   * Transform the entry String into an identifier, in other words, a String
   * that can safely be used as a filename.
   * <p>
   * Invalid characters are simply removed from the entry string.
   *
   * @param entry
   *          the input string
   * @param invalidNames
   *          Invalid generated identifiers, to make sure the produced identifier
   *          will be unique. If the identifier already exists, it will be
   *          appended a unique number.
   * @return
   *          the generated identifier
   *
   * @see #buildID(String)
   *
   * @see #buildID(String, String)
   */
  public static String buildUID(String entry, Set<String> invalidNames) {

    // New ID
    String newId = buildID(entry);

    // cancel building
    if (isEmpty(invalidNames)) {
      return newId;
    }

    // build identifier
    int idx = 0;
    String suffix = "";
    boolean exist = true;
    while (exist) {
      suffix = (idx == 0) ? "" : idx + "";
      // test if the identifier newId+suffix already exists
      exist = false;
      for (String otherID : invalidNames) {
        if (isEmpty(otherID)) {
          continue;
        }
        if (otherID.equals(newId + suffix)) {
          exist = true;
          break;
        }
      }
      idx++;
    }

    return newId + suffix;
  }

  public static void mainTestBuildID(String[] arg) {

    logger.debug("Test BuildID");

    String list[] = new String[] { null, "", "a_normal_name", "JCMS-4.0-ee-fr.war", "l'apostrophe àâéèêçûùî .JPG" };
    for (String s : list) {
      logger.debug(s + " -> " + buildID(s, "-0-9a-z_A-Z\\."));
    }

    logger.debug("Test BuildID Unique");
    Set<String> set = new TreeSet<>();

    for (int i = 0; i < 20; i++) {
      String id = Util.buildUID("Mon Id", set);
      logger.debug("Mon Id -> " + id);
      set.add(id);
    }

  }

  // ~ Escape ==================================================================

  public static final HashMap<String, String> regexpEscaped1 = new HashMap<>();
  public static final HashMap<String, String> regexpEscaped2 = new HashMap<>();
  public static final HashMap<String, String> regexpEscaped3 = new HashMap<>();
  static {
    regexpEscaped1.put("\\", "\\\\");

    regexpEscaped2.put("^", "\\^");
    regexpEscaped2.put(".", "\\.");
    regexpEscaped2.put("$", "\\$");
    regexpEscaped2.put("|", "\\|");
    regexpEscaped2.put("(", "\\(");
    regexpEscaped2.put(")", "\\)");
    regexpEscaped2.put("[", "\\[");
    regexpEscaped2.put("]", "\\]");
    regexpEscaped2.put("*", "\\*");
    regexpEscaped2.put("+", "\\+");
    regexpEscaped2.put("?", "\\?");
    regexpEscaped2.put("{", "\\{");
    regexpEscaped2.put("}", "\\}");

    // escaped '*' and '?' become word wildcards
    regexpEscaped3.put("\\*", "[^\\s,:;!?*()]*");
    regexpEscaped3.put("\\?", "[^\\s,:;!?*()]?");
  }

  public static final char ESCAPE_CHAR = '\\';

  public static String escapePercent(String str) {
    Perl5Matcher m = new Perl5Matcher();
    m.setMultiline(true);
    return org.apache.oro.text.regex.Util.substitute(m, hexaPercentPattern, hexaPercentSubst, str, org.apache.oro.text.regex.Util.SUBSTITUTE_ALL);
  }

  // Return escape version of the regexp string
  // '*' and '?' are turned into word wildcards by default.
  public static String escapeRegexp(String str) {
    return escapeRegexp(str, true);
  }

  public static String escapeRegexp(String str, boolean accuracy) {
    String result = performEncoding(str, regexpEscaped1); // "\\"
    result = performEncoding(result, regexpEscaped2); // "^.$|()[]*+?{}"
    if (!accuracy) {
      return result;
    }

    return performEncoding(result, regexpEscaped3); // '*?'
  }

  public static String escapeChars(String str, String charsToEscape) {
    if (str == null) {
      return "";
    }

    StringBuffer sb = new StringBuffer();

    for (int i = 0; i < str.length(); i++) {
      char c = str.charAt(i);

      if (c == '%') {
        sb.append("%25");
      } else if (charsToEscape.indexOf(c) != -1) {
        sb.append("%" + (c < 0x10 ? "0" : "") + Integer.toHexString(c));
      } else {
        sb.append(c);
      }
    }

    return sb.toString();
  }

  public static String unescapeChar(String str) {
    if (str == null) {
      return "";
    }

    StringBuffer sb = new StringBuffer();

    for (int i = 0; i < str.length(); i++) {
      char c = str.charAt(i);

      if (c == '%') {
        int ic = Integer.parseInt(str.substring(i + 1, i + 3), 16);
        sb.append((char) ic);
        i += 2;
      } else {
        sb.append(c);
      }
    }

    return sb.toString();
  }

  public static String escapeLuceneQuery(String search) {
    if (search == null) {
      return search;
    }

    return QueryParser.escape(search);
  }

  protected static org.apache.oro.text.regex.Pattern hexaPercentPattern;

  protected static Perl5Substitution hexaPercentSubst;

  protected static Perl5Compiler hexaPercentCompiler;

  static {
    hexaPercentCompiler = new Perl5Compiler();

    try {
      // pattern qui recherche tout les % qui ne sont pas suivis d'un code hexadecimal
      // On utilise un OU
      // 1)detection de % suivi d'autre chose qu'un chiffre hexadecimal (0-9, a-f, A-F)
      // on protge le caractere suivant le % dans un groupe de capture
      // 2)détection de % à la fin de la chaine
      hexaPercentPattern =
          hexaPercentCompiler
              .compile("(" + // START CG *
                  "%" // % suivi de
                  + ")" // END CG *
                  + "(" // START CG *
                  + "[^0-9a-fA-F]" // Autre chose qu'un chiffre hexadecimal
                  + "|" // OU
                  + "[0-9a-fA-F][^0-9a-fA-F]" // un couple (dont le premier est h)
                  + "|" + // OU
                  ".?$" // un pattern avec 0 ou 1 couple suivi d'une
                  // fin de ligne
                  + ")");// END CG

      hexaPercentSubst = new Perl5Substitution("_$2");
    } catch(MalformedPatternException e) {
        e.printStackTrace();
        logger.warn("An exception occured while compiling wiki perl5 pattern", e);
    }
  }

  // ~ Replace =================================================================

  public static String replace(String s, String regexp, String subs) {

    if (s == null || regexp == null || subs == null) {
      return s;
    }

    String expression = "s#" + regexp + "#" + subs + "#g";
    Perl5Util perl = new Perl5Util();

    return perl.substitute(expression, s);

  }

  public static String replace(String s, String expression) {

    if (s == null || expression == null) {
      return s;
    }

    Perl5Util perl = new Perl5Util();
    return perl.substitute(expression, s);
  }

  public static String replace(String input, String regExp, RegexpSubstitution sub) throws MalformedPatternException {
    if (input == null || regExp == null || sub == null) {
      return input;
    }

    org.apache.oro.text.regex.Pattern pat = new Perl5Compiler().compile(regExp);

    return replace(input, pat, sub);
  }

  public static String replace(String input, org.apache.oro.text.regex.Pattern pattern, RegexpSubstitution sub) {
    if (input == null || pattern == null || sub == null) {
      return input;
    }

    StringBuffer result = new StringBuffer();
    int prevOffset = 0;

    PatternMatcherInput inputPi = new PatternMatcherInput(input);
    Perl5Matcher matcher = new Perl5Matcher();

    matcher.setMultiline(true);
    while (matcher.contains(inputPi, pattern)) {

      result.append(inputPi.preMatch());
      result.append(sub.substitute(matcher.getMatch()));

      prevOffset = inputPi.getMatchEndOffset();
      inputPi.setBeginOffset(inputPi.getMatchEndOffset());
    }

    result.append(input.substring(prevOffset));

    return result.toString();
  }

  /**
   * Replace occurences of the given pattern with the result of the given callback. Based on Matcher.appendReplacement and Matcher.appendTail.
   */
  public static String replace(String input, Pattern pattern, MatcherCallback callback) {
    StringBuffer sb = new StringBuffer();
    Matcher m = pattern.matcher(input);
    while (m.find()) {
      m.appendReplacement(sb, "");
      sb.append(callback.replace(m));
    }
    m.appendTail(sb);
    return sb.toString();
  }

  /**
   * Replaces all oocurrences of the specified replaceValue in the string str by
   * replacement. This method works on plain text not specially treating
   * the regular expression characters (like .[]* etc.).
   *
   * @param str The String to parse
   * @param replaceValue The value or plain text to replace
   * @param replacement The String replacement value
   * @return the string with replaceValue replacement
   */
  public static String replaceAll(String str, String replaceValue, String replacement) {
    if (str == null || replaceValue == null || replacement == null) {
      return str;
    }

    StringBuffer buff = new StringBuffer();
    int last = 0;
    int pos = -1;

    while ((pos = str.indexOf(replaceValue, last)) >= 0) {
      buff.append(str.substring(last, pos));
      buff.append(replacement);
      last = pos + replaceValue.length();
    }

    if (pos == -1 && last == 0) {
      return str;
    }

    buff.append(str.substring(last));
    return buff.toString();
  }

  public static String removeBlankLines(String str) {
    // quick test
    if (str == null) {
      return null;
    }

    int len = str.length();
    char source[] = new char[len];
    str.getChars(0, len, source, 0);

    char dest[] = new char[len];

    int j = 0;
    int start, end;
    for (int i = 0; i < len; i++) {
      // skip white space chars
      if (Character.isWhitespace(source[i])) {
        continue;
      }

      // we are on a non-white-space char
      start = i;
      i++;
      while (i < len && source[i] != '\n') {
        i++;
      }

      // we are at the end of the line
      // copy the chars to the destination array, including the \n char
      if (i == len) {
        i--;
      }
      end = i + 1;
      System.arraycopy(source, start, dest, j, end - start);
      j += end - start;
    }

    return new String(dest, 0, j);
  }

  // ~ escape Backslash ========================================================

  public static String escapeBackslash(String entry) {

    if (entry == null) {
      return null;
    }

    StringBuffer output = new StringBuffer();
    int len = entry.length();

    for (int i = 0; i < len; i++) {
      char c = entry.charAt(i);
      switch (c) {
        case '\\':
          output.append("\\\\");
          break;
        default:
          output.append(c);
          break;
      }
    }

    return output.toString();
  }

  // ~^ escape Backslash =======================================================

  // ~ escape JAVA caracter =====================================================

  /**
   * Escape java string: the '\\', '\n', '\r' and '"' chars are escaped. e.g aaa"aaa"aaa ->
   * aaa\"aaa\"aaa
   *
   * @param entry
   * @return
   */
  public static String escapeJavaStringChar(String entry) {
    if (entry == null) {
      return null;
    }

    char c;
    StringBuffer output = new StringBuffer();
    int inputLength = entry.length();
    for (int i = 0; i < inputLength; i++) {
      c = entry.charAt(i);
      switch (c) {
        case '\\':
          output.append("\\\\");
          break;
        case '\n':
          output.append("\\n");
          break;
        case '\r':
          output.append("\\r");
          break;
        case '"':
          output.append("\\\"");
          break;

        default:
          output.append(c);
          break;
      }
    }
    return output.toString();
  }

  /** Escape the double and single quotes with a backslash */
  @Deprecated
  public static String escapeJavaScriptQuote(String entry) {

    if (entry == null) {
      return null;
    }

    StringBuffer output = new StringBuffer();
    char c;
    int inputLength = entry.length();

    for (int i = 0; i < inputLength; i++) {
      c = entry.charAt(i);
      switch (c) {
        case '"':
          output.append("\\\"");
          break;
        case '\'':
          output.append("\\'");
          break;
        default:
          output.append(c);
          break;
      }
    }
    return output.toString();
  }

  // ~ FS (get n sentences)======================================================

  static Perl5Matcher sentenceMatcher = new Perl5Matcher();

  static Perl5Compiler sentenceCompiler = new Perl5Compiler();

  static org.apache.oro.text.regex.Pattern sentencePattern;

  static {
    sentenceMatcher.setMultiline(true);
    try {
      sentencePattern = sentenceCompiler.compile("(((?:\\s|^)\\S*)[\\.\\?!]+[]\"')}]*)(?=[^\\w]|$)");
    } catch(MalformedPatternException mpe) {
      logger.warn("An exception occured while compiling sentence perl5 pattern", mpe);
    }

  } // end static

  public static String getFirstSentences(String text, int nbSentences) {

    if (text == null) {
      return null;
    }
    if (nbSentences < 0) {
      return text;
    }

    Perl5Matcher m = new Perl5Matcher();
    PatternMatcherInput mpi = new PatternMatcherInput(text);
    int position = 0;
    String sentenceEnd = "";
    MatchResult mr;
    int i = 0;
    while (i < nbSentences && m.contains(mpi, sentencePattern)) {
      mr = m.getMatch();
      position = mr.beginOffset(0);
      sentenceEnd = mr.group(1);
      i++;
    }

    if (i > 0) {
      return text.substring(0, position) + sentenceEnd;
    } else {
      return text;
    }
  }

  // ~ tests ==================================================================

  public static void mainSwapArray(String args[]) {
    String arr[] = new String[] { "A", "B", "C", "D", "E", "F" };
    logger.debug(join(swapArray(arr, 0, 2, true, true), "|"));
    logger.debug(join(swapArray(arr, 0, -1, true, false), "|"));
    logger.debug(join(swapArray(arr, 0, -2, true, false), "|"));

    int arr2[] = new int[] { 0, 1, 2, 3, 4, 5, 6 };
    logger.debug(join(swapArray(arr2, 0, 2, true, true), "|"));
    logger.debug(join(swapArray(arr2, 0, -1, true, false), "|"));
    logger.debug(join(swapArray(arr2, 0, -2, true, false), "|"));

  }

  public static void mainRemoveArray(String args[]) {

    String arr[] = new String[] { "A", "B", "C", "D", "E", "F" };
    logger.debug(join(removeArray(arr, 1, 4), "|"));
    logger.debug(join(removeArray(arr, 2, 3), "|"));
    logger.debug(join(removeArray(arr, 0, 5), "|"));
    logger.debug(join(removeArray(arr, 2, 2), "|"));
    logger.debug(join(removeArray(arr, 0, 1), "|"));
    logger.debug(join(removeArray(arr, 4, 5), "|"));

  }

  // ~ truncate ==================================================================

  /**
   * Truncate an html string without cutting inside a tag, and trim it when necessary.
   *
   * @param html The html string to truncate
   * @param length The desired length
   * @param trim true to trim the string before and after truncation
   * @return The truncated string
   */
  public static String truncateHtml(String html, int length, boolean trim) {
    if (html == null) {
      return null;
    }

    if (trim) {
      html = html.trim();
    }

    if (length > html.length()) {
      return html;
    }

    Perl5Matcher m = new Perl5Matcher();
    PatternMatcherInput mpi = new PatternMatcherInput(html);
    MatchResult mr = null;
    while (m.contains(mpi, truncatePattern)) {
      mr = m.getMatch();
      int start = mr.beginOffset(1);
      int end = mr.endOffset(1);

      // If the cut point is inside the tag, cut the string before the
      // start of the tag
      if (length >= start && length <= end) {
        length = start;
        break;
      }

      // Else continue to look for cut points
      mpi.setBeginOffset(end);
    }
    html = html.substring(0, length);
    if (trim) {
      html = html.trim();
    }
    return html;
  }

  public static String truncate(String html, int length) {
    return truncate(html, length, (String) null);
  }

  /**
   * Truncate a string.
   * <p/>
   * If the length specified is greater than the length of the string, the html passed as a
   * parameter is returned. If the length is equal to the length of the html string, the string is
   * returned without modification (no suffix is included as the string is entirely returned). If
   * the len is lower than the string one, the string is cut at length include suffix if defined.
   *
   * @param html The html to truncate
   * @param length Thelength requested
   * @param suffix is a suffix string to append to the string truncated (e.g. "..." when truncating
   *          text)
   */
  public static String truncate(String html, int length, String suffix) {
    if (isEmpty(html) || length < 0 || length > html.length()) {
      return html;
    }

    String truncated = html.substring(0, length);
    if (suffix != null && truncated.length() < html.length()) {
      truncated += suffix;
    }

    return truncated;

  }

  /**
   * Truncate a string, making sure two different strings are not truncated to the same value.
   *
   * @param html The html string to truncate
   * @param length The desired length
   * @param truncatedMap passed to make sure that no two elements in the context will
   *          be truncated into the same string. The returned string will always be
   *          the same for the given input as long as the truncatedMap is the same.
   * @return the truncated string
   */
  public static String truncate(String html, int length, Map<String,String> truncatedMap) {
    if (isEmpty(html) || length < 0 || length >= html.length()) {
      if(html != null && length == html.length()) {
        truncatedMap.put(html, html);
      }
      return html;
    }

    if (truncatedMap == null) {
      throw new IllegalArgumentException("truncatedMap");
    }

    String truncated = truncatedMap.get(html);
    if (truncated != null) {
      return truncated;
    }

    truncated = truncate(html, length, "");
    int index = 0;
    Set<String> set = new HashSet<>(truncatedMap.values());
    while (set.contains(truncated)) {
      String indexString = String.valueOf(index);
      truncated = truncate(html, length - indexString.length(), "") + indexString;
      index++;
    }

    truncatedMap.put(html, truncated);
    return truncated;
  }

  static Perl5Matcher truncateMatcher = new Perl5Matcher();

  static Perl5Compiler truncateCompiler = new Perl5Compiler();

  static org.apache.oro.text.regex.Pattern truncatePattern;

  static {
    truncateMatcher.setMultiline(true);
    try {
      truncatePattern = truncateCompiler.compile(
          "(</?\\s*\\w+" // open tag or close tag or start of attribute.
              + "(\\s*\\w+\\s*=\\s*['\"]" // an attribute
              + "[^'\"]*" // attribute contents
              + "['\"])*\\s*" // end of attribute and possible white space
              + "/?>)");      // end of open tag
    } catch(MalformedPatternException e) {
      logger.warn("An exception occured while compiling truncate perl5 pattern", e);
    }

  } // end static

  // ~ HTML 2 ASCII ============================================================

  static Perl5Compiler html2AsciiCompiler = new Perl5Compiler();

  static org.apache.oro.text.regex.Pattern newlinePattern;

  static org.apache.oro.text.regex.Pattern spacePattern;

  static org.apache.oro.text.regex.Pattern brPattern;

  static org.apache.oro.text.regex.Pattern pPattern;

  static org.apache.oro.text.regex.Pattern liPattern;

  static Pattern whitespaceStartsPattern;

  static Pattern whitespaceEndsPattern;

  static {
    whitespaceStartsPattern = Pattern.compile("^\\s");
    whitespaceEndsPattern = Pattern.compile("\\s$");
    try {
      newlinePattern = html2AsciiCompiler.compile("\n|\r");
      spacePattern = html2AsciiCompiler.compile("\\s+");
      brPattern = html2AsciiCompiler.compile("<br(\\s*/)?>");
      pPattern = html2AsciiCompiler.compile("<p>");
      liPattern = html2AsciiCompiler.compile("<li>");
      xmlTagPattern = html2AsciiCompiler.compile("<([^\"'>]|('[^']*')|(\"[^\"]*\"))*>");
    } catch(MalformedPatternException e) {
      logger.warn("An exception occured while compiling perl5 patterns for HTML to ASCII", e);
    }
  } // end static

  /**
   * @deprecated
   * @param str
   * @return
   */
  @Deprecated
  public static String html2Ascii(String str) {
    if (str == null) {
      return "";
    }

    // remove newline
    Perl5Matcher matcherHtml2Ascci = new Perl5Matcher();
    matcherHtml2Ascci.setMultiline(true);

    String replacedString = org.apache.oro.text.regex.Util.substitute(matcherHtml2Ascci, newlinePattern, new StringSubstitution(" "), str, org.apache.oro.text.regex.Util.SUBSTITUTE_ALL);

    // replace consecutives spaces BLANK, TAB BLANK, EOL,... with just one
    // space

    replacedString = org.apache.oro.text.regex.Util.substitute(matcherHtml2Ascci, spacePattern, new StringSubstitution(" "), replacedString, org.apache.oro.text.regex.Util.SUBSTITUTE_ALL);

    // replace LI tag with EOL and a dash

    replacedString = org.apache.oro.text.regex.Util.substitute(matcherHtml2Ascci, liPattern, new StringSubstitution(System.getProperty("line.separator") + "- "), replacedString, org.apache.oro.text.regex.Util.SUBSTITUTE_ALL);

    // replace BR tag with EOL

    replacedString = org.apache.oro.text.regex.Util.substitute(matcherHtml2Ascci, brPattern, new StringSubstitution("\n"), replacedString, org.apache.oro.text.regex.Util.SUBSTITUTE_ALL);

    // replace P tag with two EOL

    replacedString = org.apache.oro.text.regex.Util.substitute(matcherHtml2Ascci, pPattern, new StringSubstitution("\n\n"), replacedString, org.apache.oro.text.regex.Util.SUBSTITUTE_ALL);

    PatternMatcherInput mpi = new PatternMatcherInput(replacedString);

    int prevPos = 0;
    StringBuffer output = new StringBuffer();
    boolean lastElementEndWithAnEmptyAscii = false;
    while (matcherHtml2Ascci.contains(mpi, xmlTagPattern)) {
      String left = mpi.preMatch();
      if ((left.length() != 0)) {
        if (!whitespaceStartsPattern.matcher(left).find()) {
          if (!lastElementEndWithAnEmptyAscii) {
            output.append(" ");
          }
        }
      }
      output.append(left);
      lastElementEndWithAnEmptyAscii = whitespaceEndsPattern.matcher(left).find();

      prevPos = mpi.getMatchEndOffset();
      mpi.setBeginOffset(mpi.getMatchEndOffset());
    }
    output.append(replacedString.substring(prevPos));
    return output.toString().trim();

  }

  /**
   * Surround a string by the prefix and the suffix string.
   * <p>
   * @param text the string to surround
   * @param prefix the prefixed string to <b>text</b>
   * @param suffix the appended String pattern <b>text</b>
   * @return the string surrended or an empty string if the string to surround is null or empty
   */
  public static String surround(String text, String prefix, String suffix) {
    if (isEmpty(text)) {
      return "";
    }
    return ((prefix == null) ? "" : prefix) + text + ((suffix == null) ? "" : suffix);

  }

  /**
   * Surround a string by the tag String
   *
   * @param text is the content to be surrounded
   * @param tag is the name tag used to surround
   * @return the tag surronded string or the same string if tag is empty
   */
  public static String surroundWithTag(String text, String tag) {
    if (isEmpty(text)) {
      return "";
    }
    if (isEmpty(tag)) {
      return text;
    }
    return surround(text, "<" + tag + ">", "</" + tag + ">");
  }

  // ~ xml ====================================================================

  /* Regexp to match xml tags */
  static org.apache.oro.text.regex.Pattern xmlTagPattern;

  // ~ end HTML 2 ASCII ========================================================

  // ~ Encode/Decode URL =======================================================

  public static String decodeUrl(String entry) {
    if (entry == null) {
      return "";
    }

    // Search for the % since character can be any character
    StringBuffer output = new StringBuffer();

    for (int i = 0; i < entry.length(); i++) {
      char c = entry.charAt(i);
      if (c == '%') {
        output.append((char) Integer.parseInt(entry.substring(i + 1, i + 3), 16));
        i += 2;
      } else if (c == '+') {
        output.append(' ');
      } else {
        output.append(c);
      }
    }

    return output.toString();

  }

  /**
   * Encodes the p_urlString parameter in UTF-8 to be compatible with the different browsers.
   *
   * @param p_urlString
   * @return the url encoded in the correct charset
   */
  public static String encodeUrl(String p_urlString) {
    return encodeUrl(p_urlString, "UTF-8");
  }

  /**
   * @param p_urlString
   * @param p_charset
   * @return the encoded url, or null if the charset is not supported
   */
  public static String encodeUrl(String p_urlString, String p_charset) {
    if (p_urlString == null) {
      return "";
    }

    try {
      return internalEncodeUrl(p_urlString, p_charset);
    } catch(UnsupportedEncodingException e) {
      logger.error(e, e);
    }

    return null;
  }

  /**
   * Percent-encode the characters that need encoding, using the bytes of the given encoding.
   *
   * @param p_urlString
   * @param encoding
   * @return
   */
  private static String internalEncodeUrl(String p_urlString, String encoding) throws UnsupportedEncodingException {
    boolean needToChange = false;
    boolean dirty = false;

    int byteBufferSize = 10;
    StringBuffer intermediate = new StringBuffer(p_urlString.length());
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream(byteBufferSize);
    OutputStreamWriter writer = new OutputStreamWriter(outputStream, encoding);

    for (int i = 0; i < p_urlString.length(); i++) {
      char ch = p_urlString.charAt(i);
      if (dontNeedEncoding.get(ch)) {
        intermediate.append(ch);
        dirty = true;
        continue;
      }

      try {
        if (dirty) {
          writer = new OutputStreamWriter(outputStream, encoding);
          dirty = false;
        }

        writer.write(ch);

        // High surrogate
        if (ch >= 0xD800 && ch <= 0xDBFF) {
          if ((i + 1) < p_urlString.length()) {
            int d = p_urlString.charAt(i + 1);
            if (d >= 0xDC00 && d <= 0xDFFF) {
              // Low surrogate, write.
              writer.write(d);
              i++;
            }
          }
        }

        writer.flush();
      } catch(IOException e) {
        outputStream.reset();
        continue;
      }

      byte[] ba = outputStream.toByteArray();
      for (byte b : ba) {
        intermediate.append('%');
        char ch2 = Character.forDigit((b >> 4) & 0xF, 16);
        // converting to use uppercase letter as part of
        // the hex value if ch is a letter.
        if (Character.isLetter(ch2)) {
          ch2 -= caseDiff;
        }
        intermediate.append(ch2);
        ch2 = Character.forDigit(b & 0xF, 16);
        if (Character.isLetter(ch2)) {
          ch2 -= caseDiff;
        }
        intermediate.append(ch2);
      }

      outputStream.reset();
      needToChange = true;
    }

    return needToChange ? intermediate.toString() : p_urlString;
  }

  /**
   * Set of characters that don't need to be encoded.
   */
  static BitSet dontNeedEncoding;

  /**
   * Offset between lower case and upper case letters.
   */
  static final int caseDiff = ('a' - 'A');
  static {
    dontNeedEncoding = new BitSet(256);
    int i;
    for (i = 'a'; i <= 'z'; i++) {
      dontNeedEncoding.set(i);
    }
    for (i = 'A'; i <= 'Z'; i++) {
      dontNeedEncoding.set(i);
    }
    for (i = '0'; i <= '9'; i++) {
      dontNeedEncoding.set(i);
    }

    dontNeedEncoding.set('-');
    dontNeedEncoding.set('_');
    dontNeedEncoding.set('.');
    dontNeedEncoding.set('*');

    // Slash is kept unencoded
    dontNeedEncoding.set((int) '/');
  }

  // ~^ Encode/Decode URL ======================================================

  // ~ Cookie ==================================================================

  public static final HashMap<String,String> cookieTransTable = new LinkedHashMap<>(); ;
  static {
    cookieTransTable.put("%", "%25");
    cookieTransTable.put("+", "%2B");
    cookieTransTable.put(";", "%3B");
    cookieTransTable.put(",", "%2C");
    cookieTransTable.put("=", "%3D");
    cookieTransTable.put("&", "%26");
    cookieTransTable.put("::", "%3A%3A");

    // white spaces are encoded as +
    cookieTransTable.put(" ", "+");
    cookieTransTable.put("\t", "+");
    cookieTransTable.put("\r", "+");
    cookieTransTable.put("\n", "+");

  }

  public static String encodeCookie(String str) {
    return performEncoding(str, cookieTransTable);
  }

  public static String decodeCookie(String str) {
    return decodeUrl(str);
  }

  // ~^ Cookie =================================================================

  // ~ xml - iso8859-x+HTML ====================================================

  public static final HashMap<String,String> isoLatin1_xml = new HashMap<>(); ;
  static {
    isoLatin1_xml.put("Á", "&Aacute;");
    isoLatin1_xml.put("À", "&Agrave;");
    isoLatin1_xml.put("Â", "&Acirc;");
    isoLatin1_xml.put("Ä", "&Auml;");
    isoLatin1_xml.put("Å", "&Aring;");
    isoLatin1_xml.put("Ã", "&Atilde;");
    isoLatin1_xml.put("Æ", "&AElig;");
    isoLatin1_xml.put("Ç", "&Ccedil;");
    isoLatin1_xml.put("É", "&Eacute;");
    isoLatin1_xml.put("È", "&Egrave;");
    isoLatin1_xml.put("Ê", "&Ecirc;");
    isoLatin1_xml.put("Ë", "&Euml;");
    isoLatin1_xml.put("Í", "&Iacute;");
    isoLatin1_xml.put("Ì", "&Igrave;");
    isoLatin1_xml.put("Î", "&Icirc;");
    isoLatin1_xml.put("Ï", "&Iuml;");
    isoLatin1_xml.put("Ó", "&Oacute;");
    isoLatin1_xml.put("Ò", "&Ograve;");
    isoLatin1_xml.put("Õ", "&Otilde;");
    isoLatin1_xml.put("Ô", "&Ocirc;");
    isoLatin1_xml.put("Ö", "&Ouml;");
    isoLatin1_xml.put("Ñ", "&Ntilde;");
    isoLatin1_xml.put("Ú", "&Uacute;");
    isoLatin1_xml.put("Ù", "&Ugrave;");
    isoLatin1_xml.put("Û", "&Ucirc;");
    isoLatin1_xml.put("Ü", "&Uuml;");
    isoLatin1_xml.put("á", "&aacute;");
    isoLatin1_xml.put("à", "&agrave;");
    isoLatin1_xml.put("â", "&acirc;");
    isoLatin1_xml.put("ä", "&auml;");
    isoLatin1_xml.put("å", "&aring;");
    isoLatin1_xml.put("ã", "&atilde;");
    isoLatin1_xml.put("æ", "&aelig;");
    isoLatin1_xml.put("ç", "&ccedil;");
    isoLatin1_xml.put("é", "&eacute;");
    isoLatin1_xml.put("è", "&egrave;");
    isoLatin1_xml.put("ê", "&ecirc;");
    isoLatin1_xml.put("ë", "&euml;");
    isoLatin1_xml.put("í", "&iacute;");
    isoLatin1_xml.put("ì", "&igrave;");
    isoLatin1_xml.put("î", "&icirc;");
    isoLatin1_xml.put("ï", "&iuml;");
    isoLatin1_xml.put("ó", "&oacute;");
    isoLatin1_xml.put("ò", "&ograve;");
    isoLatin1_xml.put("õ", "&otilde;");
    isoLatin1_xml.put("ô", "&ocirc;");
    isoLatin1_xml.put("ö", "&ouml;");
    isoLatin1_xml.put("ñ", "&ntilde;");
    isoLatin1_xml.put("ú", "&uacute;");
    isoLatin1_xml.put("ù", "&ugrave;");
    isoLatin1_xml.put("û", "&ucirc;");
    isoLatin1_xml.put("ü", "&uuml;");

  } // static

  public static String isoLatin1ToEntities(String str) {
    return performEncoding(str, isoLatin1_xml);
  }

  public static String entitiesToIsoLatin1(String str) {
    return performDecoding(str, isoLatin1_xml);
  }

  // ~ encoding/Decoding Basic HTML Entities ===================================

  public static final HashMap basicEntitiesEncodingMap = new LinkedHashMap(); ;
  public static final HashMap basicEntitiesDecodingMap = new LinkedHashMap(); ;
  static {
    // Attention ! l'ordre est important lors de l'encoding

    basicEntitiesEncodingMap.put("&", "&amp;"); // Toujours en 1er !!
    basicEntitiesEncodingMap.put("\"", "&quot;");
    basicEntitiesEncodingMap.put("'", "&#039;");
    basicEntitiesEncodingMap.put("<", "&lt;");
    basicEntitiesEncodingMap.put(">", "&gt;");

    basicEntitiesDecodingMap.put("\"", "&quot;");
    basicEntitiesDecodingMap.put("'", "&#039;");
    basicEntitiesDecodingMap.put("<", "&lt;");
    basicEntitiesDecodingMap.put(">", "&gt;");
    basicEntitiesDecodingMap.put("&", "&amp;"); // Toujours en dernier !!

  }

  /**
   * Encode Basic XHTML Entities To define (&amp;,&quot;,&#039;,&lt;,&gt;)
   *
   * @param str
   */
  public static String encodeHtmlBasicEntities(String str) {
    return performEncoding(str, basicEntitiesEncodingMap);
  }

  /**
   * Decode Basic XHTML Entities To define (&amp;,&quot;,&#039;,&lt;,&gt;)
   *
   * @param str
   */
  public static String decodeHtmlBasicEntities(String str) {
    return performDecoding(str, basicEntitiesDecodingMap);
  }

  // ~ encoding[iso8859-x]/Decoding[xml+HTML] ==================================

  public static String performEncoding(String str, HashMap transTbl) {
    return performEncodeDecode(str, transTbl, false);
  }

  public static String performDecoding(String str, HashMap transTbl) {
    return performEncodeDecode(str, transTbl, true);
  }

  public static String performEncodeDecode(String str, HashMap transTbl, boolean decoding) {
    if (str == null || transTbl == null) {
      return str;
    }

    String result = str;
    String ascii, value;
    for (Map.Entry entry : (Set<Map.Entry>) transTbl.entrySet()) {
      ascii = (String) entry.getKey();
      value = (String) entry.getValue();
      result = replaceAll(result, decoding ? value : ascii, decoding ? ascii : value);
    }
    return result;
  }

  // ~^ encoding[iso8859-x]/Decoding[xml] ======================================

  /* encode an (int)array */

  public static String encodeIntArray(int[] values) {
    return encodeIntArray(values, '|');
  }

  public static int[] decodeIntArray(String str) {
    return decodeIntArray(str, '|');
  }

  public static String encodeIntArray(int values[], char sep) {
    StringBuffer val = new StringBuffer();
    for (int i = 0; i < values.length; i++) {
      val.append("" + values[i]);
      if (i != values.length - 1) {
        val.append(sep);
      }
    }
    return encodeUrl(val.toString());
  }

  public static int[] decodeIntArray(String str, char sep) {
    Vector<String> choicesParsed = new Vector<>();
    int[] choices;

    // UnEncode value
    String orig = decodeUrl(str);

    // Parse according to the separator
    StringTokenizer stc = new StringTokenizer(orig, "" + sep);
    while (stc.hasMoreTokens()) {
      choicesParsed.addElement(stc.nextToken());
    }

    // parse as int[]
    if (choicesParsed.size() == 0) {
      return null;
    } else {
      choices = new int[choicesParsed.size()];
      for (int i = 0; i < choices.length; i++) {
        try {
          choices[i] = Integer.parseInt(choicesParsed.elementAt(i));
        } catch(Exception e) {
          // continue
        }
      }
    }

    return choices;
  }

  /* encode an String array */

  public static String encodeStringArray(String[] values) {
    return encodeStringArray(values, '|');
  }

  public static String[] decodeStringArray(String str) {
    return decodeStringArray(str, '|');
  }

  public static String encodeStringArray(String values[], char sep) {
    StringBuffer val = new StringBuffer();
    for (int i = 0; i < values.length; i++) {
      val.append(values[i]);
      if (i != values.length - 1) {
        val.append(sep);
      }
    }
    return encodeUrl(val.toString());
  }

  public static String[] decodeStringArray(String str, char sep) {
    Vector<String> choicesParsed = new Vector<>();
    String[] choices;

    // UnEncode value
    String orig = getStringUtf8(decodeUrl(str).getBytes(Charset.forName("ISO-8859-1")));

    // Parse according to the separator
    StringTokenizer stc = new StringTokenizer(orig, "" + sep);
    while (stc.hasMoreTokens()) {
      choicesParsed.addElement(stc.nextToken());
    }

    // parse as String[]
    if (choicesParsed.size() == 0) {
      return null;
    } else {
      choices = new String[choicesParsed.size()];
      choicesParsed.copyInto(choices);
    }

    return choices;
  }

  // ~ Encoding[BASE64]/Decoding Object ========================================

  public static String encodeObject(Object obj) {
    if (obj == null) {
      return null;
    }
    // Encoding the object
    try {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      new ObjectOutputStream(baos).writeObject(obj);
      baos.flush();
      baos.close();
      return new String(Base64.encodeBase64(baos.toByteArray()));
    } catch(Exception e) {
      logger.warn("encodeObject: an exception occured: ", e);
      return null;
    }
  }

  public static Object decodeObject(String objectString) {
    if (isEmpty(objectString)) {
      return null;
    }
    // Decoding
    try {
      byte objectEncoded[] = Base64.decodeBase64(objectString.getBytes());
      ByteArrayInputStream bais = new ByteArrayInputStream(objectEncoded);
      ObjectInputStream ois = new ObjectInputStream(bais);
      Object obj = ois.readObject();
      ois.close();
      return obj;
    } catch(Exception e) {
      logger.warn("decodeObject: an exception occured: ", e);
      return null;
    }
  }

  public static Object[] toArray(Object obj, Object defaultValues[]) {
    if (obj == null) {
      return defaultValues;
    }

    List newList = new ArrayList();
    if (obj instanceof Collection) {
      Object value;
      Collection c = (Collection) obj;
      int count = 0;
      for (Object o : c) {
        value = defaultValues == null || defaultValues.length <= count ? null : defaultValues[count];
        newList.add(o != null ? o : value);
        count++;
      }
    } else if (obj.getClass().isArray()) {
      Object value;
      Object objs[] = (Object[]) obj;
      int count = 0;
      for (Object o : objs) {
        value = defaultValues == null || defaultValues.length <= count ? null : defaultValues[count];
        newList.add(o != null ? o : value);
        count++;
      }
    } else {
      newList.add(obj);
    }

    return newList.toArray(new Object[0]);
  }

  public static String toString(Object obj, String defaultValue) {
    if (obj == null) {
      return defaultValue;
    }

    String str = null;
    if (obj instanceof Collection) {
      Collection c = (Collection) obj;
      str = c.isEmpty() ? null : toString(c.iterator().next(), null);
    } else if (obj.getClass().isArray()) {
      Object objs[] = (Object[]) obj;
      str = objs.length > 0 ? toString(objs[0], null) : null;
    } else {
      str = String.valueOf(obj);
    }

    return str != null ? str : defaultValue;
  }

  public static String[] toStringArray(Object obj, String defaultValues[]) {
    if (obj == null) {
      return defaultValues;
    }

    List<String> newList = new ArrayList<>();
    boolean notEmpty = false;
    String value;
    if (obj instanceof Collection) {
      notEmpty = true;
      Collection c = (Collection) obj;
      int count = 0;
      for (Object o : c) {
        value = defaultValues == null || defaultValues.length <= count ? null : defaultValues[count];
        newList.add(toString(o, value));
        count++;
      }
    } else if (obj.getClass().isArray()) {
      notEmpty = true;
      Object objs[] = (Object[]) obj;
      int count = 0;
      for (Object o : objs) {
        value = defaultValues == null || defaultValues.length <= count ? null : defaultValues[count];
        newList.add(toString(o, value));
        count++;
      }
    } else {
      String str = toString(obj, null);
      if (str != null) {
        notEmpty = true;
        newList.add(str);
      }
    }

    return notEmpty ? newList.toArray(new String[0]) : defaultValues;
  }

  public static boolean isNumber(String str) {
    if (str == null) {
      return false;
    }

    for (char c : str.toCharArray()) {
      if (c < '0' || c > '9') {
        return false;
      }
    }

    return true;

  }

  /**
   * Try to convert into a Number object. return defaultValue if not possible
   *
   * @param obj
   * @param defaultValue
   * @return defaultValue if this object cant be parsed into a Number
   */
  public static Number toNumber(Object obj, Number defaultValue) {
    if (obj == null) {
      return defaultValue;
    }
    // Number Cast (Long, Integer, Float are subtype of Number)
    Number val = null;

    if (obj instanceof Number) {
      val = ((Number) obj);
    } else if (obj instanceof Number[]) {
      val = (((Number[]) obj)).length > 0 ? (((Number[]) obj)[0]) : null;
    } else {
      try {
        val = NumberUtils.createNumber(toString(obj, null));
      } catch(NumberFormatException nfe) {
        logger.debug(obj + " is not a number: " + nfe.getMessage());
      }

    }

    return val != null ? val : defaultValue;

  }

  public static Number[] toNumberArray(Object obj, Number[] defaultValues) {
    if (obj == null) {
      return defaultValues;
    }

    List<Number> newList = new ArrayList<>();
    boolean notEmpty = false;
    Number value;
    if (obj instanceof Collection) {
      notEmpty = true;
      Collection c = (Collection) obj;
      int count = 0;
      for (Object o : c) {
        value = defaultValues == null || defaultValues.length <= count ? null : defaultValues[count];
        newList.add(toNumber(o, value));
        count++;
      }
    } else if (obj.getClass().isArray()) {
      notEmpty = true;
      Object objs[] = (Object[]) obj;
      int count = 0;
      for (Object o : objs) {
        value = defaultValues == null || defaultValues.length <= count ? null : defaultValues[count];
        newList.add(toNumber(o, value));
        count++;
      }
    } else {
      Number number = toNumber(obj, null);
      if (number != null) {
        notEmpty = true;
        newList.add(number);
      }
    }

    return notEmpty ? newList.toArray(new Number[0]) : defaultValues;
  }

  public static Integer toInteger(Object obj, Integer defaultValue) {
    if (obj == null) {
      return defaultValue;
    }

    Integer val = null;

    if (obj instanceof Integer) {
      val = ((Integer) obj);
    } else if (obj instanceof Integer[]) {
      val = (((Integer[]) obj)).length > 0 ? (((Integer[]) obj)[0]) : null;
    } else {
      try {
        val = NumberUtils.createInteger(toString(obj, null));
      } catch(NumberFormatException nfe) {
        logger.debug(obj + " is not an integer: " + nfe.getMessage());
      }

    }

    return val != null ? val : defaultValue;

  }

  public static int[] toIntArray(Object obj[], int defaultValue) {
    if (obj == null) {
      return null;
    }

    int[] result = new int[obj.length];
    for (int i = 0; i < obj.length; i++) {
      result[i] = toInt(obj[i], defaultValue);
    }
    return result;
  }

  public static int toInt(Object obj, int defaultValue) {
    if (isEmpty(obj)) {
      return defaultValue;
    }

    if (obj instanceof String) {
      try {
        return Integer.parseInt((String) obj);
      } catch(NumberFormatException nfe) {
        logger.debug("An NumberFormatException occured during String to int conversion", nfe);
      }
    }
    if (obj instanceof Integer) {
      return ((Integer) obj);
    }

    return defaultValue;
  }

  public static float toFloat(Object obj, float defaultValue) {
    if (isEmpty(obj)) {
      return defaultValue;
    }

    if (obj instanceof String) {
      try {
        return Float.parseFloat((String) obj);

      } catch(NumberFormatException nfe) {
        logger.debug("An NumberFormatException occured during String to float conversion", nfe);
      }
    }
    if (obj instanceof Float) {
      return ((Float) obj);
    }

    return defaultValue;
  }

  public static byte toByte(Object obj, byte defaultValue) {
    if (isEmpty(obj)) {
      return defaultValue;
    }

    if (obj instanceof String) {
      try {
        return Byte.parseByte((String) obj);

      } catch(NumberFormatException nfe) {
        logger.debug("An NumberFormatException occured during String to byte conversion", nfe);
      }
    }
    if (obj instanceof Byte) {
      return ((Byte) obj);
    }

    return defaultValue;
  }

  public static short toShort(Object obj, short defaultValue) {
    if (isEmpty(obj)) {
      return defaultValue;
    }

    if (obj instanceof String) {
      try {
        return Short.parseShort((String) obj);

      } catch(NumberFormatException nfe) {
        logger.debug("An NumberFormatException occured during String to short conversion", nfe);
      }
    }
    if (obj instanceof Short) {
      return ((Short) obj);
    }

    return defaultValue;
  }

  public static long toLong(Object obj, long defaultValue) {
    if (isEmpty(obj)) {
      return defaultValue;
    }

    if (obj instanceof String) {
      try {
        return Long.parseLong((String) obj);
      } catch(NumberFormatException nfe) {
        logger.debug("An NumberFormatException occured during String to long conversion", nfe);
      }
    }
    if (obj instanceof Long) {
      return ((Long) obj);
    }

    return defaultValue;
  }

  public static double toDouble(Object obj, double defaultValue) {
    if (isEmpty(obj)) {
      return defaultValue;
    }

    if (obj instanceof String) {
      try {
        return Double.parseDouble((String) obj);
      } catch(NumberFormatException nfe) {
        logger.debug("An NumberFormatException occured during String to double conversion", nfe);
      }
    }
    if (obj instanceof Double) {
      return ((Double) obj);
    }

    return defaultValue;
  }

  public static Double parseDouble(String str) {
    if (str == null) {
      return null;
    }
    Double result = null;
    try {
      String ret = str;
      if (str.indexOf(',') != -1 && (str.indexOf('.') != -1 || str.indexOf('\u00b7') != -1)) {
        ret = str.replace(",", "");
      }
      result = Double.parseDouble(ret//
          // espaces
          .replace(" ", "")//
          // séparateurs de milliers
          .replace("˙", "")//
          .replace("'", "")//
          .replace("·", ".")//
          .replace(",", "."));
    } catch(NumberFormatException nfe) {
    }

    return result;

  }

  public static char toChar(Object obj, char defaultValue) {
    if (isEmpty(obj)) {
      return defaultValue;
    }

    if (obj instanceof String) {
      return ((String) obj).charAt(0);
    }
    if (obj instanceof Character) {
      return ((Character) obj).charValue();
    }

    return defaultValue;
  }

  public static boolean toBoolean(Object obj, boolean defaultValue) {
    if (isEmpty(obj)) {
      return defaultValue;
    }

    if (obj instanceof String) {
      return Boolean.valueOf(((String) obj));
    }
    if (obj instanceof Boolean) {
      return ((Boolean) obj);
    }

    return defaultValue;
  }

  public static Date toDate(String str, String format, Locale l, Date defaultValue) {
    Date date = defaultValue;

    // Str is empty or null avoid it
    if (isEmpty(str)) {
      return date;
    }

    // transform
    SimpleDateFormat sdf = null;
    try {
      if (l == null) {
        if (isEmpty(format)) {
          sdf = new SimpleDateFormat();
        } else {
          sdf = new SimpleDateFormat(format);
        }
      } else {
        if (isEmpty(format)) {
          sdf = new SimpleDateFormat();
        } else {
          sdf = new SimpleDateFormat(format, l);
        }
      }
      date = sdf.parse(str);
    } catch(Exception ex) {
      logger.debug("An exception occured during String (" + str + ") to date (" + format + ") conversion ", ex);
    }

    return date;
  }

  // ~ Formate Size =================================================================

  /** The divisor between two size units. */
  static int    SIZE_UNIT_DIV = 1000;

  static String SIZE_UNIT[]   = { "", "K", "M", "G", "T", "P" };

  static NumberFormat SIZE_TWO_FRAC_DIGIT_NF;
  static {
    SIZE_TWO_FRAC_DIGIT_NF = NumberFormat.getInstance();
    SIZE_TWO_FRAC_DIGIT_NF.setMaximumFractionDigits(2);
  }

  /**
   * @see #formatFileSize(long, Locale)
   */
  public static String formatSize(long length, Locale userLocale) {

    // Format the size with 2 digits after the frac part
    NumberFormat nf = NumberFormat.getInstance(userLocale != null ? userLocale : Locale.ENGLISH);
    nf.setMaximumFractionDigits(2);

    // Test simple (if < 1 Ko : size in byte)
    if (length < SIZE_UNIT_DIV) {
      return nf.format(length) + SIZE_UNIT[0];
    }

    // Smart spread of values
    int unitIndex = 1;
    double len = length;
    while (unitIndex < SIZE_UNIT.length && len >= SIZE_UNIT_DIV) {
      len = len / SIZE_UNIT_DIV;
      unitIndex++;
    }

    return nf.format(len) + SIZE_UNIT[unitIndex - 1];
  }

  public static int FILE_SIZE_UNIT_DIV = 1024;

  static String FILE_SIZE_UNIT_HTML_BUNDLE_KEYS[] = new String[] { "file-size.bytes-html",
          "file-size.kilobytes-html", "file-size.megabytes-html",
          "file-size.gigabytes-html", "file-size.terabytes-html",
          "file-size.petabytes-html" };

  static String FILE_SIZE_UNIT_TEXT_BUNDLE_KEYS[] = new String[] { "file-size.bytes-text",
          "file-size.kilobytes-text", "file-size.megabytes-text",
          "file-size.gigabytes-text", "file-size.terabytes-text",
          "file-size.petabytes-text" };

  static ResourceBundle.Control PROPERTIES_ONLY_NO_FALLBACK_CONTROL = ResourceBundle.Control
          .getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES);

  static ResourceBundle ENGLISH_BUNDLE = ResourceBundle.getBundle(Util.class.getName(), java.util.Locale.ENGLISH, PROPERTIES_ONLY_NO_FALLBACK_CONTROL);

  public static String formatFileSize(long len) {
    return formatFileSize(len, java.util.Locale.getDefault(), false);
  }

  /**
   * Return a formated for a file size
   *
   * @param locale the locale used format number amd units
   * @return return a string with a readable unit. e.g
   */
  public static String formatFileSize(long len, Locale locale) {
    return formatFileSize(len, locale, true);
  }

  /**
   * Return a formated for a file size
   *
   * @param locale the locale used format number amd units
   * @param html when set to true use HTML charset not just text
   * @return return a string with a readable unit. e.g
   */
  public static String formatFileSize(long len, Locale locale, boolean html) {
    Locale userLocale = locale != null ? locale : Locale.ENGLISH;
    float signum = Math.signum(len);
    String elem[] = html ? getFileSizeUnitHTMLLabels(userLocale) : getFileSizeUnitLabels(userLocale);

    NumberFormat nf = NumberFormat.getInstance(userLocale);
    nf.setMaximumFractionDigits(2);

    // 0 case
    if (len == 0) {
      return nf.format(0) + " " + elem[0];
    }

    len = Math.abs(len);

    int unitIndex = (int) (Math.log(len) / Math.log(FILE_SIZE_UNIT_DIV));
    double ppSize = len / Math.pow(FILE_SIZE_UNIT_DIV, unitIndex);

    if (unitIndex > elem.length - 1) {
      ppSize = (long) (ppSize * Math.pow(FILE_SIZE_UNIT_DIV, unitIndex - elem.length + 1));
      unitIndex = elem.length - 1;
    }

    return nf.format(signum * ppSize) + " " + elem[unitIndex];
  }

  /**
   * Return the readable unit for a file size
   *
   * @param len the file size
   * @return return a array with two values that can be printed into an
   *         input text and a select value and a unit string to be sellected in the previous SELECT.
   */
  public static String[] getFileSizeWidgetElt(long len) {

    float signum = Math.signum(len);
    len = Math.abs(len);

    // Quick test
    int unitIndex = len == 0 ? 0 : (int) (Math.log(len) / Math.log(FILE_SIZE_UNIT_DIV));
    double ppSize = len / Math.pow(FILE_SIZE_UNIT_DIV, unitIndex);

    // elements to be extracted
    String elem[] = getFileSizeUnitLabels(java.util.Locale.ENGLISH);

    if (unitIndex > elem.length - 1) {
      ppSize = (long) (ppSize * Math.pow(FILE_SIZE_UNIT_DIV, unitIndex - elem.length + 1));
      unitIndex = elem.length - 1;
    }

    // Format number in english
    NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);
    nf.setMaximumFractionDigits(2);
    String size = nf.format(signum * ppSize);

    String unit = unitIndex == 0 ? "" : elem[unitIndex];
    return new String[] { size, unit };
  }

  /**
   * Return the file size at bytes
   *
   * @param str the file size value
   * @param units the file size unit
   * @return the file size in bytes
   */
  public static long convertFileSizeWidgetElt(String str, String units) {

    // quick test null string
    if (isEmpty(str) || "null".equalsIgnoreCase(str)) {
      return 0;
    }

    // Format number in english
    NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);
    nf.setMaximumFractionDigits(2);

    // read value
    double len;
    try {
      len = nf.parse(str).doubleValue();
    } catch(ParseException e) {
      logger.info(String.format("Cannot parse the file size widget value '%s %s'", str, units), e);
      len = -1;
    }

    // elements to be extracted
    String elem[] = getFileSizeUnitLabels(java.util.Locale.ENGLISH);

    // read units
    int unitIndex = 0;
    for (int i = 0; i < elem.length; i++) {
      if (elem[i].equals(units)) {
        unitIndex = i;
        break;
      }
    }

    // Format
    double ppSize = len * Math.pow(FILE_SIZE_UNIT_DIV, unitIndex);
    if (ppSize > Long.MAX_VALUE) {
      return -1;
    }

    return (long) ppSize;
  }

  /**
   * @param userLocale
   * @return the file size units labels, the first one (bytes) being empty
   * @see #getFileSizeUnitLabels(Locale)
   */
  public static String[] getFileSizeWidgetUnit(Locale userLocale) {
    ResourceBundle bundle =
        ResourceBundle.getBundle(Util.class.getName(), (userLocale != null ? userLocale
            : java.util.Locale.ENGLISH), PROPERTIES_ONLY_NO_FALLBACK_CONTROL);

    int len = FILE_SIZE_UNIT_TEXT_BUNDLE_KEYS.length;
    String elem[] = new String[len];
    elem[0] = "";
    for (int i = 1; i < len; i++) {
      elem[i] = bundle.getString(FILE_SIZE_UNIT_TEXT_BUNDLE_KEYS[i]);
    }
    return elem;
  }

  /**
   * Return the file size units labels that can be shown in text.
   *
   * @param userLocale the locale
   * @return an array of elements of each file size unit in the correct localed langauge
   */
  public static String[] getFileSizeUnitLabels(Locale userLocale) {
    ResourceBundle bundle =
        ResourceBundle.getBundle(Util.class.getName(), (userLocale != null ? userLocale
            : java.util.Locale.ENGLISH), PROPERTIES_ONLY_NO_FALLBACK_CONTROL);

    int len = FILE_SIZE_UNIT_TEXT_BUNDLE_KEYS.length;
    String elem[] = new String[len];
    for (int i = 0; i < len; i++) {
      elem[i] = bundle.getString(FILE_SIZE_UNIT_TEXT_BUNDLE_KEYS[i]);
    }
    return elem;
  }

  /**
   * Return the file size units labels that can be shown in HTML.
   *
   * @param userLocale the locale
   * @return an array of elements of each file size unit in the correct localed langauge
   */
  public static String[] getFileSizeUnitHTMLLabels(Locale userLocale) {
    ResourceBundle bundle =
        ResourceBundle.getBundle(Util.class.getName(), (userLocale != null ? userLocale
            : java.util.Locale.ENGLISH), PROPERTIES_ONLY_NO_FALLBACK_CONTROL);

    int len = FILE_SIZE_UNIT_HTML_BUNDLE_KEYS.length;
    String elem[] = new String[len];
    for (int i = 0; i < len; i++) {
      elem[i] = bundle.getString(FILE_SIZE_UNIT_HTML_BUNDLE_KEYS[i]);
    }
    return elem;
  }

  // ~^ Formate Size ================================================================

  // ~ Password generator =================================================================================

  public static String generatePassword() {
    return generatePassword(8);
  }

  public static String generatePassword(int len) {
    return PasswordGenerator.generateBasicPassword(len);
  }

  /**
   * use PasswordGenerator
   *
   * @param len the password length
   * @return a pronounceable password
   */
  public static String generatePronounceablePassword(int len) {
    return PasswordGenerator.generatePronounceablePassword(len);
  }

  // ~^ Password generator =================================================================================

  /* Parse StackTrace */

  public static String getStackTrace(Throwable t) {
    ByteArrayOutputStream errOut = new ByteArrayOutputStream(1024);
    PrintStream stream = new PrintStream(errOut);
    t.printStackTrace(stream);
    stream.close();
    String result = "";
    try {
      result = errOut.toString("UTF-8");
    } catch(UnsupportedEncodingException e) {
      // It is UTF-8 so this will never happen.
    }
    return result;
  }

  public static String getCurrentStackTrace() {
    StackTraceElement tab[] = Thread.currentThread().getStackTrace();
    StringBuffer result = new StringBuffer();
    String lineSep = System.getProperty("line.separator");
    for (StackTraceElement element : tab) {
      result.append(element + lineSep);
    }
    return result.toString();
  }

  /**
   * Force Garbage collector to work until the freeMemory() of the JVM is not growing any more.
   * Then call runFinalization() to run objects pending finalization. Stop if timeout is reached
   *
   * @param timeout: time before stopping the gc
   * @return True if the gc was finished before the timeout was reached
   */
  public static boolean forceFullGarbageCollection(long timeout) {
    Runtime rt = Runtime.getRuntime();

    long start = System.currentTimeMillis();

    // Ask the JVM to collect, and if other process launch gc, it should wait.
    long oldFreeMemory = 0;
    long freeMemory = rt.freeMemory();

    // Loop with 1/2 secs breaks
    do {
      oldFreeMemory = freeMemory;
      rt.gc();
      freeMemory = rt.freeMemory();

      // check timeout and don't hang forever
      if ((System.currentTimeMillis() - start) > timeout) {
        return false;
      }

      try {
        Thread.sleep(500);
      } catch(InterruptedException ie) {
        // Do nothing
      }
    } while (freeMemory > oldFreeMemory);

    // JVM has collected everything, run finalizers now.
    rt.runFinalization();
    return true;
  }

  // /////////////////////////////////////////////////////////////////////////////////////////////////////:

  /**
   * @param obj
   * @return class short name of obj
   */
  public static String getClassShortName(Object obj) {
    if (obj == null) {
      return null;
    }
    return getClassShortName(obj.getClass().getName());
  }

  /**
   * @param clazz
   * @return class short name of clazz
   */
  public static String getClassShortName(Class clazz) {
    if (clazz == null) {
      return null;
    }
    return getClassShortName(clazz.getName());
  }

  /**
   * @param name
   * @return class name wihtout package name
   */
  public static String getClassShortName(String name) {
    if (name == null) {
      return null;
    }

    int dotIndex = name.lastIndexOf(".");

    return dotIndex == -1 ? name : name.substring(dotIndex + 1);
  }

  public static Set<String> getClassFiles(String webInf, String className, boolean includeSources) {

    // Extract Short name (the package path keeps its trailing slash)
    int shortNameStart = className.lastIndexOf('.') + 1;
    String classShortName = shortNameStart >= 0 ? className.substring(shortNameStart) : className;
    className = className.replace('.', '/');
    String packageName = shortNameStart >= 0 ? className.substring(0, shortNameStart) : className;

    File pck = new File(webInf + "/WEB-INF/classes/" + packageName);
    String list[] = pck.list();
    Set<String> relativePaths = new HashSet<>(5);

    if (!pck.exists()) {
      return relativePaths;
    }

    // WebApp relative
    relativePaths.add("WEB-INF/classes/" + className + ".class");

    for (String classFile : list) {
      if (classFile.startsWith(classShortName + "$")) {
        relativePaths.add("WEB-INF/classes/" + packageName + classFile);
      }
    }

    if (includeSources) {
      relativePaths.add("WEB-INF/classes/" + className + ".java");
    }

    return relativePaths;
  }

  /**
   * @param webInf
   * @param askedPackageName
   * @param includeSources
   * @param excludePattern
   * @return all classes matching the given package
   *         pattern include java classes (in src folder) if necessary
   */
  public static Set<String> getPackageClassFiles(String webInf, String askedPackageName, boolean includeSources, String excludePattern) {

    String packageName = askedPackageName.replace('.', '/');

    File pck = new File(webInf + "/WEB-INF/classes/" + packageName);
    Set<String> relativePaths = new HashSet<>();

    if (!pck.exists()) {
      return relativePaths;
    }

    // exclude pattern
    if (notEmpty(excludePattern) && PATH_MATCHER.match(excludePattern, packageName)) {
      return relativePaths;
    }

    File[] list = pck.listFiles(new FileFilter() {

      @Override
      public boolean accept(File pathname) {
        // exclude java classes
        return !pathname.getName().endsWith(".java");
      }

    });

    if (list == null || list.length == 0) {
      return relativePaths;
    }

    for (File classFile : list) {
      String name = classFile.getName();
      if (classFile.isDirectory()) {
        Set<String> subPaths = getPackageClassFiles(webInf, packageName + "/" + name, includeSources, excludePattern);
        relativePaths.addAll(subPaths);
        continue;
      }

      // WebApp relative
      relativePaths.add("WEB-INF/classes/" + packageName + "/" + name);
      if (includeSources) {
        String shortName = name.substring(0, name.lastIndexOf('.'));
        if (shortName.indexOf("$") == -1 && name.endsWith(".class")) {
          relativePaths.add("WEB-INF/classes/" + packageName + "/" + shortName + ".java");
        }
      }

    }

    return relativePaths;
  }

  public static String getClassNameFromFilename(String resourceName) {

    if (isEmpty(resourceName)) {
      return null;
    }

    if (!resourceName.endsWith(".class")) {
      return null;
    }
    resourceName = resourceName.replace('/', '.');
    return resourceName.substring(0, resourceName.length() - 6);
  }

  /**
   * @param c1
   * @param c2
   * @return the first class or interface common to c1 and c2. If
   *         c1 or c2 are interfaces, the method uses a "loose comparison". See the
   *         example below :
   *         <p/>
   *         <code>
   *         Class A // Class Cactus // Class B //Implements Cactus C implements Cactus or B D implements A,B
   *         </code>
   *         <p/>
   *         <code>
   *         new C(); new D(); getFirstCommonClass(C.class,D.class) returns Cactus.class
   *         </code>
   */
  public static Class getFirstCommonClass(Class c1, Class c2) {

    if (c2 == null) {
      return c1;
    }

    // Already the same class or candidate is superclass of the given one
    if (c1.isAssignableFrom(c2)) {
      return c1;
    }

    // Check for interface
    Class<?>[] interfaces = c1.getInterfaces();
    for (Class<?> clazz : interfaces) {
      if (clazz.isAssignableFrom(c2)) {
        return clazz;
      }
    }

    return getFirstCommonClass(c1.isInterface() ? Object.class : c1.getSuperclass(), c2);
  }

  /**
   * This methods return a list of all class of inheritance , from classToProcess to rootClass.
   *
   * @param classToProcess is the first class to be is in the list.
   * @param rootClass is the topward limit of the class inheritance.
   * @param includeClassToProcess if the classToProcess is in the list.
   * @param includeRootClass if the rootClass is in the list.
   */
  public static List getSuperclassList(Class classToProcess, Class rootClass, boolean includeClassToProcess, boolean includeRootClass) {
    ArrayList list = new ArrayList();

    if (includeClassToProcess) {
      list.add(classToProcess);
    }

    Class tmpClass = classToProcess.getSuperclass();
    while (tmpClass != Object.class) {

      if (tmpClass == rootClass) {
        break;
      }

      // add the class to the class list
      list.add(tmpClass);

      // Get New superclass
      tmpClass = tmpClass.getSuperclass();
    }

    // add last root class
    if (includeRootClass) {
      list.add(rootClass);
    }

    return list;

  }

  /**
   * Escape HTML string.
   * <p/>
   *
   * @param text is the String that will be escape
   * @return
   *         The escape String e.g "a <b>" => "a &lt;b&gt;"
   */
  public static String escapeHtml(String text) {
    if (text == null) {
      return "";
    }

    StringBuffer buf = new StringBuffer(text.length() + 1024);
    int len = text.length();
    for (int i = 0; i < len; i++) {
      char c = text.charAt(i);
      switch (c) {
        case '&':
          buf.append("&amp;");
          break;
        case '<':
          buf.append("&lt;");
          break;
        case '>':
          buf.append("&gt;");
          break;
        case '"':
          buf.append("&quot;");
          break;
        default:
          buf.append(c);
          break;
      }
    }

    return buf.toString();
  }

  public static int indexOf(Object o, Object[] array) {
    if (o == null) {
      for (int i = 0; i < array.length; i++) {
        if (array[i] == null) {
          return i;
        }

      }
    } else {
      for (int i = 0; i < array.length; i++) {
        if (o.equals(array[i])) {
          return i;
        }

      }
    }
    return -1;
  }

  public static boolean hasAppenderDefined(Logger logger) {
    if (logger == null) {
      return false;
    }

    Enumeration e = logger.getAllAppenders();
    if (e.hasMoreElements()) {
      return true;
    }

    Category parent = logger.getParent();
    if (parent != null && parent instanceof Logger) {
      return hasAppenderDefined((Logger) parent);
    } else {
      return false;
    }
  }

  public static boolean validateRegexp(String pattern) {
    if (notEmpty(pattern)) {
      try {
        Pattern.compile(pattern);
      } catch(PatternSyntaxException pse) {
        return false;
      }
    }

    return true;
  }

  /**
   * Reduce the blank lines of text: trailing white spaces are removed and more than one
   * consecutive blank line is reduced to a single one.
   *
   * @param str text to be cleaned. Can be null
   * @return text cleaned. Return empty string if param is null or empty.
   */
  public static String reduceBlankLines(String str) {

    if (isEmpty(str)) {
      return "";
    }

    return str.replaceAll("([ \\t\\x0B\\f]*(\\r\\n|[\\n\\r]))", "\n")
        .replaceAll("[ \\t\\x0B\\f]*$", "")
        .replaceAll("[\\n\\r]{3,}", "\n\n");

  }

  static final String alphabet = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";

  /**
   * Generate a random String value with each character is generated with the
   * alphabet defined by the constant alphabet.
   *
   * @param length of the returned String
   * @return random String object
   */
  public static String randomString(int length) {

    if (length < 1) {
      return "";
    }

    StringBuilder builder = new StringBuilder(length);
    Random rand = new Random();

    int alphSize = alphabet.length();
    for (int i = 0; i < length; i++) {
      int index = (int) (rand.nextDouble() * alphSize);

      builder.append(alphabet.charAt(index));
    }

    return builder.toString();

  }

  /**
   * @see #exec(String[])
   */
  public static int exec(final List<String> command) throws IOException, InterruptedException {
    return exec(command.toArray(new String[0]), (OutputStream) null, (OutputStream) null);
  }

  /**
   * Attempt to exec a shell command. This method waits until the exec'd
   * command is finished.
   * <p/>
   *
   * @param command A specification of a system command to execute and an
   *          array of arguments.
   * @return The exit status of the command. Typically, 0 indicates a normal
   *         termination.
   */
  public static int exec(final String... command) throws IOException, InterruptedException {
    return exec(command, (OutputStream) null, (OutputStream) null);
  }

  /** Attempt to run a shell command. This method waits until the exec'd
   * command is finished.
   * <p/>
   *
   * @param command A specification of a system command to execute and an
   *          array of arguments.
   * @param outStream stdout from the command is written on this stream
   * @param errStream stderr from the command is written on this stream
   * @return The exit status of the command. Typically, 0 indicates a normal
   *         termination.
   */
  public static int exec(final String command[], OutputStream outStream, OutputStream errStream) throws IOException, InterruptedException {

    // Ignore if null pointer is given as commands.
    if (command == null) {
      return Integer.MIN_VALUE;
    }

    Process p = Runtime.getRuntime().exec(command);

    StreamGobbler stderrGobbler = new StreamGobbler("Util-StdErrGobbler", p.getErrorStream(), errStream);
    StreamGobbler stdoutGobbler = new StreamGobbler("Util-StdOutGobbler", p.getInputStream(), outStream);
    Thread stderrThread = new Thread(stderrGobbler, "Util-StdErrGobbler");
    stderrThread.start();
    stdoutGobbler.run();
    stderrThread.join();

    return p.waitFor();

  }

  /**
   * Attempt to run a shell command. This method waits until the exec'd
   * command is finished.
   * <p/>
   *
   * @param command A specification of a system command to execute and an
   *          array of arguments.
   * @param outStream stdout from the command is written on this builder
   * @param errStream stderr from the command is written on this builder
   * @return The exit status of the command. Typically, 0 indicates a normal
   *         termination.
   */
  public static int exec(final String command[], StringBuilder outStream, StringBuilder errStream) throws IOException, InterruptedException {

    // Ignore if null pointer is given as commands.
    if (command == null) {
      return Integer.MIN_VALUE;
    }

    Process p = Runtime.getRuntime().exec(command);

    StreamGobbler stderrGobbler = new StreamGobbler("Util-StdErrGobbler", p.getErrorStream(), errStream);
    StreamGobbler stdoutGobbler = new StreamGobbler("Util-StdOutGobbler", p.getInputStream(), outStream);
    Thread stderrThread = new Thread(stderrGobbler, "Util-StdErrGobbler");
    stderrThread.start();
    stdoutGobbler.run();
    stderrThread.join();

    return p.waitFor();

  }

  /**
   * @param classes
   * @return first inherited class
   */
  public static Class<?> getCommonSuperClass(@SuppressWarnings("unchecked") Class<?>... classes) {
    Class<?> commonSuperClass = classes[0];
    for(Class clazz: classes){
      commonSuperClass = internalGetCommonSuperClass(commonSuperClass, clazz);
    }

    return commonSuperClass;
  }

  private static Class<?> internalGetCommonSuperClass(Class<?> c1, Class<?> c2) {
    if (c1 == c2) {
      return c1;
    }

    if (c1 == null || c2 == null) {
      return null;
    }

    if (!c1.isArray() && c1.isAssignableFrom(c2)) {
      return c1;
    }

    if (!c2.isArray() && c2.isAssignableFrom(c1)) {
      return c2;
    }

    if (!c1.isInterface() && !c2.isInterface()) {
      return getCommonSuperClass(c1.getSuperclass(), c2.getSuperclass());
    }

    return Object.class;
  }


  /** The UTF-8 charset. */
  private static Charset utf8Charset = null;

  /**
   * Get the UTF-8 charset.
   *
   * @return
   *   The UTF-8 charset.
   */
  private static Charset getUtf8Charset() {
    if (utf8Charset == null) {
      utf8Charset = Charset.forName("UTF-8");
    }

    return utf8Charset;
  }

  /**
   * Encode the given string into a sequence of bytes using the UTF-8 charset,
   * storing the result into a new byte array.
   *
   * @param string
   *          The String to encode into bytes.
   * @return
   *          The encoded bytes.
   */
  public static byte[] getBytesUtf8(String string) {
    final ByteBuffer byteBuffer = getUtf8Charset().encode(string);
    final byte[] result = new byte[byteBuffer.remaining()];
    byteBuffer.get(result, 0, result.length);
    return result;
  }

  /**
   * Constructs a new <code>String</code> by decoding the specified array of
   * bytes using the UTF-8 charset.
   *
   * @param bytes
   *   The bytes to be decoded into characters.
   * @return
   *   A new <code>String</code> decoded from the specified array of bytes using
   *   the UTF-8 charset.
   */
  public static String getStringUtf8(byte[] bytes) {
    return getUtf8Charset().decode(ByteBuffer.wrap(bytes)).toString();
  }

  /**
   * Splits the given collection in several buckets of (relatively) uniform size according to the expected
   * bucketSize.
   *
   * @param <T>
   *          the type of object in the collection
   * @param col
   *          the collection to be split
   * @param bucketSize
   *          the maximum size of the buckets. If bucketSize is less or equal to 0 then the list will be returned
   *          with a single bucket containing all the objects of the collection (assuming the collection is not
   *          null/empty).
   * @return the new set containing sets (buckets) of values.
   */
  public static <T> Set<Set<T>> getBatchSet(Collection<T> col, int bucketSize) {
    final int totalBucketSize = bucketSize <= 0 ? Integer.MAX_VALUE : bucketSize;
    Set<Set<T>> buckets = new LinkedHashSet<>();
    Set<T> bucket = new LinkedHashSet<>();

    if (col != null) {
      int count = 0;
      for (T elt : col) {
        bucket.add(elt);
        count++;
        if (count % totalBucketSize == 0) {
          buckets.add(bucket);
          bucket = new LinkedHashSet<>();
        }
      }
    }

    // Add the last bucket
    if (!bucket.isEmpty() || buckets.isEmpty()) {
      buckets.add(bucket);
    }

    return buckets;
  }

  /**
   * Return the sum of the default values of the given {@link Collection}.
   *
   * @param col
   *          the {@link Collection} to sum
   * @return
   * the sum of values contained in the given {@link Collection}, 0 if <code>col</code> is empty or <code>null</code>
   */
  public static double sum(Collection<? extends Number> col) {
    if (col == null) {
      return 0;
    }

    double result = 0;
    for (Number number : col) {
      result += number.doubleValue();
    }
    return result;
  }

  /**
   * Return the mean value of values contained in a {@link Collection} according to their {@link Number}.doubleValue().
   *
   * @param col
   * a non null {@link Collection} of {@link Number}.
   * @return
   * 0 if collection is null
   * @see Number#doubleValue()
   * @see Collection#size()
   */
  public static double mean(Collection<? extends Number> col) {
    if (col == null) {
      return 0;
    }

    double result = 0;
    for (Number number : col) {
      result += number.doubleValue();
    }
    return result / getSize(col);
  }

  /**
   * Slice a list into sub list of size numberPerSlice.
   * Each slice has numberPerSlice element (except last one that may has less element)
   * <p>
   * For instance, sliceList([1,2,3,4,5],2) => [[1,2],[3,4],[5]]
   * </p>
   *
   * @param <T> deals with any kind of object
   *
   * @param list
   *          to be sliced
   * @param sliceSize
   *          the slice size. The last slice can have a  size inferior to the sliceSize
   * @return a list of slices, or null if the list is empty or the slice size is lower than 1.
   */
  public static <T> List<List<T>> sliceList(List<T> list, int sliceSize) {
    if(sliceSize < 1 || getSize(list) == 0) {
      return null;
    }

    int size = list.size();
    List<List<T>> slices = new ArrayList<>();
    for (int i = 0; i < size; i += sliceSize) {
      List<T> slice = list.subList(i, Math.min(size, i + sliceSize));
      ArrayList<T> newSlice = new ArrayList<>(slice);
      slices.add(newSlice);
    }
    return slices;
  }

  public static String map2json(Map map) {
    try {
      if (map == null) {
        return null;
      } else if (map.size() == 0) {
        return "{}";
      } else {
        return objectWriter.writeValueAsString(map);
      }
    } catch (Exception ex) {
      logger.debug("serializeDBMLMap: An exception occured with map: " + map, ex);
      return null;
    }
  }

  public static Map json2map(String s) {
    try {
      if (s == null) {
        return null;
      } else if ("{}".equals(s)) {
        return new HashMap();
      } else{
        return objectReader.readValue(s);
      }
    } catch (Exception ex) {
      logger.debug("serializeDBMLMap: An exception occured with json: " + s, ex);
      return null;
    }
  }

  /**
   * Test if each string in the given array is a valid email.
   *
   * @param values
   *          the value to test
   * @return
   *          true if the value is null/empty or is a valid email
   * @see #isValidEmail(String)
   */
  public static boolean isValidEmail(String[] values) {
    return Util.isValidString(values, Util::isValidEmail);
  }

  /**
   * Test if the given string is a valid email.
   *
   * @param email
   *          the email to test
   * @return true if and only if the argument is null, an empty
   *         string or a valid email.
   */
  public static boolean isValidEmail(String email) {
    return isEmpty(email) || MailUtil.checkEmail(email);
  }

  /**
   * @param emails
   *          the collection of email to test, can be null
   * @return
   *          true if emails is null or all entries are valid email
   *          false otherwise
   * @see #isValidEmail(String[])
   */
  public static boolean isValidEmail(Collection<String> emails) {
    return Util.isValidEmail(emails != null ? emails.toArray(new String[0]) : null);
  }

  /**
   * Test if map values are a valid email.
   *
   * @param map
   *          the email to test
   * @return true if the map values are null,
   *         empty or contains valid emails.
   */
  public static boolean isValidEmail(Map map) {
    return Util.isValidString(map, Util::isValidEmail);
  }

  /**
   * Test if the given string values are valid url
   *
   * @param values
   *          the values to test, can be null or empty
   * @return
   *          true if the value is null or is a valid URL
   * @see #isValidUrl(String)
   * @see #checkValidUrl(String)
   */
  public static boolean isValidUrl(String[] values) {
    return Util.isValidString(values, Util::checkValidUrl);
  }

  /**
   * Test if the given url is valid
   *
   * @param str
   *          the value to test
   * @return
   *          true if the value is null or is a valid URL
   * @see #checkValidUrl(String)
   */
  public static boolean isValidUrl(String str) {
    return Util.isValidUrl(str != null ? new String[] { str } : null);
  }

  /**
   * @param urls
   *          the collection of url to test, can be null
   * @return
   *          true if urls is null or all entries are valid url
   *          false otherwise
   * @see #isValidUrl(String[])
   */
  public static boolean isValidUrl(Collection<String> urls) {
    return Util.isValidUrl(urls != null ? urls.toArray(new String[0]) : null);
  }

  /**
   * Test if the given values in the map are a valid URL.
   *
   * @param values is a map of name,ha
   * @return
   *          true if map is null, or values are null,
   *          or contains valid url elements
   * @see #isValidString(Map, Predicate)
   * @see #checkValidUrl(String)
   */
  public static boolean isValidUrl(Map values) {
    return Util.isValidString(values, Util::checkValidUrl);
  }

  /**
   * Test if the given URI values are valid
   *
   * @param values
   *          the value to test
   * @return
   *          true if the value is null or is a valid URI
   * @see #isValidUri(String)
   */
  public static boolean isValidUri(String[] values) {
    return Util.isValidString(values, Util::checkValidUri);
  }

  /**
   * Test if the given uri is valid
   *
   * @param str
   *          the value to test
   * @return
   *          true if the value is null or is a valid URI
   * @see #checkValidUri(String)
   */
  public static boolean isValidUri(String str) {
    return Util.isValidUri(str != null ? new String[] { str } : null);
  }

  /**
   * @param uris
   *          the collection of uri to test, can be null
   * @return
   *          true if uris is null or all entries are valid uri
   *          false otherwise
   * @see #isValidUri(String[])
   */
  public static boolean isValidUri(Collection<String> uris) {
    return Util.isValidUri(uris != null ? uris.toArray(new String[0]) : null);
  }

  /**
   * Test if the given values in the map are a valid URI.
   *
   * @param values is a map of name,ha
   * @return
   *          true if map is null, or values are null,
   *          or contains valid uri elements
   * @see #isValidString(Map, Predicate)
   * @see #checkValidUri(String)
   */
  public static boolean isValidUri(Map values) {
    return Util.isValidString(values, Util::checkValidUri);
  }

  /**
   * Run the predicate on the given single value.
   *
   * @param url
   *          the url to check
   * @param predicate
   *          the predicate to test with the url string
   * @return
   *          true if and only if the argument is null, an empty string or the predicate test is true.
   */
  public static boolean isValidString(String url, Predicate<String> predicate) {
    return isEmpty(url) || predicate.test(url);
  }

  /**
   * Run the predicate on the given array of string values.
   *
   * @param urls
   *          the urls to check
   * @param predicate
   *          the predicate to test with the url string
   * @return
   *          true if and only if the argument is null, or each value is empty or passes the predicate test.
   */
  public static boolean isValidString(String[] urls, Predicate<String> predicate) {
    if (urls == null) {
      return true;
    }
    for (String url : urls) {
      if (!Util.isValidString(url, predicate)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Run the predicate on the given collection values (String object only).
   *
   * @param col
   *          the values to test
   * @param predicate
   *          the predicate to test with the url string
   * @return
   *          true if and only if the argument is null, or each value is empty or passes the predicate test.
   */
  public static boolean isValidString(Collection<String> col, Predicate<String> predicate) {
    return Util.isValidString(col != null ? col.toArray(new String[0]) : null, predicate);
  }

  /**
   * Run the predicate on the given map values.
   * <br>
   * It will manage values of type: String, String[] or Collection of String.
   *
   * @param map
   *          the map containing values
   * @param predicate
   *          the predicate to test with the values
   * @return
   *          true if and only if the argument is null,
   *          or if all values in the map are compatible with the predicate.
   * @see #isValidString(String, Predicate)
   * @see #isValidString(String[], Predicate)
   * @see #isValidString(Collection, Predicate)
   */
  public static boolean isValidString(Map map, Predicate<String> predicate) {
    if (map == null) {
      return true;
    }
    for (Object value : map.values()) {
      if (value instanceof String) {
        if (!Util.isValidString((String) value, predicate)) {
          return false;
        }
        continue;
      }
      if (value instanceof String[]) {
        if (!Util.isValidString((String[]) value, predicate)) {
          return false;
        }
        continue;
      }
      if (value instanceof Collection) {
        if (!Util.isValidString((Collection<String>) value, predicate)) {
          return false;
        }
        continue;
      }
    }
    return true;
  }

  public static final String URL_VALIDATOR_AUTHORITY_REGEX = "com.daldator.util.Util.URL_VALIDATOR_AUTHORITY_REGEX";

  /**
   * @param url
   *          the url to test
   * @return
   *         true if the URL is valid
   */
  private static boolean checkValidUrl(String url) {
    if (url == null) {
      return false;
    }
    UrlValidator urlValidator;
    String authorityRegex = System.getProperty(Util.URL_VALIDATOR_AUTHORITY_REGEX);
    if (Util.notEmpty(authorityRegex)) {
      RegexValidator authorityValidator = new RegexValidator(authorityRegex);
      urlValidator = new UrlValidator(authorityValidator, URL_VALIDATOR_OPTIONS);
    } else {
      urlValidator = new UrlValidator(URL_VALIDATOR_OPTIONS);
    }
    if (url.startsWith("http")) {
      return urlValidator.isValid(url);
    } else {
      // relative url: validate it against a dummy absolute base url
      return urlValidator.isValid("http://a.com/" + url);
    }
  }

  private static boolean checkValidUri(String uri) {
    try {
      new URI(uri);
      return true;
    } catch(URISyntaxException e) {
      return false;
    }
  }
  /**
   * Reduce the given string so that it matches database column of type VARCHAR(255).
   *
   * @return
   * null if string is null, the same string if length <= 255, else a new reduced string.
   */
  public static String truncateVarchar(String value) {
    if (getSize(value) <= 255) {
      return value;
    }

    return value.substring(0, 255);
  }

  /**
   * Truncate all the String values of the given list.
   *
   * @param list
   * @return
   * the same list with modified values.
   */
  public static List<String> truncateVarchar(List<String> list) {
    if (list == null) {
      return list;
    }

    for (int i=0;i<list.size();i++){
      list.set(i,truncateVarchar(list.get(i)));
    }

    return list;
  }

  /**
   * Truncate all the String values of the given set.
   *
   * @param set
   * @return
   * the same set with modified values.
   */
  public static Set<String> truncateVarchar(Set<String> set) {
    if (set == null) {
      return set;
    }

    Set<String> newElts = new HashSet<>();

    for (Iterator<String> i = set.iterator(); i.hasNext();){

      String value = i.next();
      String truncated = truncateVarchar(value);
      if (value != truncated){
        i.remove();
        newElts.add(truncated);
      }

    }
    set.addAll(newElts);
    return set;
  }

}
