/*
 * Holds one user's account record and converts it to and from a line-based VUSER text form, and
 * can also fill a few fields from an XML string. Every constructor runs setDefaults, so any field
 * the input does not supply keeps its default. Access rights live in one 64-bit mask: the plugin
 * methods test or change a single bit by index, while hasPermission tests a whole mask.
 * encodeValue and decodeValue depend on cCode, which getDatasetAsVUser forces to '1' before
 * writing. The static maxUserId is shared by all instances and is raised by the VUSER parser.
 */
package com.galvavo.libalphasi._main.data;

import com.galvavo.libalphasi.IAlphaConstants;
import com.galvavo.libalphasi.PermissionConstants;
import com.galvavo.libalphasi.RuntimeInfo;
import com.galvavo.libsi.util.Coder;
import com.galvavo.libsi.util.Tools;
import com.galvavo.libsi.xml.DOMHelper;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.StringTokenizer;

import org.w3c.dom.Document;

/**
 * Data structure for the User data
 *
 *
 * Not necessarily thread-safe.
 *
 */
public class UserDataset implements  IAlphaConstants, PermissionConstants
{
    /**
     * String to be inserted in field strPassword when there is no password required or available.
     */
    public static final String      PWDUMMY         = "!_no-pw_!";
    public static final int         CSV             = 1;
    /**
     * Written into the VERSION line by getDatasetAsVUser, where it appears as "1.0".
     */
    public static final double      XML             = 1.0; // this is the data format version

    public static final int         COLUMN_USERID   = 1;

    /**
     * Column indexes understood by getColumnValue, which also handles the unnamed indexes 3 to 11.
     */
    public static final int         COL_ACTIVE      = 0;
    public static final int         COL_USERID      = 1;
    public static final int         COL_ADMIN       = 2;

// Password check options
    /**
     * Password does not expire.
     */
    public static final int             PWI_NEVER       = 0;
    /**
     * Password expires yearly.
     */
    public static final int             PWI_YEARLY      = 1;
    /**
     * Password expires half-yearly.
     */
    public static final int             PWI_HALFYEARLY  = 2;
    /**
     * Password expires quarterly.
     */
    public static final int             PWI_QUARTERLY   = 3;
    /**
     * Password expires monthly.
     */
    public static final int             PWI_MONTHLY     = 4;
    /**
     * Password expires weekly.
     */
    public static final int             PWI_WEEKLY      = 5;
    /**
     * Password expires daily.
     */
    public static final int             PWI_DAYLY       = 6;


// Error codes
    public static final int         ERR_NONE        = 0;
    public static final int         ERR_USER        = 1;
    public static final int         ERR_LASTNAME    = 2;
    public static final int         ERR_PASSWORD    = 3;
    public static final int         ERR_NUMLICENCES = 4;

    /**
     * Shared by all instances; the VUSER constructor raises it whenever it parses a larger UID, so
     * it only ever grows from 1000.
     */
    private static long             maxUserId   = 1000;

    public long         lClient;
    public long         lUserId;
    public long         lAdminId;
    public String       strUser;
    public String       strPassword;
    /** yyyyMMddHHmmss */
    public String       strPasswordExpires;
    /** yyyyMMddHHmmss */
    public String       strAccessExpires;
    
    /** Bitwise access rights */
    private long        permissions;        // Bitwise access rights
    private long        maxDataSize;        // in Bytes
    private int         maxSubUsers;        // Number of sub-users

    public String       strLastName;
    public String       strFirstName;
    public String       strEMail;
    public String       strNote;
    /**
     * Holds one of the PWI_ constants; setDefaults sets it to PWI_NEVER.
     */
    public int         nPwInterval;    // Password expires in ...
    public int         nNumLogins;
    public String       strFirstLogin;  // yyyyMMddHHmmss
    public String       strLastLogin;   // yyyyMMddHHmmss
    public boolean      fActive;
    public boolean      fDeleted;
    /**
     * '1' makes encodeValue and decodeValue apply UTF-8 URL encoding; any other value passes
     * strings through unchanged.
     */
    public char         cCode;          // Code page encoding


