/*
 * Parses hexBinary or base64Binary text into a byte array and writes its canonical form, which is
 * standard base64 or upper-case hex. The constructor flag picks the encoding.
 */
package com.sap.engine.lib.schema.components.impl0;

import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;

/**
 * hexBinary and base64Binary: the value is the byte array.
 */
public final class FundamentalFacetsBinaryImpl extends FundamentalFacetsBaseImpl {
  private boolean base64;

  public FundamentalFacetsBinaryImpl(boolean base64) {
    this.base64 = base64;
  }

  public Object parse(String s) {
    try {
      // Only spaces are removed before base64 decoding. Malformed text makes either decoder throw
      // IllegalArgumentException, which yields null.
      return base64 ? Base64.getDecoder().decode(s.replace(" ", "")) : HexFormat.of().parseHex(s);
    } catch (IllegalArgumentException e) {
      return null;
    }
  }

  public String canonical(Object o) {
    return base64 ? Base64.getEncoder().encodeToString((byte[]) o) : HexFormat.of().withUpperCase().formatHex((byte[]) o);
  }

  public boolean equal(Object first, Object second) {
    return first != null && second != null && Arrays.equals((byte[]) first, (byte[]) second);
  }
}
