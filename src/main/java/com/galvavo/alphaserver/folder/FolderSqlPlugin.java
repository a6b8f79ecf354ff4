/*
 * Serves folder requests for a plugin host. activate reads the action parameter from a request
 * line and dispatches to update, delete, insert or read-all handlers, each of which runs SQL
 * against a FOLDERS table. The result or failure is then wrapped in a tagged reply string built
 * from pds.getTag() and lPid. Every handler scopes its SQL to the current thread's client and user
 * id, and the guest user id skips writes while still reporting success. setup creates or upgrades
 * the FOLDERS table, using a version string kept in the PropertyStore to decide which steps run.
 */
package com.galvavo.alphaserver.folder;

import com.galvavo.alphaserver.AbstractAlphaServerPlugin;
import com.galvavo.alphaserver.IConstants;
import com.galvavo.alphaserver.PropertyStore;
import com.galvavo.alphaserver.ServerException;
import com.galvavo.lib.sql.SQLAlterTable;
import com.galvavo.lib.sql.SqlCreateTable;
import com.galvavo.lib.sql.SqlDelete;
import com.galvavo.lib.sql.SqlDropTable;
import com.galvavo.lib.sql.SqlInsert;
import com.galvavo.lib.sql.SqlSelect;
import com.galvavo.lib.sql.SqlUpdate;
import com.galvavo.libalphasi.IAlphaConstants;
import com.galvavo.libsi.util.DateTime;
import com.galvavo.libsi.xml.Util;

import java.net.Socket;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.StringTokenizer;
import java.util.logging.Logger;

public class FolderSqlPlugin extends AbstractAlphaServerPlugin implements IAlphaConstants,IConstants {
	private static final Logger logger = Logger.getLogger(FolderSqlPlugin.class.getName()) ;
	
	public String getVersion() {
		return "4.0.05.110502";
	}
	
	public String getPluginName() {
		return "FolderSQLPlugin";
	}
	
	public String activate(Socket pSocket, String pLineData) {
		logger.entering(FolderSqlPlugin.class.getName(), "activate(..)") ;
		// The pid is read from the inherited lineData field, while the action below is read from
		// the pLineData argument.
		this.setPId(Util.getParam(lineData, "pid")) ; // retrieve the pid
		// Both calls run on every request before the switch, so every handler below works on the
		// storage layer set up here.
		getPluginProperties() ; // retrieve the configuration data
		init() ; // retrieves the data storage layer
		// Operation.get maps the action text to a code; a code with no case here falls out of the
		// switch to the generic error reply at the end.
		switch(Operation.get(Util.getParam(pLineData, "action"))) {
			case 3: { // UPDATE
				logger.finer("OperationRequest: UPDATE");
				try {
					// The reply carries the row count, so a UID that matches none of this user's
					// rows gives affectedrows="0" rather than an error.
					return affectedRowsResponse(updateFolder(pLineData)) ; 
				} catch(ServerException sex) {
					// A failed handler resets the connection before the error reply, and the same
					// holds for the delete, insert and read-all cases.
					resetConnection() ;
					return errorResponse(sex.getMessage()) ;
				}
			}
			case 4: { // DELETE
				logger.finer("OperationRequest: DELETE");
				try {
					// Both branches send the same OK reply, so a delete that matches no rows is
					// reported as success.
					if(deleteFolder(pLineData) != 0)
						return okResponse(null) ; // successful
					else
						return okResponse(null) ; // cannot deleted 
				} catch(ServerException sex) {
					resetConnection() ;
					return errorResponse(sex.getMessage()) ;
				}
			}
			case 5: { // INSERT
				logger.finer("OperationRequest: INSERT");
				try {
					// A false result breaks out of the switch to the generic error reply at the
					// end of activate.
					if(insertFolders() == false) break ;
					return okResponse(null) ;
				} catch(ServerException sex) {
					resetConnection() ;
					return errorResponse(sex.getMessage()) ;
				}
			}
			case 99: { // READALL
				logger.finer("OperationRequest: READALL");
				String response ;
				try {
					response = okResponse(readFolders()) ;
					logger.exiting(FolderSqlPlugin.class.getName(), "activate(..)", "READALL") ;
					return response ;
				} catch(Exception e) {
					resetConnection() ;
					return errorResponse(e.getMessage()) ; // TODO: what kind of response to send?
				}
			}
			case -1: { // unknown action
				logger.fine("Unknown value for parameter action: '" + Util.getParam(pLineData, "action") + "'") ;
				// No error reply is built for this case; the exception leaves activate to its
				// caller.
				throw new ServerException("Unknown value for parameter action: '" + Util.getParam(pLineData, "action") + "'") ;
			}
		}
		return errorResponse("Unknown Error. FolderSqlPlugin::activate()") ;
	}

