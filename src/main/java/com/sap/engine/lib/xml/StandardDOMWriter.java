/*
 * Turns a DOM document into indented XML text written to one of three sinks: UTF-8 bytes (to a
 * file path or a caller's OutputStream), a FileWriter, or a BufferedWriter using a charset the
 * caller names. Each public write overload sets the dtd, depth counter and sink fields, then
 * passes the document to the recursive print. print walks the node tree and sends every character
 * through writeOut. writeOut uses the first non-null sink, in the order out, fileWriter,
 * outWriter, so each overload nulls the sinks it does not use. All this state lives in instance
 * fields shared by the calls of one write.
 */
package com.sap.engine.lib.xml;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *
 * Writes a DOM document as indented XML.
 *
 */

public class StandardDOMWriter {

  private BufferedOutputStream out = null;
  private FileWriter fileWriter = null;
  private BufferedWriter outWriter = null;
  private String encoding;

  /**
   * DOCTYPE text, written verbatim on its own line after the XML header in non-canonical mode; the
   * write overloads set it and clear it on normal return.
   */
  private String dtd;
  /**
   * Canonical mode omits the header and DTD, expands entity references, escapes CDATA content
   * instead of keeping the section, and writes CR and LF as character references.
   */
  private boolean canonical = false;
  /**
   * Current nesting depth; each level adds two spaces of indentation.
   */
  private int counter = 0;
  /**
   * First half of a surrogate pair, held by writeOut until its low half arrives so the pair is
   * encoded together as one four-byte UTF-8 sequence.
   */
  private char highSurrogate = 0;
  private static int NL = '\n';

  public StandardDOMWriter() {
  }

  public StandardDOMWriter(boolean _canonical) {
    canonical = _canonical;
  }

  private void print(Node node, String dest) throws IOException {
    out = new BufferedOutputStream(new FileOutputStream(dest));
    try {
      print(node);
    } finally {
      out.close();
    }
  }

  private void writeOut(String s) throws IOException {
    int l = s.length();
    for (int i=0; i<l; i++) {
      writeOut((int)s.charAt(i));
    }
  }

  private void writeOut(char ch) throws IOException {
    writeOut((int)ch);
  }

  private void writeOut(byte ch) throws IOException {
    writeOut((int)ch);
  }

  private void writeOut(int ch) throws IOException {
    if (out != null){
      // The byte stream gets UTF-8, as the header declares; a high surrogate waits for its low half.
      if (ch < 0x80 && highSurrogate == 0) {
        out.write(ch);
      } else if (Character.isHighSurrogate((char) ch)) {
        // Nothing is written yet; the next char completes the pair.
        highSurrogate = (char) ch;
      } else {
        // For example, U+00E9 becomes the two bytes C3 A9.
        out.write((highSurrogate == 0 ? String.valueOf((char) ch) : new String(new char[] {highSurrogate, (char) ch})).getBytes("UTF-8"));
        highSurrogate = 0;
      }
    } else if (fileWriter != null){
    	// Writer sinks take the char as is and do their own encoding.
    	fileWriter.write(ch);
    } else if (outWriter != null) {
      outWriter.write(ch);
    }
  }

  /**
   * Flushes but never closes; closing is left to the path-based overloads or to the caller.
   */
  private void flushOut() throws IOException {
    if (out != null){
      out.flush();
    } else if (fileWriter != null){
    	fileWriter.flush();
    } else if (outWriter != null) {
      outWriter.flush();
    }
  }

  private void print(Node node) throws IOException {
    if (node == null) {
      return;
    }

    int type = node.getNodeType();
    switch (type) {

      case Node.DOCUMENT_NODE: {
        if (!canonical) {
          // The declared encoding is the caller's enc only when outWriter is the sink, and UTF-8
          // otherwise.
          writeOut("<?xml version=\"1.0\" encoding=\"" + (outWriter != null ? encoding : "UTF-8") + "\" ?>");
          writeOut('\n');
          if (dtd != null) {
            writeOut(dtd);
            writeOut(NL);
          }
        }
        print(((Document)node).getDocumentElement());
        // Flushing here pushes buffered bytes into a caller-owned stream that this class does not
        // close.
        flushOut();
        break;
      }

      case Node.ELEMENT_NODE: {
        // Each start tag starts on a new line indented by its depth; the root gets counter 1, so
        // two spaces, and follows the header's newline, leaving a blank line.
        writeOut(NL);
        counter ++;
        addEmptySpace(out, counter);
        writeOut('<');
        writeOut(node.getNodeName());

        // Attributes are written sorted by name, not in the map's order.
        Attr attrs[] = sortAttributes(node.getAttributes());

        Attr attr = null;
        for (int i = 0; i < attrs.length; i++) {
          attr = attrs[i];
          writeOut(' ');
          writeOut(attr.getNodeName());
          writeOut("=\"");
          normalize(attr.getNodeValue());
          writeOut('"');
        }
        writeOut('>');

        NodeList children = node.getChildNodes();
        if (children != null) {
          int len = children.getLength();
          for (int i = 0; i < len; i++) {
            print(children.item(i));
          }
        }

        break;
      }

      case Node.ENTITY_REFERENCE_NODE: {
        // Canonical mode replaces the reference with its expanded children; otherwise it is
        // written back as &name;.
        if (canonical) {
          NodeList children = node.getChildNodes();
          if (children != null) {
            int len = children.getLength();
            for (int i = 0; i < len; i++) {
              print(children.item(i));
            }
          }
        } else {
          writeOut('&');
          writeOut(node.getNodeName());
          writeOut(';');
          break;
        }
        break;
      }

      case Node.CDATA_SECTION_NODE: {
        if (canonical) {
          // Canonical output drops the CDATA wrapper and escapes the content like text; otherwise
          // the content is written raw.
          normalize(node.getNodeValue());
        } else {
          writeOut("<![CDATA[");
          writeOut(node.getNodeValue());
          writeOut("]]>");
        }
        break;
      }

      case Node.TEXT_NODE: {
        // Whitespace-only text is dropped; other text goes on its own line, one level deeper than
        // its element and trimmed, so "  a b\n" becomes "a b".
        if( !StandardDOMParser.isWhiteSpace(node.getNodeValue())) {
          writeOut(NL);
          counter ++;
          addEmptySpace(out, counter);
          if (node.getNodeValue() != null){
            normalize(node.getNodeValue().trim());
          } else {
            normalize(node.getNodeValue());
          }
          counter --;
        }
        break;
      }

      case Node.PROCESSING_INSTRUCTION_NODE: {
        writeOut("<?");
        writeOut(node.getNodeName());
        String data = node.getNodeValue();
        if (data != null && data.length() > 0) {
          writeOut(' ');
          writeOut(data);
        }
        writeOut("?>");
        break;
      }
    }

    // The closing tag goes on a new line at the start tag's indentation, then the depth returns to
    // the parent's; an element without children is still written as a start tag, a newline and an
    // end tag, never self-closed.
    if (type == Node.ELEMENT_NODE) {
      writeOut(NL);
      addEmptySpace(out, counter);
      writeOut("</");
      writeOut(node.getNodeName());
      writeOut('>');
      counter --;
    }
  }

