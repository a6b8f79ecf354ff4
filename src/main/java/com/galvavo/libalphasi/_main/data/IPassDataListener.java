package com.galvavo.libalphasi._main.data;

import java.util.EventListener;

public interface IPassDataListener extends EventListener {
  // The following actions are selected by nAction
  public static final int PDA_IMPORTSNPLANER = 1;
  public static final int PDA_IMPORTCSVCONTACTS = 2;
  public static final int PDA_EXPORTCSVCONTACTS = 3;
  public static final int PDA_IMPORTVCARDCONTACT = 4;
  public static final int PDA_IMPORTSNPLANERADDRESSES = 5;
  public static final int PDA_IMPORT_CSVDATES = 6;
  public static final int PDA_EXPORT_CSVDATES = 7;
  public static final int PDA_EXPORT_ICSDATES = 8;
  public static final int PDA_SENDMAIL = 9;
  public static final int PDA_GETADDRESS = 10;
  public static final int PDA_GETBASEADDRESS = 11;
  public static final int PDA_GETADDRESSES = 12;
  public static final int PDA_INSERT = 13;
  public static final int PDA_GETSIZE = 14;
  public static final int PDA_READ = 15;
  public static final int PDA_GET = 16;
  public static final int PDA_UPDATE = 17;
  public static final int PDA_DELETED = 18;
  public static final int PDA_DELETEMARKED = 19;
  public static final int PDA_NEWFOLDER = 20;
  public static final int PDA_DELETEFOLDER = 21;
  public static final int PDA_FLUSHFOLDER = 22;
  public static final int PDA_SEARCH = 23;
  public static final int PDA_MARKTOREAD = 24;
  public static final int PDA_COPYDATATONEWMEMBERS = 25;
  public static final int PDA_NEW = 26;


  /** Nachricht soll soll Fenster Aktivieren/Öffnen */
  public static final int PDA_SHOWDLG = 27;

  // Following subactions are nAction dependent
  public static final int PDA_SUBACTION_ALL = 100;
  public static final int PDA_SUBACTION_ONE = 101;
  public static final int PDA_SUBACTION_ONE_AS_STRING = 102;
  public static final int PDA_SUBACTION_REQUEST = 103;
  public static final int PDA_SUBACTION_SHOWRESULT = 104;

  public static final int PDA_SUBACTION_LOADEDTIMESPAN = 105;

  public static final int PDA_SUBACTION_LOADEDWITHADDRID = 106;
  public static final int PDA_SUBACTION_FIELD_ALL = 107;

  public Object processPassData(PassDataset inPassData);
}
