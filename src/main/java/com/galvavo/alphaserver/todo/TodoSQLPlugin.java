package com.galvavo.alphaserver.todo;

import com.galvavo.alphaserver.AbstractAlphaServerDataPlugin;
import com.galvavo.alphaserver.AbstractAlphaServerPlugin.Operation;
import com.galvavo.alphaserver.IConstants;
import com.galvavo.alphaserver.PropertyStore;
import com.galvavo.alphaserver.ServerException;
import com.galvavo.alphaserver.calendar.CalendarSQLPlugin;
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
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The implementation of the Todo plugin. This plugin serves all todo related requests
 * from the client
 *
 *
 */
@SuppressWarnings("javadoc")
public class TodoSQLPlugin extends AbstractAlphaServerDataPlugin implements IAlphaConstants, IConstants {
  private final static Logger LOG = Logger.getLogger(TodoSQLPlugin.class.getName());

  /**
   * Returns the version of the plugin
   *
   * @return The version
   */
  @Override
  public String getVersion() {
    return "4.0.05.110502";
  }

  /**
   * Returns the apropriate name of the plugin
   *
   * @return - The plugin name
   */
  @Override
  public String getPluginName() {
    return "TodoSQLPlugin";
  }

  /**
   * Starts the execution of the plugin.
   *
   * @param s - The client socket
   * @param request    - The Client Request
   * @return The result string to be written to the client
   */
  public String activate(Socket s, String request) {
    boolean external = false;

    LOG.finer("Plugin started...");

    setPId(Util.getParam(request, "pid"));
    getPluginProperties(); // get Basisproperties
    init();

    // Operation.get turns the action name into a code: -1 is unknown, 0 read, 3 update, 4 delete
    // and 5 insert. Any other code falls to default, which returns null instead of a response
    // element.
    switch (Operation.get(Util.getParam(request, "action"))) {
      case -1: // unknown action
        LOG.finer("Error: Unknown value for parameter action.");
        // An unknown action throws instead of returning errorResponse, so the caller gets an
        // exception rather than an ERR element.
        throw new ServerException("Unknown value for parameter action: '" + Util.getParam(request, "action") + "'");
      case 0: // READ
        LOG.finer("Operation requested: READ");
        try {
          external = Util.toBoolean(Util.getParam(request, "external"));
          // The from parameter is the timestamp filter for readTodos, and the external flag is
          // used only in this branch. A failed read becomes an ERR element whose message is the
          // exception text.
          return okResponse(readTodos(Util.getParam(request, "from"), external));
        }
        catch (ServerException e) {
          return errorResponse(e.getMessage());
        }
      case 3: // UPDATE
        LOG.finer("Operation requested: UPDATE");
        try {
          update("TODOS", lineData.toString());
          LOG.finer("Operation successfull: UPDATE");
          return okResponse(null);
        }
        catch (ServerException e) {
          LOG.finer("Update Error " + e.getMessage());
          return errorResponse("Update Error: " + e.getMessage());
        }
      case 4: // DELETE
        LOG.finer("Operation requested: DELETE");
        try {
          deleteTodos(request, false);
          LOG.finer("Operation successfull: DELETE");
          return okResponse(null);
        }
        catch (ServerException e) {
          LOG.finer("Delete Error " + e.getMessage());
          return errorResponse("Delete Error: " + e.getMessage());
        }
      case 5: // INSERT
        LOG.finer("Operation requested: INSERT");
        try {
          // The whole request text is passed in and parsed line by line as TAG:value pairs.
          insertTodos(request);
          LOG.finer("Operation successfull: INSERT");
          return okResponse(null);
        }
        catch (ServerException e) {
          LOG.finer("Insert Error " + e.getMessage());
          return errorResponse("Insert Error: " + e.getMessage());
        }
      default:
        LOG.finer("Unreachable Condition occured");
        return null;
    }
  }

  /**
   * Stops the execution of the plugin.
   */
  public void deactivate() {
    LOG.finer("Plugin suspended");
  }