	public void deactivate() {
		logger.finer("Plugin wurde deaktiviert") ;
	}
	
	public void setup() {
		logger.entering(FolderSqlPlugin.class.getName(), "activate(..)") ;
		final String PLUGIN_NAME = "folder" ;
		final String CALENDAR_TABLE = "Table FOLDERS" ;
		PropertyStore ps = PropertyStore.getInstance() ;
		String version;
		final String VERSION = "2.3.01" ;
		
		version = ps.getProperty(0L, PLUGIN_NAME, CALENDAR_TABLE) ;
		
		// A stored value of "Ok" marks a folder table that has not been
		// initialized yet; resetting it to "0.9.2" lets the upgrade
		// steps below create the table.
		if(version != null && version.equalsIgnoreCase("Ok")) {
			version = "0.9.2" ; // will initialize database.
			ps.setProperty(0L, PLUGIN_NAME, CALENDAR_TABLE, version) ;
		}
		
		// check if the table definition is forced to be dropped
		boolean dropTables = false ;
		// The drop test re-reads the stored property instead of using version, so any stored value
		// containing "drop" in any case, such as "DROP", forces the full rebuild below.
		if(version != null && ps.getProperty(0L, PLUGIN_NAME, CALENDAR_TABLE).toLowerCase().indexOf("drop") >= 0 ) 
			dropTables = true ;
			
		if(version != null && dropTables == false) {
			// Table FOLDERS
			if(version.compareTo("1.3.3") < 0) {
				try {
					SqlCreateTable sqlTable = new SqlCreateTable(getConnection(), 2, "FOLDERS") ;
					sqlTable.addField("CLIENT") ;
					sqlTable.addField("UID") ;
					sqlTable.addField("USERID") ;
					sqlTable.addField("PARENTID") ;
					sqlTable.addField("DELETED") ;
					sqlTable.execute() ;
				} catch(java.sql.SQLException sqlEx) {
					sqlEx.printStackTrace() ;
				}
				// This mark is written even when the create above failed, while the 2.3.01 mark
				// below is written only after the column has been added.
				ps.setProperty(0L, PLUGIN_NAME, CALENDAR_TABLE, "1.3.3") ;
			}
			if(version.compareTo("2.3.01") < 0) {
				try {
					SQLAlterTable alterTable = new SQLAlterTable(getConnection(), "FOLDERS") ;
					// Adds the PREVFOLDERID column, which the create step above does not define.
					alterTable.addColumn("PREVFOLDERID", "BIGINT", "0") ;
					alterTable.execute() ;
					ps.setProperty(0L, PLUGIN_NAME, CALENDAR_TABLE, "2.3.01") ;
					logger.finer("Column PREVFOLDERID added.");
				} catch(java.sql.SQLException sqlEx) {
					sqlEx.printStackTrace() ;
				}
			}
		}
		
		// A missing version means the table was never set up, so the full current layout is
		// created and stamped with VERSION without running the upgrade steps.
		if(version == null || dropTables) {
			try {
				// FOLDERS
				if(dropTables) {
					SqlDropTable sqlDrop = new SqlDropTable(getConnection(), "FOLDERS") ;
					sqlDrop.execute() ;
				}
				SqlCreateTable sqlTable = new SqlCreateTable(getConnection(), "FOLDERS") ;
				sqlTable.addField("CLIENT", "BIGINT", 1) ;
				sqlTable.addField("UID", "BIGINT", 1) ;
				sqlTable.addField("USERID", "BIGINT", 1) ;
				sqlTable.addField("PARENTID", "BIGINT", 4) ;
				sqlTable.addField("PREVFOLDERID", "BIGINT") ;
				sqlTable.addField("FOLDERNAME", "VARCHAR(20)") ;
				sqlTable.addField("EXPANDED", "BOOLEAN") ;
				sqlTable.addField("TIMESTAMP", "CHAR(14)") ;
				sqlTable.addField("DELETED", "BOOLEAN", 4) ;
				sqlTable.addField("CODE", "CHAR(1)") ;
				sqlTable.execute() ;
				System.out.println("done.");
				// Reached only if the drop and the create both succeed; on failure the old
				// property stays, so a stored drop request is tried again on the next setup.
				ps.setProperty(0L, PLUGIN_NAME, CALENDAR_TABLE, VERSION) ;
			} catch(Exception e) {
				System.out.println();
				e.printStackTrace();
			}
		}
		logger.exiting(FolderSqlPlugin.class.getName(), "activate(..)");
	}

