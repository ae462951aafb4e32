/*
 * Assesses an element tree against the validator's schema, depth first. cvcAssessElt picks the
 * declaration and type, and cvcType checks nil, content and attributes, matches the element
 * children to the content model and then recurses into each child with the declaration or wildcard
 * it was matched to. Faults go to the validator's Contributions, and each element's PSVI
 * properties are added once its subtree is done. ID tables, the instance path, the identity
 * constraint processor and the counters live in fields, so clear must run before each validation,
 * and an instance serves one validation at a time.
 */
package com.sap.engine.lib.schema.validator;

import com.sap.engine.lib.schema.components.AttributeDeclaration;
import com.sap.engine.lib.schema.components.AttributeUse;
import com.sap.engine.lib.schema.components.Base;
import com.sap.engine.lib.schema.components.ComplexTypeDefinition;
import com.sap.engine.lib.schema.components.ElementDeclaration;
import com.sap.engine.lib.schema.components.IdentityConstraintDefinition;
import com.sap.engine.lib.schema.components.ModelGroup;
import com.sap.engine.lib.schema.components.Particle;
import com.sap.engine.lib.schema.components.QualifiedBase;
import com.sap.engine.lib.schema.components.Schema;
import com.sap.engine.lib.schema.components.SchemaComponentException;
import com.sap.engine.lib.schema.components.SimpleTypeDefinition;
import com.sap.engine.lib.schema.components.TypeDefinitionBase;
import com.sap.engine.lib.schema.components.Wildcard;
import com.sap.engine.lib.schema.util.Tools;
import com.sap.engine.lib.xml.dom.DOM;
import com.sap.engine.lib.xml.dom.ElementImpl;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * The validation rules of XML Schema over an element and its subtree, against the schema of the
 * validator. Every fault goes to the contributions and validation goes on, so that all faults of a
 * document are reported.
 */
class ValidationRules {
  static final String XSI_NAMESPACE = "http://www.w3.org/2001/XMLSchema-instance";
  static final String XMLNS_NAMESPACE = "http://www.w3.org/2000/xmlns/";

  private SchemaValidator validator;
  private Schema schema;
  private Contributions con;
  /**
   * When set, simple values are reported, and passed to identity constraints, in canonical form.
   */
  private boolean canonicalizationProcessing;

  /**
   * cvc-id: the ID values met with their nodes, and the IDREF values with the first node naming
   * each.
   */
  private Hashtable ids = new Hashtable();
  /**
   * Keeps only the first node that names each IDREF value, which is where a dangling reference is
   * reported.
   */
  private Hashtable idrefs = new Hashtable();

  /**
   * The identity constraints: the instance path of the current element, the processor (null when
   * the schema has no identity constraints) and the messages it gives.
   */
  private XPathObject path = new XPathObject();
  private IdentityConstraintDefsProcessor icp;
  /**
   * Filled by the processors and turned into faults after each scope.
   */
  private Vector constraintErrors = new Vector();

  /**
   * The elements assessed with a type and those not assessed, counted for validation attempted.
   */
  private int assessedCount;
  private int notAssessedCount;

  /**
   * The content model matcher: the children being matched, the declaration or wildcard each one is
   * taken by, the furthest position where a particle failed and the names expected there.
   */
  private Element[] children;
  /**
   * The caller's childDeclarations array itself, so the results land there directly.
   */
  private Base[] matched;
  /**
   * -1 before any failure; only a position further on than the current one replaces the expected
   * names.
   */
  private int failedAt;
  private String expected;

  ValidationRules(SchemaValidator validator) {
    this.validator = validator;
  }

  /**
   * Prepares a new validation against the validator's current schema.
   */
  void clear() {
    // Taken from the validator on every call, so a schema set between validations is used.
    schema = validator.schema;
    con = validator.con;
    ids.clear();
    idrefs.clear();
    // A new, empty path, which is what marks the next assessed element as the validation root.
    path = new XPathObject();
    icp = null;
    constraintErrors.clear();
    assessedCount = 0;
    notAssessedCount = 0;
  }

