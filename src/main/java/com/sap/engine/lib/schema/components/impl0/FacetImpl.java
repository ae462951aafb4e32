/*
 * Keeps a constraining facet as its name and literal value, both fixed at construction.
 */
package com.sap.engine.lib.schema.components.impl0;

import com.sap.engine.lib.schema.components.Base;
import com.sap.engine.lib.schema.components.Facet;
import com.sap.engine.lib.schema.components.SchemaComponentException;

/**
 * Implementation of Facet: a constraining facet as its element gives it.
 */
public final class FacetImpl extends BaseImpl implements Facet {
  protected String name;
  protected String value;

  protected FacetImpl(String name, String value) {
    this.name = name;
    this.value = value;
  }

  public int getTypeOfComponent() {
    return C_FACET;
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }

  /**
   * A facet refers to no other component, so every resolved reference is refused.
   */
  protected void accept(Base x, int toWhat, String prop, LoaderImpl loader) throws SchemaComponentException {
    throw new SchemaComponentException();
  }
}
