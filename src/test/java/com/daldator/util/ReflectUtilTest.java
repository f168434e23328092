/*
 * Checks ReflectUtil's reflective access on a small bean hierarchy: finding fields and accessors,
 * inherited ones included, writing values, listing fields as a sorted map, copying fields between
 * objects, invoking methods by name, and turning free text into a Java field name.
 */
package com.daldator.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;

import org.junit.Test;

public class ReflectUtilTest {

  /**
   * Keeps a private field and its accessors in the superclass, so lookups must walk up from Bean.
   */
  public static class Base {
    private String name;
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
  }

  /**
   * The static tag and the transient cache never appear in the introspectFields output.
   */
  public static class Bean extends Base {
    static String tag = "t";
    transient int cache;
    public int count;
    private boolean isActive;
    private int size;
    public boolean isActive() { return isActive; }
    public void setActive(boolean active) { isActive = active; }
    public int getSize() { return size; }
    public void setSize(Integer size) { this.size = size; }
    public String greet(String who) { return "hi " + who; }
    public static String twice(String s) { return s + s; }
  }

  @Test
  public void readsWritesCopiesAndInvokes() throws Exception {
    Bean bean = new Bean();
    Field isActive = ReflectUtil.getField(Bean.class, "isActive");
    // For a boolean field named isActive, the getter name stays isActive while the setter drops
    // the is prefix.
    assertEquals("isActive", ReflectUtil.getGetterMethodName(isActive));
    assertEquals("setActive", ReflectUtil.getSetterMethodName(isActive));
    ReflectUtil.setFieldValue(bean, isActive, Boolean.TRUE);
    ReflectUtil.setFieldValue(bean, isActive, null); // no setter takes null: the field keeps its value
    ReflectUtil.setFieldValue(bean, ReflectUtil.getField(Bean.class, "name"), "Ann");
    ReflectUtil.setFieldValue(bean, ReflectUtil.getField(Bean.class, "count"), 3);
    ReflectUtil.setFieldValue(bean, ReflectUtil.getField(Bean.class, "size"), 7);
    // A name found in neither class gives null instead of an exception.
    assertNull(ReflectUtil.getField(Bean.class, "missing"));
    // Keys come sorted, and only the four instance fields that are neither static nor transient
    // appear.
    assertEquals("{count=3, isActive=true, name=Ann, size=7}", ReflectUtil.introspectFields(bean).toString());

    Bean copy = new Bean();
    ReflectUtil.copyDeclaredFields(bean, copy);
    assertEquals("{count=3, isActive=true, name=Ann, size=7}", ReflectUtil.introspectFields(copy).toString());

    assertEquals("hi Bo", ReflectUtil.invokeMethod(bean, "greet", "Bo"));
    // A static method is found through the class name alone, with no instance.
    assertEquals("abab", ReflectUtil.invokeStaticMethod(Bean.class.getName(), "twice", "ab"));
    // The lookup returns the inherited method, whose declaring class is Base.
    assertEquals(Base.class, ReflectUtil.getMethod(Bean.class, "getName").getDeclaringClass());
  }

  @Test
  public void generatesFieldNames() {
    // Here the accent is stripped, the ! dropped and du and client capitalised, giving
    // prenomDuClient.
    assertEquals("prenomDuClient", ReflectUtil.generateFieldName("Prénom du client!", 20));
    assertEquals("prenomDu", ReflectUtil.generateFieldName("Prénom du client", 8));
    // A leading digit gets the prefix field, and the cut to the maximum length counts the prefix,
    // so a limit of 3 leaves fie.
    assertEquals("field1abc", ReflectUtil.generateFieldName("1 Abc", 20));
    assertEquals("fie", ReflectUtil.generateFieldName("1 abc", 3));
    assertEquals("", ReflectUtil.generateFieldName("", 3));
    // A maximum of zero gives null, whereas empty text gives an empty name.
    assertNull(ReflectUtil.generateFieldName("abc", 0));
  }
}
