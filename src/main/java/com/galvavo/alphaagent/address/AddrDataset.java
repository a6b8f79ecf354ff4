/*
 * Holds one address record, extending AddressVO with organisation, contact, note, category, image
 * and authorisation fields, and converts it between several representations. Every constructor
 * first calls initDefaults, which generates a fresh unique id, makes the current user creator and
 * owner, and builds an AuthorisationInfo whose attendees come from the DefaultGroup property or
 * are the current user alone; passed or parsed values then overwrite those defaults. Input can be
 * another AddressVO, explicit values, a line-based vCard-style text or an XML fragment. Output can
 * be that text, XML, CSV, an AddressPassDataset, table cell values or a label string. The static
 * warnUnknownElements flag is shared by all instances.
 */
package com.galvavo.alphaagent.address;

import com.galvavo.alphaagent._main.data.AddressPassDataset;
import com.galvavo.alphaagent._main.data.AddressVO;
import com.galvavo.libalphasi.Constants;
import com.galvavo.libalphasi.IPropertyCSPConstants;
import com.galvavo.libalphasi._main.data.AuthorisationInfo;
import com.galvavo.libalphasi._main.data.CurUser;
import com.galvavo.libalphasi._main.data.GroupData;
import com.galvavo.libalphasi._main.data.PropertyData;
import com.galvavo.libsi.util.Coder;
import com.galvavo.libsi.util.DateTime;
import com.galvavo.libsi.util.Tools;
import com.galvavo.libsi.xml.DOMHelper;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.StringTokenizer;
import java.util.logging.Logger;

import javax.swing.ImageIcon;

import org.w3c.dom.Document;

/**
* Dies ist die Format-Implementierung für einen Adressen-Datensatz.
* Die Klasse wird für die unterschiedlichen Adressen-Formate benötigt.
*
*/
public class AddrDataset extends AddressVO implements Constants, IPropertyCSPConstants {
// CLASS CONSTANTS //////////////////////////////////////////////////////////////////////////////
     /** Spalten-Konstanten */
     public static final int COLUMN_GROUP  = 0;
     /**
      * getColumnValue answers this index with strOrg, not with image data; indexes 2 to 8 give
      * last name, first name, street, zip code, city, phone and e-mail in that order.
      */
     public static final int COLUMN_IMAGE  = 1;
     /**
      * getColumnValue returns lCategory boxed as a Long for this index; 0 to 9 are the only
      * indexes for which it returns a value.
      */
     public static final int HIDDENCOLUMN_CATEGORY = 9;

    /** NEUES VCard-Format benutzen */
    public static final boolean VCARD = true;

    /** Beschreibung für das GUI */
    public static final String DESCR_ORG       = "Organisation";
    public static final String DESCR_LASTNAME  = "Nachname";
    public static final String DESCR_FIRSTNAME = "Vorname";

	/**
	 * Used only by the vCard constructor, and there only for the first unknown line, because
	 * warnUnknownElements is cleared after one warning.
	 */
	private static final Logger logger = Logger.getLogger(AddrDataset.class.getName());

// CLASS VARIABLESE /////////////////////////////////////////////////////////////////////////////
    private static boolean warnUnknownElements = true; // Unbekannte Elemente warnen?

// INSTANCE VARIABLES ///////////////////////////////////////////////////////////////////////////
    public long lOwnerId;
    /**
     * canModify compares this id with the current user's id; initDefaults sets it to the current
     * user, and getDatasetAsVCard writes the current user id in its CREATORID line rather than
     * this value.
     */
    public long lCreatorId;
    /**
     * The text fields start as empty strings, so the length checks in getAddrString and the URL
     * encoding in getDatasetAsVCard and toXML have a value even when a source never sets a field;
     * URLEncoder.encode would throw on null.
     */
    public String strCustNo     = "";
    public String strTitle      = "";
    public String strOrg        = "";
    public String strOrg2       = "";
    public String strDepartment = "";
    public String strPosition   = "";
    public String strBuilding = "";
    public String strCountry = "";
    public String strFax = "";
    public String strUrl = "";
    public String strMessengers = "";
    public String strFormOfAddress = "";
    public String strNote       = "";
    /**
     * Read from the CATEGORY line or the category element and written by every output format;
     * getColumnValue exposes it under HIDDENCOLUMN_CATEGORY.
     */
    public long lCategory;    // Interne Spalte
    /**
     * Starts at -1 and is reset to -1 in initDefaults; only the vCard text carries it, as IMAGEID,
     * while toXML, the CSV row and the XML constructor leave it out.
     */
    private long imageId = -1;  // Id des Bildes
    /**
     * Kept only in memory: no output format writes it, and clone hands the same ImageIcon
     * reference to the copy.
     */
    private ImageIcon imageIcon = null;
    /**
     * The vCard constructor reads it from a TIMESTAMP line and the XML constructor from the
     * timestamp element; toXML and getCSVDataset write it, getDatasetAsVCard does not.
     */
    public DateTime dtLastModified     = new DateTime();
    /**
     * Starts as the zero char '\0'. While it is '\0', decodeField returns text unchanged; any
     * other value, for example 1 from a CODE:1 line, makes it URL-decode. getCSVDataset prints it
     * as the character cCode + '0'.
     */
    protected char cCode; // Verschluesselungskenner

        // Property-Daten
    private PropertyData propertyData;

// CONSTRUCTORS AND INITIALISATION //////////////////////////////////////////////////////////////

    /* CONSTRUCTOR 1 ***********************************************************/
    /**
    * Der einfachste Konstruktor, um eine leere Instanz dieses Objekts anzulegen.
    */
    public AddrDataset() {
        Coder code = new Coder();
        // propertyData must be set before initDefaults runs, because initDefaults reads the
        // DefaultGroup property through it; the other constructors keep this same order.
        propertyData = PropertyData.getInstance();
            // Alles auf Default-Werte setzen
            initDefaults();
    } // EOF Constructor 1

    /* CONSTRUCTOR 2 ***********************************************************/
    /**
    * Konstruktor, der ein AddressVO entgegen nimmt.
    *
    * @param ac AddressVO
    */
    public AddrDataset(AddressVO ac) {
        Coder code = new Coder();
        propertyData = PropertyData.getInstance();
            // Alles auf Default-Werte setzen
            initDefaults();
            // Benutzerdefinierte Daten
        if(ac.getUId() > 0) {
            // Only a positive id from the source replaces the unique id just generated by
            // initDefaults; an id of 0 or below leaves the fresh one in place.
            setUId(ac.getUId());
        }
        // Only these nine fields are taken over; title, organisation, category, group, owner and
        // all other fields keep the values from initDefaults and the field initializers.
        setLastName(ac.getLastName());
        setFirstName(ac.getFirstName());
        setStreet(ac.getStreet());
        setZipcode(ac.getZipcode());
        setCity(ac.getCity());
        setEMail(ac.getEMail());
        setTel(ac.getTel());
        setMobile(ac.getMobile());
        setBirthday(ac.getBirthday());
    }

