/*
 * A named set of attribute uses plus an attribute wildcard; getAttributeUses appends to the
 * caller's Vector.
 */
package com.sap.engine.lib.schema.components;

import java.util.Vector;

public interface AttributeGroupDefinition extends QualifiedBase {
  void getAttributeUses(Vector v);

  Wildcard getAttributeWildcard();
}
