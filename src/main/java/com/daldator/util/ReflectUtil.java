package com.daldator.util;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.lang3.ClassUtils;
import org.apache.commons.lang3.reflect.MethodUtils;
import org.apache.log4j.Logger;

/**
 * Utility class for introspection.
 */
public class ReflectUtil {

  public static final String REVISION = "$Revision: 129678 $";

  private static final Logger logger = Logger.getLogger(ReflectUtil.class);

  /**
   * A boolean field named "isX" gets "is" plus the recapitalized rest, so it avoids "getIsX".
   * Other fields, including Boolean wrapper fields, get "get" plus the recapitalized name.
   */
  public static String getGetterMethodName(Field field) {
    String fName = field.getName();
    String mName;
    if (field.getType() == boolean.class && fName.startsWith("is")) {
      mName = "is" + Util.recapitalize(fName.substring(2));
    } else {
      mName = "get" + Util.recapitalize(fName);
    }
    return mName;
  }

  /**
   * Declared fields are searched, so non-public ones are found too. The search walks up the
   * superclasses and returns null when none declares the name.
   */
  public static Field getField(Class<?> c, String fieldName) {
    Class clazz = c;
    while (clazz != null) {
      try {
        return clazz.getDeclaredField(fieldName);
      } catch (NoSuchFieldException nsfe) {
        clazz = clazz.getSuperclass();
      }
    }

    if (logger.isDebugEnabled()) {
      logger.debug("Field [" + fieldName + "] not found in class [" + c + "]");
    }

    return null;
  }

  // ---------------------------------------------------------------------------
  // Field Get
  // ---------------------------------------------------------------------------

  public static Object getFieldValue(Object o, Field field) {
    Object res = null;
    try {
      // Non-public fields are read only through their getter. Public fields are read directly and
      // fall back to the getter on IllegalAccessException. Any other failure is logged and yields
      // null.
      if (!Modifier.isPublic(field.getModifiers())) {
        return fieldGetter(o, field);
      }
      try {
        res = field.get(o);
      } catch (IllegalAccessException nae) {
        // fall back on the getter
        return fieldGetter(o, field);
      }
    } catch (Exception e) {
      logger.warn("Field: " + field + " is not accessible for Class " + o.getClass().getName(), e);
      return null;
    }
    return res;
  }

  /**
   * Only no-argument getters are tried. A missing getter, or one that throws, moves the search to
   * the superclass. The result is null when no class in the chain succeeds.
   */
  public static Object fieldGetter(Object o, Field field) {
    Object res = null;

    String mName = getGetterMethodName(field);
    Class c = o.getClass();
    // look for getter through all complete class hierarchy.
    while (c != null) {
      try {
        res = c.getDeclaredMethod(mName, (Class[]) null).invoke(o, (Object[]) null);
        break;
      } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException nsme) {
        // ignore it and look within superclass
        c = c.getSuperclass();
      }
    }

