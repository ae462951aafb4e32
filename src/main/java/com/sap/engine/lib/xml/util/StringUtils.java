/*
 * Stateless whitespace tokenizer.
 */
package com.sap.engine.lib.xml.util;

public final class StringUtils {

  private StringUtils() { }

  /**
   * The whitespace-separated tokens of s.
   */
  public static String[] split(String s) {
    // Trimming first stops split from giving an empty leading token, as it would for ' a b'.
    s = s.trim();
    return s.length() == 0 ? new String[0] : s.split("\\s+");
  }
}
