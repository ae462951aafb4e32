/*
 * Tests the validate overloads of SchemaValidator, its error reports and its post-validation
 * output. Helpers rewrite order.xml and po.xsd in a temporary folder on each call. The validator
 * field keeps the last run's errors and PSVI items for the asserts that follow. Cases cover
 * content models, attributes, xsi:type and xsi:nil, IDs, wildcards, substitution groups,
 * augmentations on DOM elements, and the routing of schema loading through entity and URI
 * resolvers.
 */
package com.sap.engine.lib.schema.validator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sap.engine.lib.schema.components.impl0.LoaderImpl;
import com.sap.engine.lib.xml.dom.DOM;
import com.sap.engine.lib.xml.dom.ElementImpl;
import com.sap.engine.lib.xml.parser.DOMParser;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.Vector;

import javax.xml.transform.stream.StreamSource;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class SchemaValidatorTest {
  private static final String XS = "xmlns:xs='http://www.w3.org/2001/XMLSchema'";
  private static final String XSI = " xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' ";
  /**
   * order allows at most two items, each with a required ID, a fixed currency and an optional
   * gift, followed by an optional strict wildcard for elements of other namespaces.
   */
  private static final String PO = "<xs:schema " + XS + "><xs:element name='order'><xs:complexType><xs:sequence>"
    + "<xs:element name='item' maxOccurs='2'><xs:complexType><xs:sequence>"
    + "<xs:element name='name' type='xs:string'/><xs:element name='qty' type='xs:int'/>"
    + "<xs:element name='gift' type='xs:boolean' minOccurs='0'/></xs:sequence>"
    + "<xs:attribute name='id' type='xs:ID' use='required'/><xs:attribute name='currency' type='xs:string' fixed='EUR'/>"
    + "</xs:complexType></xs:element><xs:any namespace='##other' minOccurs='0'/></xs:sequence></xs:complexType></xs:element>"
    + "</xs:schema>";
  private static final String NOTE = "<xs:schema " + XS + " targetNamespace='urn:x'><xs:element name='note' type='xs:string'/></xs:schema>";
  /**
   * gift holds ' 1 ', so whitespace collapsing and the boolean canonical form can be observed.
   */
  private static final String ITEM = "<item id='i1'><name>pen</name><qty>2</qty><gift> 1 </gift></item>";

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();
  private SchemaValidator validator = new SchemaValidator();

  private String write(String name, String content) throws Exception {
    File file = new File(folder.getRoot(), name);
    Files.write(file.toPath(), content.getBytes("UTF-8"));
    return file.getPath();
  }

  private String order(String attributes, String content) throws Exception {
    // Every order declares the xsi and xs prefixes, so xsi:type='xs:string' in a case can resolve.
    return write("order.xml", "<order" + XSI + XS + " " + attributes + ">" + content + "</order>");
  }

  private boolean validate(String content) throws Exception {
    return validator.validate(order("", content), write("po.xsd", PO));
  }

  private Document parse(String path) throws Exception {
    return new DOMParser().parse(path);
  }

  @Test
  public void eachValidateFormAcceptsAValidDocument() throws Exception {
    assertTrue(validate(ITEM));
    String po = write("po.xsd", PO);
    // Here the schema comes only from the document's noNamespaceSchemaLocation hint.
    assertTrue(validator.validate(parse(order("xsi:noNamespaceSchemaLocation='po.xsd'", ITEM))));
    String note = write("note.xsd", NOTE);
    assertTrue(validator.validate(parse(write("note.xml", "<x:note xmlns:x='urn:x'" + XSI + "xsi:schemaLocation='urn:x note.xsd'>n</x:note>"))));
    String both = order("", ITEM + "<x:note xmlns:x='urn:x'>n</x:note>");
    // With both schemas given, the note in urn:x has a declaration for the strict wildcard.
    assertTrue(validator.getDescriptionOfTheErrors(), validator.validate(parse(both), new String[] {po, note}));
    assertTrue(validator.validate(parse(order("", ITEM)), parse(po)));
    assertTrue(validator.validate(new StreamSource(new File(order("", ITEM))), new StreamSource(new File(po))));
    assertTrue(validator.validate(parse(order("", ITEM)), new LoaderImpl().load(new String[] {po})));
  }

  @Test
  public void faultsAreReportedByRuleAndXPath() throws Exception {
    // Each pair is the document content and the expected end of the first error: rule, message and
    // XPath. With three items the third exceeds maxOccurs 2, so only the wildcard is left and the
    // XPath index is item[3].
    String[][] cases = {
      {ITEM.replace("<qty>2</qty>", ""), "cvc-complex-type.2.4: element 'gift' is not allowed here; expected 'qty' /order/item/gift"},
      {ITEM + ITEM.replace("i1", "i2") + ITEM.replace("i1", "i3"), 
       "cvc-complex-type.2.4: element 'item' is not allowed here; expected an element of the wildcard /order/item[3]"},
      {ITEM.replace("<qty>2</qty><gift> 1 </gift>", ""), "cvc-complex-type.2.4: the content of element 'item' is not complete; expected 'qty' /order/item"},
      {ITEM.replace("id='i1'", "id='i1' color='red'"), "cvc-complex-type.3.2.2: attribute 'color' is not allowed in element 'item' /order/item/@color"},
      {ITEM.replace("id='i1'", ""), "cvc-complex-type.4: attribute 'id' must appear on element 'item' /order/item"},
      {ITEM.replace("id='i1'", "id='i1' currency='USD'"), "cvc-au: value 'USD' of 'currency' does not match the fixed value 'EUR' /order/item/@currency"},
      {ITEM.replace("<qty>", "<qty xsi:type='xs:string'>"),
       "cvc-elt.4.3: type 'xs:string' is not validly derived from the type of element 'qty' /order/item/qty/@xsi:type"},
      {ITEM.replace("<name>pen", "<name xsi:nil='true'>"), "cvc-elt.3.1: element 'name' is not nillable /order/item/name/@xsi:nil"},
      {ITEM + ITEM, "cvc-id.2: ID value 'i1' is not unique /order/item[2]/@id"},
      {ITEM + "<x:note xmlns:x='urn:x'/>", "cvc-wildcard.2: the strict wildcard needs a declaration of element 'note' /order/x:note"},
    };
    for (int i = 0; i < cases.length; i++) {
      assertFalse(cases[i][0], validate(cases[i][0]));
      // endsWith is used because the description may carry more text before the rule.
      assertTrue(validator.getDescriptionOfTheFirstError(), validator.getDescriptionOfTheFirstError().endsWith(cases[i][1]));
    }
    // Both faults of one item are reported, joined by '; ' in the order shown.
    assertFalse(validate("<item color='red'><name>pen</name><qty>2</qty></item>"));
    assertEquals("cvc-complex-type.3.2.2: attribute 'color' is not allowed in element 'item' /order/item/@color; "
                 + "cvc-complex-type.4: attribute 'id' must appear on element 'item' /order/item", validator.getDescriptionOfTheErrors());
    Vector items = new Vector();
    validator.getPSVIItems(items);
    // These are the PSVI items of this last run; index 11 holds the validity of the order element.
    PSVIItem root = (PSVIItem)items.get(11);
    assertEquals("validity=invalid /order", root.getValue() + " " + DOM.toXPath(root.getLocation()));
    assertEquals(16, items.size());
  }

  @Test
  public void contentModelsSubstitutionGroupsAndIdReferences() throws Exception {
    // doc repeats a choice of a or the abstract head, which member may substitute. Then come b
    // with an all group of required c and optional d, an IDREFS ref and a skip wildcard.
    String schema = write("doc.xsd", "<xs:schema " + XS + "><xs:element name='head' abstract='true'/>"
      + "<xs:element name='member' substitutionGroup='head' type='xs:string'/>"
      + "<xs:element name='doc'><xs:complexType><xs:sequence><xs:choice maxOccurs='unbounded'>"
      + "<xs:element name='a'><xs:complexType><xs:attribute name='id' type='xs:ID'/></xs:complexType></xs:element>"
      + "<xs:element ref='head'/></xs:choice><xs:element name='b'><xs:complexType><xs:all><xs:element name='c'/>"
      + "<xs:element name='d' minOccurs='0' default='7' type='xs:int'/></xs:all></xs:complexType></xs:element>"
      + "<xs:element name='ref' type='xs:IDREFS' minOccurs='0'/><xs:any processContents='skip' minOccurs='0'/>"
      + "</xs:sequence></xs:complexType></xs:element></xs:schema>");
    // In the valid case, a with id k makes ref k resolve, d may precede c in the all group, and
    // skipped is accepted without a declaration. In the last case no a has an id, so ref names
    // unknown IDs.
    String[][] cases = {
      {"<a id='k'/><member>m</member><a/><b><d/><c/></b><ref>k</ref><skipped/>", "true"},
      {"<head/><b><c/></b>", "cvc-elt.2: element 'head' is declared abstract /doc/head"},
      {"<a/><b><d/></b>", "cvc-complex-type.2.4: the content of element 'b' is not complete; expected 'c' /doc/b"},
      {"<a/><b><c/></b><ref>k j</ref>", "/doc/ref"},
    };
    for (int i = 0; i < cases.length; i++) {
      String xml = write("doc.xml", "<doc>" + cases[i][0] + "</doc>");
      boolean valid = validator.validate(xml, schema);
      assertEquals(validator.getDescriptionOfTheErrors(), cases[i][1].equals("true"), valid);
      // For the valid case the expected suffix becomes empty, and every description ends with it.
      assertTrue(validator.getDescriptionOfTheFirstError().endsWith(cases[i][1].replace("true", "")));
    }
  }

  @Test
  public void augmentationsShowOnParsedElementsInCanonicalFormWhenAsked() throws Exception {
    Document document = parse(order("", ITEM));
    Node po = parse(write("po.xsd", PO));
    // Validating a DOM document writes augmentation properties onto its elements.
    assertTrue(validator.validate(document, po));
    ElementImpl gift = (ElementImpl)document.getElementsByTagName("gift").item(0);
    assertEquals("validity=valid; validationAttempted=full; typeDefinition=anonymous",
                 ((ElementImpl)document.getDocumentElement()).getAugmentationPropsAsString());
    // The normalized value is ' 1 ' with whitespace collapsed; with canonicalization on, the
    // boolean 1 becomes true.
    assertEquals("validity=valid; validationAttempted=full; typeDefinition={http://www.w3.org/2001/XMLSchema}boolean; "
                 + "schemaNormalizedValue=1", gift.getAugmentationPropsAsString());
    validator.setCanonicalizationProcessing(true);
    assertTrue(validator.validate(document, po));
    assertTrue(gift.getAugmentationPropsAsString().endsWith("schemaNormalizedValue=true"));
  }

  @Test
  public void resolversRouteSchemaLoading() throws Exception {
    final Vector asked = new Vector();
    final String include = "<xs:schema " + XS + "><xs:include schemaLocation='LOCATION'/></xs:schema>";
    // System IDs under the temporary folder get null, which leaves them to default loading. Any
    // other main.xsd is served as an include of part.xsd, and everything else as PO.
    validator.setEntityResolver((publicId, systemId) -> {
      asked.add(systemId);
      if (systemId.startsWith(folder.getRoot().getPath())) return null;
      InputSource source = new InputSource(new StringReader(systemId.endsWith("main.xsd") ? include.replace("LOCATION", "part.xsd") : PO));
      source.setSystemId(systemId);
      return source;
    });
    // Relative hrefs get an include of /po.xsd, with a system ID under a dir path on the test
    // host; hrefs starting with '/' get null.
    validator.setUriResolver((href, base) -> {
      asked.add(href);
      return href.startsWith("/") ? null : new StreamSource(new StringReader(include.replace("LOCATION", "/po.xsd")), "http://example.invalid/dir/" + href);
    });
    // The cast selects the overload that takes the schema as an Object.
    assertTrue(validator.validate(parse(order("", ITEM)), (Object)"http://example.invalid/main.xsd"));
    // main.xsd goes to the entity resolver and includes part.xsd. The URI resolver serves
    // part.xsd, which includes /po.xsd. The URI resolver declines that, so it resolves against
    // part.xsd's base to po.xsd at the host root, and the entity resolver serves it as PO.
    assertEquals("[http://example.invalid/main.xsd, part.xsd, /po.xsd, http://example.invalid/po.xsd]", asked.toString());
    // A plain path in the folder is validated with the same resolvers still in place.
    assertTrue(validator.validate(parse(order("", ITEM)), (Object) write("po.xsd", PO)));
  }
}
