package com.galvavo.alphaagent.todo;

import com.galvavo.alphaagent.address.AddrDataset;
import com.galvavo.lib.net.URLDecoder;
import com.galvavo.libalphasi.IPropertyCSPConstants;
import com.galvavo.libalphasi._main.data.AlphaVO;
import com.galvavo.libalphasi._main.data.AuthorisationInfo;
import com.galvavo.libalphasi._main.data.CurUser;
import com.galvavo.libalphasi._main.data.PropertyData;
import com.galvavo.libsi.util.DateTime;
import com.galvavo.libsi.util.Tools;
import com.galvavo.libsi.util.coder.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.StringTokenizer;
import java.util.logging.Logger;

/**
 * Datenobjekt für einen Aufgaben-Satz im VTODO-Format.
 */
public class ToDoDataset extends AlphaVO implements IPropertyCSPConstants
{
    // -----------------------------------------------------------------------

    /** Identifies element in external dataformat. */
    public static final int	  CODE                  = 2;

    /**
     * Column indexes used by getColumnValue; index 3, the summary, has no constant and is matched
     * by its literal.
     */
    public static final int	  COLUMN_DONE           = 0;
    public static final int	  COLUMN_PRIORITY       = 1;
    public static final int	  COLUMN_GROUP          = 2;
    public static final int	  COLUMN_DATETIME       = 4;
    public static final int	  HIDDENCOLUMN_CATEGORY = 5;

    public static final boolean	VTODO                 = true;

    /**
     * Priority levels stored in bPriority; getColumnValue shows them as letters, so a higher level
     * gives an earlier letter.
     */
    public static final byte	PRI_LESSIMPORTEND     = 0;
    public static final byte	PRI_NORMAL            = 1;
    public static final byte	PRI_IMPORTEND         = 2;
    public static final byte	PRI_VERYIMPORTEND     = 3;

    private static final Logger log                   = Logger.getLogger(AddrDataset.class.getName());
    /**
     * Static and shared by every instance: after the first unknown-line warning it turns false, so
     * later unknown lines are skipped without logging.
     */
    private static boolean	    unknownElementWarned  = true;
    
    // ------------ Fields --------------------------------------------

    /** In vTodo named "OwnerId". */
    public long	  lOwnerId;

    /** Creator of the dataset. */
    public long	  lCreatorId;
    public String strSummary    = "";
    public String strDescription = "";

    /** Person which delegated this task. */
    public String strAnnouncer	= "";
    
    public DateTime	dtStamp;
    public DateTime	dtDue	= null;

    /** 0-3 (see PRI_*). */
    public byte	  bPriority;

    public long	  lCategory;

    public boolean	fDone;

    /** User who marked this task as done. */
    public long	  lDoneFromId;

    // -------------------------------------------------------------------------

    /** Default constructor. */
    public ToDoDataset() { initDefaults(); }

    // -------------------------------------------------------------------------

