package com.galvavo.alphaserver;

import com.galvavo.lib.sql.SqlCommand;
import com.galvavo.lib.sql.SqlDelete;
import com.galvavo.lib.sql.SqlInsert;
import com.galvavo.lib.sql.SqlUpdate;
import com.galvavo.libalphasi.IAlphaConstants;
import com.galvavo.libsi.util.DateTime;
import com.galvavo.libsi.xml.Util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Base of the plug-ins whose data rows are written from the client's V-format (address, calendar, todo).
 */
public abstract class AbstractAlphaServerDataPlugin extends AbstractAlphaServerPlugin {

	/**
	 * Updates the row named by the UID line with every other KEY:VALUE line that is a column of table. Without a UID the
	 * rows are chosen as the calendar's delete chooses them: attendees="yes" by GROUPID (and RECURRENCEID), else by
	 * OWNERID and RECURRENCEID, within DTSTART from..to if given. The other copies of a group entry (GROUPID) get the
	 * change too.
	 *
	 * @return the number of rows updated
	 */
	protected int update(String table, String vdata) {
		if (thread.getUserId() == IAlphaConstants.GAST_ID) {
			return 1;
		}
		try {
			Set<String> columns = getColumns(table);
			SqlUpdate update = new SqlUpdate(getConnection(), table, thread.getClient());
			String uid = Util.getVTagValue(vdata, "UID");
			if (uid.length() > 0) {
				update.addAndWhere("UID", "=", uid);
			} else if (Util.toBoolean(Util.getParam(vdata, "attendees"))) {
				update.addAndWhere("GROUPID", "=", Util.getVTagValue(vdata, "GROUPID"));
				String recurrenceId = Util.getVTagValue(vdata, "RECURRENCEID");
				if (recurrenceId.length() > 0 && !recurrenceId.equals("0")) {
					update.addAndWhere("RECURRENCEID", "=", recurrenceId);
				}
			} else {
				update.addAndWhere("OWNERID", "=", Util.getVTagValue(vdata, "OWNERID"));
				update.addAndWhere("RECURRENCEID", "=", Util.getVTagValue(vdata, "RECURRENCEID"));
			}
			if (uid.length() == 0 && Util.getParam(vdata, "from").length() > 0) {
				update.addAndWhere("DTSTART", ">=", Util.getParam(vdata, "from"));
				update.addAndWhere("DTSTART", "<=", Util.getParam(vdata, "to"));
			}
			setFields(update, vdata, columns, false);
			int count = update.execute();
			String groupId = Util.getVTagValue(vdata, "GROUPID");
			if (uid.length() > 0 && groupId.length() > 0 && !groupId.equals("0")) {
				// the copies of the other attendees show the change too
				SqlUpdate copies = new SqlUpdate(getConnection(), table, thread.getClient());
				copies.addAndWhere("GROUPID", "=", groupId);
				copies.addAndWhere("UID", "!=", uid);
				setFields(copies, vdata, columns, true);
				copies.execute();
			}
			return count;
		} catch (SQLException e) {
			throw new ServerException(e.getMessage());
		}
	}

	/**
	 * An update with oldgroupid (the client changed the attendees): the rows of the old group get the new GROUPID.
	 */
	protected void regroup(String table, String vdata) {
		String groupId = Util.getVTagValue(vdata, "GROUPID");
		String oldGroupId = Util.getParam(vdata, "oldgroupid");
		if (thread.getUserId() == IAlphaConstants.GAST_ID || oldGroupId.length() == 0 || oldGroupId.equals("0")
				|| oldGroupId.equals(groupId)) {
			return;
		}
		try {
			SqlUpdate update = new SqlUpdate(getConnection(), table, thread.getClient());
			update.addAndWhere("GROUPID", "=", oldGroupId);
			update.addField("GROUPID", groupId);
			update.execute();
		} catch (SQLException e) {
			throw new ServerException(e.getMessage());
		}
	}

	/**
	 * An update with oldattendees="a;b": the rows of the attendees no longer in ATTENDEES are marked deleted and taken
	 * out of the group (before regroup), so that the group's next update leaves them deleted.
	 *
	 * @return vdata with only the added attendees as ATTENDEES, for the plug-in's insert; null if none was added
	 */
	protected String updateAttendees(String table, String vdata) {
		if (thread.getUserId() == IAlphaConstants.GAST_ID || vdata.indexOf(" oldattendees=\"") < 0) {
			return null;
		}
		String attendees = Util.getVTagValue(vdata, "ATTENDEES");
		List<String> old = Arrays.asList(Util.getParam(vdata, "oldattendees").split(";"));
		List<String> now = Arrays.asList(attendees.split(","));
		String groupId = Util.getParam(vdata, "oldgroupid");
		if (groupId.length() == 0 || groupId.equals("0")) {
			groupId = Util.getVTagValue(vdata, "GROUPID");
		}
		StringBuilder added = new StringBuilder();
		try {
			for (String user : old) {
				if (user.length() > 0 && !now.contains(user) && !groupId.equals("0")) {
					SqlUpdate update = new SqlUpdate(getConnection(), table, thread.getClient());
					update.addAndWhere("GROUPID", "=", groupId);
					update.addAndWhere("OWNERID", "=", user);
					update.addField("GROUPID", 0);
					update.addField("DELETED", "true");
					update.addField("TIMESTAMP", DateTime.getTimestamp());
					update.addField("CAUSERID", thread.getUserId());
					update.execute();
				}
			}
		} catch (SQLException e) {
			throw new ServerException(e.getMessage());
		}
		for (String user : now) {
			if (user.length() > 0 && !old.contains(user)) {
				added.append(added.length() > 0 ? "," : "").append(user);
			}
		}
		return added.length() == 0 ? null : vdata.replace("ATTENDEES:" + attendees + "\n", "ATTENDEES:" + added + "\n");
	}

