/*
 * Returns the text itself as the value. When qualifiedName is set, text not matching QNAME gives
 * null instead.
 */
package com.sap.engine.lib.schema.components.impl0;

import org.apache.xerces.impl.xpath.regex.RegularExpression;

/**
 * The string family: string and anyURI take any text, QName and NOTATION a qualified name.
 */
public final class FundamentalFacetsStringImpl extends FundamentalFacetsBaseImpl {
  /**
   * An optional colon-free prefix with its colon, then a colon-free name.
   */
  private static final RegularExpression QNAME = new RegularExpression("([\\i-[:]][\\c-[:]]*:)?[\\i-[:]][\\c-[:]]*", "X");
  private boolean qualifiedName;

  public FundamentalFacetsStringImpl(boolean qualifiedName) {
    this.qualifiedName = qualifiedName;
  }

  public Object parse(String s) {
    return !qualifiedName || QNAME.matches(s) ? s : null;
  }
}
