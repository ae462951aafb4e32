/*
 * Runs a batch of schema validation tests over every .xml file in ./files and writes the outcome
 * as an HTML table to results.html in the same directory. For each XML file, piExtractor fills the
 * shared array sa with the values for the schema, expected and comment targets, and
 * SchemaValidator.validate then checks the file against the named schema. The verdict is compared
 * with the expected value and written as one colored row. addResult takes its schema, comment and
 * expected values from static fields rather than from parameters, so main must set them before
 * each call. initResult must run before any row is written, and finalizeResult runs last: it
 * writes the summary and legend, closes the writer and opens the report.
 */
package com.sap.engine.lib.schema.validator;

import com.sap.engine.lib.jaxp.DocumentBuilderFactoryImpl;
import com.sap.engine.lib.jaxp.TransformerFactoryImpl;
import com.sap.engine.lib.schema.components.impl0.LoaderImpl;
import com.sap.engine.lib.xml.SystemProperties;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;

/** Testing the schema priciples.
  *
  */
@SuppressWarnings({"unchecked"})
public final class Tester {
  private static final boolean USE_XSV = true;
  // Resolved against the working directory. This directory holds the XML inputs, the schema files
  // named relative to it, and the generated report.
  private static final File dir=new File("./files"). getAbsoluteFile();

  // Opened by initResult and closed by finalizeResult; addResult writes to it and needs it open.
  private static FileWriter out;

  // HTML colors
  private static final String BG="black";
  private static final String TEXT="white";

  // Per-file state that main sets for the file being processed and that addResult reads when it
  // writes the row.
  private static String filenameXSD;
  private static boolean expectedResult;
  private static PIExtractor piExtractor;
  private static String comment;

  // Row background colors. C_CONSTRUCTION and C_LOADING appear only in the legend written by
  // finalizeResult.
  private static final String C_NO_ASSOC="#666666";
  private static final String C_CONSTRUCTION="#995555";
  private static final String C_LOADING="magenta";
  private static final String C_NOT_OK="red";

  // piExtractor stores the value for TARGETS[k] at sa[k], so sa[0] is the schema name, sa[1] the
  // expected result and sa[2] the comment.
  private static final String[] TARGETS={"schema","expected","comment"};
  private static String[] sa=new String[3];

  public static void main(String[] args) throws Exception {
    SystemProperties.setProperty(
      DocumentBuilderFactory.class.getName(), 
      DocumentBuilderFactoryImpl.class. getName()
    );
    SystemProperties.setProperty(
      TransformerFactory.class.getName(), 
      TransformerFactoryImpl.class. getName()
    );
    piExtractor=new PIExtractor();

    String fname;
    boolean result; // true=OK

    // Opens the report and writes the table header; this has to happen before the first addResult.
    initResult();
    SchemaValidator validator=new SchemaValidator();

    LoaderImpl loader=new LoaderImpl();
    DocumentBuilderFactory bf=DocumentBuilderFactory.newInstance();
    bf.setNamespaceAware(true);
    DocumentBuilder b=bf.newDocumentBuilder();

    int successful=0;
    int total=0;
    // If ./files is missing or is not a directory, listFiles returns null and the loop throws on
    // f.length.
    File[] f=dir.listFiles();
    for (int i=0; i<f.length; i++){
      System.out.println("Processing "+f[i]);
      fname=f[i].getAbsolutePath();

      // The extension match is exact and case-sensitive, so a.XML and results.html are skipped and
      // are not counted in total.
      if (getExtension(fname).equals(".xml")){
        total++;

        // Cleared so that a target absent from this file reads as null instead of keeping the
        // previous file's value.
        Arrays.fill(sa,null);
        piExtractor.extract(fname, TARGETS, sa);
        // Only the exact string "1" expects validation to pass; "0", "yes" or any other value
        // expects it to fail.
        expectedResult="1".equals(sa[1]);
        comment=sa[2]==null? "": sa[2];
        filenameXSD=sa[0]==null? null: new File(dir,sa[0]).toString();
        // Such files still count in total but never in successful, so they lower the final
        // percentage.
        if (sa[0]==null || sa[1]==null) {
          // Message: xml file has not associated schema, or not associated result
          addResult(fname, "There is no associated schema, or no associated result", C_NO_ASSOC);
          continue;
        }

        // A validator exception produces a red row, and the file still counts in total.
        try{
          result=validator.validate(fname,new File(dir,sa[0]).toString());
        }catch (Exception e){
          addResult(fname, "Exception while validating: "+e, C_NOT_OK);
          e.printStackTrace();
          continue;
        }
        System.out.println(f[i]);

        // For example, expected "1" with validate returning true gives an OK row; expected "1"
        // with false gives "Wrong: should be yes".
        if (expectedResult==result){
          addResult(fname, "OK", BG);
          successful++;
        }else{
          addResult(fname, "Wrong: should be "+(expectedResult? "yes": "no"), C_NOT_OK);
        }
      }
    }

    finalizeResult(successful,total);
  }

