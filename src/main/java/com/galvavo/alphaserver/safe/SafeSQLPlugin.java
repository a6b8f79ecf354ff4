/*
 * Serves per-user safe records kept in a SAFE database table. activate reads the pid and action
 * parameters and dispatches to a read, insert, update or soft-delete routine. It wraps that
 * routine's text in an XML element built by okResponse or errorResponse. Records travel as
 * BEGIN:VSAFE … END:VSAFE blocks of KEY:value lines; incoming lines are parsed one by one and only
 * whitelisted columns reach SQL, while owner and timestamps are set by the server. Every select,
 * update and delete is limited to the current user's OWNERID, and setup creates the table under
 * control of a stored property.
 */
package com.galvavo.alphaserver.safe;

import com.galvavo.alphaserver.AbstractAlphaServerPlugin;
import com.galvavo.alphaserver.IConstants;
import com.galvavo.alphaserver.PropertyStore;
import com.galvavo.alphaserver.ServerException;
import com.galvavo.lib.sql.SqlCommand;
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
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.logging.Logger;

public class SafeSQLPlugin extends AbstractAlphaServerPlugin implements IAlphaConstants, IConstants {
	
	// Logger initialisieren
	private static final Logger logger = 
			Logger.getLogger(SafeSQLPlugin.class.getName());
	/**
	 * Versionsnummer des Plugins
	 * 
	 * @return String : Version 
	 */
	public String getVersion() {
		return "4.0.05.110502";
	}

	/**
	 * Liefert den Namen des Plugins
	 * 
	 * @return String : Plugin Name
	 */
	public String getPluginName() {
		return "SafeSQLPlugin";
	}
	

	/**
	 * Bearbeitet den Request
	 * 
	 * @param socket
	 *            : Socket von wo Daten kommen
	 * @param stData
	 *            : Daten als String
	 */
	public String activate(Socket socket, String stData) {
		String stResponse;
		
		logger.finer("Plugin started...");
		
		// Hole die eigene PID aus dem Request
		setPId(Util.getParam(stData, "pid"));

		// Hole Properties
		getPluginProperties();

		// Initialisierung
		init();

		// Im folgenden werden die Routinen nach ihrem entsprechenden
		// Action Parameter gerufen.
		switch (Operation.get(Util.getParam(stData, "action"))) {
		case 0: // READ
			logger.finer("Operation requested: READ");
			try {
				// actioninfo=enctext selects the single-record read, which also returns the
				// ENCTEXT column; any other value lists all of the user's records without it.
				if (Util.getParam(stData, "actioninfo").equals("enctext"))
					stResponse = okResponse(readSafeByUid(stData));
				else
					stResponse = okResponse(readAllSafes());
			} catch (ServerException e) {
				// On a ServerException the connection is reset before the ERR element is built;
				// the insert, update and delete branches follow the same order.
				resetConnection();
				stResponse = errorResponse(e.getMessage());
			}
			break;
		case 5: // INSERT
			logger.finer("Operation requested: INSERT");
			try {
				insertSafe(stData);
				logger.finer("Operation successfull: INSERT");
				stResponse = okResponse(null);
			} catch (ServerException e) {
				resetConnection();
				logger.finer("Insert Error " + e.getMessage());
				stResponse = errorResponse("Insert Error: " + e.getMessage());
			}
			break;
		case 3: // UPDATE
			logger.finer("Operation requested: UPDATE");
			try {
				updateSafe();
				logger.finer("Operation successfull: UPDATE");
				stResponse = okResponse(null);
			} catch (ServerException e) {
				resetConnection();
				logger.finer("Update Error " + e.getMessage());
				stResponse = errorResponse("Update Error: " + e.getMessage());
			}
			break;
		case 4: // DELETE
			logger.finer("Operation requested: DELETE");
			try {
				// false selects the soft delete, so this path only marks rows as DELETED and never
				// removes them physically.
				deleteSafe(stData, false);
				logger.finer("Operation successfull: DELETE");
				stResponse = okResponse(null);
			} catch (ServerException e) {
				resetConnection();
				logger.finer("Delete Error " + e.getMessage());
				stResponse = errorResponse("Delete Error: " + e.getMessage());
			}
			break;
		case -1: // unbekannte Aktion
			logger.finer("Error: Unknown value for parameter action.");
			// This exception is not caught here, so an unknown action propagates to the caller
			// instead of producing an ERR reply.
			throw new ServerException("Unknown value for parameter action: '"
					+ Util.getParam(stData, "action") + "'");			
		default:
			// Reached only if Operation.get returns a code other than the five handled above; the
			// caller then receives null instead of a response.
			logger.finer("Unreachable Condition occured");
			return null;
		}
		return stResponse;
	}

	/**
	 * Deaktiviert das Plugin
	 */
	public void deactivate() {
		logger.finer("Plugin suspended");
	}