    /* CONSTRUCTOR 3 ***********************************************************/

    /**
    * Konstruktor für eine BEREITS EXISTIERENDEN Datensatz, der erzeugt wird, wenn
    * der Datensatz angefordert wird. Da er bereits existiert, muss hierbei die Id gefügt werden.
    *
    * @param lUId : UId
    * @param strOrg : Firma
    * @param strLastName : Nachname
    * @param strFirstName : Vorname
    * @param strStreet : Straße
    * @param strZipcode : PLZ
    * @param strCity : Ort
    * @param strEMail : Mail
    */
    public AddrDataset(long lUId, String strOrg, String strLastName, String strFirstName,
                        String strStreet, String strZipcode, String strCity, String strEMail) {
        Coder code = new Coder();
        propertyData = PropertyData.getInstance();
        // Alles auf Default-Werte setzen
        initDefaults();
        // Replaces the unique id generated by initDefaults with the id of the existing record;
        // fields not passed here, such as country or phone, stay empty.
        this.lUId = lUId;
        this.strOrg = strOrg;
        this.strLastName = strLastName;
        this.strFirstName = strFirstName;
        this.strStreet = strStreet;
        this.strZipcode = strZipcode;
        this.strCity = strCity;
        this.strEMail = strEMail;
    }

// INSTANCE METHODS /////////////////////////////////////////////////////////////////////////////

    /**
    * Erzeugt einen exakten Klon des Keys und gibt ihn zurück
    *
    * @return Kopie des Keys
    */
    @Override
    public Object clone() {
        // The no-argument constructor runs initDefaults, which generates an id, reads the
        // DefaultGroup property and creates a new AuthorisationInfo; each assignment below then
        // overwrites those defaults with this instance's values.
        AddrDataset ac = new AddrDataset();

        // Copying lUId gives the clone the same identity as the original instead of the fresh id
        // from initDefaults.
        ac.lUId               = lUId;
        ac.lOwnerId           = lOwnerId;
        ac.lGroupId           = lGroupId;
        ac.lCreatorId         = lCreatorId;
        ac.strCustNo          = strCustNo;
        // Strings are immutable in Java, so sharing these references between original and clone
        // lets neither change the other's text.
        ac.strLastName        = strLastName;
        ac.strFirstName       = strFirstName;
        // Birthday, last-modified date and authorisation info are copied through their own clone()
        // calls rather than by sharing the reference.
        ac.dtBirthday         = dtBirthday.clone();
        ac.strTitle           = strTitle;
        ac.strOrg             = strOrg;
        ac.strOrg2            = strOrg2;
        ac.strDepartment      = strDepartment;
        ac.strPosition        = strPosition;
        ac.strStreet          = strStreet;
        ac.strBuilding        = strBuilding;
        ac.strCity            = strCity;
        ac.strZipcode         = strZipcode;
        ac.strCountry         = strCountry;
        ac.strTel             = strTel;
        ac.strFax             = strFax;
        ac.strMobile          = strMobile;
        ac.strEMail           = strEMail;
        ac.strUrl             = strUrl;
        ac.strMessengers      = strMessengers;
        ac.strFormOfAddress   = strFormOfAddress;
        ac.imageId            = imageId;
        // The icon is not cloned: original and copy point to the same ImageIcon.
        ac.imageIcon          = imageIcon;
        ac.strNote            = strNote;
        ac.lCategory          = lCategory;
        ac.dtLastModified     = dtLastModified.clone();
        ac.fDeleted           = fDeleted;
        ac.cCode              = cCode;
        ac.ai                 = ai.clone();

        // Returned as Object to match the signature of Object.clone, so callers cast the result to
        // AddrDataset.
        return ac;
    }

    /**
    * Gibt den übergebenen String als decodiert, bzw. NICHT decodiert zurück. Dies
    * geshieht in Abhängigkeit vom kodierungsCode 
    *
    * @param s Zu Decodierende Daten
    * @return decodierte, bzw. nicht decodierte Daten
    */
    private static String decodeField(String s, char kodierungsCode) {
        // The zero char means the field was stored without URL encoding, so the text is returned
        // as it is.
        if(kodierungsCode == '\0') {
            return s;
        }
        else {
            try {
                    // Turns '+' into a space and %XX escapes into UTF-8 bytes, so "Gr%C3%BCn+Weg"
                    // becomes "Grün Weg".
                    return URLDecoder.decode(s, "UTF-8");
                }
            catch(Exception e) {
                // A malformed escape such as a lone '%' makes the decoder throw; the raw text is
                // then kept instead of failing the whole record.
                return s;
            }
        }
    }

