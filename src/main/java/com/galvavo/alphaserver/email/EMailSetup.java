/*
 * Creates or upgrades five mail tables, MAILINFOS, MAILBODYS, MAILSCOMPLETE, MAILCONFIGS and
 * MAILSIGNATURES, on one database connection. Each table's schema version is a string stored in
 * the PropertyStore under owner 0L, section "email", key "Table <name>". With no stored value, the
 * table is created with its full column list. A value containing "drop" drops the table and
 * recreates it. Any other value runs only the upgrade steps whose version sorts above it. Steps
 * compare versions as plain strings, character by character, and SQL errors are logged or printed
 * rather than thrown.
 */
package com.galvavo.alphaserver.email;

import com.galvavo.alphaserver.IConstants;
import com.galvavo.alphaserver.PropertyStore;
import com.galvavo.lib.sql.DBConnection;
import com.galvavo.lib.sql.SQLAlterTable;
import com.galvavo.lib.sql.SqlCommand;
import com.galvavo.lib.sql.SqlCreateTable;
import com.galvavo.lib.sql.SqlDelete;
import com.galvavo.lib.sql.SqlDropTable;
import com.galvavo.lib.sql.SqlInsert;
import com.galvavo.lib.sql.SqlSelect;
import com.galvavo.lib.sql.SqlUpdate;
import com.galvavo.libalphasi.IAlphaConstants;
import com.galvavo.libalphasi.IPropertyCSPConstants;
import com.galvavo.libsi.util.DateTime;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Die MailInfos stehen fuer die Informationen in der Uebersicht, MailComplettes
 * fuer eine komplette Mail.
 */
