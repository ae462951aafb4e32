/*
 * Holds a complex type in two stages: the parts the loader reads, and the effective attributes and
 * content derived from them. complete() must run after every reference is resolved and before the
 * content or attribute getters are read. It completes the base type first, so a derivation chain
 * resolves from its root down, and a state flag catches circular derivation. Attribute uses come
 * from the own attribute group first, then from the base. Content is either a simple type found
 * through the base, or a particle, joined with the base's particle on extension.
 */
package com.sap.engine.lib.schema.components.impl0;

import com.sap.engine.lib.schema.components.AttributeDeclaration;
import com.sap.engine.lib.schema.components.AttributeUse;
import com.sap.engine.lib.schema.components.Base;
import com.sap.engine.lib.schema.components.ComplexTypeDefinition;
import com.sap.engine.lib.schema.components.Particle;
import com.sap.engine.lib.schema.components.SchemaComponentException;
import com.sap.engine.lib.schema.components.SimpleTypeDefinition;
import com.sap.engine.lib.schema.components.TypeDefinitionBase;
import com.sap.engine.lib.schema.components.Wildcard;
import com.sap.engine.lib.xml.dom.DOM;

import java.util.Vector;

/**
 * Implementation of ComplexTypeDefinition. The loader fills in the parts the schema element
 * gives; complete() derives the effective attribute uses, attribute wildcard and content type.
 */