	/**
	 * Liest alle nicht geloeschten Safes des Nutzers
	 * 
	 * @return String
	 * @throws ServerException
	 */
	private String readAllSafes() throws ServerException {
		SqlSelect sqlSelect;
		ResultSet rs;
		long lOwnerId = thread.getUserId();
		StringBuffer sbResponse = new StringBuffer();

		try {
			sqlSelect = new SqlSelect(getConnection(), "SAFE", thread.getClient());
			sqlSelect.addAndWhere("OWNERID", "=", String.valueOf(lOwnerId));
			sqlSelect.addAndWhere("DELETED", "=", "false");
			sqlSelect.execute();
			rs = sqlSelect.getResultSet();
			while (rs.next()) {
				sbResponse.append("BEGIN:VSAFE\nVERSION:1.0\n");
				sbResponse.append("UID:" + rs.getString("UID") + "\n");
				sbResponse.append("OWNERID:" + rs.getString("OWNERID") + "\n");
				sbResponse.append("FOLDERID:" + rs.getString("FOLDERID") + "\n");
				sbResponse.append("NAME:" + rs.getString("NAME") + "\n");
				sbResponse.append("CREATED:" + rs.getString("CREATED") + "\n");
				sbResponse.append("TIMESTAMP:" + rs.getString("TIMESTAMP") + "\n");
				sbResponse.append("DELETED:" + rs.getString("DELETED") + "\n");
				sbResponse.append("CODE:" + rs.getString("CODE") + "\n");
				sbResponse.append("END:VSAFE\n");
			}
			// An empty result becomes a single newline, so okResponse gets non-null data and emits
			// an open and close element rather than the self-closing form it uses for null.
			if (sbResponse.length() == 0)
				sbResponse.append("\n");
		} catch (Exception e) {
			e.printStackTrace();
			String stMessage = "Error reading datasets: " + e.getMessage();
			logger.finer(stMessage);
			throw new ServerException(e.getMessage());
		}
		return sbResponse.toString();
	}

	/**
	 * Reads one safe by the UID inside the request's VSAFE block and returns UID, ENCTEXT and
	 * CODE. A UID that is not a valid long makes parseLong throw, which is reported as a
	 * ServerException. No match yields an empty string, which okResponse still wraps in open and
	 * close tags.
	 */
	private String readSafeByUid(String stRequest) throws ServerException {
		SqlSelect sqlSelect;
		ResultSet rs;
		StringBuffer sbResponse = new StringBuffer();

		try {
			long lUid = Long.parseLong(Util.getVTagValue(stRequest, "UID"));
			sqlSelect = new SqlSelect(getConnection(), "SAFE", thread.getClient());
			sqlSelect.addAndWhere("UID", "=", lUid);
			// With the owner and DELETED conditions, a UID of another user's safe or of a deleted
			// one matches no row.
			sqlSelect.addAndWhere("OWNERID", "=", String.valueOf(thread.getUserId()));
			sqlSelect.addAndWhere("DELETED", "=", "false");
			sqlSelect.execute();
			rs = sqlSelect.getResultSet();
			while (rs.next()) {
				sbResponse.append("BEGIN:VSAFE\nVERSION:1.0\n");
				sbResponse.append("UID:" + rs.getString("UID") + "\n");
				sbResponse.append("ENCTEXT:" + rs.getString("ENCTEXT") + "\n");
				sbResponse.append("CODE:" + rs.getString("CODE") + "\n");
				sbResponse.append("END:VSAFE\n");
			}
		} catch (Exception e) {
			e.printStackTrace();
			String stMessage = "Error reading datasets: " + e.getMessage();
			logger.finer(stMessage);
			throw new ServerException(e.getMessage());
		}
		return sbResponse.toString();
	}
	/**
	 * Speichert einen neuen Safe-Datensatz
	 * 
	 * @param stData
	 *            : VSAFE-Satz im String Format
	 */
	private void insertSafe(String stData) throws ServerException {
		SqlInsert sqlInsert;
		StringTokenizer st;
		String stTemp;
		// A key is skipped when it occurs anywhere in this string, not only when it is equal to
		// it. BEGIN, END and VERSION match, but so would an empty key or a fragment such as ION.
		String stKeyWord = "BEGIN_END_VERSION";
		String stKey, stValue, stUID;
		Hashtable htSafe = new Hashtable(20);

		// Fuer Benutzer-ID 1000 wird nichts in die Datenbank geschrieben
		if (thread.getUserId() == GAST_ID)
			return;

		st = new StringTokenizer(stData, "\n");
		int iIndex = 0;
		while (st.hasMoreElements()) {
			stTemp = st.nextToken();

			// Wenn Zeile mit < beginnt, dann diese Zeile nicht verarbeiten
			if (stTemp.startsWith("<"))
				continue;

			// Only the first colon splits key from value, so a value may itself contain colons. A
			// line without any colon gives -1 here, and substring then throws before the try block
			// is reached.
			iIndex = stTemp.indexOf(':');
			stKey = stTemp.substring(0, iIndex);

			// Test ob keyword im Stringen der keywords enthalten ist
			if (stKeyWord.indexOf(stKey) >= 0)
				continue;
			stValue = stTemp.substring(iIndex + 1);
			// A key that appears on several lines keeps only its last value.
			htSafe.put(stKey, stValue);
		}

		stUID = (String) htSafe.get("UID");
		try {
			// If no UID line was sent, stUID is null and the concatenation stores the text null as
			// the UID value.
			htSafe.put("UID", "" + stUID);

			sqlInsert = new SqlInsert(getConnection(), "SAFE", thread.getClient());
			for (Enumeration e = htSafe.keys(); e.hasMoreElements();) {
				// Token holen
				String stKeyT = (String) e.nextElement();
				// Only UID and the client-writable columns are copied. OWNERID, CREATED and
				// TIMESTAMP are then set by the server, so any values the client sent for them are
				// dropped.
				if (stKeyT.equals("UID") || isClientField(stKeyT))
					sqlInsert.addField(stKeyT, (String) htSafe.get(stKeyT));
			}
			sqlInsert.addField("OWNERID", String.valueOf(thread.getUserId()));
			sqlInsert.addField("CREATED", DateTime.getTimestamp());
			sqlInsert.addField("TIMESTAMP", DateTime.getTimestamp());
			sqlInsert.execute();
		} catch (Exception e) {
			e.printStackTrace();
			throw new ServerException(e.getMessage());
		}
	}

