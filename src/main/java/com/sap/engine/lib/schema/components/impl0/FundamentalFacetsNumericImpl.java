/*
 * Numeric fundamental facets of an XML Schema simple type: always ordered and numeric, finite or
 * countably infinite as the constructor flag says, and bounded only when both a lower and an upper
 * bound are set. parse checks the lexical form with a regular expression, builds a Number of the
 * class chosen by parseTo, and then rejects values outside the stored bounds by calling less. less
 * and equal compare any two values through their toString text, so bounds and parsed values of
 * different Number classes can be compared. NaN and the infinities are matched by their Java
 * spellings, and all other values are compared through BigDecimal.
 */
package com.sap.engine.lib.schema.components.impl0;

import java.math.BigDecimal;
import java.math.BigInteger;

public final class FundamentalFacetsNumericImpl extends FundamentalFacetsBaseImpl {
  private boolean finite;
  private Object inclusiveUpperBound;
  private Object inclusiveLowerBound;
  private Object exclusiveUpperBound;
  private Object exclusiveLowerBound;
  private boolean bounded;
  /**
   * Holds one of the PARSE_TO_* codes; with any other value, parse falls through to the default
   * branch and returns null.
   */
  private int parseTo;
  public static final int PARSE_TO_BIG_DECIMAL = 1;
  public static final int PARSE_TO_BIG_INTEGER = 2;
  public static final int PARSE_TO_DOUBLE = 3;
  public static final int PARSE_TO_FLOAT = 4;
  public static final int PARSE_TO_LONG = 5;

  public FundamentalFacetsNumericImpl(boolean finite, Object inclusiveUpperBound,
    Object inclusiveLowerBound, Object exclusiveUpperBound, Object exclusiveLowerBound,
    int parseTo) {

    this.finite = finite;
    this.inclusiveUpperBound = inclusiveUpperBound;
    this.inclusiveLowerBound = inclusiveLowerBound;
    this.exclusiveUpperBound = exclusiveUpperBound;
    this.exclusiveLowerBound = exclusiveLowerBound;
    this.parseTo = parseTo;
    // One bound on each side is required, so a type with only an inclusive lower bound of 0 is not
    // bounded.
    this.bounded = (inclusiveLowerBound != null || exclusiveLowerBound != null)
      && (inclusiveUpperBound != null || exclusiveUpperBound != null);
  }

  public boolean isOrdered() {
    return true;
  }

  public boolean isBounded() {
    return bounded;
  }

  public boolean isCardinalityFinite() {
    return finite;
  }

  public boolean isCardinalityCountablyInfinite() {
    return !finite;
  }

  public boolean isNumeric() {
    return true;
  }

  /**
   * Returns null for null input, an unknown parseTo code, text outside the XML Schema lexical space
   * of the chosen type, or a value outside the bounds.
   */
  public Object parse(String s) {
    // Double and float accept an exponent, INF and NaN, while every other code accepts only signed
    // plain decimals, so "1e3" is rejected for BigDecimal. matches tests the whole string, so
    // surrounding whitespace also fails.
    if (s == null || !s.matches(parseTo == PARSE_TO_DOUBLE || parseTo == PARSE_TO_FLOAT ?
        "[+-]?(\\d+(\\.\\d*)?|\\.\\d+)([eE][+-]?\\d+)?|[+-]?INF|NaN" : "[+-]?(\\d+(\\.\\d*)?|\\.\\d+)")) {
      return null;
    }
    Number number;
    try {
      switch (parseTo) {
        case PARSE_TO_BIG_DECIMAL : {
          number = new BigDecimal(s);
          break;
        }
        case PARSE_TO_BIG_INTEGER : {
          number = new BigInteger(s);
          break;
        }
        case PARSE_TO_DOUBLE : {
          // Java's Double(String) does not accept the schema spellings INF and -INF, so those
          // spellings and NaN are mapped to the constants here.
          if (s.equals("NaN")) {
            number = new Double(Double.NaN);
          } else if (s.equals("INF") || s.equals("+INF")) {
            number = new Double(Double.POSITIVE_INFINITY);
          } else if (s.equals("-INF")) {
            number = new Double(Double.NEGATIVE_INFINITY);
          } else {
            number = new Double(s);
          }
          break;
        }
        case PARSE_TO_FLOAT : {
          if (s.equals("NaN")) {
            number = new Float(Float.NaN);
          } else if (s.equals("INF") || s.equals("+INF")) {
            number = new Float(Float.POSITIVE_INFINITY);
          } else if (s.equals("-INF")) {
            number = new Float(Float.NEGATIVE_INFINITY);
          } else {
            number = new Float(s);
          }
          break;
        }
        case PARSE_TO_LONG : {
          number = new Long(s);
          break;
        }
        default :
          return null;
      }
    } catch (Exception e) {
      // This catches NumberFormatException for text that passed the decimal pattern but does not
      // fit the target class, such as "1.5" for BigInteger or Long, or "9223372036854775808" for
      // Long.
      return null;
    }
    // Now check if the parsed number is in some user-defined limits
    if (inclusiveLowerBound != null && less(number, inclusiveLowerBound)) {
      return null;
    }
    if (exclusiveLowerBound != null && !less(exclusiveLowerBound, number)) {
      return null;
    }
    if (inclusiveUpperBound != null && less(inclusiveUpperBound, number)) {
      return null;
    }
    if (exclusiveUpperBound != null && !less(number, exclusiveUpperBound)) {
      return null;
    }
    return number;
  }