public final class ComplexTypeDefinitionImpl extends TypeDefinitionBaseImpl
  implements ComplexTypeDefinition {
  /**
   * Content type codes; 0 means complete() has not derived one yet, so none of the content checks
   * is true.
   */
  protected static final int
    EMPTY = 1,
    SIMPLE = 2,
    MIXED = 3,
    ELEMENT_ONLY = 4;
  /**
   * mixed is the attribute as read; contentType and contentModel hold what complete() derives from
   * it.
   */
  protected boolean
          isExtension,
          isAbstract,
          isProhibitedSubstitutionExtension,
          isProhibitedSubstitutionRestriction,
          mixed;
  /**
   * SIMPLE from the start for simple content, else set by complete().
   */
  protected int contentType;
  /**
   * The content particle as read, null when the type declares none.
   */
  protected ParticleImpl particle;
  /**
   * Own uses, prohibited uses, referenced groups and own wildcard; it must be set before
   * complete() or that throws NullPointerException.
   */
  protected AttributeGroupDefinitionImpl attributes;
  /**
   * For simple content by restriction: the new simple type with the facets of the restriction,
   * and the simpleType child that is its base, if any.
   */
  protected SimpleTypeDefinitionImpl simpleContentRestriction;
  protected SimpleTypeDefinitionImpl simpleContentBase;
  /**
   * Effective uses, empty until complete() fills them.
   */
  protected Vector attributeUses = new Vector();
  protected Wildcard attributeWildcard;
  protected SimpleTypeDefinition contentSimpleTypeDefinition;
  protected Particle contentModel;
  // 0 = as read, 1 = being completed, 2 = complete
  private int state = 0;

  public int getTypeOfComponent() {
    return C_COMPLEX_TYPE_DEFINITION;
  }

  public TypeDefinitionBase getBaseTypeDefinition() {
    return baseTypeDefinition;
  }

  public boolean isDerivationMethodExtension() {
    return isExtension;
  }

  public boolean isAbstract() {
    return isAbstract;
  }

  public boolean isProhibitedSubstitutionExtension() {
    return isProhibitedSubstitutionExtension;
  }

  public boolean isProhibitedSubstitutionRestriction() {
    return isProhibitedSubstitutionRestriction;
  }

  public void getAttributeUses(Vector v) {
    v.addAll(attributeUses);
  }

  public Wildcard getAttributeWildcard() {
    return attributeWildcard;
  }

  public boolean isContentTypeEmpty() {
    return contentType == EMPTY;
  }

  public boolean isContentTypeSimple() {
    return contentType == SIMPLE;
  }

  public boolean isContentTypeMixed() {
    return contentType == MIXED;
  }

  public SimpleTypeDefinition getContentTypeSimpleTypeDefinition() {
    return contentSimpleTypeDefinition;
  }

  public Particle getContentTypeContentModel() {
    return contentModel;
  }

  /**
   * The base type is the only reference resolved into this class; a component that is not a
   * TypeDefinitionBaseImpl throws ClassCastException.
   */
  protected void accept(Base x, int toWhat, String prop, LoaderImpl loader) {
    baseTypeDefinition = (TypeDefinitionBaseImpl) x;
  }

  /**
   * Completes the base type first, then takes the inherited attribute uses that no own use names
   * or prohibits, unites the wildcards on extension and derives the content type.
   */
  void complete() throws SchemaComponentException {
    // Built-in types are never derived here and are returned at once, as is an already completed
    // type.
    if (state == 2 || builtIn) {
      return;
    }
    // Reached again while in progress: with A derived from B and B derived from A, B's complete()
    // calls A's and fails here.
    if (state == 1) {
      throw new SchemaComponentException("Circular derivation of the complex type " + DOM.toXPath(associatedNode));
    }
    state = 1;
    // A simple base type, as in simple content extending a simple type, leaves base null.
    ComplexTypeDefinitionImpl base = baseTypeDefinition instanceof ComplexTypeDefinitionImpl ? (ComplexTypeDefinitionImpl) baseTypeDefinition : null;
    if (base != null) {
      base.complete();
    }
    attributes.complete();
    // Own uses enter first, so an inherited use with the same name is skipped in the loop below.
    attributes.getAttributeUses(attributeUses);
    attributeWildcard = attributes.getAttributeWildcard();
    if (base != null) {
      // Example: base uses a, b and c, the own use is b, and c is prohibited; the result is own b
      // followed by inherited a.
      for (int i = 0; i < base.attributeUses.size(); i++) {
        AttributeUse use = (AttributeUse) base.attributeUses.get(i);
        if (!contains(attributeUses, use) && !contains(attributes.prohibitedAttributeUses, use)) {
          attributeUses.add(use);
        }
      }
      // On restriction the own wildcard stands alone; on extension it is united with the base's.
      if (isExtension) {
        attributeWildcard = WildcardImpl.unite(attributeWildcard, base.attributeWildcard);
      }
    }
    if (contentType == SIMPLE) {
      // The simple type comes from the simple base type when there is no complex base, else from a
      // simpleType child, else from the complex base's simple content.
      contentSimpleTypeDefinition = base == null ? (SimpleTypeDefinition) baseTypeDefinition
        : simpleContentBase != null ? simpleContentBase : base.contentSimpleTypeDefinition;
      // A complex base without simple content, or no base at all, leaves nothing to restrict or
      // extend.
      if (contentSimpleTypeDefinition == null) {
        throw new SchemaComponentException("The base type of the simple content has no simple type: " + DOM.toXPath(associatedNode));
      }
      // The restriction's own simple type gets the found type as its base through accept, then
      // replaces it as the content type.
      if (simpleContentRestriction != null) {
        simpleContentRestriction.accept((Base) contentSimpleTypeDefinition, C_SIMPLE_TYPE_DEFINITION, "base type definition", null);
        contentSimpleTypeDefinition = simpleContentRestriction;
      }
    } else {
      // Content counts as empty with no particle, with maxOccurs 0, or with a group of no
      // particles unless it is a choice with minOccurs above 0. So an empty sequence is empty, but
      // an empty required choice is not.
      boolean empty = particle == null || particle.maxOccurs == 0;
      if (!empty && particle.term instanceof ModelGroupImpl) {
        ModelGroupImpl group = (ModelGroupImpl) particle.term;
        empty = group.particles.isEmpty() && (!group.isCompositorChoice() || particle.minOccurs == 0);
      }
      // mixed takes precedence over empty, and a mixed but empty type gets a fresh empty sequence,
      // occurring once, as its model.
      contentType = mixed ? MIXED : empty ? EMPTY : ELEMENT_ONLY;
      contentModel = empty ? (mixed ? new ParticleImpl(ownerSchema, 1, 1, new ModelGroupImpl(ownerSchema, "sequence")) : null) : particle;
      // An extension that adds no content inherits the base's content type, model and simple type
      // unchanged.
      if (isExtension && base != null && empty) {
        contentType = base.contentType;
        contentModel = base.contentModel;
        contentSimpleTypeDefinition = base.contentSimpleTypeDefinition;
      } else if (isExtension && base != null && base.contentModel != null) {
        ModelGroupImpl sequence = new ModelGroupImpl(ownerSchema, "sequence");
        sequence.particles.add(base.contentModel);
        sequence.particles.add(particle);
        contentModel = new ParticleImpl(ownerSchema, 1, 1, sequence);
      }
    }
    state = 2;
  }

  /**
   * Whether one of the uses declares the attribute of use.
   */
  private static boolean contains(Vector uses, AttributeUse use) {
    // Matches by the declarations' name and target namespace, not by object identity; this works
    // because an absent namespace is "" rather than null.
    AttributeDeclaration declaration = use.getAttributeDeclaration();
    for (int i = 0; i < uses.size(); i++) {
      AttributeDeclaration other = ((AttributeUse) uses.get(i)).getAttributeDeclaration();
      if (other.getName().equals(declaration.getName()) && other.getTargetNamespace().equals(declaration.getTargetNamespace())) {
        return true;
      }
    }
    return false;
  }
}
