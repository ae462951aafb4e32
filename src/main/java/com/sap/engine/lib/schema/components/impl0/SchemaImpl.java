/*
 * Builds the schema of the built-in XML Schema types and indexes all top-level components by kind
 * and by a "{uri}name" key. The constructor first fills the tables, then creates anyType with a
 * mixed content model, then anySimpleType, then every primitive as an atomic restriction of it,
 * and finally the DERIVED rows in table order, finding each base by name. Later components are
 * registered through add, and lookups use the same key through getTopLevelComponent.
 */
package com.sap.engine.lib.schema.components.impl0;

import com.sap.engine.lib.schema.components.Base;
import com.sap.engine.lib.schema.components.ComplexTypeDefinition;
import com.sap.engine.lib.schema.components.Schema;
import com.sap.engine.lib.schema.components.SimpleTypeDefinition;
import com.sap.engine.lib.schema.util.Tools;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Implementation of Schema: the top-level components of each kind by "{namespace}name", the
 * built-in types among them.
 */
public final class SchemaImpl implements Schema {
  /**
   * Each of these becomes an atomic restriction of anySimpleType marked primitive, which is where
   * Tools.primitiveTypeDefinition stops its walk up the bases.
   */
  private static final String[] PRIMITIVES = {
    "string", "boolean", "decimal", "float", "double", "duration", "dateTime", "time", "date",
    "gYearMonth", "gYear", "gMonthDay", "gDay", "gMonth", "hexBinary", "base64Binary", "anyURI",
    "QName", "NOTATION"
  };
  /**
   * Name, base and, for some, a facet name and value; the facet name "list" makes a list of the
   * base with minLength 1.
   */
  private static final String[][] DERIVED = {
    {"normalizedString", "string", "whiteSpace", "replace"},
    {"token", "normalizedString", "whiteSpace", "collapse"},
    {"language", "token", "pattern", "[a-zA-Z]{1,8}(-[a-zA-Z0-9]{1,8})*"},
    {"NMTOKEN", "token", "pattern", "\\c+"},
    {"NMTOKENS", "NMTOKEN", "list"},
    {"Name", "token", "pattern", "\\i\\c*"},
    {"NCName", "Name", "pattern", "[\\i-[:]][\\c-[:]]*"},
    {"ID", "NCName"},
    {"IDREF", "NCName"},
    {"IDREFS", "IDREF", "list"},
    {"ENTITY", "NCName"},
    {"ENTITIES", "ENTITY", "list"},
    {"integer", "decimal"},
    {"nonPositiveInteger", "integer"},
    {"negativeInteger", "nonPositiveInteger"},
    {"long", "integer"},
    {"int", "long"},
    {"short", "int"},
    {"byte", "short"},
    {"nonNegativeInteger", "integer"},
    {"unsignedLong", "nonNegativeInteger"},
    {"unsignedInt", "unsignedLong"},
    {"unsignedShort", "unsignedInt"},
    {"unsignedByte", "unsignedShort"},
    {"positiveInteger", "nonNegativeInteger"}
  };
  /**
   * One table per component kind, indexed by the kind constant that getTypeOfComponent returns;
   * the constructor fills every slot before any built-in component is added.
   */
  private Hashtable[] components = new Hashtable[Base.NAMES_OF_COMPONENTS.length];
  /**
   * Created when the field is initialised, so the constructor can register it as anyType before it
   * builds the content model.
   */
  private ComplexTypeDefinitionImpl urTypeDefinition = new ComplexTypeDefinitionImpl();
  private SimpleTypeDefinitionImpl simpleURTypeDefinition;