    /* CONSTRUCTOR 4 ***********************************************************/
    /**
    * Erzeugt einen Adressen-Datensatz-Container aus einem Standard-VCard-String.
    */
    public AddrDataset(String strDataset, boolean DUMMY_VALUE) {
        // The boolean parameter is never read; it only separates this overload from the XML
        // constructor, which takes a double.
        Coder code = new Coder();
        propertyData = PropertyData.getInstance();
        // Lines are split on '\n' only; StringTokenizer drops empty lines, and a '\r' from CRLF
        // line ends stays at the end of each token.
        StringTokenizer st = new StringTokenizer(strDataset , "\n");
        String strHelp;
        // iPhase is the case number where the scan for the next line starts; it carries over
        // between lines, so keys in the expected order each match on the first scan.
        int iPhase = 0;
        // fAgain stays true while the current line still needs scanning; a match or a second
        // failed scan sets it to false.
        boolean fAgain;

        // Alles auf Default-Werte setzen
        initDefaults();

        while (st.hasMoreElements()) {
            // Each token is one KEY:value line; keys are matched with startsWith, and each case
            // cuts the value off at the fixed length of its key.
            String strToken = st.nextToken().toString();
            fAgain = true;
            // iPass counts scans for this line: the first runs from iPhase to the last case, the
            // second, if needed, from case 0.
            int iPass = 1;
            // Ein gefundenes Element beendet die Suche fuer diese Zeile
            while(fAgain) {

                // The switch falls through: a case that does not match sets iPhase to its own
                // number and drops into the next case. After a match iPhase equals the matched
                // case, so the next line starts there. Example: with iPhase 6, a FIRSTNAME line
                // fails the LASTNAME test at case 6 and matches at case 7, leaving iPhase at 7.
                switch (iPhase++) {
                    case 0:
                        // Case 0 sets no iPhase of its own; the post-increment already left it at
                        // 1, so a matched BEGIN line moves the next scan to the VERSION case.
                        if (strToken.startsWith("BEGIN:VCARD")) {
                            fAgain = false;
                            break;
                        }

                    case 1:
                        iPhase = 1;
                        // The version value is only recognised, not stored.
                        if (strToken.startsWith("VERSION:")) {
                            fAgain = false;
                            break;
                        }

                    // Codes setzen
                    case 2:
                        iPhase = 2;
                        // cCode applies only to lines read after this one, because decodeField
                        // uses the value cCode has at the moment each line is handled. An empty
                        // value leaves cCode unchanged; a non-numeric one throws
                        // NumberFormatException out of the constructor.
                        if (strToken.startsWith("CODE:")) {
                            strHelp = strToken.substring(5);
                            if (strHelp.length() > 0) {
                                // The cast turns "1" into the char with value 1, not into the
                                // digit '1'.
                                cCode = (char)Integer.parseInt(strHelp);
                            }
                            fAgain = false;
                            break;
                        }

                    // Id
                    case 3:
                        iPhase = 3;
                        if (strToken.startsWith("UID:")) {
                            // Overwrites the unique id from initDefaults. As with the other
                            // numeric keys except ACCESS, a value Long.parseLong cannot read
                            // throws NumberFormatException out of the constructor.
                            lUId = Long.parseLong(strToken.substring(4));
                            fAgain = false;
                            break;
                        }

                    // OwnerId
                    case 4:
                        iPhase = 4;
                        if (strToken.startsWith("OWNERID:")) {
                            // OWNERID and CREATORID replace the current-user ids set by
                            // initDefaults.
                            lOwnerId = Long.parseLong(strToken.substring(8));
                            fAgain = false;
                            break;
                        }

                    // CreatorId
                    case 5:
                        iPhase = 5;
                        if (strToken.startsWith("CREATORID:")) {
                            lCreatorId = Long.parseLong(strToken.substring(10));
                            fAgain = false;
                            break;
                        }

                    // Nachname
                    case 6:
                        iPhase = 6;
                        if (strToken.startsWith("LASTNAME:")) {
                            // Decoded only if a CODE line with a non-zero value came earlier in
                            // the text.
                            strLastName = decodeField(strToken.substring(9), cCode);
                            fAgain = false;
                            break;
                        }

                    // Vorname
                    case 7:
                        iPhase = 7;
                        if (strToken.startsWith("FIRSTNAME:")) {
                            strFirstName = decodeField(strToken.substring(10), cCode);
                            fAgain = false;
                            break;
                        }

                    // Geburtstag
                    case 8:
                        iPhase = 8;
                        if (strToken.startsWith("BIRTHDAY:")) {
                            strHelp = strToken.substring(9);
                            // Expects an eight-digit date, the same as the first eight timestamp
                            // characters written by getDatasetAsVCard.
                            dtBirthday = new DateTime(strHelp, DateTime.FMT_YYYYMMDD);
                            fAgain = false;
                            break;
                        }

                    // Titel
                    case 9:
                        iPhase = 9;
                        if (strToken.startsWith("TITLE:")) {
                            strTitle = decodeField(strToken.substring(6), cCode);
                            fAgain = false;
                            break;
                        }

                    // Organisation 1 
                    case 10:
                        iPhase = 10;
                        if (strToken.startsWith("ORG1:")) {
                            strOrg = decodeField(strToken.substring(5),cCode);
                            fAgain = false;
                            break;
                        }

                    // Organisation 2
                    case 11:
                        iPhase = 11;
                        if (strToken.startsWith("ORG2:")) {
                            strOrg2 = decodeField(strToken.substring(5),cCode);
                            fAgain = false;
                            break;
                        }

                    // Abteilung 
                    case 12:
                        iPhase = 12;
                        if (strToken.startsWith("DEPARTMENT:")) {
                            strDepartment = decodeField(strToken.substring(11),cCode);
                            fAgain = false;
                            break;
                        }

                    // Berufsbezeichnung
                    case 13:
                        iPhase = 13;
                        if (strToken.startsWith("OCCUPOSITION:")) {
                            strPosition = decodeField(strToken.substring(13),cCode);
                            fAgain = false;
                            break;
                        }

                    // Straße
                    case 14:
                        iPhase = 14;
                        if (strToken.startsWith("ADDRESS1:")) {
                        	// Adress-Zeile1 wird auf alle Fälle decodiert
                            strStreet = decodeUrl(strToken.substring(9));
                            fAgain = false;
                            break;
                        }

                    // Adresszeile2 (Gebäude)
                    case 15:
                        iPhase = 15;
                        if (strToken.startsWith("ADDRESS2:")) {
                            strBuilding = decodeField(strToken.substring(9),cCode);
                            fAgain = false;
                            break;
                        }

                    // Ort
                    case 16:
                        iPhase = 16;
                        if (strToken.startsWith("CITY:")) {
                            strCity = decodeField(strToken.substring(5),cCode);
                            fAgain = false;
                            break;
                        }

                    // PLZ
                    case 17:
                        iPhase = 17;
                        if (strToken.startsWith("ZIPCODE:")) {
                            // Zip code and the phone, fax and mobile numbers are taken as raw
                            // text, never decoded, matching getDatasetAsVCard, which writes them
                            // unencoded.
                            strZipcode = new String(strToken.substring(8));
                            fAgain = false;
                            break;
                        }

                    // Country (Land)
                    case 18:
                        iPhase = 18;
                        if (strToken.startsWith("COUNTRY:")) {
                            strCountry = decodeField(strToken.substring(8), cCode);
                            fAgain = false;
                            break;
                        }

                    // Telefon
                    case 19:
                        iPhase = 19;
                        if (strToken.startsWith("PHONE1:")) {
                            strTel = new String(strToken.substring(7));
                            fAgain = false;
                            break;
                        }

                    // Fax
                    case 20:
                        iPhase = 20;
                        if (strToken.startsWith("FAX:")) {
                            strFax = new String(strToken.substring(4));
                            fAgain = false;
                            break;
                        }

                    // Mobiltelefon
                    case 21:
                        iPhase = 21;
                        if (strToken.startsWith("MOBILE:")) {
                            strMobile = new String(strToken.substring(7));
                            fAgain = false;
                            break;
                        }

                    // Mailadresse
                    case 22:
                        iPhase = 22;
                        if (strToken.startsWith("EMAIL:")) {
                            strEMail = decodeField(strToken.substring(6),cCode);
                            fAgain = false;
                            break;
                        }

                    // URL
                    case 23:
                        iPhase = 23;
                        if (strToken.startsWith("URL:")) {
                            strUrl = decodeField(strToken.substring(4), cCode);
                            fAgain = false;
                            break;
                        }

                    // Messageing-Gateway
                    case 24:
                        iPhase = 24;
                        if (strToken.startsWith("MESSENGERS:")) {
                            strMessengers = decodeField(strToken.substring(11), cCode);
                            fAgain = false;
                            break;
                        }

                    // Briefanrede
                    case 25:
                        iPhase = 25;
                        if (strToken.startsWith("FORMOFADDR:")) {
                            strFormOfAddress = decodeField(strToken.substring(11), cCode);
                            fAgain = false;
                            break;
                        }

                    // BildId
                    case 26:
                        iPhase = 26;
                        if (strToken.startsWith("IMAGEID:")) {
                            // Without an IMAGEID line the value stays at -1 from initDefaults.
                            imageId = Long.parseLong(strToken.substring(8));
                            fAgain = false;
                            break;
                        }

                    // Notiz
                    case 27:
                        iPhase = 27;
                        if (strToken.startsWith("NOTE:")) {
                        	// The note is URL-decoded in both branches: with cCode '\0' through
                        	// the one-argument URLDecoder.decode, which uses the platform default
                        	// charset, otherwise through decodeField with UTF-8.
                        	if (cCode == '\0') {
                        		strNote = URLDecoder.decode(strToken.substring(5));
                        	}
                        	else {
                        		strNote = decodeField(strToken.substring(5), cCode);
                        	}
                            fAgain = false;
                            break;
                        }

                    // Kategorie
                    case 28:
                        iPhase = 28;
                        if (strToken.startsWith("CATEGORY:")) {
                            lCategory = Long.parseLong(strToken.substring(9));
                            fAgain = false;
                            break;
                        }

                    // Access-Informationen einholen
                    case 29:
                        iPhase = 29;
                        if (strToken.startsWith("ACCESS:")) {
                            try {
                                // The int is narrowed to a byte, so "3" gives 3 while "300" wraps
                                // to 44; a non-numeric value lands in the catch.
                                ai.setAccess((byte)Integer.parseInt(strToken.substring(7)));
                            }
                            catch(Exception exc) {
                                // Bei einem Fehler wird der Zugriff auf 0 gesetzt
                                ai.setAccess((byte)0);
                            }
                            fAgain = false;
                            break;
                        }

                    // Zuletzt geaendert
                    case 30:
                        iPhase = 30;
                        if (strToken.startsWith("TIMESTAMP:")) {
                            strHelp = new String(strToken.substring(10));
                            // Without a TIMESTAMP line the new DateTime from initDefaults stays in
                            // place.
                            dtLastModified = new DateTime(strHelp, DateTime.FMT_YYYYMMDDHHMMSS);
                            fAgain = false;
                            break;
                        }

                    // Teilnehmer holen
                    case 31:
                        iPhase = 31;
                        if (strToken.startsWith("ATTENDEES:")) {
                            strHelp = strToken.substring(10);
                            // "5,7,9" gives a three-element array holding 5, 7 and 9; "5,,7" gives
                            // two elements because empty tokens are skipped, and an empty value
                            // gives a zero-length array.
                            StringTokenizer stAttendeesTokens = new StringTokenizer(strHelp, ",");
                            ai.setAttendees( new long[stAttendeesTokens.countTokens()]);
                            for(int i=0; i<ai.getAttendees().length; i++) {
                                ai.getAttendees()[i] = Long.parseLong(stAttendeesTokens.nextToken());
                            }
                            fAgain = false;
                            break;
                        }

                    // Gruppenid
                    case 32:
                        iPhase = 32;
                        if (strToken.startsWith("GROUPID:")) {
                            // GROUPID replaces any group id; getDatasetAsVCard only generates one
                            // while it is still 0.
                            lGroupId = Long.parseLong(strToken.substring(8));
                            fAgain = false;
                            break;
                        }

                    // Deletedflag
                    case 33:
                        iPhase = 33;
                        if (strToken.startsWith("DELETED:")) {
                            // getDatasetAsVCard writes true or false, so the ninth character is
                            // 't' or 'f'; "1" also counts as deleted. A line holding only
                            // "DELETED:" makes charAt(8) throw StringIndexOutOfBoundsException out
                            // of the constructor.
                            fDeleted = (strToken.charAt(8) == '1' || strToken.charAt(8) == 't');
                            fAgain = false;
                            break;
                        }

                     // Objekt Abschluss
                    case 34:
                        // iPhase 999 lies past every case, so after END the next line goes
                        // straight to default and is scanned again from case 0.
                        iPhase = 999;
                        if (strToken.startsWith("END:")) {
                            fAgain = false;
                            break;
                        }

                    // Noch nicht gefundene Elemente werden einmal von vorne gesucht
                    default:
                        // On the first pass, reaching default means no case from the starting
                        // phase onward matched, so the scan restarts at case 0 to catch keys that
                        // appear earlier than expected.
                        if(iPass == 1) {
                            iPass++;
                            // The break below only leaves the switch; fAgain is still true, so the
                            // while loop runs the switch again with iPhase 0.
                            iPhase = 0;
                        }
                        // Unbekannte Elemente werden nicht ausgewertet, es muss aber eine Meldung
                        // geloggt werden
                        else {
                            // The second pass failed too, so the line is skipped. iPhase was left
                            // at 999 by case 34, so the next line also starts with a full rescan.
                            fAgain = false;
                            if(warnUnknownElements) {      
                                logger.info("Warning in AddrDataset.AddrDataset(..): " +
                                		"Ignoring unknown element \"" + strToken + "\"");
                                // warnUnknownElements is static, so after this one message no
                                // instance logs another unknown element for the lifetime of the
                                // class.
                                warnUnknownElements = false;
                            }
                        }
                        break;
                }
            } // EOF while FAgain
        } // EOF while enummerator has more tokens
    } // EOF Constructor AddressContainer mit VCard