public class EMailSetup
    implements IAlphaConstants, IConstants, IPropertyCSPConstants {

  /**
   * Used for entry and exit traces, warnings, "Added column" info lines and throwing records of
   * caught SQL errors.
   */
  private static final Logger logger =
		  Logger.getLogger( EMailSetup.class.getName() );

  /**
   * Each table name also forms the version key "Table <name>" that its setup method reads and
   * writes.
   */
  public static final String TABLE_MAILINFOS    = "MAILINFOS";
  public static final String TABLE_MAILBODYS    = "MAILBODYS";
  public static final String TABLE_MAILSCOMPLETE    = "MAILSCOMPLETE";
  public static final String TABLE_MAILCONFIGS    = "MAILCONFIGS";
  public static final String TABLE_MAILSIGNATURE    = "MAILSIGNATURES";

  public static final boolean DEBUG = false;

  /**
   * Every SQL command object in this class is built on this connection, set once by the
   * constructor.
   */
  public DBConnection dbConnection;

  /**
   * Only the MAILCONFIGS and MAILSIGNATURES setup use this field; the other three methods fetch
   * PropertyStore.getInstance() into a local variable.
   */
  public PropertyStore propertyStore = PropertyStore.getInstance();

  /**
   * Static, so it is shared by all instances: once any instance has started setup, later calls on
   * any instance return at once.
   */
  private static boolean tablesSetUp = false;

  /**
   * Only stores the connection; no table is touched until setupEMailTables is called.
   */
  public EMailSetup(DBConnection pdbConnection) {
    dbConnection = pdbConnection;
  }

  /**
   * Runs the five table setups in a fixed order, at most once per loaded class, and leaves each
   * method to catch its own SQL errors.
   */
  public void setupEMailTables() {

    logger.entering( EMailSetup.class.getName(), "setupEMailTables()");
    if (tablesSetUp) {
      logger.exiting( EMailSetup.class.getName(), "setupEMailTables()", "Already done");
      return;
    }
    // Set before any table work, so a second call returns even if this first run fails partway.
    tablesSetUp = true;

    setupMailInfosTable();
    setupMailBodysTable();
    setupMailsCompleteTable();
    setupMailConfigsTable();
    setupMailSignaturesTable();

    logger.exiting( EMailSetup.class.getName(), "setupEMailTables()", "Done");
  } // setupEMailTables

  /**
   * Brings MAILINFOS to version 2.5.03, either by replaying the upgrade steps above the stored
   * version or by creating the table outright.
   */
  private void setupMailInfosTable() {
    SQLAlterTable table;
    SqlCreateTable ncTable;
    SqlDropTable dropTable;

    PropertyStore props = PropertyStore.getInstance();
    // Equals the last upgrade step below, so a freshly created table stores "2.5.03" and every
    // step's compareTo test gives zero or more on the next start.
    String versionNew = "2.5.03";
    String version = props.getProperty(0L, "email", "Table MAILINFOS");
    // True for any stored value containing "drop" in any letter case; the value is read from the
    // store a second time for this test.
    boolean drop = version != null &&
            props.getProperty(0L, "email", "Table MAILINFOS").
            toLowerCase().indexOf("drop") >= 0;

    // The local version is never reassigned here, so each step is tested against the value read on
    // entry: with "1.6.0" stored, every step from 1.6.2 on runs in this one pass, and each
    // overwrites the stored value with its own number.
    if (version != null && drop == false)
    {
      // erste anpassung -> index erzeugen
      if (version.compareTo("1.3.3") < 0)
      {
        try
        {
          // The three-argument SqlCreateTable form with bare field names is the pattern every
          // pre-1.3.3 step in this class uses on an existing table.
          ncTable = new SqlCreateTable(dbConnection, 2, TABLE_MAILINFOS);
          ncTable.addField("CLIENT");
          ncTable.addField("UID");
          ncTable.addField("OWNERID");
          ncTable.addField("DELETED");
          ncTable.execute();
          props.setProperty(0L, "email", "Table MAILINFOS", "1.3.3");
        }
        // duerfte nicht vorkommen
        catch (SQLException exc)
        {
          logger.log( Level.WARNING, "Exception" , exc);
        }
      }
      // spam hinzufuegen
      if (version.compareTo("1.6.0") < 0)
      {
        try
        {
          table = new SQLAlterTable(dbConnection, TABLE_MAILINFOS);
          // Existing rows get -1 in the new SPAM column.
          table.addColumn("SPAM", "SMALLINT", "-1");
          table.execute();
          props.setProperty(0L, "email", "Table MAILINFOS", "1.6.0");
        }
        // duerfte nicht vorkommen
        catch (SQLException exc)
        {
          logger.log( Level.WARNING, "Exception" , exc);
        }
      }
      // label hinzufuegen
      if (version.compareTo("1.6.2") < 0)
      {
        try
        {
          table = new SQLAlterTable(dbConnection, TABLE_MAILINFOS);
          table.addColumn("LABEL", "INTEGER", "0");
          table.execute();
          props.setProperty(0L, "email", "Table MAILINFOS", "1.6.2");
        }
        // duerfte nicht vorkommen
        catch (SQLException exc)
        {
          logger.log( Level.WARNING, "Exception" , exc);
        }
      }
      // date aus received bauen
      if (version.compareTo("1.8.0") < 0)
      {
        try
        {
          table = new SQLAlterTable(dbConnection, TABLE_MAILINFOS);
          // Both columns are added with defaults, then DATE is filled per row from RECEIVED below.
          table.addColumn("DATE", "VARCHAR(14)", "00000000000000");
          table.execute();

          table = new SQLAlterTable(dbConnection, TABLE_MAILINFOS);
          table.addColumn("MAILSIZE", "BIGINT", "6000");
          table.execute();

          // The version is stored before the copy loop, so an error while copying still leaves
          // 1.8.0 recorded and the copy is not repeated on the next start.
          props.setProperty(0L, "email", "Table MAILINFOS", "1.8.0");
          SqlSelect select = new SqlSelect(dbConnection, TABLE_MAILINFOS, 1L);
          select.execute();
          ResultSet resultSet = select.getResultSet();
          // One UPDATE per row, keyed by UID, copies that row's RECEIVED string into DATE.
          while (resultSet.next())
          {
            SqlUpdate update = new SqlUpdate(dbConnection, TABLE_MAILINFOS, 1L);
            update.addField("DATE", resultSet.getString("RECEIVED"));
            update.addAndWhere("UID", "=", resultSet.getString("UID"));
            update.execute();
          }
        }
        // duerfte nicht vorkommen
        catch (SQLException exc)
        {
          logger.log( Level.WARNING, "Exception" , exc);
        }
      }
      if (version.compareTo("2.0.13") < 0)
      {
        try
        {
          ncTable = new SqlCreateTable(dbConnection, 2, TABLE_MAILINFOS);
          ncTable.addField("FOLDERID");
          ncTable.addField("SENTDATE");
          ncTable.execute();
          props.setProperty(0L, "email", "Table MAILINFOS", "2.0.13");
        }
          // duerfte nicht vorkommen
        catch (SQLException exc)
        {
          logger.log( Level.WARNING, "Exception" , exc);
        }
      }
      // timestamp hinzufuegen
      if (version.compareTo("2.1.14") < 0)
      {
        try
        {
          table = new SQLAlterTable(dbConnection, TABLE_MAILINFOS);
          // The default is the time of the upgrade, so every existing row gets the same TIMESTAMP
          // value.
          table.addColumn("TIMESTAMP", "CHAR(14)", DateTime.getTimestamp());
          table.execute();
          props.setProperty(0L, "email", "Table MAILINFOS", "2.1.14");
        }
          // duerfte nicht vorkommen
        catch (SQLException exc)
        {
          logger.log( Level.WARNING, "Exception" , exc);
        }
      }
      // header felder hinzufuegen
      if (version.compareTo("2.2.05") < 0)
      {
        try
        {
          // All four columns share one try block: if one fails, the later ones and the version
          // update are skipped, while columns already added remain.
          SQLAlterTable at = new SQLAlterTable(dbConnection, TABLE_MAILINFOS);
          at.addColumn("XMAILER", "VARCHAR(100)", "");
          at.execute();
          logger.info("Added column " + "XMAILER");

          at = new SQLAlterTable(dbConnection, TABLE_MAILINFOS);
          at.addColumn("XPRIORITY", "CHAR(1)", "2");
          at.execute();
          logger.info("Added column " + "XPRIORITY");

          at = new SQLAlterTable(dbConnection, TABLE_MAILINFOS);
          at.addColumn("NOTIFYTO", "VARCHAR(60)", "");
          at.execute();
          logger.info("Added column " + "NOTIFYTO");

          at = new SQLAlterTable(dbConnection, TABLE_MAILINFOS);
          at.addColumn("NOTIFYTODONE", "char(1)", "0");
          at.execute();
          logger.info("Added column " + "NOTIFYTODONE");
          props.setProperty(0L, "email", "Table MAILINFOS", "2.2.05");
        }
        // duerfte nicht vorkommen
        catch (SQLException exc)
        {
          logger.log( Level.WARNING, "Exception" , exc);
        }
      }
      if (version.compareTo("2.5.03") < 0)
      {
        try
        {
          table = new SQLAlterTable(dbConnection, TABLE_MAILINFOS);
          table.addColumn("CONTENTIDS", "CLOB", "");
          table.execute();
          logger.info("Added column " + "CONTENTIDS");
          props.setProperty(0L, "email", "Table MAILINFOS", "2.5.03");
      
        }
        // duerfte nicht vorkommen
        catch (SQLException exc)
        {
          logger.log( Level.WARNING, "Exception" , exc);
        }
      }

    }

    // Also runs for a drop marker; storing versionNew afterwards replaces the marker, so the next
    // start takes the upgrade path instead of dropping again.
    if (version == null || drop != false)
    {
      try
      {
        if (drop)
        {
          dropTable = new SqlDropTable(dbConnection, TABLE_MAILINFOS);
          dropTable.execute();
        }
        // The full schema contains every column the upgrade steps above add.
        ncTable = new SqlCreateTable(dbConnection, TABLE_MAILINFOS);

        ncTable.addField("CLIENT", "BIGINT", 4);
        ncTable.addField("UID", "BIGINT", 4);
        ncTable.addField("ACCOUNTID", "BIGINT", 1);
        ncTable.addField("MESSAGEID", "VARCHAR(255)", 1);
        ncTable.addField("OWNERID", "BIGINT", 4);
        ncTable.addField("FOLDERID", "BIGINT", 4);
        ncTable.addField("SENTDATE", "BIGINT", 4);
        ncTable.addField("RECEIVED", "CLOB");
        ncTable.addField("DATE", "VARCHAR(14)", 4);
        ncTable.addField("MFROM", "CLOB");
        ncTable.addField("MTO", "CLOB");
        ncTable.addField("CC", "CLOB");
        ncTable.addField("BCC", "CLOB");
        ncTable.addField("XMAILER", "VARCHAR(100)");
        ncTable.addField("XPRIORITY", "CHAR(1)");
        ncTable.addField("NOTIFYTO", "VARCHAR(60)");
        ncTable.addField("SUBJECT", "CLOB");
        ncTable.addField("ATTACHMENTNAMES", "CLOB");
        ncTable.addField("CONTENTIDS", "CLOB");
        ncTable.addField("LABEL", "INTEGER");
        ncTable.addField("ISREAD", "BOOLEAN");
        ncTable.addField("NOTIFYTODONE", "char(1)");
        ncTable.addField("SPAM", "SMALLINT");
        ncTable.addField("MAILSIZE", "BIGINT");
        ncTable.addField("DELETED", "BOOLEAN", 4);
        ncTable.addField("TIMESTAMP", "CHAR(14)");
        ncTable.addField("CODE", "CHAR(1)");

        ncTable.execute();
        props.setProperty(0L, "email", "Table MAILINFOS", versionNew);
      }
      catch (Exception sqlExc)
      {
        // Errors whose message contains "unique" are not logged; all others are logged as
        // warnings.
        if (sqlExc.getMessage().toLowerCase().indexOf("unique") < 0)
          logger.log( Level.WARNING, "Exception" , sqlExc);
      }
    }
  } // setupMailInfosTable

  /**
   * Brings MAILBODYS to version 2.6.x, dropping and recreating it when the stored version is older
   * than 0.9.7 or marked with "drop".
   */
  private void setupMailBodysTable() {
    SqlCreateTable ncTable;
    SQLAlterTable table;
    SqlDropTable dropTable;

    PropertyStore props = PropertyStore.getInstance();
    String versionNew = "2.6.0";
    String version = props.getProperty(0L, "email", "Table MAILBODYS");

    // Besides a "drop" marker, any version sorting below "0.9.7" forces a rebuild, e.g. "0.9.5"
    // differs at the fifth character, '5' < '7'.
    boolean drop = version != null && (
      version.compareTo("0.9.7") < 0 ||
      props.getProperty(0L, "email", "Table MAILBODYS").toLowerCase().
      indexOf("drop") >= 0);

    if (version != null && drop == false)
    {
      // index neu anlegen, indizie: mailid
      if (version.compareTo("2.5.03") < 0)
      {
        try
        {
          // index loeschen
          table = new SQLAlterTable(dbConnection, TABLE_MAILBODYS);
          // The existing index is removed before the MAILID field set is recreated below.
          table.deleteIndex("IXMAILBODYS");
          table.execute();

          ncTable = new SqlCreateTable(dbConnection, 2, TABLE_MAILBODYS);
          ncTable.addField("MAILID");
          ncTable.execute();
          props.setProperty(0L, "email", "Table MAILBODYS", "2.5.03");
          // Reassigned so the DELETED step below treats the table as 2.5.03 in this same pass.
          version = "2.5.03";
        }
          // duerfte nicht vorkommen
        catch (SQLException exc)
        {
          // logger.throwing records at FINER level, so these failures do not appear with default
          // logging settings.
          logger.throwing ( EMailSetup.class.getName(), "setupTableMailBodys()", exc );
        }
      }
      // indizie: deleted
      if (version.compareTo("2.6.00") < 0)
      {
        // Also entered for a freshly created table's "2.6.0", which sorts below "2.6.00" as a
        // shorter prefix; neither inner step matches it, so nothing runs.
        if (version.compareTo("2.5.99") < 0)
        {
          try
          {
            ncTable = new SqlCreateTable(dbConnection, 2, TABLE_MAILBODYS);
            ncTable.addField("DELETED");
            ncTable.execute();
            props.setProperty(0L, "email", "Table MAILBODYS", "2.5.99");
          }
            // duerfte nicht vorkommen
          catch (SQLException exc)
          {
            logger.throwing ( EMailSetup.class.getName(), "setupTableMailBodys()", exc );
          }
        }
        // The local version is not reassigned after the 2.5.99 step above, so this branch runs
        // only when "2.5.99" was already stored on entry, that is, on the start after that step
        // succeeded.
        if (version.compareTo("2.5.99") == 0)
        {
          try
          {
            ncTable = new SqlCreateTable(dbConnection, 2, TABLE_MAILBODYS);
            ncTable.addField("MAILID");
            ncTable.execute();
            props.setProperty(0L, "email", "Table MAILBODYS", "2.6.00");
          }
            // duerfte nicht vorkommen
          catch (SQLException exc)
          {
            logger.throwing ( EMailSetup.class.getName(), "setupTableMailBodys()", exc );
          }
        }
      }

    }

    if (version == null || drop != false)
    {
      try
      {
        if (drop)
        {
          dropTable = new SqlDropTable(dbConnection, TABLE_MAILBODYS);
          dropTable.execute();
        }
        ncTable = new SqlCreateTable(dbConnection, TABLE_MAILBODYS);
        ncTable.addField("CLIENT", "BIGINT");
        ncTable.addField("UID", "BIGINT", 1);
        ncTable.addField("MAILID", "BIGINT", 4);
        ncTable.addField("CONTENTTYPE", "VARCHAR(100)");
        ncTable.addField("BODYTEXT", "CLOB");
        ncTable.addField("DELETED", "BOOLEAN", 4);
        ncTable.addField("CODE", "CHAR(1)");
        ncTable.execute();
        // Stores "2.6.0", not "2.6.00"; see the comparison note above for how the upgrade path
        // treats it.
        props.setProperty(0L, "email", "Table MAILBODYS", versionNew);
      } catch (Exception sqlExc) {
        // Non-"unique" failures go to standard error instead of the logger.
        if (sqlExc.getMessage().toLowerCase().indexOf("unique") < 0)
          sqlExc.printStackTrace();
      }
    }

  } // setupMailBodysTable


  /**
   * Brings MAILSCOMPLETE to version 2.6.00, including a one-time pass that reduces rows sharing a
   * UID to one before UID becomes the primary key.
   */
  private void setupMailsCompleteTable() {
    SqlCreateTable ncTable;
    SqlDropTable dropTable;

    PropertyStore props = PropertyStore.getInstance();
    String versionNew = "2.6.00";
    String version = props.getProperty(0L, "email", "Table MAILSCOMPLETE");
    boolean drop = version != null &&
            props.getProperty(0L, "email", "Table MAILSCOMPLETE").
            toLowerCase().indexOf("drop") >= 0;


    if (version != null && drop == false)
    {
      // Lies outside the try, so "2.6.00" is stored even if the field set fails; the local version
      // is unchanged, so the later steps still run in this pass and overwrite the stored value.
      if (version.compareTo("1.3.3") < 0)
      {
        try
        {
          ncTable = new SqlCreateTable(dbConnection, 2, TABLE_MAILSCOMPLETE);

          ncTable.addField("CLIENT");
          ncTable.addField("UID");
          ncTable.addField("DELETED");
          ncTable.execute();
        }
          // duerfte nicht vorkommen
        catch (SQLException exc)
        {
          logger.throwing ( EMailSetup.class.getName(), "setupTableMailComplete()", exc );
        }
        props.setProperty(0L, "email", "Table MAILSCOMPLETE", versionNew);
      }
      if (version.compareTo("1.6.0") < 0)
      {
        try
        {
          // doppelte UIDs auf je einen Eintrag reduzieren
          SqlCommand sqlCommand;
          // Raw SQL that lists each UID occurring more than once; this must come before the
          // primary key on UID is added, which duplicates would block.
          sqlCommand = new SqlCommand(dbConnection, 0, "", 1L);
          sqlCommand.execute("select(UID) from MAILSCOMPLETE group by UID having count(UID) > 1");

          ResultSet resultSet = sqlCommand.getResultSet();
          while (resultSet.next()) {
            SqlSelect select;
            ResultSet selectResultSet;
            long uid = resultSet.getLong("UID");
            select = new SqlSelect(dbConnection, TABLE_MAILSCOMPLETE, 1L);
            select.addAndWhere("UID", "=", uid);
            select.execute();
            selectResultSet = select.getResultSet();
            // Keeps whichever row the select returns first for this UID; the others are discarded.
            selectResultSet.next();
            String mail = selectResultSet.getString("MAIL");
            String deleted = selectResultSet.getString("DELETED");
            String code = selectResultSet.getString("CODE");
            // All rows with the UID are deleted, then one row is inserted with only UID, MAIL,
            // DELETED and CODE, so CLIENT is not carried over.
            SqlDelete delete = new SqlDelete(dbConnection, TABLE_MAILSCOMPLETE, 1L);
            delete.addAndWhere("UID", "=", uid);
            delete.execute();

            SqlInsert insert = new SqlInsert(dbConnection, TABLE_MAILSCOMPLETE, 1L);
            insert.addField("UID", uid);
            insert.addField("MAIL", mail);
            insert.addField("DELETED", deleted);
            insert.addField("CODE",code);
            insert.execute();
          }

          // A chain in which each step reassigns version, so a table at e.g. "1.5.2" drops the old
          // index, gains the UID primary key and then the CLIENT/DELETED field set, ending at
          // "1.6.0" in one pass.
          if (version.compareTo("1.5.8") < 0) {
            // Key loeschen
            SQLAlterTable table = new SQLAlterTable(dbConnection, TABLE_MAILSCOMPLETE);
            table.deleteIndex("IXMAILSCOMPLETE");
            table.execute();
            props.setProperty(0L, "email", "Table MAILSCOMPLETE", "1.5.8");
            version = "1.5.8";
          }
          // equals, not compareTo, so this step resumes only from exactly "1.5.8", whether set
          // just above or stored after an earlier partial run.
          if (version.equals("1.5.8")) {
            // UID zum primaerschluessel machen
            SQLAlterTable table = new SQLAlterTable(dbConnection, TABLE_MAILSCOMPLETE);
            table.addPrimaryKey(new String[] {"UID"});
            table.execute();
            props.setProperty(0L, "email", "Table MAILSCOMPLETE", "1.5.9");
            version = "1.5.9";
          }
          if (version.equals("1.5.9")) {
            ncTable = new SqlCreateTable(dbConnection, 2, TABLE_MAILSCOMPLETE);
            ncTable.addField( "CLIENT");
            ncTable.addField( "DELETED");
            ncTable.execute();
            props.setProperty(0L, "email", "Table MAILSCOMPLETE", "1.6.0");
            version = "1.6.0";
          }
        } catch (SQLException sqlExc) {
          // The whole 1.6.0 block shares one try, so any error stops the chain at the last stored
          // step, and the next start resumes from there after repeating the duplicate scan.
          logger.throwing ( EMailSetup.class.getName(), "setupTableMailComplete()", sqlExc );
        }
      }
    }
    if (version != null && drop == false) {
      if (version.compareTo("2.3.00") < 0) {

      }
      // Tested against the local version, which the chain above may have advanced to "1.6.0".
      if (version.compareTo("2.6.00") < 0) {
        try
        {
          logger.info("Creating index IX_MAILSCOMPLETE_DELETED...");
          ncTable = new SqlCreateTable(dbConnection, 2, TABLE_MAILSCOMPLETE);
          ncTable.addField("DELETED");
          ncTable.execute();
          logger.info("Creating index IX_DELETED done.");
          props.setProperty(0L, "email", "Table MAILSCOMPLETE", "2.6.00");
        }
          // duerfte nicht vorkommen
        catch (SQLException exc)
        {
          logger.throwing ( EMailSetup.class.getName(), "setupTableMailComplete()", exc );
        }
      }
    }

    // The freshly created table stores "2.6.00", which skips every upgrade step above on the next
    // start.
    if (version == null || drop != false)
    {
      try
      {
        if (drop)
        {
          dropTable = new SqlDropTable(dbConnection, TABLE_MAILSCOMPLETE);
          dropTable.execute();
        }
        //  Mails
        ncTable = new SqlCreateTable(dbConnection, TABLE_MAILSCOMPLETE);
        ncTable.addField("CLIENT", "BIGINT", 1);
        ncTable.addField("UID", "BIGINT", 1);
        ncTable.addField("MAIL", "CLOB");
        ncTable.addField("DELETED", "BOOLEAN", 4);
        ncTable.addField("CODE", "CHAR(1)");
        ncTable.execute();

        props.setProperty(0L, "email", "Table MAILSCOMPLETE", versionNew);
      } catch (Exception sqlExc) {
        logger.throwing ( EMailSetup.class.getName(), "setupTableMailComplete()", sqlExc );
      }
    }

  } // setupMailsCompleteTable


  /**
   * Brings MAILCONFIGS to version 2.2.02 through three upgrade groups or a full create.
   */
  private void setupMailConfigsTable() {
    SQLAlterTable addColumn;
    SqlDropTable dropTable;
    SqlCreateTable ncTable;

    String versionNew = "2.2.02";
    String version = propertyStore.getProperty(0L, "email",
            "Table MAILCONFIGS");

    boolean drop = version != null &&
            propertyStore.getProperty(0L, "email",
            "Table MAILCONFIGS").toLowerCase().indexOf("drop") >= 0;

    // Stores versionNew, not "1.0.3", after adding SPAMFILTER; the local version is unchanged, so
    // the later groups still run in this pass.
    if (version != null &&
            version.compareTo("1.0.3") < 0) {

      try {
        // Spamfilter dabei
        addColumn = new SQLAlterTable(dbConnection, TABLE_MAILCONFIGS);
        addColumn.addColumn("SPAMFILTER", "BOOLEAN", "true");
        addColumn.execute();

        propertyStore.setProperty(0L, "email",
                "Table MAILCONFIGS", versionNew);

      } catch (SQLException exc) {
        // duerfte nicht vorkommen
        exc.printStackTrace();
      }
    }
    // Lies outside the try, so versionNew is stored even when the field set fails.
    if (version != null &&
            drop == false && version.compareTo("1.3.3") < 0) {
      try {
        ncTable = new SqlCreateTable(dbConnection, 2, TABLE_MAILCONFIGS);
        ncTable.addField("CLIENT");
        ncTable.addField("UID");
        ncTable.addField("USERID");
        ncTable.addField("DELETED");
        ncTable.execute();
      } catch (SQLException exc) {
        // duerfte nicht vorkommen
        exc.printStackTrace();
      }
      propertyStore.setProperty(0L, "email",
              "Table MAILCONFIGS", versionNew);

    }

    if (version != null &&
            drop == false) {
      // Example: a stored "1.0.0" gets SPAMFILTER, the field set, then DELETEDELAY and FETCHGAP,
      // and ends this pass with "2.1.04" stored; the next start takes the equal-to-2.1.04 branch
      // and stores "2.2.02".
      String secondVersion = "2.1.04";
      if (version.compareTo(secondVersion) < 0) {
        // Spalten DELETEDELAY und FETCHGAP hinzufuegen
        try {
          addColumn = new SQLAlterTable(dbConnection, TABLE_MAILCONFIGS);
          addColumn.addColumn("DELETEDELAY", "INTEGER", "0");
          addColumn.execute();
        } catch (SQLException ex) {
          ex.printStackTrace();
        }
        try{
          addColumn = new SQLAlterTable(dbConnection, TABLE_MAILCONFIGS);
          addColumn.addColumn("FETCHGAP", "SMALLINT", "20");
          addColumn.execute();

          propertyStore.setProperty(0L, "email",
                  "Table MAILCONFIGS", secondVersion);
        } catch (SQLException ex) {
          ex.printStackTrace();
        }
      } else if (version.compareTo(secondVersion) == 0) {
        try{
          addColumn = new SQLAlterTable(dbConnection, TABLE_MAILCONFIGS);
          addColumn.addColumn("FETCHGAP", "SMALLINT", "20");
          addColumn.execute();

          propertyStore.setProperty(0L, "email",
                  "Table MAILCONFIGS", "2.2.02");
        } catch (SQLException ex) {
          // A failure whose message contains that exact, case-sensitive text means the column is
          // already there, so the version still advances to 2.2.02.
          if (ex.getMessage().indexOf("Column already exists: FETCHGAP") >= 0)
            propertyStore.setProperty(0L, "email",
                    "Table MAILCONFIGS", "2.2.02");
        }
      }
    }

    // Creates the full column set, which includes every column the upgrade groups above add.
    if (version == null || drop != false)
    {
      try
      {
        if (drop)
        {
          dropTable = new SqlDropTable(dbConnection, TABLE_MAILCONFIGS);
          dropTable.execute();
        }

        ncTable = new SqlCreateTable(dbConnection, TABLE_MAILCONFIGS);
        ncTable.addField("CLIENT", "BIGINT", 4);
        ncTable.addField("UID", "BIGINT", 4);
        ncTable.addField("USERID", "BIGINT", 4);
        ncTable.addField("ACCOUNTNAME", "VARCHAR(20)");
        ncTable.addField("REALNAME", "VARCHAR(30)");
        ncTable.addField("ORG", "VARCHAR(30)");
        ncTable.addField("EMAIL", "VARCHAR(60)");
        ncTable.addField("REPLYTO", "VARCHAR(60)");
        ncTable.addField("TYPE", "VARCHAR(6)");
        ncTable.addField("HOST", "VARCHAR(40)");
        ncTable.addField("PORT", "SMALLINT");
        ncTable.addField("USER", "VARCHAR(30)");
        ncTable.addField("PASSWORD", "VARCHAR(20)");
        ncTable.addField("SMTPHOST", "VARCHAR(40)");
        ncTable.addField("SMTPPORT", "SMALLINT");
        ncTable.addField("SMTPUSER", "VARCHAR(30)");
        ncTable.addField("SMTPPASSWORD", "VARCHAR(20)");
        ncTable.addField("SAVEPW", "BOOLEAN");
        ncTable.addField("SECUREPW", "BOOLEAN");
        ncTable.addField("SERVERAUTH", "BOOLEAN");
        ncTable.addField("TIMEOUT", "SMALLINT");
        ncTable.addField("SENDRECEIVE", "BOOLEAN");
        ncTable.addField("FETCHONSTART", "BOOLEAN");
        ncTable.addField("LEAVEONSERVER", "BOOLEAN");
        ncTable.addField("DELETEDELAY", "INTEGER");
        ncTable.addField("FETCHGAP", "SMALLINT");
        ncTable.addField("SERVERDEL", "BOOLEAN");
        ncTable.addField("SPAMFILTER", "BOOLEAN");
        ncTable.addField("SIGNATUREID", "BIGINT");
        ncTable.addField("DELETED", "BOOLEAN", 4);
        ncTable.addField("CODE", "CHAR(1)");

        ncTable.execute();
        propertyStore.setProperty(0L, "email",
                "Table MAILCONFIGS", versionNew);

      } catch (Exception sqlExc) {
        sqlExc.printStackTrace();
      }
    }

  } // setupMailConfigsTable

  /**
   * Brings MAILSIGNATURES to version 2.0.00: the 1.3.3 field set and a TYPE column for older
   * tables, or a full create.
   */
  private void setupMailSignaturesTable() {
    SqlCreateTable ncTable;
    SqlDropTable dropTable;
    SQLAlterTable table;

    String versionNew = "2.0.00";
    String version =
        propertyStore.getProperty(0L, "email",
        "Table MAILSIGNATURES");
    boolean drop =
        version != null &&
        propertyStore.getProperty(0L, "email", "Table MAILSIGNATURES").
        toLowerCase().indexOf("drop") >= 0;

    // The version is stored outside the try, so "1.3.3" is recorded even if the field set fails.
    if (version != null &&
        drop == false && version.compareTo("1.3.3") < 0) {
      try {
        ncTable = new SqlCreateTable(dbConnection, 2, TABLE_MAILSIGNATURE);
        ncTable.addField("CLIENT");
        ncTable.addField("UID");
        ncTable.addField("USERID");
        ncTable.addField("DELETED");
        ncTable.execute();
      } catch (SQLException exc) {
        // duerfte nicht vorkommen
        exc.printStackTrace();
      }
      propertyStore.setProperty(0L, "email",
                                "Table MAILSIGNATURES", "1.3.3");

    }

    if (version != null) {
      // Tested against the version read on entry, so a table older than 1.3.3 gets both the field
      // set and the TYPE column in one pass.
      if (version.compareTo("2.0.00") < 0)
        try {
          table = new SQLAlterTable(dbConnection, TABLE_MAILSIGNATURE);
          // Existing signatures get TYPE 's'.
          table.addColumn("TYPE", "CHAR(1)", "s" );
          table.execute();
          propertyStore.setProperty(0L, "email",
              "Table MAILSIGNATURES", "2.0.00");
        } catch (SQLException exc) {
          exc.printStackTrace();
        }
    }

    // A fresh create stores "2.0.00", equal to the TYPE step's bound, so that step is skipped on
    // the next start.
    if (version == null ||
        drop != false)
    {
      try
      {
        if (drop)
        {
          dropTable = new SqlDropTable(dbConnection, TABLE_MAILSIGNATURE);
          dropTable.execute();
        }
        ncTable = new SqlCreateTable(dbConnection, TABLE_MAILSIGNATURE);

        ncTable.addField("CLIENT", "BIGINT", 4);
        ncTable.addField("UID", "BIGINT", 4);
        ncTable.addField("USERID", "BIGINT", 4);
        ncTable.addField("SIGNAME", "VARCHAR(40)");
        ncTable.addField("SIGTEXT", "CLOB");
        ncTable.addField("DELETED", "BOOLEAN", 4);
        ncTable.addField("TYPE", "CHAR(1)");
        ncTable.addField("CODE", "CHAR(1)");

        ncTable.execute();

        // Progress goes to standard output rather than the logger.
        System.out.println("done.");
        propertyStore.setProperty(0L, "email",
                "Table MAILSIGNATURES", versionNew);

      } catch (Exception sqlExc)
      {
        sqlExc.printStackTrace();
      }
    }

  } // setupMailSignaturesTable
} // class EMailSetup