  /**
   *
   * @param isTimestamp - Der Zeitstempel, zu welchem die gelesenen Datensätze aktueller sein müssen.
   * @param external - Ob der anfragende Client ein externer Client ist.
   * @return String - der gelesenen Datensätze
   * @throws ServerException
   */
  private String readTodos(String isTimestamp, boolean external) throws ServerException {
    SqlSelect select;
    StringBuffer sb = new StringBuffer();
    ResultSet rs;
    String vtodos = "";
    long userId = thread.getUserId();

    try {
      select = new SqlSelect(getConnection(), "TODOS", thread.getClient());

      // Only rows owned by the calling user that are not marked deleted are returned.
      select.addAndWhere("OWNERID", "=", String.valueOf(userId));
      select.addAndWhere("DELETED", "=", "false");

      // nach Zeitstempel filtern
      if (!isTimestamp.equals("00000000000000")) {
        // The value 00000000000000 skips this filter and returns every matching row; any other
        // value keeps only rows whose TIMESTAMP is strictly greater.
        select.addAndWhere("TIMESTAMP", ">", isTimestamp);
      }

      // Bei externen Clients nur Todos mit fremder CAUSERID liefern
      if (external) {
        // For external clients, rows whose CAUSERID equals the calling user are left out.
        select.addAndWhere("CAUSERID", "!=", "" + userId);
      }

      try {
        select.execute();
      }
      catch (SQLException e) {
        LOG.exiting(TodoSQLPlugin.class.getName(), "readTodos(..)", e.getMessage());
        // The connection is reset before the SQL error is rethrown as a ServerException.
        resetConnection();
        throw new ServerException(e.getMessage());
      }
      rs = select.getResultSet();

      // Each row becomes one BEGIN:VTODO ... END:VTODO block with its tags in a fixed order. An
      // SQL NULL column prints as the text "null", because getString returns null and string
      // concatenation turns it into that text.
      while (rs.next()) {
        sb.append("BEGIN:VTODO\nVERSION:1.0\n");
        sb.append("UID:" + rs.getString("UID") + "\n");
        sb.append("OWNERID:" + rs.getString("OWNERID") + "\n");
        sb.append("CREATORID:" + rs.getString("CREATORID") + "\n");
        sb.append("GROUPID:" + rs.getString("GROUPID") + "\n");
        sb.append("CREATED:" + rs.getString("CREATED") + "\n");
        sb.append("TIMESTAMP:" + rs.getString("TIMESTAMP") + "\n");
        sb.append("DUE:" + rs.getString("DUE") + "\n");
        sb.append("PRIORITY:" + rs.getString("PRIORITY") + "\n");
        sb.append("CATEGORY:" + rs.getString("CATEGORY") + "\n");
        sb.append("SUMMARY:" + rs.getString("SUMMARY") + "\n");
        sb.append("DESCRIPTION:" + rs.getString("DESCRIPTION") + "\n");
        sb.append("DONE:" + rs.getString("DONE") + "\n");
        // getLong returns 0 for SQL NULL, so a missing GROUPID is treated the same as 0, which
        // means ungrouped.
        long todoGroupId = rs.getLong("GROUPID");
        String attendees = "";
        if (todoGroupId != 0L) {
          // attendees are owners of all todos with same groupid!
          SqlSelect attSelect = new SqlSelect(getConnection(), "TODOS", thread.getClient());
          attSelect.addAndWhere("GROUPID", "=", "" + todoGroupId);
          attSelect.addAndWhere("GROUPID", "<>", "0");
          attSelect.execute();
          ResultSet rsAtt = attSelect.getResultSet();

          // Owner ids of every row in the group are joined with commas, and isLast prevents a
          // trailing comma; owners 7 and 9 give "7,9". This query has no DELETED filter, so owners
          // of deleted copies are still listed.
          while (rsAtt.next()) {
            attendees += rsAtt.getString("OWNERID");
            if (!rsAtt.isLast()) {
              attendees += ",";
            }
          }
        }
        else {
          attendees = rs.getString("OWNERID");
        }
        sb.append("ATTENDEES:" + attendees + "\n");
        sb.append("ACCESS:" + rs.getString("ACCESS") + "\n");
        sb.append("DELETED:" + rs.getString("DELETED") + "\n");
        sb.append("CODE:" + rs.getString("CODE") + "\n");
        sb.append("END:VTODO\n");
      }

      if (sb.length() == 0) {
        sb.append("\n"); // Mindestens 1 LF zurückgeben
      }
    }
    catch (Exception e) {
      // Any failure, including one while reading rows, is rethrown as a ServerException. The error
      // text in vtodos is only logged.
      e.printStackTrace();
      vtodos = "Error reading datasets: " + e.getMessage();
      LOG.finer(vtodos);
      throw new ServerException(e.getMessage());
    }
    vtodos = sb.toString();
    return vtodos;
  }

