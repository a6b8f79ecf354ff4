/*
 * Holds one mail account's settings as public fields and converts them between text forms. The
 * String constructor reads a block of KEY:value lines separated by newlines into the fields, after
 * initDefaults has filled them. getDatasetAsVAccount and toXML write the fields out again, and
 * clone and equals copy and compare them. Both constructors run initDefaults first, so every
 * String field starts as an empty string and lUId as a fresh id from Tools.getUniqueId.
 * setNextReadTime and getNextReadTime keep the time of the next cyclic fetch, using
 * lUpdateInterval, which is loaded from the properties on first use.
 */
package com.galvavo.alphaagent.email;

import com.galvavo.lib.util.Console;
import com.galvavo.libalphasi._main.data.CurUser;
import com.galvavo.libalphasi._main.data.PropertyData;
import com.galvavo.libsi.util.DateTime;
import com.galvavo.libsi.util.Tools;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.StringTokenizer;

/**
 * Datenbuendel fuer Mailserver Konfigurationsdaten
 */

public class ConfigDataset
{
  public static final int   VCONFIG = 1;

  public static final boolean DEBUG  = false;

  public long        lUId;                   // containerspezifische UniqueId
  public String      strAccountName;         // name des accounts
  public String      strRealName;            // name der person fuer diesen account

  public String      strOrganisation;        // dem account zugewiesene organisation
  public String      strEMail;               // eMail Adresse
  public String      strReplyTo;             // Reply-To-Adresse

  public String      strType;                // account typ

  // pop Server Info
  public String      strPOP3Host;            // pop Server Host Adresse
  public String      strPOP3Port;            // pop Server Port
  public String      strPOP3User;            // pop Server User Name
  public String      strPOP3Password;        // pop Server Password
  public String      strSMTPHost;            // smtp Server Host Adresse
  public String      strSMTPPort;            // nicht benutzt
  public String      strSMTPUser;            // smtp Server User Name
  public String      strSMTPPassword;        // smtp Server Password
  public boolean     fSavePW;                // falls true,das pop Password speichern
  public boolean     fServerauth;            // fall true nutze server Authentifikation

  // POP3 Download Konfiguration
  public boolean     fSendReceive;           // falls true, diesen account beim allg. empfangen nutzen
  public boolean     fFetchOnStart;          // falls true, beim Start Post abrufen
  public int         nFetchGap;              // Abstand fuer das Abrufen der Post
  public boolean     fServerCopy;            // falls true, Mails auf dem Server lassen
  public int         nDeleteDelay;           // Verzoegerung bis zum Loeschen der Mails auf dem Server
  public boolean     fServerDel;             // wenn true, dann wird mails geloescht
  public boolean     fDeleted;               // falls true, geloescht

  public long        lSignatureId;           // ID der Signaturdatensaetze
  public boolean     fIsDefault;             // falls true, H-Acct ist der Default Account
  public boolean     fSpamfilter;            // falls true, Spamfilter einsetzen

  /**
   * -1 marks the interval as not yet loaded; setNextReadTime replaces it with the FetchFreq
   * property on first use.
   */
  public long        lUpdateInterval = -1;

  /**
   * Konstruktor: nichts zu tun ausser Daten auf init zu setzen
   */
  public ConfigDataset()
  {
    initDefaults();
  }

