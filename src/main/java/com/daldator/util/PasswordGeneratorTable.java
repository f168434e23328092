package com.daldator.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * How often each sequence of three letters occurs in English words, counted from the word list
 * <code>password-words.txt</code> beside this class (letters a-z only).
 */
public class PasswordGeneratorTable {

  private static PasswordGeneratorTable instance;

  /** tris1[i][j][k]: occurrences of the letters i, j, k in a row (0 is 'a') */
  public short tris1[][][] = new short[26][26][26];

  public static synchronized PasswordGeneratorTable getInstance() {
    if (instance == null) {
      instance = new PasswordGeneratorTable();
    }
    return instance;
  }

  private PasswordGeneratorTable() {
    InputStream in = PasswordGeneratorTable.class.getResourceAsStream("password-words.txt");
    try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
      String word;
      while ((word = reader.readLine()) != null) {
        for (int i = 2; i < word.length(); i++) {
          int i0 = word.charAt(i - 2) - 'a', i1 = word.charAt(i - 1) - 'a', i2 = word.charAt(i) - 'a';
          if ((i0 | i1 | i2) >= 0 && i0 < 26 && i1 < 26 && i2 < 26 && tris1[i0][i1][i2] < Short.MAX_VALUE) {
            tris1[i0][i1][i2]++;
          }
        }
      }
    } catch (IOException e) {
      throw new IllegalStateException("Cannot read password-words.txt", e);
    }
  }
}
