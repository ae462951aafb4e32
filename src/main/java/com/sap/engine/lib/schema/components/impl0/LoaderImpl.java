/*
 * Turns XML Schema documents into one SchemaImpl in fixed phases that all run inside one call to a
 * load method. begin resets the per-load state and add queues the given documents. end then reads
 * the queue, which grows as include and import elements are met, resolves every registered
 * reference, completes the queued complex types, attribute groups and elements, and finally checks
 * each facet against its base type. Reading only records references by qualified name, so a
 * component may refer to one declared later or in another document. The per-document defaults live
 * in fields that read sets before walking a document's children.
 */
package com.sap.engine.lib.schema.components.impl0;

import com.sap.engine.lib.jaxp.TransformerFactoryImpl;
import com.sap.engine.lib.schema.SchemaException;
import com.sap.engine.lib.schema.components.Base;
import com.sap.engine.lib.schema.components.Schema;
import com.sap.engine.lib.schema.components.SchemaComponentException;
import com.sap.engine.lib.schema.components.SimpleTypeDefinition;
import com.sap.engine.lib.schema.util.Tools;
import com.sap.engine.lib.xml.dom.DOM;

import java.util.Hashtable;
import java.util.Vector;

import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.URIResolver;
import javax.xml.transform.dom.DOMSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.EntityResolver;

/**
 * Loads schema documents into one Schema. One pass reads every document, with the documents it
 * includes and imports, into components and Refs; then the Refs are resolved, the complex types,
 * attribute groups and element types completed and the facet values checked.
 */
public class LoaderImpl {
  /**
   * The facets that apply to a restriction, by the variety or the primitive type of its base.
   */
  private static final String[][] APPLICABLE_FACETS = {
    {" list string anyURI QName NOTATION hexBinary base64Binary ", " length minLength maxLength pattern enumeration whiteSpace "},
    {" union ", " pattern enumeration "},
    {" boolean ", " pattern whiteSpace "},
    {" float double decimal duration dateTime time date gYearMonth gYear gMonthDay gDay gMonth ",
     " pattern enumeration whiteSpace maxInclusive maxExclusive minInclusive minExclusive "},
    {" decimal ", " totalDigits fractionDigits "}
  };

  /**
   * Kept across loads; begin does not touch these resolver fields.
   */
  private EntityResolver entityResolver;
  private URIResolver uriResolver;
  private Transformer transformer;

  // The state of one load
  private SchemaImpl schema;
  /**
   * Queue of documents to read. end walks it by index while read appends to it, and includers runs
   * in parallel with the same indexes.
   */
  private Vector documents;
  private Vector includers; // the include or import element of each document, null for those given
  /**
   * Locations already read, so a document reached again through another include or import is
   * skipped. Documents without a location are never recorded here.
   */
  private Vector locations;
  private Vector referring; // the components with references, in the order read
  private Hashtable references; // component -> Vector of Ref[] (alternatives) or {component, prop}
  /**
   * Components whose references are being resolved right now, used to spot a cycle of base types.
   */
  private Vector resolving;
  private Vector components; // complex types, attribute groups and elements to complete
  private Vector facets; // {SimpleTypeDefinitionImpl, FacetImpl} to check

  // The document being read
  private String targetNamespace;
  /**
   * Defaults of the current document, overwritten by read for each document. Documents are read
   * one after another from the queue rather than recursively, so these values never mix.
   */
  private boolean elementsQualified;
  private boolean attributesQualified;
  private String blockDefault;
  private String finalDefault;

  public LoaderImpl() {
  }

  /**
   * Reads the documents at the given locations with no pre-parsed nodes.
   */
  public Schema load(String[] locations) throws SchemaException {
    return load(locations, null);
  }

  /**
   * The nodes are already parsed documents or schema elements; each location is the base of its
   * node.
   */
  public Schema load(String[] locations, Node[] nodes) throws SchemaException {
    begin();
    for (int i = 0; i < locations.length; i++) {
      // Without a node the source is null and the document is known only by its location.
      Source source = nodes == null || nodes[i] == null ? null : new DOMSource(nodes[i], locations[i]);
      // A null includer marks a document given by the caller, so a failure to read it always
      // throws.
      add(new SchemaInfoImpl(this, schema, null, null, locations[i], source), null);
    }
    return end();
  }

