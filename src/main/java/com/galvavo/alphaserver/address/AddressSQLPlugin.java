/*
 * Serves address-book requests for one plugin call and keeps the two address tables at the schema
 * version the code expects. activate reads the pid and action from the request line, sends the
 * work to the read, insert, update or delete helpers on the ADDRESSES table, and wraps the outcome
 * in a tagged OK or ERR reply built by buildResponse or buildError. Reads render each row as a
 * VCARD-like text block whose ATTENDEES line lists the owners of all rows that share its group id.
 * Inserts turn "KEY:value" lines into one row per attendee, plus ADDRESSESFORGROUPS link rows for
 * a GROUPIDS line. setup creates, rebuilds or migrates both tables and records each version
 * reached in the property store, so later runs repeat only the steps that are still missing.
 */
package com.galvavo.alphaserver.address;

import com.galvavo.alphaserver.AbstractAlphaServerDataPlugin;
import com.galvavo.alphaserver.IConstants;
import com.galvavo.alphaserver.PropertyStore;
import com.galvavo.alphaserver.ServerException;
import com.galvavo.lib.sql.SQLAlterTable;
import com.galvavo.lib.sql.SqlCreateTable;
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
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Handlers read inherited state (thread, pds, lPid, lineData), so activate calls setPId,
 * getPluginProperties and init before it dispatches.
 */
public class AddressSQLPlugin extends AbstractAlphaServerDataPlugin implements IAlphaConstants, IConstants {
	private static final Logger logger = Logger.getLogger(AddressSQLPlugin.class.getName());
	
	
	public String getVersion(){
		return "4.0.05.110502";
	}
	
	
	
	public String getPluginName(){
		return "AddressSQLPlugin";
	}

	
	
	/**
	 * The READNEW and DELETE branches read the parameter _sLineDataP, while the other branches
	 * read the inherited lineData. In the read and insert branches an exception resets the
	 * connection before the ERR reply is built.
	 */
	public String activate(Socket _clientSocket, String _sLineDataP){
		logger.finer("PluginStarted");
		
		setPId(Util.getParam(lineData, "pid"));
		getPluginProperties();
		init();
		
		switch(Operation.get(Util.getParam(lineData, "action"))){
			
			// The all-zero timestamp is the value readAddresses compares against to skip the
			// TIMESTAMP filter. Passing false keeps rows the requesting user changed.
			case 99:{ // READALL
				logger.finer("OperationRequest: READALL");
				try{
					return buildResponse(readAddresses("00000000000000", false));
				}catch(Exception e){
					resetConnection();
					return buildError(e.getMessage());
				}
			}
			
			// Passing true limits the result to rows whose CAUSERID differs from the requesting
			// user, so a client gets only changes made by others after "from".
			case 1:{ // READNEW
				logger.finer("OperationRequest: READNEW");
				try{
					return buildResponse(readAddresses(Util.getParam(_sLineDataP, "from"), true));
				}catch(Exception e){
					resetConnection();
					return buildError(e.getMessage());
				}
			}
			
			// The order matters. updateAttendees runs first and returns the attendees it added.
			// regroup then runs, and only after update reports at least one changed row are copies
			// inserted for those added attendees.
			case 3:{ // UPDATE
				logger.finer("Update operation request...");
				String added = updateAttendees("ADDRESSES", lineData.toString());
				regroup("ADDRESSES", lineData.toString());
				if(update("ADDRESSES", lineData.toString()) > 0){
					if(added != null)
						insertAddresses(added);
					return buildResponse(null);
				}else
					return buildError("Fehler beim Update");
			}
			
			case 5:{ // INSERT
				logger.finer("Insert operation request...");
				try{
					insertAddresses(lineData.toString());
					return buildResponse(null);
				}catch(Exception e){
					resetConnection();
					return buildError(e.getMessage());
				}
			}
				 
			// Passing false means the delete is not limited to the user's own rows.
			// deleteAddresses has already logged any failure before the ERR reply.
			case 4:{ // DELETE
				logger.finer("DELETE operation request...");
			
				if(deleteAddresses(_sLineDataP, false))
					return buildResponse(null);
				else
					return buildError("Fehler beim DELETE");
			}
			
			// This is not turned into an ERR reply; the ServerException leaves activate to its
			// caller.
			case -1:{ // unknown action
				logger.finer("Ooopps... nknown value for parameter action.");
				throw new ServerException("Unknown value for parameter action: '" + Util.getParam(lineData, "action") + "'");
			}
			
			default:{
				return buildError("Unknown Error. AddressPlugin::activate()");
			}
		}
	}
	
	
	public void deactivate(){
		logger.finer("Plugin suspended");
	}
	
	
	