    /**
     * Constructor for the data in String format (use this for VToDo).
     * The CODE element selects how summary and description are decoded.
     */
    public ToDoDataset(String asString, boolean format)
    {
        // pos is the index of the case where matching starts for the next line; art receives the
        // CODE value that selects decoding after parsing.
        int pos = 0;
        int art = 0;
        initDefaults();
        StringTokenizer st = new StringTokenizer(asString, "\n");

        while(st.hasMoreElements())
        {
            String line = st.nextToken();

            // The elements are expected in this order; the search starts at
            // the last matched element and, if nothing matches, is repeated
            // once from the start.
            int pass = 1;
            boolean next = false;
            // switch(pos++) enters at the old pos, and each case then sets pos to its own index.
            // After a match, pos therefore names the matched element, and the next line is tried
            // from there. Example: UID matches with pos 2, so the next line starts at case 2 and
            // falls through to OWNERID if it is not a UID.
            do
            {
                switch(pos++)
                {
                // Case 0 sets no pos, so after BEGIN matches, the pos++ leaves pos at 1 and the
                // next line starts at VERSION.
                case 0: // VToDo
                    if(line.startsWith("BEGIN:VTODO"))
                    {
                        next = true;
                        break;
                    }
                case 1: // VERSION
                    pos = 1;
                    if(line.startsWith("VERSION:"))
                    {
                        // Version is ignored
                        next = true;
                        break;
                    }
                case 2: // UID
                    pos = 2;
                    if(line.startsWith("UID:"))
                    {
                        lUId = Long.parseLong(line.substring(4));
                        next = true;
                        break;
                    }
                case 3: // OWNERID
                    pos = 3;
                    if(line.startsWith("OWNERID:"))
                    {
                        lOwnerId = Long.parseLong(line.substring(8));
                        next = true;
                        break;
                    }
                case 4: // CREATORID
                    pos = 4;
                    if(line.startsWith("CREATORID:"))
                    {
                        lCreatorId = Long.parseLong(line.substring(10));
                        next = true;
                        break;
                    }
                case 5: // GROUPID
                    pos = 5;
                    if(line.startsWith("GROUPID:"))
                    {
                        lGroupId = Long.parseLong(line.substring(8));
                        next = true;
                        break;
                    }
                case 6: // CREATED
                    pos = 6;
                    if(line.startsWith("CREATED:"))
                    {
                        // Creation date is ignored
                        next = true;
                        break;
                    }
                case 7: // TIMESTAMP
                    pos = 7;
                    if(line.startsWith("TIMESTAMP:"))
                    {
                        String ts = line.substring(10);
                        // Only a 14-character yyyyMMddHHmmss value is used; anything else keeps
                        // the creation-time stamp set by initDefaults.
                        if(ts.length() == 14)
                            dtStamp = new DateTime(ts, DateTime.FMT_YYYYMMDDHHMMSS);
                        next = true;
                        break;
                    }
                case 8: // DUE
                    pos = 8;
                    if(line.startsWith("DUE:"))
                    {
                        String dd = line.substring(4);
                        // getDatasetAsVToDo writes an empty DUE for a task without a due date, and
                        // that length-0 value maps back to null here.
                        if(dd.length() == 14)
                            dtDue = new DateTime(dd, DateTime.FMT_YYYYMMDDHHMMSS);
                        else
                            dtDue = null;
                        next = true;
                        break;
                    }
                case 9: // PRIORITY
                    pos = 9;
                    if(line.startsWith("PRIORITY:"))
                    {
                        // The number is parsed as an int and narrowed to a byte, so the expected
                        // range is the PRI_* levels 0 to 3.
                        bPriority = (byte)Integer.parseInt(line.substring(9));
                        next = true;
                        break;
                    }
                case 10: // CATEGORY
                    pos = 10;
                    if(line.startsWith("CATEGORY:"))
                    {
                        lCategory = Long.parseLong(line.substring(9));
                        next = true;
                        break;
                    }
                case 11: // SUMMARY
                    pos = 11;
                    if(line.startsWith("SUMMARY:"))
                    {
                        strSummary = line.substring(8);
                        next = true;
                        break;
                    }
                case 12: // DESCRIPTION
                    pos = 12;
                    if(line.startsWith("DESCRIPTION:"))
                    {
                        strDescription = line.substring(12);
                        next = true;
                        break;
                    }
                case 13: // DONE
                    pos = 13;
                    if(line.startsWith("DONE:"))
                    {
                        fDone = line.substring(5).equalsIgnoreCase("true");
                        next = true;
                        break;
                    }
                case 14: // DONEFROMID
                    pos = 14;
                    if(line.startsWith("DONEFROMID:"))
                    {
                        lDoneFromId = Long.parseLong(line.substring(11));
                        next = true;
                        break;
                    }
                case 15: // ATTENDEES
                    pos = 15;
                    if(line.startsWith("ATTENDEES:"))
                    {
                        String users = line.substring(10);
                        // The array is sized by the comma-separated count, so "5,7" gives two
                        // entries, and then each id is parsed into it in order.
                        StringTokenizer attendeeTokenizer = new StringTokenizer(users, ",");
                        ai.setAttendees(new long[attendeeTokenizer.countTokens()]);
                        for(int j=0; j<ai.getAttendees().length; j++)
                            ai.getAttendees()[j] = Long.parseLong(attendeeTokenizer.nextToken());

                        next = true;
                        break;
                    }
                case 16: // ACCESS
                    pos = 16;
                    if(line.startsWith("ACCESS:"))
                    {
                        ai.setAccess((byte)Integer.parseInt(line.substring(7)));
                        next = true;
                        break;
                    }
                case 17: // DELETED
                    pos = 17;
                    if(line.startsWith("DELETED:"))
                    {
                        // A value starting with '1' or a lowercase 't' marks the task as deleted,
                        // so "true" and "1" both count and "false" does not.
                        fDeleted = (line.charAt(8) == '1') ||
                            (line.charAt(8) == 't');
                        next = true;
                        break;
                    }
                case 18: // CODE
                    pos = 18;
                    if(line.startsWith("CODE:"))
                    {
                        String leerString = line.substring(5);
                        // An empty CODE value leaves art at 0, so no decoding is applied after the
                        // loop.
                        if(leerString.length() > 0)
                            art = Integer.parseInt(leerString);
                        next = true;
                        break;
                    }
                case 19: // END
                    // pos becomes 999 before the END test, so the line after END matches no case
                    // and goes straight to default, which restarts the search at case 0.
                    pos = 999;
                    if(line.startsWith("END:"))
                    {
                        next = true;
                        break;
                    }
                default:
                    // First miss: this restarts from case 0 with the same line. Second miss: the
                    // line is dropped. This is how lines such as ALARM and GROUPIDS, which
                    // getDatasetAsVToDo writes but no case reads, end up skipped.
                    if(pass == 1) {
                        pass++;
                        pos = 0; // Do again from the start, same line
                    }
                    else {
                        next = true;
                        if(unknownElementWarned) {
                            log.info("Warning in ToDoDataset.ToDoDataset(..): Ignoring unknown element \"" + line + "\"");
                            unknownElementWarned = false;
                        }
                    }
                    break;
                }
            }
            while(!next);
        }

        // Code 1 uses the own URLDecoder, CODE uses UTF-8
        switch (art) {
        // Decoding runs only after the loop because CODE comes after SUMMARY and DESCRIPTION in
        // the block, so art is not known while they are read.
        case 1 :
            strSummary = URLDecoder.decode(strSummary); 
            if (strDescription != null && strDescription.length() > 0) strDescription = URLDecoder.decode(strDescription);
            break;
        // Reverses the UTF-8 URLEncoder in getDatasetAsVToDo; for example "Buy+milk" becomes "Buy
        // milk".
        case CODE :
            try {
                strSummary = java.net.URLDecoder.decode(strSummary, "UTF-8");
                if (strDescription != null && strDescription.length() > 0) strDescription = java.net.URLDecoder.decode(strDescription, "UTF-8");
            } catch (UnsupportedEncodingException e) {e.printStackTrace();}
            break;
        default: 
            break;
        } 
        
    }

