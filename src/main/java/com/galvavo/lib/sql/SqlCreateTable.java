package com.galvavo.lib.sql;

/**
 * Creates a table with its primary key and index, or only the index.
 * <p>
 * Mode 0: <code>CREATE TABLE T (column type, ..., PRIMARY KEY(columns with flag 1))</code>,
 * followed by <code>CREATE INDEX IX_T ON T(columns with flag 4)</code> if there are any.<br>
 * Mode 2: <code>CREATE INDEX IX_T ON T(columns)</code> on an existing table.
 */
public class SqlCreateTable extends SqlCommand {

	/**
	 * Creates a CREATE TABLE command (mode 0).
	 *
	 * @param pConnection the database connection
	 * @param pTable the table to create
	 */
	public SqlCreateTable(DBConnection pConnection, String pTable) {
		this(pConnection, 0, pTable);
	}

	/**
	 * Creates a command in the given mode.
	 *
	 * @param pConnection the database connection
	 * @param pMode 0 creates the table, 2 only the index IX_table
	 * @param pTable the table
	 */
	public SqlCreateTable(DBConnection pConnection, int pMode, String pTable) {
		super(pConnection, CREATE_TABLE, pTable, 0L);
		mode = pMode;
	}

	/**
	 * Adds a column without flags.
	 *
	 * @param column column name
	 * @param sqlType SQL type, e.g. <code>BIGINT</code> or <code>VARCHAR(40)</code>
	 */
	@Override
	public void addField(String column, String sqlType) {
		addField(column, sqlType, 0);
	}

	/**
	 * Adds a column.
	 *
	 * @param column column name
	 * @param sqlType SQL type
	 * @param pFlags 1: part of the primary key, 4: part of the index IX_table
	 */
	public void addField(String column, String sqlType, int pFlags) {
		fields.add(column);
		values.add(sqlType);
		flags.add(Integer.valueOf(pFlags));
	}

	/**
	 * Adds a column of the index (mode 2).
	 *
	 * @param column column name
	 */
	public void addField(String column) {
		addField(column, null, FLAG_INDEX);
	}
}
