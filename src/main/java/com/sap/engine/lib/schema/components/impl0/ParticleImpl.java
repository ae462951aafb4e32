/*
 * Holds one particle of a content model: its occurrence range and its term, which the matcher in
 * ValidationRules treats as an element declaration, a wildcard or a model group. The term can be
 * replaced later through accept, which unwraps a model group definition into its model group, so
 * matchers never meet a definition as a term.
 */
package com.sap.engine.lib.schema.components.impl0;

import com.sap.engine.lib.schema.components.Base;
import com.sap.engine.lib.schema.components.ModelGroupDefinition;
import com.sap.engine.lib.schema.components.Particle;
import com.sap.engine.lib.schema.components.Schema;

/**
 * Implementation of Particle. A group reference takes the model group of the definition as term.
 */
public final class ParticleImpl extends BaseImpl implements Particle {
  protected int minOccurs;
  protected int maxOccurs;
  protected Base term;

  protected ParticleImpl(Schema ownerSchema, int minOccurs, int maxOccurs, Base term) {
    this.ownerSchema = ownerSchema;
    this.minOccurs = minOccurs;
    this.maxOccurs = maxOccurs;
    this.term = term;
  }

  public int getTypeOfComponent() {
    return C_PARTICLE;
  }

  public int getMinOccurs() {
    return minOccurs;
  }

  public int getMaxOccurs() {
    return maxOccurs;
  }

  public boolean isMaxOccursUnbounded() {
    // The value -1 stands for unbounded, and getMaxOccurs returns it unchanged, so callers must
    // test this method before comparing a count with getMaxOccurs.
    return maxOccurs == -1;
  }

  public Base getTerm() {
    return term;
  }

  protected void accept(Base x, int toWhat, String prop, LoaderImpl loader) {
    term = x instanceof ModelGroupDefinition ? ((ModelGroupDefinition) x).getModelGroup() : x;
  }
}