    /* CONSTRUCTOR 5 ***********************************************************/
    /**
    * Erzeugt einen Adressen-Datensatz-Container aus einem XML-String.
    */
    public AddrDataset(String strDataset, double DUMMY_VALUE) {
        Coder code = new Coder();
        propertyData = PropertyData.getInstance();

        // Alles auf Default-Werte setzen
        initDefaults();

        // Each element is looked up with getElementsByTagName, which searches the whole document,
        // and item(0) takes the first match. A missing element makes item(0) return null and the
        // following getTextContent throw NullPointerException; the catch below stops reading
        // there, so fields read earlier keep their values and the rest keep their defaults.
        try {
            Document document;
            // getBytes() uses the platform default charset; the URL-encoded text fields written by
            // toXML contain only ASCII characters.
            document = DOMHelper.parse( new ByteArrayInputStream(strDataset.getBytes() ) );

            // uId auslesen
            lUId = Long.parseLong(document.getElementsByTagName("uid").item(0).getTextContent());

            // OwnerId ausselsen
            lOwnerId = Long.parseLong(document.getElementsByTagName("ownerid").item(0).getTextContent());

            // GroupId auslesen
            lGroupId = Long.parseLong(document.getElementsByTagName("groupid").item(0).getTextContent());

            // CreatorId auslesen
            lCreatorId = Long.parseLong(document.getElementsByTagName("creatorid").item(0).getTextContent());

            // Customernumber auslesen
            strCustNo = URLDecoder.decode(document.getElementsByTagName("customerno").item(0).getTextContent(), "UTF-8");

            // Nachnamen auslesen
            strLastName = URLDecoder.decode(document.getElementsByTagName("lastname").item(0).getTextContent(), "UTF-8");

            // Vornamen auselsen
            strFirstName = URLDecoder.decode(document.getElementsByTagName("firstname").item(0).getTextContent(), "UTF-8");

            //Geburtstag auslesen
            dtBirthday = new DateTime(document.getElementsByTagName("birthday").item(0).getTextContent(), 8);

            // Titel auslesen
            strTitle = URLDecoder.decode(document.getElementsByTagName("title").item(0).getTextContent(), "UTF-8");

            // Organisation 1 auslesen
            strOrg = URLDecoder.decode(document.getElementsByTagName("organisation").item(0).getTextContent(), "UTF-8");

            // Organisation 2 auslesen
            strOrg2 = URLDecoder.decode(document.getElementsByTagName("organisation2").item(0).getTextContent(), "UTF-8");

            // Abteilung auselsen
            strDepartment = URLDecoder.decode(document.getElementsByTagName("department").item(0).getTextContent(), "UTF-8");

            // Berufsbezeichnung auslesen
            strPosition = URLDecoder.decode(document.getElementsByTagName("position").item(0).getTextContent(), "UTF-8");

            // Strasse auslesen
            strStreet = URLDecoder.decode(document.getElementsByTagName("street").item(0).getTextContent(), "UTF-8");

            //Ort ausselsen
            strCity = URLDecoder.decode(document.getElementsByTagName("city").item(0).getTextContent(), "UTF-8");

            //Postleitzahl auslesen
            strZipcode = URLDecoder.decode(document.getElementsByTagName("zipcode").item(0).getTextContent(), "UTF-8");

            //Land auselsen
            strCountry = URLDecoder.decode(document.getElementsByTagName("country").item(0).getTextContent(), "UTF-8");
           
            //Telefon auselsen
            strTel = URLDecoder.decode(document.getElementsByTagName("phone").item(0).getTextContent(), "UTF-8");
                              
            //Fax auselsen
            strFax = URLDecoder.decode(document.getElementsByTagName("fax").item(0).getTextContent(), "UTF-8");

            //Mobiltelefon auselsen
            strMobile = URLDecoder.decode(document.getElementsByTagName("mobile").item(0).getTextContent(), "UTF-8");

            //Email auselsen
            strEMail = URLDecoder.decode(document.getElementsByTagName("email").item(0).getTextContent(), "UTF-8");

            //URL auslesen
            strUrl = URLDecoder.decode(document.getElementsByTagName("url").item(0).getTextContent(), "UTF-8");

            //Messengers auselsen
            strMessengers = URLDecoder.decode(document.getElementsByTagName("messengers").item(0).getTextContent(), "UTF-8");

            //Anrede auselsen
            strFormOfAddress = URLDecoder.decode(document.getElementsByTagName("formofaddress").item(0).getTextContent(), "UTF-8");

            // Note auselsen
            strNote = URLDecoder.decode(document.getElementsByTagName("note").item(0).getTextContent(), "UTF-8");

            // Category auslesen
            lCategory = new Long(document.getElementsByTagName("category").item(0).getTextContent()).longValue();

            //Timestamp auslesen
            dtLastModified = new DateTime(document.getElementsByTagName("timestamp").item(0).getTextContent(), 7);

            //Authorisationinformationen auslesen
            ai.setAccess(Byte.parseByte( document.getElementsByTagName("access").item(0).getTextContent()));
        } catch (Exception ex) {
            // The exception is only printed together with the whole input text; it is not
            // rethrown, so the caller receives a partly filled record.
            System.err.println(ex.getMessage() + " in: " + strDataset
            );
        }
    } // EOF Constructor AddressContainer mit XML