    public int          nErr;           // error code

    /**
     * Specialized constructor generating a new UserId.
     */
    public UserDataset()
    {
        // setDefaults runs last and sets these flags and cCode again, but it never touches
        // lUserId, so the generated id survives.
        fActive     = true;
        fDeleted    = false;

        cCode       = '1';
        nErr        = ERR_NONE;

        lUserId     = Tools.getUniqueId();

        setDefaults();
    }

    /**
     * Specialized constructor initializing all attributes with a VUser String.
     * Each line is matched starting at the element that matched last; an unmatched line
     * is tried once more from the beginning before it is ignored.
     */
    public UserDataset(String vUser, int nVersionDatabase)
    {
        // i is the index of the element matched last, f keeps the inner loop running for the
        // current line, and nV counts attempts at that line (1 = first try from i, 2 = retry from
        // the start).
        String token;
        StringTokenizer st = new StringTokenizer(vUser, "\n");

        int i=0, nV = 1;
        boolean f = false;
        setDefaults(); // set default values before parsing from +-String
        while (st.hasMoreElements())
        {
            token   = st.nextToken();
            // Each case either matches, clears f and breaks, or moves i on and falls through to
            // the next case. When case 99 misses too, control reaches default. On the first
            // attempt default resets i to 0 and loops again; on the second attempt the line is
            // reported and skipped. Example: after DELETED sets i to 20, a "CODE:..." line misses
            // cases 20 and 99, restarts at 0, and matches in case 2; a following "END:VUSER" then
            // falls through from case 2 to case 99.
            nV      = 1;
            f       = true;
            do
            {
                switch(i)
                {
                    case 0:
                        // A first line without BEGIN:VUSER is not rejected; matching simply
                        // continues with case 1.
                        if (token.startsWith("BEGIN:VUSER"))
                        { i = 1; f = false; break; }
                        i = 1;
                    case 1:
                        // The version value is not stored; the line is only consumed.
                        if (token.startsWith("VERSION:"))
                        { f = false; break; }
                        i = 2;
                    case 2:
                        if (token.startsWith("CODE:"))
                        { cCode = token.charAt(5); f = false; break; }
                        i = 3;
                    case 3:
                        if (token.startsWith("UID:"))
                        {
                            lUserId = Long.parseLong(token.substring(4));
                            // Raises the shared maxUserId; a smaller UID leaves it unchanged.
                            if (lUserId > maxUserId) maxUserId = lUserId;
                            f = false; break;
                        }
                        i = 4;
                    case 4:
                        if (token.startsWith("ADMINID:"))
                        { lAdminId = Long.parseLong(token.substring(8)); f = false; break; }
                        i = 5;
                    case 5:
                        if (token.startsWith("USERNAME:"))
                        { strUser = decodeValue(token.substring(9)); f = false; break; }
                        i = 6;
                    case 6:
                        if (token.startsWith("PWEXPIRES:"))
                        { strPasswordExpires = token.substring(10); f = false; break; }
                        i = 7;
                    case 7:
                        if (token.startsWith("PWINTERVAL:"))
                        { nPwInterval = Integer.parseInt(token.substring(11)); f = false; break; }
                        i = 8;
                    case 8:
                        if (token.startsWith("ACCESSEXPIRES:"))
                        { strAccessExpires = token.substring(14); f = false; break; }
                        i = 9;
                    case 9:
                        if (token.startsWith("PERMISSION:"))
                        {permissions =  Long.parseLong(token.substring(11)); f = false; break; }
                        i = 10;
                    case 10:
                        if (token.startsWith("MAXDATASIZE:"))
                        {maxDataSize =  Long.parseLong(token.substring(12)); f = false; break; }
                        i = 11;
                    case 11:
                        if (token.startsWith("MAXSUBUSERS:"))
                        {maxSubUsers =  Integer.parseInt(token.substring(12)); f = false; break; }
                        i = 12;
                    case 12:
                        if (token.startsWith("LASTNAME:"))
                        { strLastName = decodeValue(token.substring(9)); f = false; break; }
                        i = 13;
                    case 13:
                        if (token.startsWith("FIRSTNAME:"))
                        { strFirstName = decodeValue(token.substring(10)); f = false; break; }
                        i = 14;
                    case 14:
                        if (token.startsWith("NOTE:"))
                        {
                            // NOTE is always URL-decoded as UTF-8, whatever cCode holds.
                            strNote = token.substring(5); f = false;
                            try {
                                strNote = java.net.URLDecoder.decode(strNote, "UTF-8");
                            } catch (UnsupportedEncodingException ex) {
                                ex.printStackTrace();
                            }
                            break;
                        }
                        i = 15;
                    case 15:
                        if (token.startsWith("EMAIL:"))
                        { strEMail = java.net.URLDecoder.decode(token.substring(6)); f = false; break; }
                        i = 16;
                    case 16:
                        if (token.startsWith("NUMLOGINS:"))
                        { nNumLogins = Integer.parseInt(token.substring(10)); f = false; break; }
                        i = 17;
                    case 17:
                        if (token.startsWith("FIRSTLOGIN:"))
                        { strFirstLogin = token.substring(11); f = false; break; }
                        i = 18;
                    case 18:
                        if (token.startsWith("LASTLOGIN:"))
                        { strLastLogin = token.substring(10); f = false; break; }
                        i = 19;
                    case 19:
                        if (token.startsWith("ACTIVE:"))
                        { fActive = token.charAt(7) == '1' || token.charAt(7) == 't'; f = false; break; }
                        i = 20;
                    case 20:
                        if (token.startsWith("DELETED:"))
                        { fDeleted = token.charAt(8) == '1' || token.charAt(8) == 't'; f = false; break; }
                        i = 99;
                    case 99:
                        if (token.startsWith("END:VUSER"))
                        { f = false; break; }
                    default:
                        if(nV == 1)
                        {
                            nV++;
                            i = 0;
                        }
                        else
                        {
                            // A line that matches no case even after the restart is skipped. i
                            // then stays at 99, so the next line also starts at the END check and
                            // may need its own restart.
                            System.out.println("Warning in UserDataset(String): Ignoring unknown element \"" + token + "\"");
                            f = false;
                        }
                }
            } while(f);
        }
    } // end of constructor(String)