    // -------------------------------------------------------------------------

    /** internal version string e.g. for ColumnAdapter.
	@return objects corresponding to column */
    public Object getColumnValue(int column)
    {
    	switch(column)
    	{
    	case COLUMN_DONE:		return new Boolean(fDone);
    	// Converts priority to a letter by subtracting from character code 68: priority 1 gives
    	// 67, which is 'C', and priority 0 gives 'D'.
    	case COLUMN_PRIORITY: 	return new String(""+(char)(68 - bPriority)); // 3 is level of importance A. 
    	case COLUMN_GROUP:
        	// Shows a group marker only when the task has more than one attendee; a single
        	// attendee gives an empty cell.
        	if (ai.getAttendees().length > 1)
	        	return "x";
        	else
        		return "";
    	case 3: 	return strSummary;
    	case COLUMN_DATETIME:
    		// Sets the display format on the task's own dtDue object, so the format stays on the
    		// stored date after the call.
    		if(dtDue != null)
    			dtDue.setDefaultFormat(DateTime.FMT_GER_DDMMYYHHMMWD);
    		return dtDue;
    		
    	case HIDDENCOLUMN_CATEGORY: return new Long(lCategory);
    	}
    	// Reached for any column without a case, so callers get null rather than an exception.
    	return null;
    }

    // -------------------------------------------------------------------------

    private static String joinIds(long[] ids)
    {
        // Handles the empty array up front so the loop below can always start from ids[0]; for
        // example {4, 9} gives "4,9".
        if (ids.length == 0) return "";

        String joined = ids[0] + "";
        for(int j=1; j<ids.length; j++)
            joined += "," + ids[j];
        return joined;
    }

