/*
 * Tests whether a string holds only XML whitespace characters.
 */
package com.sap.engine.lib.xml;

public class StandardDOMParser {

  /**
   * True for null and for text of XML whitespace only (space, tab, CR, LF).
   */
  public static boolean isWhiteSpace(String s) {
    // The null test sits in the loop condition, so a null string skips the loop and reaches the
    // true result.
    for (int i = 0; s != null && i < s.length(); i++) {
      if (" \t\r\n".indexOf(s.charAt(i)) == -1) {
        return false;
      }
    }
    return true;
  }
}
