/*
 * Static helpers: the "{uri}name" key under which components are indexed and reported, the walk up
 * to a primitive type, and equality tests that accept null.
 */
package com.sap.engine.lib.schema.util;

import com.sap.engine.lib.schema.components.Base;
import com.sap.engine.lib.schema.components.SimpleTypeDefinition;

import java.util.Vector;

/**
 * Comparison and key helpers shared by the schema components and the validator.
 */
public final class Tools {
  private Tools() {
  }

  /**
   * The key of a qualified name, "{uri}name".
   */
  public static String generateKey(String uri, String name) {
    // A null uri gives the same key as the empty namespace: (null, "a") and ("", "a") both give
    // "{}a".
    return "{" + (uri == null ? "" : uri) + "}" + name;
  }

  /**
   * The primitive type that the simple type derives from (getPrimitiveTypeDefinition gives the nearest
   * built-in type), or null for anySimpleType, a list or a union.
   */
  public static SimpleTypeDefinition primitiveTypeDefinition(SimpleTypeDefinition type) {
    // Follows the simple base type definitions until it reaches a type marked primitive; running
    // out of bases gives null.
    while (type != null && !type.isPrimitive()) {
      type = type.getBaseTypeDefinitionSimple();
    }
    return type;
  }

  public static boolean compareBases(Base a, Base b) {
    // Identity is checked first, so two nulls are equal; exactly one null is unequal, and
    // otherwise the components' own match decides.
    if (a == b) {
      return true;
    }
    if (a == null || b == null) {
      return false;
    }
    return a.match(b);
  }

  public static boolean compareStringProps(String a, String b) {
    return a == null ? b == null : a.equals(b);
  }

  /**
   * Equal when every base of one vector matches a base of the other and the sizes agree.
   */
  public static boolean compareUnorderedSetsOfBases(Vector a, Vector b) {
    if (a == null || b == null) {
      return a == b;
    }
    if (a.size() != b.size()) {
      return false;
    }
    // Every base of a is looked for in b until the first match, which makes the cost grow with the
    // product of the sizes.
    for (int i = 0; i < a.size(); i++) {
      boolean found = false;
      for (int j = 0; j < b.size() && !found; j++) {
        found = compareBases((Base) a.get(i), (Base) b.get(j));
      }
      if (!found) {
        return false;
      }
    }
    return true;
  }

  /**
   * The same rules as compareUnorderedSetsOfBases, with strings compared by equals.
   */
  public static boolean compareUnorderedSetsOfStrings(String[] a, String[] b) {
    if (a == null || b == null) {
      return a == b;
    }
    if (a.length != b.length) {
      return false;
    }
    for (int i = 0; i < a.length; i++) {
      boolean found = false;
      for (int j = 0; j < b.length && !found; j++) {
        found = a[i].equals(b[j]);
      }
      if (!found) {
        return false;
      }
    }
    return true;
  }
}
