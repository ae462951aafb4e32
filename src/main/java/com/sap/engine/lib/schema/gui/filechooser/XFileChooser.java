/*
 * Shows a Swing open dialog with a custom file view and an optional filter, and returns the
 * selection as an array in both single and multiple mode. A new JFileChooser is built on each
 * call, so no directory or selection carries over from one call to the next.
 */
package com.sap.engine.lib.schema.gui.filechooser;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.filechooser.FileFilter;

/**
 * Open dialog for files, shown by XFileChooserPanel.
 */
public class XFileChooser {
  private JFrame owner;

  /**
   * @param owner frame that owns the dialog when no parent component is given.
   */
  public XFileChooser(JFrame owner) {
    this.owner = owner;
  }

  /**
   * @return the chosen files, or <code>null</code> when the dialog is cancelled.
   */
  public File[] showDialog(Component parent, FileFilter filter, boolean multiSelection, String title) {
    JFileChooser chooser = new JFileChooser();
    chooser.setFileView(new XFileView());
    if (filter != null) {
      chooser.setFileFilter(filter);
    }
    chooser.setMultiSelectionEnabled(multiSelection);
    chooser.setDialogTitle(title);
    // Any result other than approval gives null; the dialog is placed relative to the parent or,
    // when the parent is null, the owner frame.
    if (chooser.showOpenDialog(parent == null ? owner : parent) != JFileChooser.APPROVE_OPTION) {
      return null;
    }
    return multiSelection ? chooser.getSelectedFiles() : new File[] {chooser.getSelectedFile()};
  }
}
