/*
 * Finite value space; parse maps the four lexical forms to Boolean values and gives null for any
 * other text, including "TRUE".
 */
package com.sap.engine.lib.schema.components.impl0;

/**
 * boolean: "true" and "1", "false" and "0".
 */
public final class FundamentalFacetsBooleanImpl extends FundamentalFacetsBaseImpl {
  public boolean isCardinalityFinite() {
    return true;
  }

  public boolean isCardinalityCountablyInfinite() {
    return false;
  }

  public Object parse(String s) {
    if (s.equals("true") || s.equals("1")) {
      return Boolean.TRUE;
    }
    return s.equals("false") || s.equals("0") ? Boolean.FALSE : null;
  }
}
