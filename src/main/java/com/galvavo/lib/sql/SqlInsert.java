package com.galvavo.lib.sql;

/**
 * <code>INSERT INTO T (CLIENT, columns...) VALUES (?, ...)</code>; the columns
 * are added with <code>addField</code>.
 */
public class SqlInsert extends SqlCommand {

	/**
	 * Creates an insert into one table.
	 *
	 * @param pConnection the database connection
	 * @param pTable the table name
	 * @param pClient the client of the new row
	 */
	public SqlInsert(DBConnection pConnection, String pTable, long pClient) {
		super(pConnection, INSERT, pTable, pClient);
	}
}