	private void deleteSafe(String stData, boolean bPhysical) throws ServerException {
		SqlCommand sqlDelete;
		long lDateID;

		// Fuer Benutzer-ID 1000 wird nichts in der Datenbank geloescht
		if (thread.getUserId() == GAST_ID)
			return;

		// An empty UID value is turned into "0", so the statement targets UID 0 instead of failing
		// in parseLong.
		lDateID = Long.parseLong(Util.getVTagValue(stData, "UID").length() == 0 ? "0"
				: Util.getVTagValue(stData, "UID"));
		// Physisch loeschen oder nur als geloescht markieren
		try {
			// Both branches share the SqlCommand type. The update variant turns the delete into
			// setting DELETED=true with a new TIMESTAMP, and both read methods then filter those
			// rows out.
			if (bPhysical)
				sqlDelete = new SqlDelete(getConnection(), "SAFE", thread.getClient());
			else
				sqlDelete = new SqlUpdate(getConnection(), "SAFE", thread.getClient());
			sqlDelete.addAndWhere("UID", "=", lDateID);
			sqlDelete.addAndWhere("OWNERID", "=", String.valueOf(thread.getUserId()));

			if (!bPhysical) {
				sqlDelete.addField("TIMESTAMP", DateTime.getTimestamp());
				sqlDelete.addField("DELETED", "true");
			}

			sqlDelete.execute();
		} catch (Exception e) {
			e.printStackTrace();
			String stMessage = "Error deleting record: " + e.getMessage();
			logger.finer("Error while deleting from database");
			e.printStackTrace();
			throw new ServerException("Error deleting from database: " + e.getMessage());
		}
	}

	/**
	 * Parses KEY:value lines as insertSafe does, but from lineData rather than a request argument.
	 * UID becomes the WHERE condition and each whitelisted column a SET field.
	 */
	private void updateSafe() throws ServerException {
		SqlUpdate sqlUpdate;
		StringTokenizer st;
		String stTemp;
		String stKeyWord = "BEGIN_END_VERSION";
		int iIndex;
		String stKey, stValue;
		String stUID = "";

		// Fuer Benutzer-ID 1000 wird nichts in der Datenbank geaendert
		if (thread.getUserId() == GAST_ID)
			return;

		st = new StringTokenizer(lineData.toString(), "\n");
		try {

			sqlUpdate = new SqlUpdate(getConnection(), "SAFE", thread.getClient());
			while (st.hasMoreElements()) {
				stTemp = st.nextToken();

				// Wenn Zeile mit < beginnt, dann diese Zeile nicht verarbeiten
				if (stTemp.startsWith("<"))
					continue;

				iIndex = stTemp.indexOf(':');
				stKey = stTemp.substring(0, iIndex);

				// Test ob keyword im Stringen der keywords enthalten ist
				if (stKeyWord.indexOf(stKey) >= 0)
					continue;
				if (stKey.equals("UID")) {
					stUID = new String(stTemp.substring(iIndex + 1));
				} else if (isClientField(stKey)) {
					stValue = stTemp.substring(iIndex + 1);
					sqlUpdate.addField(stKey, stValue);
				}
			}

			sqlUpdate.addField("TIMESTAMP", DateTime.getTimestamp());
			// Without a UID line stUID stays empty, so the statement carries an empty UID
			// condition; the owner condition still restricts it to the caller's rows.
			sqlUpdate.addAndWhere("UID", "=", stUID);
			sqlUpdate.addAndWhere("OWNERID", "=", String.valueOf(thread.getUserId()));
			// A count of zero, for example for a UID the user does not own, is only logged;
			// activate still answers OK.
			int nRows = sqlUpdate.execute();
			logger.finer("Update, Anzahl der ge\u00e4nderten S\u00e4tze: " + nRows);
		} catch (Exception e) {
			e.printStackTrace();
			String stMessage = "Error updating Dataset: " + e.getMessage();
			logger.finer(stMessage);
			throw new ServerException(stMessage);
		}
	}