  public Schema load(Source[] sources) throws SchemaException {
    begin();
    for (int i = 0; i < sources.length; i++) {
      // These documents have no location, so the duplicate check in read never skips them.
      add(new SchemaInfoImpl(this, schema, null, null, null, sources[i]), null);
    }
    return end();
  }

  /**
   * The node is a schema Document or a schema element.
   */
  public Schema load(Node node) throws SchemaException {
    return load(new Source[] {new DOMSource(node)});
  }

  public void setEntityResolver(EntityResolver entityResolver) {
    this.entityResolver = entityResolver;
  }

  public EntityResolver getEntityResolver() {
    return entityResolver;
  }

  public void setUriResolver(URIResolver uriResolver) {
    this.uriResolver = uriResolver;
  }

  public URIResolver getURIResolver() {
    return uriResolver;
  }

  public Transformer getTransformer() {
    // Created on first use and then reused for every later load by this instance.
    if (transformer == null) {
      transformer = new TransformerFactoryImpl().newTransformer();
    }
    return transformer;
  }

  private void begin() {
    // Fresh state for each load; the resolvers and the transformer are the only fields kept.
    schema = new SchemaImpl();
    documents = new Vector();
    includers = new Vector();
    locations = new Vector();
    referring = new Vector();
    references = new Hashtable();
    resolving = new Vector();
    components = new Vector();
    facets = new Vector();
  }

  private void add(SchemaInfoImpl document, Element includer) {
    documents.add(document);
    includers.add(includer);
  }

  private Schema end() throws SchemaException {
    // documents.size() is read on each pass because read appends included and imported documents,
    // which are then read in this same loop.
    for (int i = 0; i < documents.size(); i++) {
      read((SchemaInfoImpl) documents.get(i), (Element) includers.get(i));
    }
    // Runs only after every document is read, so a reference may name a component from any
    // document. resolve removes each finished entry, so a component already resolved recursively
    // as a base returns at once.
    for (int i = 0; i < referring.size(); i++) {
      resolve((BaseImpl) referring.get(i));
    }
    // Completion follows resolution because it works on resolved bases and groups. The list holds
    // only the three kinds tested here, added by readComplexType, readElement and the
    // attributeGroup branch of read.
    for (int i = 0; i < components.size(); i++) {
      Object component = components.get(i);
      if (component instanceof ComplexTypeDefinitionImpl) {
        ((ComplexTypeDefinitionImpl) component).complete();
      } else if (component instanceof AttributeGroupDefinitionImpl) {
        ((AttributeGroupDefinitionImpl) component).complete();
      } else {
        ((ElementDeclarationImpl) component).completeType();
      }
    }
    // Facets are checked last, when every base type and its primitive type are known.
    for (int i = 0; i < facets.size(); i++) {
      Object[] pair = (Object[]) facets.get(i);
      check((SimpleTypeDefinitionImpl) pair[0], (FacetImpl) pair[1]);
    }
    return schema;
  }

