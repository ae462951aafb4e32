/*
 * Supplies the chooser's per-file texts: the plain file name, and "Directory" or "File" as the
 * description. Type description and icon fall back to the base FileView, and isTraversable returns
 * null so the chooser's own rule decides which entries can be opened.
 */
package com.sap.engine.lib.schema.gui.filechooser;

import java.io.File;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.filechooser.FileView;

/**
 * <code>FileView</code> that describes items as directories or files.
 */
final class XFileView extends FileView {
  private final static Hashtable hExt2Type = new Hashtable();
  private final static Hashtable hType2Icon = new Hashtable();

  public XFileView() {

  }

  public String getName(File f) {
    return f.getName();
  }

  public String getDescription(File f) {
    return f.isDirectory()? "Directory":"File";
  }

  public String getTypeDescription(File f) {
    return super.getTypeDescription(f);
  }

  public Icon getIcon(File f) {
    return super.getIcon(f);
  }

  public Boolean isTraversable(File f) {
    return null;
  }

}