	/**
	 * Returns the current user's folders that are not marked deleted, in ascending UID order, as
	 * one BEGIN:VFOLDER to END:VFOLDER text block per row.
	 */
	private String readFolders () throws NullPointerException, SQLException {
		logger.entering(FolderSqlPlugin.class.getName(), "read()") ;
		ResultSet rs ;
		SqlSelect sqlSelect ;
		int numFolders = 0 ;
		StringBuffer sb = new StringBuffer() ;
		sqlSelect = new SqlSelect(getConnection(), "FOLDERS", thread.getClient()) ;
		sqlSelect.addAndWhere("USERID", "=", String.valueOf(thread.getUserId())) ;
		sqlSelect.addAndWhere("DELETED", "=", "false") ;
		sqlSelect.addOrderAsc("UID") ;
		sqlSelect.execute() ;

		rs = sqlSelect.getResultSet() ;
		while(rs.next()) {
			sb.append("BEGIN:VFOLDER\n") ;
			sb.append("VERSION:1.0\n") ;
			sb.append("UID:" + rs.getString("UID") + "\n") ;
			sb.append("PARENTID:" + rs.getString("PARENTID") + "\n") ;
			sb.append("PREVFOLDERID:" + rs.getString("PREVFOLDERID") + "\n") ;
			sb.append("FOLDERNAME:" + rs.getString("FOLDERNAME") + "\n") ;
			// JDBC getBoolean turns SQL NULL into false, so EXPANDED is always printed as true or
			// false.
			sb.append("EXPANDED:" + rs.getBoolean("EXPANDED") + "\n") ;
			sb.append("TIMESTAMP:" + rs.getString("TIMESTAMP") + "\n") ;
			sb.append("END:VFOLDER\n") ;
			numFolders++ ;
		}
		// With no rows a single newline is returned, so okResponse still yields an open tag, a
		// blank line and a close tag.
		if(sb.length() == 0) sb.append("\n") ;
		logger.exiting(FolderSqlPlugin.class.getName(), "read()", numFolders + " folders read") ;
		return sb.toString() ;
	}

