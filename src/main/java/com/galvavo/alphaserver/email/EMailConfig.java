/*
 * Serves a user's e-mail account requests on MAILCONFIGS for the session of the given thread. A
 * read returns VCONFIG blocks, while insert, update and delete each build one SqlCommand from the
 * request and run it. Every write is limited to rows whose USERID is the session's user. After
 * each write, EMailAccountData is refreshed for that user so its kept account objects match the
 * table.
 */
package com.galvavo.alphaserver.email;

import com.galvavo.alphaserver.AlphaServerThread;
import com.galvavo.alphaserver.ServerException;
import com.galvavo.lib.sql.DBConnection;
import com.galvavo.lib.sql.SqlCommand;
import com.galvavo.lib.sql.SqlInsert;
import com.galvavo.lib.sql.SqlSelect;
import com.galvavo.lib.sql.SqlUpdate;
import com.galvavo.libsi.xml.Util;

import java.sql.ResultSet;
import java.util.StringTokenizer;

/**
 * The e-mail account requests (read.config, insert.config, update.config, delete.config) on MAILCONFIGS.
 */
public class EMailConfig {
	/** The keys of a VCONFIG answer, in the order ConfigDataset(String) reads them. */
	private static final String[] KEYS = { "UID", "ACCOUNTNAME", "REALNAME", "ORG", "EMAIL", "REPLYTO", "TYPE", "HOST",
			"PORT", "USER", "PASSWORD", "SMTPHOST", "SMTPPORT", "SMTPUSER", "SMTPPASSWORD", "SAVEPW", "SERVERAUTH",
			"FETCHONSTART", "FETCHGAP", "SENDRECEIVE", "LEAVEONSERVER", "DELETEDELAY", "SERVERDEL", "SPAMFILTER",
			"SIGNATUREID" };

	private final AlphaServerThread thread;
	private final DBConnection db;
	/**
	 * Used only to tag the messages of wrapped errors.
	 */
	private final long pid;

	public EMailConfig(AlphaServerThread thread, DBConnection db, long pid) {
		this.thread = thread;
		this.db = db;
		this.pid = pid;
	}

	/** Serves the request and returns the answer's data lines. */
	public String activate(String request) {
		String action = Util.getParam(request, "action");
		// The user always comes from the session, never from the request.
		long userId = thread.getUserId();
		try {
			if (action.equals("read.config")) {
				return read(userId);
			}
			SqlCommand command;
			if (action.equals("insert.config")) {
				command = new SqlInsert(db, "MAILCONFIGS", thread.getClient());
				addFields(command, request);
				// USERID is set after addFields, which drops any USERID line, so a new account
				// belongs to the session's user.
				command.addField("USERID", userId);
			} else if (action.equals("update.config")) {
				command = new SqlUpdate(db, "MAILCONFIGS", thread.getClient());
				addFields(command, request);
				command.addAndWhere("UID", "=", Util.getVTagValue(request, "UID"));
				command.addAndWhere("USERID", "=", userId);
			} else if (action.equals("delete.config")) {
				// Deleting only sets DELETED, which read and the account cache filter out.
				command = new SqlUpdate(db, "MAILCONFIGS", thread.getClient());
				command.addField("DELETED", "true");
				command.addAndWhere("UID", "=", Util.getVTagValue(request, "UID"));
				command.addAndWhere("USERID", "=", userId);
			} else {
				throw new ServerException("Unknown Error: action " + action);
			}
			command.execute();
			// The cache is refreshed only after a write succeeded; read.config returned earlier
			// without a refresh.
			EMailAccountData.getInstance().refresh(userId);
			return "";
		} catch (ServerException e) {
			// ServerExceptions pass through unchanged, and any other failure is wrapped with the
			// pid.
			throw e;
		} catch (Exception e) {
			throw new ServerException("[" + pid + "] " + e.getMessage());
		}
	}

	/** The VACCOUNT lines as columns; the user is the session's. */
	private static void addFields(SqlCommand command, String request) {
		StringTokenizer lines = new StringTokenizer(request, "\n");
		while (lines.hasMoreTokens()) {
			String line = lines.nextToken();
			int colon = line.indexOf(':');
			if (line.startsWith("<") || colon <= 0) {
				continue;
			}
			String key = line.substring(0, colon);
			// BEGIN, VERSION and END only frame the block, and USERID is dropped so the owner
			// cannot be changed. Values are trimmed.
			if (key.equals("BEGIN") || key.equals("VERSION") || key.equals("END") || key.equals("USERID")) {
				continue;
			}
			command.addField(key, line.substring(colon + 1).trim());
		}
	}

	private String read(long userId) throws Exception {
		SqlSelect select = new SqlSelect(db, "MAILCONFIGS", thread.getClient());
		select.addAndWhere("USERID", "=", userId);
		select.addAndWhere("DELETED", "=", "false");
		select.addOrderAsc("UID");
		select.execute();
		ResultSet rs = select.getResultSet();
		StringBuilder sb = new StringBuilder();
		while (rs.next()) {
			sb.append("BEGIN:VCONFIG\nVERSION:1.0\n");
			for (String key : KEYS) {
				String value = rs.getString(key);
				// NULL columns are sent as empty values.
				sb.append(key).append(':').append(value == null ? "" : value).append('\n');
			}
			sb.append("END:VCONFIG\n");
		}
		return sb.toString();
	}
}
