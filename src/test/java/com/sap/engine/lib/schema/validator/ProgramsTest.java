/*
 * Runs the command-line programs in a child JVM whose working directory is the temporary folder.
 * It checks their exit codes, their printed output and the report they write. It also checks that
 * the SAX parser validates when given a loaded schema object or an external schema location.
 * Fixture files are written by relative name, so the fixed paths the programs open land inside the
 * folder.
 */
package com.sap.engine.lib.schema.validator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sap.engine.lib.schema.components.impl0.LoaderImpl;
import com.sap.engine.lib.xml.parser.SAXParser;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class ProgramsTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private static final String XS = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' ";
  private static final String INT = XS + "><xs:element name='a' type='xs:int'/></xs:schema>";

  private File write(String name, String text) throws Exception {
    File file = new File(folder.getRoot(), name);
    // Names may include directories, such as files/s.xsd, and these must exist before writing.
    file.getParentFile().mkdirs();
    Files.writeString(file.toPath(), text);
    return file;
  }

  /**
   * Runs main in the temporary folder with stubs/ first on PATH and gives its output.
   */
  private String run(String main, int exitCode) throws Exception {
    File out = new File(folder.getRoot(), "out.txt");
    // The child uses the same Java installation and class path as the running test.
    ProcessBuilder builder = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), main);
    // stdout and stderr go together into out.txt, which is read back after the process ends.
    builder.directory(folder.getRoot()).redirectErrorStream(true).redirectOutput(out);
    // stubs is resolved against the test's working directory, not the child's.
    builder.environment().put("PATH", new File("stubs").getAbsolutePath() + File.pathSeparator + System.getenv("PATH"));
    int code = builder.start().waitFor();
    String output = Files.readString(out.toPath());
    // The output is the assertion message, so a wrong exit code shows what the program printed.
    assertEquals(output, exitCode, code);
    return output;
  }

  private static String row(String report, String file) {
    // Each report row starts with <tr>. The row linking the file is returned, or an empty string,
    // so that later contains checks fail.
    String[] rows = report.split("<tr>");
    for (int i = 0; i < rows.length; i++) {
      if (rows[i].contains(">" + file + "</a>")) return rows[i];
    }
    return "";
  }

  @Test
  public void testerReportsEveryFile() throws Exception {
    write("files/s.xsd", INT);
    write("files/broken.xsd", XS + "><xs:element name='a' type='xs:none'/></xs:schema>");
    // Processing instructions give the schema, the expected validity and an optional comment shown
    // in the row.
    write("files/valid.xml", "<?schema s.xsd?><?expected 1?><a>1</a>");
    write("files/invalid.xml", "<?schema s.xsd?><?expected 0?><?comment letters?><a>x</a>");
    write("files/none.xml", "<a>1</a>");
    write("files/broken.xml", "<?schema broken.xsd?><?expected 1?><a>1</a>");
    run("com.sap.engine.lib.schema.validator.Tester", 0);
    String report = Files.readString(new File(folder.getRoot(), "files/results.html").toPath());
    assertTrue(report, row(report, "valid.xml").contains("'>yes</td><td bgcolor='black'><font color='white'>OK</td>"));
    assertTrue(report, row(report, "invalid.xml").contains("letters</td><td bgcolor='black'><font color='white'>no</td><td bgcolor='black'><font color='white'>OK</td>"));
    assertTrue(report, row(report, "none.xml").contains("There is no associated schema"));
    assertTrue(report, row(report, "broken.xml").contains("Exception while validating"));
    assertTrue(report, report.contains("Test success: 50%"));
  }

  @Test
  public void saxParserValidates() throws Exception {
    File xsd = write("s.xsd", XS + "targetNamespace='urn:t'><xs:element name='a' type='xs:int'/></xs:schema>");
    String good = write("good.xml", "<a xmlns='urn:t' xmlns:i='http://www.w3.org/2001/XMLSchema-instance' i:schemaLocation='urn:t s.xsd'>1</a>").getPath();
    String bad = write("bad.xml", "<a xmlns='urn:t'>x</a>").getPath();
    final Vector faults = new Vector();
    DefaultHandler handler = new DefaultHandler() {
      public void error(SAXParseException e) {
        faults.add(e.getMessage());
      }
    };
    SAXParser parser = new SAXParser();
    SAXParser external = new SAXParser();
    parser.setErrorHandler(handler);
    external.setErrorHandler(handler);
    // Parsed once before any schema property is set, which must add no fault.
    parser.parse(good);
    // One parser gets a preloaded schema, the other a namespace-to-location hint.
    parser.setProperty("http://apache.org/xml/properties/schema/schemaObject", new LoaderImpl().load(new Source[] {new StreamSource(xsd)}));
    external.setProperty("http://apache.org/xml/properties/schema/external-schemaLocation", "urn:t s.xsd");
    parser.parse(good);
    external.parse(good);
    assertEquals(0, faults.size());
    // bad.xml has no location hint, so only the configured schemas catch the non-int x. Each
    // parser adds one identical fault ending with the XPath /a.
    parser.parse(bad);
    external.parse(bad);
    assertEquals(2, faults.size());
    assertTrue((String) faults.get(0), ((String) faults.get(0)).endsWith(" /a"));
    assertEquals(faults.get(0), faults.get(1));
  }

  @Test
  public void testMainsReadTheirFixedNames() throws Exception {
    // On systems where backslash is not a separator, each such path is one file name in the
    // temporary folder.
    String uddi = "D:\\develop\\schema_test\\UDDI\\";
    String[] names = "uddi_v2replication uddi_v2 soap xml uddi_v1".split(" ");
    for (int i = 0; i < names.length; i++) {
      // Only the first schema declares a as int; the others are empty schemas.
      write(uddi + names[i] + ".xsd", i == 0 ? INT : XS + "/>");
    }
    write(uddi + "savebasetmodelsv2.xml", "<a>1</a>");
    assertTrue(run("com.sap.engine.lib.schema.validator.ValidationTester", 0).contains("Validated!!!"));
    write(uddi + "savebasetmodelsv2.xml", "<a>x</a>");
    // Invalid content makes the program exit with 1 and print the SAXParseException.
    assertTrue(run("com.sap.engine.lib.schema.validator.ValidationTester", 1).contains("SAXParseException"));
    String run = "D:\\develop\\schema_test\\canonicalization\\scc14\\run\\";
    names = "my-uddi_v3custody soap uddi_v1 uddi_v2 uddi_v2custody uddi_v2replication uddi_v3 uddi_v3custody uddi_v3replication was-uddi_v3custody xml xmldsig-core-schema".split(" ");
    for (int i = 0; i < names.length; i++) {
      write(run + "xsd\\" + names[i] + ".xsd", i == 0 ? INT : XS + "/>");
    }
    write(run + "in\\p_save_tmodel.xml", "<a>x</a>");
    String output = run("com.sap.engine.lib.schema.validator.SchemaValidator", 0);
    // This program prints element augmentations and errors with their XPath, and exits with 0 even
    // though a is not an int.
    assertTrue(output, output.contains("Element : a augs : ") && output.contains("Error : ") && output.trim().endsWith(" /a"));
  }
}