	/**
	 * Builds one INSERT from the key:value lines of the inherited lineData field rather than the
	 * activate argument; the guest user gets true with nothing written.
	 */
	private boolean insertFolders() throws ServerException {
		if(thread.getUserId() == GAST_ID)
			return true ;
		
		String i,v ;
		String excludes = "BEGIN_END_VERSION" ;
		StringTokenizer st = new StringTokenizer(lineData.toString(), "\n") ;
		int p ;
		SqlInsert sqlInsert = null ;
		try {
			sqlInsert = new SqlInsert(getConnection(), "FOLDERS", thread.getClient()) ;
			while(st.hasMoreElements()) {
				i = st.nextToken() ;
				if(i.startsWith("<")) continue ;
				// A line without ':' gives p = -1, so substring(0, -1) throws, and that ends in
				// the ServerException below.
				p = i.indexOf(':') ;
				v = i.substring(0, p) ;
				// The test finds v anywhere inside excludes, so BEGIN, END and VERSION are
				// dropped, as is any key that is a piece of that string.
				if(excludes.indexOf(v) >= 0) continue ;
				// UID is kept, and any other key passes only as a whole name between underscores:
				// FOLDERNAME matches _FOLDERNAME_, while a key containing '_' is rejected so that
				// PARENTID_PREVFOLDERID cannot match across two names.
				if(!v.equals("UID") && (v.indexOf('_') >= 0 || "_PARENTID_PREVFOLDERID_FOLDERNAME_EXPANDED_DELETED_CODE_".indexOf("_" + v + "_") < 0)) continue ;
				sqlInsert.addField(v, i.substring(p + 1)) ;
			}
			// USERID and TIMESTAMP always come from the server, since the filter above never lets
			// a request line set them.
			sqlInsert.addField("USERID", "" + thread.getUserId()) ;
			sqlInsert.addField("TIMESTAMP", DateTime.getTimestamp()) ;
			sqlInsert.execute() ;
			return true ;
		} catch(Exception ex) {
			ex.printStackTrace() ;
			throw new ServerException("Faild to insert into db cause: " + ex.getMessage()) ;
		}
	}

	/**
	 * Updates one folder of the current user, chosen by the UID line, and returns the affected-row
	 * count from execute; the guest user gets 1 without any SQL.
	 */
	private int updateFolder(String pLineData) throws ServerException {
		if(thread.getUserId() == GAST_ID)
			return 1 ;
		
		String i,v ;
		String excludes = "_BEGIN_END_VERSION_" ; // underline denotes a tag delimiter
		String allowed = "_PARENTID_PREVFOLDERID_FOLDERNAME_EXPANDED_DELETED_CODE_" ; // columns a client may change
		StringTokenizer st = new StringTokenizer(pLineData.toString(), "\n") ;
		int p ;
		SqlUpdate sqlUpdate = null ;
		String uid = "" ; // required for the where("UID", "=", uid)
		int affectedRows = 0 ;
		try {
			sqlUpdate = new SqlUpdate(getConnection(), "FOLDERS", thread.getClient()) ;
			while(st.hasMoreElements()) {
				i = st.nextToken() ;
				
				if(i.startsWith("<")) continue ;
				p = i.indexOf(':') ;
				v = i.substring(0, p) ;
				// Here excludes is matched with delimiters, so only the whole keys BEGIN, END and
				// VERSION are skipped.
				if(excludes.indexOf("_" + v + "_") >= 0) continue ;
				
				if(v.equals("UID") == true) {
					// A later UID line replaces an earlier one, and the UID feeds only the WHERE
					// clause, never the updated columns.
					uid = new String(i.substring(p + 1)) ;
					continue ;
				}
				// This is the same whole-name filter as in insertFolders; TIMESTAMP and USERID are
				// not in allowed, so a request cannot set them.
				if(v.indexOf('_') >= 0 || allowed.indexOf("_" + v + "_") < 0) continue ;
				
				// Each field is followed at once by its value, which keeps addField and addValue
				// paired in order.
				sqlUpdate.addField(v) ;
				sqlUpdate.addValue(i.substring(p + 1)) ;
			}
			sqlUpdate.addField("TIMESTAMP", DateTime.getTimestamp()) ;
			sqlUpdate.addAndWhere("USERID", "=", "" + thread.getUserId()) ;
			// If the request has no UID line, uid stays empty and the WHERE compares UID to the
			// empty string.
			sqlUpdate.addAndWhere("UID", "=", uid) ;
			sqlUpdate.enableDebugging() ;
			affectedRows = sqlUpdate.execute() ;
		} catch(Exception ex) {
			ex.printStackTrace() ;
			throw new ServerException(ex.getMessage()) ;
		}
		return affectedRows ;
	}