  /**
  *  Methode, welche einen Wert des Datensatzes an dem jeweiligen Index liefert
  */
    public Object getColumnValue(int iCol) {
        switch(iCol) {
            // "x" marks a record shared with more than one attendee: attendees [5, 7] give "x",
            // while [5] gives an empty string.
            case COLUMN_GROUP : return ai.getAttendees().length > 1 ?    "x" : "";
            case COLUMN_IMAGE : return strOrg;
            case 2            : return strLastName;
            case 3            : return strFirstName;
            case 4            : return strStreet;
            case 5            : return strZipcode;
            case 6            : return strCity;
            case 7            : return strTel;
            case 8            : return strEMail;
            case HIDDENCOLUMN_CATEGORY : return new Long(lCategory);
            // Any index outside 0 to 9 yields null.
            default : return null;
        }
    } // EOF getColumnValue

    /**
    * Fragt die zuständige Berechtigungsklasse, ob die Änderung des Objekts möglich ist
    *
    * @return true, wenn der aktuelle Benutzer den Datensatz ändern darf, falls nicht false
    */
    public boolean canModify() {
        // Modification is allowed when the current user created the record or when the access
        // value is exactly 3. Example: creator 42, current user 17 and access 3 give true; the
        // same with access 1 gives false.
        if( (CurUser.getUserId() != lCreatorId) && (ai.getAccess() != 3) ) {
            return false;
        }

        return true;
    }

    /**
    * Kodiert einen String mittels URLEncoder.encode, wobei UTF-8 als cCode verwendet wird.
    *
    * @param value Zu encodierender String
    */
    private static String encodeUrl(String value) {
        try {
            // Spaces become '+', and characters other than letters, digits and a few marks become
            // UTF-8 %XX escapes, so "Grün Weg" becomes "Gr%C3%BCn+Weg"; this also keeps line
            // breaks out of the line-based vCard text.
            return URLEncoder.encode(value, "UTF-8");
        }
        catch(Exception exc) {
            // UTF-8 is supported by every Java platform, so the encoding name cannot fail; a null
            // value makes encode throw NullPointerException, which this catch turns into returning
            // null.
            return value;
        }
    }
    
    /**
    * Dekodiert einen String mittels URLDecoder.decode, wobei UTF-8 als cCode verwendet wird.
    *
    * @param value Zu decodierender String
    */
    private static String decodeUrl(String value) {
        try {
            // Reverses encodeUrl; the decoder throws IllegalArgumentException on malformed escapes
            // such as "%G1", and the catch then returns the text undecoded.
            return URLDecoder.decode(value, "UTF-8");
        }
        catch(Exception exc) {
            return value;
        }
    }

    /**
    * Verdoppelt Anführungszeichen für ein CSV-Feld in Anführungszeichen.
    *
    * @param value Feldinhalt
    */
    private static String escapeCsv(String value) {
        // Example: Say "Hi" becomes Say ""Hi"", so the quote survives inside the quoted CSV field.
        // null stays null, and StringBuffer.append then writes the text null.
        return value == null ? null : value.replace("\"", "\"\"");
    }


