package com.galvavo.lib.util;

import com.galvavo.libsi.util.OS;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;

/**
 *  Eine Klasse fuer die richtige Dimension von Fenstern auf den verschiedenen
 *  Plaftformen. es sind statische Klassen, die die richtigen Werte fuer die
 *  aktuelle Plattform berechent.
 */
public class FrameSizer
{
  private static Dimension screenSize = null;

  private static int frameY = 0;
  private static int frameWidth = 0;
  private static int frameHeight = 0;

  /**
   * Ermittelt die Groesse des Fensters anhand der Bildschirmgroesse.
   * Die Groesse ist abhaengig von der Plattform.
   */
  public static Dimension getSize(int ratioX, int ratioY)
  {
    calculateLayout(ratioX, ratioY);

    return(new Dimension(frameWidth, frameHeight));
  } // getSize

  public static Point getLocation(int ratioX, int ratioY)
  {
    calculateLayout(ratioX, ratioY);
    return(new Point((screenSize.width-frameWidth)/2, frameY));
  }

  private static void calculateLayout(int ratioX, int ratioY)
  {
    screenSize = Toolkit.getDefaultToolkit().getScreenSize();

    // Scale the frame to the screen by ratioX / ratioY
    if ((OS.getOS() & 2) == 2)
    {
      frameWidth  = (ratioX * screenSize.width)/ratioY;
      frameHeight = (ratioX * screenSize.height)/ratioY;
      frameY      = (screenSize.height-frameHeight)/2;
      return;
    }
    else
    {
      frameWidth = 240;
    }

    // Jeode?
    if ((VM.getVM() & VM.VM_JEODE) == VM.VM_JEODE)
    {
      frameY = 0;
      frameHeight = screenSize.height;
    }
    else
    {
      frameY = 26;

      // PersonalJava beta1 on an OS version below 3.0?
      if ((VM.getVM() == VM.VM_PJAVAB1) &&
          (System.getProperty("os.version").compareTo("3.0") < 0))
      {
        frameHeight = screenSize.height;
      }
      else
      {
        frameHeight = screenSize.height-24;
      }
    }
  }
} // FrameSizer
