/*
 * Serves calendar requests for a server plugin, storing each appointment as one row per attendee
 * in the DATES table, plus links between appointment groups and user groups in DATESFORGROUPS.
 * activate reads the action from the request parameters and dispatches to read, read-new,
 * overlap-check, write, delete and insert handlers. Every handler's result is wrapped by
 * formatResponse, and every failure by errorResponse. Rows are returned as VCALENDAR text built by
 * rowToVCalendar; deleteDoublets then drops records whose bodies are identical. setup creates or
 * upgrades both tables once per loaded class, using version strings kept in PropertyStore.
 */
package com.galvavo.alphaserver.calendar;

import com.galvavo.alphaserver.AbstractAlphaServerDataPlugin;
import com.galvavo.alphaserver.AbstractAlphaServerPlugin.Operation;
import com.galvavo.alphaserver.IConstants;
import com.galvavo.alphaserver.ISynchronizeAble;
import com.galvavo.alphaserver.PropertyStore;
import com.galvavo.alphaserver.ServerException;
import com.galvavo.lib.sql.SQLAlterTable;
import com.galvavo.lib.sql.SqlCommand;
import com.galvavo.lib.sql.SqlCreateTable;
import com.galvavo.lib.sql.SqlDelete;
import com.galvavo.lib.sql.SqlDropTable;
import com.galvavo.lib.sql.SqlInsert;
import com.galvavo.lib.sql.SqlSelect;
import com.galvavo.lib.sql.SqlUpdate;
import com.galvavo.libalphasi.IAlphaConstants;
import com.galvavo.libsi.util.DateTime;
import com.galvavo.libsi.util.Tools;
import com.galvavo.libsi.xml.Util;

import java.net.Socket;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Objekte dieser Klasse realisieren den Zugriff auf Kalender-/Datei . Der
 * Authentifizierungsvorgang wird hier voellig uebersprungen.
 * @version 4.0.05.110502
 */

