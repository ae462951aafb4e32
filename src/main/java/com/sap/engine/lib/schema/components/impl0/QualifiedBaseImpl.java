/*
 * The name and target namespace shared by named schema components. match layers a name and
 * namespace test on top of the base comparison, and subclasses chain their own property checks
 * after it.
 */
package com.sap.engine.lib.schema.components.impl0;

import com.sap.engine.lib.schema.components.Base;
import com.sap.engine.lib.schema.components.QualifiedBase;
import com.sap.engine.lib.schema.util.Tools;

public abstract class QualifiedBaseImpl extends BaseImpl implements QualifiedBase {
  protected String name;
  protected String targetNamespace;

  protected QualifiedBaseImpl() {
  }

  public final String getName() {
    return name;
  }

  public final String getTargetNamespace() {
    return targetNamespace;
  }

  public boolean match(Base qualifiedBase) {
    if (!super.match(qualifiedBase)) {
      return false;
    }
    QualifiedBaseImpl targetQualifiedBase;
    targetQualifiedBase = (QualifiedBaseImpl) qualifiedBase;
    // The name goes through Tools.compareStringProps, but the namespace uses String.equals, so
    // this component's targetNamespace must be non-null when match runs.
    return Tools.compareStringProps(name, targetQualifiedBase.name)
        && targetNamespace.equals(targetQualifiedBase.targetNamespace);
  }
}