  /**
   * Konstruktor der das hostdataset mit dem mit uebergebenem Daten fuellt
   *
   *
   * @param sData String mit den VCONFIG-Daten
   */
  public ConfigDataset(String sData)
  {
    StringTokenizer st;
    String s;
    int i;
    int nLast;
    int nPass;

    // Lines are split only at \n, so each value is everything after its prefix up to the line end,
    // including any trailing carriage return.
    st = new StringTokenizer(sData, "\n");
    s = "";
    // i carries over from line to line and holds the case where the next line's search starts; it
    // is not reset for each line.
    i = 0;
    nLast = 0;

    initDefaults();

    // die Suche beginnt beim zuletzt erkannten Element und laeuft hoechstens einmal von vorne
    while (st.hasMoreElements())
    {
      s = st.nextToken();
      // nPass counts passes over the cases for this line: the first pass starts at the last
      // matched case, and the second restarts at case 0.
      nPass = 1;
      nLast = 0;

      while (true)
      {
        // The cases fall through into one another, and each sets i to its own number before
        // testing, so after a match i names the matched case and the next line starts there.
        // Example: after UID: i is 2; an EMAIL: line enters case 2, falls through 3 to 5 and
        // matches at 6, leaving i at 6; a following ORG: line then falls from 6 through 27 without
        // a match, the default restarts at 0, and case 5 matches.
        switch (i++)
        {
          // Case 0 does not set i, so a match here leaves i at 1 from the i++ and the next line
          // starts at case 1.
          case 0:
            if (s.startsWith("BEGIN:VCONFIG"))
            {
              nLast = 1;
              break;
            }

          case 1:

            i = 1;

            if (s.startsWith("VERSION:"))
            {
              nLast = 1;
              break;
            }

          case 2:

            i = 2;

            if (s.startsWith("UID:"))
            {
              // parseLong throws NumberFormatException on a non-numeric id; nothing here catches
              // it, so the constructor fails.
              lUId = Long.parseLong(new String(s.substring(4)));
              nLast = 1;
              break;
            }

          case 3:

            i = 3;

            if (s.startsWith("ACCOUNTNAME:"))
            {
              strAccountName = s.substring(12);
              nLast = 1;
              break;
            }

          case 4:

            i = 4;

            if (s.startsWith("REALNAME:"))
            {
              strRealName = s.substring(9);
              nLast = 1;
              break;
            }

          case 5:

            i = 5;

            if (s.startsWith("ORG:"))
            {
              strOrganisation = s.substring(4);
              nLast = 1;
              break;
            }

          case 6:

            i = 6;

            if (s.startsWith("EMAIL:"))
            {
              strEMail = s.substring(6);
              nLast = 1;
              break;
            }

          case 7:

            i = 7;

            if (s.startsWith("REPLYTO:"))
            {
              strReplyTo = s.substring(8);
              nLast = 1;
              break;
            }

          case 8:

            i = 8;

            if (s.startsWith("TYPE:"))
            {
              strType = s.substring(5);
              nLast = 1;
              break;
            }

          case 9:

            i = 9;

            if (s.startsWith("HOST:"))
            {
              strPOP3Host = s.substring(5);
              nLast = 1;
              break;
            }

          case 10:

            i = 10;

            if (s.startsWith("PORT:"))
            {
              strPOP3Port = s.substring(5);
              nLast = 1;
              break;
            }

          case 11:

            i = 11;

            if (s.startsWith("USER:"))
            {
              strPOP3User = s.substring(5);
              nLast = 1;
              break;
            }

          case 12:

            i = 12;

            if (s.startsWith("PASSWORD:"))
            {
              strPOP3Password = s.substring(9);
              nLast = 1;
              break;
            }

          case 13:

            i = 13;

            if (s.startsWith("SMTPHOST:"))
            {
              strSMTPHost = s.substring(9);
              nLast = 1;
              break;
            }

          case 14:

            i = 14;

            if (s.startsWith("SMTPPORT:"))
            {
              strSMTPPort = s.substring(9);
              nLast = 1;
              break;
            }

          case 15:

            i = 15;

            if (s.startsWith("SMTPUSER:"))
            {
              strSMTPUser = s.substring(9);
              nLast = 1;
              break;
            }

          case 16:

            i = 16;

            if (s.startsWith("SMTPPASSWORD:"))
            {
              strSMTPPassword = s.substring(13);
              nLast = 1;
              break;
            }

          case 17:

            i = 17;

            if (s.startsWith("SAVEPW:"))
            {
              // Only the exact text true sets a flag; any other value, including TRUE, clears it.
              fSavePW = s.substring(7).equals("true");
              nLast = 1;
              break;
            }

          case 18:

            i = 18;

            if (s.startsWith("SERVERAUTH:"))
            {
              fServerauth = s.substring(11).equals("true");
              nLast = 1;
              break;
            }

          case 19:

            i = 19;

            if (s.startsWith("FETCHONSTART:"))
            {
              fFetchOnStart = s.substring(13).equals("true");
              nLast = 1;
              break;
            }

          case 20:

            i = 20;

            if (s.startsWith("FETCHGAP:"))
            {
              // A non-numeric gap throws NumberFormatException out of the constructor, as does a
              // non-numeric DELETEDELAY or SIGNATUREID.
              nFetchGap = Integer.parseInt(s.substring(9));
              nLast = 1;
              break;
            }

          case 21:

            i = 21;

            if (s.startsWith("SENDRECEIVE:"))
            {
              fSendReceive = s.substring(12).equals("true");
              nLast = 1;
              break;
            }

          case 22:

            i = 22;

            if (s.startsWith("LEAVEONSERVER:"))
            {
              fServerCopy = s.substring(14).equals("true");
              nLast = 1;
              break;
            }

          case 23:

            i = 23;

            if (s.startsWith("DELETEDELAY:"))
            {
              nDeleteDelay = Integer.parseInt(s.substring(12));
              nLast = 1;
              break;
            }

          case 24:

            i = 24;

            if (s.startsWith("SERVERDEL:"))
            {
              fServerDel = s.substring(10).equals("true");
              nLast = 1;
              break;
            }

          case 25:

            i = 25;

            if (s.startsWith("SPAMFILTER:"))
            {
              fSpamfilter = s.substring(11).equals("true");
              nLast = 1;
              break;
            }

          case 26:

            i = 26;

            if (s.startsWith("SIGNATUREID:"))
            {
              lSignatureId = Long.parseLong(new String(s.substring(12)));
              nLast = 1;
              break;
            }

          case 27:

            i = 27;

            // Any line starting with END: matches, whatever follows the colon.
            if (s.startsWith("END:"))
            {
              nLast = 1;
              break;
            }

          default:

            // No case from i onward matched. On the first pass the search restarts at case 0, so
            // lines in any order are still found; on the second pass the line is logged and
            // skipped. Lines such as DELETED: or CODE:, which no case tests, always end here.
            if (nPass == 1)
            {
              nPass++;
              i = 0;
            }
            else
            {
              Console.println("Warning in ConfigDataset(String): " + "Ignoring unknown element \"" + s + "\"", false);
              nLast = 1;
            }
        } // switch(i++)

        // nLast is 1 after a match or after the warning; otherwise the default has reset i and the
        // loop makes its second pass.
        if (nLast == 1)
        {
          break;
        }
      } // while(true)
    }
  }

