/*
 * Parses and compares duration and the calendar types through one shared DatatypeFactory, picked
 * by the type's local name given to the constructor. parse yields a Duration or an
 * XMLGregorianCalendar, or null on any failure. equal and less both go through compare, which maps
 * to the library's EQUAL, LESSER, GREATER or INDETERMINATE results.
 */
package com.sap.engine.lib.schema.components.impl0;

import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.Duration;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * duration and the date and time types, parsed and ordered by javax.xml.datatype. The order is
 * partial: values whose order is indeterminate are not less than each other.
 */
public final class FundamentalFacetsDateTimeImpl extends FundamentalFacetsBaseImpl {
  private static final DatatypeFactory FACTORY = DatatypeFactory.newDefaultInstance();
  private String localName;

  public FundamentalFacetsDateTimeImpl(String localName) {
    this.localName = localName;
  }

  public boolean isOrdered() {
    return true;
  }

  /**
   * Returns null unless the text is a legal value of this very type, e.g. a date without a time.
   */
  public Object parse(String s) {
    try {
      if (localName.equals("duration")) {
        return FACTORY.newDuration(s);
      }
      XMLGregorianCalendar calendar = FACTORY.newXMLGregorianCalendar(s);
      // A calendar whose text has only a date part reports date as its schema type, so a dateTime
      // instance returns null for it.
      return calendar.getXMLSchemaType().getLocalPart().equals(localName) ? calendar : null;
    } catch (RuntimeException e) {
      return null;
    }
  }

  public boolean equal(Object first, Object second) {
    return compare(first, second) == DatatypeConstants.EQUAL;
  }

  public boolean less(Object first, Object second) {
    return compare(first, second) == DatatypeConstants.LESSER;
  }

  private int compare(Object first, Object second) {
    // A null operand is indeterminate, so equal and less are both false for it.
    if (first == null || second == null) {
      return DatatypeConstants.INDETERMINATE;
    }
    return first instanceof Duration ? ((Duration) first).compare((Duration) second)
      : ((XMLGregorianCalendar) first).compare((XMLGregorianCalendar) second);
  }
}
