/*
 * String constants in a class that cannot be instantiated, since its only constructor is private;
 * the BATCH_ values are short lowercase names such as "xslt" and "dtd".
 */
package com.sap.engine.lib.xml;

public final class Info {

  private Info() { }

  public static final String COMPANY = "";
  public static final String COMPANY_FULL_NAME = "";

  public static final String EMAIL_NICK = "";
  public static final String EMAIL_CHAV = "";

  public static final String BATCH_XSLT = "xslt";
  public static final String BATCH_XPATH = "xpath";
  public static final String BATCH_SCH = "sch";
  public static final String BATCH_GEN = "gen";
  public static final String BATCH_PP = "pp";
  public static final String BATCH_DTD = "dtd";
}
