package com.galvavo.lib.sql;

/**
 * Changes an existing table; each change is executed as its own statement.
 */
public class SQLAlterTable extends SqlCommand {

	/**
	 * Creates the command.
	 *
	 * @param pConnection the database connection
	 * @param pTable the table to change
	 */
	public SQLAlterTable(DBConnection pConnection, String pTable) {
		super(pConnection, ALTER_TABLE, pTable, 0L);
	}

	/**
	 * <code>ALTER TABLE T ADD COLUMN column type DEFAULT 'default'</code>.
	 *
	 * @param column column name
	 * @param sqlType SQL type
	 * @param defaultValue default value, written quoted; null for none
	 */
	public void addColumn(String column, String sqlType, String defaultValue) {
		alterations.add(new String[] { ADD_COLUMN, column, sqlType, defaultValue });
	}

	/**
	 * <code>ALTER TABLE T ADD PRIMARY KEY (columns)</code>.
	 *
	 * @param columns the key columns; an element may hold several, e.g. "CLIENT, WORD"
	 */
	public void addPrimaryKey(String[] columns) {
		StringBuilder sb = new StringBuilder();
		for (String column : columns) {
			if (sb.length() > 0)
				sb.append(", ");
			sb.append(column);
		}
		alterations.add(new String[] { ADD_PRIMARY_KEY, sb.toString(), null, null });
	}

	/**
	 * <code>ALTER TABLE T ALTER COLUMN "OLD" RENAME TO NEW</code> (the old name
	 * is quoted, it may be a reserved word like TRIGGER).
	 *
	 * @param oldName old column name
	 * @param newName new column name
	 */
	public void renameColumn(String oldName, String newName) {
		alterations.add(new String[] { RENAME_COLUMN, oldName, newName, null });
	}

	/**
	 * <code>DROP INDEX name IF EXISTS</code>.
	 *
	 * @param name the index name
	 */
	public void deleteIndex(String name) {
		alterations.add(new String[] { DROP_INDEX, name, null, null });
	}
}