  /**
   * Liefert das Dataset als VAccount
   *
   *
   * @return Dataset im VAccount-Format
   */
  public String getDatasetAsVAccount()
  {
    StringBuffer sb;
    String s;

    sb = new StringBuffer("BEGIN:VACCOUNT\nVERSION:1.0\n");
    sb.append("UID:").append(lUId).append("\n");
    // USERID comes from the current user, not from a field of this dataset.
    sb.append("USERID:").append(CurUser.getUserId()).append("\n");
    sb.append("ACCOUNTNAME:").append(strAccountName).append("\n");
    sb.append("REALNAME:").append(strRealName).append("\n");
    sb.append("EMAIL:").append(strEMail).append("\n");
    sb.append("ORG:").append(strOrganisation).append("\n");
    sb.append("REPLYTO:").append(strReplyTo).append("\n");
    // TYPE, PORT and SMTPPORT are written as the fixed values POP3, 110 and 25, not taken from
    // strType, strPOP3Port or strSMTPPort.
    sb.append("TYPE:POP3\n");
    sb.append("HOST:").append(strPOP3Host).append("\n");
    sb.append("PORT:110\n");
    sb.append("USER:").append(strPOP3User).append("\n");
    sb.append("PASSWORD:").append(strPOP3Password).append("\n");
    sb.append("SMTPHOST:").append(strSMTPHost).append("\n");
    sb.append("SMTPPORT:25\n");
    sb.append("SMTPUSER:").append(strSMTPUser).append("\n");
    sb.append("SMTPPASSWORD:").append(strSMTPPassword).append("\n");
    sb.append("SAVEPW:").append(fSavePW).append("\n");
    sb.append("SERVERAUTH:").append(fServerauth).append("\n");
    sb.append("SENDRECEIVE:").append(fSendReceive).append("\n");
    sb.append("FETCHONSTART:").append(fFetchOnStart).append("\n");
    sb.append("FETCHGAP:").append(nFetchGap).append("\n");
    sb.append("LEAVEONSERVER:").append(fServerCopy).append("\n");
    sb.append("DELETEDELAY:").append(nDeleteDelay).append("\n");
    sb.append("SERVERDEL:").append(fServerDel).append("\n");
    sb.append("SPAMFILTER:").append(fSpamfilter).append("\n");
    sb.append("SIGNATUREID:").append(lSignatureId).append("\n");
    // DELETED and the fixed CODE:0 line are written here, but no case of the String constructor
    // reads them back.
    sb.append("DELETED:").append(fDeleted).append("\n");
    sb.append("CODE:0\n");
    sb.append("END:VACCOUNT\n");
    s = sb.toString();

    return s;
  }