    // -------------------------------------------------------------------------
    
    /** Returns vTodo-String representation of this dataset. */
    public String getDatasetAsVToDo()
    {
        new Base64();
        // With no attendees the current user is written as the only attendee, so a parsed copy of
        // the output always has at least one.
        String users = ai.getAttendees().length == 0 ? CurUser.getUserId() + "" : ai.getAttendees()[0] + "";
        for(int j=1; j<ai.getAttendees().length; j++)
            users += "," + ai.getAttendees()[j];
        String de = "";
        String so = "";
        try {
            // URL-encoding keeps each value on one line; CODE 2 below tells the parser to undo it
            // with UTF-8.
            de = URLEncoder.encode(strSummary,"UTF-8");
            so = URLEncoder.encode(strDescription,"UTF-8");
        } catch (UnsupportedEncodingException e) {e.printStackTrace();}
        
        // OWNERID and CREATORID both come from the current user, not from lOwnerId or lCreatorId,
        // and DELETED is always written as false.
        String s =
            "BEGIN:VTODO\n" +
            "VERSION:1.0\n" +
            "UID:" + lUId + "\n" +
            // Owner == creator:
            "OWNERID:" + CurUser.getUserId() + "\n" +
            "CREATORID:" + CurUser.getUserId() + "\n" +
            "GROUPID:" + lGroupId + "\n" +
            "SUMMARY:" + de + "\n" +
            "DESCRIPTION:" + so + "\n" +
            "DUE:" + (dtDue == null ? "" : dtDue.toString(DateTime.FMT_YYYYMMDDHHMMSS)) + "\n" +
            "PRIORITY:" + bPriority + "\n" +
            "CATEGORY:" + lCategory + "\n" +
            "ALARM:00000000000000\n" +
            "DONE:" + fDone + "\n" +
            "DONEFROMID:" + lDoneFromId + "\n" +
            // contrary to normal VToDo:
            "ACCESS:" + ai.getAccess() + "\n" +
            "ATTENDEES:" + users + "\n" +
            "DELETED:false\n" +
            "CODE:" + CODE + "\n" + 
            "GROUPIDS:" + joinIds(ai.getGroupIds()) + "\n" +
            "END:VTODO\n";
        return s;
    }
    
    // --------- Misc. ------------------------------------------------------

    private void initDefaults() 
    {
    	// Every new instance gets a fresh unique id; the parsing constructor overwrites it only
    	// when a UID line is present.
    	lUId = Tools.getUniqueId();
    	lCreatorId = CurUser.getUserId();
    	bPriority = PRI_NORMAL;
    	lGroupId = 0L;
		dtStamp = new DateTime();
		ai = new AuthorisationInfo(PropertyData.getInstance().getProperty("todo", "DefaultGroup", ""));    	
    }
    
    // -------------------------------------------------------------------------
    
    /** Set todo item to done. */
    public void setDone(boolean done)
    {
    	fDone = done;
    	// The current user is recorded as lDoneFromId whether done is being set or cleared.
    	lDoneFromId = CurUser.getUserId();
    }
    
    // ------------- clone() --------------------------------------------------

    /** Tiefe Kopie dieses Objekts erzeugen. */
    @Override
    public ToDoDataset clone()
    {
	ToDoDataset copy = new ToDoDataset();
	copy.lUId = lUId;
	copy.lCreatorId = lCreatorId;
	copy.lOwnerId = lOwnerId;
	copy.lGroupId = lGroupId;
	copy.lDoneFromId = lDoneFromId;
	// Strings are immutable, so sharing them is enough; dates and access info are cloned
	// separately, with a null check for each.
	copy.strSummary = strSummary;
	copy.strDescription = strDescription;
	copy.strAnnouncer = strAnnouncer;
	copy.lCategory = lCategory;
	copy.dtDue = dtDue == null ? null : dtDue.clone();
	copy.dtStamp = dtStamp == null ? null : dtStamp.clone();
	copy.bPriority = bPriority;
	copy.fDone = fDone;
	copy.fDeleted = fDeleted;
	copy.ai = ai == null ? null : ai.clone();
	return copy;
    }
}