  private void insertTodos(String vtodo) throws ServerException {
    String tag = "";
    String value = "";
    Hashtable<String, String> todo = new Hashtable<String, String>(20);
    String owners; // aktueller Teilnehmer
    // Tags are matched by substring, so BEGIN, END, VERSION and any other substring of this text
    // are skipped.
    String excludedTags = "BEGIN_END_VERSION";
    int index;
    String todogroupids = "";

    // A guest returns without inserting and without an error, so activate still reports OK.
    if (thread.getUserId() == GAST_ID) { // Anwendungsuser darf nichts Einfügen.
      return;
    }

    // Tags und entsprechende Values in die Hashtabelle eintragen
    StringTokenizer st = new StringTokenizer(vtodo, "\n");
    while (st.hasMoreElements()) {
      String line = st.nextToken();
      // Lines starting with "<" are skipped, which leaves only TAG:value lines from the request.
      if (line.startsWith("<")) {
        continue;
      }

      // Text before the first colon is the tag and the rest is the value, so "SUMMARY:a:b" gives
      // tag SUMMARY with value "a:b". Each remaining line must therefore contain a colon.
      index = line.indexOf(':');
      tag = line.substring(0, index);
      if (excludedTags.indexOf(tag) >= 0) {
        continue; // Tag zählt nicht als Eigenschaft des Todos; übergehen
      }
      value = line.substring(index + 1);
      if (tag.equals("GROUPIDS")) {
        todogroupids = value;
        continue;
      }
      else {
        // If a tag appears twice, the later value replaces the earlier one.
        todo.put(tag, line.substring(index + 1));
      }
    }
    // Erstellungszeitpunkt setzen
    todo.put("CREATED", "" + DateTime.getTimestamp());

    // Für jeden Teilnehmer im Tag "ATTENDEES" einen Insert veranstalten...
    st = new StringTokenizer(todo.get("ATTENDEES"), ",");
    // The creator id and the client's UID are read before the loop, because the loop overwrites
    // UID in the shared map.
    String todocreatorid = todo.get("CREATORID");
    String uid = todo.get("UID");

    // The same map is inserted once per attendee, and only UID and OWNERID change between inserts.
    // With ATTENDEES 5,8 and CREATORID 5, owner 5 gets the client's UID and owner 8 gets a new id.
    // Both rows keep the client's GROUPID, which readTodos uses to rebuild the attendee list.
    while (st.hasMoreElements()) {
      owners = st.nextToken();

      try {
        // Für den Ersteller die UID des Clients übernehmen, sonst eine eigene UID generieren
        if (owners.equals(todocreatorid)) {
          todo.put("UID", "" + uid);
        }
        else {
          todo.put("UID", "" + Tools.getUniqueId());
        }

        todo.put("OWNERID", "" + owners);
        // A failure stops the loop; rows already inserted for earlier attendees are not removed by
        // this method.
        insert("TODOS", todo);
      }
      catch (Exception e) {
        e.printStackTrace();
        throw new ServerException(e.getMessage());
      }
    } // for each owner...

    if (todogroupids.length() == 0) {
      return; // Keinem Gruppen zuordnen!!!
    }

    // Eventuell ordnen wir das Todo schon einer Todogruppe (eine oder sogar mehrere) zu?
    st = new StringTokenizer(todogroupids, ",");
    while (st.hasMoreElements()) {
      // Each comma-separated group id must be numeric, because it is parsed with parseLong.
      long todogroupid = Long.parseLong(st.nextToken());
      try {
        SqlInsert insert = new SqlInsert(getConnection(), "TODOSFORGROUPS", thread.getClient());
        insert.addField("TODOGROUPID", todo.get("GROUPID"));
        insert.addField("GROUPID", todogroupid);
        insert.addField("TIMESTAMP", DateTime.getTimestamp());
        insert.addField("DELETED", "false");
        insert.addField("CODE", "0");
        insert.execute();
      }
      catch (Exception e) {
        e.printStackTrace();
        throw new ServerException(e.getMessage());
      }
    }

    return;
  }

