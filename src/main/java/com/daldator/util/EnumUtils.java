package com.daldator.util;

import java.util.Collection;

public final class EnumUtils {

  private EnumUtils() {
    // Disable Constructor
  }

  /**
   * @return the flag value coresponding to a value of the Enum e
   *         or 0 if e is null
   */
  public static int toFlagValue(Enum<?> e) {
    return e == null ? 0 : 1 << e.ordinal();
  }

  /**
   * @return the sum of flags of each enum value or 0 if enumArray is null.
   */
  public static int toFlagValue(Enum<?> ... enumArray) {
    int flags = 0;
    if (enumArray != null) {
      for (Enum<?> e : enumArray) {
        flags += toFlagValue(e);
      }
    }
    return flags;
  }

  public static int toFlagValue(Collection<? extends Enum<?>> enumCollection) {
    int flags = 0;
    if (enumCollection != null) {
      for (Enum<?> e : enumCollection) {
        flags += toFlagValue(e);
      }
    }
    return flags;
  }

  /**
   * @return the sum of flags of each possible Enum value or 0 if enumClass is null.
   */
  public static int toAllFlagValue(Class<? extends Enum<?>> enumClass) {
    int flags = 0;
    if (enumClass != null) {
      Enum<?>[] enums = enumClass.getEnumConstants();
      if (enums != null) {
        for (Enum<?> e : enums) {
          flags += toFlagValue(e);
        }
      }
    }
    return flags;
  }

  /**
   * @return true if the specific Enum flag is set in flags, false otherwise or if e is null.
   */
  public static boolean isFlagSet(int flags, Enum<?>  e) {
    if (e == null) {
      return false;
    }
    int flagConst = toFlagValue(e);
    return (flags & flagConst) == flagConst;
  }

  /**
   * Returns an array containing the string representation of <tt>Enum</tt> constants.
   */
  public static <T extends Enum<T>> String[] toStringArray(Class<T> clazz) {
    if(clazz == null) {
      return null;
    }
    T[] enums = clazz.getEnumConstants();
    String[] values = new String[enums.length];
    for (int i = 0; i < enums.length; i++) {
      values[i] = enums[i].toString();
    }
    return values;
  }

  /**
   * @return Enum constant object corresponding to the OrdinalName or null if 
   * an enum for the OrdinalName does not exist.
   */
  public static <E extends Enum<E>> E toEnum(Class<E> clazz, String ordinalName) {
    if(ordinalName == null){
      return null;
    }
    try {
      return Enum.valueOf(clazz, ordinalName);
    } catch(IllegalArgumentException iae) {
      return null;
    }
  }

}
