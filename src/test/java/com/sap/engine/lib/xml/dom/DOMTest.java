package com.sap.engine.lib.xml.dom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sap.engine.lib.xml.parser.DOMParser;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DOMTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void pathsAndNamespaces() throws Exception {
    File file = folder.newFile();
    Files.writeString(file.toPath(), "<order xmlns:p='urn:p'><item/>text<item id='1' xmlns='urn:d'><p:x/><y xmlns=''/></item></order>");
    Document document = new DOMParser().parse(file.getPath());
    assertEquals(file.toURI().toURL(), DOM.getLocation(document));
    Element item = (Element) document.getDocumentElement().getLastChild();
    Element x = (Element) item.getFirstChild();
    Element y = (Element) item.getLastChild();
    assertEquals("/order/item[2]/@id", DOM.toXPath(item.getAttributeNode("id")));
    assertEquals("/order/item[2]/p:x", DOM.toXPath(x));
    assertEquals("/order", DOM.toXPath(item.getPreviousSibling()));
    assertEquals("", DOM.toXPath(null));
    assertNull(DOM.getLocation(new DocumentImpl()));
    assertEquals("urn:p", DOM.qnameToURI("p:a", x));
    assertEquals("urn:d", DOM.qnameToURI("a", x));
    assertEquals("", DOM.qnameToURI("a", y));
    assertEquals("", DOM.qnameToURI("a", document.getDocumentElement()));
    assertEquals("http://www.w3.org/XML/1998/namespace", DOM.qnameToURI("xml:lang", y));
    assertNull(DOM.qnameToURI("q:a", x));
    assertEquals("a", QNameResolver.qnameToLocalName("p:a"));
  }
}
