/*
 * As a Runnable, deletes the rows flagged DELETED from the three mail tables in turn and logs how
 * many rows went from each.
 */
package com.galvavo.alphaserver.email;

import com.galvavo.alphaserver.ServerException;
import com.galvavo.lib.sql.DBConnection;
import com.galvavo.lib.sql.SqlCommand;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Removes the mails marked as deleted from the tables (the administrator's purge), in the background.
 */
public class EMailDelete implements Runnable {
	private static final Logger log = Logger.getLogger(EMailDelete.class.getName());
	private static final String[] TABLES = { "MAILINFOS", "MAILBODYS", "MAILSCOMPLETE" };
	private final DBConnection db;

	public EMailDelete(DBConnection db) throws ServerException {
		// A null connection is refused at construction, so run never sees one.
		if (db == null) {
			throw new ServerException("No database connection");
		}
		this.db = db;
	}

	public void run() {
		for (String table : TABLES) {
			// Each table has its own try, so a failure is logged and the remaining tables are
			// still purged.
			try {
				int rows = new SqlCommand(db, 0, table, 0).execute("DELETE FROM " + table + " WHERE DELETED = TRUE");
				log.info("Purged " + rows + " rows of " + table);
			} catch (Exception e) {
				log.log(Level.WARNING, "Purging " + table, e);
			}
		}
	}
}