	/**
	 * Always filters on OWNERID equal to the current user and DELETED false, within the session's
	 * client. The timestamp and _bOwn flag only narrow this further. Null columns print as "null"
	 * because Java string concatenation renders a null reference that way.
	 */
	private String readAddresses(String _sTimestamp, boolean _bOwn) throws NullPointerException, SQLException{
		logger.entering(AddressSQLPlugin.class.getName(), "read(..)");
		
		String sUserId = thread.getUserId() + "";
	
		StringBuffer b = new StringBuffer();
		int iCountAddresses = 0;

		SqlSelect addresses = new SqlSelect(getConnection(), "ADDRESSES", thread.getClient());
		if(_bOwn)
		    addresses.addAndWhere("CAUSERID", "!=", sUserId);
		addresses.addAndWhere("OWNERID", "=", sUserId);
		addresses.addAndWhere("DELETED", "=", "false");
		// The comparison uses TIMESTAMP strictly greater than the given value, so a row stamped
		// exactly at "from" is not returned again.
		if(!_sTimestamp.equals("00000000000000")) addresses.addAndWhere("TIMESTAMP", ">", _sTimestamp);
		addresses.execute();

		ResultSet rs = addresses.getResultSet();
		while(rs.next()){
			b.append("BEGIN:VCARD\nVERSION:3.0\n");
			b.append("CODE:" + rs.getString("CODE") + "\n");
			b.append("UID:" + rs.getString("UID") + "\n");
			b.append("OWNERID:" + rs.getString("OWNERID") + "\n");
			b.append("CREATORID:" + rs.getString("CREATORID") + "\n");
			b.append("GROUPID:" + rs.getString("GROUPID") + "\n");
			b.append("LASTNAME:" + rs.getString("LASTNAME") + "\n");
			b.append("FIRSTNAME:" + rs.getString("FIRSTNAME") + "\n");
			b.append("BIRTHDAY:" + rs.getString("BIRTHDAY") + "\n");
			
			b.append("TITLE:" + rs.getString("TITLE") + "\n");
			b.append("ORG1:" + rs.getString("ORG1") + "\n");
			b.append("ORG2:" + rs.getString("ORG2") + "\n");
			b.append("DEPARTMENT:" + rs.getString("DEPARTMENT") + "\n");
			b.append("OCCUPOSITION:" + rs.getString("OCCUPOSITION") + "\n");
			b.append("ADDRESS1:" + rs.getString("ADDRESS1") + "\n");
			b.append("ADDRESS2:" + rs.getString("ADDRESS2") + "\n");
			b.append("CITY:" + rs.getString("CITY") + "\n");
			b.append("ZIPCODE:" + rs.getString("ZIPCODE") + "\n");
			b.append("COUNTRY:" + rs.getString("COUNTRY") + "\n");
			b.append("PHONE1:" + rs.getString("PHONE1") + "\n");
			b.append("FAX:" + rs.getString("FAX") + "\n");
			b.append("MOBILE:" + rs.getString("MOBILE") + "\n");
			b.append("EMAIL:" + rs.getString("EMAIL") + "\n");
			b.append("URL:" + rs.getString("URL") + "\n");
			b.append("MESSENGERS:" + rs.getString("MESSENGERS") + "\n");
			b.append("FORMOFADDR:" + rs.getString("FORMOFADDR") + "\n");
			// Clients whose data version starts with "3.0" get no IMAGEID line, so their parsers
			// never see that field.
			if( !thread.getSession().getDataVersionClient().startsWith("3.0") ){
			    b.append("IMAGEID:" + rs.getString("IMAGEID") + "\n");
			}
			b.append("NOTE:" + rs.getString("NOTE") + "\n");
			b.append("CATEGORY:" + rs.getString("CATEGORY") + "\n");
			
			b.append("ACCESS:" + rs.getString("ACCESS") + "\n");
			b.append("TIMESTAMP:" + rs.getString("TIMESTAMP") + "\n");
			
			// Each group row costs one extra query here, which collects every non-deleted row of
			// that group across all owners.
			long lGid = rs.getLong("GROUPID");
			String sGroupAttendees = "";
			if(lGid != 0){ // Gruppenadresse
				SqlSelect groupaddresses = new SqlSelect(getConnection(), "ADDRESSES", thread.getClient());
				groupaddresses.addAndWhere("GROUPID", "=", "" + lGid);
				groupaddresses.addAndWhere("GROUPID", "<>", "0");
				groupaddresses.addAndWhere("DELETED", "=", "false");
				groupaddresses.execute();
				ResultSet rsGroupAddresss = groupaddresses.getResultSet();
				while(rsGroupAddresss.next()){
					sGroupAttendees += rsGroupAddresss.getString("OWNERID");
					// isLast keeps the comma off the end. For example, owners 7 and 9 in group 12
					// give "ATTENDEES:7,9".
					if(!rsGroupAddresss.isLast()) sGroupAttendees += ",";
				}
			}else{
				sGroupAttendees = rs.getString("OWNERID");
			}
			b.append("ATTENDEES:" + sGroupAttendees + "\n");

			b.append("END:VCARD\n");
			
			iCountAddresses++;
		}
		
		// A lone newline keeps the data non-null, so buildResponse emits an open and close tag
		// pair instead of a self-closing OK.
		if(b.length() == 0) b.append("\n");

		logger.exiting(AddressSQLPlugin.class.getName(), "read(..) Addresses read: " + iCountAddresses);
		
		return b.toString();
	}
	
	
	