	/**
	 * Whitelist of the columns a client may set on insert or update. UID is handled separately by
	 * each caller, and owner and timestamps are always set by the server.
	 */
	private static boolean isClientField(String stKey) {
		return "FOLDERID".equals(stKey) || "NAME".equals(stKey) || "ENCTEXT".equals(stKey)
				|| "CODE".equals(stKey) || "DELETED".equals(stKey);
	}

	/**
	 * Erzeugt eine Fehlermeldung
	 * 
	 * @param _message :
	 *            Fehlermeldung im String
	 * @return String
	 */
	private String errorResponse(String _message) {
		String nodeName = pds.getTag();
		// Sonderzeichen fuer das XML-Attribut maskieren
		String stEscaped = _message == null ? null : _message.replace("&", "&amp;").replace("\"", "&quot;")
				.replace("<", "&lt;").replace(">", "&gt;");
		return '<' + nodeName + " pid=\"" + lPid + "\" result=\"ERR\" message=\"" + stEscaped + "\" />"
				+ '\n';
	}

	/**
	 * Erzeugt die Erfolgsmeldung
	 * 
	 * @param _message :
	 *            Datensegment im String, wenn nichts zu senden dann = null
	 * @return String
	 */
	private String okResponse(String _message) {
		String nodeName = pds.getTag();
		// null gives a self-closing element. Any other string, including an empty one, is placed
		// between opening and closing tags named by pds.getTag().
		if (_message == null)
			return '<' + nodeName + " pid=\"" + lPid + "\" result=\"OK\" />" + '\n';
		else
			return '<' + nodeName + " pid=\"" + lPid + "\" result=\"OK\">" + '\n' + _message + "</"
					+ nodeName + '>' + '\n';
	}
	
	/**
	 * Creates the SAFE table when the property "Table SAFE" under "safe" is absent. When that
	 * property contains "drop" in any letter case, for example "DROP", it drops and recreates the
	 * table instead. After success the property is overwritten with the version string, so a
	 * requested drop happens only once. On any exception the property keeps its old value, and the
	 * next setup call tries again.
	 */
	public void setup() {
		String fieldName = null;
		PropertyStore ps = PropertyStore.getInstance();
		String version = "2.0.02";
		// Tabelle anlegen, wenn noch nicht vorhanden oder "drop" eingetragen ist
		boolean drop = false;
		fieldName = ps.getProperty(0L, "safe", "Table SAFE");
		drop = fieldName != null
			&& ps.getProperty(0L, "safe", "Table SAFE").toLowerCase().indexOf("drop") >= 0;			 
		if (fieldName == null
				|| drop == true) {
			try {
				// The drop runs only on request; on first creation there is no table to drop.
				if(drop)new SqlDropTable(getConnection(), "SAFE").execute();			

				SqlCreateTable create = new SqlCreateTable(getConnection(), "SAFE");
				create.addField("CLIENT", 			"BIGINT", 1);
				create.addField("UID", 				"BIGINT", 1);
				create.addField("OWNERID", 			"BIGINT", 4);
				create.addField("FOLDERID", 		"BIGINT", 1);
				create.addField("NAME", 			"VARCHAR(30)", 1);
				create.addField("ENCTEXT", 			"CLOB");
				create.addField("CREATED", 			"CHAR(14)");
				create.addField("TIMESTAMP", 		"CHAR(14)", 4);
				create.addField("DELETED", 			"BOOLEAN", 4);
				create.addField("CODE", 			"CHAR(1)");
				create.execute();
				
				System.out.println("done.");
				// Storing the version is what marks the table as created, so later setup calls
				// skip this block.
				ps.setProperty(0L, "safe", "Table SAFE", version);
				}
			    // alle Exceptions bedeuten, dass etwas schiefgelaufen ist
				catch (Exception e) { 
					System.out.println();	
					e.printStackTrace();
				}
		}
	};
}
