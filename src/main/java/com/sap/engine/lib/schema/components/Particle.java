/*
 * Puts minOccurs and maxOccurs bounds around one term.
 */
package com.sap.engine.lib.schema.components;

public interface Particle extends Base {
  int getMinOccurs();

  /**
   * -1 when unbounded.
   */
  int getMaxOccurs();

  boolean isMaxOccursUnbounded();

  /**
   * An ElementDeclaration, a ModelGroup or a Wildcard.
   */
  Base getTerm();
}
