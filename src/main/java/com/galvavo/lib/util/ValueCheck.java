package com.galvavo.lib.util;

/**
 * Diese Klasse stellt Methoden zur Uerpruefung von Werten zur Verfuegung
 *
 */
public class ValueCheck
{
  private static String errMsg = null;

  /**
   * Liefert die letzte Fehlermeldung
   * @return die Fehlermeldung oder null
   */
  public static String getErrMsg()
  {
    return(errMsg);
  }

  /**
   * Prueft einen eingegebenen String und liefert einen int-Wert
   * @param value Eingegebener Wert
   * @return int-Wert / 0 falls falscher Wert
   */
  public static int getInt(String value)
  {
    int intValue = 0;

    try
    {
      errMsg = null;
      intValue = Integer.parseInt(value);
    }
    catch(Exception e)
    {
      errMsg = e.getMessage();
    }
    return(intValue);
  } // getInt

  /**
   * Prueft einen eingegebenen String und den Bereich des Wertes und liefert
   * einen int-Wert zurueck
   * @param value Eingegebener Wert
   * @param min kleinster Wert, Inklusiv!
   * @param max groesster Wert, Inklusiv!
   * @return int-Wert / 0 falls falscher Wert
   */
  public static int getInt(String value, int min, int max)
  {
    int intValue;

    try
    {
      intValue = Integer.parseInt(value);
    }
    catch(Exception e)
    {
      errMsg = e.getMessage();
      return(0);
    }

    if (intValue < min)
    {
      errMsg = "Error: Value < " + min + "!";
      return(0);
    }
    if (intValue > max)
    {
      errMsg = "Error: Value > " + max + "!";
      return(0);
    }

    // geprueft!
    errMsg = null;
    return(intValue);
  } // getInt

  /**
   * Prueft einen eingegebenen String und liefert einen long-Wert
   * @param value Eingegebener Wert
   * @return long-Wert / 0 falls falscher Wert
   */
  public static long getLong(String value)
  {
    long longValue = 0;

    try
    {
      errMsg = null;
      longValue = Long.parseLong(value);
    }
    catch(Exception e)
    {
      errMsg = e.getMessage();
    }
    return(longValue);
  }

  /**
   * Prueft einen eingegebenen String und den Bereich des Wertes und liefert
   * einen long-Wert zurueck
   * @param value Eingegebener Wert
   * @param min kleinster Wert, Inklusiv!
   * @param max groesster Wert, Inklusiv!
   * @return long-Wert / 0 falls falscher Wert
   */
  public static long getLong(String value, long min, long max)
  {
    long longValue;

    try
    {
      longValue = Long.parseLong(value);
    }
    catch(Exception e)
    {
      // bad value
      errMsg = e.getMessage();
      return(0);
    }

    if (longValue < min)
    {
      errMsg = "Error: Value < " + min + "!";
      return(0L);
    }
    if (longValue > max)
    {
      errMsg = "Error: Value > " + max + "!";
      return(0L);
    }

    // geprueft!
    errMsg = null;
    return(longValue);
  } // getLong

  public static boolean isEMail(String eMail)
  {
    if (eMail.indexOf('@') < 0)
    {
      errMsg = "Error: Missing '@'!";
      return(false);
    }
    if (eMail.lastIndexOf('.') < eMail.indexOf('@'))
    {
      errMsg = "Error: Missing '.'";
      return(false);
    }

    // EMail ok!
    return(true);
  } // isEMail
} // ValueCheck