  /**
   * Core-Methode fuer Struktur abfertigung bei Veraenderungen
   *
   * @see java.lang.Object#clone()
   */
  public Object clone()
  {
    ConfigDataset hd;

    // The new instance draws its own unique id in initDefaults, which is then overwritten with
    // this dataset's lUId.
    hd = new ConfigDataset();

    hd.lUId = lUId;
    // new String throws NullPointerException if a field was set to null.
    hd.strAccountName = new String(strAccountName);
    hd.strRealName = new String(strRealName);
    hd.strOrganisation = new String(strOrganisation);
    hd.strEMail = new String(strEMail);
    hd.strReplyTo = new String(strReplyTo);
    hd.strPOP3Host = new String(strPOP3Host);
    hd.strPOP3User = new String(strPOP3User);
    hd.strPOP3Password = new String(strPOP3Password);
    hd.strSMTPHost = new String(strSMTPHost);
    hd.strSMTPUser = new String(strSMTPUser);
    hd.strSMTPPassword = new String(strSMTPPassword);
    hd.strType = strType;
    hd.strPOP3Port = strPOP3Port;
    hd.strSMTPPort = strSMTPPort;
    hd.fSavePW = fSavePW;
    // lNextReadTime is not among the copied fields, so the copy holds 0 until setNextReadTime runs
    // on it.
    hd.lUpdateInterval = lUpdateInterval;
    hd.fServerauth = fServerauth;
    hd.fSendReceive = fSendReceive;
    hd.fFetchOnStart = fFetchOnStart;
    hd.nFetchGap = nFetchGap;
    hd.fServerCopy = fServerCopy;
    hd.nDeleteDelay = nDeleteDelay;
    hd.fServerDel = fServerDel;
    hd.fDeleted = fDeleted;
    hd.lSignatureId = lSignatureId;
    hd.fIsDefault = fIsDefault;
    hd.fSpamfilter = fSpamfilter;

    return hd;
  }