  /**
   * Reads the top-level components of one document; a document read before is skipped, and one
   * that an import names may be missing.
   */
  private void read(SchemaInfoImpl document, Element includer) throws SchemaException {
    document.resolve();
    Node node = document.getNode();
    // A Document is replaced by its root element, so both parsed documents and schema elements are
    // accepted.
    if (node instanceof Document) {
      node = ((Document) node).getDocumentElement();
    }
    // Anything that is not a schema element in Schema.XSD_NAMESPACE counts as unreadable.
    if (!document.isSuccessfullyResolved() || node == null || !"schema".equals(node.getLocalName())
        || !Schema.XSD_NAMESPACE.equals(node.getNamespaceURI())) {
      // A missing or unreadable imported document is skipped without error. A given or included
      // one throws, with the path of the including element.
      if (includer != null && includer.getLocalName().equals("import")) {
        return;
      }
      throw new SchemaComponentException("Cannot read the schema document '" + document.getLocation() + "'"
        + (includer == null ? "" : ", included by " + DOM.toXPath(includer)));
    }
    // The duplicate check comes after the schema check, so a location is recorded only once it has
    // held a readable schema.
    if (document.getLocation() != null) {
      if (locations.contains(document.getLocation())) {
        return;
      }
      locations.add(document.getLocation());
    }
    Element root = (Element) node;
    // An include passes the including document's target namespace, which then wins over the root
    // attribute. Otherwise an absent attribute gives the empty string, the no-namespace value.
    targetNamespace = document.getTargetNamespace() != null ? document.getTargetNamespace() : root.getAttribute("targetNamespace");
    // Any value but exactly qualified, including an absent attribute, means unqualified.
    elementsQualified = root.getAttribute("elementFormDefault").equals("qualified");
    attributesQualified = root.getAttribute("attributeFormDefault").equals("qualified");
    blockDefault = root.getAttribute("blockDefault");
    finalDefault = root.getAttribute("finalDefault");
    // next skips text, comments and annotations, so each pass sees the next top-level declaration.
    for (Element e = next(root.getFirstChild()); e != null; e = next(e.getNextSibling())) {
      String n = e.getLocalName();
      if (n.equals("include") || n.equals("import")) {
        // An include or import without schemaLocation queues nothing.
        if (e.hasAttribute("schemaLocation")) {
          // The new document is only queued here and is read later by end, after this document is
          // finished.
          add(new SchemaInfoImpl(this, schema, document, n.equals("include") ? targetNamespace : null, e.getAttribute("schemaLocation"), null), e);
        }
      } else if (n.equals("simpleType")) {
        schema.add(readSimpleType(e));
      } else if (n.equals("complexType")) {
        schema.add(readComplexType(e));
      } else if (n.equals("element")) {
        schema.add(readElement(e, null, true));
      } else if (n.equals("attribute")) {
        schema.add(readAttribute(e, null, true));
      } else if (n.equals("attributeGroup")) {
        // A top-level attribute group is filled from its children in the same way as the attribute
        // part of a complex type, but with no scope.
        AttributeGroupDefinitionImpl group = (AttributeGroupDefinitionImpl) init(new AttributeGroupDefinitionImpl(), e);
        for (Element c = next(e.getFirstChild()); c != null; c = next(c.getNextSibling())) {
          readAttributeUse(group, c, null);
        }
        // Queued for complete once its attributeGroup references are resolved.
        components.add(group);
        schema.add(group);
      } else if (n.equals("group")) {
        ModelGroupDefinitionImpl group = (ModelGroupDefinitionImpl) init(new ModelGroupDefinitionImpl(), e);
        // Only the first non-annotation child of the group is read as its model group.
        group.modelGroup = readModelGroup(next(e.getFirstChild()), null);
        schema.add(group);
      } else if (n.equals("notation")) {
        NotationDeclarationImpl notation = (NotationDeclarationImpl) init(new NotationDeclarationImpl(), e);
        notation.publicIdentifier = get(e, "public", null);
        notation.systemIdentifier = get(e, "system", null);
        schema.add(notation);
      }
    }
  }

  private SimpleTypeDefinitionImpl readSimpleType(Element e) throws SchemaComponentException {
    SimpleTypeDefinitionImpl t = (SimpleTypeDefinitionImpl) init(new SimpleTypeDefinitionImpl(), e);
    // A final attribute on the type replaces finalDefault entirely. For example, final="list" with
    // finalDefault="#all" leaves only isFinalList set.
    String f = get(e, "final", finalDefault);
    t.isFinalRestriction = has(f, "restriction");
    t.isFinalList = has(f, "list");
    t.isFinalUnion = has(f, "union");
    // The derivation element is the first child other than an annotation: restriction, list or
    // union.
    Element d = next(e.getFirstChild());
    String n = d.getLocalName();
    String prop = n.equals("list") ? "item type definition" : n.equals("union") ? "member type definitions" : "base type definition";
    // An absent attribute gives an empty list, so no reference is made. memberTypes="a:x a:y"
    // gives two references, both under member type definitions.
    String[] qnames = list(get(d, n.equals("list") ? "itemType" : n.equals("union") ? "memberTypes" : "base", ""));
    for (int i = 0; i < qnames.length; i++) {
      reference(t, d, qnames[i], Base.C_SIMPLE_TYPE_DEFINITION, prop);
    }
    for (Element c = next(d.getFirstChild()); c != null; c = next(c.getNextSibling())) {
      if (c.getLocalName().equals("simpleType")) {
        // An anonymous simple type is stored as a ready {component, prop} pair rather than a Ref,
        // so resolve hands it on without a lookup.
        references(t).add(new Object[] {readSimpleType(c), prop});
      } else {
        // Every other child of the derivation element is taken as a facet.
        readFacet(t, c);
      }
    }
    return t;
  }

