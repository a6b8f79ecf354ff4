/*
 * Handles a client's e-mail signature requests. activate reads the action parameter and routes it
 * to reading, inserting, deleting or updating rows of MAILSIGNATURES. Signatures travel as
 * VSIGNATURE text blocks of TAG:value lines: readAll builds them through formatSignatures, while
 * insert and update parse them line by line and keep only tags whitelisted in COLUMNS. Every write
 * first refuses the guest account and scopes rows by serverThread's user id. A failed insert falls
 * back to an update with the same text, and a delete clears MAILCONFIGS references to the removed
 * signature.
 */
package com.galvavo.alphaserver.email;

import com.galvavo.alphaserver.AlphaServerThread;
import com.galvavo.alphaserver.IConstants;
import com.galvavo.alphaserver.ServerException;
import com.galvavo.lib.sql.DBConnection;
import com.galvavo.lib.sql.SqlDelete;
import com.galvavo.lib.sql.SqlInsert;
import com.galvavo.lib.sql.SqlSelect;
import com.galvavo.lib.sql.SqlUpdate;
import com.galvavo.libalphasi.IAlphaConstants;
import com.galvavo.libsi.xml.Util;

import java.sql.ResultSet;
import java.util.StringTokenizer;
import java.util.logging.Logger;

public class EMailSignature implements IAlphaConstants, IConstants{
	
	public DBConnection dbConnection;
	public AlphaServerThread serverThread;
	private static final Logger logger = Logger.getLogger( EMailSignature.class.getName() );
	/** The columns a client's VSIGNATURE may write; USERID is always the logged-in user's. */
	private static final String COLUMNS = "_UID_SIGNAME_SIGTEXT_TYPE_";
    /**
     * Passed to insert and delete, where it appears only in log entries; the USERID written or
     * matched always comes from serverThread.getUserId().
     */
    public long personId;
    
	public EMailSignature(AlphaServerThread serverThread, DBConnection dbConn, long Id) {
		
		this.serverThread = serverThread;
		this.dbConnection = dbConn;
		this.personId = Id;
	}
	
	/**
	 * 
	 * @param request -- String
	 * @return result -- String
	 */
	public String activate(String request){
	
		String option = Util.getParam(request, "action");
		String result = "";
		logger.entering( EMailSignature.class.getName(), "activate(..)", option);
		// Action names are compared case-insensitively, so "Signature.ReadAll" also selects this
		// branch.
		if(option.equalsIgnoreCase("signature.readall")){
			logger.finer("Trying to load all Signature Data");
			try{
				result = readAll(serverThread.getUserId());
			} catch (ServerException e){
				e.printStackTrace();
				logger.throwing( EMailSignature.class.getName(), "SIGNATURE Error ", e);
				throw new ServerException(e.getMessage());
			}
			logger.exiting( EMailSignature.class.getName(), "activate(..)", option);
			return result;
		}
		if(option.equalsIgnoreCase("signature.insert")){
			logger.finer("Trying to insert Signature Data");
			try{
				result = insert(personId, request);
			}catch (ServerException e){
				logger.throwing( EMailSignature.class.getName(), "SIGNATURE Error ", e);
				throw new ServerException(e.getMessage());
			}
			logger.exiting( EMailSignature.class.getName(), "activate(..)", option);
			return result;
		}
		/*
		 * Sektion Delete Signature Data
		 */
		if(option.equalsIgnoreCase("signature.delete")){
			logger.finer("Trying to delete Signature Data");
			// Parsed outside the try, so a missing or non-numeric UID tag surfaces as a
			// NumberFormatException rather than a ServerException.
			long uid = Long.parseLong((Util.getVTagValue(request, "UID")));
			try{
				result = delete(personId, uid);
			}catch (ServerException e){
				logger.finer("SIGNATURE Error "+ e.getMessage());
				throw new ServerException(e.getMessage());
			}
			logger.exiting( EMailSignature.class.getName(), "activate(..)", option);
			return result;
		}
		
		if(option.equalsIgnoreCase("signature.update")){
			logger.finer("Trying to update Signature Data");
			
			try{
				result = update(request);
			}catch (ServerException e){
				logger.finer("SIGNATURE Error "+ e.getMessage());
				throw new ServerException(e.getMessage());
			}
			logger.exiting( EMailSignature.class.getName(), "activate(..)", option);
			return result;
		}
		else{
			// Any action not matched above, including a misspelled one, ends here with an
			// exception naming the received value.
			logger.finer("Ooopps... nknown value for parameter action.");
			throw new ServerException("ERR: Unknown value for parameter action: '" + Util.getParam(request, "action") + "'");
		}
	}
	
