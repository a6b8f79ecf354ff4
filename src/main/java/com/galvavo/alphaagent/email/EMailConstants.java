package com.galvavo.alphaagent.email;

/**
 * Konstantenliste fuer das EMail-Modul
 *
 *
 */
public interface EMailConstants
{
  // Operation mode for EMail -> Tab
  public final static int EMAILMODE_NEW = 1; // Neues EMail
  public final static int EMAILMODE_REPLY = 2; // Reply
  public final static int EMAILMODE_REPLYALL = 3; // Reply All
  public final static int EMAILMODE_FORWARD = 4; // Forward
  public final static int EMAILMODE_EDIT = 5; // Edit

  // Debug-Schalter
  public final static boolean EMAIL_DEBUG = true;
  
  // Message Types
  public final static int M_EMAILDATASET  = 1;
  public final static int M_CONFIGDATASET = 2;
  public final static int M_ATTACHMENTDATASET = 3;
  
  // Texts
  public final static String  ACTION_OPEN   = "Öffnen";
  public final static String  ACTION_DELETE = "Entfernen";
  
}
