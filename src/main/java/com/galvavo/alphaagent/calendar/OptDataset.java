package com.galvavo.alphaagent.calendar;

/** Beschriftungen der Kalender-Buttons und die Schrift der Tagesfelder. */
public class OptDataset {
  public String strBtTextNew;
  public String strBtTextPrevFar;
  public String strBtTextPrev;
  public String strBtTextNext;
  public String strBtTextNextFar;
  public String strBtTextHelp;
  public String strFontName;
}
