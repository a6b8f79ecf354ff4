package com.galvavo.libalphasi;

public interface Constants extends IAlphaConstants {

  public final static String TITLE = "AlphaAgent 4.1.00.110425 alpha";
  public final static String COPYRIGHT = "(c) 2005-2011 Example Software";
  public final static String WEBSITE = "www.vendor.example";
  public final static boolean FORCE_MODE240X320 = false;
  public final static boolean PDA_TEST = false;
  public final static boolean LOCAL_TEST = false; // Beim Start sofort die Verbindungeinstellungen
  // des letzten Users aus der AlphaAgent.properties übernehmen und 
  // den letzten Login verwenden, wenn das Login mit false beantwortet wird,
  // wird ein neues Login angebeten.

  public final static int MODE_READDATASET = 2;
  public final static int MODE_READATTENDEES = 6;
  // Aktionen, die einen Datenbestands/Satz lesen
  public final static int MODE_READ = 1; // Einen Datensatz lesen -> auch offline
  public final static int MODE_READALL = 3; // Alle Datensätze lesen -> auch offline
  public final static int MODE_READNEW = 4; // Alle neuen Datensätze lesen -> nur online
  public final static int MODE_CHECK = 5; // Changed und DataIndex Liste holen
  public final static int MODE_READATTACHMENT = 7;
  public final static int MODE_TRIGGERFETCH = 8; // Task Trigger
  public final static int MODE_READMAILSOURCE = 9;
  // Erste Schreibaktion wird auf offline geschaltet, offline wird immer RO => Schreiben nicht möglich  
  public final static int MODE_FIRSTWRITEACTION = 10;
  // Aktionen, die einen Datenbestands/Satz schreiben
  public final static int MODE_INSERT = 10;
  public final static int MODE_INSERT_NEWGROUPMEMBER_DATA = 11;
  
  public final static int MODE_UPDATE = 200;
  public final static int MODE_UPDATE_CATEGORY = 201;
  public final static int MODE_UPDATE_CATEGORY_WITH_ATTENDEES = 202;
  public final static int MODE_UPDATE_CATEGORY_ALL = 203;
  public final static int MODE_UPDATE_CATEGORY_ALL_WITH_ATTENDEES = 204;
  public final static int MODE_UPDATE_WITH_ATTENDEES = 250;
  public final static int MODE_UPDATE_DONE = 300;
  public final static int MODE_UPDATE_DONE_WITH_ATTENDEES = 301;

  public final static int MODE_DELETE = 14;
  public final static int MODE_DELETE_DOUBLE = 15; // löscht doppelte Adressen (nach Adressdaten)
  public final static int MODE_DELETE_ALL = 16;
  public final static int MODE_DELETE_WITH_ATTENDEES = 17;
  public final static int MODE_DELETE_ALL_WITH_ATTENDEES = 18;
  public final static int MODE_DELETEMARKED = 19;
  // Besondere Befehle
  // Mail verschicken
  public final static int MODE_INSERTSEND = 20;
  public final static int MODE_READBODY = 21;

  // Property setzten / übergeben
  // CSP-Befehl SETPROP
  public final static int MODE_SETPROP = 22;
  public final static int MODE_LOADALL = 23; // Kalender lesen
  public final static int MODE_LOAD = 24; // Kalendereintrag holen (für Eintragsdialog)
  public final static int MODE_LOADURL = 25; // HTTP Download
  // Verbindet die Datenbank und meldet den eingeloggten Benutzer mit Passwort
  public final static int MODE_CONNECT = 26;
  // Trennt die Verbindung zur Datenbank und meldet den eingeloggten Benutzer ab
  public final static int MODE_DISCONNECT = 27;
  // CSP Befehl DISTRIBUTE
  public final static int MODE_DISTRIBUTE = 28;
  // CSP Befehl FORWARD
  public final static int MODE_FORWARD = 29;
  // CSP Befehl SENDOUTBOX
  public final static int MODE_SENDOUTBOX = 30;
  // CSP Befehle zum Ordnern, Labeln, als gelesen/ungelesen markieren
  public final static int MODE_UPDATE_FOLDER = 31; // CSP Befehl SETFOLDER
  public final static int MODE_UPDATE_LABEL = 32; // CSP Befehl SETTAG
  public final static int MODE_UPDATE_ISREAD = 33; // CSP Befehl SETISREAD
  // CSP Suche
  public final static int MODE_SEARCH = 34;
  public final static int MODE_INSERTATTACHMENT = 35;
  // Feststellen, ob das Schreiben in der Wartereihe ist und auf eine Bestätigung 
  // der Anderen Threads wartet
  public final static boolean WAIT = true;
  public final static boolean NOWAIT = false;
  // Gibt bei hinzufügen der Klasse an, ob der Thread zur StorageList hinzugefügt werden soll
  public final static boolean ADDTOSTORAGELIST = true;
  public final static boolean DONOTADDTOSTORAGELIST = false;
  // Bitgenaue Speicherplatzsangaben für INSERT/UPDATE
  public final static byte DSACCESS_FULL = 3; // Schreibe alle Bytes eines Eintrages
  public final static byte DSACCESS_READONLY = 2; // Schreibe nur die Bytes eines Eintrages die sonst nur ReadOnly sind
  public final static byte DSACCESS_ONLYTIME = 1; // Z.B. beim Timer Action listener => Updateskeys nicht setzen	
  public final static byte DSACCESS_SECRET = 0; // Kein Zugriffsbit gesetzt
}
