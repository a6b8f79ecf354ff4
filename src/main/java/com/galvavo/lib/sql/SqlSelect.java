package com.galvavo.lib.sql;

/**
 * <code>SELECT T.* FROM T [JOIN J ON condition] WHERE CLIENT=? AND (...) [ORDER BY ...]</code>.
 * <p>
 * After {@link #execute()} the rows are read from {@link #getResultSet()}.
 */
public class SqlSelect extends SqlCommand {

	/**
	 * Creates a select on one table.
	 *
	 * @param pConnection the database connection
	 * @param pTable the table name
	 * @param pClient the client whose rows are selected
	 */
	public SqlSelect(DBConnection pConnection, String pTable, long pClient) {
		super(pConnection, SELECT, pTable, pClient);
	}

	/**
	 * Adds a column to ORDER BY (ascending).
	 *
	 * @param column column name
	 */
	public void addOrderAsc(String column) {
		orderColumns.add(column);
	}

	/**
	 * Joins another table. Only the columns of the base table are returned;
	 * unqualified WHERE and ORDER BY columns refer to the base table.
	 *
	 * @param pTable the joined table
	 * @param onCondition the join condition, e.g. <code>DATES.GROUPID=DATESFORGROUPS.DATEGROUPID</code>
	 */
	public void joinTable(String pTable, String onCondition) {
		joinedTable = pTable;
		joinCondition = onCondition;
	}
}