  SchemaImpl() {
    for (int i = 0; i < components.length; i++) {
      components[i] = new Hashtable();
    }
    builtIn(urTypeDefinition, "anyType");
    // The ur-type content model is one occurrence of a sequence holding any number (0 to -1,
    // unbounded) of lax any-namespace element wildcards, next to an equally lax attribute
    // wildcard.
    urTypeDefinition.contentType = ComplexTypeDefinitionImpl.MIXED;
    ModelGroupImpl sequence = new ModelGroupImpl(this, "sequence");
    sequence.particles.add(new ParticleImpl(this, 0, -1, wildcard(false)));
    urTypeDefinition.contentModel = new ParticleImpl(this, 1, 1, sequence);
    urTypeDefinition.attributeWildcard = wildcard(true);
    // anySimpleType has no base, and it is the base of every primitive and of every list type
    // below.
    simpleURTypeDefinition = simpleType("anySimpleType", null, SimpleTypeDefinitionImpl.ATOMIC);
    for (int i = 0; i < PRIMITIVES.length; i++) {
      simpleType(PRIMITIVES[i], simpleURTypeDefinition, SimpleTypeDefinitionImpl.ATOMIC).isPrimitive = true;
    }
    for (int i = 0; i < DERIVED.length; i++) {
      String[] d = DERIVED[i];
      // The base is found by name, so a row's base must be a primitive or come earlier in DERIVED;
      // moving a row above its base makes this lookup give null.
      SimpleTypeDefinitionImpl base = (SimpleTypeDefinitionImpl) getTopLevelComponent(XSD_NAMESPACE, d[1], Base.C_SIMPLE_TYPE_DEFINITION);
      // A row of three entries is a list row: {"NMTOKENS", "NMTOKEN", "list"} gives a list type
      // whose base is anySimpleType, whose item type is NMTOKEN and which holds a minLength facet
      // of 1.
      boolean list = d.length == 3;
      SimpleTypeDefinitionImpl t = simpleType(d[0], list ? simpleURTypeDefinition : base, list ? SimpleTypeDefinitionImpl.LIST : SimpleTypeDefinitionImpl.ATOMIC);
      // Facets go through builtIn with no name, so they are marked built-in but never enter the
      // component tables.
      if (d.length > 2) {
        t.facets.add(builtIn(list ? new FacetImpl("minLength", "1") : new FacetImpl(d[2], d[3]), null));
      }
      if (list) {
        t.itemTypeDefinition = base;
      } else {
        // An atomic row keeps its own facet first and then those of its base, so token holds
        // whiteSpace collapse followed by the facets of normalizedString, including whiteSpace
        // replace.
        t.facets.addAll(base.facets);
      }
    }
  }

  /**
   * Gives null for an unknown name; a null uri gives the same key as the empty namespace.
   */
  public Base getTopLevelComponent(String uri, String local, int typeOfComponent) {
    return (Base) components[typeOfComponent].get(Tools.generateKey(uri, local));
  }

  /**
   * Appends to the caller's vector without clearing it, in the order of the Hashtable rather than
   * the order of declaration.
   */
  public void getTopLevelComponents(int typeOfComponent, Vector v) {
    v.addAll(components[typeOfComponent].values());
  }

  public SimpleTypeDefinition getSimpleURTypeDefinition() {
    return simpleURTypeDefinition;
  }

  public ComplexTypeDefinition getURTypeDefinition() {
    return urTypeDefinition;
  }

  /**
   * A component of the same kind and key replaces the one added earlier.
   */
  void add(QualifiedBaseImpl component) {
    components[component.getTypeOfComponent()].put(Tools.generateKey(component.targetNamespace, component.name), component);
  }

  /**
   * Marks the component built-in and, given a name, names it in the XML Schema namespace and adds
   * it.
   */
  private BaseImpl builtIn(BaseImpl component, String name) {
    component.ownerSchema = this;
    component.builtIn = true;
    // Only named components are registered, and a named component must be a QualifiedBaseImpl for
    // the casts below.
    if (name != null) {
      ((QualifiedBaseImpl) component).name = name;
      ((QualifiedBaseImpl) component).targetNamespace = XSD_NAMESPACE;
      add((QualifiedBaseImpl) component);
    }
    return component;
  }

  private SimpleTypeDefinitionImpl simpleType(String name, SimpleTypeDefinitionImpl base, int variety) {
    SimpleTypeDefinitionImpl t = new SimpleTypeDefinitionImpl();
    builtIn(t, name);
    t.baseTypeDefinition = base;
    t.variety = variety;
    t.ff = FundamentalFacetsBaseImpl.forBuiltInType(name);
    return t;
  }

  /**
   * A lax wildcard of any namespace.
   */
  private WildcardImpl wildcard(boolean isAttribWildcard) {
    WildcardImpl w = new WildcardImpl();
    builtIn(w, null);
    w.nscAny = true;
    w.processContents = WildcardImpl.LAX;
    w.isAttribWildcard = isAttribWildcard;
    return w;
  }
}