  void setCanonicalizationProcessing(boolean canonicalizationProcessing) {
    this.canonicalizationProcessing = canonicalizationProcessing;
  }

  boolean getCanonicalizationProcessing() {
    return canonicalizationProcessing;
  }

  /**
   * cvc-assess-elt: assesses the element and its subtree and records the PSVI properties of each
   * element.
   *
   * @param element - the element to assess
   * @param declaration - its declaration, or null to take the global declaration of its name
   * @param lax - true when an element with no declaration is assessed laxly instead of refused
   * @param wildcard - the strict or lax wildcard the element matched, or null
   * @return true when no fault was found in the element and its subtree
   */
  boolean cvcAssessElt(Element element, ElementDeclaration declaration, boolean lax, Wildcard wildcard) {
    // Counts taken before the subtree, compared afterwards to tell whether this element or
    // anything below it added faults or went assessed or unassessed.
    int faults = con.getFaultsCount();
    int assessed = assessedCount;
    int notAssessed = notAssessedCount;
    // Only the first call of a validation meets an empty path; that call sets up identity
    // constraints and checks IDREFs at the end.
    boolean root = path.getSteps().length == 0;
    String uri = uri(element);
    String name = element.getLocalName();

    if (root) {
      Vector definitions = new Vector();
      schema.getTopLevelComponents(Base.C_IDENTITY_CONSTRAINT_DEFINITION, definitions);
      try {
        // The processor exists only when the schema has identity constraint definitions; an
        // unsupported xpath is reported on the root and leaves icp null.
        if (definitions.size() > 0) {
          icp = new IdentityConstraintDefsProcessor((IdentityConstraintDefinition[])definitions.toArray(
                                                      new IdentityConstraintDefinition[0]), constraintErrors);
        }
      } catch (SchemaValidationException exc) {
        con.addFault(exc.getMessage(), element);
      }
    }
    // Augmentation properties from an earlier validation of the same element are removed before
    // new ones are added.
    if (element instanceof ElementImpl) {
      ((ElementImpl)element).clearAugmentationProps();
    }
    // The element's step stays on the path for its whole subtree and is removed before its
    // properties are recorded.
    path.addStep(name, uri);

    if (declaration == null) {
      // The root, and a child that got no declaration from its parent, fall back to the global
      // declaration of its name.
      declaration = (ElementDeclaration)schema.getTopLevelComponent(uri, name, Base.C_ELEMENT_DECLARATION);
    }
    TypeDefinitionBase type = null;
    if (declaration != null) {
      type = declaration.getTypeDefinition();
      if (declaration.isAbstract()) {
        con.addFault("cvc-elt.2: element '" + name + "' is declared abstract", element);
      }
    } else if (!lax) {
      // Lax assessment accepts a missing declaration silently; otherwise the message tells whether
      // a strict wildcard required it.
      con.addFault((wildcard == null ? "cvc-elt.1: no declaration found for element '"
                    : "cvc-wildcard.2: the strict wildcard needs a declaration of element '") + name + "'", element);
    }
    Attr xsiType = element.getAttributeNodeNS(XSI_NAMESPACE, "type");
    if (xsiType != null) {
      // xsi:type can give a type even when there is no declaration, which lets a laxly assessed
      // element be fully assessed.
      type = cvcEltXsiType(xsiType, declaration, type);
    }

    String value = null;
    // Without a type the children are still assessed laxly, each counting as assessed or not by
    // its own outcome.
    if (type == null) {
      notAssessedCount++;
      for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
        if (child instanceof Element) {
          cvcAssessElt((Element)child, null, true, null);
        }
      }
    } else {
      assessedCount++;
      value = cvcType(element, declaration, type);
    }
    path.removeStep();

