/*
 * Answers the authority requests that activate picks by their action parameter: logging in and
 * out, reading and changing users and groups, reporting the server state, and the administrator's
 * database commands. Login checks a USERS row, draws a random session id and adds it to the shared
 * in-memory Sessions. The other handlers scope their SQL to the client and user of the inherited
 * thread of the current request. Results are built as text lines and wrapped by
 * generateOkResponse, and any SQLException that reaches activate resets the connection and becomes
 * an ERR answer. setup must have run once to create the two tables and the first two users, and a
 * PropertyStore entry records that it did.
 */
package com.galvavo.alphaserver.authority;

import com.galvavo.alphaserver.AbstractAlphaServerPlugin;
import com.galvavo.alphaserver.AlphaServer;
import com.galvavo.alphaserver.AlphaServerThread;
import com.galvavo.alphaserver.IConstants;
import com.galvavo.alphaserver.PropertyStore;
import com.galvavo.alphaserver.ServerException;
import com.galvavo.alphaserver.SessionDataset;
import com.galvavo.alphaserver.Sessions;
import com.galvavo.lib.sql.SqlCommand;
import com.galvavo.lib.sql.SqlCreateTable;
import com.galvavo.lib.sql.SqlDelete;
import com.galvavo.lib.sql.SqlInsert;
import com.galvavo.lib.sql.SqlSelect;
import com.galvavo.lib.sql.SqlUpdate;
import com.galvavo.libalphasi.IAlphaConstants;
import com.galvavo.libalphasi.PermissionConstants;
import com.galvavo.libsi.util.Coder;
import com.galvavo.libsi.util.DateTime;
import com.galvavo.libsi.xml.Util;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.StringTokenizer;
import java.util.logging.Logger;

/**
 * Serves the authority requests: login and logout, users, groups, the server state and the administrator's
 * database commands. Users and groups are kept in the tables USERS and USERGROUPS.
 */
public class AuthoritySQLPlugin extends AbstractAlphaServerPlugin implements IAlphaConstants, IConstants {
	private static final Logger LOG = Logger.getLogger(AuthoritySQLPlugin.class.getName());
	/**
	 * Session ids and generated administrator passwords both come from this one generator.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();
	/** The user columns in the order of the client's VUSER, without PASSWORD and DELETED. */
	private static final String[] USER_FIELDS = { "UID", "ADMINID", "USERNAME", "PWEXPIRES", "PWINTERVAL",
			"ACCESSEXPIRES", "PERMISSION", "MAXDATASIZE", "MAXSUBUSERS", "LASTNAME", "FIRSTNAME", "NOTE", "EMAIL",
			"NUMLOGINS", "FIRSTLOGIN", "LASTLOGIN", "ACTIVE" };
	/**
	 * Column order of each VGROUP block written by readGroups; unlike a VUSER it gets no CODE
	 * line.
	 */
	private static final String[] GROUP_FIELDS = { "ADMINID", "UID", "GROUPNAME", "MEMBERS", "NOTE" };

	public String getVersion() {
		return VERSIONNO;
	}

	public String getPluginName() {
		return "AuthoritySQLPlugin";
	}

