/*
 * Tests that LoaderImpl builds one Schema from locations, Sources and DOM nodes. Each test writes
 * schema files into a fresh temporary folder, loads them and looks up top-level components by
 * namespace, name and kind. The checks cover import and include resolution, extension and
 * restriction, attribute uses and wildcards, list facets, substitution groups and identity
 * constraints. Broken schemas must fail with messages that give the XPath of the fault.
 */
package com.sap.engine.lib.schema.components.impl0;

import static org.junit.Assert.*;

import com.sap.engine.lib.schema.components.*;
import com.sap.engine.lib.xml.parser.DOMParser;

import java.io.File;
import java.nio.file.Files;
import java.util.TreeSet;
import java.util.Vector;

import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Node;

public class LoaderImplTest {
  /**
   * Leaves the start tag open, so each schema string begins with its own attributes and the
   * closing '>', or with '>' alone.
   */
  private static final String HEAD = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' ";

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private String write(String name, String schema) throws Exception {
    File file = new File(folder.getRoot(), name);
    Files.write(file.toPath(), (HEAD + schema + "</xs:schema>").getBytes("UTF-8"));
    // This path is what the loader gets as a location, so relative schemaLocation values resolve
    // inside the folder.
    return file.getPath();
  }

  @Test
  public void loadsLocationsWithImportAndInclude() throws Exception {
    write("b.xsd", "targetNamespace='urn:b'><xs:element name='eb'/><xs:complexType name='tb'/>"
      + "<xs:attribute name='ab'/>");
    write("c.xsd", "><xs:group name='g'><xs:sequence/></xs:group>");
    String a = write("a.xsd", "xmlns:b='urn:b' targetNamespace='urn:a'><xs:import namespace='urn:b' schemaLocation='b.xsd'/>"
      + "<xs:include schemaLocation='c.xsd'/><xs:element name='ea' type='b:tb'/>");
    // b.xsd is reached both as a given location and through the import in a.xsd, and loading must
    // still succeed.
    Schema schema = new LoaderImpl().load(new String[] {a, new File(folder.getRoot(), "b.xsd").getPath()});
    ElementDeclaration ea = (ElementDeclaration) schema.getTopLevelComponent("urn:a", "ea", Base.C_ELEMENT_DECLARATION);
    // The QName b:tb resolves to the very object registered as the top-level type tb.
    assertSame(schema.getTopLevelComponent("urn:b", "tb", Base.C_COMPLEX_TYPE_DEFINITION), ea.getTypeDefinition());
    assertNotNull(schema.getTopLevelComponent("urn:b", "eb", Base.C_ELEMENT_DECLARATION));
    assertNotNull(schema.getTopLevelComponent("urn:b", "ab", Base.C_ATTRIBUTE_DECLARATION));
    // c.xsd has no targetNamespace, so its group is taken into the namespace of the including
    // schema, urn:a.
    assertNotNull(schema.getTopLevelComponent("urn:a", "g", Base.C_MODEL_GROUP_DEFINITION));
    // Top-level declarations report a null scope.
    assertNull(ea.getScope());
  }

  /**
   * Types refer forward, as text does to simple and simple to list, and t:ag comes from inc.xsd,
   * which must be written before loading.
   */
  private static final String RICH = "xmlns:t='urn:t' targetNamespace='urn:t'><xs:include schemaLocation='inc.xsd'/>"
    + "<xs:complexType name='base'><xs:sequence><xs:element name='a'/></xs:sequence>"
    + "<xs:attribute name='p' type='xs:int'/><xs:attribute name='q'/><xs:anyAttribute namespace='urn:x'/></xs:complexType>"
    + "<xs:complexType name='derived'><xs:complexContent><xs:extension base='t:base'>"
    + "<xs:sequence><xs:element ref='t:head' maxOccurs='unbounded'/></xs:sequence><xs:attributeGroup ref='t:ag'/>"
    + "</xs:extension></xs:complexContent></xs:complexType>"
    + "<xs:complexType name='restricted'><xs:complexContent><xs:restriction base='t:base'>"
    + "<xs:sequence><xs:element name='a'/></xs:sequence><xs:attribute name='q' use='prohibited'/>"
    + "</xs:restriction></xs:complexContent></xs:complexType>"
    + "<xs:complexType name='text'><xs:simpleContent><xs:restriction base='t:simple'><xs:maxLength value='3'/>"
    + "</xs:restriction></xs:simpleContent></xs:complexType>"
    + "<xs:complexType name='simple'><xs:simpleContent><xs:extension base='t:list'/></xs:simpleContent></xs:complexType>"
    + "<xs:simpleType name='list'><xs:list itemType='xs:int'/></xs:simpleType>"
    + "<xs:element name='head' type='t:derived'><xs:key name='k'><xs:selector xpath='t:a'/><xs:field xpath='@p'/></xs:key>"
    + "<xs:keyref name='r' refer='t:k'><xs:selector xpath='.'/><xs:field xpath='@q'/></xs:keyref></xs:element>"
    + "<xs:element name='member' substitutionGroup='t:head'/>";

