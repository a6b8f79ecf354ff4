package com.galvavo.libalphasi;

public interface IAlphaConstants {

    public static final boolean VERSION41 = false;
    public static final String VERSIONNO = "4.0.05.110502";

    public static final boolean USE_SWIDOF = true; // Wenn true wird el4 verwendet und das Swidof wird geladen ODER: wenn false wird die normale lib/el.jar geladen
    public static final boolean LIVE_DEMO = false;
    public final static boolean HTTP_MODE = false; // AlphaAgent Verbindungsmodus => CSP oder HTTP
    public static final boolean AUTOCOMPLETE = true;
    public static final String JAVAVERSION_CLIENT = "1.6";
    // Bestimmt, ob die MReg TAble Images enthält
    public static final boolean IMAGES_IN_ADDR_TABLE = false;
    // wenn dieser String gesetzt ist,wird im Eigenschaftsdialog privat der Offline modus jedesmal neu abgefragt
    // wenn dann "true" eingetragen ist, wird im Eigenschaftsdialog privat der Offline modus ohne Frage gesetzt.
    public static final String OFFLINE_DEFAULT = "false";
    public static final boolean OFFLINE_READONLY = true;
    public static final boolean OFFLINE_CALENDAR = true;
    public static final boolean OFFLINE_ADDRESS = true;
    public static final boolean OFFLINE_EMAIL = false;
    public static final boolean ALWAYSUSEOFFLINEDATA = true;
    public static final boolean OFFLINEMODE = true;
    public static final boolean READONLYOFFLINE_CALENDAR = true; // Nur hin und zurück Export
    public static final boolean READONLYOFFLINEMODE = true; // Nur hin und zurück Export
    public static final String DEFAULTMAILFORMAT = "text/html";
    // Indexe der 2Darrayeliste im ExportDialog
    public static final int EXPORT_INDX_FILE = 0;
    public static final int EXPORT_INDX_FILEEXT = 1;
    public static final int EXPORT_INDX_DATEFROM = 2;
    public static final int EXPORT_INDX_DATETO = 3;
    public static final int NOTTIMESEC = 60;
    public static final boolean SYNCHRONISATION = false;
    public static final boolean SSL = true;
    public static final boolean OVERVIEW = false;
    public static final boolean XHEADER = true; // Verwendung des Headers HTTP_HEADER_SERVICE_STATE => x-service-state
    public static final boolean PLUGINTHREADS = true; // true => Plugins werden nun in einem Thread immer gestartet, false => in einem JWT
    public static final boolean BIGICONS = true;
    public final static String DATAVERSION = "4.0.00";

    public final static boolean BETAVERSION = false; // Keine Ablaufzeit

    public static final int EXPIRE_DATE = 201007; // JJJJMM 
    public static final String EXPIRE_DATESTRING = "30.06.2099";
    public static final int MAXYEAR = 3999;
    public static final boolean EMAIL_READBODY = false;
    public static final boolean SPAMFILTER = true;
    public final static int FETCH_NEVER = 9999;
    // Sessionlogin pids
    public final static long LOGIN_PID = 2147483647; // AlphaAgent	
    public final static int DTSW = 16;
    //Debug
    public final static boolean DEBUG_SERVER = false;
    public final static boolean DEBUG_CLIENT = false;
    public static final String ADMIN_PASSWORD = "BNGPWDs=";
    public final static long ADMIN_ID = 1;
    public final static long GAST_ID = 1000; // Für online support Aktivitäten

    // Fehler-Messages für CSP
    public final static String CSP_WRONG_VERSION = "wrong version";
    public final static String CSP_NO_VALID_SESSION = "no valid session";
    public final static String CSP_NO_VALID_USER = "no valid user";
    public final static String CSP_TO_MANY_USER = "to many user";
    public final static String CSP_USERNAME_USED = "username is used";
    public final static String CSP_PASSWORD_EXPIRED = "password expired";
    public final static String CSP_ERR_DBCONNECTION = "error db connection";
    public final static String PASSWORD_EXTENTION = "-nOiTnEtXeWp";
    public final static long SESSION_USERREGISTRATION = 9223372036854775765L;
}