    /**
     * Create a new UserDataset and give it the values of an XML String.
     *
     * @param string The XML String.
     * @param nDataFormat
     */
    public UserDataset(String string, double nDataFormat)
    {
        // Only userid, loginname, adminid, permissions and accessexpires are read; everything else
        // keeps its default.
        setDefaults(); // set default values before parsing from +-String
        try {
            // getBytes without a charset uses the platform default encoding.
            ByteArrayInputStream inStream = new ByteArrayInputStream(string.getBytes());
            Document doc = DOMHelper.parse(inStream);

            // A missing tag makes item(0) return null, and the resulting exception lands in the
            // catch. Fields assigned before the failure keep their parsed values; the rest keep
            // their defaults.
            lUserId         = Long.parseLong(doc.getElementsByTagName("userid"       ).item(0).getTextContent());
            strUser         = URLDecoder.decode(doc.getElementsByTagName("loginname"    ).item(0).getTextContent(), "UTF-8");
            lAdminId        = Long.parseLong(doc.getElementsByTagName("adminid"      ).item(0).getTextContent());
            permissions     = Long.parseLong(doc.getElementsByTagName("permissions"  ).item(0).getTextContent());
            strAccessExpires= URLDecoder.decode(doc.getElementsByTagName("accessexpires").item(0).getTextContent(), "UTF-8");
        } catch(Exception e){
            System.err.println(e.getMessage() + " in: " + string);
        }
    }// end of constructor(String, double)

