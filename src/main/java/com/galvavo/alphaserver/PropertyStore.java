/*
 * Stores string properties keyed by user, plug-in name and key in the table PROPERTIES, always
 * under client 1. One shared instance serves all callers, and setup must create the table before
 * the first read. setProperty updates the row and inserts one only when none matched, so repeated
 * calls keep a single row per user, plug-in and key. Reads give null or an empty text when nothing
 * is stored.
 */
package com.galvavo.alphaserver;

import com.galvavo.lib.sql.DBConnection;
import com.galvavo.lib.sql.SqlCreateTable;
import com.galvavo.lib.sql.SqlInsert;
import com.galvavo.lib.sql.SqlSelect;
import com.galvavo.lib.sql.SqlUpdate;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Properties per user and plug-in, kept in the table PROPERTIES of the server's database. User 0 holds the system
 * properties, among them the table versions of the plug-ins.
 */
public class PropertyStore {
	/**
	 * Every query uses this client, so properties are not separated by client.
	 */
	private static final long CLIENT = 1;
	private static PropertyStore instance;

	public static synchronized PropertyStore getInstance() {
		if (instance == null) {
			instance = new PropertyStore();
		}
		return instance;
	}

	/** Creates the table PROPERTIES unless it exists. */
	public void setup() {
		try {
			// Any failure of this select is taken as a missing table and leads to a create
			// attempt.
			new SqlSelect(DBConnection.getInstance(), "PROPERTIES", CLIENT).execute();
		} catch (SQLException missing) {
			try {
				SqlCreateTable create = new SqlCreateTable(DBConnection.getInstance(), "PROPERTIES");
				create.addField("CLIENT", "BIGINT", 1);
				create.addField("USERID", "BIGINT", 1);
				create.addField("PLUGIN", "VARCHAR(40)", 1);
				create.addField("PKEY", "VARCHAR(255)", 1);
				create.addField("PVALUE", "CLOB");
				create.execute();
			} catch (SQLException e) {
				throw new ServerException(e.getMessage());
			}
		}
	}

	/** Returns the value, or null when it is not set. */
	public String getProperty(long userId, String plugin, String key) {
		try {
			SqlSelect select = select(userId, plugin);
			select.addAndWhere("PKEY", "=", key);
			select.execute();
			ResultSet rs = select.getResultSet();
			// With several matching rows only the first is returned.
			return rs.next() ? rs.getString("PVALUE") : null;
		} catch (SQLException e) {
			throw new ServerException(e.getMessage());
		}
	}

	/** Returns the rows of a user and plug-in as lines KEY:VALUE, each key after prefix. */
	public String getProperties(long userId, String plugin, String prefix) {
		try {
			SqlSelect select = select(userId, plugin);
			// Sorted by key; e.g. prefix "p." and the row font/Arial give the line "p.font:Arial".
			select.addOrderAsc("PKEY");
			select.execute();
			ResultSet rs = select.getResultSet();
			StringBuilder lines = new StringBuilder();
			while (rs.next()) {
				lines.append(prefix).append(rs.getString("PKEY")).append(':').append(rs.getString("PVALUE")).append('\n');
			}
			return lines.toString();
		} catch (SQLException e) {
			throw new ServerException(e.getMessage());
		}
	}

	/**
	 * Synchronized on the single instance, so two callers in this process cannot both see zero
	 * updated rows and insert the same key twice.
	 */
	public synchronized void setProperty(long userId, String plugin, String key, String value) {
		try {
			SqlUpdate update = new SqlUpdate(DBConnection.getInstance(), "PROPERTIES", CLIENT);
			update.addAndWhere("USERID", "=", userId);
			update.addAndWhere("PLUGIN", "=", plugin);
			update.addAndWhere("PKEY", "=", key);
			update.addField("PVALUE", value);
			// Zero updated rows means the key has no row yet.
			if (update.execute() == 0) {
				SqlInsert insert = new SqlInsert(DBConnection.getInstance(), "PROPERTIES", CLIENT);
				insert.addField("USERID", userId);
				insert.addField("PLUGIN", plugin);
				insert.addField("PKEY", key);
				insert.addField("PVALUE", value);
				insert.execute();
			}
		} catch (SQLException e) {
			throw new ServerException(e.getMessage());
		}
	}

	/**
	 * The WHERE part shared by getProperty and getProperties.
	 */
	private SqlSelect select(long userId, String plugin) {
		SqlSelect select = new SqlSelect(DBConnection.getInstance(), "PROPERTIES", CLIENT);
		select.addAndWhere("USERID", "=", userId);
		select.addAndWhere("PLUGIN", "=", plugin);
		return select;
	}
}