  private void readFacet(SimpleTypeDefinitionImpl t, Element e) {
    FacetImpl facet = (FacetImpl) init(new FacetImpl(e.getLocalName(), e.getAttribute("value")), e);
    t.facets.add(facet);
    // Queued so that check runs once the base type is resolved.
    facets.add(new Object[] {t, facet});
  }

  private ComplexTypeDefinitionImpl readComplexType(Element e) throws SchemaComponentException {
    ComplexTypeDefinitionImpl t = (ComplexTypeDefinitionImpl) init(new ComplexTypeDefinitionImpl(), e);
    // A block attribute on the type replaces blockDefault.
    String b = get(e, "block", blockDefault);
    t.isAbstract = bool(e, "abstract");
    t.isProhibitedSubstitutionExtension = has(b, "extension");
    t.isProhibitedSubstitutionRestriction = has(b, "restriction");
    t.mixed = bool(e, "mixed");
    // The type's attribute uses are collected in a group of their own, built on the complexType
    // element.
    t.attributes = (AttributeGroupDefinitionImpl) init(new AttributeGroupDefinitionImpl(), e);
    Element d = next(e.getFirstChild());
    // Only simpleContent or complexContent moves the reading one level down. Otherwise the
    // children are read directly and the base is the ur-type.
    if (d != null && d.getLocalName().endsWith("Content")) {
      // mixed on the content element overrides the value on the type.
      if (d.hasAttribute("mixed")) {
        t.mixed = bool(d, "mixed");
      }
      if (d.getLocalName().equals("simpleContent")) {
        t.contentType = ComplexTypeDefinitionImpl.SIMPLE;
      }
      // d is now the restriction or extension element.
      d = next(d.getFirstChild());
      t.isExtension = d.getLocalName().equals("extension");
      // Kind 0, because the base may be a complex or a simple type.
      reference(t, d, get(d, "base", null), 0, "base type definition");
      // A simple-content restriction gets its own simple type to hold the facets written inside
      // it.
      if (t.contentType == ComplexTypeDefinitionImpl.SIMPLE && !t.isExtension) {
        t.simpleContentRestriction = (SimpleTypeDefinitionImpl) init(new SimpleTypeDefinitionImpl(), d);
      }
      // The loop below continues with the children of the restriction or extension.
      d = next(d.getFirstChild());
    } else {
      t.baseTypeDefinition = (TypeDefinitionBaseImpl) schema.getURTypeDefinition();
    }
    for (; d != null; d = next(d.getNextSibling())) {
      String n = d.getLocalName();
      if (n.startsWith("attribute") || n.equals("anyAttribute")) {
        readAttributeUse(t.attributes, d, t);
      } else if (n.equals("simpleType")) {
        // An anonymous simple type inside a simple-content restriction.
        t.simpleContentBase = readSimpleType(d);
      } else if (t.simpleContentRestriction != null) {
        // With a simple-content restriction, any other child is one of its facets.
        readFacet(t.simpleContentRestriction, d);
      } else {
        t.particle = readParticle(d, t);
      }
    }
    // Queued for complete after all references are resolved.
    components.add(t);
    return t;
  }

