/*
 * Checks that the style class's message icons and logo load completely, and that its dialog
 * helpers read their resource bundle strings.
 */
package com.sap.engine.lib.schema.gui.sapstyle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.awt.HeadlessException;
import java.awt.MediaTracker;

import javax.swing.ImageIcon;

import org.junit.Test;

public class SAPStyleTest {

  @Test
  public void bundleAndIconsLoad() throws Exception {
    ImageIcon[] icons = {SAPStyle.ICON_ERROR_MESSAGE, SAPStyle.ICON_QUESTION_MESSAGE, SAPStyle.ICON_INFO_MESSAGE, SAPStyle.ICON_WARNING_MESSAGE, SAPStyle.SAP_LOGO};
    for (int i = 0; i < icons.length; i++) {
      // COMPLETE means the image resource was found and fully decoded.
      assertEquals(MediaTracker.COMPLETE, icons[i].getImageLoadStatus());
    }
    // The dialog strings are read at class initialization.
    Class.forName(StacktraceDialog.class.getName());
    // Headless, the dialogs fail only after their titles were read from the bundle.
    for (int i = 0; i < 3; i++) {
      try {
        if (i == 0) SAPStyle.showError(null, "");
        if (i == 1) SAPStyle.showWarning(null, "");
        if (i == 2) SAPStyle.showInfo(null, "");
        // fail() runs only if the dialog call returned, so the test expects a headless
        // environment.
        fail();
      } catch (HeadlessException e) {
      }
    }
  }
}
