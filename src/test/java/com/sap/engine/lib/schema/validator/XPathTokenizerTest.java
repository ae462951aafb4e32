/*
 * Checks how XPathTokenizer splits an expression into separators and names, and how its position
 * moves through next, previous, clone and setIndex.
 */
package com.sap.engine.lib.schema.validator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class XPathTokenizerTest {

  @Test
  public void tokens() {
    XPathTokenizer tokenizer = new XPathTokenizer("/child:elem1//elem2::elem3@attrib/./*/elem4");
    assertEquals("[/, child, :, elem1, //, elem2, ::, elem3, @, attrib, /, ., /, *, /, elem4]", tokenizer.toString());
    assertEquals("/", tokenizer.nextToken());
    // The clone keeps its own position: the copy advances while the original's current token stays
    // "child".
    XPathTokenizer copy = (XPathTokenizer) tokenizer.clone();
    assertEquals("child", copy.nextToken());
    // previousToken returns the token that nextToken just read.
    assertEquals("child", copy.previousToken());
    assertEquals("child", tokenizer.getCurrentToken());
    // Index 15 is the last of the 16 tokens.
    tokenizer.setIndex(15);
    assertEquals("elem4", tokenizer.nextToken());
    assertFalse(tokenizer.hasMoreTokens());
    // At the end, nextToken keeps returning the last token.
    assertEquals("elem4", tokenizer.nextToken());
    // Three slashes give "//" followed by "/".
    assertEquals("[a, //, /, b]", new XPathTokenizer("a///b").toString());
    assertEquals("[a, /]", new XPathTokenizer("a/").toString());
    assertEquals("[a, :]", new XPathTokenizer("a:").toString());
  }
}
