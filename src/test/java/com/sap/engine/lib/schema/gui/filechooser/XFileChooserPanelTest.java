/*
 * Checks that the Browse button shows the file returned by the chooser as an absolute path and
 * reports that file as selected, and that a cancelled choice restores the no-file text and a null
 * selection.
 */
package com.sap.engine.lib.schema.gui.filechooser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Component;
import java.io.File;

import javax.swing.filechooser.FileFilter;

import org.junit.Test;

public class XFileChooserPanelTest {
  private File[] chosen;

  @Test
  public void browseShowsTheChosenFile() {
    // Overriding showDialog replaces the dialog, so the test sets chosen to decide what each click
    // returns.
    XFileChooser chooser = new XFileChooser(null) {
      public File[] showDialog(Component parent, FileFilter filter, boolean multiSelection, String title) {
        assertEquals("Title", title);
        return chosen;
      }
    };
    XFileChooserPanel panel = new XFileChooserPanel(null, chooser, null, "Title");
    assertEquals("Browse...", panel.button.getText());
    chosen = new File[] {new File("a.xsd")};
    panel.button.doClick();
    assertEquals(new File("a.xsd").getAbsolutePath(), panel.textField.getText());
    assertEquals(chosen[0], panel.getSelectedFile());
    // A null result, as from a cancelled dialog, clears the selection.
    chosen = null;
    panel.button.doClick();
    assertEquals(XFileChooserPanel.S_NO_FILE, panel.textField.getText());
    assertNull(panel.getSelectedFile());
  }
}
