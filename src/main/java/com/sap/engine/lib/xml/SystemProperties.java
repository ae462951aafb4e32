/*
 * Passes a key and value through to the JVM's system properties.
 */
package com.sap.engine.lib.xml;

public final class SystemProperties {

  private SystemProperties() { }

  /**
   * Sets the JVM system property key.
   */
  public static void setProperty(String key, String value) {
    System.setProperty(key, value);
  }
}