  /**
   * Ermittelt ob das uebergebene Dataset evtl. mit diesem Dataset identisch sein konnte.
   *
   * @see java.lang.Object#equals(java.lang.Object)
   */
  public boolean equals(Object o)
  {
    ConfigDataset hd;

    // The cast is unchecked: the argument must be a non-null ConfigDataset, otherwise a
    // ClassCastException or NullPointerException is thrown.
    hd = (ConfigDataset) o;

    if (hd.lUId != lUId)
    {
      return false;
    }

    if (!hd.strAccountName.equals(strAccountName))
    {
      return false;
    }

    if (!hd.strRealName.equals(strRealName))
    {
      return false;
    }

    if (!hd.strOrganisation.equals(strOrganisation))
    {
      return false;
    }

    if (!hd.strEMail.equals(strEMail))
    {
      return false;
    }

    if (!hd.strReplyTo.equals(strReplyTo))
    {
      return false;
    }

    if (!hd.strPOP3Host.equals(strPOP3Host))
    {
      return false;
    }

    if (!hd.strPOP3User.equals(strPOP3User))
    {
      return false;
    }

    if (!hd.strPOP3Password.equals(strPOP3Password))
    {
      return false;
    }

    if (!hd.strSMTPHost.equals(strSMTPHost))
    {
      return false;
    }

    if (!hd.strSMTPUser.equals(strSMTPUser))
    {
      return false;
    }

    if (!hd.strSMTPPassword.equals(strSMTPPassword))
    {
      return false;
    }

    if (hd.fServerauth != fServerauth)
    {
      return false;
    }

    if (hd.fSendReceive != fSendReceive)
    {
      return false;
    }

    if (hd.fFetchOnStart != fFetchOnStart)
    {
      return false;
    }

    if (hd.nFetchGap != nFetchGap)
    {
      return false;
    }

    if (hd.fServerCopy != fServerCopy)
    {
      return false;
    }

    if (hd.nDeleteDelay != nDeleteDelay)
    {
      return false;
    }

    if (hd.fServerDel != fServerDel)
    {
      return false;
    }

    if (hd.fDeleted != fDeleted)
    {
      return false;
    }

    if (hd.lSignatureId != lSignatureId)
    {
      return false;
    }

    if (hd.fIsDefault != fIsDefault)
    {
      return false;
    }

    if (hd.fSpamfilter != fSpamfilter)
    {
      return false;
    }

    // Reached only when every compared field matches. fSavePW, strType, both port strings,
    // lUpdateInterval and lNextReadTime are not compared, so datasets that differ only there count
    // as equal.
    return true;
  }

  /**
   * Initialisiert das Dataset mit den Default-Werten
   */
  private void initDefaults()
  {
    // Each call draws a new id, so a dataset keeps a fresh id unless a UID: line or clone
    // overwrites it.
    lUId = Tools.getUniqueId();
    strAccountName = "";
    strRealName = "";
    strOrganisation = "";
    strEMail = "";
    strReplyTo = "";
    strPOP3Host = "";
    strPOP3User = "";
    strPOP3Password = "";
    strSMTPHost = "";
    strSMTPUser = "";
    strSMTPPassword = "";
    strType = "";
    strPOP3Port = "";
    strSMTPPort = "";
    // fSavePW and nFetchGap are not set here and keep their current values, false and 0 in a new
    // object; lUpdateInterval likewise keeps -1 from its initializer.
    fServerauth = false;
    // Sending and receiving, leaving mail on the server, server deletion and the spam filter all
    // default to on.
    fSendReceive = true;
    fFetchOnStart = false;
    fServerCopy = true;
    nDeleteDelay = 0;
    fServerDel = true;
    fDeleted = false;
    lSignatureId = 0;
    fIsDefault = false;
    fSpamfilter = true;
  }


  /**
   * Cyclic Holen
   */
  public long lNextReadTime =0;
  /**
   * Returns the value last computed by setNextReadTime, or 0 if it has never run.
   */
  public long getNextReadTime() {
    return lNextReadTime;
  }

