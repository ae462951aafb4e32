/*
 * Turns a DOM document into indented XML text using two possible sinks: UTF-8 bytes (to a file
 * path or a caller's OutputStream) or a caller's FileWriter. Each public write overload sets the
 * dtd, depth counter and sink fields, then calls the recursive print. print walks the node tree
 * and passes every character to writeOut, which writes to out if it is set and to fileWriter
 * otherwise. The depth counter controls the two-space indentation, and highSurrogate carries half
 * of a character pair between writeOut calls.
 */
package com.sap.engine.lib.xml;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;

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

public class StandardDOMWriterOpt {

  private BufferedOutputStream out = null;
  private FileWriter fileWriter = null;

  /**
   * DOCTYPE text, written on its own line after the header in non-canonical mode, and cleared
   * after a normal write.
   */
  private String dtd;
  /**
   * When true: no header or DTD, entity references expanded, CDATA content escaped without its
   * wrapper, and CR and LF written as character references.
   */
  private boolean canonical = false;
  private int counter = 0;
  /**
   * Holds the high half of a surrogate pair until the low half arrives, so both are encoded
   * together into four UTF-8 bytes.
   */
  private char highSurrogate = 0;
  private static int NL = '\n';

  public StandardDOMWriterOpt() {
  }

  public StandardDOMWriterOpt(boolean _canonical) {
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

  /**
   * With neither sink set, the char is silently dropped.
   */
  private void writeOut(int ch) throws IOException {
    if (out != null){
      // The byte stream gets UTF-8, as the header declares; a high surrogate waits for its low half.
      if (ch < 0x80 && highSurrogate == 0) {
        out.write(ch);
      } else if (Character.isHighSurrogate((char) ch)) {
        // The pair is not complete yet, so nothing is written.
        highSurrogate = (char) ch;
      } else {
        // A non-ASCII char such as U+00E9 is written as its UTF-8 bytes C3 A9.
        out.write((highSurrogate == 0 ? String.valueOf((char) ch) : new String(new char[] {highSurrogate, (char) ch})).getBytes("UTF-8"));
        highSurrogate = 0;
      }
    } else if (fileWriter != null){
    	fileWriter.write(ch);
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
          // The header always declares UTF-8, whichever sink is used.
          writeOut("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
          writeOut('\n');
          if (dtd != null) {
            writeOut(dtd);
            writeOut(NL);
          }
        }
        print(((Document)node).getDocumentElement());
        // Flushes the buffered bytes into the sink at the end of the document without closing it,
        // so a caller's stream or writer stays usable.
        if (out != null) {
          out.flush();
        } else if (fileWriter != null) {
          fileWriter.flush();
        }
        break;
      }

      case Node.ELEMENT_NODE: {
        // The start tag begins on a new line indented two spaces per depth level; the root sits at
        // depth 1.
        writeOut(NL);
        counter ++;
        addEmptySpace(out, counter);
        writeOut('<');
        writeOut(node.getNodeName());

        // Attributes are written in name order, not in the map's order.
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
        // Canonical mode prints the expanded children in place of the reference; otherwise it
        // writes &name;.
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
        // Canonical mode escapes the CDATA content like text; otherwise the section is kept with
        // its raw content.
        if (canonical) {
          normalize(node.getNodeValue());
        } else {
          writeOut("<![CDATA[");
          writeOut(node.getNodeValue());
          writeOut("]]>");
        }
        break;
      }

      case Node.TEXT_NODE: {
        // Whitespace-only text is skipped; other text is trimmed and placed on its own line, one
        // level deeper than its element.
        if( !StandardDOMParser.isWhiteSpace(node.getNodeValue())) {
          writeOut(NL);
          counter ++;
          addEmptySpace(out, counter);
          normalize(node.getNodeValue().trim());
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

    // The end tag matches the start tag's indentation, and an element with no children still gets
    // a separate end tag; depth then returns to the parent's level.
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
   * Writes 2 × counter spaces, for example four at depth 2.
   */
  private void addEmptySpace(OutputStream out, int counter) throws IOException {
    for (int i=0; i<counter; i++) {
      writeOut(' ');
      writeOut(' ');
    }
  }

  /**
   * Creates a file at dest and writes UTF-8 bytes to it.
   */
  public void write(Document doc, String dest, String _dtd) throws IOException {
    dtd = _dtd;
    counter = 0;
    out = null;
    fileWriter = null;
    print(doc, dest);
    out.close();
    dtd = null;
  }

  /**
   * Buffers the caller's stream; the document-end flush in print makes the bytes reach the stream.
   */
  public void write(Document doc, OutputStream stream, String _dtd) throws IOException {
    dtd = _dtd;
    counter = 0;
    out = new BufferedOutputStream(stream);
    fileWriter = null;
    print(doc);
    // the caller closes the stream
    dtd = null;
  }

  /**
   * Chars go straight to the caller's FileWriter, which does its own encoding.
   */
  public void write(Document doc, FileWriter fw, String _dtd) throws IOException {
    dtd = _dtd;
    fileWriter = fw;
    out = null;
    counter = 0;
    print(doc);
    // the caller closes the writer
    dtd = null;
  }

  /**
   * Escapes the four markup characters <, >, & and "; a null string writes nothing, and other
   * chars pass through.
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
        // Canonical mode writes CR and LF as "&#13;" and "&#10;". Otherwise they fall through and
        // are written unchanged.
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
   * Selection sort by node name using String.compareTo (UTF-16 code unit order, so uppercase names
   * sort before lowercase ones). For example, names c, a, b become a, c, b after the first pass
   * and a, b, c after the second. A null map yields an empty array.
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