    return res;
  }

  // ---------------------------------------------------------------------------
  // Field Set
  // ---------------------------------------------------------------------------

  public static String getSetterMethodName(Field field) {
    String fName = field.getName();
    String mName;
    // A boolean "isX" field maps to "set" plus the recapitalized "X", never "setIsX".
    if (field.getType() == boolean.class && fName.startsWith("is")) {
      mName = "set" + Util.recapitalize(fName.substring(2));
    } else {
      mName = "set" + Util.recapitalize(fName);
    }
    return mName;
  }

  public static void setFieldValue(Object o, Field field, Object value) {
    if (logger.isDebugEnabled()) {
      logger.debug("setFieldValue(" + o.getClass() + ", " + field.getName() + ", " + value + ")");
    }

    // Non-public fields always go through the setter, even with a null value. For public fields, a
    // null value is skipped and the field keeps its value.
    if (!Modifier.isPublic(field.getModifiers())) {
      fieldSetter(o, field, value);
      return;
    }

    try {
      if (value != null) {
        field.set(o, value);
      }
    } catch (IllegalAccessException e) {
      fieldSetter(o, field, value);
    }
  }

  public static void fieldSetter(Object o, Field field, Object value) {

    Class type = field.getType();
    String mName = getSetterMethodName(field);
    if (logger.isDebugEnabled()) {
      logger.debug("fieldSetter: method: " + mName);
    }

    Class[] paramType = new Class[] { type };
    Class valueClass = (value != null) ? value.getClass() : ClassUtils.primitiveToWrapper(type);
    // The argument array takes its component type from the value's class, or from the field type
    // (its wrapper for a primitive) when the value is null.
    Object[] paramValue = (Object[]) Array.newInstance(valueClass, 1);
    paramValue[0] = value;

    if (logger.isDebugEnabled()) {
      logger.debug("invoke: " + mName + "(" + type + ":" + paramValue[0] + ")");
    }

    Class c = o.getClass();
    // look for setter through all complete class hierarchy.
    while (c != null) {
      // The setter is looked up with the exact field type first. Every failure falls through to
      // the superclass, so nothing is reported when no setter works.
      try {
        c.getDeclaredMethod(mName, paramType).invoke(o, paramValue);
        break;
      } catch (NoSuchMethodException nsme) {
        // for a primitive field, try a setter taking the wrapper type
        if ((value != null) && type.isPrimitive()) {
          // For a primitive field with a non-null value, a setter taking the wrapper type is also
          // accepted.
          try {
            c.getDeclaredMethod(mName, ClassUtils.primitiveToWrapper(type)).invoke(o, paramValue);
            break;
          } catch (NoSuchMethodException e) { // NOPMD

          } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) { // NOPMD

          }
        }

        // ignore it and look within superclass
        c = c.getSuperclass();
      } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
        // ignore it and look within superclass
        c = c.getSuperclass();
      }
    }

  }

  // ---------------------------------------------------------------------------
  // Introspection
  // ---------------------------------------------------------------------------

  /**
   * Returns a map with the object's class fields.
   * 
   * @param o the object whose fields are to be listed and read
   * @return an hash map containing the names and values of all the object's
   *         fields.
   */
  public static Map introspectFields(Object o) {
    // Keys are field names, sorted by the TreeMap.
    return introspectFields(o, introspectFields(o.getClass()));
  }

  /**
   * Returns a map with the class fields.
   * 
   * @param clazz the class whose fields are to be listed
   * @return an hash map containing the fields of the class
   */
  public static Map introspectFields(Class clazz) {
    // Subclasses are visited first. A superclass field with the same name is put later and
    // replaces the entry, so shadowed names map to the topmost declaring class.
    Map fields = new TreeMap();
    // Walk up the superclass chain:
    for (Class c = clazz; c != Object.class; c = c.getSuperclass()) {
      // Look for anything in this class:
      Field[] declaredFields = c.getDeclaredFields();
      for (int i = 0; i < declaredFields.length; i++) {
        // Get the field, check visibility:
        Field field = declaredFields[i];
        int modifiers = field.getModifiers();
        // Transient and static fields are left out.
        if (Modifier.isTransient(modifiers) || Modifier.isStatic(modifiers)) {
          continue;
        }
        fields.put(field.getName(), field);
      }
    }
    return fields;
  }

  /**
   * Returns a map of fields with their values for the given object.
   * 
   * @param o the object whose fields are to be listed and read
   * @param fieldMap an hash map containing the names and associated fields of
   *          the object's class
   * @return an hash map containing the names and values of all the object's
   *         fields.
   */
  public static Map introspectFields(Object o, Map fieldMap) {
    // A null object yields an empty map. Unreadable fields map to null.
    Map fields = new TreeMap();
    if (o == null) {
      return fields;
    }
    for (Iterator iter = fieldMap.entrySet().iterator(); iter.hasNext();) {
      Map.Entry entry = (Map.Entry) iter.next();
      Object fieldName = entry.getKey();
      Field field = (Field) entry.getValue();
      Object value = getFieldValue(o, field);
      fields.put(fieldName, value);
    }
    return fields;
  }

  // ---------------------------------------------------------------------------
  // Copy Fields
  // ---------------------------------------------------------------------------

  /**
   * Return all declared fields (including inherited ones) of the specified
   * class.
   */
  public static Field[] getAllFields(Class<?> classe) {
    // The list holds the superclasses, including Object, followed by the class itself.
    List<Class<?>> classes = getAllSuperclasses(classe);
    classes.add(classe);
    return getAllFields(classes);
  }

  private static Field[] getAllFields(List<Class<?>> classes) {
    // The HashSet leaves the order undefined. Same-named fields from different classes are both
    // kept, because Field equality includes the declaring class.
    Set<Field> fields = new HashSet<>();
    for (Class<?> clazz : classes) {
      fields.addAll(Arrays.asList(clazz.getDeclaredFields()));
    }
    return fields.toArray(new Field[fields.size()]);
  }

  private static List<Class<?>> getAllSuperclasses(Class<?> cls) {
    List<Class<?>> classes = new ArrayList<>();
    Class<?> superclass = cls.getSuperclass();
    while (superclass != null) {
      classes.add(superclass);
      superclass = superclass.getSuperclass();
    }
    return classes;
  }

  /**
   * Copy all declared fields (Including inherited ones) from src to dst.
   * 
   * @param src the source object
   * @param dst the destination object
   */
  public static void copyDeclaredFields(Object src, Object dst) {
    if ((src == null) || (dst == null)) {
      return;
    }

    Class srcClass = src.getClass();
    Class dstClass = dst.getClass();

    // Static fields are included. Each source field is matched by name to the nearest declaration
    // in the destination hierarchy.
    Field[] fields = getAllFields(srcClass);
    for (Field srcField : fields) {
      Field dstField = getDeclaredField(dstClass, srcField.getName());
      if (dstField != null) {
        // setAccessible lets private fields be copied. A type mismatch or a refused write raises
        // an exception, and that field is skipped.
        srcField.setAccessible(true);
        dstField.setAccessible(true);
        try {
          dstField.set(dst, srcField.get(src));
        } catch (IllegalArgumentException | IllegalAccessException e) {
          // unable to copy the field. Not a big deal. fail silently.
        }
      }
    }
  }

  /**
   * Recurses up the superclasses and returns null when no class declares the name.
   */
  private static Field getDeclaredField(Class<?> cls, String fieldName) {
    if (cls == null) {
      throw new IllegalArgumentException("The class must not be null");
    }
    if (fieldName == null) {
      throw new IllegalArgumentException("The field name must not be null");
    }
    try {
      return cls.getDeclaredField(fieldName);
    } catch (NoSuchFieldException e) { // NOSONAR
      Class superclass = cls.getSuperclass();
      if (superclass != null) {
        return getDeclaredField(superclass, fieldName);
      } else {
        return null;
      }
    }
  }

  // ---------------------------------------------------------------------------
  // Method Call
  // ---------------------------------------------------------------------------

  public static Object invokeMethod(Object object, String methodName, Object... args) throws IllegalAccessException,
                                                                                       InvocationTargetException,
                                                                                       NoSuchMethodException {

    // Argument types come from the runtime classes, with a null entry for a null argument. A null
    // args array passes null types, and matching is left to MethodUtils.
    Class[] argTypes = null;
    if (args != null) {
      int len = args.length;
      argTypes = new Class[len];
      for (int i = 0; i < len; i++) {
        argTypes[i] = args[i] != null ? args[i].getClass() : null;
      }
    }

    return MethodUtils.invokeMethod(object, methodName, args, argTypes);
  }

  public static Object invokeStaticMethod(String classname, String methodName, Object... args) throws ClassNotFoundException,
                                                                                              IllegalAccessException,
                                                                                              InvocationTargetException,
                                                                                              NoSuchMethodException {

    // The class is resolved by name through Class.forName before the static call.
    Class clazz = Class.forName(classname);

    Class[] argTypes = null;
    if (args != null) {
      int len = args.length;
      argTypes = new Class[len];
      for (int i = 0; i < len; i++) {
        argTypes[i] = args[i] != null ? args[i].getClass() : null;
      }
    }

    return MethodUtils.invokeStaticMethod(clazz, methodName, args, argTypes);
  }

  /**
   * A DataModel Field name must:
   * <ul>
   * <li>start with a letter (in order to be used in calculation)</li>
   * <li>Have no space</li>
   * <li>Be letter + number + _</li>
   * </ul>
   * This method creates the fieldName based on the field label.
   * 
   * @param label the field label, words are separated by spaces
   * @param maxLength the maximum length of the generated name
   * @return the generated field name, the label itself if empty, or null if
   *         maxLength is lower than 1
   */
  public static String generateFieldName(String label, int maxLength) {
    // An empty label is returned unchanged, and maxLength below 1 gives null, both before any
    // work.
    if (Util.isEmpty(label)) {
      return label;
    }
    if (maxLength < 1) {
      return null;
    }

    String[] words = Util.split(label, " ");
    StringBuffer label2 = new StringBuffer();
    label2.append(Util.replace(Util.unaccentuate(words[0]), "s![^0-9a-z_A-Z]!!g").toLowerCase());
    // If the first word cleans to fewer than 2 characters, the second word is lowercased instead
    // of recapitalized. Example: "1 abc" gives "1abc", which then becomes "field1abc".
    boolean wasBadChar = label2.length() < 2;
    for (int i = 1; i < words.length; i++) {
      String word = Util.replace(Util.unaccentuate(words[i]), "s![^0-9a-z_A-Z]!!g");
      if (i != 1 || !wasBadChar) {
        word = Util.recapitalize(word);
      } else {
        word = word.toLowerCase();
      }
      label2.append(word);
    }

    String fieldN = label2.toString();
    // Names shorter than two characters, or not starting with two letters, get the "field" prefix.
    if (Util.isEmpty(fieldN) || fieldN.length() < 2 || !Character.isLetter(fieldN.charAt(0)) || !Character.isLetter(fieldN.charAt(1))) {
      fieldN = "field" + fieldN;
    }
    // Truncation happens after prefixing, so the prefix itself can be cut. Example: maxLength 3
    // gives "fie".
    if (fieldN.length() > maxLength) {
      fieldN = fieldN.substring(0, maxLength);
    }
    return fieldN;
  }

  /**
   * Util method to return method by its name and parameters type, looking
   * through the class hierarchy. If method is not found, null is returned.
   * @param c
   * @param methodName
   * @param parameterTypes
   * @return founded method, or null if not found
   */
  public static Method getMethod(Class<?> c, String methodName, Class<?>... parameterTypes) {
    // Declared methods are searched, so non-public ones are found. Only superclasses are walked,
    // not interfaces.
    Class<?> clazz = c;
    while (clazz != null) {
      try {
        return clazz.getDeclaredMethod(methodName, parameterTypes);
      } catch (NoSuchMethodException nsme) {
        // ignore it and look within superclass
        clazz = clazz.getSuperclass();
      }
    }
    return null;
  }

}
