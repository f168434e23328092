/*
 * Holds a 26×26×26 copy of PasswordGeneratorTable.tris1 and, once at construction, its grand total
 * in sigma[0]. fill must run before the summing loop, because that loop reads the copied values.
 */
package com.daldator.util;

class CubeSigma {
  
  short tris[][][] = null;
  /**
   * One-element array holding the sum of all entries.
   */
  long sigma[] = null;
  
  CubeSigma() {
    tris  = new short[26][26][26];
    sigma = new long[1];
    fill();
    for(int i = 0; i < 26; i++) {
      for(int j = 0; j < 26; j++) {
        for(int k = 0; k < 26; k++) {
          sigma[0] += (long)tris[i][j][k];
        }
      }
    }
  }
  
  void set(int i, int j, int k, short value) {
    tris[i][j][k] = value;
  }
  
  long get(int i, int j, int k) {
    return tris[i][j][k];
  }
  
  long getSigma() {
    return sigma[0];
  }
  
  void fill() {
    PasswordGeneratorTable pgt = PasswordGeneratorTable.getInstance();
    for(int i = 0; i < 26; i++) {
      for(int j = 0; j < 26; j++) {
        for(int k = 0; k < 26; k++) {
          set(i, j, k, pgt.tris1[i][j][k]);
        }
      }
    }
  }

}