    /**
     * Get the UserDataset formatted as VUser String.
     */
    public String getDatasetAsVUser()
    {
        String ret;
        String pw = "";
        Coder coder = new Coder();
        coder.setZip(false);

        // A PASSWORD line is written only for a real password; null, empty or PWDUMMY leaves it
        // out.
        if(strPassword != null && strPassword.length() > 0 && !strPassword.equals(PWDUMMY))
        {
            // The key passed to Coder is built from strUser plus a fixed suffix, so reading the
            // line back needs the same user name.
            pw = "PASSWORD:"
            + new String(coder.encode(strPassword.getBytes(), (strUser + "-nOiTnEtXeWp").getBytes()))
            + "\n";
        }
        // Must be set before the encodeValue calls below, because they only URL-encode when cCode
        // is '1'.
        cCode = '1'; // always save URL-encoded
        // Lines are written in a slightly different order than the parser expects (EMAIL before
        // NOTE, CODE at the end). The parser still reads them through its single restart per line.
        // ADMINID and the login counters are not written.
        ret = "BEGIN:VUSER\n"
        + "VERSION:" + XML + "\n" + "UID:" + lUserId + "\n"
        + "USERNAME:" + encodeValue(strUser) + "\n"
        + pw
        + "PWEXPIRES:" + strPasswordExpires + "\n"
        + "PWINTERVAL:" + nPwInterval + "\n"
        + "ACCESSEXPIRES:" + strAccessExpires + "\n"
        + "PERMISSION:" + permissions + "\n"
        + "MAXDATASIZE:" + maxDataSize + "\n"
        + "MAXSUBUSERS:" + maxSubUsers + "\n"
        + "LASTNAME:" + encodeValue(strLastName) + "\n"
        + "FIRSTNAME:" + encodeValue(strFirstName) + "\n"
        + "EMAIL:" + encodeValue(strEMail) + "\n"
        + "NOTE:"	+ encodeValue(strNote) + "\n"
        + "ACTIVE:" + fActive + "\n"
        + "DELETED:" + fDeleted + "\n"
        + "CODE:" + (int) cCode + "\n"
        + "END:VUSER\n";
        return ret;
    }

    //################## Methods Rights ###################
    /**
     *	Has the user the defined rights
     */
    public boolean hasPluginPermission(int permission)
    {
        // The inactive check comes before the -1 and offline shortcuts, so an inactive user is
        // refused even for -1.
        if(!fActive) return false; // inactive users have no permissions
        if(permission == -1) return true; // -1: always permitted
        // In offline mode without offline data, every permission index is granted.
        if(RuntimeInfo.isOfflineMode() && !RuntimeInfo.isOfflineData()) return true;

        long bits;
        // Java keeps only the low six bits of a long shift count, so index 64 tests the same bit
        // as index 0. Example: permissions 10 (binary 1010) and index 3 give bits 8 and 10 & 8 =
        // 8, so the result is true; index 2 gives bits 4 and 10 & 4 = 0, so it is false.
        bits = 1L << permission;

        return (permissions & bits) == bits;
    }

    /**
     *	Give an user rights to a plugin
     *
     */
    public void setPluginPermission(int permission, boolean f)
    {
        // -1 is the "always permitted" marker in hasPluginPermission, so no bit is changed for it.
        if(permission == -1) return;

        if(f)
        {
            permissions |= (1L << permission);
        }
        else
        {
            // Clears only the chosen bit. Example: permissions 10 with index 1 gives 10 & ~2 = 8.
            permissions &= ~(1L << permission);
        }
    }

    public long getPermissions()
    {
        return permissions;
    }

    /**
     * All bits of the argument must be set. Example: with permissions 10, the argument 10 is true
     * and 12 is false (10 & 12 = 8); an argument of 0 is always true.
     */
    public boolean hasPermission(long permission)
    {
        return (permissions & permission) == permission;
    }

    public void setPermissions(long permission)
    {
        this.permissions = permission;
    }

    /**
     * Get the UserId.
     */
    public long getUserId()
    {
        return lUserId;
    }

    /**
     * Get the maximum number of sub-users, the current user (with the UserId returned by getUserId())
     * is permitted to create.
     */
    public int getMaxNumSubUsers()
    {
        return maxSubUsers;
    }