  /**
   * Reads an attribute, attributeGroup or anyAttribute element into the group.
   */
  private void readAttributeUse(AttributeGroupDefinitionImpl group, Element e, ComplexTypeDefinitionImpl scope) throws SchemaComponentException {
    String n = e.getLocalName();
    if (n.equals("anyAttribute")) {
      group.attributeWildcard = readWildcard(e, true);
    } else if (n.equals("attributeGroup")) {
      // An attributeGroup ref is recorded as a reference from the group under the attribute uses
      // property.
      reference(group, e, get(e, "ref", null), Base.C_ATTRIBUTE_GROUP_DEFINITION, "attribute uses");
    } else {
      AttributeUseImpl use = (AttributeUseImpl) init(new AttributeUseImpl(), e);
      // Only use="required" sets isRequired. use="prohibited" sends the use to the prohibited list
      // below instead.
      use.isRequired = e.getAttribute("use").equals("required");
      use.defaultValue = get(e, "default", null);
      use.fixedValue = get(e, "fixed", null);
      // A ref points to a global declaration. Otherwise the element declares a local attribute in
      // the given scope.
      if (e.hasAttribute("ref")) {
        reference(use, e, get(e, "ref", null), Base.C_ATTRIBUTE_DECLARATION, "attribute declaration");
      } else {
        use.attributeDeclaration = readAttribute(e, scope, false);
      }
      (e.getAttribute("use").equals("prohibited") ? group.prohibitedAttributeUses : group.attributeUses).add(use);
    }
  }

  private AttributeDeclarationImpl readAttribute(Element e, ComplexTypeDefinitionImpl scope, boolean global) throws SchemaComponentException {
    AttributeDeclarationImpl d = (AttributeDeclarationImpl) init(new AttributeDeclarationImpl(), e);
    // A local attribute loses the target namespace unless form, or attributeFormDefault when form
    // is absent, says qualified. For example, no form and no attributeFormDefault gives "". Global
    // attributes keep it.
    if (!global && !get(e, "form", attributesQualified ? "qualified" : "").equals("qualified")) {
      d.targetNamespace = "";
    }
    d.scope = scope;
    d.defaultValue = get(e, "default", null);
    d.fixedValue = get(e, "fixed", null);
    Element c = next(e.getFirstChild());
    // An inline simple type, or else the simple ur-type, is set now; a type attribute is only
    // recorded as a reference below.
    d.typeDefinition = c != null ? readSimpleType(c) : schema.getSimpleURTypeDefinition();
    reference(d, e, get(e, "type", null), Base.C_SIMPLE_TYPE_DEFINITION, "type definition");
    return d;
  }

  private ElementDeclarationImpl readElement(Element e, ComplexTypeDefinitionImpl scope, boolean global) throws SchemaComponentException {
    ElementDeclarationImpl d = (ElementDeclarationImpl) init(new ElementDeclarationImpl(), e);
    // Same form rule as for attributes, using elementFormDefault.
    if (!global && !get(e, "form", elementsQualified ? "qualified" : "").equals("qualified")) {
      d.targetNamespace = "";
    }
    String b = get(e, "block", blockDefault);
    d.scope = scope;
    d.defaultValue = get(e, "default", null);
    d.fixedValue = get(e, "fixed", null);
    d.isNillable = bool(e, "nillable");
    d.isAbstract = bool(e, "abstract");
    d.isDisallowedSubstitutionSubstitution = has(b, "substitution");
    d.isDisallowedSubstitutionExtension = has(b, "extension");
    d.isDisallowedSubstitutionRestriction = has(b, "restriction");
    // type may name a complex or a simple type, hence kind 0.
    reference(d, e, get(e, "type", null), 0, "type definition");
    reference(d, e, get(e, "substitutionGroup", null), Base.C_ELEMENT_DECLARATION, "substitution group affiliation");
    // Children are an inline type or identity constraints. Any element other than simpleType and
    // complexType is read as key, keyref or unique.
    for (Element c = next(e.getFirstChild()); c != null; c = next(c.getNextSibling())) {
      String n = c.getLocalName();
      if (n.equals("simpleType")) {
        d.typeDefinition = readSimpleType(c);
      } else if (n.equals("complexType")) {
        d.typeDefinition = readComplexType(c);
      } else {
        d.identityConstraintDefinitions.add(readIdentityConstraint(c));
      }
    }
    // Queued for completeType, which runs after references are resolved.
    components.add(d);
    return d;
  }