    /**
    * Liefert den kompletten Datensatz im Altalpha-vCard-Format als String
    *
    * @return Altalpha-vCard-Format als String
    */
    public String getDatasetAsVCard() {
        // The attendee list is joined with commas, so [5, 7, 9] gives "5,7,9". An empty list is
        // written as the current user's id alone, so the reader always gets at least one attendee.
        String comSeparatedAttendees = (ai.getAttendees().length == 0 ? CurUser.getUserId() : ai.getAttendees()[0]) + "";

        for( int i=1; i<ai.getAttendees().length; i++ ) {
            comSeparatedAttendees += "," + ai.getAttendees()[i];
        }

        // Wenn mehr als ein Attendee  -> Gruppe erstellen
        if ((ai.getAttendees().length > 1) && (lGroupId == 0)) {
            // Side effect on this instance: the first export of a record with several attendees
            // and no group id assigns a new unique group id, and later exports reuse it.
            lGroupId = Tools.getUniqueId();
        }

        // GROUPID sits far ahead in the reader's case order, so after it LASTNAME is found only on
        // a second scan from case 0; CODE, at case 2, also needs that second scan. Owner and
        // creator are always the current user, DELETED is always false and CODE always 1; customer
        // number and timestamp are not written. Zip code, phone, fax, mobile, URL and messengers
        // go out without URL encoding.
        return new String("BEGIN:VCARD\n" +
                          "VERSION:3.0\n" +
                          "UID:"          + lUId                              + "\n" +
                          "OWNERID:"      + CurUser.getUserId() + "\n" +
                          "CREATORID:"    + CurUser.getUserId() + "\n" +
                          "GROUPID:"      + lGroupId                          + "\n" +
                          "LASTNAME:"     + encodeUrl(strLastName)            + "\n" +
                          "FIRSTNAME:"    + encodeUrl(strFirstName)           + "\n" +
                          "BIRTHDAY:"     + dtBirthday.getAsTimestamp().substring(0,8)+"\n"+
                          "TITLE:"        + encodeUrl(strTitle)               + "\n" +
                          "ORG1:"         + encodeUrl(strOrg)                 + "\n" +
                          "ORG2:"         + encodeUrl(strOrg2)                + "\n" +
                          "DEPARTMENT:"   + encodeUrl(strDepartment)          + "\n" +
                          "OCCUPOSITION:" + encodeUrl(strPosition)            + "\n" +
                          "ADDRESS1:"     + encodeUrl(strStreet)              + "\n" +
                          "ADDRESS2:"     + encodeUrl(strBuilding)            + "\n" +
                          "CITY:"         + encodeUrl(strCity)                + "\n" +
                          "ZIPCODE:"      + strZipcode                        + "\n" +
                          "COUNTRY:"      + encodeUrl(strCountry)             + "\n" +
                          "PHONE1:"       + strTel                            + "\n" +
                          "FAX:"          + strFax                            + "\n" +
                          "MOBILE:"       + strMobile                         + "\n" +
                          "EMAIL:"        + encodeUrl(strEMail)               + "\n" +
                          "URL:"          + strUrl                            + "\n" +
                          "MESSENGERS:"   + strMessengers                     + "\n" +
                          "FORMOFADDR:"   + encodeUrl(strFormOfAddress)       + "\n" +
                          "IMAGEID:"      + imageId                           + "\n" +
                          "NOTE:"         + encodeUrl(strNote)                + "\n" +
                          "CATEGORY:"     + lCategory                         + "\n" +
                          "ACCESS:"       + ai.getAccess()                        + "\n" +
                          "ATTENDEES:"    + comSeparatedAttendees             + "\n" +
                          "DELETED:"      + false                             + "\n" +
                          "CODE:"         + 1                                 + "\n" +
                          "END:VCARD\n");
    } // EOF getDatasetAsVCard


    /**
    * Liefert die erste Zeile im Falle eines CSV-Exports
    * 
    * @return String mit der ersten Dateizeile der CSV-Datei
    */
    public static String getCSVHeader() {
        // Thirty quoted column names, in the same order as the fields getCSVDataset appends; a
        // column added to one must be added to the other at the same position.
        return 	 "\"UID\",\"OWNERID\",\"GROUPID\",\"CUSTNO\",\"LASTNAME\",\"FIRSTNAME\",\"BIRTHDAY\"," + 
        		 "\"TITLE\",\"ORG1\",\"ORG2\",\"DEPARTMENT\",\"POSITION\",\"ADDRESS1\",\"ADDRESS2\"," +
        		 "\"CITY\",\"ZIPCODE\",\"COUNTRY\",\"PHONE1\",\"FAX\",\"MOBILE\",\"EMAIL\",\"URL\"," +
        		 "\"MESSENGERS\",\"FORMOFADDR\",\"NOTE\",\"CATEGORY\",\"ACCESS\",\"TIMESTAMP\"," +
        		 "\"DELETED\",\"CODE\"\n";
    }

    
    /**
    * Liefert den kompletten Datensatz als CSV-String zurück.
    * 
    * @return Kompletter Datensatz als CSV-String
    */
    public String getCSVDataset() {
        // Every value is wrapped in double quotes and followed by a comma, the last by a newline
        // instead. Text fields pass through escapeCsv; numbers, dates and the deleted flag are
        // appended as they are.
        StringBuffer strbAppointment = new StringBuffer();
        
        strbAppointment.append('\"');
        strbAppointment.append(lUId);
        strbAppointment.append("\",");

        strbAppointment.append('\"');
        strbAppointment.append(lOwnerId);
        strbAppointment.append("\",");

        strbAppointment.append('\"');
        strbAppointment.append(lGroupId);
        strbAppointment.append("\",");

        strbAppointment.append('\"');
        strbAppointment.append(escapeCsv(strCustNo));
        strbAppointment.append("\",");

        strbAppointment.append('\"');
        strbAppointment.append(escapeCsv(strLastName));
        strbAppointment.append("\",");

        strbAppointment.append('\"');
        strbAppointment.append(escapeCsv(strFirstName));
        strbAppointment.append("\",");

        strbAppointment.append('\"');
        // The CSV carries the full birthday timestamp, unlike the vCard text, which keeps only its
        // first eight characters.
        strbAppointment.append(dtBirthday.getAsTimestamp());
        strbAppointment.append("\",");

        strbAppointment.append('\"');
        strbAppointment.append(escapeCsv(strTitle));
        strbAppointment.append("\",");

        strbAppointment.append('\"');
        strbAppointment.append(escapeCsv(strOrg));
        strbAppointment.append("\",");

        strbAppointment.append('\"');
        strbAppointment.append(escapeCsv(strOrg2));
        strbAppointment.append("\",");

        strbAppointment.append('\"');
        strbAppointment.append(escapeCsv(strDepartment));
        strbAppointment.append("\",");

        strbAppointment.append('\"');
        strbAppointment.append(escapeCsv(strPosition));
        strbAppointment.append("\",");

        strbAppointment.append('\"');
        strbAppointment.append(escapeCsv(strStreet));
        strbAppointment.append("\",");

        strbAppointment.append('\"');
        strbAppointment.append(escapeCsv(strBuilding));
        strbAppointment.append("\",");

        strbAppointment.append('\"');
        strbAppointment.append(escapeCsv(strCity));
        strbAppointment.append("\",");

        strbAppointment.append('\"');
        strbAppointment.append(escapeCsv(strZipcode));
        strbAppointment.append("\",");

        strbAppointment.append('\"');
        strbAppointment.append(escapeCsv(strCountry));
        strbAppointment.append("\",");

        strbAppointment.append('\"');
        strbAppointment.append(escapeCsv(strTel));
        strbAppointment.append("\",");

        strbAppointment.append('\"');
        strbAppointment.append(escapeCsv(strFax));
        strbAppointment.append("\",");

        strbAppointment.append('\"');
        strbAppointment.append(escapeCsv(strMobile));
        strbAppointment.append("\",");

        strbAppointment.append('\"');
        strbAppointment.append(escapeCsv(strEMail));
        strbAppointment.append("\",");

        strbAppointment.append('\"');
        strbAppointment.append(escapeCsv(strUrl));
        strbAppointment.append("\",");

        strbAppointment.append('\"');
        strbAppointment.append(escapeCsv(strMessengers));
        strbAppointment.append("\",");

        strbAppointment.append('\"');
        strbAppointment.append(escapeCsv(strFormOfAddress));
        strbAppointment.append("\",");

        strbAppointment.append('\"');
        strbAppointment.append(escapeCsv(strNote));
        strbAppointment.append("\",");

        strbAppointment.append('\"');
        strbAppointment.append(lCategory);
        strbAppointment.append("\",");

        strbAppointment.append('\"');
        strbAppointment.append(ai.getAccess());
        strbAppointment.append("\",");

        strbAppointment.append('\"');
        strbAppointment.append(dtLastModified.getAsTimestamp());
        strbAppointment.append("\",");

        strbAppointment.append('\"');
        // Appended as the text true or false.
        strbAppointment.append(fDeleted);
        strbAppointment.append("\",");

        strbAppointment.append('\"');
        // Char arithmetic turns the code into a digit: 0 gives '0' and 1 gives '1', while values
        // from 10 up give non-digit characters, 10 giving ':'.
        strbAppointment.append( (char)(cCode + '0') );
        // The last field closes the row with a newline instead of a comma.
        strbAppointment.append("\"\n");

        return strbAppointment.toString();
    }


