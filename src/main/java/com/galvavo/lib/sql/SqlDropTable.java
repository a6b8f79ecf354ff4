package com.galvavo.lib.sql;

/**
 * <code>DROP TABLE T IF EXISTS</code>.
 */
public class SqlDropTable extends SqlCommand {

	/**
	 * Creates the command.
	 *
	 * @param pConnection the database connection
	 * @param pTable the table to drop
	 */
	public SqlDropTable(DBConnection pConnection, String pTable) {
		super(pConnection, DROP_TABLE, pTable, 0L);
	}
}
