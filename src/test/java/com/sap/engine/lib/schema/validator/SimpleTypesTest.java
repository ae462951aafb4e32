/*
 * Checks that SchemaValidator accepts and rejects simple-type values correctly. One schema is
 * built from the named types in TYPES and a root element r that may hold any number of children,
 * one per type, plus typed and fixed attributes. Schema and instance are written to temporary
 * files and validated. check() fills the ELEMENTS placeholder and returns the first error text,
 * element() wraps one value in a child, and assertInvalid() expects that text to name the broken
 * rule and quote the value. The last test expects a SchemaException while the schema loads, when a
 * derived type adds a facet its base does not allow.
 */
package com.sap.engine.lib.schema.validator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sap.engine.lib.schema.SchemaException;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SimpleTypesTest {
  /**
   * Patterns inside one restriction step are alternatives, so code takes either two capitals or
   * digits. digits adds a second step whose pattern must also hold, so "123" passes, "AB" fails
   * the length and "ABC" matches neither code pattern. percent allows 0 up to but excluding 100,
   * with at most 3 digits in all and 2 after the point. hex length counts octets, so its 2 means
   * four hex characters. ints allows at most 3 list items.
   */
  private static final String TYPES =
      "<xs:simpleType name='code'><xs:restriction base='xs:string'><xs:pattern value='[A-Z]{2}'/>"
    + "<xs:pattern value='[0-9]+'/></xs:restriction></xs:simpleType>"
    + "<xs:simpleType name='digits'><xs:restriction base='code'><xs:pattern value='.{3}'/></xs:restriction></xs:simpleType>"
    + "<xs:simpleType name='size'><xs:restriction base='xs:token'><xs:enumeration value='small'/>"
    + "<xs:enumeration value='large'/></xs:restriction></xs:simpleType>"
    + "<xs:simpleType name='price'><xs:restriction base='xs:decimal'><xs:enumeration value='1.0'/></xs:restriction></xs:simpleType>"
    + "<xs:simpleType name='percent'><xs:restriction base='xs:decimal'><xs:minInclusive value='0'/>"
    + "<xs:maxExclusive value='100'/><xs:totalDigits value='3'/><xs:fractionDigits value='2'/></xs:restriction></xs:simpleType>"
    + "<xs:simpleType name='upToInfinity'><xs:restriction base='xs:double'><xs:maxInclusive value='INF'/></xs:restriction></xs:simpleType>"
    + "<xs:simpleType name='hex'><xs:restriction base='xs:hexBinary'><xs:length value='2'/></xs:restriction></xs:simpleType>"
    + "<xs:simpleType name='ints'><xs:restriction><xs:simpleType><xs:list itemType='xs:int'/></xs:simpleType>"
    + "<xs:maxLength value='3'/></xs:restriction></xs:simpleType>"
    + "<xs:simpleType name='intOrSize'><xs:union memberTypes='xs:int size'/></xs:simpleType>"
    + "<xs:simpleType name='sizeOrDigits'><xs:restriction base='intOrSize'><xs:pattern value='\\d+|small|large'/></xs:restriction></xs:simpleType>";

  /**
   * check() replaces ELEMENTS before use. The choice is optional and unbounded, so r may be empty
   * or hold any mix of children. rate and cost carry fixed values that tests compare against other
   * spellings of the same number.
   */
  private static final String SCHEMA =
      "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'>" + TYPES
    + "<xs:element name='r'><xs:complexType><xs:choice minOccurs='0' maxOccurs='unbounded'>ELEMENTS</xs:choice>"
    + "<xs:attribute name='date' type='xs:date'/><xs:attribute name='ints' type='ints'/>"
    + "<xs:attribute name='rate' type='xs:double' fixed='100'/><xs:attribute name='cost' type='xs:decimal' fixed='1.0'/>"
    + "</xs:complexType></xs:element></xs:schema>";

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * getDescriptionOfTheFirstError is read in check() right after validate, so the two calls must
   * stay in that order on this instance.
   */
  private SchemaValidator validator = new SchemaValidator();

  private boolean validate(String schema, String instance) throws Exception {
    // Each call makes fresh files, and the TemporaryFolder rule removes them after the test.
    File xsd = folder.newFile();
    File xml = folder.newFile();
    Files.writeString(xsd.toPath(), schema);
    Files.writeString(xml.toPath(), instance);
    return validator.validate(xml.getPath(), xsd.getPath());
  }

  /**
   * Validates the root with the given attributes and content; returns null when valid, else the first error.
   */
  private String check(String attributes, String content) throws Exception {
    String elements = "";
    // The first five names are built-ins and get the "xs:" prefix through the i < 5 test, so
    // reordering this list means changing that bound.
    String[] names = "int decimal date boolean double code digits size price percent upToInfinity hex ints intOrSize sizeOrDigits".split(" ");
    for (int i = 0; i < names.length; i++) {
      // For example, i = 0 gives type 'xs:int' and i = 5 gives type 'code', declared in TYPES.
      elements += "<xs:element name='" + names[i] + "' type='" + (i < 5 ? "xs:" : "") + names[i] + "'/>";
    }
    boolean valid = validate(SCHEMA.replace("ELEMENTS", elements), "<r " + attributes + ">" + content + "</r>");
    return valid ? null : validator.getDescriptionOfTheFirstError();
  }

  private String element(String name, String value) throws Exception {
    return check("", "<" + name + ">" + value + "</" + name + ">");
  }

  private void assertValid(String name, String... values) throws Exception {
    for (String value : values) {
      // The message carries the type and value, so a failing loop pass shows which case broke.
      assertEquals(name + " " + value, null, element(name, value));
    }
  }

  private void assertInvalid(String error, String rule, String value) {
    // error is null when the value was accepted; String.valueOf keeps the failure message readable
    // in that case.
    assertTrue(String.valueOf(error), error != null && error.contains(rule) && error.contains("'" + value + "'"));
  }

  @Test
  public void builtInTypes() throws Exception {
    // int collapses surrounding whitespace and accepts a leading sign and zeros.
    assertValid("int", "12", " -12 ", "+007");
    assertValid("decimal", "-1.50");
    assertValid("date", "2024-02-29", "2023-02-28Z");
    assertValid("boolean", "true");
    assertValid("double", "1.5E3", "-INF", "NaN");
    assertInvalid(element("int", "12a"), "cvc-datatype-valid", "12a");
    // This is one more than the largest int.
    assertInvalid(element("int", "2147483648"), "cvc-datatype-valid", "2147483648");
    assertInvalid(element("decimal", "1e5"), "cvc-datatype-valid", "1e5");
    // 2023 is not a leap year, while 2024-02-29 above is valid.
    assertInvalid(element("date", "2023-02-29"), "cvc-datatype-valid", "2023-02-29");
    assertInvalid(element("date", "2023-02-28T10:00:00"), "cvc-datatype-valid", "2023-02-28T10:00:00");
    assertInvalid(element("boolean", "yes"), "cvc-datatype-valid", "yes");
    assertInvalid(element("double", "1.5f"), "cvc-datatype-valid", "1.5f");
    // Attributes are checked by type the same way as elements.
    assertEquals(null, check("date='2024-01-31'", ""));
    assertInvalid(check("date='2023-02-29'", ""), "cvc-datatype-valid", "2023-02-29");
  }

  @Test
  public void patternsOfOneStepAreAlternativesThoseOfStepsAllApply() throws Exception {
    assertValid("code", "AB", "12345");
    assertValid("digits", "123");
    assertInvalid(element("code", "abc"), "cvc-pattern-valid", "abc");
    assertInvalid(element("digits", "AB"), "cvc-pattern-valid", "AB");
    assertInvalid(element("digits", "ABC"), "cvc-pattern-valid", "ABC");
  }

  @Test
  public void enumerationsBoundsDigitsAndLength() throws Exception {
    // token collapses the spaces before the enumeration compares values.
    assertValid("size", " small ");
    // Enumeration compares decimal values, so "1" and "01.00" both equal 1.0 and "1.01" does not.
    assertValid("price", "1", "01.00");
    assertValid("percent", "9.99");
    assertValid("upToInfinity", "INF");
    assertValid("hex", "0fA1");
    assertInvalid(element("size", "medium"), "cvc-enumeration-valid", "medium");
    assertInvalid(element("price", "1.01"), "cvc-enumeration-valid", "1.01");
    // maxExclusive rejects 100 itself.
    assertInvalid(element("percent", "100"), "cvc-maxExclusive-valid", "100");
    assertInvalid(element("percent", "-0.5"), "cvc-minInclusive-valid", "-0.5");
    // 10.25 has 4 digits against totalDigits 3.
    assertInvalid(element("percent", "10.25"), "cvc-totalDigits-valid", "10.25");
    // 0.125 has only 3 digits in all but 3 after the point, so fractionDigits is the rule that
    // fails.
    assertInvalid(element("percent", "0.125"), "cvc-fractionDigits-valid", "0.125");
    // Three octets against length 2.
    assertInvalid(element("hex", "0FA1B2"), "cvc-length-valid", "0FA1B2");
  }

  @Test
  public void listsAndUnions() throws Exception {
    // List items may be separated by any whitespace, newlines included. Three items meets
    // maxLength exactly.
    assertValid("ints", " 1  2\n3 ");
    assertValid("intOrSize", "12", "large");
    assertInvalid(element("ints", "1 2 3 4"), "cvc-maxLength-valid", "1 2 3 4");
    // The error quotes the bad item, not the whole list.
    assertInvalid(element("ints", "1 x"), "cvc-datatype-valid", "x");
    // huge is neither an int nor a size value.
    assertInvalid(element("intOrSize", "huge"), "cvc-datatype-valid", "huge");
    // The outer spaces do not stop the restricting pattern from matching.
    assertValid("sizeOrDigits", " 12 ");
    assertInvalid(element("sizeOrDigits", "1x"), "cvc-datatype-valid", "1x");
  }

  @Test
  public void fixedValuesCompareCanonicalForms() throws Exception {
    // Fixed values compare as numbers: 1.0E2 equals the double 100, and 01.00 equals the decimal
    // 1.0.
    assertEquals(null, check("rate='1.0E2' cost='01.00'", ""));
    assertTrue(check("rate='101'", "") != null);
    assertTrue(check("cost='1.01'", "") != null);
  }

  @Test
  public void facetsTheBaseRefusesFailTheLoad() throws Exception {
    // Each row holds the base type, the added facet and the text the load error must contain.
    // percent already stops below 100, so a maxInclusive of 200 is refused. ints is a list, where
    // maxInclusive does not apply.
    String[][] cases = {{"percent", "<xs:maxInclusive value='200'/>", "'200'"},
                        {"ints", "<xs:maxInclusive value='2'/>", "maxInclusive does not apply to the type 't'"}};
    for (int i = 0; i < cases.length; i++) {
      try {
        validate("<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'>" + TYPES + "<xs:simpleType name='t'>"
          + "<xs:restriction base='" + cases[i][0] + "'>" + cases[i][1] + "</xs:restriction></xs:simpleType>"
          + "<xs:element name='r' type='t'/></xs:schema>", "<r>1</r>");
        // Reaching this line means the schema loaded without the expected exception.
        fail(cases[i][1]);
      } catch (SchemaException e) {
        assertTrue(e.getMessage(), e.getMessage().contains(cases[i][2]));
      }
    }
  }
}