public class CalendarSQLPlugin extends AbstractAlphaServerDataPlugin 
                               implements IAlphaConstants, IConstants, ISynchronizeAble
{
  private static final Logger LOG = Logger.getLogger( CalendarSQLPlugin.class.getName());
  /**
   * Static, so it is shared by every instance: once any instance has run setup, later calls return
   * at once. It is set before any table work, so a setup that fails part way is not retried in the
   * same run.
   */
  private static boolean setupDone = false;

  public String getVersion()    { return "4.0.05.110502"; }
  public String getPluginName() { return "CalendarSQLPlugin"; }

  //----------------------------------------------------------------------------
  // - public methods
  // 

  /**
   * Verarbeitet die beim Objektaufruf uebergebenen Parameter und reagiert je
   * nach uebergebenem Parameterwert mit dem Aufruf der entsprechenden Aktion.
   * 
   * @return String Rueckgabedatenpaket, dass uebergebende CSP
   */
  public String activate(Socket socket, String params)
  {
  	LOG.entering(CalendarSQLPlugin.class.getName(),"activate(..)");
    String action;

    // PID speichern
    setPId(Util.getParam(params, "pid"));
    
    // Properties laden
    getPluginProperties();
    
    // Each request records the pid from the parameters, loads the plugin properties and calls init
    // before the action is looked at.
    init();

    action = Util.getParam(params, "action");
    LOG.finer("Action: "+action);
    // Operation.get yields -1 for an unknown action and 0 to 5 for the known ones. Unlike the
    // other cases, -1 throws a ServerException to the caller instead of returning an error
    // response.
    switch( Operation.get(action))
    {
      case -1: // unbekannte Aktion
        LOG.finer("Ooopps... nknown value for parameter action.");
        throw new ServerException("ERR: Unknown value for parameter action: '"
                                  + Util.getParam(params, "action") + "'");

      case 0: // READ
        LOG.finer("OperationRequest: READ");
        try
        {
          String ai_param;

          ai_param = Util.getParam(params, "actioninfo");
          String responseData;
          // With actioninfo "attendees", the whole parameter string is passed on, and
          // readAttendees takes the DTSTART, GROUPID and UID tags from it.
          if( ai_param.equals("attendees"))
            responseData = readAttendees(params);
          else
          {
            boolean external = Util.toBoolean(Util.getParam(params, "external"));
            // Eight zeros are appended to the from and to values to pad them to the DTSTART form.
            // The all-zero timestamp tells readDates to apply no change-time filter.
            responseData = readDates(Util.getParam(params, "from") + "00000000",
                                     Util.getParam(params, "to")   + "00000000",
                                     "00000000000000",
                			               external); 
          }

          return formatResponse(responseData);
        }
        catch( Exception e)
        {
          // READ and READNEW catch every Exception, SQLException included. The other actions catch
          // only ServerException. In each case the connection is reset before the error text is
          // returned.
          resetConnection();
          return errorResponse(e.getMessage());
        }
   
      case 1: // READNEW
        LOG.finer("OperationRequest: READNEW");
        // Returns every row changed after the "from" timestamp, whatever its DTSTART; "external"
        // selects the wide read.
        boolean external = Util.toBoolean(Util.getParam(params, "external"));
        try
        {
          return formatResponse(
                 readNew(Util.getParam(params, "from"),
                         external));
        }
        catch( Exception e)
        {
          resetConnection();
          return errorResponse(e.getMessage());
        }
        
      case 2: // CHECK
        LOG.finer("OperationRequest: CHECK");
        try
        {
          // Returns a VCALENDAR whose ATTENDEES line lists the users already booked in the
          // requested time span.
          return formatResponse(checkAttendees(params));
        }
        catch(ServerException e)
        {
          resetConnection();
          return errorResponse(e.getMessage());
        }
  	    
      case 3: // WRITE
        try
        {
          // The order is fixed: attendee changes are worked out first, then regroup and update run
          // on DATES, and only then is any returned parameter block for added attendees inserted
          // as new rows.
          String added = updateAttendees("DATES", params);
          regroup("DATES", params);
          update("DATES", params);
          // A null result from updateAttendees means there are no attendees to add.
          if (added != null)
            insert(added);
          return formatResponse(null);
        }
        catch(ServerException e)
        {
          resetConnection();
          return errorResponse(e.getMessage());
        }
        
      case 4: // DELETE
        LOG.finer("OperationRequest: DELETE");
        try
        {
          // Passing false makes delete mark rows with DELETED=true instead of removing them, so
          // change-based reads still see the deletion.
          delete(params, false);
          return formatResponse(null);
        }
        catch(ServerException e)
        {
          resetConnection();
          return errorResponse(e.getMessage());
        }
        
      case 5: // INSERT
        LOG.finer("OperationRequest: INSERT");
        try
        {
          String ai_param;
          
          ai_param = Util.getParam(params, "actioninfo");

          // "newgroupmemberdata" copies a master user's group appointments to new members.
          // Anything else is a single appointment insert.
          if( ai_param.equals("newgroupmemberdata"))
          {
            insertNewGroupMembers(params);
          }
          else
          {
            insert(params);
          }

          return formatResponse(null);
        }
        catch(ServerException e)
        {
          resetConnection();
          return errorResponse(e.getMessage());
        }
        
     // Reached only if Operation.get returns a value above 5 or below -1.
     default: 
   		LOG.exiting(CalendarSQLPlugin.class.getName(),"activate(..)");
      return errorResponse("Unknown Error CalendarSQLPlugin::activate()");
     
    }
  }
  
  /**
   * Plugin soll sich jetzt deaktivieren
   */
  public void deactivate()
  {
    LOG.finer("Plugin wurde deaktiviert");
  }
  
  /**
   * Bildet aus einer Zeile der Tabelle DATES einen VCALENDAR-String.
   * 
   * Achtung: Ein NULL kann nicht geprueft werden !
   * 
   * @param String ownerId
   */
  private static StringBuffer rowToVCalendar( ResultSet rs,
                                              String ownerId,
                                              boolean alterUid) throws SQLException
  {
  	// Builds one record whose lines appear in a fixed order: BEGIN/VERSION, CODE, UID, the owner
  	// block, DTSTART, the detail block, ADDRESSID, DELETED, TIMESTAMP and END:VCALENDAR.
  	// deleteDoublets cuts records at fixed character offsets from the start and from
  	// END:VCALENDAR, so changing the first or last lines here changes what it compares.
  	StringBuffer result = new StringBuffer();
    
  	// Wenn 'deleted=true' wurde, dann werden viele Felder nicht gefuellt !
  	boolean deleted = rs.getBoolean("DELETED");

  	// dates_vcal is another name for result, not a copy, so every append lands in the returned
  	// buffer.
  	StringBuffer dates_vcal = result;

  	dates_vcal.append( "BEGIN:VCALENDAR\nVERSION:1.0");
  	// Code
  	dates_vcal.append( "\n");
  	dates_vcal.append( "CODE:");
  	dates_vcal.append( rs.getString( "CODE"));
  	
  	// Uid
  	dates_vcal.append( "\n");
  	// With alterUid, the row gets a freshly generated UID so it can be stored as a new row.
  	// insertNewGroupMembers relies on this.
  	if( alterUid )
  	{
  	  dates_vcal.append( "UID:");
  	  dates_vcal.append( Tools.getUniqueId());
  	}
  	else
  	{
  	  dates_vcal.append( "UID:");
  	  dates_vcal.append( rs.getString( "UID"));
  	}

  	// For a row with DELETED=true, only CODE, UID, DTSTART, ADDRESSID, DELETED and TIMESTAMP are
  	// written. That is enough for a client to drop its copy.
  	if( deleted == false )
  	{
    	// OwnerId
    	dates_vcal.append("\n");
    	dates_vcal.append("OWNERID:");
    	dates_vcal.append(ownerId);

    	// CreatorId
    	dates_vcal.append("\n");
    	dates_vcal.append("CREATORID:");
    	dates_vcal.append(rs.getString("CREATORID"));

      // CaUserId
      dates_vcal.append("\n");
      dates_vcal.append("CAUSERID:");
      dates_vcal.append( rs.getString("CAUSERID"));

      // DONE
      dates_vcal.append("\n");
      dates_vcal.append("DONE:");
      dates_vcal.append(rs.getString("DONE"));

      // CATEGORY
      dates_vcal.append("\n");
      dates_vcal.append("CATEGORY:");
      dates_vcal.append(rs.getString("CATEGORY"));

      // GROUPID
      dates_vcal.append("\n");
      dates_vcal.append("GROUPID:");
      dates_vcal.append(rs.getString("GROUPID"));

      // RECURRENCEID
      dates_vcal.append("\n");
      dates_vcal.append("RECURRENCEID:");
      dates_vcal.append(rs.getString("RECURRENCEID"));

      // ACCESS
      dates_vcal.append("\n");
      dates_vcal.append("ACCESS:");
      dates_vcal.append(rs.getString("ACCESS"));
  	}
    
  	// DTSTART
  	dates_vcal.append("\n");
  	dates_vcal.append("DTSTART:");
  	dates_vcal.append( rs.getString("DTSTART"));

  	if( deleted == false )
  	{
    	String sSummary = rs.getString("SUMMARY");
    	// An empty SUMMARY is replaced by a placeholder text, so the client always gets a
    	// non-empty summary.
    	if (sSummary.length() == 0) 
        sSummary = "<<< Keine Kurzbeschreibung >>>";

    	dates_vcal.append("\n");
    	dates_vcal.append("DTEND:"); 
    	dates_vcal.append(rs.getString("DTEND"));
  
    	dates_vcal.append("\n");
    	dates_vcal.append("ALARM:");
    	dates_vcal.append(rs.getString("ALARM"));
  
    	dates_vcal.append("\n");
    	dates_vcal.append("SUMMARY:");
    	dates_vcal.append(sSummary);
  
    	// DESCRIPTION
    	dates_vcal.append("\n");
    	dates_vcal.append("DESCRIPTION:");
    	dates_vcal.append(rs.getString("DESCRIPTION"));

    	StringBuffer attendees = new StringBuffer();
    	// ATTENDEES carries a single value. With alterUid it is the given ownerId; otherwise a row
    	// with a non-zero GROUPID yields -1 and any other row yields its own OWNERID.
    	if( alterUid )
      	attendees.append(ownerId);
    	else
      {
      	long ll = rs.getLong("GROUPID");
      	if( ll != 0 )
        	attendees.append(-1);
      	else
        	attendees.append(rs.getString("OWNERID"));
      }
    	
    	dates_vcal.append("\n");
    	dates_vcal.append("ATTENDEES:");
    	dates_vcal.append(attendees);
     
      dates_vcal.append("\n");
      dates_vcal.append("PRIORITY:");
      dates_vcal.append(rs.getString("PRIORITY"));
  	}
  	
  	// AddressId
  	dates_vcal.append("\n");
  	dates_vcal.append("ADDRESSID:");
  	dates_vcal.append(rs.getString("ADDRESSID"));
  	
  	// Deleted
  	dates_vcal.append("\n");
  	dates_vcal.append("DELETED:");
  	dates_vcal.append(rs.getString("DELETED"));
  	
  	// Timestamp
  	dates_vcal.append("\n");
  	dates_vcal.append("TIMESTAMP:");
  	dates_vcal.append(rs.getString("TIMESTAMP"));
    
  	dates_vcal.append("\n");
  	dates_vcal.append("END:VCALENDAR\n");
  	return result;
  }

  /**
   * Liest die VCALENDAR-Eintraege aus Tabelle DATES.
   *
   */
  private String readDates(String dstart,
                           String dend,
                           String timestamp,
                           boolean wideRead )
          throws NullPointerException, SQLException
  {
    LOG.entering( CalendarSQLPlugin.class.getName(),"readDates(..)");
    
    // The user id is turned into a string because the where clauses are built from string values.
    String userId = ""+thread.getUserId();
    StringBuffer returnDates = new StringBuffer();
    SqlSelect sqlselect = new SqlSelect( getConnection(), "DATES", thread.getClient());
    
    // A wide read leaves out rows whose last change was made by the requesting user (CAUSERID)
    // and, further down, keeps deleted rows. A normal read keeps only undeleted rows.
    if( wideRead )
      sqlselect.addAndWhere( "CAUSERID", "!=", userId);
    
    sqlselect.addAndWhere("OWNERID",     "=",  userId);
    sqlselect.addAndWhere("DTSTART",      ">=", dstart);
    sqlselect.addAndWhere("DTSTART",      "<=", dend);
    // The all-zero timestamp is the marker for "no change filter". Any other value keeps only rows
    // whose TIMESTAMP is strictly later.
    if( !timestamp.equals("00000000000000"))
    {
      // Nun erstmal ALLE Daten laden, bei denen GELESEN oder GEAENDERT wurde,
      // seit dem letzten Lesen...
      sqlselect.addAndWhere("TIMESTAMP",  ">", timestamp);
    }
    if( !wideRead )
    {
    	// Wenn wideRead nicht gesetzt ist, dann voll ignorieren
    	sqlselect.addAndWhere("DELETED", "=", "false");
    }
    sqlselect.addOrderAsc("DTSTART");
    sqlselect.execute();
    ResultSet rs = sqlselect.getResultSet();

    // The owner passed to rowToVCalendar is each row's own OWNERID, so the OWNERID line mirrors
    // the stored value.
    while (rs.next())
     returnDates.append(rowToVCalendar( rs, rs.getString("OWNERID"), false));

    // Records that match except for their fixed head and tail parts are reduced to one before the
    // text is returned.
    StringBuffer dates = deleteDoublets(returnDates);
    LOG.exiting( CalendarSQLPlugin.class.getName(),"readDates(..)");
    return dates.toString();
  }

  /**
   *  Loescht alle Mehrfachvorkommnisse von Eintraegen, welche
   *  sich nur im UID unterscheiden
   *
   */
  public static StringBuffer deleteDoublets(StringBuffer dates)
  {
  	LOG.entering( CalendarSQLPlugin.class.getName(),"deleteDoublets(..)");
    StringBuffer actual = new StringBuffer();
    try
    {
      // Each record is split into a 56-character head, a middle, and a 25-character tail that ends
      // just before "END:VCALENDAR". Only the middles are compared.
      int pos_end = 0, startpos = 0;
      int length_begin = 14 + 42, length_end = 13 + 12;

      ArrayList<String> beginclauses = new ArrayList<String>();
      ArrayList<String> midclauses   = new ArrayList<String>();
      ArrayList<String> endclauses   = new ArrayList<String>();

      // Example: a record starting at 0 whose END:VCALENDAR starts at 300 gives head [0,56),
      // middle [56,275) and tail [275,313). The search resumes at 314, just past the newline after
      // END:VCALENDAR.
      while ((pos_end = dates.indexOf( "END:VCALENDAR", startpos)) >= 0)
      {
        beginclauses.add(dates.substring(startpos,
                                         startpos + length_begin));
        midclauses.add(dates.substring(startpos + length_begin,
                                       pos_end - length_end));
        endclauses.add(dates.substring(pos_end - length_end,
                                       pos_end + 13));
        // hinter "END:VCALENDAR\n" weitersuchen
        startpos = pos_end + 14;
      }

      // For each record i, every other record with an equal middle is removed from all three lists
      // together, so the lists keep matching indexes. The loop bounds re-read size() after each
      // removal.
      for (int i = 0; i < midclauses.size() - 1; i++)
      {
        for (int j = -1; j < midclauses.size() - 1;)
        {
          j++;
          if (i == j)
            continue;
          if (midclauses.get(i).equals(midclauses.get(j)))
          {
            beginclauses.remove(j);
            midclauses.remove(j);
            endclauses.remove(j);
            // After a removal the next record has moved into slot j, so j is stepped back and that
            // slot is tested again.
            j--;
          }
        }
      }

      // The tail stops after "END:VCALENDAR", so the newline is added back here for each record
      // kept.
      for (int i = 0; i < midclauses.size(); i++)
      {
        actual.append(beginclauses.get(i));
        actual.append(midclauses.get(i));
        actual.append(endclauses.get(i));
        actual.append("\n");
      }
    }
    catch (Exception ex)
    {
      // On any exception the stack trace is printed, and the buffer is returned as built so far.
      // It is still empty if the failure happened before reassembly.
      ex.printStackTrace();
    }
		LOG.exiting( CalendarSQLPlugin.class.getName(),"deleteDoublets(..)");
    return actual;
  }
  
  /**
   *  READ WITH OPTION "ATTENDEES"
   */
  private String readAttendees(String vcalendar)
  {
    try
    {
      // Finds all undeleted rows with the same DTSTART and GROUPID as the request; their owners
      // are the appointment's attendees.
      SqlSelect select = new SqlSelect(getConnection(), "DATES", thread.getClient());
      select.addAndWhere("DTSTART", "=", Util.getVTagValue(vcalendar, "DTSTART"));
      select.addAndWhere("GROUPID", "=", Util.getVTagValue(vcalendar, "GROUPID"));
      select.addAndWhere("DELETED", "=", "false");
      select.execute();
      ResultSet rs = select.getResultSet();

      StringBuffer response = new StringBuffer();

      response.append("BEGIN:VCALENDAR\nVERSION:1.0");

      response.append("\n");
      response.append("UID:");
      response.append(Util.getVTagValue(vcalendar, "UID"));

      response.append("\n");
      response.append("ATTENDEES:");
      while (rs.next())
      {
        response.append(rs.getString("OWNERID"));
        // A comma is written after every owner except the one in the last row. With no matching
        // rows, the ATTENDEES line stays empty.
        if( !rs.isLast())
          response.append(',');
      }
      
      response.append("\n");
      response.append("END:VCALENDAR");
      response.append("\n");

      return response.toString();
    }
    catch( Exception e)
    {
      // On failure the exception message itself becomes the response body, and activate still
      // wraps it as an OK response.
      return e.getMessage();
    }
  }

  /**
   * Liest alle neuen Eintraege aus Tabelle DATES.
   *
   */
  private String readNew( String from,
                          boolean external)
                          throws NullPointerException, SQLException
  {
    LOG.entering( CalendarSQLPlugin.class.getName(),"readNew(..)", from + " " + external);

    // The widest start range combined with a non-zero timestamp turns readDates into a "changed
    // since" query. A from value of all zeros returns every row in range.
    String dates = readDates("00000000000000",  // dstart
                             "99991231235959",  // dend
                             from,              // timestamp
                             external);
		LOG.exiting( CalendarSQLPlugin.class.getName(),"readNew(..)");
    return dates;
  }

  /**
   * Prueft alle Attendees auf Überschneidungen
   * 
   * return CALENDAR STRING
   */
  private String checkAttendees(String params)
          throws ServerException
  {
    // A key is skipped when it occurs anywhere inside this string, so BEGIN, END, VERSION and
    // DTSTAMP lines are dropped. The same holds for any shorter piece of it.
    String Server_Not_Changed_UIs = "BEGIN_END_VERSION__DTSTAMP";
    StringTokenizer tokens = new StringTokenizer(params, "\n");
    Hashtable<String, String> vcals = new Hashtable<String, String>();
    String tmpKey, tmpVal;
    int idx;
    String strline;
    String attendees_Users; 			// ',' separated list of userIds
    StringTokenizer userids;
    StringBuffer returnData = new StringBuffer();

    while (tokens.hasMoreElements())
    {
      strline = tokens.nextToken();
      if( strline.startsWith( "<"))
        continue;
      // A line with no ':' gives idx -1, and substring then throws
      // StringIndexOutOfBoundsException. This happens before the try block.
      idx = strline.indexOf(':');
      tmpKey = strline.substring(0, idx);
      if (Server_Not_Changed_UIs.indexOf(tmpKey) >= 0)
        continue;
      tmpVal = strline.substring(idx + 1);
      vcals.put(tmpKey, tmpVal);
    }
    // The request must carry an ATTENDEES line; it is a comma-separated list of user ids.
    attendees_Users = vcals.get("ATTENDEES");
    userids = new StringTokenizer(attendees_Users, ",");

    try
    {
      SqlSelect select = new SqlSelect( getConnection(), "DATES", thread.getClient());
    	// Three time conditions are joined by OR. They are meant to match an existing row that
    	// spans the requested start, spans the requested end, or lies wholly inside the span.
    	// Example: for a request from 10 to 12, rows 9–11, 11–13 and 10:30–11:30 match one each.
    	select.addOpenParenthesis();
    	select.addOpenParenthesis();
      select.addAndWhere("DTSTART", "<=", vcals.get("DTSTART"));
      select.addAndWhere("DTEND",   ">",  vcals.get("DTSTART"));
      select.addCloseParenthesis();
      select.addOpenParenthesis();
      select.addOrWhere("DTSTART", "<",  vcals.get("DTEND"));
      select.addAndWhere("DTEND",   ">=",vcals.get("DTEND"));
      select.addCloseParenthesis();
      select.addOpenParenthesis();
      select.addOrWhere("DTSTART", ">",  vcals.get("DTSTART"));
      select.addAndWhere("DTEND",  "<",  vcals.get("DTEND"));
      select.addCloseParenthesis();
      select.addCloseParenthesis();
    	select.addOpenParenthesis();
      
      int i = 0;
      String next;
      while( userids.hasMoreElements())
      {
      	next = userids.nextToken();
      	// The creator is not checked against their own calendar. The comparison is on the raw id
      	// strings.
      	if( next.equals( vcals.get("CREATORID")))
      		continue;

      	// The first owner opens the group with AND and each later one joins with OR, giving
      	// "(OWNERID=a OR OWNERID=b ...)".
      	if( i == 0)
        	select.addAndWhere("OWNERID", "=",  next);
      	else
        	select.addOrWhere("OWNERID", "=",  next);
      	i++;
      }
    	select.addCloseParenthesis();
      select.addAndWhere("DELETED", "=", "false");
      
      select.execute();
      ResultSet rs = select.getResultSet();

      returnData.append("BEGIN:VCALENDAR\nVERSION:1.0\n");

      // tmpUser keeps distinct owners framed by commas, so the indexOf test matches whole ids
      // only. For example, ",7," does not match ",17,".
      String tmpUser = ","; // Liste (',' separiert) der doppelt belegten
      // User
      while (rs.next())
      { 
        if (tmpUser.indexOf("," + rs.getString("OWNERID") + ",") < 0)
          tmpUser += rs.getString("OWNERID") + ",";
      }
      // The leading and trailing commas are removed. ",7,9," (length 5) becomes substring(1,4),
      // which is "7,9". A lone "," gives i=1 and an empty string.
      if( (i = tmpUser.length()) > 1) 
        i--;
      
      tmpUser = tmpUser.substring( 1, i);
      
      returnData.append("ATTENDEES:" + tmpUser + "\n");
     
      returnData.append("END:VCALENDAR\n");
    }
    catch( Exception e)
    {
      // If the header was already written, END:VCALENDAR is appended so the caller still gets a
      // closed record.
      e.printStackTrace();
      if( returnData.indexOf("BEGIN:VCAL") >= 0)
        returnData.append("END:VCALENDAR\n");
    }

    return returnData.toString();
  }

  /**
   * Trägt einen neuen DATES-Eintrag in die Datenbank ein.
   * @params
   * @return void 
   */
  private void insert(String params)
          throws ServerException
  {
  	// Guest users get no error, but nothing is stored.
  	if( thread.getUserId() == GAST_ID) return;

  	LOG.entering( CalendarSQLPlugin.class.getName(),"insert(..)");
  	
    StringTokenizer strtok_vcaldata;
    boolean TriggerAll = false;

    String Server_Not_Changed_UIs = "BEGIN_END_VERSION__DTSTAMP";
    String strline;
    String GroupIds = "";
    String tmpKey, UserId, strvalue;
    Enumeration<String> vcaldataNames;
    Hashtable<String, String> vcaldata = new Hashtable<String, String>();
    int pos;
    int totalusers = 0, totalgroups = 0;

    strtok_vcaldata = new StringTokenizer(params, "\n");
    while (strtok_vcaldata.hasMoreElements())
    {
      strline = strtok_vcaldata.nextToken();

      if( strline.startsWith( "<"))
        continue;
      
      pos = strline.indexOf(':');
      tmpKey = strline.substring(0, pos);
      if (Server_Not_Changed_UIs.indexOf(tmpKey) >= 0)
      {
        continue;
      }
      strvalue = strline.substring(pos + 1);

      // CAUSERID and TIMESTAMP sent by the client are ignored, because the server sets both from
      // the current user and time.
      if (tmpKey.equals("CAUSERID") || tmpKey.equals("TIMESTAMP")) // set below
        continue;

      // GROUPIDS and TRIGGERALL control the insert but are not DATES columns, so they are kept out
      // of vcaldata.
      if (tmpKey.equals("GROUPIDS"))
      {
        GroupIds = strvalue;
        continue;
      }

      if (tmpKey.equals("TRIGGERALL"))
      {
        TriggerAll = strvalue.equals("true");
        continue;
      }

      // **** Neuer Eintrag wird in CAL gepackt
      vcaldata.put(tmpKey, strvalue);

    } // while()

    // Fuege die Atendees fuellen
    strline = vcaldata.get("ATTENDEES");
    // The request must include ATTENDEES. One DATES row is written for each listed user id.
    strtok_vcaldata = new StringTokenizer(strline, ",");

    strvalue = vcaldata.get("CREATORID");
    String Creator = strvalue;

    strline = vcaldata.get("UID");
    strvalue = strline;
    String uid = strvalue;
    
    strline = vcaldata.get("ALARM");
    strvalue = strline;
    String Trigger = strvalue;
    
    while (strtok_vcaldata.hasMoreElements())
    {
    	totalusers++;
    	
      UserId = strtok_vcaldata.nextToken();

      try
      {
      	// The creator's row keeps the UID and ALARM sent by the client.
      	if( UserId.equals(Creator))
        {
          vcaldata.put("UID", "" + uid);
          
          vcaldata.put("ALARM", Trigger);
        }
        else // new UID -> new Trigger
        {
          // Every other attendee gets a new UID. The alarm is copied only when TRIGGERALL was
          // true; otherwise the all-zero value is stored.
          vcaldata.put("UID", "" + Tools.getUniqueId());
          
          if( TriggerAll )
            vcaldata.put("ALARM", Trigger);
          else
            vcaldata.put("ALARM", "00000000000000");
        }

        // The same vcaldata map is reused for every attendee; UID, ALARM and OWNERID are
        // overwritten on each pass.
        vcaldata.put("OWNERID", "" + UserId);
        
        SqlInsert insert = new SqlInsert( getConnection(), "DATES", thread.getClient());
        
        // Every remaining key becomes a column name, so any client key other than those filtered
        // above must exist in DATES or the insert fails.
        vcaldataNames = vcaldata.keys();
        while (vcaldataNames.hasMoreElements())
        {
          strvalue = vcaldataNames.nextElement();
          if (strvalue.equals("ATTENDEES"))
            continue;
          
          insert.addField( strvalue, vcaldata.get(strvalue));
        }

        // DTCREATED and TIMESTAMP get separate DateTime.getTimestamp() calls, so they are not
        // guaranteed to be equal.
        insert.addField("DTCREATED", DateTime.getTimestamp());
        insert.addField("CAUSERID",  ""+thread.getUserId());
        insert.addField("TIMESTAMP", DateTime.getTimestamp());
        insert.execute();
      }
      catch (Exception e)
      {
        // A failed insert stops the loop with a ServerException. Rows already written for earlier
        // attendees are not undone here.
        e.printStackTrace();
        throw new ServerException( e.getMessage());
      }
    }
    LOG.finer("Attendees: "+totalusers);
    // With no GROUPIDS, nothing is written to DATESFORGROUPS.
    if (GroupIds.length() == 0)
    {
			LOG.exiting( CalendarSQLPlugin.class.getName(),"insert(..) #1");
      return;
    }

    // Each user-group id gets a DATESFORGROUPS row linking it to this appointment's GROUPID.
    strtok_vcaldata = new StringTokenizer(GroupIds, ",");
    long l;
    while (strtok_vcaldata.hasMoreElements())
    {
    	totalgroups++;
      // parseLong is outside the try block, so a non-numeric group id ends the method with a
      // NumberFormatException.
      l = Long.parseLong( strtok_vcaldata.nextToken());

      try
      {
        // A failure here is swallowed, so the remaining groups are still processed and the
        // appointment rows stay.
        SqlInsert statement = new SqlInsert( getConnection(), "DATESFORGROUPS", thread.getClient());
        statement.addField( "DATEGROUPID",   vcaldata.get("GROUPID"));
        statement.addField( "GROUPID",       l);
        statement.addField( "TIMESTAMP",     DateTime.getTimestamp());
        statement.addField( "DELETED",       "false");
        statement.addField( "CODE",          "0");
        statement.execute();
      }
      catch (Exception e)
      {
        // Fehler beim Eintragen einer Gruppe werden ignoriert
      }
    }
    LOG.finer("GroupIds: "+totalgroups);
    LOG.exiting( CalendarSQLPlugin.class.getName(),"insert(..) #2");
  }

  /**
   *  Fuegt einer bestehenden VTERMIN-Tabelle neue Benutzer hinzu
   */
  private void insertNewGroupMembers(String vcals)
          throws ServerException
  {
  	if( thread.getUserId() == GAST_ID) return;

  	String from = Util.getParam(vcals, "from");

    // GROUPID, NEWMEMBERS and MASTERUSERID must be present. Non-numeric ids throw
    // NumberFormatException before any database work.
    long groupId = Long.parseLong( Util.getVTagValue(vcals, "GROUPID"));
    String newMembers = Util.getVTagValue(vcals, "NEWMEMBERS");
    long masterUserId = Long.parseLong( Util.getVTagValue(vcals, "MASTERUSERID"));
    
    StringTokenizer st = new StringTokenizer(newMembers, ",");
    String[] newmembers = new String[ st.countTokens()];
    for( int i = 0; i < newmembers.length; i++)
      newmembers[ i] = st.nextToken();

    try
    {
      SqlSelect select = new SqlSelect( getConnection(), "DATES", thread.getClient());
      select.joinTable("DATESFORGROUPS", "DATES.GROUPID=DATESFORGROUPS.DATEGROUPID");
      // Selects the master user's undeleted appointments that are linked to a user group. A from
      // value starting with eight zeros means no lower DTSTART bound.
      select.addAndWhere("OWNERID", "=", masterUserId);
      if (!from.startsWith("00000000"))	// < alle Daten
        select.addAndWhere("DTSTART", ">", from);
      select.addAndWhere("DELETED", "=", "false");

      select.execute();
      ResultSet resultSet = select.getResultSet();

      // Each row is cloned once per new member, with a new UID and that member as owner and sole
      // attendee. Example: 3 rows and 2 members give 6 records.
      Vector<String> vectResult = new Vector<String>(); 
      while( resultSet.next())
      {
        for( int i = 0; i < newmembers.length; i++)
          vectResult.addElement( rowToVCalendar( select.getResultSet(), newmembers[ i], true).toString());
      }

      // Inserting starts only after the result set has been read to the end. Each clone goes
      // through insert, so the usual key filtering and timestamps apply.
      for( int i = 0; i < vectResult.size(); i++)
        insert(vectResult.elementAt(i));
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new ServerException( e.getMessage());
    }
  }

  /**
   *  DELETE ROWS FROM DATES (oder markiert sie als DELETED)
   */
  private void delete( String vcals,
                       boolean dropDeleted)
               throws ServerException
  {
  	// Guest users cannot delete anything; the call returns without error.
  	if( thread.getUserId() == GAST_ID) return;
  	
    String from = Util.getParam(vcals, "from").toUpperCase();
    String to = Util.getParam(vcals, "to").toUpperCase();
    // An empty tag counts as 0. For UID and RECURRENCEID, 0 means "not given".
    long ownerId  = Long.parseLong(Util.getVTagValue(vcals, "OWNERID").length() == 0 ? "0" : Util.getVTagValue(vcals, "OWNERID"));
    long creatorId= Long.parseLong(Util.getVTagValue(vcals, "CREATORID").length() == 0 ? "0" : Util.getVTagValue(vcals, "CREATORID"));
    long groupId  = Long.parseLong(Util.getVTagValue(vcals, "GROUPID").length() == 0 ? "0" : Util.getVTagValue(vcals, "GROUPID"));
    long recurrenceId= Long.parseLong(Util.getVTagValue(vcals, "RECURRENCEID").length() == 0 ? "0" : Util.getVTagValue(vcals,"RECURRENCEID"));
    long uid_tmp = Long.parseLong(Util.getVTagValue(vcals, "UID").length() == 0 ? "0" : Util.getVTagValue(vcals, "UID"));
    long userId = thread.getUserId();
    boolean attendees_tmp = Util.toBoolean(Util.getParam(vcals, "attendees"));
    
    try
    {
      SqlCommand command;
      
      if( dropDeleted)
      {
        command = new SqlDelete(  getConnection(), "DATES", thread.getClient());
      }
      else
        command = new SqlUpdate( getConnection(), "DATES", thread.getClient());
      
      // A non-zero UID targets exactly that row, and the DTSTART range is ignored.
      if (uid_tmp != 0)
      {
        command.addAndWhere("UID",   "=", ""+uid_tmp);
      }
      else
      {
        // With attendees=true, every attendee's copy in the group is hit. A non-zero RECURRENCEID
        // narrows this to one occurrence. Without the flag, only the owner's rows with the given
        // RECURRENCEID (possibly 0) are hit.
        if (attendees_tmp)
        {
          command.addAndWhere("GROUPID",   "=", String.valueOf(groupId));
          if (recurrenceId != 0)   // Nur fuer diesen Eintrag
            command.addAndWhere("RECURRENCEID", "=", ""+recurrenceId);
        }
        else
        {
          command.addAndWhere("OWNERID",    "=", String.valueOf(ownerId));
          command.addAndWhere("RECURRENCEID", "=", String.valueOf(recurrenceId));
        }
        command.addAndWhere("DTSTART", ">=", from);
        command.addAndWhere("DTSTART", "<=", to);
      }
      // A soft delete stamps the acting user and the current time, so change-based reads pick the
      // row up as deleted.
      if( dropDeleted == false)
      {
        command.addField("CAUSERID",  userId);
        command.addField("TIMESTAMP", DateTime.getTimestamp());
        command.addField("DELETED", "true");
      }
      command.execute();
    }
    catch( Exception e)
    {
      e.printStackTrace();
      throw new ServerException( e.getMessage());
    }
  }

  /**
   * Erzeugt und liefert eine Fehlermeldung, welche formatiert (csp-tag) ist.
   * 
   * @param msg
   * @return String Fehlermeldung
   */
  private String errorResponse(String msg)
  {
    // Errors use the plugin's own tag, not the csp form.
    return formatError(msg, false);
  }

  private String formatError(String msg, boolean returnCSP)
  {
    String tag = this.pds.getTag();
    String response;

    // returnCSP gives a <csp .../> element with a "CalendarPlugin:" prefix. Otherwise the plugin
    // tag is used. Both carry result="ERR" and end with a newline.
    if( returnCSP)
      response = "<csp version=\"1.0\" pid=\"" +this.lPid+"\" result=\"ERR\"" +
                 " message=\"CalendarPlugin: " +msg+ "\"" +
                 " />";
    else
      response = "<" +tag+ " pid=\"" +this.lPid+"\" result=\"ERR\" " +
                 "message=\"" +msg+ "\" />";
    LOG.finer("Response ERR: \n  "+response);
    return response + "\n";
  }

  /**
   * Dieser Ausgabemethode kapselt die formatierte Ausgabe der erzeugten
   * Antwortdaten
   * 
   * @param daten
   * @return String Antwortdaten (formatiert)
   */
  private String formatResponse(String daten)
  {
  	LOG.entering( CalendarSQLPlugin.class.getName(),"formatResponse(..)");
    String tag = this.pds.getTag();
    // The output has the form "<tag pid=".." result="OK">\n" + data + "</tag>\n". A null data
    // value gives an empty body.
    String
            start = "<" + tag + " pid=\""+ this.lPid + "\" result=\"OK\">",
            stop = "</" + tag + ">";
        
    LOG.finer(start+"...");
    
    if (daten == null)
      daten = "";

		LOG.exiting( CalendarSQLPlugin.class.getName(),"formatResponse(..)");
    return start + "\n" + daten + stop + "\n";
  }

  // ----------------------------------------------------------------------------
  // - SQL-Stuff

  /** Diese Methode muss zum Installieren nach dem Erzeugen des Objektes
   *  nach spaeteren Methodenaufrufengerufen werden. Dabei wird ueberprueft,
   *  ob die notwendigen Tabellen schon vorhanden sind. Wenn nicht,
   *  werden diese erzeugt.
   *  
   *  <br>Tabelle DATES
   */ 
  public void setup()
  {
    // Runs once per loaded class; see setupDone.
    if (setupDone) return;
    setupDone = true;

    LOG.entering( CalendarSQLPlugin.class.getName(),"setup()");
    
    PropertyStore 
          ps = PropertyStore.getInstance();

    String tmps   = "2.3.01"; // + serial number
    // The stored property acts as the table version. A null value means the table has never been
    // installed.
    String tablev = ps.getProperty( 0, "calendar", "Table DATES");
    boolean dropfirst;

    // Altwert "Ok" auf Version 0.9.2 abbilden
    if (tablev != null && tablev.equalsIgnoreCase("Ok"))
    {
      tablev = "0.9.2";
      ps.setProperty( 0, "calendar", "Table DATES", tablev);
    }

    // Dropping is requested when the property contains "drop" in any case. A null tablev
    // short-circuits to false before getProperty is read again.
    dropfirst = !(tablev == null || ps.getProperty( 0, "calendar", "Table DATES").toLowerCase().indexOf("drop") < 0);

    if (tablev != null && dropfirst == false)
    {
      // Versions are compared as strings, character by character. For example, "2.0.01" sorts
      // before "2.0.02". This step writes the new version to the property but leaves tablev
      // unchanged, so the later steps still run.
      if (tablev.compareTo("1.3.3") < 0)
      {
        SqlCreateTable create;
        try
        {
          create = new SqlCreateTable( getConnection(), 2, "DATES");
          create.addField("CLIENT");
          create.addField("UID");
          create.addField("OWNERID");
          create.addField("GROUPID");
          create.addField("RECURRENCEID");
          create.addField("DTSTART"); // INITIAL DTSTART
          create.addField("CREATORID");
          create.addField("TIMESTAMP");
          create.addField("DELETED");

          create.execute();
        }
        catch (SQLException e)
        {
          e.printStackTrace();
        }
        
        ps.setProperty(0, "calendar", "Table DATES", tmps);
      }

      // Renames TRIGGER to ALARM, which is the name read by rowToVCalendar and written by insert.
      if (tablev.compareTo("2.0.02") < 0)
      {
        SQLAlterTable altertable;
        try
        {
          altertable = new SQLAlterTable( getConnection(), "DATES");
          altertable.renameColumn("TRIGGER", "ALARM");
          altertable.execute();
          ps.setProperty(0, "calendar", "Table DATES", "2.0.02");
        }
        catch (SQLException e)
        {
          e.printStackTrace();
        }
      }

      // Duplicate cleanup comes before the primary key step. tablev is moved to 2.3.00 only on
      // success, so a failed cleanup also skips the key.
      if (tablev.compareTo("2.3.00") < 0)
      {
      	try
      	{
      		deleteDoublets( "DATES");
      		ps.setProperty( 0, "calendar", "Table DATES", "2.3.00");
          tablev = "2.3.00";
      	}
      	catch( SQLException e)
      	{
          LOG.log( Level.WARNING, "Exception", e);
      	}
      }
      
      // A key on CLIENT and UID requires unique pairs. Only a table at exactly 2.3.00 gets it, and
      // is then marked 2.3.01.
      if( tablev.startsWith("2.3.00"))
      {
        try
        {
          LOG.info( "Adding PRIMARY KEY...");
          SQLAlterTable altertable = new SQLAlterTable( getConnection(), "DATES");
          altertable.addPrimaryKey( new String[]{ "CLIENT", "UID"});
          altertable.execute();
          ps.setProperty(0, "calendar", "Table DATES", "2.3.01");
          LOG.info( "Adding PRIMARY KEY done.");
        }
        catch( SQLException e)
        {
          LOG.info( "Eror on adding PRIMARY KEY.");
          e.printStackTrace();
        }
      }
    }
    
    // wenn nicht existent oder zu drop fuehren
    if (tablev == null || dropfirst)
    {
      // A fresh install or a requested drop builds the current layout directly and records version
      // 2.3.01, with no upgrade steps.
      try
      {
        System.out.print("Table DATES "
                + (dropfirst ? "(drop)" : "(no drop)")
                + " installing... ");

        if (dropfirst)
        {
          SqlDropTable drop = new SqlDropTable( getConnection(), "DATES");
          drop.execute();
        }

        createDatesTable("DATES");

        ps.setProperty(0, "calendar", "Table DATES", tmps);
      }
      catch (Exception e)
      {
        System.out.println();
        e.printStackTrace();
      }
    }
    
    tmps   = "1.8.0";
    tablev = ps.getProperty( 0, "calendar", "Table DATESFORGROUPS");
    // unter Java ist .startsWith() nicht case insensitive
    dropfirst = !(tablev == null || ps.getProperty( 0, "calendar", "Table DATESFORGROUPS").toLowerCase().indexOf("drop") < 0);

    // wenn nicht existent oder zu drop fuehren
    if( tablev == null || dropfirst)
    {
      // DATESFORGROUPS is created only when it is absent or a drop is requested; it has no upgrade
      // steps.
      try
      {
        System.out.print("Table DATESFORGROUPS "
                         + (dropfirst ? "(drop)" : "(no drop)")
                         + " installing... ");

        if( dropfirst)
        {
          SqlDropTable drop = new SqlDropTable( getConnection(), "DATESFORGROUPS");
          drop.execute();
        }

        // Columns match the fields written by insert: DATEGROUPID, GROUPID, TIMESTAMP, DELETED and
        // CODE, plus CLIENT.
        SqlCreateTable create = new SqlCreateTable( getConnection(), "DATESFORGROUPS");
        create.addField("CLIENT",     "BIGINT",     1);
        create.addField("DATEGROUPID","BIGINT",     1);
        create.addField("GROUPID",    "BIGINT",     1);
        create.addField("TIMESTAMP",  "CHAR(14)",   4);
        create.addField("DELETED",    "BOOLEAN",    4);
        create.addField("CODE",       "CHAR(1)");
        create.execute();

        ps.setProperty(0, "calendar", "Table DATESFORGROUPS", tmps);
      }
      catch( Exception e)
      {
        System.out.println();
        e.printStackTrace();
      }
    }

    LOG.exiting( CalendarSQLPlugin.class.getName(),"setup()");
  }

  private void createDatesTable(String tableName) 
               throws NullPointerException, SQLException
  {
    // Holds every column rowToVCalendar reads, plus CLIENT, EMAILTRIGGER and DTCREATED. DTCREATED
    // is filled by insert.
    SqlCreateTable create = new SqlCreateTable( getConnection(), tableName);
    create.addField("CLIENT",           "BIGINT",   1);
    create.addField("UID",              "BIGINT",   1);
    create.addField("OWNERID",          "BIGINT",   4);
    create.addField("GROUPID",          "BIGINT",   4);
    create.addField("RECURRENCEID",     "BIGINT",   4);
    create.addField("DTSTART",          "CHAR(14)", 4);
    create.addField("DTEND",            "CHAR(14)");
    create.addField("ALARM",            "CHAR(14)");
    create.addField("EMAILTRIGGER",     "CHAR(1)");
    create.addField("SUMMARY",          "VARCHAR(255)");
    create.addField("DESCRIPTION",      "CLOB");
    create.addField("CATEGORY",         "BIGINT");
    create.addField("ACCESS",           "CHAR(1)");
    create.addField("DONE",             "BOOLEAN");
    create.addField("PRIORITY",         "CHAR(1)");
    create.addField("ADDRESSID",        "BIGINT");
    create.addField("CREATORID",        "BIGINT",   4);
    create.addField("DTCREATED",        "CHAR(14)");
    create.addField("CAUSERID",         "BIGINT");
    create.addField("TIMESTAMP",        "CHAR(14)", 4);
    create.addField("DELETED",          "BOOLEAN",  4);
    create.addField("CODE",             "CHAR(1)");
    create.execute();
  }

  /****************************************************************************/
  
  
  public void synchronizePlugin()
  {
    LOG.entering( CalendarSQLPlugin.class.getName(),"synchronizePlugin()");
    
    PropertyStore ps = PropertyStore.getInstance();
    // A missing LastSyncTime counts as 0, which selects all rows. A non-numeric value throws
    // NumberFormatException before the try block.
    String prop = ps.getProperty(0, "calendar", "LastSyncTime");
    long lastSyncTime  = 0;
    if( prop != null)
      lastSyncTime = Long.parseLong( prop);
    
    // Uses client 1 rather than the thread's client used by the request handlers.
    SqlSelect select = new SqlSelect( getConnection(), "DATES", 1);
    
    select.addAndWhere("TIMESTAMP", ">", lastSyncTime);
    select.addOrderAsc("DTSTART");
    
    try
    {
      select.execute();
      ResultSet rs = select.getResultSet();
      
      // Column names come from the result metadata, so every DATES column is printed in its stored
      // order.
      ResultSetMetaData md = rs.getMetaData();
      int columns = md.getColumnCount();
      String cols[] = new String[columns];
      
      for( int i = 0; i < columns; i++)
      {
        cols[ i] = md.getColumnName( i+1);
        System.out.println( cols[ i]);
      }
      
      // Each changed row is printed to standard output as space-separated values, one row per
      // line.
      while( rs.next())
      {
        for( int i = 0; i < columns; i++)
        {
          System.out.print( rs.getString( cols[ i])+ " ");
        }
        System.out.println();
      }
    }
    catch( Exception e)
    {
      e.printStackTrace();
    }

    LOG.exiting( CalendarSQLPlugin.class.getName(),"synchronizePlugin()");
  }
}
