/*
 * Turns a location string into an absolute URL, either by URL resolution against an optional base
 * or as a file URL; the one static method keeps no state.
 */
package com.sap.engine.lib.xml.parser;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

public final class URLLoader {

  private URLLoader() { }

  /**
   * A URL stays a URL, resolved against base when relative. Anything else is a file path, relative
   * to base when base is given and the path is relative or base is not a file, else to the working
   * directory. A null location gives null.
   */
  public static URL fileOrURLToURL(URL base, String location) throws IOException {
    if (location == null) {
      return null;
    }
    File file = new File(location);
    if (!file.isAbsolute() || base != null && !base.getProtocol().equals("file")) {
      // Fails for a relative path without base and for an unknown scheme, such as the drive
      // letter of a Windows path on another system: then it is a file in the working directory.
      try {
        return new URL(base, location);
      } catch (MalformedURLException e) {
      }
    }
    // Also reached for an absolute path when the base is a file URL or absent, so such a path
    // ignores the base.
    return file.getAbsoluteFile().toURI().toURL();
  }
}