	public String activate(Socket socket, String request) {
		setPId(Util.getParam(request, "pid"));
		init();
		String action = Util.getParam(request, "action");
		try {
			if (action.equals("requestsid")) {
				return login(request);
			} else if (action.equals("logout")) {
				String sid = Util.getVTagValue(request, "SID");
				// A SID tag in the body is used first, and an empty one falls back to the sid URL
				// parameter. An unknown sid is simply not found, so logout answers OK either way.
				Sessions.getInstance().remove(sid.length() > 0 ? sid : Util.getParam(request, "sid"));
				return generateOkResponse("");
			} else if (action.equals("readall")) {
				return generateOkResponse(readUsers(0));
			} else if (action.equals("read.user")) {
				return generateOkResponse(readUsers(Long.parseLong(Util.getVTagValue(request, "UID"))));
			} else if (action.equals("insert")) {
				return insertUser(request);
			} else if (action.equals("update") && Util.getParam(request, "actioninfo").equals("dbpass")) {
				return changeDbPassword(Util.getVTagValue(request, "DBPASSWORD"));
			} else if (action.equals("update") && request.indexOf("BEGIN:VUSER") < 0) {
				changePassword(request);
				return generateOkResponse("");
			} else if (action.equals("update")) {
				update("USERS", request);
				return generateOkResponse("");
			} else if (action.equals("delete")) {
				// This removes the row itself, unlike the DELETED flag that readUsers and
				// insertUser filter on.
				delete("USERS", Util.getVTagValue(request, "UID"));
				return generateOkResponse("");
			} else if (action.equals("readallgroups")) {
				return generateOkResponse(readGroups());
			} else if (action.equals("insertgroup")) {
				insertGroup(request);
				return generateOkResponse("");
			} else if (action.equals("updategroup")) {
				update("USERGROUPS", request);
				return generateOkResponse("");
			} else if (action.equals("deletegroup")) {
				// The group's GROUPID value is matched against the UID column.
				delete("USERGROUPS", Util.getVTagValue(request, "GROUPID"));
				return generateOkResponse("");
			} else if (action.equals("read.serverstate")) {
				return generateOkResponse(readServerState());
			} else if (action.equals("sqlcommand")) {
				return sqlCommand(Util.getVTagValue(request, "SQLCOMMAND"));
			}
		} catch (SQLException e) {
			// Any SQL failure resets the connection before the ERR answer is built, and double
			// quotes in the driver message become single quotes.
			resetConnection();
			return generateErrResponse("SQL Error: " + e.getMessage().replace('"', '\''));
		}
		// Reached only for an action that no branch names, since every matched branch returns
		// earlier.
		throw new ServerException("Unknown value for parameter action: '" + action + "'");
	}

	public void deactivate() {
	}

	/**
	 * Checks user name and password of a login request and opens a session. An inactive or deleted user, a wrong
	 * password and an account whose validity has passed are refused alike.
	 */
	private String login(String request) throws SQLException {
		// The client number comes from the request because no session exists yet. The row must
		// match USERNAME and be active and not deleted for that client.
		SqlSelect select = new SqlSelect(getConnection(), "USERS", Long.parseLong(Util.getVTagValue(request, "CLIENT")));
		select.addAndWhere("USERNAME", "=", Util.getVTagValue(request, "USERNAME"));
		select.addAndWhere("ACTIVE", "=", "true");
		select.addAndWhere("DELETED", "=", "false");
		select.execute();
		ResultSet rs = select.getResultSet();
		// A missing row means an unknown user. ACCESSEXPIRES is compared as a string, which orders
		// correctly only for equal-width digit timestamps such as the CHAR(14) value
		// 99991231235959 written by insertFirstUser.
		if (!rs.next() || !rs.getString("PASSWORD").equals(Util.getVTagValue(request, "PASSWORD"))
				|| rs.getString("ACCESSEXPIRES").compareTo(DateTime.getTimestamp()) < 0) {
			return generateErrResponse(CSP_NO_VALID_USER);
		}
		long userId = rs.getLong("UID");
		long client = rs.getLong("CLIENT");
		// Masking with Long.MAX_VALUE clears the sign bit, so the id is a decimal number from 0 to
		// 2^63-1 with no minus sign.
		String sid = String.valueOf(RANDOM.nextLong() & Long.MAX_VALUE);
		// The session is registered before the USERS row is updated, and it keeps the DATAVERSION
		// the client sent.
		Sessions.getInstance().add(new SessionDataset(sid, userId, client, Util.getVTagValue(request, "DATAVERSION")));
		String now = DateTime.getTimestamp();
		SqlUpdate update = new SqlUpdate(getConnection(), "USERS", client);
		update.addAndWhere("UID", "=", userId);
		update.addField("NUMLOGINS", rs.getLong("NUMLOGINS") + 1);
		update.addField("LASTLOGIN", now);
		// FIRSTLOGIN holds "0" until the first login, as insertUser and insertFirstUser store it,
		// so only that login sets it.
		if (rs.getString("FIRSTLOGIN").equals("0")) {
			update.addField("FIRSTLOGIN", now);
		}
		String permission = rs.getString("PERMISSION");
		// A passed PWEXPIRES does not refuse the login. It only adds a message attribute to the
		// answer, and the new password then arrives as an update without a VUSER block, handled by
		// changePassword.
		String expired = rs.getString("PWEXPIRES").compareTo(now) < 0 ? " message=\"" + CSP_PASSWORD_EXPIRED + "\"" : "";
		update.execute();
		LOG.info("Login of user " + userId + expired);
		// The answer lines are the session id, user id, permission and server version, and
		// LICENCENO is sent empty.
		return "<authority pid=\"" + lPid + "\" result=\"OK\"" + expired + ">\n" + "SESSIONID:" + sid + "\n" + "UID:" + userId + "\n"
				+ "PERMISSION:" + permission + "\n" + "VERSIONSERVER:" + VERSIONNO + "\n" + "LICENCENO:\n"
				+ "</authority>\n";
	}

