package com.sap.engine.lib.xml.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.net.URL;

import org.junit.Test;

public class URLLoaderTest {

  @Test
  public void pathForms() throws Exception {
    URL base = new URL("http://host/a/b.xml");
    assertNull(URLLoader.fileOrURLToURL(base, null));
    assertEquals("http://host/a/c.xsd", URLLoader.fileOrURLToURL(base, "c.xsd").toString());
    assertEquals("file:/a/b/c.xsd", URLLoader.fileOrURLToURL(new URL("file:/a/b/x.xml"), "c.xsd").toString());
    assertEquals("ftp://h/c.xsd", URLLoader.fileOrURLToURL(base, "ftp://h/c.xsd").toString());
    assertEquals(new File("/c.xsd").toURI().toURL(), URLLoader.fileOrURLToURL(base, "/c.xsd"));
    assertEquals(new File("s/c.xsd").getAbsoluteFile().toURI().toURL(), URLLoader.fileOrURLToURL(null, "s/c.xsd"));
    assertEquals(new File("D:\\s\\c.xsd").getAbsoluteFile().toURI().toURL(), URLLoader.fileOrURLToURL(base, "D:\\s\\c.xsd"));
  }
}