	/**
	 * A guest user returns without inserting and without an error, so the caller still replies OK.
	 */
	private void insertAddresses(String _sVData) throws ServerException{
		// user 1000 does not insert anything
		if(thread.getUserId() == GAST_ID){
			return;
		}
		
		// Keys are matched with indexOf against this string, so any key that occurs inside it is
		// dropped. That covers BEGIN, END and VERSION, and also fragments such as "A".
		String sDontUse = "BEGIN__END__VERSION___DCREATED__A_TIMESTAMPT";
		String sGroupId = "";

		StringTokenizer tAddresses = new StringTokenizer(_sVData, "\n");
		Hashtable htDataFields = new Hashtable();
		String sDataField = "";
		String sTemp = "";
		int iIndex = 0;
		
		// contents of lineData to htDataFields
		while(tAddresses.hasMoreElements()){
			sDataField = tAddresses.nextToken();
			// Lines starting with "<" are the request's tag line, not address data.
			if(sDataField.startsWith("<")) continue; // header
			// The split happens at the first colon only, so values may hold further colons. For
			// example, "NOTE:a:b" stores key NOTE with value "a:b".
			iIndex = sDataField.indexOf(':');
			if(iIndex < 0) continue; // no key on this line
			sTemp = sDataField.substring(0, iIndex); // key = sTemp

			if(sDontUse.indexOf(sTemp) < 0){
				// GROUPIDS is not a column of ADDRESSES; it is kept apart for the link rows
				// written after all address rows.
				if(sTemp.equals("GROUPIDS")){
					sGroupId = sDataField.substring(iIndex+1); 
				}else{
					htDataFields.put(sTemp, sDataField.substring(iIndex+1));
				}
			}
		}
		
		// This is set after parsing, so it replaces any DTCREATED the client sent.
		htDataFields.put("DTCREATED", "" + DateTime.getTimestamp());
		
		// ATTENDEES must be present, because StringTokenizer throws NullPointerException on a null
		// string. Each comma-separated attendee becomes one row.
		StringTokenizer tAttendees = new StringTokenizer((String)htDataFields.get("ATTENDEES"), ","); 
	
		String sCreatorId = (String)htDataFields.get("CREATORID");
		String sOriginalId = (String)htDataFields.get("UID");
		
		while(tAttendees.hasMoreElements()){
			sDataField = tAttendees.nextToken();
			try{
				// Only the creator's copy keeps the client's UID; every other attendee gets a new
				// id. For example, ATTENDEES "5,8" with CREATORID 5 and UID 100 gives owner 5 with
				// UID 100 and owner 8 with a fresh UID.
				if(sDataField.equals(sCreatorId)){
					htDataFields.put("UID", "" + sOriginalId);
				}else{
					htDataFields.put("UID", "" + Tools.getUniqueId());
				}
				
				// The same map is reused for every attendee, so UID and OWNERID are overwritten on
				// each pass before the insert is built.
				htDataFields.put("OWNERID", "" + sDataField);

				SqlInsert cmd = new SqlInsert(getConnection(), "ADDRESSES", thread.getClient());
				Enumeration enumHtDataFields = htDataFields.keys();
				while(enumHtDataFields.hasMoreElements()){
					sDataField = (String)enumHtDataFields.nextElement();
					// ATTENDEES is left out because it exists only in the request, not as a table
					// column.
					if(sDataField.equals("ATTENDEES")) continue;
					cmd.addField(sDataField, (String)htDataFields.get(sDataField));
				}
				
				// These columns are always fixed here. CAUSERID records the acting user, which
				// READNEW later uses to leave that user's own changes out.
				cmd.addField("RUBRIC", "0");
				cmd.addField("UIDADDR2", "0");
				cmd.addField("UIDADDR3", "0");
				cmd.addField("DEGREE", "");
				cmd.addField("CAUSERID", "" + thread.getUserId());
				cmd.addField("TIMESTAMP", DateTime.getTimestamp());
				
				cmd.execute();

			}catch(Exception e){
				e.printStackTrace();
				throw new ServerException(e.getMessage());
			}
		} 
		
		// Without a GROUPIDS line, no link rows are written.
		if(sGroupId.length() == 0) return;
		

		StringTokenizer groups = new StringTokenizer(sGroupId, ",");
		while(groups.hasMoreElements()){
			// Each token must parse as a long, and this parse sits outside the try, so a
			// NumberFormatException is not turned into a ServerException.
			long lGroupId = Long.parseLong(groups.nextToken());
			try{
				SqlInsert cmd = new SqlInsert(getConnection(), "ADDRESSESFORGROUPS", thread.getClient());
				// One link row per listed group ties this address's GROUPID to that group, however
				// many attendees were inserted.
				cmd.addField("ADDRGROUPID", (String)htDataFields.get("GROUPID"));
				cmd.addField("GROUPID", lGroupId);
				cmd.addField("TIMESTAMP", DateTime.getTimestamp());
				cmd.addField("DELETED", "false");
				cmd.addField("CODE", "0");

				cmd.execute();

			}catch(Exception e){
				e.printStackTrace();
				throw new ServerException(e.getMessage());
			}
		}
	}
	
	
	
