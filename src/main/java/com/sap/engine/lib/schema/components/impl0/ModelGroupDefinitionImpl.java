/*
 * A qualified component that names a single model group and reports C_MODEL_GROUP_DEFINITION as
 * its kind. Two definitions match when their name and namespace match and Tools.compareBases
 * accepts their model groups.
 */
package com.sap.engine.lib.schema.components.impl0;

import com.sap.engine.lib.schema.components.Base;
import com.sap.engine.lib.schema.components.ModelGroup;
import com.sap.engine.lib.schema.components.ModelGroupDefinition;
import com.sap.engine.lib.schema.util.Tools;

public final class ModelGroupDefinitionImpl extends QualifiedBaseImpl
  implements ModelGroupDefinition {
  protected ModelGroup modelGroup;

  protected ModelGroupDefinitionImpl() {
  }

  public ModelGroup getModelGroup() {
    return modelGroup;
  }

  public int getTypeOfComponent() {
    return C_MODEL_GROUP_DEFINITION;
  }

  /**
   * Ref.resolve hands a looked-up target to accept. Here the body is empty, so a resolved
   * reference changes nothing on this component.
   */
  protected void accept(Base x, int toWhat, String prop, LoaderImpl loader) {

  }

  public boolean match(Base modelGroupDef) {
    if (!super.match(modelGroupDef)) {
      return false;
    }
    ModelGroupDefinitionImpl targetModelGroupDef;
    targetModelGroupDef = (ModelGroupDefinitionImpl) modelGroupDef;
    // The cast relies on the argument being a ModelGroupDefinitionImpl once super.match has
    // returned true.
    return Tools.compareBases(modelGroup, targetModelGroupDef.modelGroup);
  }
}
