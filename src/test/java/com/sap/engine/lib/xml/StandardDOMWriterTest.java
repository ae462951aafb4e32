/*
 * Parses one small document and writes it through StandardDOMWriter and StandardDOMWriterOpt to a
 * stream, a file path, a Writer and a file with a named encoding, comparing each output with the
 * expected text. The document holds escaped characters and a CR LF pair inside an attribute, a
 * comment and an empty element. With the true flag, output drops the XML declaration and keeps the
 * CR LF as character references. The default mode writes the raw characters and the declaration,
 * plus the doctype when one is given.
 */
package com.sap.engine.lib.xml;

import static org.junit.Assert.assertEquals;

import com.sap.engine.lib.xml.parser.DOMParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

public class StandardDOMWriterTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private static final String HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n";
  /**
   * %s marks where the attribute's CR LF goes. The expected text lists a before b, reindents the
   * text, drops the comment, and writes the empty element as an open and close tag pair.
   */
  private static final String BODY = "\n  <r a=\"x&quot;&lt;%s\" b=\"2\">\n    <e>\n      t &amp; \u00fc\ud83d\ude00\n    </e>\n    <e>\n    </e>\n  </r>";

  private Document parse() throws Exception {
    File file = folder.newFile();
    // The &#13;&#10; references place a literal CR LF in attribute a.
    Files.writeString(file.toPath(), "<r b='2' a='x&quot;&lt;&#13;&#10;'>\n <e> t &amp; \u00fc\ud83d\ude00 </e><!--c--><e/></r>");
    return new DOMParser().parse(file.getPath());
  }

  private String read(File file) throws Exception {
    return Files.readString(file.toPath(), StandardCharsets.UTF_8);
  }

  @Test
  public void writesToEachSinkInBothModes() throws Exception {
    Document document = parse();
    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    // The doctype string goes on its own line after the declaration.
    new StandardDOMWriter().write(document, stream, "<!DOCTYPE r>");
    assertEquals(HEADER + "<!DOCTYPE r>\n" + String.format(BODY, "\r\n"), stream.toString("UTF-8"));
    File file = folder.newFile();
    new StandardDOMWriter(true).write(document, file.getPath(), null);
    assertEquals(String.format(BODY, "&#13;&#10;"), read(file));
    // The Writer encodes UTF-8, so read() decodes the file the same way.
    FileWriter writer = new FileWriter(file, StandardCharsets.UTF_8);
    new StandardDOMWriter().write(document, writer, null);
    // Closing flushes the Writer before the file is read back.
    writer.close();
    assertEquals(HEADER + String.format(BODY, "\r\n"), read(file));
    new StandardDOMWriter().write(document, file.getPath(), null, "UTF-16");
    // The named encoding appears in the declaration and is used for the file bytes.
    assertEquals(HEADER.replace("UTF-8", "UTF-16") + String.format(BODY, "\r\n"), Files.readString(file.toPath(), StandardCharsets.UTF_16));
  }

  @Test
  public void optWritesToEachSinkInBothModes() throws Exception {
    Document document = parse();
    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    new StandardDOMWriterOpt(true).write(document, stream, null);
    assertEquals(String.format(BODY, "&#13;&#10;"), stream.toString("UTF-8"));
    File file = folder.newFile();
    // The Opt writer in default mode also writes the declaration and the given doctype.
    new StandardDOMWriterOpt().write(document, file.getPath(), "<!DOCTYPE r>");
    assertEquals(HEADER + "<!DOCTYPE r>\n" + String.format(BODY, "\r\n"), read(file));
    FileWriter writer = new FileWriter(file, StandardCharsets.UTF_8);
    new StandardDOMWriterOpt(true).write(document, writer, null);
    writer.close();
    assertEquals(String.format(BODY, "&#13;&#10;"), read(file));
  }
}