	/** Returns the VUSER of user uid, or of every user that is not deleted if uid is 0. */
	private String readUsers(long uid) throws SQLException {
		SqlSelect select = new SqlSelect(getConnection(), "USERS", thread.getClient());
		select.addAndWhere("DELETED", "=", "false");
		if (uid != 0) {
			select.addAndWhere("UID", "=", uid);
		}
		// Ordering by UID keeps the list of a readall stable from call to call.
		select.addOrderAsc("UID");
		select.execute();
		ResultSet rs = select.getResultSet();
		StringBuilder users = new StringBuilder();
		while (rs.next()) {
			users.append("BEGIN:VUSER\nVERSION:1.0\nCODE:1\n");
			for (String field : USER_FIELDS) {
				// The columns follow USER_FIELDS, so PASSWORD and DELETED are never written into
				// the answer.
				users.append(field).append(':').append(rs.getString(field)).append('\n');
			}
			users.append("END:VUSER\n");
		}
		return users.toString();
	}

	/** Inserts a user, refusing a user name that is in use. */
	private String insertUser(String request) throws SQLException {
		// Only rows that are not deleted count, so the name of a deleted user can be given again.
		SqlSelect select = new SqlSelect(getConnection(), "USERS", thread.getClient());
		select.addAndWhere("USERNAME", "=", Util.getVTagValue(request, "USERNAME"));
		select.addAndWhere("DELETED", "=", "false");
		select.execute();
		if (select.getResultSet().next()) {
			return generateErrResponse(CSP_USERNAME_USED);
		}
		SqlInsert insert = new SqlInsert(getConnection(), "USERS", thread.getClient());
		addFields(insert, request, "USERS");
		// This is set after addFields, which never takes ADMINID, so the creator is the session's
		// user. The login counters start at their never-logged-in values.
		insert.addField("ADMINID", thread.getUserId());
		insert.addField("NUMLOGINS", 0);
		insert.addField("FIRSTLOGIN", "0");
		insert.addField("LASTLOGIN", "0");
		// An explicit empty PASSWORD is written when the request's value is empty.
		if (Util.getVTagValue(request, "PASSWORD").length() == 0) {
			insert.addField("PASSWORD", "");
		}
		insert.execute();
		return generateOkResponse("");
	}

	/** Updates a user or group; a user's password stays unless the request has one. */
	private void update(String table, String request) throws SQLException {
		SqlUpdate update = new SqlUpdate(getConnection(), table, thread.getClient());
		// The row is chosen by the request's UID, for users and groups alike.
		update.addAndWhere("UID", "=", Util.getVTagValue(request, "UID"));
		addFields(update, request, table);
		update.execute();
	}

	/** Stores the new password a user sends after "password expired". */
	private void changePassword(String request) throws SQLException {
		SqlUpdate update = new SqlUpdate(getConnection(), "USERS", thread.getClient());
		// The row is the session's own user, whatever UID the request names.
		update.addAndWhere("UID", "=", thread.getUserId());
		update.addField("PASSWORD", Util.getVTagValue(request, "PASSWORD"));
		update.addField("PWEXPIRES", Util.getVTagValue(request, "PWEXPIRES"));
		update.execute();
	}

	private String readGroups() throws SQLException {
		SqlSelect select = new SqlSelect(getConnection(), "USERGROUPS", thread.getClient());
		select.addAndWhere("DELETED", "=", "false"); // the admin deletes a group by an update with DELETED:true
		select.addOrderAsc("UID");
		select.execute();
		ResultSet rs = select.getResultSet();
		StringBuilder groups = new StringBuilder();
		while (rs.next()) {
			groups.append("BEGIN:VGROUP\nVERSION:1.0\n");
			for (String field : GROUP_FIELDS) {
				groups.append(field).append(':').append(rs.getString(field)).append('\n');
			}
			groups.append("END:VGROUP\n");
		}
		return groups.toString();
	}

	private void insertGroup(String request) throws SQLException {
		SqlInsert insert = new SqlInsert(getConnection(), "USERGROUPS", thread.getClient());
		addFields(insert, request, "USERGROUPS");
		// The group's owner is the session's user, because addFields does not accept ADMINID from
		// the request.
		insert.addField("ADMINID", thread.getUserId());
		insert.execute();
	}

