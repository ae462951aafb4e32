/*
 * Shows a read-only text field with the path of a chosen file next to a browse button, and keeps
 * that file for later reading. Pressing the button opens the chooser dialog, stores the first file
 * it returns in selectedFile, and writes its absolute path, or the no-file text, into the field.
 * getSelectedFile hands that same field to callers. A listener on the panel moves focus to the
 * button each time the panel is shown.
 */
package com.sap.engine.lib.schema.gui.filechooser;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

/**
 * Panel utility class.
 *
 */
public class XFileChooserPanel extends JPanel {

  /**
   * Texts come from a "res" bundle in this package's directory. S_NO_FILE below can read it
   * because static fields initialize in textual order.
   */
  private static final ResourceBundle bundle =
      ResourceBundle.getBundle(XFileChooser.class.getPackage().getName().replace('.', '/') + "/res");

  static final String S_NO_FILE = bundle.getString("no_file_selected");

  XFileChooser chooser;
  JTextField textField;
  JButton button;
  File selectedFile;

  /**
   * Creates new XFileChooserPanel.
   * @param rootFrame owner frame of the chooser dialog created when <code>chooser</code> is <code>null</code>.
   * @param chooser <code>XFileChooser</code> to use.
   * @param filter <code>FileFilter</code> to apply to this <code>XFileChooserPanel</code>.
   * @param fileChooserTitle dialog title for this <code>XFileChooserPanel</code>.
   */
  public XFileChooserPanel(final JFrame rootFrame, XFileChooser chooser, final FileFilter filter, final String fileChooserTitle) {
    // A null chooser means a new one owned by rootFrame is built, so the panel always has a
    // chooser to open.
    this.chooser = chooser == null? new XFileChooser(rootFrame):chooser;
    textField = new JTextField(S_NO_FILE);
    textField.setEditable(false);
    super.add(textField);
    button = new JButton(new AbstractAction(bundle.getString("browse")) {
      public void actionPerformed(ActionEvent e) {
        File[] files = XFileChooserPanel.this.chooser.showDialog(XFileChooserPanel.this, filter, false, fileChooserTitle);
        // A null or empty result, as from a cancelled dialog, clears any earlier selection rather
        // than keeping it. When several files come back, only the first is kept.
        if (files == null || files.length == 0) selectedFile = null;
        else selectedFile = files[0];
        textField.setText(selectedFile == null? S_NO_FILE:selectedFile.getAbsolutePath());
      }
    });
    button.setRequestFocusEnabled(true);
    super.add(button);
    super.addComponentListener(new ComponentAdapter() {
      public void componentShown(ComponentEvent e) {
        button.requestFocus();
      }
    });
    // The constraints go straight onto the layout before it is installed. The field takes all
    // spare width (weightx 1) with a 5-pixel gap on its right, and the button keeps its own size
    // at the east end of the same row.
    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints constraints = new GridBagConstraints();
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.weightx = 1;
    constraints.insets = new Insets(0, 0, 0, 5);
    layout.addLayoutComponent(textField, constraints);
    constraints = new GridBagConstraints();
    constraints.anchor = GridBagConstraints.EAST;
    layout.addLayoutComponent(button, constraints);
    super.setLayout(layout);
  }

  /**
   * @return <code>File</code> selected by the user, or <code>null</code> if no file was selected.
   */
  public File getSelectedFile() {
    return selectedFile;
  }

  /**
   * Test function.
   */
  public static void main(String[] args) throws Exception {
    JFrame frame = new JFrame();
    final JPanel mainPanel = new JPanel();
    mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
    // Demo with no filter and a freshly built chooser. Ok prints the current selection, which is
    // null if nothing was chosen, and then exits.
    final XFileChooserPanel chooserPanel = new XFileChooserPanel(frame, null, null, "Test");
    chooserPanel.setBorder(BorderFactory.createTitledBorder("Choose a file"));
    mainPanel.add(chooserPanel);

    JPanel controlPanel = new JPanel();
    controlPanel.add(new JButton(new AbstractAction("Ok") {
      public void actionPerformed(ActionEvent e) {
        System.out.println("File: " + chooserPanel.getSelectedFile());
        System.exit(0);
      }
    }));
    mainPanel.add(controlPanel);

    frame.setContentPane(mainPanel);
    frame.pack();
    frame.setVisible(true);
  }// end main(String[] args)

}
