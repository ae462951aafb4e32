/*
 * Collects attribute uses and a wildcard from its own declarations and from the groups it
 * references. The loader fills the vectors and adds each resolved reference through accept.
 * complete() then merges the referenced groups depth first, so it must run before getAttributeUses
 * shows inherited uses. The state field makes each group merge only once and catches reference
 * cycles.
 */
package com.sap.engine.lib.schema.components.impl0;

import com.sap.engine.lib.schema.components.AttributeGroupDefinition;
import com.sap.engine.lib.schema.components.Base;
import com.sap.engine.lib.schema.components.SchemaComponentException;
import com.sap.engine.lib.schema.components.Wildcard;
import com.sap.engine.lib.xml.dom.DOM;

import java.util.Vector;

/**
 * Implementation of AttributeGroupDefinition. A complex type keeps its own attributes in an
 * unregistered one of these.
 */
public final class AttributeGroupDefinitionImpl extends QualifiedBaseImpl
  implements AttributeGroupDefinition {
  /**
   * Holds the group's own uses at first; complete() appends each referenced group's uses after
   * them, in reference order.
   */
  protected Vector attributeUses = new Vector();
  /**
   * The uses with use="prohibited", which only a complex type reads.
   */
  protected Vector prohibitedAttributeUses = new Vector();
  /**
   * Resolved referenced groups, added by accept in the order the references resolve.
   */
  protected Vector attributeGroups = new Vector();
  protected Wildcard attributeWildcard;
  // 0 = own parts only, 1 = being completed, 2 = complete
  private int state = 0;

  public int getTypeOfComponent() {
    return C_ATTRIBUTE_GROUP_DEFINITION;
  }

  public void getAttributeUses(Vector v) {
    v.addAll(attributeUses);
  }

  public Wildcard getAttributeWildcard() {
    return attributeWildcard;
  }

  /**
   * Adds the uses of the referenced groups and intersects their wildcards with the own one.
   */
  void complete() throws SchemaComponentException {
    // Re-entering while state is 1 means a cycle: with A referencing B and B referencing A, B's
    // complete() calls A's again and throws here.
    if (state == 1) {
      throw new SchemaComponentException("Circular attribute group reference at " + DOM.toXPath(associatedNode));
    }
    // At state 2 nothing happens, so a group referenced from many places is merged only once.
    if (state == 0) {
      state = 1;
      for (int i = 0; i < attributeGroups.size(); i++) {
        AttributeGroupDefinitionImpl group = (AttributeGroupDefinitionImpl) attributeGroups.get(i);
        group.complete();
        attributeUses.addAll(group.attributeUses);
        attributeWildcard = WildcardImpl.intersect(attributeWildcard, group.attributeWildcard);
      }
      state = 2;
    }
  }

  protected void accept(Base x, int toWhat, String prop, LoaderImpl loader) {
    attributeGroups.add(x);
  }
}