	/** Adds the request's KEY:VALUE lines that are columns of table and not set by the server. */
	private void addFields(SqlCommand command, String request, String table) {
		// Both lists start and end with a space so a key matches only as a whole word; for
		// example, NAME would not match USERNAME. Server-kept columns such as ADMINID, CLIENT and
		// the login counters are left out.
		String columns = table.equals("USERS") ? " UID USERNAME PASSWORD PWEXPIRES PWINTERVAL ACCESSEXPIRES PERMISSION"
				+ " MAXDATASIZE MAXSUBUSERS LASTNAME FIRSTNAME EMAIL NOTE ACTIVE DELETED " : " UID GROUPNAME MEMBERS NOTE DELETED ";
		StringTokenizer st = new StringTokenizer(request, "\n");
		while (st.hasMoreTokens()) {
			String line = st.nextToken();
			int index = line.indexOf(':');
			// index > 0 skips lines with no colon or a leading one, and lines starting with < are
			// the request's tags. The value is everything after the first colon, untrimmed, so
			// NOTE:a:b stores a:b.
			if (index > 0 && !line.startsWith("<") && columns.contains(" " + line.substring(0, index) + " ")) {
				command.addField(line.substring(0, index), line.substring(index + 1));
			}
		}
	}

	private void delete(String table, String uid) throws SQLException {
		SqlDelete delete = new SqlDelete(getConnection(), table, thread.getClient());
		delete.addAndWhere("UID", "=", uid);
		delete.execute();
	}

	private String readServerState() {
		Runtime runtime = Runtime.getRuntime();
		return "Threads:" + AlphaServerThread.getNumRunnungThreads() + "\n" + "MaxThreads:"
				+ AlphaServerThread.getMaxThreads() + "\n" + "HeapFree:" + runtime.freeMemory() + "\n" + "HeapTotal:"
				+ runtime.totalMemory() + "\n" + "HeapMax:" + runtime.maxMemory() + "\n" + "AverageThreadTime:"
				+ AlphaServerThread.getAverageThreadTime() + "\n" + "NumSessions:"
				+ Sessions.getInstance().getSessions().size() + "\n";
	}

	/** Runs an SQL command of the administrator (user 1), such as CHECKPOINT or SHUTDOWN SCRIPT. */
	private String sqlCommand(String sql) throws SQLException {
		// Only the administrator's session may run raw SQL; anyone else gets an ERR answer rather
		// than an exception.
		if (thread.getUserId() != ADMIN_ID) {
			return generateErrResponse("Unknown Error: not permitted");
		}
		Statement statement = getConnection().getJdbcConnection().createStatement();
		// The statement is closed even when execute fails, and the SQLException then reaches
		// activate.
		try {
			statement.execute(sql);
		} finally {
			statement.close();
		}
		return generateOkResponse("");
	}

	/** Changes the database password (administrator only) and keeps it in the server's settings. */
	private String changeDbPassword(String password) throws SQLException {
		if (thread.getUserId() != ADMIN_ID) {
			return generateErrResponse("Unknown Error: not permitted");
		}
		// Single quotes are doubled for the SQL string literal, so a password it's becomes
		// 'it''s'.
		sqlCommand("SET PASSWORD '" + password.replace("'", "''") + "'");
		sqlCommand("CHECKPOINT"); // the new password is in the database files before the settings name it
		// The connection and then the settings take the new password only after the database has
		// accepted it. If saving fails, the database already uses the new password and the request
		// ends in a ServerException.
		getConnection().setPassword(password);
		try {
			AlphaServer.saveSetting("jdbc.password", password);
		} catch (IOException e) {
			throw new ServerException(e.getMessage());
		}
		return generateOkResponse("");
	}