  /**
   * forReal chooses a real DELETE or an UPDATE that marks rows deleted, and the same WHERE rules
   * apply to both.
   */
  private void deleteTodos(String vtodo, boolean forReal) throws ServerException { // true == Löschen, false == logisches Löschen
    SqlCommand sqlCommand;
    long uid = 0L;
    long todogroupid = 0L;
    boolean setDeleted = false;
    if (thread.getUserId() == GAST_ID) { // Anwendungsuser darf nichts Löschen.
      return;
    }

    // A missing or empty UID tag becomes 0, and a missing GROUPID is handled the same way.
    uid = Long.parseLong(Util.getVTagValue(vtodo, "UID").length() == 0 ? "0" : Util.getVTagValue(vtodo, "UID"));

    todogroupid =
        Long.parseLong(Util.getVTagValue(vtodo, "GROUPID").length() == 0 ? "0" : Util.getVTagValue(vtodo, "GROUPID"));
    // The attendees flag is read as a request parameter with getParam, not as a VTODO tag.
    setDeleted = Util.toBoolean(Util.getParam(vtodo, "attendees"));// todoGroupIDs löschen?

    try {
      if (forReal) {
        sqlCommand = new SqlDelete(getConnection(), "TODOS", thread.getClient());
      }
      else {
        sqlCommand = new SqlUpdate(getConnection(), "TODOS", thread.getClient());
      }

      if (uid != 0) {
        sqlCommand.addAndWhere("UID", "=", uid);
        sqlCommand.addAndWhere("OWNERID", "=", "" + thread.getUserId());
      }
      else if (setDeleted) {
        sqlCommand.addAndWhere("GROUPID", "=", todogroupid);
      }
      else {
        sqlCommand.addAndWhere("OWNERID", "=", "" + thread.getUserId());
      }

      // A logical delete sets DELETED to true and a fresh TIMESTAMP, and readTodos then drops
      // these rows because it reads only DELETED=false.
      if (!forReal) {
        // logisch löschen
        sqlCommand.addField("TIMESTAMP", DateTime.getTimestamp());
        sqlCommand.addField("DELETED", "true");
      }

      sqlCommand.execute();
    }
    catch (Exception e) {
      LOG.log(Level.WARNING, "Exception", e);
      throw new ServerException("Error deleting from database: " + e.getMessage());
    }
  }

  /**
   * Builds a self-closing element with result ERR, and the message is inserted exactly as given.
   */
  private String errorResponse(String message) {
    String tag = pds.getTag();

    return "<" + tag + " pid=\"" + lPid + "\" result=\"ERR\" message=\"" + message + "\" />" + "\n";
  }

  /**
   * A null data value gives a self-closing OK element; any other value, including a single
   * newline, is wrapped between opening and closing tags.
   */
  private String okResponse(String data) {
    String tag = pds.getTag();

    if (data == null) {
      return "<" + tag + " pid=\"" + lPid + "\" result=\"OK\" />" + "\n";
    }
    else {
      return "<" + tag + " pid=\"" + lPid + "\" result=\"OK\">" + "\n" + data + "</" + tag + ">" + "\n";
    }
  }