  /**
   * Two spaces per level, for example six for counter 3.
   */
  private void addEmptySpace(OutputStream out, int counter) throws IOException {
    for (int i=0; i<counter; i++) {
      writeOut(' ');
      writeOut(' ');
    }
  }

  public void write(Document doc, String dest, String _dtd) throws IOException {
    dtd = _dtd;
    counter = 0;
    out = null;
    fileWriter = null;
    outWriter = null;
    print(doc, dest);
    out.close();
    dtd = null;
  }

  /**
   * Wraps the caller's stream in a buffer and writes UTF-8 bytes.
   */
  public void write(Document doc, OutputStream stream, String _dtd) throws IOException {
    dtd = _dtd;
    counter = 0;
    out = new BufferedOutputStream(stream);
    fileWriter = null;
    outWriter = null;
    print(doc);
    // the caller closes the stream
    dtd = null;
  }

  public void write(Document doc, FileWriter fw, String _dtd) throws IOException {
    dtd = _dtd;
    fileWriter = fw;
    outWriter = null;
    out = null;
    counter = 0;
    print(doc);
    // the caller closes the writer
    dtd = null;
  }

  /**
   * The charset named by enc is also written into the header; an unknown name makes
   * OutputStreamWriter throw UnsupportedEncodingException before anything is printed, and the
   * writer is closed even when printing fails.
   */
  public void write(Document doc, String dest, String _dtd, String enc) throws IOException {
    dtd = _dtd;
    fileWriter = null;
    outWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(dest),enc));
    encoding = enc;
    out = null;
    counter = 0;
    try {
      print(doc);
    } finally {
      outWriter.close();
    }
    dtd = null;
  }

  /**
   * Escapes <, >, & and " so that text and double-quoted attribute values keep their markup
   * intact; a null string writes nothing, and the apostrophe passes through unchanged.
   */
  protected void normalize(String s) throws IOException {

    int len = (s != null) ? s.length() : 0;
    char ch = 0;
    for (int i = 0; i < len; i++) {
      ch = s.charAt(i);
      switch (ch) {
        case '<': {
          writeOut("&lt;");
          break;
        }
        case '>': {
          writeOut("&gt;");
          break;
        }
        case '&': {
          writeOut("&amp;");
          break;
        }
        case '"': {
          writeOut("&quot;");
          break;
        }
        // In canonical mode CR and LF become "&#13;" and "&#10;" and are kept as characters
        // through XML attribute-value normalization. Otherwise control falls through to the
        // default case.
        case '\r':
        case '\n': {
          if (canonical) {
            writeOut("&#");
            writeOut(Integer.toString(ch));
            writeOut(';');
            break;
          }
          // else, default append char
        }
        default: {
          writeOut((int)ch);
        }
      }
    }
  }

  /**
   * Selection sort on node names with String.compareTo, which orders by UTF-16 code unit, so
   * "Zeta" sorts before "alpha"; a null map gives an empty array. For names b, a, c the first pass
   * finds a at index 1 and swaps it to the front, giving a, b, c; equal names are never swapped
   * because the test is strict.
   */
  protected Attr[] sortAttributes(NamedNodeMap attrs) {

    int len = (attrs != null) ? attrs.getLength() : 0;
    Attr array[] = new Attr[len];
    for (int i = 0; i < len; i++) {
      array[i] = (Attr)attrs.item(i);
    }
    String name = null;
    int index = -1;
    String curName = null; 
    for (int i = 0; i < len - 1; i++) {
      name  = array[i].getNodeName();

      index = i;
      for (int j = i + 1; j < len; j++) {
        curName  = array[j].getNodeName();

        if (curName.compareTo(name) < 0) {
          name  = curName;
          index = j;
        }
      }
      if (index != i) {
        Attr temp    = array[i];
        array[i]     = array[index];
        array[index] = temp;
      }
    }

    return array;

  } // sortAttributes(NamedNodeMap):Attr[]

}