    //////////////////////////////////////////////////////////////////////////////////////////////
    /**
    * Name: initDefaults <BR>
    * <BR>
    * Initialisiert die Adresse mit Gruppendaten und trägt standardmäßig den Benutzer als
    * Benutzer ein
    */
    private void initDefaults() {
        // A fresh unique id for each construction; constructors and clone that know the real id
        // overwrite it afterwards.
        lUId             = Tools.getUniqueId();
        // Creator and owner default to the logged-in user, the same id canModify checks against
        // lCreatorId.
        lCreatorId       = CurUser.getUserId();
        lOwnerId         = CurUser.getUserId();
        dtLastModified   = new DateTime();

        // Authorisationsinformationen erstellen
        ai = new AuthorisationInfo();

        // Teilnehmer holen
        String defaultGroupId = propertyData.getProperty("address", "DefaultGroup","");
        long[] attendees;
        // An empty DefaultGroup property makes the current user the only attendee.
        if(defaultGroupId.length() == 0) {
            attendees = new long[1];
            attendees[0] = CurUser.getUserId();
        }
        else {
            GroupData groupData = GroupData.getInstance();
            // The property holds a group id as decimal text; a non-numeric value throws
            // NumberFormatException out of whichever constructor called initDefaults. Otherwise
            // every member id of that group becomes an attendee.
            attendees  = groupData.getGroup(Long.parseLong(defaultGroupId)).getMemberIds();
        }
        ai.setAttendees(attendees);

        // Same starting value as the field initializer.
        imageId = -1;
    } // EOF initDefaults()
    //////////////////////////////////////////////////////////////////////////////////////////////
    /**
    * Name: getAddressPassDataset <BR>
    * <BR>
    * Erstellt aus diesem Datensatz einen AddressPassDataset.
    *
    *
    * @return AddressPassDataset Entsprechende Instanz der Klasse
    */
    public AddressPassDataset getAddressPassDataset() {
        // Copies ids, texts, category, access and last-modified date. Birthday, customer number,
        // department, position, image id, attendees, deleted flag and code are not passed on.
        AddressPassDataset ap = new AddressPassDataset();

        ap.setOwnerId(lOwnerId);
        ap.setCreatorId(lCreatorId);
        ap.setUId(lUId);
        ap.setGroupId(lGroupId);

        ap.setLastName    (strLastName);
        ap.setFirstName   (strFirstName);
        ap.setTitle       (strTitle);
        ap.setOrg         (strOrg);
        ap.setOrg2        (strOrg2);
        ap.setStreet      (strStreet);
        ap.setBuilding    (strBuilding);
        ap.setCity        (strCity);
        ap.setZipcode     (strZipcode);
        ap.setCountry     (strCountry);
        ap.setTel         (strTel);
        ap.setFax         (strFax);
        ap.setMobile      (strMobile);
        ap.setEMail       (strEMail);
        ap.setURL         (strUrl);
        ap.setMessengers  (strMessengers);
        ap.setFormOfAddress(strFormOfAddress);
        ap.setNote        (strNote);
        ap.setCategory    (lCategory);
        ap.setAccess      (ai.getAccess());
        ap.setLastModified(dtLastModified);

        return ap;
    } // EOF getAddressPassDataset
    //////////////////////////////////////////////////////////////////////////////////////////////
    /**
    * MultiLine-Status angegeben, damit ein String zurückgeliefert wird, der die Adresse
    * in vorbeschriebener Form für das Adress-Label besitzt. Das Ergebnis wird als String
    * zurückgegeben
    *
    * @param fMultiline  True, wenn der Adress-String in mehreren Zeilen augegeben werden soll
    *
    * @return Adresse als String zurückgeliefert
    */
    public String getAddrString(boolean fMultiline) {
        StringBuffer strbAddrString = new StringBuffer();

        // Multiline output uses the system line separator between parts; single-line output uses
        // ", ".
        String lineSeparator = fMultiline ? System.getProperty("line.separator") : ", ";

        // Each part is added only when non-empty, followed by the separator. Example in
        // single-line mode: organisation "Org", first name "F", last name "L", street "Hauptstr.
        // 1", zip "12345", city "Stadt" and nothing else give "Org, F L, Hauptstr. 1, 12345 Stadt,
        // " with a trailing separator.
        if (strOrg.length()>0) {
            strbAddrString.append(strOrg);
            strbAddrString.append(lineSeparator);
        }

        if (strOrg2.length()>0) {
            strbAddrString.append(strOrg2);
            strbAddrString.append(lineSeparator);
        }

        if (strDepartment.length()>0) {
            strbAddrString.append(strDepartment);
            strbAddrString.append(lineSeparator);
        }

        if (strFirstName.length()>0) {
            strbAddrString.append(strFirstName);
            // The space follows the first name even when the last name is empty, leaving a
            // trailing space on that line.
            strbAddrString.append(' ');
        }

        if (strLastName.length()>0) {
            strbAddrString.append(strLastName);
        }

        // The name line always ends with a separator, so empty names still produce an empty line
        // in multiline mode.
        strbAddrString.append(lineSeparator);

        if (strStreet.length()>0) {
            strbAddrString.append(strStreet);
            strbAddrString.append(lineSeparator);
        }

        // City is printed only together with a non-empty zip code; a city without a zip code is
        // left out.
        if (strZipcode.length()>0) {
            strbAddrString.append(strZipcode);
            strbAddrString.append(' ');
            strbAddrString.append(strCity);
            strbAddrString.append(lineSeparator);
        }

        if (strCountry.length()>0) {
            strbAddrString.append(strCountry);
            strbAddrString.append(lineSeparator);
        }

        return strbAddrString.toString();
    } // EOF getAddrString

