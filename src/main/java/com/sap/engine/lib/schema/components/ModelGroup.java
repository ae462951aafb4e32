/*
 * A compositor together with its particles, in order.
 */
package com.sap.engine.lib.schema.components;

public interface ModelGroup extends Base {
  boolean isCompositorChoice();

  boolean isCompositorSequence();

  Particle[] getParticlesArray();
}
