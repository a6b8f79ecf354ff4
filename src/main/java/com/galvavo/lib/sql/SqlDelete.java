package com.galvavo.lib.sql;

/**
 * <code>DELETE FROM T WHERE CLIENT=? AND (...)</code>.
 */
public class SqlDelete extends SqlCommand {

	/**
	 * Creates a delete on one table.
	 *
	 * @param pConnection the database connection
	 * @param pTable the table name
	 * @param pClient the client whose rows are deleted
	 */
	public SqlDelete(DBConnection pConnection, String pTable, long pClient) {
		super(pConnection, DELETE, pTable, pClient);
	}
}
