/*
 * Besides the fixed properties of a value space, it compares parsed values: equal and less take
 * objects returned by parse, and canonical turns one back into text.
 */
package com.sap.engine.lib.schema.components;

/**
 * The value space of a primitive type: parse gives a value, or null when the text is no legal
 * value.
 */
public interface FundamentalFacets {
  boolean isOrdered();

  boolean isBounded();

  boolean isCardinalityFinite();

  boolean isCardinalityCountablyInfinite();

  boolean isNumeric();

  Object parse(String s);

  String canonical(Object o);

  boolean equal(Object first, Object second);

  boolean less(Object first, Object second);
}
