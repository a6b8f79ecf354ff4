package com.galvavo.alphaagent.calendar;

public class Calendar_TestSuite {

  /*========================================================================*/
  public static void initSuite(){
  }
}