    // The IDREF values collected over the whole tree are checked once, after the root's subtree.
    if (root) {
      for (Enumeration e = idrefs.keys(); e.hasMoreElements();) {
        String reference = (String)e.nextElement();
        if (!ids.containsKey(reference)) {
          con.addFault("cvc-id.1: there is no ID '" + reference + "' for the IDREF", (Node)idrefs.get(reference));
        }
      }
    }

    // A typed element without new faults is valid, an untyped one without them is notKnown, and
    // any fault in the subtree makes it invalid.
    con.addProperty(element, "validity", con.getFaultsCount() > faults ? "invalid" : type == null ? "notKnown" : "valid");
    // A typed element is full when nothing below went unassessed, an untyped one is none when
    // nothing below was assessed, and every other case is partial.
    con.addProperty(element, "validationAttempted", type == null ? (assessedCount == assessed ? "none" : "partial")
                                                   : (notAssessedCount == notAssessed ? "full" : "partial"));
    if (type != null) {
      String typeName = type.getName();
      // A type without a name is reported as anonymous, otherwise by its "{uri}name" key.
      con.addProperty(element, "typeDefinition", typeName == null || typeName.length() == 0 ? "anonymous"
                                                 : Tools.generateKey(type.getTargetNamespace(), typeName));
    }
    if (value != null) {
      con.addProperty(element, "schemaNormalizedValue", value);
    }
    return con.getFaultsCount() == faults;
  }

  /**
   * cvc-elt.4: the type named by xsi:type when the schema holds it and it derives from the declared
   * type, else the declared type.
   */
  private TypeDefinitionBase cvcEltXsiType(Attr xsiType, ElementDeclaration declaration, TypeDefinitionBase type) {
    String value = xsiType.getValue().trim();
    // The prefix is resolved at the attribute's element; an undeclared prefix gives a null uri and
    // so no type.
    String uri = DOM.qnameToURI(value, xsiType.getOwnerElement());
    // Without a colon indexOf gives -1, and the whole value is the local name.
    String name = value.substring(value.indexOf(':') + 1);
    // Complex types are searched before simple types of the same name.
    Base named = uri == null ? null : schema.getTopLevelComponent(uri, name, Base.C_COMPLEX_TYPE_DEFINITION);
    if (named == null && uri != null) {
      named = schema.getTopLevelComponent(uri, name, Base.C_SIMPLE_TYPE_DEFINITION);
    }

    // A name that matches no type is a fault; with no declaration any type of the schema is
    // accepted, otherwise it must be substitutable for the declared type.
    if (named == null) {
      con.addFault("cvc-elt.4.2: xsi:type '" + value + "' names no type of the schema", xsiType);
    } else if (declaration != null && !isSubstitutable((TypeDefinitionBase)named, declaration)) {
      con.addFault("cvc-elt.4.3: type '" + value + "' is not validly derived from the type of element '"
                   + declaration.getName() + "'", xsiType);
    } else {
      return (TypeDefinitionBase)named;
    }
    // After a fault the declared type, possibly null, is kept.
    return type;
  }

  /**
   * cvc-type, cvc-complex-type and cvc-elt.3 and 5 over an element with its type, then the
   * assessment of its children. Returns the schema normalized value of simple content, else null.
   */
  private String cvcType(Element element, ElementDeclaration declaration, TypeDefinitionBase type) {
    String name = element.getLocalName();
    Vector constraints = new Vector();
    // Constraints declared on this element open a scope at its path before the element's own value
    // and its subtree reach the processor.
    if (icp != null && declaration != null) {
      declaration.getIdentityConstraintDefinitions(constraints);
      for (int i = 0; i < constraints.size(); i++) {
        IdentityConstraintDefinition constraint = (IdentityConstraintDefinition)constraints.get(i);
        icp.activate(constraint.getTargetNamespace(), constraint.getName(), path);
      }
    }

    boolean nil = false;
    Attr nilAttribute = element.getAttributeNodeNS(XSI_NAMESPACE, "nil");
    if (nilAttribute != null) {
      // xsi:nil on an undeclared or non-nillable element is a fault, and the element is then
      // treated as not nil.
      if (declaration == null || !declaration.isNillable()) {
        con.addFault("cvc-elt.3.1: element '" + name + "' is not nillable", nilAttribute);
      } else {
        String nilValue = nilAttribute.getValue().trim();
        // Only "true" and "1" make the element nil; any other value leaves it not nil.
        nil = nilValue.equals("true") || nilValue.equals("1");
      }
    }

    ComplexTypeDefinition complexType = type instanceof ComplexTypeDefinition ? (ComplexTypeDefinition)type : null;
    // A complex type with simple content is checked through the simple type of its content.
    SimpleTypeDefinition simpleType = complexType == null ? (SimpleTypeDefinition)type
                                      : complexType.getContentTypeSimpleTypeDefinition();
    if (complexType != null && complexType.isAbstract()) {
      con.addFault("cvc-type.2: the type of element '" + name + "' is abstract", element);
    }
    Vector elements = new Vector();
    boolean text = false;
    for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child.getNodeType() == Node.ELEMENT_NODE) {
        elements.add(child);
      } else if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
        // Whitespace-only text is not character content, and comments and processing instructions
        // are ignored.
        text |= child.getNodeValue().trim().length() > 0;
      }
    }
    Element[] elementChildren = (Element[])elements.toArray(new Element[0]);
    // Filled only by content model matching; a slot left null sends that child to lax assessment,
    // as happens for nil, empty and simple content.
    Base[] childDeclarations = new Base[elementChildren.length];

    String value = null;
    if (nil) {
      if (elementChildren.length > 0 || text) {
        con.addFault("cvc-elt.3.2.1: element '" + name + "' is nil and must have no content", element);
      }
    } else if (simpleType != null) {
      if (elementChildren.length > 0) {
        con.addFault("cvc-complex-type.2.2: element '" + name + "' must have no element children", element);
      }
      String content = element.getTextContent();
      // Empty content takes the declaration's default, or else its fixed value, before it is
      // checked.
      if (content.length() == 0 && declaration != null) {
        content = declaration.getValueConstraintDefault() != null ? declaration.getValueConstraintDefault()
                  : declaration.getValueConstraintFixed() != null ? declaration.getValueConstraintFixed() : content;
      }
      // The fixed value is compared in canonical form inside cvcSimpleType.
      value = cvcSimpleType(simpleType, content, declaration == null ? null : declaration.getValueConstraintFixed(), element);
    } else if (complexType.isContentTypeEmpty()) {
      if (elementChildren.length > 0 || text) {
        con.addFault("cvc-complex-type.2.1: element '" + name + "' must be empty", element);
      }
    } else {
      if (text && !complexType.isContentTypeMixed()) {
        con.addFault("cvc-complex-type.2.3: element '" + name + "' cannot have character content", element);
      }
      // Only element-only and mixed content reach the content model.
      cvcComplexTypeContent(element, complexType.getContentTypeContentModel(), elementChildren, childDeclarations);
    }

    if (icp != null) {
      // A nil element is passed without a type and without a value.
      icp.addStructure(nil ? null : simpleType, value, path, declaration != null && declaration.isNillable());
    }
    // Attributes are checked after the element's own value and before its children, which keeps
    // the identity constraint input in document order.
    cvcComplexTypeAttributes(element, complexType);

    // Each child is assessed by what took it: a declaration strictly, nothing laxly, a skip
    // wildcard not at all (counted as not assessed), other wildcards by their process contents.
    for (int i = 0; i < elementChildren.length; i++) {
      Base childDeclaration = childDeclarations[i];
      if (childDeclaration instanceof ElementDeclaration) {
        cvcAssessElt(elementChildren[i], (ElementDeclaration)childDeclaration, false, null);
      } else if (childDeclaration == null) {
        cvcAssessElt(elementChildren[i], null, true, null);
      } else if (((Wildcard)childDeclaration).isProcessContentsSkip()) {
        notAssessedCount++;
      } else {
        Wildcard wildcard = (Wildcard)childDeclaration;
        cvcAssessElt(elementChildren[i], null, wildcard.isProcessContentsLax(), wildcard);
      }
    }

    // Closing the scopes after the subtree lets process see every node inside them; the faults
    // they give are reported on the declaring element.
    if (constraints.size() > 0) {
      for (int i = 0; i < constraints.size(); i++) {
        IdentityConstraintDefinition constraint = (IdentityConstraintDefinition)constraints.get(i);
        icp.inactivate(constraint.getTargetNamespace(), constraint.getName());
      }
      icp.process();
      for (int i = 0; i < constraintErrors.size(); i++) {
        con.addFault((String)constraintErrors.get(i), element);
      }
      constraintErrors.clear();
      // Each occurrence of the declaring element is a scope of its own; a key's values are carried up while
      // an active keyref refers to the key.
      Vector referencedKeys = new Vector();
      for (Enumeration e = icp.activeProcessors.elements(); e.hasMoreElements();) {
        referencedKeys.add(((AbstractIdentityConstraintDefProcessor)e.nextElement()).identityConstrDef.getReferencedKey());
      }
      for (Enumeration e = icp.inactiveProcessors.elements(); e.hasMoreElements();) {
        AbstractIdentityConstraintDefProcessor processor = (AbstractIdentityConstraintDefProcessor)e.nextElement();
        if (processor instanceof KeyIdentityConstraintDefProcessor) {
          Vector carried = ((KeyIdentityConstraintDefProcessor)processor).carriedStructures;
          // A key keeps its values only while the keyref of some still-active processor refers to
          // it; otherwise the carried values are dropped.
          if (referencedKeys.contains(processor.identityConstrDef)) {
            carried.addAll(processor.fieldsMappingStrsCollector);
          } else {
            carried.clear();
          }
        }
        // Emptied so that the next occurrence of the declaring element starts with no selections.
        processor.fieldsMappingStrsCollector.clear();
      }
    }
    return value;
  }

  /**
   * cvc-complex-type.3 and 4: the attributes of the element against the attribute uses and the
   * attribute wildcard of its type (for a simple type, none). xsi: attributes are always allowed.
   */
  private void cvcComplexTypeAttributes(Element element, ComplexTypeDefinition complexType) {
    Vector uses = new Vector();
    Wildcard wildcard = null;
    if (complexType != null) {
      complexType.getAttributeUses(uses);
      wildcard = complexType.getAttributeWildcard();
    }
    NamedNodeMap attributes = element.getAttributes();
    for (int i = 0; i < attributes.getLength(); i++) {
      Attr attribute = (Attr)attributes.item(i);
      String uri = uri(attribute);
      String name = attribute.getLocalName();
      // Namespace declarations, xsi attributes and attributes without a local name (created
      // through DOM Level 1) are skipped.
      if (uri.equals(XSI_NAMESPACE) || uri.equals(XMLNS_NAMESPACE) || name == null) {
        continue;
      }
      AttributeUse use = null;
      // A linear search over the uses; the first one whose declaration has this name and namespace
      // wins.
      for (int j = 0; j < uses.size() && use == null; j++) {
        use = (AttributeUse)uses.get(j);
        use = isNamed(use.getAttributeDeclaration(), uri, name) ? use : null;
      }

      if (use != null) {
        cvcAttribute(attribute, use.getAttributeDeclaration(), use.getValueConstraintFixed());
      } else if (wildcard == null || !cvcWildcardNamespace(wildcard, uri)) {
        con.addFault("cvc-complex-type.3.2.2: attribute '" + name + "' is not allowed in element '"
                     + element.getLocalName() + "'", attribute);
      } else if (!wildcard.isProcessContentsSkip()) {
        AttributeDeclaration declaration = (AttributeDeclaration)schema.getTopLevelComponent(uri, name, Base.C_ATTRIBUTE_DECLARATION);
        if (declaration != null) {
          cvcAttribute(attribute, declaration, declaration.getValueConstraintFixed());
        } else if (wildcard.isProcessContentsStrict()) {
          con.addFault("cvc-wildcard.2: the strict wildcard needs a declaration of attribute '" + name + "'", attribute);
        }
      }
    }

    // Required attributes are looked up by namespace, with an empty target namespace passed as
    // null, as DOM expects for unqualified attributes.
    for (int i = 0; i < uses.size(); i++) {
      AttributeUse use = (AttributeUse)uses.get(i);
      AttributeDeclaration declaration = use.getAttributeDeclaration();
      String uri = declaration.getTargetNamespace();
      if (use.isRequired() && element.getAttributeNodeNS(uri.length() == 0 ? null : uri, declaration.getName()) == null) {
        con.addFault("cvc-complex-type.4: attribute '" + declaration.getName() + "' must appear on element '"
                     + element.getLocalName() + "'", element);
      }
    }
  }

  /**
   * cvc-attribute: the value by its simple type and its fixed value, then the value to the
   * identity constraints.
   */
  private void cvcAttribute(Attr attribute, AttributeDeclaration declaration, String fixed) {
    SimpleTypeDefinition type = declaration.getTypeDefinitionSimple();
    String value = cvcSimpleType(type, attribute.getValue(), fixed, attribute);
    if (icp != null) {
      // The attribute's step is pushed only around the call, so the processor sees the attribute
      // beneath its element.
      path.addStep("@" + attribute.getLocalName(), uri(attribute));
      icp.addStructure(type, value, path, false);
      path.removeStep();
    }
  }

  /**
   * cvc-simple-type, the fixed value and cvc-id over the text of an element or attribute. Returns
   * the schema normalized value (canonical when canonicalization processing is on), or null when
   * the value is not legal.
   */
  private String cvcSimpleType(SimpleTypeDefinition type, String text, String fixed, Node location) {
    // Whitespace is normalized by the type before the lexical check, so the normalized form is the
    // one checked, compared and returned.
    String value = type.normalizeWhiteSpace(text);
    try {
      type.checkValue(value);
      // Both sides are canonicalized, and the fixed value normalized first, so different lexical
      // forms of the same value compare equal.
      if (fixed != null && !type.canonicalValue(value).equals(type.canonicalValue(type.normalizeWhiteSpace(fixed)))) {
        con.addFault("cvc-" + (location instanceof Attr ? "au" : "elt.5.2.2.2") + ": value '" + value + "' of '"
                     + location.getLocalName() + "' does not match the fixed value '" + fixed + "'", location);
      }
      // ID bookkeeping happens only for values that passed the lexical check.
      cvcId(type, value, location);
      return canonicalizationProcessing ? type.canonicalValue(value) : value;
    } catch (SchemaComponentException exc) {
      // The component's message becomes the fault, and null means the element gets no normalized
      // value property and the identity constraints get no value.
      con.addFault(exc.getMessage(), location);
      return null;
    }
  }

  /**
   * cvc-id: an ID value is unique; IDREF values are checked at the end of the validation root.
   */
  private void cvcId(SimpleTypeDefinition type, String value, Node location) {
    // For a list the item type decides, so the values of an IDREFS type are split into single
    // IDREFs below.
    SimpleTypeDefinition primitive = (type.isVarietyList() ? type.getItemTypeDefinition() : type).getPrimitiveTypeDefinition();
    String kind = primitive == null ? null : primitive.getName();
    // put records the ID and returns any earlier node with the same value, which is the test for a
    // duplicate.
    if ("ID".equals(kind) && ids.put(value, location) != null) {
      con.addFault("cvc-id.2: ID value '" + value + "' is not unique", location);
    } else if ("IDREF".equals(kind)) {
      for (StringTokenizer tokens = new StringTokenizer(value); tokens.hasMoreTokens();) {
        String reference = tokens.nextToken();
        if (!idrefs.containsKey(reference)) {
          idrefs.put(reference, location);
        }
      }
    }
  }

  /**
   * cvc-complex-type.2.4: the element children against the content model, matched greedily (Unique
   * Particle Attribution makes that enough). Notes in childDeclarations the declaration or wildcard
   * each child is taken by.
   */
  private void cvcComplexTypeContent(Element element, Particle particle, Element[] elementChildren, Base[] childDeclarations) {
    children = elementChildren;
    matched = childDeclarations;
    failedAt = -1;
    expected = "";
    // A null content model accepts only an element with no element children.
    int position = particle == null ? 0 : matchParticle(particle, 0);
    if (position == children.length) {
      return;
    }
    // A fault is placed at the furthest position any term reached: children a, b, x against
    // sequence(a, b, c) stop at 2, giving "element 'x' is not allowed here; expected 'c'", and
    // children a, b alone give "not complete; expected 'c'".
    position = position < 0 ? failedAt : position;
    // The expected names are shown only when they were noted at that very position.
    String expectation = failedAt == position && expected.length() > 0 ? "; expected " + expected : "";
    if (position < children.length) {
      con.addFault("cvc-complex-type.2.4: element '" + children[position].getLocalName() + "' is not allowed here"
                   + expectation, children[position]);
    } else {
      con.addFault("cvc-complex-type.2.4: the content of element '" + element.getLocalName() + "' is not complete"
                   + expectation, element);
    }
  }

  /**
   * Matches the occurrences of the particle from the position. Returns the position after them, or
   * -1 when the particle cannot be matched there.
   */
  private int matchParticle(Particle particle, int position) {
    // Takes the term greedily, up to maxOccurs or until it stops advancing: a particle with term
    // a, minOccurs 0 and maxOccurs unbounded returns 2 over children a, a, b.
    for (int count = 0; particle.isMaxOccursUnbounded() || count < particle.getMaxOccurs(); count++) {
      int next = matchTerm(particle.getTerm(), position);
      // A term that failed after taking children fails the whole model.
      if (next < 0 && (failedAt > position || count < particle.getMinOccurs())) {
        return -1;
      }
      // A term that matches no child, such as an empty group, ends the loop too, so an unbounded
      // particle cannot repeat forever.
      if (next <= position) {
        break;
      }
      position = next;
    }
    return position;
  }

  private int matchTerm(Base term, int position) {
    if (term instanceof ElementDeclaration) {
      // An element declaration takes one child, either with the declared name or as a member of
      // its substitution group.
      ElementDeclaration declaration = position < children.length ? substitute((ElementDeclaration)term, children[position]) : null;
      if (declaration == null) {
        return fail(position, "'" + ((ElementDeclaration)term).getName() + "'");
      }
      matched[position] = declaration;
      return position + 1;
    }
    if (term instanceof Wildcard) {
      // A wildcard takes any one child whose namespace it allows.
      if (position < children.length && cvcWildcardNamespace((Wildcard)term, uri(children[position]))) {
        matched[position] = term;
        return position + 1;
      }
      return fail(position, "an element of the wildcard");
    }

    ModelGroup group = (ModelGroup)term;
    Particle[] particles = group.getParticlesArray();
    if (group.isCompositorSequence()) {
      // A sequence matches its particles in order and stops at the first -1.
      for (int i = 0; i < particles.length && position >= 0; i++) {
        position = matchParticle(particles[i], position);
      }
      return position;
    }
    if (group.isCompositorChoice()) {
      boolean empty = false;
      for (int i = 0; i < particles.length; i++) {
        int next = matchParticle(particles[i], position);
        // A choice takes the first branch that advances, or the first that failed after taking
        // children; a branch that can be empty lets the choice succeed without advancing.
        if (next > position || next < 0 && failedAt > position) {
          return next;
        }
        empty |= next == position;
      }
      return empty ? position : -1;
    }
    // An all group keeps passing over its unused particles until none advances, so each particle
    // is used at most once, in any order.
    boolean[] used = new boolean[particles.length];
    for (boolean progress = true; progress;) {
      progress = false;
      for (int i = 0; i < particles.length; i++) {
        int next = used[i] ? position : matchParticle(particles[i], position);
        if (next < 0 && failedAt > position) {
          return -1;
        }
        if (next > position) {
          used[i] = progress = true;
          position = next;
        }
      }
    }
    // Every unused particle must still accept zero children here, as one with minOccurs 0 does.
    for (int i = 0; i < particles.length; i++) {
      if (!used[i] && matchParticle(particles[i], position) < 0) {
        return -1;
      }
    }
    return position;
  }

  /**
   * Notes what was expected at a position where a term failed. Returns -1.
   */
  private int fail(int position, String name) {
    // A failure further on than any before starts a new list of expected names.
    if (position > failedAt) {
      failedAt = position;
      expected = "";
    }
    // Each name is listed once, so two failures on 'a' at the same position give just "'a'".
    if (expected.indexOf(name) < 0) {
      expected += (expected.length() == 0 ? "" : ", ") + name;
    }
    return -1;
  }

  /**
   * The declaration the element takes where the given one is allowed: the given one when the
   * names agree, else the global declaration of a member of its substitution group, else null.
   */
  private ElementDeclaration substitute(ElementDeclaration head, Element element) {
    String uri = uri(element);
    if (isNamed(head, uri, element.getLocalName())) {
      return head;
    }
    // The child's own global declaration is looked up, and its chain of substitution group
    // affiliations is followed up to the head.
    ElementDeclaration member = (ElementDeclaration)schema.getTopLevelComponent(uri, element.getLocalName(), Base.C_ELEMENT_DECLARATION);
    // When the head blocks substitution the loop does not run, and only the exact name is
    // accepted.
    for (ElementDeclaration group = member; group != null && !head.isDisallowedSubstitutionSubstitution();
         group = group.getSubstitutionGroupAffiliation()) {
      if (group == head) {
        // A member reached through the chain also needs a type that the head's blocks allow.
        return isSubstitutable(member.getTypeDefinition(), head) ? member : null;
      }
    }
    return null;
  }

  /**
   * Whether the type may stand for the type of the declaration, under the blocks of the
   * declaration.
   */
  private boolean isSubstitutable(TypeDefinitionBase type, ElementDeclaration declaration) {
    // The declaration's blocked extension and restriction become the starting blocks of the
    // derivation check.
    return validator.scc.isTypeDerivationOK(type, declaration.getTypeDefinition(), declaration.isDisallowedSubstitutionExtension(),
                                            declaration.isDisallowedSubstitutionRestriction());
  }

  /**
   * cvc-wildcard-namespace: whether the namespace ("" when absent) is allowed by the wildcard.
   */
  private static boolean cvcWildcardNamespace(Wildcard wildcard, String uri) {
    String negated = wildcard.getNamespaceConstraintNegated();
    // A negated constraint (##other) allows any non-empty namespace except the named one, so
    // unqualified names never match it; otherwise the listed members decide.
    return wildcard.isNamespaceConstraintAny() || (negated != null ? uri.length() > 0 && !negated.equals(uri)
                                                   : wildcard.namespaceConstraintMembersContain(uri));
  }

  private static boolean isNamed(QualifiedBase component, String uri, String name) {
    // Callers pass "" for no namespace, so the name and the namespace are both compared as
    // strings.
    return component.getName().equals(name) && component.getTargetNamespace().equals(uri);
  }

  private static String uri(Node node) {
    // Maps the DOM null namespace to "", so that comparisons and keys need no null checks.
    return node.getNamespaceURI() == null ? "" : node.getNamespaceURI();
  }
}
