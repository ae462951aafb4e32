/*
 * Base for every impl0 component, holding the shared fields; subclasses supply the kind code and
 * take resolved references through accept.
 */
package com.sap.engine.lib.schema.components.impl0;

import com.sap.engine.lib.schema.components.Base;
import com.sap.engine.lib.schema.components.Schema;
import com.sap.engine.lib.schema.components.SchemaComponentException;

import org.w3c.dom.Node;

/**
 * Common state of every component: the owner schema, the built-in flag and the schema element it
 * was read from.
 */
public abstract class BaseImpl implements Base {
  protected Schema ownerSchema;
  /**
   * False unless set, so a component counts as read from a schema document by default.
   */
  protected boolean builtIn = false;
  protected Node associatedNode;

  protected BaseImpl() {
  }

  public Schema getOwnerSchema() {
    return ownerSchema;
  }

  protected void setOwnerSchema(Schema ownerSchema) {
    this.ownerSchema = ownerSchema;
  }

  public boolean isBuiltIn() {
    return builtIn;
  }

  public Node getAssociatedDOMNode() {
    return associatedNode;
  }

  public String getNameOfComponent() {
    // Indexes Base.NAMES_OF_COMPONENTS with the kind code, so a complex type gives "complex type
    // definition".
    return NAMES_OF_COMPONENTS[getTypeOfComponent()];
  }

  /**
   * Takes the component x that a Ref of kind toWhat resolved to, as the property prop.
   */
  protected abstract void accept(Base x, int toWhat, String prop, LoaderImpl loader) throws SchemaComponentException;

  /**
   * Components of the same kind; subclasses compare their properties.
   */
  public boolean match(Base x) {
    // Null, or a component of another kind, never matches.
    return x != null && x.getTypeOfComponent() == getTypeOfComponent();
  }
}