	/**
	 * Formats all rows of the result set as VSIGNATURE blocks.
	 * @param rs -- Resultset
	 * @return blubb -- String
	 */
	private static String formatSignatures(ResultSet rs){
		// Each row yields one block; on an SQL error the blocks built so far are still returned,
		// and an empty result set gives "".
		StringBuffer blubb = new StringBuffer("");
		try{
			while(rs.next()){
				blubb.append("BEGIN:VSIGNATURE\nVERSION:1.0\n");
				blubb.append("UID:" + rs.getString("UID") + "\n");
				blubb.append("SIGNAME:" + rs.getString("SIGNAME") + "\n");
				blubb.append("SIGTEXT:" + rs.getString("SIGTEXT") + "\n");
				blubb.append("TYPE:" + rs.getString("TYPE") + "\n");
				blubb.append("END:VSIGNATURE\n");
			}
		}catch (Exception e){
			logger.finer(e.getMessage());
			e.printStackTrace();
		}
		
		return blubb.toString();
	}
	
	private String readAll(long userId) {
		logger.entering( EMailSignature.class.getName(), "readAll(..)", userId );
		SqlSelect selectSignatures = null;
		ResultSet rs = null;
		serverThread.getClient();
		try{
			selectSignatures = new SqlSelect(dbConnection, "MAILSIGNATURES", serverThread.getClient());
			selectSignatures.addAndWhere("USERID", "=", userId);
			selectSignatures.execute();
			rs = selectSignatures.getResultSet();
			String result =  formatSignatures(rs);
			logger.exiting( EMailSignature.class.getName(), "readAll(..)");
			return result;
		} catch (Exception e) {
			logger.throwing( EMailSignature.class.getName(), "readAll(..)", e);
			// Errors are not rethrown here; the exception message is returned to the client in
			// place of the signature text.
			return e.getMessage();
		} 
		
	}
	
	private String insert(long pId, String vsignatures){
		logger.entering( EMailSignature.class.getName(), "insert(..)", "PId: " + pId);
		SqlInsert ins_sig = null;
		StringTokenizer tok = null;
		String exclude = "BEGIN_END_VERSION___DCREATED_DTSTAMP_DESCRIPTION";
		String strtok = null;
		long ret = 0L;
		String result = "";
		
		// The guest account gets a message string rather than an exception, so activate returns it
		// as an ordinary result.
		if (serverThread.getUserId() == GAST_ID)
		{
			logger.exiting( EMailSignature.class.getName(), "insert(..)", "Gast");
			return "GUEST ACCOUNT: no Permission to write!";
		}
		tok = new StringTokenizer(vsignatures, "\n");
		
		try{
			ins_sig = new SqlInsert(dbConnection, "MAILSIGNATURES", serverThread.getClient());
			ins_sig.addField("USERID", serverThread.getUserId());
			String lValue;
			String lTag;
			while (tok.hasMoreElements())
			{
				strtok = tok.nextToken();
				// Lines starting with '<' are skipped, apparently wrapper markup around the
				// VSIGNATURE text.
				if (strtok.startsWith("<")) continue;
				int pos = strtok.indexOf(':');
				// A line without ':' gives pos -1, and substring then throws, which sends control
				// to the catch and its update fallback.
				lTag = strtok.substring(0, pos);
				// This is a substring test, so an empty tag (a line starting with ':') is skipped
				// too, since indexOf("") is 0.
				if (exclude.indexOf(lTag) >= 0) continue;
				// Whitelist check: "SIGNAME:Work" passes because "_SIGNAME_" occurs in COLUMNS,
				// while "USERID:5" is dropped, so USERID stays the value set above.
				if (lTag.indexOf('_') >= 0 || COLUMNS.indexOf("_" + lTag + "_") < 0) continue;
				// Everything after the first colon is kept, so "SIGTEXT:Regards: Bob" stores
				// "Regards: Bob".
				lValue = strtok.substring(pos + 1);
				ins_sig.addField(lTag, lValue);
			}
			ins_sig.execute();
			ins_sig.commit();
			logger.finer("Done insterting to database, signature got id: "+ ret);
		}catch (Exception e) {
			logger.throwing( EMailSignature.class.getName(), "insert(..)", e);
			// Any insert failure, for example a duplicate UID, retries the same text as an update;
			// a ServerException from update escapes this catch.
			update(vsignatures);
		} 
		logger.exiting( EMailSignature.class.getName(), "insert(..)");
		return result;
	}
	
