/*
 * Collects a shared color palette, a cache of GIF icons, and static helpers that show message,
 * input and stack-trace dialogs. getIcon reads icons from the icons folder next to this class and
 * keeps one per name, so the message icons built at class load are the same instances later
 * callers get. Dialog titles come from the res bundle in this package, while the question and
 * input dialogs pass no title.
 */
package com.sap.engine.lib.schema.gui.sapstyle;

import java.awt.Color;
import java.awt.Component;
import java.net.URL;
import java.util.Hashtable;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/**
 * Provide common style definitions for Java applications.
 */
public final class SAPStyle {

  private static final ResourceBundle bundle =
      ResourceBundle.getBundle(SAPStyle.class.getPackage().getName().replace('.', '/') + "/res");

  public final static Color RED = new Color(0x993333);
  public final static Color DK_ORANGE = new Color(0xcc6600);
  public final static Color ORANGE = new Color(0xff9900);
  public final static Color YELLOW = new Color(0xcc9933);
  public final static Color GREEN = new Color(0x999900);
  public final static Color LT_BLUE = new Color(0x6699cc);
  public final static Color BLUE = new Color(0x336699);
  public final static Color PURPLE = new Color(0x663366);
  public final static Color GRAY = new Color(0x666666);
  public final static Color WHITE = new Color(0xffffff);

  /**
   * Declared before the icon constants below because static fields initialize in textual order,
   * and getIcon would otherwise find this table still null.
   */
  private static Hashtable loadedIcons = new Hashtable();

  static final ImageIcon ICON_ERROR_MESSAGE = getIcon("S_M_ERRO");
  static final ImageIcon ICON_QUESTION_MESSAGE = getIcon("S_M_QUES");
  static final ImageIcon ICON_INFO_MESSAGE = getIcon("S_M_INFO");
  static final ImageIcon ICON_WARNING_MESSAGE = getIcon("S_M_WARN");


  public final static ImageIcon SAP_LOGO = getIcon("sap_logo");

  /**
   * @param name <code>String</code> representing the name of the icon.
   */
  public static ImageIcon getIcon(String name) {
    // Holding the lock on the table makes lookup and insertion one step, so two threads asking for
    // the same name both get the one cached icon. For example, getIcon("sap_logo") loads
    // icons/sap_logo.gif relative to this class once and returns that object on every later call.
    synchronized (loadedIcons) {
      ImageIcon icon = (ImageIcon) loadedIcons.get(name);
      if (icon == null) {
        URL url = SAPStyle.class.getResource("icons/" + name + ".gif");
        icon = new ImageIcon(url);
        loadedIcons.put(name, icon);
      }
      return icon;
    }
  }

  public static void showError(Component parentComponent, Object message) {
    JOptionPane.showMessageDialog(parentComponent, message, bundle.getString("error"), JOptionPane.ERROR_MESSAGE, ICON_ERROR_MESSAGE);
  }

  public static void showWarning(Component parentComponent, Object message) {
    JOptionPane.showMessageDialog(parentComponent, message, bundle.getString("warning"), JOptionPane.WARNING_MESSAGE, ICON_WARNING_MESSAGE);
  }

  public static void showInfo(Component parentComponent, Object message) {
    JOptionPane.showMessageDialog(parentComponent, message, bundle.getString("info"), JOptionPane.INFORMATION_MESSAGE, ICON_INFO_MESSAGE);
  }

  public static void showQuestion(Component parentComponent, Object message) {
    JOptionPane.showMessageDialog(parentComponent, message, null, JOptionPane.QUESTION_MESSAGE, ICON_QUESTION_MESSAGE);
  }

  public static String showInputDialog(Component parentComponent, Object message) {
    return (String) JOptionPane.showInputDialog(parentComponent, message, null, JOptionPane.QUESTION_MESSAGE, ICON_QUESTION_MESSAGE, null, null);
  }

  public static void showException(Component parentComponent, Throwable throwable) {
    // The dialog is modal, so setVisible blocks until the user closes it, and only then does
    // dispose free the window. A null owner lets the dialog stand alone, while its position
    // follows parentComponent.
    StacktraceDialog dialog = new StacktraceDialog(null);
    dialog.init(throwable);
    dialog.setLocationRelativeTo(parentComponent);
    dialog.setVisible(true);
    dialog.dispose();
  }// end showException(Component parentComponent, Throwable throwable)

  /**
   * Recurses x times and then throws, giving main an exception with a deep stack: th(100) leaves
   * 101 th frames in the trace.
   */
  private static void th(int x) {
    if (x == 0) throw new RuntimeException();
    th(x - 1);
  }

  public static void main(String[] args) throws Exception {
    try {
      th(100);
    } catch (Exception e) {
      showException(null, e);
    }

  }// end main(String[] args)

}// end class SAPStyle