  /**
   * Turns Java's "Infinity" spelling back into "INF", writes decimals without superfluous zeros
   * ("1.5", "1.0") and floats and doubles as "1.0E2". Integers keep their toString form.
   */
  public String canonical(Object o) {
    // Traces: Double 100.0 gives "100.0", which strips to unscaled 1 with scale -2, so the
    // exponent is 1-1-(-2) = 2 and the result is "1.0E2". Double 0.0125 gives unscaled 125 with
    // scale 4, which yields "1.25E-2". BigDecimal 100 strips to scale -2, and raising the scale to
    // 1 yields "100.0".
    String r = o.toString();
    if (r.equals("Infinity")) {
      r = "INF";
    } else if (r.equals("-Infinity")) {
      r = "-INF";
    } else if (o instanceof BigDecimal) {
      BigDecimal decimal = ((BigDecimal) o).stripTrailingZeros();
      r = decimal.setScale(Math.max(decimal.scale(), 1)).toPlainString();
    } else if ((o instanceof Double || o instanceof Float) && !r.equals("NaN")) {
      BigDecimal decimal = new BigDecimal(r).stripTrailingZeros();
      // The sign is taken from signum and the digits from the absolute value, so -2.5 becomes
      // "-2.5E0" and not "--2.5E0".
      String digits = decimal.unscaledValue().abs().toString();
      r = (decimal.signum() < 0 ? "-" : "") + digits.charAt(0) + "."
        + (digits.length() > 1 ? digits.substring(1) : "0") + "E" + (digits.length() - 1 - decimal.scale());
    }
    return r;
  }

  /**
   * Compares decimal text with BigDecimal.compareTo, so "1.0" and "1" are equal. NaN is never
   * equal, not even to itself.
   */
  public boolean equal(Object first, Object second) {
    // A null on either side is never equal, not even to null. Because the comparison goes through
    // text, Long 1 equals BigDecimal 1.0, and Float 0.1 equals Double 0.1, since both print "0.1".
    if (first == null || second == null) {
      return false;
    }
    String sa = first.toString();
    String sb = second.toString();
    if (sa.equals("NaN") || sb.equals("NaN")) {
      return false;
    }
    if (sa.equals("Infinity")) {
      return sb.equals("Infinity");
    }
    if (sa.equals("-Infinity")) {
      return sb.equals("-Infinity");
    }
    BigDecimal bda = new BigDecimal(sa);
    BigDecimal bdb = new BigDecimal(sb);
    return bda.compareTo(bdb) == 0;
  }

  /**
   * Orders -INF below every finite value and +INF above it, and treats NaN as unordered, so less
   * returns false in both directions. Checks: less(-Infinity, 5) is true, less(5, Infinity) is
   * true, and less(Infinity, Infinity) is false.
   */
  public boolean less(Object first, Object second) {
    if (first == null || second == null) {
      return false;
    }
    String sa = first.toString();
    String sb = second.toString();
    if (sa.equals("NaN") || sb.equals("NaN")) {
      return false;
    }
    boolean isAPositiveInfinity = sa.equals("Infinity");
    boolean isANegativeInfinity = sa.equals("-Infinity");
    boolean isBPositiveInfinity = sb.equals("Infinity");
    boolean isBNegativeInfinity = sb.equals("-Infinity");

    // Equal infinities are excluded first. After that, -INF on the left or +INF on the right is
    // always less, and the reverse cases are never less. Finite pairs then reach BigDecimal.
    if (isANegativeInfinity && isBNegativeInfinity) {
      return false;
    }
    if (isAPositiveInfinity && isBPositiveInfinity) {
      return false;
    }
    if (isANegativeInfinity) {
      return true;
    }
    if (isBPositiveInfinity) {
      return true;
    }
    if (isAPositiveInfinity) {
      return false;
    }
    if (isBNegativeInfinity) {
      return false;
    }

    BigDecimal bda = new BigDecimal(sa);
    BigDecimal bdb = new BigDecimal(sb);
    return bda.compareTo(bdb) < 0;
  }

  public Object getInclusiveUpperBound() {
    return inclusiveUpperBound;
  }

  public Object getExclusiveUpperBound() {
    return exclusiveUpperBound;
  }

  public Object getInclusiveLowerBound() {
    return inclusiveLowerBound;
  }

  public Object getExclusiveLowerBound() {
    return exclusiveLowerBound;
  }
}