	/**
	 * Deletes a folder of the current user by UID and returns the number of rows removed; the
	 * guest user gets 1 without any SQL.
	 */
	private int deleteFolder(String pLineData) throws ServerException {
		if(thread.getUserId() == GAST_ID)
			return 1 ;

		String uid = "" ;
		try {
			SqlDelete sqlDelete = new SqlDelete(getConnection(), "FOLDERS", thread.getClient()) ;
			sqlDelete.addAndWhere("USERID", "=", "" + thread.getUserId()) ;
			int subRows = 0 ;
			uid = Util.getVTagValue(pLineData, "UID") ;
			if(uid.length() > 0)
				sqlDelete.addAndWhere("UID", "=", uid) ; 
			else {
				// This exception is caught by the catch below and replaced by a ServerException
				// with that catch's own message.
				throw new ServerException("Can not delete folder " + uid + "from database.") ;
			}
			String timestamp;
			// When a TIMESTAMP is sent, the folder row is deleted only if its stored TIMESTAMP
			// equals the sent value, and no subfolders are touched. Without one, rows whose
			// PARENTID is this UID are deleted first.
			if((timestamp = Util.getVTagValue(pLineData, "TIMESTAMP")).length() > 0) {
				sqlDelete.addAndWhere("TIMESTAMP", "=", timestamp) ;
			} else {
				SqlDelete subDelete = new SqlDelete(getConnection(), "FOLDERS", thread.getClient()) ;
				subDelete.addAndWhere("USERID", "=", "" + thread.getUserId()) ;
				subDelete.addAndWhere("PARENTID", "=", uid) ; // delete subfolders as well
				subRows = subDelete.execute() ;
			}
			// Example: without a TIMESTAMP, a folder with two direct children returns 1 + 2 = 3,
			// while children of those children are not matched by the PARENTID query.
			int i = sqlDelete.execute() + subRows;
			System.out.println(" -> " + i);
			return i ;
		} catch(Exception ex) {
			ex.printStackTrace() ;
			throw new ServerException("Can not delete folder " + uid + "from database") ;
		}
	}

	/**
	 * Every error reply in this class uses the plain form, because this is the only caller of
	 * buildError and it always passes false.
	 */
	private String errorResponse(String message) {
		return this.buildError(message, false) ;
	}
	
	private String buildError(String message, boolean calendarError) {
		String tag = pds.getTag() ;
		StringBuffer sb = new StringBuffer() ;
		
		if(calendarError) {
			sb.append("<csp version=\"1.0\" pid=\""+ lPid +"\" result=\"ERR\"") ;
			sb.append(" message=\"CalendarPlugin: " + message + "\"") ;
			sb.append(" />") ;
		} else {
			// With tag T, lPid 7 and message x, this gives <T pid="7" result="ERR" message="x" />
			// followed by a newline.
			sb.append("<"+ tag +" pid=\"") ;
			sb.append(lPid) ;
			sb.append("\" result=\"ERR\" message=\"") ;
			sb.append(message) ;
			sb.append("\" />") ;
		}
		return sb.append("\n").toString() ;
	}

	private String okResponse(String data) {
		String tag = pds.getTag() ;
		data = (data == null) ? "" : data ; // prevents null to be appended if data is null.
		// With tag T, lPid 7 and data D, this gives <T pid="7" result="OK">, a newline, D, then
		// </T> and a newline.
		return "<" + tag + " pid=\"" + lPid + "\" result=\"OK\">"
		+ "\n" + data
		+ "</" + tag + ">" + "\n" ;
	}
	
	/**
	 * Example: 2 rows give <T pid="7" result="OK" affectedrows="2">, a newline, then </T> and a
	 * newline, with no body between.
	 */
	private String affectedRowsResponse(int numAffectedRows) {
		String tag = pds.getTag() ;
		return "<" + tag + " pid=\"" + lPid + "\" result=\"OK\""
		+ " affectedrows=\"" + numAffectedRows + "\">" + "\n"
		+ "</" + tag + ">" + "\n" ;
	}
}