	/** Creates the tables USERS and USERGROUPS, with the administrator of the settings and the guest. */
	public void setup() {
		PropertyStore ps = PropertyStore.getInstance();
		// The property is written last, after both tables and both users exist. While it is
		// missing, setup runs its whole body.
		if (ps.getProperty(0L, "authority", "Table USERS") != null) {
			return;
		}
		try {
			SqlCreateTable create = new SqlCreateTable(getConnection(), "USERS");
			create.addField("CLIENT", "BIGINT", 1);
			create.addField("UID", "BIGINT", 1);
			create.addField("ADMINID", "BIGINT");
			create.addField("USERNAME", "VARCHAR(255)", 4);
			create.addField("PASSWORD", "VARCHAR(255)");
			create.addField("PWEXPIRES", "CHAR(14)");
			create.addField("PWINTERVAL", "INTEGER");
			create.addField("ACCESSEXPIRES", "CHAR(14)");
			create.addField("PERMISSION", "BIGINT");
			create.addField("MAXDATASIZE", "BIGINT");
			create.addField("MAXSUBUSERS", "INTEGER");
			create.addField("LASTNAME", "VARCHAR(255)");
			create.addField("FIRSTNAME", "VARCHAR(255)");
			create.addField("EMAIL", "VARCHAR(255)");
			create.addField("NOTE", "CLOB");
			create.addField("ACTIVE", "BOOLEAN");
			create.addField("DELETED", "BOOLEAN", 4);
			create.addField("NUMLOGINS", "INTEGER");
			create.addField("FIRSTLOGIN", "VARCHAR(14)");
			create.addField("LASTLOGIN", "VARCHAR(14)");
			create.execute();

			create = new SqlCreateTable(getConnection(), "USERGROUPS");
			create.addField("CLIENT", "BIGINT", 1);
			create.addField("UID", "BIGINT", 1);
			create.addField("ADMINID", "BIGINT");
			create.addField("GROUPNAME", "VARCHAR(255)");
			create.addField("MEMBERS", "CLOB");
			create.addField("NOTE", "CLOB");
			create.addField("DELETED", "BOOLEAN", 4);
			create.execute();

			// With no admin.password in the settings, a random base-36 password is made and
			// printed once to standard output.
			String login = AlphaServer.getSetting("admin.login", "admin");
			String password = AlphaServer.getSetting("admin.password", "");
			if (password.length() == 0) {
				password = Long.toString(RANDOM.nextLong() & Long.MAX_VALUE, 36);
				System.out.println("Password of " + login + ": " + password);
			}
			insertFirstUser(ADMIN_ID, login, password, "Administrator", PermissionConstants.PFLAGS_ONLINE_DEFAULT
					| PermissionConstants.PFLAG_VIEW_ADMIN | PermissionConstants.PFLAG_USERS_VIEWOTHERS | (1L << 10));
			// The guest gets the default permissions and an empty password, which insertFirstUser
			// stores unencoded.
			insertFirstUser(GAST_ID, "Gast", "", "Gast", PermissionConstants.PFLAGS_DEFAULT);
			// This records the version that created the tables, which also marks setup as done.
			ps.setProperty(0L, "authority", "Table USERS", VERSIONNO);
		} catch (SQLException e) {
			throw new ServerException(e.getMessage());
		} catch (UnsupportedEncodingException e) {
			throw new ServerException(e.getMessage());
		}
	}

	private void insertFirstUser(long uid, String login, String password, String lastName, long permission)
			throws SQLException, UnsupportedEncodingException {
		Coder coder = new Coder();
		// Zipping is turned off before the password is encoded with the login plus
		// PASSWORD_EXTENTION as key.
		coder.setZip(false);
		// Both first users belong to client 1, and their ADMINID is 0.
		SqlInsert insert = new SqlInsert(getConnection(), "USERS", 1);
		insert.addField("UID", uid);
		insert.addField("ADMINID", 0);
		// The login is stored URL-encoded in UTF-8, and an empty password stays empty instead of
		// being encoded.
		insert.addField("USERNAME", URLEncoder.encode(login, "UTF-8"));
		insert.addField("PASSWORD", password.length() == 0 ? ""
				: new String(coder.encode(password.getBytes(), (login + PASSWORD_EXTENTION).getBytes())));
		// Neither the password nor the access of the first users expires. Their size and sub-user
		// limits are one below the maxima of their types.
		insert.addField("PWEXPIRES", "99991231235959");
		insert.addField("PWINTERVAL", 0);
		insert.addField("ACCESSEXPIRES", "99991231235959");
		insert.addField("PERMISSION", permission);
		insert.addField("MAXDATASIZE", Long.MAX_VALUE - 1);
		insert.addField("MAXSUBUSERS", Integer.MAX_VALUE - 1);
		insert.addField("LASTNAME", lastName);
		insert.addField("FIRSTNAME", "");
		insert.addField("EMAIL", "");
		insert.addField("NOTE", "");
		insert.addField("ACTIVE", "true");
		insert.addField("DELETED", "false");
		insert.addField("NUMLOGINS", 0);
		insert.addField("FIRSTLOGIN", "0");
		insert.addField("LASTLOGIN", "0");
		insert.execute();
	}
}