	/**
	 * SETs the KEY:VALUE lines of vdata that are columns, the time and the user; an attendee's copy keeps its owner. A row
	 * keeps its creator, and only delete and updateAttendees mark it deleted.
	 */
	private void setFields(SqlUpdate update, String vdata, Set<String> columns, boolean copy) {
		StringTokenizer st = new StringTokenizer(vdata, "\n");
		while (st.hasMoreTokens()) {
			String line = st.nextToken();
			int index = line.indexOf(':');
			if (line.startsWith("<") || index <= 0) {
				continue;
			}
			String key = line.substring(0, index);
			if (columns.contains(key) && !isServerColumn(key) && !(copy && key.equals("OWNERID"))
					&& !key.equals("DELETED") && !key.equals("CREATORID")) {
				update.addField(key, line.substring(index + 1));
			}
		}
		update.addField("TIMESTAMP", DateTime.getTimestamp());
		update.addField("CAUSERID", thread.getUserId());
	}

	/**
	 * Inserts a row from the column values in row, stamped with the time and the user.
	 */
	protected void insert(String table, Map<String, String> row) throws SQLException {
		Set<String> columns = getColumns(table);
		SqlInsert insert = new SqlInsert(getConnection(), table, thread.getClient());
		for (Map.Entry<String, String> field : row.entrySet()) {
			if (columns.contains(field.getKey()) && (field.getKey().equals("UID") || !isServerColumn(field.getKey()))) {
				insert.addField(field.getKey(), field.getValue());
			}
		}
		insert.addField("TIMESTAMP", DateTime.getTimestamp());
		insert.addField("CAUSERID", thread.getUserId());
		insert.execute();
	}

	/**
	 * Deletes the row uid, or else the rows of groupId, or else those of ownerId.
	 *
	 * @param forReal true removes the rows, false marks them deleted
	 */
	protected void delete(String table, long uid, long groupId, long ownerId, boolean forReal) throws SQLException {
		if (thread.getUserId() == IAlphaConstants.GAST_ID) {
			return;
		}
		SqlCommand command = forReal ? new SqlDelete(getConnection(), table, thread.getClient())
				: new SqlUpdate(getConnection(), table, thread.getClient());
		if (uid != 0) {
			command.addAndWhere("UID", "=", uid);
		} else if (groupId != 0) {
			command.addAndWhere("GROUPID", "=", groupId);
		} else {
			command.addAndWhere("OWNERID", "=", ownerId);
		}
		if (!forReal) {
			command.addField("DELETED", "true");
			command.addField("TIMESTAMP", DateTime.getTimestamp());
			command.addField("CAUSERID", thread.getUserId());
		}
		command.execute();
	}

	/**
	 * Keeps one row of each (CLIENT, UID) pair, so that a primary key can be put on them.
	 */
	protected void deleteDoublets(String table) throws SQLException {
		Connection con = getConnection().getJdbcConnection();
		Statement statement = con.createStatement();
		ResultSet doublets = statement.executeQuery("SELECT CLIENT, UID FROM " + table
				+ " GROUP BY CLIENT, UID HAVING COUNT(*) > 1");
		List<long[]> keys = new ArrayList<long[]>();
		while (doublets.next()) {
			keys.add(new long[] { doublets.getLong(1), doublets.getLong(2) });
		}
		statement.close();
		for (long[] key : keys) {
			PreparedStatement select = con.prepareStatement("SELECT * FROM " + table + " WHERE CLIENT = ? AND UID = ?");
			select.setLong(1, key[0]);
			select.setLong(2, key[1]);
			ResultSet rs = select.executeQuery();
			rs.next();
			int count = rs.getMetaData().getColumnCount();
			Object[] kept = new Object[count];
			StringBuilder marks = new StringBuilder();
			for (int i = 0; i < count; i++) {
				kept[i] = rs.getObject(i + 1);
				marks.append(i == 0 ? "?" : ", ?");
			}
			select.close();
			PreparedStatement delete = con.prepareStatement("DELETE FROM " + table + " WHERE CLIENT = ? AND UID = ?");
			delete.setLong(1, key[0]);
			delete.setLong(2, key[1]);
			delete.executeUpdate();
			delete.close();
			PreparedStatement insert = con.prepareStatement("INSERT INTO " + table + " VALUES (" + marks + ")");
			for (int i = 0; i < count; i++) {
				insert.setObject(i + 1, kept[i]);
			}
			insert.executeUpdate();
			insert.close();
		}
	}

	/** The columns the server itself sets or keys on. */
	private static boolean isServerColumn(String key) {
		return key.equals("CLIENT") || key.equals("UID") || key.equals("TIMESTAMP") || key.equals("CAUSERID");
	}

	private Set<String> getColumns(String table) throws SQLException {
		Statement statement = getConnection().getJdbcConnection().createStatement();
		try {
			ResultSetMetaData meta = statement.executeQuery("SELECT * FROM " + table + " WHERE 1=0").getMetaData();
			Set<String> columns = new HashSet<String>();
			for (int i = 1; i <= meta.getColumnCount(); i++) {
				columns.add(meta.getColumnName(i).toUpperCase());
			}
			return columns;
		} finally {
			statement.close();
		}
	}
}
