/*
 * Builds a modal dialog that shows a throwable's full stack trace in a scrolling monospaced area.
 * The exception class name sits beside an error icon above it, with Copy and Close buttons below.
 * The constructor lays out the parts and binds the keys. init then fills the label and text, so it
 * is called before the dialog is shown, as showException does.
 */
package com.sap.engine.lib.schema.gui.sapstyle;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

final class StacktraceDialog extends JDialog {

  private final static Dimension EXCEPTION_DIALOG_DIMENSION = new Dimension(700, 400);
  private static final ResourceBundle bundle =
      ResourceBundle.getBundle(SAPStyle.class.getPackage().getName().replace('.', '/') + "/res");

  private final static String S_STACKTRACE = bundle.getString("stacktrace");
  private final static String S_COPY = bundle.getString("copy");
  private final static String S_CLOSE = bundle.getString("close");
  private final static String S_THROWABLE_NULL_WAS_THROWN = bundle.getString("throwable_null_was_thrown");

  private Throwable throwable;

  private JLabel label;
  JTextArea textArea;

  private Action actionCopy;
  private Action actionClose;

  StacktraceDialog(Frame owner) {
    super(owner, S_STACKTRACE, true);
    // This positions the dialog against the owner only. Callers such as showException move it
    // afterwards, relative to their own component.
    super.setLocationRelativeTo(owner);
    final Action actionCopy = new AbstractAction(S_COPY) {
      public void actionPerformed(ActionEvent e) {
        // Selecting all shows the user what is copied. The full text goes to the system clipboard
        // either way, with the selection object also acting as its own clipboard owner.
        textArea.selectAll();
        StringSelection x = new StringSelection(textArea.getText());
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(x, x);
      }// end actionPerformed(ActionEvent e)
    };// end anonymous class

    final Action actionClose = new AbstractAction(S_CLOSE) {
      public void actionPerformed(ActionEvent e) {
        // Only hides the dialog, which ends the modal wait in the caller; disposing is left to
        // that caller.
        StacktraceDialog.super.setVisible(false);
      }// end actionPerformed(ActionEvent e)
    };// end anonymous class

    JPanel contentPanel = new JPanel();
    label = new JLabel(SAPStyle.ICON_ERROR_MESSAGE);
    JPanel upperPanel = new JPanel();
    upperPanel.add(label);

    textArea = new JTextArea();
    textArea.setEditable(false);
    textArea.setFont(new Font("Monospaced", Font.PLAIN, 12));
    JScrollPane scrollPane = new JScrollPane(textArea);
    JPanel lowerPanel = new JPanel();
    lowerPanel.add(new JButton(actionCopy));
    lowerPanel.add(new JButton(actionClose));

    contentPanel.setLayout(new BorderLayout());
    contentPanel.add(upperPanel, BorderLayout.NORTH);
    contentPanel.add(scrollPane, BorderLayout.CENTER);
    contentPanel.add(lowerPanel, BorderLayout.SOUTH);
    super.setContentPane(contentPanel);
    // A fixed 700 by 400 size with no pack, so long traces scroll inside the area instead of
    // growing the window.
    super.setSize(EXCEPTION_DIALOG_DIMENSION);

    // These bindings work while focus is anywhere inside the content panel: Escape or Ctrl+Enter
    // closes, and Ctrl+C copies the whole trace.
    contentPanel.registerKeyboardAction(actionClose, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    contentPanel.registerKeyboardAction(actionClose, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.CTRL_MASK), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    contentPanel.registerKeyboardAction(actionCopy, KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_MASK), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
  }// end StacktraceDialog(Frame owner)

  void init(Throwable throwable) {
    // A null throwable leaves an empty text area and a fixed message in the label instead of a
    // trace.
    if (throwable == null) {
      label.setText(S_THROWABLE_NULL_WAS_THROWN);
      textArea.setText("");
      return;
    }
    // printStackTrace writes into an in-memory buffer, including any cause chain. The flush makes
    // sure all of it has reached the StringWriter before it is read.
    StringWriter w = new StringWriter();
    PrintWriter pw = new PrintWriter(w);
    throwable.printStackTrace(pw);
    pw.flush();
    textArea.setText(w.toString());
    // Moving the caret to the start scrolls the view to the top, where the exception message is,
    // instead of to the end of the trace.
    textArea.setCaretPosition(0);
    label.setText(throwable.getClass().getName());
  }// end init(Throwable throwable)
}
