package com.galvavo.lib.util;

/**
 * The Console utility
 * The Console utility provides helper methods to provide output
 * to the consulde.
 */

public class Console
{
  /** Define if otput is to be done*/
  private static boolean printing = false;

  /*****************************************************************************
  **                                                                          *
  ** void setPrinting(boolean)                                                *
  **                                                                          *
  **                                                                          *
  *****************************************************************************/

  /**
   * Enables the output by print or println
   * @param Enable true to switch output on, false to switch output off
   */
  public static void setPrinting(boolean Enable)
  {
    printing = Enable;
  }

  /*****************************************************************************
  **                                                                          *
  ** void print(String)                                                       *
  **                                                                          *
  **                                                                          *
  *****************************************************************************/

  /**
   * Prints a message to the console, if printing is enabled
   * @param Message the message to print
   */
  public static void print(String Message)
  {
    if (printing) System.out.print(Message);
  }

  /*****************************************************************************
  **                                                                          *
  ** void println(String)                                                     *
  **                                                                          *
  **                                                                          *
  *****************************************************************************/

  /**
   * Prints a message line to the console, if printing is enabled
   * @param Message the message to print
   */
  public static void println(String Message)
  {
    if (printing) System.out.println(Message);
  }

  /*****************************************************************************
  **                                                                          *
  ** void print(String, boolean)                                              *
  **                                                                          *
  **                                                                          *
  *****************************************************************************/

  /**
   * Prints a message to the console, if ForcePrint is true
   * @param Message the message to print
   * @param ForcePrint enables the output regardless of the global
                       printing variable. turn on, if ForcePrint is true.
   */
  public static void print(String Message, boolean ForcePrint)
  {
    if (ForcePrint) System.out.print(Message);
  }

  /*****************************************************************************
  **                                                                          *
  ** void println(String, boolean)                                            *
  **                                                                          *
  **                                                                          *
  *****************************************************************************/

  /**
   * Prints a message line to the console, if ForcePrint is true
   * @param Message the message to print
   * @param ForcePrint enables the output regardless of the global
                       printing variable. turn on, if ForcePrint is true.
   */
  public static void println(String Message, boolean ForcePrint)
  {
    if (ForcePrint) System.out.println(Message);
  }
}
