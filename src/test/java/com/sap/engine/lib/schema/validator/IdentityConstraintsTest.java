/*
 * Tests identity constraints in SchemaValidator against a shop schema. That schema has a per-order
 * key on item ids, a keyref from line values to that key, and a shop-wide unique item name. Each
 * validate call writes the schema and the document to new temporary files, and the error text is
 * then read from the same validator. The P: placeholder in the XPaths is removed for unqualified
 * elements, or becomes s: for the namespaced variant.
 */
package com.sap.engine.lib.schema.validator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IdentityConstraintsTest {
  /**
   * Scopes differ: itemKey and lineRef sit on order, so ids need only be unique within one order,
   * while nameUnique on shop reaches every item through .//item.
   */
  private static final String SCHEMA =
      "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'><xs:element name='shop'><xs:complexType><xs:sequence>"
    + "<xs:element name='order' maxOccurs='unbounded'><xs:complexType><xs:sequence>"
    + "<xs:element name='item' minOccurs='0' maxOccurs='unbounded'><xs:complexType><xs:sequence>"
    + "<xs:element name='name' type='xs:string'/></xs:sequence><xs:attribute name='id' type='xs:int'/></xs:complexType></xs:element>"
    + "<xs:element name='line' type='xs:int' minOccurs='0' maxOccurs='unbounded'/></xs:sequence></xs:complexType>"
    + "<xs:key name='itemKey'><xs:selector xpath='P:item'/><xs:field xpath='@id'/></xs:key>"
    + "<xs:keyref name='lineRef' refer='P:itemKey'><xs:selector xpath='P:line'/><xs:field xpath='.'/></xs:keyref>"
    + "</xs:element></xs:sequence></xs:complexType>"
    + "<xs:unique name='nameUnique'><xs:selector xpath='.//P:item'/><xs:field xpath='P:name'/></xs:unique></xs:element></xs:schema>";

  /**
   * Qualified local elements mean the XPaths need the s: prefix to match.
   */
  private static final String NAMESPACE = "xmlns:s='urn:s' targetNamespace='urn:s' elementFormDefault='qualified' ";

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private SchemaValidator validator = new SchemaValidator();

  private boolean validate(String schema, String shop) throws Exception {
    File xsd = folder.newFile();
    File xml = folder.newFile();
    Files.writeString(xsd.toPath(), schema);
    Files.writeString(xml.toPath(), shop);
    return validator.validate(xml.getPath(), xsd.getPath());
  }

  private static String item(String id, String name) {
    // A null id leaves the attribute out.
    return "<item" + (id == null ? "" : " id='" + id + "'") + "><name>" + name + "</name></item>";
  }

  private void assertInvalid(String orders, String expected) throws Exception {
    assertFalse(orders, validate(SCHEMA.replace("P:", ""), "<shop>" + orders + "</shop>"));
    String errors = validator.getDescriptionOfTheErrors();
    assertTrue(errors, errors.contains(expected));
  }

  @Test
  public void keysUniqueValuesAndReferences() throws Exception {
    String orders = "<order>" + item("1", "a") + item("2", "b") + "<line>2</line><line>01</line></order><order>"
                  + item("1", "c") + "<line>1</line></order>";
    assertTrue(validator.getDescriptionOfTheErrors(), validate(SCHEMA.replace("P:", ""), "<shop>" + orders + "</shop>"));
    // 01 and 1 are equal as int, so the key is duplicated and the message shows the value [01].
    assertInvalid("<order>" + item("1", "a") + item("01", "b") + "</order>", "[01]");
    // A missing key field is reported as an xs:key error.
    assertInvalid("<order>" + item("1", "a") + item(null, "b") + "</order>", "xs:key");
    // Name a appears twice across items, which violates nameUnique.
    assertInvalid("<order>" + item("1", "a") + item("2", "a") + "</order>", "[a]");
    // No item has id 3, so the keyref fails.
    assertInvalid("<order>" + item("1", "a") + "<line>3</line></order>", "[3]");
  }

  @Test
  public void keyrefsMatchValuesOfUntypedFieldsOtherTypesAndDescendantKeys() throws Exception {
    // Both keys live on parts while the keyrefs on root refer to them, so keys from a descendant
    // must be visible. partKey's field is untyped, partNumber's field is int, and the referring @n
    // is integer.
    String schema = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'><xs:element name='root'><xs:complexType><xs:sequence>"
      + "<xs:element name='parts'><xs:complexType><xs:sequence><xs:element name='part' maxOccurs='unbounded'><xs:complexType>"
      + "<xs:attribute name='id'/><xs:attribute name='n' type='xs:int'/></xs:complexType></xs:element></xs:sequence></xs:complexType>"
      + "<xs:key name='partKey'><xs:selector xpath='part'/><xs:field xpath='@id'/></xs:key>"
      + "<xs:key name='partNumber'><xs:selector xpath='part'/><xs:field xpath='@n'/></xs:key></xs:element>"
      + "<xs:element name='use'><xs:complexType><xs:attribute name='part'/><xs:attribute name='n' type='xs:integer'/></xs:complexType>"
      + "</xs:element></xs:sequence></xs:complexType>"
      + "<xs:keyref name='usePart' refer='partKey'><xs:selector xpath='use'/><xs:field xpath='@part'/></xs:keyref>"
      + "<xs:keyref name='useNumber' refer='partNumber'><xs:selector xpath='use'/><xs:field xpath='@n'/></xs:keyref>"
      + "</xs:element></xs:schema>";
    String parts = "<root><parts><part id='p1' n='1'/><part id='p2' n='2'/></parts>";
    assertTrue(validator.getDescriptionOfTheErrors(), validate(schema, parts + "<use part='p2' n='2'/></root>"));
    // Two parts with id p1 break the uniqueness of partKey, which is the asserted error.
    assertFalse(validate(schema, parts.replace("p2", "p1") + "<use part='p1' n='2'/></root>"));
    assertTrue(validator.getDescriptionOfTheErrors().contains("with values [p1] has to be unique"));
    assertFalse(validate(schema, parts + "<use part='p9' n='2'/></root>"));
    // Splitting by the phrase counts its occurrences: only p9 fails to match, because n='2' as
    // integer still matches the int key 2.
    assertEquals(1, validator.getDescriptionOfTheErrors().split("does not match").length - 1);
  }

  @Test
  public void prefixedXPathsMatchQualifiedElements() throws Exception {
    String schema = SCHEMA.replace("P:", "s:").replace("<xs:schema ", "<xs:schema " + NAMESPACE);
    String orders = "<order>" + item("1", "a") + item("2", "b") + "<line>2</line></order>";
    assertTrue(validator.getDescriptionOfTheErrors(), validate(schema, "<shop xmlns='urn:s'>" + orders + "</shop>"));
    // Turning id '2' into '1' duplicates the key; the unquoted line text 2 is not replaced.
    assertFalse(validate(schema, "<shop xmlns='urn:s'>" + orders.replace("'2'", "'1'") + "</shop>"));
  }

  @Test
  public void unsupportedXPathIsRefused() throws Exception {
    // A positional predicate is not accepted in a selector, and the error names the expression.
    assertFalse(validate(SCHEMA.replace("P:item'", "item[1]'").replace("P:", ""), "<shop><order/></shop>"));
    assertTrue(validator.getDescriptionOfTheErrors().contains("item[1]"));
  }
}