  /**
   * A key, keyref or unique element; the definition is also a top-level component, so that refer=
   * and the validator find it.
   */
  private IdentityConstraintDefinitionImpl readIdentityConstraint(Element e) throws SchemaComponentException {
    IdentityConstraintDefinitionImpl d = (IdentityConstraintDefinitionImpl) init(new IdentityConstraintDefinitionImpl(), e);
    // The local name (key, keyref or unique) is the category.
    d.category = e.getLocalName();
    Vector fields = new Vector();
    // The selector child sets the selector. Every other child is a field, kept in document order.
    for (Element c = next(e.getFirstChild()); c != null; c = next(c.getNextSibling())) {
      if (c.getLocalName().equals("selector")) {
        d.selector = c.getAttribute("xpath");
      } else {
        fields.add(c.getAttribute("xpath"));
      }
    }
    d.fields = (String[]) fields.toArray(new String[0]);
    // Only keyref has refer; for key and unique no reference is made.
    reference(d, e, get(e, "refer", null), Base.C_IDENTITY_CONSTRAINT_DEFINITION, "referenced key");
    // Added at top level even when declared inside a local element, so refer can find it by name.
    schema.add(d);
    return d;
  }

  private ParticleImpl readParticle(Element e, ComplexTypeDefinitionImpl scope) throws SchemaComponentException {
    // maxOccurs "unbounded" becomes -1, and absent occurrence attributes default to 1, so
    // minOccurs="0" maxOccurs="unbounded" gives (0, -1). Other text that is not an integer makes
    // Integer.parseInt throw NumberFormatException.
    String max = get(e, "maxOccurs", "1").trim();
    ParticleImpl p = (ParticleImpl) init(new ParticleImpl(schema, Integer.parseInt(get(e, "minOccurs", "1").trim()),
      max.equals("unbounded") ? -1 : Integer.parseInt(max), null), e);
    String n = e.getLocalName();
    if (e.hasAttribute("ref")) {
      // A ref on group names a model group definition; a ref on element names an element
      // declaration.
      reference(p, e, get(e, "ref", null), n.equals("group") ? Base.C_MODEL_GROUP_DEFINITION : Base.C_ELEMENT_DECLARATION, "term");
    } else if (n.equals("element")) {
      p.term = readElement(e, scope, false);
    } else if (n.equals("any")) {
      p.term = readWildcard(e, false);
    } else {
      // Any other name is taken as a compositor: sequence, choice or all.
      p.term = readModelGroup(e, scope);
    }
    return p;
  }

  private ModelGroupImpl readModelGroup(Element e, ComplexTypeDefinitionImpl scope) throws SchemaComponentException {
    // The element's local name becomes the compositor.
    ModelGroupImpl group = (ModelGroupImpl) init(new ModelGroupImpl(schema, e.getLocalName()), e);
    for (Element c = next(e.getFirstChild()); c != null; c = next(c.getNextSibling())) {
      group.particles.add(readParticle(c, scope));
    }
    return group;
  }

  private WildcardImpl readWildcard(Element e, boolean isAttribWildcard) {
    WildcardImpl w = (WildcardImpl) init(new WildcardImpl(), e);
    w.isAttribWildcard = isAttribWildcard;
    w.setPC(get(e, "processContents", null));
    // An absent namespace means ##any.
    String namespace = get(e, "namespace", "##any").trim();
    if (namespace.equals("##any")) {
      w.nscAny = true;
    } else if (namespace.equals("##other")) {
      // ##other is stored as the negated namespace, which is the target namespace of the current
      // document.
      w.negated = targetNamespace;
    } else {
      w.members = list(namespace);
      for (int i = 0; i < w.members.length; i++) {
        // ##targetNamespace becomes the current target namespace and ##local the empty string. For
        // example, "##local ##targetNamespace" gives {"", targetNamespace}.
        w.members[i] = w.members[i].equals("##targetNamespace") ? targetNamespace : w.members[i].equals("##local") ? "" : w.members[i];
      }
    }
    return w;
  }