  private void assertRich(Schema schema) throws Exception {
    ComplexTypeDefinition derived = (ComplexTypeDefinition) schema.getTopLevelComponent("urn:t", "derived", Base.C_COMPLEX_TYPE_DEFINITION);
    // The extension's content is a sequence of two particles: the base's sequence first, then the
    // added one.
    Particle[] content = ((ModelGroup) derived.getContentTypeContentModel().getTerm()).getParticlesArray();
    ElementDeclaration a = (ElementDeclaration) ((ModelGroup) content[0].getTerm()).getParticlesArray()[0].getTerm();
    assertEquals("a", a.getName());
    // Without elementFormDefault the local element is unqualified and has no namespace.
    assertEquals("", a.getTargetNamespace());
    Particle head = ((ModelGroup) content[1].getTerm()).getParticlesArray()[0];
    assertTrue(head.isMaxOccursUnbounded());
    ElementDeclaration headDeclaration = (ElementDeclaration) head.getTerm();
    Vector uses = new Vector();
    derived.getAttributeUses(uses);
    // p and q come from base, and x comes from the attribute group ag.
    assertEquals(3, uses.size());
    // The wildcard is the union of base's urn:x and ag's ##other, which inside urn:t means not
    // urn:t, so the union is the negation of urn:t.
    assertEquals("urn:t", derived.getAttributeWildcard().getNamespaceConstraintNegated());
    uses.clear();
    ((ComplexTypeDefinition) schema.getTopLevelComponent("urn:t", "restricted", Base.C_COMPLEX_TYPE_DEFINITION)).getAttributeUses(uses);
    // The restriction drops q by use='prohibited' and keeps p, which restricted does not
    // redeclare.
    assertEquals(1, uses.size());
    assertEquals("p", ((AttributeUse) uses.get(0)).getAttributeDeclaration().getName());
    ComplexTypeDefinition text = (ComplexTypeDefinition) schema.getTopLevelComponent("urn:t", "text", Base.C_COMPLEX_TYPE_DEFINITION);
    SimpleTypeDefinition simple = text.getContentTypeSimpleTypeDefinition();
    // text restricts simple, which extends the list of int, so its content is a list capped at
    // three items by maxLength.
    assertTrue(text.isContentTypeSimple() && simple.isVarietyList());
    simple.checkValue("1 2 3");
    try {
      simple.checkValue("1 2 3 4");
      fail();
    } catch (SchemaComponentException e) {
    }
    ElementDeclaration member = (ElementDeclaration) schema.getTopLevelComponent("urn:t", "member", Base.C_ELEMENT_DECLARATION);
    // member declares no type, so it takes the type of its substitution group head, derived.
    assertSame(derived, member.getTypeDefinition());
    Vector keys = new Vector();
    headDeclaration.getIdentityConstraintDefinitions(keys);
    // head has both constraints in schema order, key k then keyref r; r's referenced key is the
    // same object as k, and r is also a top-level component.
    assertEquals(2, keys.size());
    assertSame(keys.get(0), ((IdentityConstraintDefinition) keys.get(1)).getReferencedKey());
    assertSame(keys.get(1), schema.getTopLevelComponent("urn:t", "r", Base.C_IDENTITY_CONSTRAINT_DEFINITION));
  }

  @Test
  public void loadsSourcesNodesAndLocatedNodes() throws Exception {
    write("inc.xsd", "><xs:attributeGroup name='ag'><xs:attribute name='x'/><xs:anyAttribute namespace='##other'/></xs:attributeGroup>");
    String rich = write("rich.xsd", RICH);
    Schema schema = new LoaderImpl().load(new Source[] {new StreamSource(new File(rich))});
    assertRich(schema);
    Node document = new DOMParser().parse(rich);
    // Component names are compared per kind, so the parsed node must give the same set as the
    // file.
    assertEquals(components(schema), components(new LoaderImpl().load(document)));
    // Here the node is paired with its file URI as its location.
    assertEquals(components(schema), components(new LoaderImpl().load(new String[] {new File(rich).toURI().toString()}, new Node[] {document})));
  }

  /**
   * The names of the top-level components of each kind.
   */
  private static String components(Schema schema) {
    String result = "";
    // Kinds are counted from 1, and the sorted TreeSet makes the string independent of the order
    // in which components are returned.
    for (int i = 1; i < Base.NAMES_OF_COMPONENTS.length; i++) {
      Vector components = new Vector();
      schema.getTopLevelComponents(i, components);
      TreeSet names = new TreeSet();
      for (int j = 0; j < components.size(); j++) {
        names.add(((QualifiedBase) components.get(j)).getName());
      }
      result += Base.NAMES_OF_COMPONENTS[i] + names;
    }
    return result;
  }

  private String failure(String schema) throws Exception {
    try {
      new LoaderImpl().load(new String[] {write("bad.xsd", schema)});
    } catch (SchemaComponentException e) {
      return e.getMessage();
    }
    // Reached only when loading succeeded; the null return is never reached because fail throws.
    fail();
    return null;
  }

  @Test
  public void refusesBrokenSchemas() throws Exception {
    String message = failure("xmlns:t='urn:t' targetNamespace='urn:t'><xs:element name='e'/><xs:element name='f' type='t:nope'/>");
    // The message names the missing type as {urn:t}nope and locates it at the second element
    // declaration.
    assertTrue(message, message.contains("{urn:t}nope") && message.contains("/xs:schema/xs:element[2]"));
    message = failure("><xs:include schemaLocation='missing.xsd'/>");
    // An unreadable include is reported with its location and the XPath of the include element.
    assertTrue(message, message.contains("missing.xsd") && message.contains("/xs:schema/xs:include"));
    // Even with no locations, the schema holds the built-in types, such as int in the schema
    // namespace.
    assertNotNull(new LoaderImpl().load(new String[0]).getTopLevelComponent(Schema.XSD_NAMESPACE, "int", Base.C_SIMPLE_TYPE_DEFINITION));
  }
}