    /**
    * Erzeugt das VO als XML String.
    *
    * @return String
    */
    public String toXML() {

        // One element per line; strBuilding, imageId, fDeleted and cCode get no element here, and
        // the XML constructor reads none of them.
        StringBuffer xml = new StringBuffer();

        String separator = "\n";

       // The try covers the UTF-8 encode calls; UTF-8 is always available, but should the
       // exception occur, the whole result is an empty string.
       try {
            xml.append("<uid>");
            xml.append(lUId);
            xml.append("</uid>");
            xml.append(separator);

            xml.append("<ownerid>");
            xml.append(lOwnerId);
            xml.append("</ownerid>");
            xml.append(separator);

            xml.append("<groupid>");
            xml.append(lGroupId);
            xml.append("</groupid>");
            xml.append(separator);

            xml.append("<creatorid>");
            xml.append(lCreatorId);
            xml.append("</creatorid>");
            xml.append(separator);

            xml.append("<customerno>");
            // URL encoding also escapes '<', '>' and '&' as %3C, %3E and %26, so field text cannot
            // break the XML markup; the XML constructor decodes each value with UTF-8 again.
            xml.append(URLEncoder.encode(strCustNo,"UTF-8"));
            xml.append("</customerno>");
            xml.append(separator);

            xml.append("<lastname>");
            xml.append(URLEncoder.encode(strLastName, "UTF-8"));
            xml.append("</lastname>");
            xml.append(separator);

            xml.append("<firstname>");
            xml.append(URLEncoder.encode(strFirstName, "UTF-8"));
            xml.append("</firstname>");
            xml.append(separator);

            xml.append("<birthday>" );
            // The birthday is formatted with FMT_YYYYMMDD.
            xml.append(dtBirthday.toString(DateTime.FMT_YYYYMMDD));
            xml.append("</birthday>");
            xml.append(separator);

            xml.append("<title>");
            xml.append(URLEncoder.encode(strTitle, "UTF-8"));
            xml.append("</title>");
            xml.append(separator);

            xml.append("<organisation>");
            xml.append(URLEncoder.encode(strOrg,"UTF-8"));
            xml.append("</organisation>");
            xml.append(separator);

            xml.append("<organisation2>");
            xml.append(URLEncoder.encode(strOrg2, "UTF-8"));
            xml.append("</organisation2>");
            xml.append(separator);

            xml.append("<department>");
            xml.append(URLEncoder.encode(strDepartment, "UTF-8"));
            xml.append("</department>");
            xml.append(separator);

            xml.append("<position>");
            xml.append(URLEncoder.encode(strPosition, "UTF-8"));
            xml.append("</position>");
            xml.append(separator);

            xml.append("<street>");
            xml.append(URLEncoder.encode(strStreet, "UTF-8"));
            xml.append("</street>");
            xml.append(separator);

            xml.append("<city>");
            xml.append(URLEncoder.encode(strCity, "UTF-8"));
            xml.append("</city>");
            xml.append(separator);

            xml.append("<zipcode>");
            xml.append(URLEncoder.encode(strZipcode, "UTF-8"));
            xml.append("</zipcode>");
            xml.append(separator);

            xml.append("<country>");
            xml.append(URLEncoder.encode(strCountry, "UTF-8"));
            xml.append("</country>");
            xml.append(separator);

            xml.append("<phone>");
            xml.append(URLEncoder.encode(strTel, "UTF-8"));
            xml.append("</phone>");
            xml.append(separator);

            xml.append("<fax>");
            xml.append(URLEncoder.encode(strFax, "UTF-8"));
            xml.append("</fax>");
            xml.append(separator);

            xml.append("<mobile>");
            xml.append(URLEncoder.encode(strMobile, "UTF-8"));
            xml.append("</mobile>");
            xml.append(separator);

            xml.append("<email>");
            xml.append(URLEncoder.encode(strEMail, "UTF-8"));
            xml.append("</email>");
            xml.append(separator);

            xml.append("<url>");
            xml.append(URLEncoder.encode(strUrl, "UTF-8"));
            xml.append("</url>");
            xml.append(separator);

            xml.append("<messengers>");
            xml.append(URLEncoder.encode(strMessengers, "UTF-8"));
            xml.append("</messengers>");
            xml.append(separator);

            xml.append("<formofaddress>");
            xml.append(URLEncoder.encode(strFormOfAddress, "UTF-8"));
            xml.append("</formofaddress>");
            xml.append(separator);

            xml.append("<note>");
            xml.append(URLEncoder.encode(strNote, "UTF-8"));
            xml.append("</note>");
            xml.append(separator);

            xml.append("<category>");
            // Numeric ids and the category are written as plain decimal text.
            xml.append(lCategory);
            xml.append("</category>");
            xml.append(separator);

            xml.append("<timestamp>");
            xml.append(dtLastModified.getAsTimestamp());
            xml.append("</timestamp>");
            xml.append(separator);

            xml.append("<authorisationinfo>");
            xml.append(separator);
            // The authorisation data is nested as whatever AuthorisationInfo.toXML produces; the
            // XML constructor looks up the access value by tag name anywhere in the document.
            xml.append(ai.toXML());
            xml.append("</authorisationinfo>");
            xml.append(separator);

        } 
        catch(UnsupportedEncodingException ueEx) {
        	ueEx.printStackTrace();
            return "";
        }

        return xml.toString();
    }

    /**
     * Returns the imageId.
     * @return long
     */
    public long getImageId() {
        return imageId;
    }

    /**
     * Sets the imageId.
     * @param imageId The imageId to set
     */
    public void setImageId(long imageId) {
        // Only getDatasetAsVCard writes this id, as its IMAGEID line.
        this.imageId = imageId;
    }

    /**
     * Returns the imageIcon.
     * @return ImageIcon
     */
    public ImageIcon getImageIcon() {
        return imageIcon;
    }

    /**
     * Sets the imageIcon.
     * @param imageIcon The imageIcon to set
     */
    public void setImageIcon(ImageIcon imageIcon) {
        // The icon lives only in memory; no output method writes it.
        this.imageIcon = imageIcon;
    }

} // EOF CLASS AddrDataset
