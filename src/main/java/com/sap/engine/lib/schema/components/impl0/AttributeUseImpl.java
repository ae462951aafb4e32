/*
 * Stores the required flag, the use's own default or fixed value, and the declaration that accept
 * resolves.
 */
package com.sap.engine.lib.schema.components.impl0;

import com.sap.engine.lib.schema.components.AttributeDeclaration;
import com.sap.engine.lib.schema.components.AttributeUse;
import com.sap.engine.lib.schema.components.Base;

/**
 * Implementation of AttributeUse.
 */
public final class AttributeUseImpl extends BaseImpl implements AttributeUse {
  protected boolean isRequired;
  protected AttributeDeclaration attributeDeclaration;
  protected String defaultValue;
  protected String fixedValue;

  public int getTypeOfComponent() {
    return C_ATTRIBUTE_USE;
  }

  public boolean isRequired() {
    return isRequired;
  }

  public AttributeDeclaration getAttributeDeclaration() {
    return attributeDeclaration;
  }

  public String getValueConstraintDefault() {
    // The use's two values count as a pair. With fixed="x" on the use and default="y" on the
    // declaration, this returns null and getValueConstraintFixed returns "x". Without any own
    // value the declaration must already be set, or this throws NullPointerException.
    return defaultValue != null || fixedValue != null ? defaultValue : attributeDeclaration.getValueConstraintDefault();
  }

  public String getValueConstraintFixed() {
    return defaultValue != null || fixedValue != null ? fixedValue : attributeDeclaration.getValueConstraintFixed();
  }

  protected void accept(Base x, int toWhat, String prop, LoaderImpl loader) {
    attributeDeclaration = (AttributeDeclaration) x;
  }
}
