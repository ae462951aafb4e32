/*
 * Holds one sequence, choice or all group: the compositor string and the particles in the order
 * LoaderImpl reads them. getParticlesArray copies the vector into a new array on each call, and
 * all answers false to both compositor tests.
 */
package com.sap.engine.lib.schema.components.impl0;

import com.sap.engine.lib.schema.components.Base;
import com.sap.engine.lib.schema.components.ModelGroup;
import com.sap.engine.lib.schema.components.Particle;
import com.sap.engine.lib.schema.components.Schema;
import com.sap.engine.lib.schema.components.SchemaComponentException;

import java.util.Vector;

/**
 * Implementation of ModelGroup. The compositor is the element name: "all", "choice" or "sequence".
 */
public final class ModelGroupImpl extends BaseImpl implements ModelGroup {
  protected String compositor;
  protected Vector particles = new Vector();

  protected ModelGroupImpl(Schema ownerSchema, String compositor) {
    this.ownerSchema = ownerSchema;
    this.compositor = compositor;
  }

  public int getTypeOfComponent() {
    return C_MODEL_GROUP;
  }

  public boolean isCompositorChoice() {
    return compositor.equals("choice");
  }

  public boolean isCompositorSequence() {
    return compositor.equals("sequence");
  }

  public Particle[] getParticlesArray() {
    return (Particle[]) particles.toArray(new Particle[0]);
  }

  protected void accept(Base x, int toWhat, String prop, LoaderImpl loader) throws SchemaComponentException {
    // The loader records no reference from a model group; any that arrives here is rejected
    // without a message.
    throw new SchemaComponentException();
  }
}