	private String delete(long pId, long uid){
		logger.entering( EMailSignature.class.getName(), "delete(..)", "PId: " + pId);
		long client = 0;
		SqlUpdate updforeign = null;
		SqlDelete del_signature = null;
		String result = "";
		
		if (serverThread.getUserId() == GAST_ID)
		{
			logger.exiting( EMailSignature.class.getName(), "delete(..)", "No action, user gast");
			return "GUEST ACCOUNT: no Permission to write!";
		}
		client = serverThread.getClient();
		// A UID of 0 is rejected here, before any delete statement runs.
		if (uid != 0)
		{
			try
			{
				del_signature = new SqlDelete(dbConnection, "MAILSIGNATURES", client);
				del_signature.addAndWhere("UID", "=", uid);				
				// Matching on USERID as well means a UID belonging to another user deletes
				// nothing.
				del_signature.addAndWhere("USERID", "=", serverThread.getUserId());
				int deleted = del_signature.execute();
				del_signature.commit();
				// References are cleared only when a row was really removed, so naming another
				// user's UID leaves their MAILCONFIGS entries untouched.
				if (deleted > 0) {
					updforeign = new SqlUpdate(dbConnection, "MAILCONFIGS", client);
					updforeign.addField("SIGNATUREID", "0");
					updforeign.addAndWhere("SIGNATUREID", "=", uid);
					updforeign.execute();
					updforeign.commit();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				throw new ServerException(e.getMessage());
			}
			logger.exiting( EMailSignature.class.getName(), "delete(..)");
			return result;
		}
		else
		{
			throw new ServerException("No UID to delete!");
		}
	}
	
	private String update(String vsignatures){
		SqlUpdate upd_sig = null;
		StringTokenizer tok = null;
		String exclude = "BEGIN_END_VERSION___DCREATED_DTSTAMP_DESCRIPTION";
		String strtok = null;
		String lValue;
		String lTag;
		long uid = 0;
		String result = "";
		
		if (serverThread.getUserId() == GAST_ID)
		{
			return "GUEST ACCOUNT: no Permission to write!";
		}
		tok = new StringTokenizer(vsignatures, "\n");
		
		try{
			upd_sig = new SqlUpdate(dbConnection, "MAILSIGNATURES", serverThread.getClient());
			while (tok.hasMoreElements())
			{
				strtok = tok.nextToken();
				if (strtok.startsWith("<")) continue;
				int pos = strtok.indexOf(':');
				lTag = strtok.substring(0, pos);
				if (exclude.indexOf(lTag) >= 0) continue;
				// The same whitelist as insert applies, so only UID, SIGNAME, SIGTEXT and TYPE
				// reach the statement.
				if (lTag.indexOf('_') >= 0 || COLUMNS.indexOf("_" + lTag + "_") < 0) continue;
				// UID selects the row rather than being written; if no UID line is present, uid
				// stays 0 and the WHERE below matches UID 0.
				if (lTag.equals("UID"))
					uid = Long.parseLong(strtok.substring(pos + 1));
				else
				{
					lValue = strtok.substring(pos + 1);
					upd_sig.addField(lTag, lValue);
				}
			}
			// Restricting on USERID as well keeps the update to the caller's own signatures.
			upd_sig.addAndWhere("UID", "=", uid);
			upd_sig.addAndWhere("USERID", "=", serverThread.getUserId());
			upd_sig.execute();
			upd_sig.commit();
		}catch (Exception e) {
			e.printStackTrace();
			throw new ServerException(e.getMessage());
		} 
		
		return result;
	}

}