  // Writes one row of five cells: a link to the XML file rebuilt from dir and its short name, the
  // schema path, the comment, the expected value and the message.
  private static void addResult(String filename, String message, String colour) throws IOException {
    filename=onlyName(filename);
    String fxsd=filenameXSD==null? "???": onlyName(filenameXSD);

    out.write("<tr>");
    out.write("<td bgcolor='"+colour+"'><font color='"+TEXT+"'>");
      out.write("<a href='file:"+(new File(dir,filename))+"'>");
        out.write(filename);
      out.write("</a>");
    out.write("</td>");
    out.write("<td bgcolor='"+colour+"'><font color='"+TEXT+"'>");
      out.write("<a href='file:"+(filenameXSD==null? "": filenameXSD)+"'>");
        out.write(filenameXSD==null? "[unknown]": filenameXSD);
      out.write("</a>");
    out.write("</td>");
    out.write("<td bgcolor='"+colour+"'><font color='"+TEXT+"'>");
      out.write(comment==null? "": comment);
    out.write("</td>");
    out.write("<td bgcolor='"+colour+"'><font color='"+TEXT+"'>");
      out.write(expectedResult? "yes": "no");
    out.write("</td>");
    out.write("<td bgcolor='"+colour+"'><font color='"+TEXT+"'>");
      out.write(message);
    out.write("</td>");
    out.write("</tr>");
  }

  private static void addXSVResult(String message, String colour) {
  }

  // Keeps the text after whichever separator, '/' or '\\', comes later. For example,
  // "C:\\x/y\\a.xml" gives "a.xml", and a name with no separator is returned whole.
  private static String onlyName(String filename) {
    int p=filename.lastIndexOf('/');
    int p1=filename.lastIndexOf('\\');
    if (p1>p) p=p1;
    if (p!=-1)
      return filename.substring(p+1);
    else
      return filename;
  }

  // Writes the page head and the open table with its header row; the table is closed by
  // finalizeResult.
  private static void initResult() throws IOException{
    out=new FileWriter(new File(dir,"results.html"));
    out.write("<html>");
    out.write("<head><title>Schema test results</title></head>");
    out.write("<body");
      out.write(" bgcolor="+BG);
      out.write(" link='#6666FF' vlink='#6666FF' alink='#6666FF' ");
    out.write(">");
    
    out.write("<h1 align='center'><font color='"+TEXT+"'> Schema test results </font></h1>");

    // begin result table
    out.write("<table bordercolor='#444444' border='1' bgcolor='#444444' align='center'>");

    // Table header
    out.write("<tr>");
      out.write("<th bgcolor='"+BG+"'><font color='"+TEXT+"'>XML file</font></th>");
      out.write("<th bgcolor='"+BG+"'><font color='"+TEXT+"'>Schema file</font></th>");
      out.write("<th bgcolor='"+BG+"'><font color='"+TEXT+"'>Comment</font></th>");
      out.write("<th bgcolor='"+BG+"'><font color='"+TEXT+"'>Expected</font></th>");
      out.write("<th bgcolor='"+BG+"'><font color='"+TEXT+"'>InQMy</font></th>");
      out.write("<th bgcolor='"+BG+"'><font color='"+TEXT+"'>XSV</font></th>");
    out.write("</tr>");
  }

  private static void finalizeResult(int successful, int total) throws IOException{
    // end result table
    out.write("</table>");
    // Math.max keeps the divisor at least 1 when no .xml file was found. Integer division
    // truncates, so 2 of 3 gives 66%.
    out.write("<h1 align=center><font color='"+TEXT+"'>Test success: "+((100*successful)/Math.max(total,1))+"%</font></h1>");

    out.write("<br><br>");

    // html document: table for title
    out.write("<h3 align='center'><font color='"+TEXT+"'>Legend</font></h3>");
    out.write("<table align='center'><font color='"+TEXT+"'>");
    out.write("<tr><td bgcolor='"+C_NO_ASSOC+"' width='20'>"); out.write("<td><font color="+TEXT+">There is no schema associated, or no result associated to the xml file");
    out.write("</tr>");
    out.write("<tr><td bgcolor='"+C_CONSTRUCTION+"' width='20'>"); out.write("<td><font color="+TEXT+">A DOM tree could not be constructed from the xml or xsd file");
    out.write("</tr>");
    out.write("<tr><td bgcolor='"+C_LOADING +"' width='20'>"); out.write("<td><font color="+TEXT+">The schema file cound not be loaded (probably a schema representation constraint has been violated)");
    out.write("</tr>");
    out.write("<tr><td bgcolor='"+C_NOT_OK+"' width='20'>"); out.write("<td><font color="+TEXT+">Test failed (it did not produce the result expected: yes or no)");
    out.write("</tr>");
    out.write("</font></table>");

    out.write("<h4 align='right'><font color='"+TEXT+"'>Alex Example</font></h3>");

    // end html document
    out.write("</body></html>");
    // The writer is closed before the shell command so that the report is complete on disk when it
    // is opened.
    out.close();
    // Hands the report to the Windows shell through cmd, so this step only works where cmd and
    // explorer exist.
    Runtime.getRuntime().exec("cmd /c explorer "+(new File(dir,"results.html")));
  }

  // The result includes the dot, for example "/d/a.b.xml" gives ".xml", and a name without a dot
  // gives "". A dot in a directory name is also matched, so "/d.v/file" gives ".v/file".
  private static String getExtension(String s){
    int p=s.lastIndexOf('.');
    if (p==-1) return "";
    return s.substring(p);
  }

}