  /**
   * Setze Zeit fuer naechsten Read
   */
  public void setNextReadTime()
  {
    // The interval is read from the email/FetchFreq property only while it is negative; a value of
    // 0 or more is then kept for later calls, and a missing property gives 0.
    if( lUpdateInterval < 0)
      lUpdateInterval = PropertyData.getInstance().getPropertyInt("email","FetchFreq",0);
    // Example: with an interval of 15 and getMinFromDateTime giving 1000 for now, the next read
    // time becomes 1015.
    lNextReadTime = new DateTime(DateTime.NOW).getMinFromDateTime() + lUpdateInterval;
  }
  
  
  public String toXML()
  {
    // Elements are written one per line, with no enclosing root element.
    StringBuffer buf = new StringBuffer();
    String crlf = "\n";
    
    try 
    {
      buf.append("<uid>"+lUId+"</uid>" + crlf); 
      // URL-encoding in UTF-8 keeps characters such as < and & out of the element text; a space,
      // for example, becomes +.
      buf.append("<accountname>"+URLEncoder.encode(strAccountName,"UTF-8")+"</accountname>" + crlf); 
      buf.append("<realname>"+URLEncoder.encode(strRealName,"UTF-8")+"</realname>" + crlf); 
      buf.append("<organisation>"+URLEncoder.encode(strOrganisation,"UTF-8")+"</organisation>" + crlf); 
      buf.append("<email>"+URLEncoder.encode(strEMail,"UTF-8")+"</email>" + crlf); 
      buf.append("<replyto>"+URLEncoder.encode(strReplyTo,"UTF-8")+"</replyto>" + crlf); 
      buf.append("<type>"+URLEncoder.encode(strType,"UTF-8")+"</type>" + crlf); 
      buf.append("<pop3host>"+URLEncoder.encode(strPOP3Host,"UTF-8")+"</pop3host>" + crlf); 
      buf.append("<pop3port>"+URLEncoder.encode(strPOP3Port,"UTF-8")+"</pop3port>" + crlf); 
      buf.append("<pop3user>"+URLEncoder.encode(strPOP3User,"UTF-8")+"</pop3user>" + crlf); 
      buf.append("<pop3password>"+URLEncoder.encode(strPOP3Password,"UTF-8")+"</pop3password>" + crlf); 
      buf.append("<smtphost>"+URLEncoder.encode(strSMTPHost,"UTF-8")+"</smtphost>" + crlf); 
      buf.append("<smtpport>"+URLEncoder.encode(strPOP3Port,"UTF-8")+"</smtpport>" + crlf); 
      buf.append("<smtpuser>"+URLEncoder.encode(strSMTPUser,"UTF-8")+"</smtpuser>" + crlf); 
      buf.append("<smtppassword>"+URLEncoder.encode(strSMTPPassword,"UTF-8")+"</smtppassword>" + crlf); 
      // Booleans and numbers are written as Java prints them, without encoding.
      buf.append("<savepassword>"+fSavePW+"</savepassword>" + crlf); 
      buf.append("<serverauthentification>"+fServerauth+"</serverauthentification>" + crlf); 
      buf.append("<sendreceive>"+fSendReceive+"</sendreceive>" + crlf); 
      buf.append("<fetchonstart>"+fFetchOnStart+"</fetchonstart>" + crlf); 
      buf.append("<fetchgap>"+nFetchGap+"</fetchgap>" + crlf); 
      buf.append("<servercopy>"+fServerCopy+"</servercopy>" + crlf); 
      buf.append("<deletedelay>"+nDeleteDelay+"</deletedelay>" + crlf); 
      buf.append("<serverdelete>"+fServerDel+"</serverdelete>" + crlf); 
      buf.append("<signatureid>"+lSignatureId+"</signatureid>" + crlf); 
      buf.append("<spamfilter>"+fSpamfilter+"</spamfilter>" + crlf);
      buf.append("<updateinterval>"+lUpdateInterval+"</updateinterval>" + crlf);
    }
    catch (UnsupportedEncodingException e)
    {
      // If encoding fails, the partly filled buffer is discarded and an empty string is returned.
      e.printStackTrace();
      return "";
    }
    return buf.toString();
  }
}
