package com.galvavo.alphaagent.calendar;

public class CalOptions {

  /*------------------------------------------------------------------------*/
  static public final int SIZE_CATEGORY = 64;
  
  /*------------------------------------------------------------------------*/
  private OptDataset dataset = new OptDataset();
  
  /*------------------------------------------------------------------------*/
  static private CalOptions instance = null;
  
  /*========================================================================*/
  private CalOptions(){

    dataset.strBtTextNew      = "Neu";
    dataset.strBtTextPrevFar  = "Zur\u00fcckbl\u00e4ttern, weit";
    dataset.strBtTextPrev     = "Zur\u00fcckbl\u00e4ttern";
    dataset.strBtTextNext     = "Vorbl\u00e4ttern";
    dataset.strBtTextNextFar  = "Vorbl\u00e4ttern, weit";
    dataset.strBtTextHelp     = "Hilfe";
    dataset.strFontName       = "Sans Serif";
}

  /*========================================================================*/
  static public CalOptions getInstance(){

    if( instance == null ){
      instance = new CalOptions();
    }
    return instance;
  }

  /*========================================================================*/
  public OptDataset getDS(){

    return dataset;
  }
}