	/**
	 * A guest user gets true, so activate replies OK even though nothing is removed.
	 */
	private boolean deleteAddresses(String _sLineData, boolean _bOwnOnly){
		// user 1000 does not delete anything
		if(thread.getUserId() == GAST_ID){
			return true;
		}
		
		long lUid, lGroupId, lOwnerId = 0;	
		
		// A missing tag gives an empty string, which becomes 0 before parsing. A non-numeric value
		// throws NumberFormatException before the try, so it leaves this method instead of
		// returning false.
		String sUid = Util.getVTagValue(_sLineData, "UID");
		if(sUid.length() == 0) sUid = "0";
		lUid = Long.parseLong(sUid);
	
		String sGroupId = Util.getVTagValue(_sLineData, "GROUPID");
		if(sGroupId.length() == 0) sGroupId = "0";
		lGroupId = Long.parseLong(sGroupId);
		
		String sOwnerId = Util.getVTagValue(_sLineData, "OWNERID");
		if(sOwnerId.length() == 0) sOwnerId = "0";
		lOwnerId = Long.parseLong(sOwnerId);
		
		try{
			delete("ADDRESSES", lUid, lGroupId, lOwnerId, _bOwnOnly);
			return true;
		}catch(Exception e){
			logger.log(Level.WARNING, "Exception", e);
			return false;
		}
	}

	
	
	private String buildError(String _sErrorMsg){
		return buildError(_sErrorMsg, false);
	}
	
	
	
