package com.galvavo.lib.sql;

/**
 * <code>UPDATE T SET column=?, ... WHERE CLIENT=? AND (...)</code>.
 * <p>
 * A column and its value are added with <code>addField(column, value)</code>,
 * or in two steps with {@link #addField(String)} and {@link #addValue(String)}.
 */
public class SqlUpdate extends SqlCommand {

	/**
	 * Creates an update on one table.
	 *
	 * @param pConnection the database connection
	 * @param pTable the table name
	 * @param pClient the client whose rows are updated
	 */
	public SqlUpdate(DBConnection pConnection, String pTable, long pClient) {
		super(pConnection, UPDATE, pTable, pClient);
	}

	/**
	 * Adds a column whose value follows with {@link #addValue(String)}.
	 * Without a value the column is set to NULL.
	 *
	 * @param column column name
	 */
	public void addField(String column) {
		addField(column, (String) null);
	}

	/**
	 * Sets the value of the column added last.
	 *
	 * @param value the value
	 */
	public void addValue(String value) {
		if (!values.isEmpty())
			values.set(values.size() - 1, value);
	}
}