  /**
   * Sets the owner and the element of the component, and the name and target namespace of a
   * named one.
   */
  private BaseImpl init(BaseImpl component, Element e) {
    component.ownerSchema = schema;
    component.associatedNode = e;
    // Named components get the current document's target namespace, which readAttribute and
    // readElement may then clear for unqualified locals.
    if (component instanceof QualifiedBaseImpl) {
      ((QualifiedBaseImpl) component).name = get(e, "name", null);
      ((QualifiedBaseImpl) component).targetNamespace = targetNamespace;
    }
    return component;
  }

  /**
   * A reference from the component by the qname (none when null) to a top-level component of kind
   * toWhat; kind 0 is a type definition, complex or simple.
   */
  private void reference(BaseImpl from, Element e, String qname, int toWhat, String prop) throws SchemaComponentException {
    // A null qname registers nothing, so absent attributes need no test at the call sites.
    if (qname != null) {
      // For kind 0 both kinds are listed, complex first, and resolve takes the first that exists.
      references(from).add(toWhat != 0 ? new Ref[] {new Ref(from, qname, e, toWhat, prop)}
        : new Ref[] {new Ref(from, qname, e, Base.C_COMPLEX_TYPE_DEFINITION, prop), new Ref(from, qname, e, Base.C_SIMPLE_TYPE_DEFINITION, prop)});
    }
  }

  private Vector references(BaseImpl from) {
    Vector v = (Vector) references.get(from);
    // The first registration for a component also appends it to referring, which fixes the order
    // in which end resolves.
    if (v == null) {
      references.put(from, v = new Vector());
      referring.add(from);
    }
    return v;
  }

  /**
   * Hands every referenced component to from.accept, in the order read. A simple type base is
   * resolved before it is taken, because accept copies its properties.
   */
  private void resolve(BaseImpl from) throws SchemaComponentException {
    Vector v = (Vector) references.get(from);
    // No entry means the component has no references, or it was already resolved and removed
    // below.
    if (v == null) {
      return;
    }
    // Reaching a component again while it is still resolving means a base chain leads back to it.
    if (resolving.contains(from)) {
      throw new SchemaComponentException("Circular definition of the " + from.getNameOfComponent() + " " + DOM.toXPath(from.getAssociatedDOMNode()));
    }
    resolving.add(from);
    for (int i = 0; i < v.size(); i++) {
      Object[] entry = (Object[]) v.get(i);
      if (entry instanceof Ref[]) {
        Ref ref = null;
        Base x = null;
        // Alternatives are tried in order until one is found; ref keeps the last one tried, for
        // the error message.
        for (int j = 0; j < entry.length && x == null; j++) {
          ref = (Ref) entry[j];
          x = schema.getTopLevelComponent(ref.getUri(), ref.getLocal(), ref.getToWhat());
        }
        if (x == null) {
          // Two alternatives are reported as an undeclared type definition.
          throw new SchemaComponentException("Undeclared " + (entry.length > 1 ? "type definition" : Base.NAMES_OF_COMPONENTS[ref.getToWhat()])
            + " '{" + ref.getUri() + "}" + ref.getLocal() + "' referenced by " + DOM.toXPath(ref.getElement()));
        }
        // This recursion is what can meet a component already in resolving. For example, with two
        // simple types each naming the other as base, resolve(A) reaches resolve(B), which reaches
        // A again and throws.
        if (ref.getProp().equals("base type definition")) {
          resolve((BaseImpl) x);
        }
        ref.loadResolve(this);
      } else {
        // Ready pairs hold anonymous simple types; one acting as base is resolved first for the
        // same reason.
        if (entry[1].equals("base type definition")) {
          resolve((BaseImpl) entry[0]);
        }
        // Ready pairs are only added by readSimpleType's caller, so the kind is always a simple
        // type definition.
        from.accept((Base) entry[0], Base.C_SIMPLE_TYPE_DEFINITION, (String) entry[1], this);
      }
    }
    // Removing the entry marks the component done, so later calls return at the first test.
    resolving.remove(from);
    references.remove(from);
  }