  public void setup() {
    String versionToSet = "2.3.01";
    int install;
    PropertyStore ps = PropertyStore.getInstance();

    //Table TODOS
    String version = ps.getProperty(0L, "todo", "Table TODOS");
    // A stored value of Ok is treated as version 0.9.2, so the upgrade steps below apply to it.
    if (version != null && version.equalsIgnoreCase("Ok")) {
      version = "0.9.2";
      ps.setProperty(0L, "todo", "Table TODOS", version);
    }
    // install becomes 1 when the stored value contains "drop" in any case, and the table is then
    // dropped and rebuilt below instead of being upgraded.
    install = ((version != null) && (ps.getProperty(0L, "todo", "Table TODOS").toLowerCase().indexOf("drop") >= 0) ? 1 : 0);
    if (version != null && install == 0) {
      // TableTODOS
      if (version.compareTo("1.3.3") < 0) {
        // Tabelle TODOS erzeugen
        try {
          SqlCreateTable create = new SqlCreateTable(getConnection(), 2, "TODOS");
          create.addField("CLIENT");
          create.addField("UID");
          create.addField("OWNERID");
          create.addField("CREATORID");
          create.addField("GROUPID");
          create.addField("TIMESTAMP");
          create.addField("DELETED");

          create.execute();
        }
        catch (SQLException sqle) {
          sqle.printStackTrace();
        }
        // Only the stored property is updated here; the local version keeps its old value, so the
        // checks that follow still compare against it.
        ps.setProperty(0L, "todo", "Table TODOS", versionToSet);
      }
      if (version.compareTo("2.0.02") < 0) {
        try {
          SQLAlterTable sqlAlterTable = new SQLAlterTable(getConnection(), "TODOS");
          sqlAlterTable.renameColumn("TRIGGER", "ALARM");
          sqlAlterTable.execute();
          ps.setProperty(0L, "todo", "Table TODOS", "2.0.02");
        }
        catch (SQLException sqle) {
          sqle.printStackTrace();
        }
      }
      if (version.compareTo("2.3.00") < 0) {
        try {
          // doppelte Datensätze entfernen
          deleteDoublets("TODOS");

          // Wenn alles gut geht, wird jetzt diese Version in der Tabelle gespeichert!
          ps.setProperty(0L, "todo", "Table TODOS", "2.3.00");
          // The local version is set as well, so the primary-key step below runs in the same call.
          version = "2.3.00";
        }
        catch (SQLException sqle) {
          LOG.throwing(CalendarSQLPlugin.class.getName(), "setup()", sqle);
          sqle.printStackTrace();
        }
      }
      // On success the stored version becomes 2.3.01, so the key is not added again on a later
      // start.
      if (version.startsWith("2.3.00")) {
        try {
          // Primäre Schlüssel setzen...
          LOG.info("Adding PRIMARY KEY...");
          SQLAlterTable sqlAlterTable = new SQLAlterTable(getConnection(), "TODOS");
          sqlAlterTable.addPrimaryKey(new String[]{"CLIENT", "UID"});
          sqlAlterTable.execute();
          ps.setProperty(0L, "todo", "Table TODOS", "2.3.01");
          LOG.info("Adding PRIMARY KEY done.");
        }
        catch (SQLException sqle) {
          LOG.info("Eror on adding PRIMARY KEY.");
          sqle.printStackTrace();
        }
      }
    }
    // Wenn keine DB-Version ausgelesen wurde oder die Tabelle gedroppt werden soll
    if (version == null || install != 0) {
      // A fresh install builds the full column set and records version 2.3.01.
      try {
        if (install != 0) {
          // The existing table is dropped only when install is flagged.
          new SqlDropTable(getConnection(), "TODOS").execute();
        }

        SqlCreateTable create = new SqlCreateTable(getConnection(), "TODOS");
        create.addField("CLIENT", "BIGINT", 1);
        create.addField("UID", "BIGINT", 1);
        create.addField("OWNERID", "BIGINT", 4);
        create.addField("CREATORID", "BIGINT", 4);
        create.addField("GROUPID", "BIGINT", 4);
        create.addField("CREATED", "CHAR(14)");
        create.addField("DUE", "CHAR(14)");
        create.addField("ALARM", "CHAR(14)");
        create.addField("PRIORITY", "CHAR(1)");
        create.addField("CATEGORY", "BIGINT");
        create.addField("SUMMARY", "VARCHAR(255)");
        create.addField("DESCRIPTION", "CLOB");
        create.addField("DONE", "BOOLEAN");
        create.addField("DONEFROMID", "BIGINT");
        create.addField("ACCESS", "CHAR(1)");
        create.addField("CAUSERID", "BIGINT");
        create.addField("TIMESTAMP", "CHAR(14)", 4);
        create.addField("DELETED", "BOOLEAN", 4);
        create.addField("CODE", "CHAR(1)");
        create.execute();
        System.out.println("done.");
        ps.setProperty(0L, "todo", "Table TODOS", versionToSet);
      }
      catch (Exception e) {
        System.out.println();
        e.printStackTrace();
      }
    }

    //Table TODOSFORGROUPS
    versionToSet = "2.0.02";
    version = ps.getProperty(0L, "todo", "Table TODOSFORGROUPS");
    install = ((version != null) && (ps.getProperty(0L, "todo", "Table TODOSFORGROUPS").toLowerCase().indexOf("drop") >= 0) ? 1 : 0);
    if (version == null || install != 0) {
      try {
        System.out.print("Table TODOSFORGROUPS " + ((install != 0) ? "(drop)" : "(no drop)") + " installing... ");
        if (install != 0) {
          // The existing table is dropped only when a drop was requested through the property.
          new SqlDropTable(getConnection(), "TODOSFORGROUPS").execute();
        }

        SqlCreateTable create;
        create = new SqlCreateTable(getConnection(), "TODOSFORGROUPS");
        create.addField("CLIENT", "BIGINT", 1);
        create.addField("TODOGROUPID", "BIGINT", 1);
        create.addField("GROUPID", "BIGINT", 1);
        create.addField("TIMESTAMP", "CHAR(14)", 4);
        create.addField("DELETED", "BOOLEAN", 4);
        create.addField("CODE", "CHAR(1)");
        create.execute();
        ps.setProperty(0L, "todo", "Table TODOSFORGROUPS", versionToSet);
      }
      catch (Exception e) {
        System.out.println();
        e.printStackTrace();
      }
    }
  }
}
