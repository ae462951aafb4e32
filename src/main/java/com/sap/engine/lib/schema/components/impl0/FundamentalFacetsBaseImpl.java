/*
 * Gives default answers for the fundamental facets. A factory picks the fundamental facets object
 * for each primitive or integer built-in type by its local name. Subclasses override the defaults
 * where their value space differs, and forBuiltInType builds a new object on every call.
 */
package com.sap.engine.lib.schema.components.impl0;

import com.sap.engine.lib.schema.components.FundamentalFacets;

import java.math.BigInteger;

/**
 * The fundamental facets most types share: unordered, unbounded, countably infinite, not numeric,
 * equality by equals and the value's toString as its canonical form.
 */
public abstract class FundamentalFacetsBaseImpl implements FundamentalFacets {
  /**
   * Names sit between spaces, so indexOf matches only a whole name: "Month" becomes " Month ",
   * which the text lacks, while " gMonth " is found.
   */
  private static final String DATE_TIME_TYPES =
    " duration dateTime time date gYearMonth gYear gMonthDay gDay gMonth ";

  /**
   * The integer family: name, inclusive lower bound, inclusive upper bound.
   */
  private static final String[][] INTEGER_TYPES = {
    {"integer", null, null},
    {"nonPositiveInteger", null, "0"},
    {"negativeInteger", null, "-1"},
    {"long", "-9223372036854775808", "9223372036854775807"},
    {"int", "-2147483648", "2147483647"},
    {"short", "-32768", "32767"},
    {"byte", "-128", "127"},
    {"nonNegativeInteger", "0", null},
    {"unsignedLong", "0", "18446744073709551615"},
    {"unsignedInt", "0", "4294967295"},
    {"unsignedShort", "0", "65535"},
    {"unsignedByte", "0", "255"},
    {"positiveInteger", "1", null}
  };

  public boolean isOrdered() {
    return false;
  }

  public boolean isBounded() {
    return false;
  }

  public boolean isCardinalityFinite() {
    return false;
  }

  public boolean isCardinalityCountablyInfinite() {
    return true;
  }

  public boolean isNumeric() {
    return false;
  }

  public String canonical(Object o) {
    return o.toString();
  }

  public boolean equal(Object first, Object second) {
    // A null first value is never equal to anything, not even another null.
    return first != null && first.equals(second);
  }

  public boolean less(Object first, Object second) {
    // Always false, in line with isOrdered returning false.
    return false;
  }

  /**
   * The fundamental facets of the built-in type of that local name, or null for a type that
   * inherits those of its base.
   */
  public static FundamentalFacets forBuiltInType(String localName) {
    // string and anyURI share one implementation, and so do QName and NOTATION, with the flag set
    // only for the latter pair.
    if (localName.equals("string") || localName.equals("anyURI")) {
      return new FundamentalFacetsStringImpl(false);
    }
    if (localName.equals("QName") || localName.equals("NOTATION")) {
      return new FundamentalFacetsStringImpl(true);
    }
    if (localName.equals("boolean")) {
      return new FundamentalFacetsBooleanImpl();
    }
    if (localName.equals("hexBinary") || localName.equals("base64Binary")) {
      // The flag tells the binary implementation whether the text is base64 or hex.
      return new FundamentalFacetsBinaryImpl(localName.equals("base64Binary"));
    }
    if (DATE_TIME_TYPES.indexOf(" " + localName + " ") >= 0) {
      return new FundamentalFacetsDateTimeImpl(localName);
    }
    if (localName.equals("decimal")) {
      // decimal parses to BigDecimal, with no bounds.
      return new FundamentalFacetsNumericImpl(false, null, null, null, null,
        FundamentalFacetsNumericImpl.PARSE_TO_BIG_DECIMAL);
    }
    if (localName.equals("float") || localName.equals("double")) {
      return new FundamentalFacetsNumericImpl(true, null, null, null, null, localName.equals("float") ?
        FundamentalFacetsNumericImpl.PARSE_TO_FLOAT : FundamentalFacetsNumericImpl.PARSE_TO_DOUBLE);
    }
    for (int i = 0; i < INTEGER_TYPES.length; i++) {
      String[] type = INTEGER_TYPES[i];
      if (type[0].equals(localName)) {
        // A type counts as bounded only with both limits; the table's upper bound is passed before
        // its lower one.
        boolean finite = type[1] != null && type[2] != null;
        // Bounded types parse to long except unsignedLong, whose maximum 18446744073709551615
        // exceeds Long.MAX_VALUE 9223372036854775807. Open-ended types such as integer or
        // positiveInteger parse to BigInteger.
        return new FundamentalFacetsNumericImpl(finite, type[2] == null ? null : new BigInteger(type[2]),
          type[1] == null ? null : new BigInteger(type[1]), null, null,
          finite && !localName.equals("unsignedLong") ? FundamentalFacetsNumericImpl.PARSE_TO_LONG :
          FundamentalFacetsNumericImpl.PARSE_TO_BIG_INTEGER);
      }
    }
    // Any other name, such as token or normalizedString, gets null and takes its base type's
    // facets.
    return null;
  }
}