    public long getAdminId()
    {
        return lAdminId;
    }

    /**
     * Both name fields must be non-null; setDefaults makes them empty strings.
     */
    public String getName()
    {
		String name = strFirstName;
		// A space is added only when both parts are present. Example: "Ann" and "Lee" give "Ann
		// Lee", "Ann" and "" give "Ann", and two empty parts fall back to strUser.
		if(name.length() > 0 && strLastName.length() > 0) name += " ";
	    name += strLastName;
		if(name.length() == 0) name = strUser;
		return name;
    }

	/**
	 * Use this function especially for sorting.
	 */
	public String getLastFirstName()
	{
    	// Example: last name "Lee" and first name "Ann" give "Lee, Ann"; with no names at all,
    	// strUser is returned.
    	String name = strLastName;
		if(name.length() > 0 && strFirstName.length() > 0) name += ", ";
	    name += strFirstName;
	    if(name.length() == 0) name = strUser;
        return name;
	}

    /**
     * Returns a mix of types: Boolean for column 0, the user id as a String for column 1, Long for
     * column 2, Integer for column 9, and strings elsewhere. Any index outside 0 to 11 gives null.
     */
    public Object getColumnValue(int col)
    {
        switch(col)
        {
            case COL_ACTIVE:
                return new Boolean(fActive);
            case COL_USERID:
                return lUserId+"";
            case COL_ADMIN:
                return new Long(lAdminId);
            case 3:
                return strUser;
            case 4:
                return strAccessExpires;
            case 5:
                return strLastName;
            case 6:
                return strFirstName;
            case 7:
                return strEMail;
            case 8:
                return strNote;
            case 9:
                return new Integer(nNumLogins);
            case 10:
                return strLastLogin;
            case 11:
                return strFirstLogin;
        }
        return null;
    }

    /**
     * Encode a string value according to the defined code page format (UTF-8,...).
     */
    private String encodeValue(String value)
    {
        if(cCode == '1')
        {
            try {
                // The fallback below only runs if the JVM lacks UTF-8, which every Java platform
                // must support.
                return java.net.URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException ex) {
                return value;
            }
        }
        return value;
    }

    /**
     * Decode a string value from the defined code page format (UTF-8,...).
     */
    private String decodeValue(String value)
    {
        // decodeValue must see the same cCode that encodeValue used, or text would be decoded
        // twice or not at all.
        if(cCode == '1')
        {
            try {
                return java.net.URLDecoder.decode(value, "UTF-8");
            } catch (UnsupportedEncodingException ex) {
                return value;
            }
        }
        return value;
    }

    /**
     * Set the device related and preferences default values.
     */
    private void setDefaults()
    {
        lClient             = 1L;
        // The admin id defaults to the id reported by CurUser. The VUSER parser can replace it
        // with an ADMINID line, and the XML constructor with an adminid element.
        lAdminId            = CurUser.getUserId();
        // With PWDUMMY here, getDatasetAsVUser writes no PASSWORD line unless a password is set.
        strPassword         = PWDUMMY;
        // In the yyyyMMddHHmmss format, this is the last second of the year 9999, so the password
        // and access do not expire in practice.
        strPasswordExpires  = "99991231235959";
        strAccessExpires    = "99991231235959";
        permissions         = 2689601541L;
        // This is Long.MAX_VALUE - 1; the next line uses Integer.MAX_VALUE - 1 as the sub-user
        // limit.
        maxDataSize         = 9223372036854775806L;
        maxSubUsers         = 2147483646;
        strLastName         = "";
        strFirstName        = "";
        strEMail            = "";
        strNote             = "";
        nPwInterval         = PWI_NEVER;
        nNumLogins          = 0;
        // Login times default to "0" rather than a full timestamp.
        strFirstLogin       = "0";
        strLastLogin        = "0";
        fActive             = true;
        fDeleted            = false;
        cCode               = '1';
    }
} // end of UserDataset