	/**
	 * The strict form wraps the reply in a csp element and prefixes the message. The normal form
	 * uses the tag supplied by pds.
	 */
	private String buildError(String _sErrorMsg, boolean _bConformStrict){
		String sTag = pds.getTag();
		if(_bConformStrict){
			return "<csp version=\"1.0\" pid=\"" + lPid + "\" result=\"ERR\" message=\"" + "AddressPlugin: " + _sErrorMsg + "\" />" + '\n';
		}
		return "<" + sTag + " pid=\"" + lPid + "\" result=\"ERR\" message=\"" + _sErrorMsg + "\" />" + '\n';
	}

	
	
	/**
	 * A null argument gives a self-closing OK. Otherwise the data sits between the open and close
	 * tags and should end with its own newline.
	 */
	private String buildResponse(String _sResponseData){
		String sTag = pds.getTag();
		
		if(_sResponseData == null)
			return "<" + sTag + " pid=\"" + lPid + "\" result=\"OK\" />" + '\n';
		else{
			return "<" + sTag + " pid=\"" + lPid + "\" result=\"OK\">" + '\n' +
					 _sResponseData +
					"</" + sTag + ">" + '\n';
		}
	}


	
	/* (non-Javadoc)
	 * @see com.galvavo.alphaserver.AbstractAlphaServerPlugin#setup()
	 */
	public void setup() {
		// A null table property means the table is not installed. A property containing "drop" in
		// any case means it is rebuilt. Any other value is compared as a string with compareTo,
		// which orders versions correctly only while each part keeps its digit count: "2.0.08"
		// sorts before "2.0.10", but "2.0.8" would not.
		SqlCreateTable cmd;
		PropertyStore prop = PropertyStore.getInstance();
		String sTableProperty, sTableVersion, sDrop;
		
		// This is the version stored after a fresh create, so any later migration step must also
		// raise this value.
		sTableVersion = "3.1.00"; // <================================ version must be modified here
		sDrop = "";
		sTableProperty = "Table ADDRESSES";
		sTableProperty = prop.getProperty(0, "address", sTableProperty);
		if(sTableProperty != null &&
				prop.getProperty(0, "address", "Table ADDRESSES").toLowerCase().indexOf("drop") >= 0) sDrop = "(re-installing..)";
		
		// fix former properties
		if(sTableProperty != null){
			// The old marker "Ok" is mapped to the oldest version, so every step below applies.
			if(sTableProperty.equalsIgnoreCase("Ok")){
				sTableProperty = "0.9.2";
				prop.setProperty(0, "address", "Table ADDRESSES", "0.9.2");
			}

			// Each step is skipped when rebuilding, since the full create further down already
			// holds every column. sTableProperty keeps its original value, so all steps below that
			// value run within one call.
			if(sTableProperty.compareTo("1.3.3") < 0 && sDrop.length() == 0){
				try{
					cmd = new SqlCreateTable(getConnection(), 2, "ADDRESSES");
					cmd.addField("CLIENT");
					cmd.addField("UID");
					cmd.addField("OWNERID");
					cmd.addField("GROUPID");
					cmd.addField("TIMESTAMP");
					cmd.addField("DELETED");
					cmd.execute();

					prop.setProperty(0, "address", "Table ADDRESSES", "1.3.3"); // <== version
				}catch(SQLException e){
					e.printStackTrace();
				}
			}

			if(sTableProperty.compareTo("2.0.00") < 0 && sDrop.length() == 0){ // 2.0.00: Column MESSENGERS
				try{
					SQLAlterTable alter = new SQLAlterTable(getConnection(), "ADDRESSES");
					alter.addColumn("MESSENGERS", "VARCHAR(128)", "");
					alter.execute();

					prop.setProperty(0, "address", "Table ADDRESSES", "2.0.00"); // <== version
				}catch(SQLException e){
					e.printStackTrace();
				}
			}

			if(sTableProperty.compareTo("2.0.02") < 0 && sDrop.length() == 0){ // 2.0.02: Column OCCUPOSITION
				try{
					SQLAlterTable alter = new SQLAlterTable(getConnection(), "ADDRESSES");
					alter.addColumn("OCCUPOSITION", "VARCHAR(30)", "");
					alter.execute();
					
					SqlUpdate update = new SqlUpdate(getConnection(), "ADDRESSES", thread.getClient());
					update.addField("DEPARTMENT", "");
					update.execute();
					
					prop.setProperty(0, "address", "Table ADDRESSES", "2.0.02"); // <== version
				}catch(SQLException e){
					e.printStackTrace();
				}
			}

			if(sTableProperty.compareTo("2.0.08") < 0 && sDrop.length() == 0){ // 2.0.08: Columns RUBRIC, UIDADDR2, UIDADDR3, DEGREE
				try{
					SQLAlterTable alter = new SQLAlterTable(getConnection(), "ADDRESSES");
					alter.addColumn("RUBRIC", "SMALLINT", "0");
					alter.execute();

					alter = new SQLAlterTable(getConnection(), "ADDRESSES");
					alter.addColumn("UIDADDR2", "BIGINT", "0");
					alter.execute();

					alter = new SQLAlterTable(getConnection(), "ADDRESSES");
					alter.addColumn("UIDADDR3", "BIGINT", "0");
					alter.execute();

					alter = new SQLAlterTable(getConnection(), "ADDRESSES");
					alter.addColumn("DEGREE", "VARCHAR(20)", "");
					alter.execute();

					prop.setProperty(0, "address", "Table ADDRESSES", "2.0.08"); // <== version
				}catch(SQLException e){
					e.printStackTrace();
				}
			}
			
			// This step is not guarded by sDrop. Updating sTableProperty here lets the primary-key
			// step below run in the same call.
			if(sTableProperty.compareTo("2.3.00") < 0){
				try{
					deleteDoublets("ADDRESSES");
					prop.setProperty(0, "address", "Table ADDRESSES", "2.3.00"); // <== version
					sTableProperty = "2.3.00";
				}catch(java.sql.SQLException e){
					logger.log(Level.WARNING, "Exception", e);
				}
			}
			
			// Primary-key creation depends on the doublet removal above, since duplicate CLIENT
			// and UID pairs would block it. On failure the property stays at 2.3.00 and the step
			// is retried.
			if(sTableProperty.startsWith("2.3.00")){
				try{
					logger.info("Adding PRIMARY KEY...");
					SQLAlterTable alter = new SQLAlterTable(getConnection(), "ADDRESSES");
					alter.addPrimaryKey(new String[]{"CLIENT", "UID"});
					alter.execute();
					
					prop.setProperty(0, "address", "Table ADDRESSES", "2.3.01"); // <== version					
					logger.info("Adding PRIMARY KEY done.");
				}catch(SQLException e){
					logger.info("Eror on adding PRIMARY KEY.");
					e.printStackTrace();
				}
			}
			
			if(sTableProperty.compareTo("3.1.00") < 0){ // 3.1.00
				try{
					logger.info("Adding IMAGEID...");
					SQLAlterTable alter = new SQLAlterTable(getConnection(), "ADDRESSES");
					alter.addColumn("IMAGEID", "BIGINT", "0");
					alter.execute();
					
					prop.setProperty(0, "address", "Table ADDRESSES", "3.1.00"); // <== version					
					logger.info("Adding column IMAGEID done.");
				}catch(SQLException e){
					logger.info("Eror on adding column IMAGEID.");
					e.printStackTrace();
				}
			}
		}
		
		// Reached for a missing table or a "drop" request. The old table is dropped first only in
		// the second case.
		if(sTableProperty == null || sDrop.length() > 0){ // if table is not in database
			try{
				if(sDrop.length() > 0){
					SqlDropTable dtable = new SqlDropTable(getConnection(), "ADDRESSES");
					dtable.execute();
				}
				
				// MAIN
				cmd = new SqlCreateTable(getConnection(), "ADDRESSES");
				cmd.addField("CLIENT", "BIGINT", 1);
				cmd.addField("UID", "BIGINT", 1);
				cmd.addField("OWNERID", "BIGINT", 4);
				cmd.addField("GROUPID", "BIGINT", 4);
				cmd.addField("CUSTNO", "BIGINT");
				cmd.addField("RUBRIC", "SMALLINT");
				cmd.addField("UIDADDR2", "BIGINT");
				cmd.addField("UIDADDR3", "BIGINT");
				cmd.addField("LASTNAME", "VARCHAR(30)");
				cmd.addField("FIRSTNAME", "VARCHAR(20)");
				cmd.addField("BIRTHDAY", "CHAR(8)");
				cmd.addField("TITLE", "VARCHAR(20)");
				cmd.addField("DEGREE", "VARCHAR(20)");
				cmd.addField("ORG1", "VARCHAR(30)");
				cmd.addField("ORG2", "VARCHAR(30)");
				cmd.addField("DEPARTMENT", "VARCHAR(30)");
				cmd.addField("OCCUPOSITION", "VARCHAR(30)");
				cmd.addField("ADDRESS1", "VARCHAR(30)");
				cmd.addField("ADDRESS2", "VARCHAR(30)");
				cmd.addField("CITY", "VARCHAR(30)");
				cmd.addField("ZIPCODE", "VARCHAR(11)");
				cmd.addField("COUNTRY", "VARCHAR(20)");
				cmd.addField("PHONE1", "VARCHAR(20)");
				cmd.addField("PHONE2", "VARCHAR(20)");
				cmd.addField("FAX", "VARCHAR(20)");
				cmd.addField("MOBILE", "VARCHAR(20)");
				cmd.addField("EMAIL", "VARCHAR(60)");
				cmd.addField("URL", "VARCHAR(255)");
				cmd.addField("MESSENGERS", "VARCHAR(128)");
				cmd.addField("FORMOFADDR", "VARCHAR(20)");
				cmd.addField("SALUTATION", "VARCHAR(40)");
				cmd.addField("IMAGEID", "BIGINT");
				cmd.addField("NOTE", "CLOB");	
				cmd.addField("CATEGORY", "BIGINT");
				cmd.addField("ACCESS", "CHAR(1)");
				cmd.addField("CREATORID", "BIGINT");
				cmd.addField("DTCREATED", "CHAR(14)");				
				cmd.addField("CAUSERID", "BIGINT");
				cmd.addField("TIMESTAMP", "CHAR(14)", 4);
				cmd.addField("DELETED", "BOOLEAN", 4);
				cmd.addField("CODE", "CHAR(1)");
				cmd.execute();
				
				// The version is stored only after the create succeeds. On failure the property
				// stays null or keeps "drop", so the next setup tries again.
				prop.setProperty(0, "address", "Table ADDRESSES", sTableVersion);
			}
			
			catch(Exception e){
				System.out.println(); 
				e.printStackTrace();
			}
		
		}


		// ADDRESSESFORGROUPS
		sTableVersion = "2.0.02"; // <================================ version must be modified here
		sDrop = "";
		sTableProperty = "Table ADDRESSESFORGROUPS";
		sTableProperty = prop.getProperty(0, "address", sTableProperty);
		if(sTableProperty != null &&
				prop.getProperty(0, "address", "Table ADDRESSESFORGROUPS").toLowerCase().indexOf("drop") >= 0) sDrop = "(re-installing..)";
		
		if(sTableProperty == null || sDrop.length() > 0){ // if table is not in database
			try{
				System.out.print("Table ADDRESSESFORGROUPS " + (sDrop.length() > 0 ? "(drop)" : "(no drop)") + " installing... ");
	
				if(sDrop.length() > 0){
					SqlDropTable dtable = new SqlDropTable(getConnection(), "ADDRESSESFORGROUPS");
					dtable.execute();
				}
				
				// MAIN
				cmd = new SqlCreateTable(getConnection(), "ADDRESSESFORGROUPS");
				cmd.addField("CLIENT", "BIGINT", 1);
				cmd.addField("ADDRGROUPID", "BIGINT", 1);
				cmd.addField("GROUPID", "BIGINT", 1);
				cmd.addField("TIMESTAMP", "CHAR(14)", 4);
				cmd.addField("DELETED", "BOOLEAN", 4);
				cmd.addField("CODE", "CHAR(1)");
				cmd.execute();
				
				// The version is recorded only after a successful create, following the same retry
				// rule as ADDRESSES.
				prop.setProperty(0, "address", "Table ADDRESSESFORGROUPS", sTableVersion);
			}
			
			catch(Exception e){
				System.out.println(); 
				e.printStackTrace();
			}
		
		} // address for groups
	}
}