  /**
   * The facet must apply to the base type; a value-based facet must be a value of the base type, a
   * length or digits facet a non-negative integer.
   */
  private void check(SimpleTypeDefinitionImpl t, FacetImpl facet) throws SchemaComponentException {
    String n = facet.name;
    SimpleTypeDefinition base = t.getBaseTypeDefinitionSimple();
    SimpleTypeDefinition primitive = Tools.primitiveTypeDefinition(base);
    // The kind is list or union by variety, otherwise the primitive type's name. With no primitive
    // it is anySimpleType, which no table row lists, so every facet on such a base is rejected.
    String kind = base.isVarietyList() ? "list" : base.isVarietyUnion() ? "union" : primitive == null ? "anySimpleType" : primitive.getName();
    boolean applicable = false;
    for (int i = 0; i < APPLICABLE_FACETS.length; i++) {
      // Names are padded with spaces so only whole words match: date does not match inside
      // dateTime, and length does not match inside minLength. For example, totalDigits on a
      // decimal base fails the float-to-gMonth row but matches the decimal-only row.
      applicable |= APPLICABLE_FACETS[i][0].contains(" " + kind + " ") && APPLICABLE_FACETS[i][1].contains(" " + n + " ");
    }
    if (!applicable) {
      throw new SchemaComponentException("The facet " + n + " does not apply to the type " + (t.name == null ? DOM.toXPath(t.associatedNode)
        : "'" + t.name + "'") + " (a restriction of " + kind + "): " + DOM.toXPath(facet.associatedNode));
    }
    try {
      // enumeration and the four min/max Inclusive/Exclusive facets must be values of the base
      // type after its whitespace rule.
      if (n.equals("enumeration") || n.endsWith("clusive")) {
        base.checkValue(base.normalizeWhiteSpace(facet.value));
      } else if ((n.endsWith("ength") || n.endsWith("Digits")) && !facet.value.trim().matches("\\+?\\d+")) {
        // Thrown without a message, so the rethrown message has no parenthesized part.
        throw new SchemaComponentException();
      }
    } catch (SchemaComponentException e) {
      // Any value failure is rethrown naming the facet and the path to its element.
      throw new SchemaComponentException("The value '" + facet.value + "' of the facet " + n + " is not allowed"
        + (e.getMessage() == null ? "" : " (" + e.getMessage() + ")") + ": " + DOM.toXPath(facet.associatedNode));
    }
  }

  /**
   * The node or its first following sibling that is an element other than an annotation, or null.
   */
  private static Element next(Node node) {
    // Stops at the first element whose local name is not annotation; text and comment nodes are
    // passed over.
    while (node != null && (node.getNodeType() != Node.ELEMENT_NODE || node.getLocalName().equals("annotation"))) {
      node = node.getNextSibling();
    }
    return (Element) node;
  }

  private static String get(Element e, String name, String defaultValue) {
    // An attribute that is present but empty gives "", not the default.
    return e.hasAttribute(name) ? e.getAttribute(name) : defaultValue;
  }

  private static boolean bool(Element e, String name) {
    // An absent attribute reads as "" and so gives false. Only true and 1 count, after trimming.
    String value = e.getAttribute(name).trim();
    return value.equals("true") || value.equals("1");
  }

  /**
   * Whether the block or final value names the derivation or is #all.
   */
  private static boolean has(String value, String derivation) {
    // For example, "extension restriction" has restriction but not substitution, and "#all" has
    // every derivation.
    String[] words = list(value);
    for (int i = 0; i < words.length; i++) {
      if (words[i].equals(derivation) || words[i].equals("#all")) {
        return true;
      }
    }
    return false;
  }

  private static String[] list(String value) {
    // Blank or empty text gives an empty array, not {""}; other text splits on runs of whitespace.
    return value.trim().length() == 0 ? new String[0] : value.trim().split("\\s+");
  }
}
