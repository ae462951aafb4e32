/*
 * Strips the prefix from a qualified name. With no colon, indexOf returns -1, so the substring
 * starts at 0.
 */
package com.sap.engine.lib.xml.dom;

public final class QNameResolver {

  private QNameResolver() { }

  /**
   * The part after the prefix, or the whole name when it has none.
   */
  public static String qnameToLocalName(String qname) {
    return qname.substring(qname.indexOf(':') + 1);
  }
}
