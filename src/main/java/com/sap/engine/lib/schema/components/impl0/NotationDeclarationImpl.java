/*
 * A qualified component holding a notation's system and public identifiers, with
 * C_NOTATION_DECLARATION as its kind. Matching requires equal name and namespace plus equal
 * identifiers, each compared through Tools.compareStringProps.
 */
package com.sap.engine.lib.schema.components.impl0;

import com.sap.engine.lib.schema.components.Base;
import com.sap.engine.lib.schema.components.NotationDeclaration;
import com.sap.engine.lib.schema.util.Tools;

public final class NotationDeclarationImpl extends QualifiedBaseImpl
  implements NotationDeclaration {
  protected String systemIdentifier;
  protected String publicIdentifier;

  public String getSystemIdentifier() {
    return systemIdentifier;
  }

  public String getPublicIdentifier() {
    return publicIdentifier;
  }

  public int getTypeOfComponent() {
    return C_NOTATION_DECLARATION;
  }

  /**
   * The body is empty, so a reference resolved through Ref leaves this declaration unchanged.
   */
  protected void accept(Base x, int toWhat, String prop, LoaderImpl loader) {
  }

  public boolean match(Base notationDeclr) {
    if (!super.match(notationDeclr)) {
      return false;
    }
    NotationDeclarationImpl targetNotationDeclr;
    targetNotationDeclr = (NotationDeclarationImpl) notationDeclr;
    return Tools.compareStringProps(systemIdentifier, targetNotationDeclr.systemIdentifier)
        && Tools.compareStringProps(publicIdentifier, targetNotationDeclr.publicIdentifier);
  }
}
