package com.galvavo.libalphasi;

public interface IPropertyCSPConstants {
  public final static String PROP_ID = "property";
  public final static String PROP_IDMAIN = "main"; // Objekt
  public final static String PROP_IDAUTHORITY = "authority"; // Objekt
  public final static String PROP_IDADDRESS = "address"; // Objekt
  public final static String PROP_IDEMAIL = "email"; // Objekt
  public final static String PROP_IDCAL = "calendar"; // Objekt
  public final static String PROP_IDCAMPLASO = "camplaso"; // Objekt
  public final static String PROP_IDCHAT = "chat"; // Objekt
  public final static String PROP_IDFACTORY = "factory"; // Virtuelles Objekt
  public final static String PROP_IDSAFE = "safe"; // Objekt
  public final static String PROP_IDDOCUMENT = "document"; // Objekt (hochladen von Dateien)
  public final static String PROP_IDTIMEREC = "timerec";
  public final static String PROP_IDTODO = "todo"; // Objekt
  public final static String PROP_IDFOLDER = "folder"; // Objekt
  public final static String PROP_IDGROUP = "group";
  public final static String PROP_IDBAYER = "bayesfilter";
  public final static String PROP_IDBLACKWHITE = "blackwhitefilter";
  public final static String PROP_READALL = "read";
  public final static String PROP_GET = "get";
  public final static String PROP_SET = "set";  
}
