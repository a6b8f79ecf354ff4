/*
 * Server plugin that, when activated, gets the shared database connection, creates or migrates the
 * word table, and registers a BayesFilter with EMailSQLPlugin. The table's schema version is kept
 * in PropertyStore under the bayesfilter section. setup compares that version as a string and
 * applies the upgrade steps in order. When the stored text contains "drop", it drops and recreates
 * the table instead.
 */
package com.galvavo.alphaserver.emailbayesfilter;

import com.galvavo.alphaserver.AbstractAlphaServerPlugin;
import com.galvavo.alphaserver.IConstants;
import com.galvavo.alphaserver.PropertyStore;
import com.galvavo.alphaserver.email.EMailSQLPlugin;
import com.galvavo.lib.sql.DBConnection;
import com.galvavo.lib.sql.SQLAlterTable;
import com.galvavo.lib.sql.SqlCreateTable;
import com.galvavo.lib.sql.SqlDropTable;
import com.galvavo.libalphasi.IAlphaConstants;

import java.net.Socket;
import java.sql.SQLException;

public class BayesFilterServerPlugin extends AbstractAlphaServerPlugin implements IAlphaConstants, IConstants
{
    /**
     * Matches the table name written literally in BayesFilter's SQL statements.
     */
    public final static String TABLE_NAME   = "MAILBAYESFILTERWORDS";

    /**
     * Returns the name of the plugin.
     *
     * @return a <code>String</code> value
     */
    public String getPluginName()
    {
        return "BayesFilterPlugin";
    }

    /**
     * Returns the version of the plugin.
     *
     * @return a <code>String</code> value
     */
    public String getVersion()
    {
        return "4.0.05.110502";
    }

    /**
     * Sets up the table and registers the bayes filter.
     *
     * @param incoming a <code>Socket</code> value
     * @param pars a <code>String</code> value
     * @return a <code>String</code> value
     */
    public String activate(Socket incoming, String pars)
    {
        try
        {
	        // dbcon is inherited. setup runs before the filter is built, so the table exists when
	        // the BayesFilter constructor reads it.
	        dbcon = DBConnection.getInstance();
            setup();
            // Any exception is printed, and activation still returns an empty string.
            EMailSQLPlugin.addFilter(new BayesFilter(dbcon));
        } catch(Exception e)
        {
            e.printStackTrace();
        }
        return "";
    }

    public void deactivate()
    {
    }

    /**
     * Creates or upgrades the word table.
     *
     */
    public void setup()
    {
        // installed_version is stored after a fresh create and after the earliest upgrade step.
        // The later steps store 1.9.8 and 1.9.9.
        String version, installed_version = "2.1.01";
        PropertyStore store = PropertyStore.getInstance();
	    // droptable is true when the stored version text contains "drop" in any letter case. The
	    // upgrade branch is then skipped, and the table is dropped and recreated.
	    boolean droptable = (store.getProperty(0L, "bayesfilter", "Table " + TABLE_NAME) != null && store.getProperty(0L, "bayesfilter", "Table " + TABLE_NAME).toLowerCase().indexOf("drop") >= 0);

	    version = store.getProperty(0L, "bayesfilter", "Table " + TABLE_NAME);
	    if (version != null && (droptable == false))
        {
            //
            // Table already exists
            //
            if (version.compareTo("1.4.3") < 0) 
            {
	            // Versions are compared as plain strings, so the order is lexicographic. Below
	            // 1.4.3, a table with CLIENT and WORD is created and installed_version is stored,
	            // but the local version keeps its old value, so the following steps still run.
	            try
                {
                    SqlCreateTable sql = new SqlCreateTable(getConnection(), 2, TABLE_NAME);
	                sql.addField("CLIENT");
	                sql.addField("WORD");
	                sql.execute();
                } catch (SQLException sql_e)
                {
                    sql_e.printStackTrace();
                }
	            store.setProperty(0L, "bayesfilter", "Table "+TABLE_NAME, installed_version);
	        }

	        // Drops the index IX_MAILBAYESFILTERWORDS and sets version to 1.9.8, so the next block
	        // runs in the same call.
	        if (version.compareTo("1.9.8") < 0) 
            {
                try 
	            {
	                SQLAlterTable sql = new SQLAlterTable(getConnection(), TABLE_NAME);
	                sql.deleteIndex("IX_" + TABLE_NAME);
	                sql.execute();
	                version = "1.9.8";
	                store.setProperty(0L, "bayesfilter", "Table " + TABLE_NAME, version);
	            } catch (SQLException sql_e)
	            {
	                sql_e.printStackTrace();
	            }
	        }
            
	        // Adds the primary key and records 1.9.9, so an upgrade from below 1.9.8 reaches 1.9.9
	        // in one setup call unless a step throws.
	        if (version.equals("1.9.8"))
            {
	            try
	            {
	                SQLAlterTable sql = new SQLAlterTable(getConnection(), TABLE_NAME);
	                sql.addPrimaryKey(new String[] { "CLIENT, WORD" } );
	                sql.execute();
	                version = "1.9.9";
	                store.setProperty(0L, "bayesfilter", "Table " + TABLE_NAME, version);
	            } catch (SQLException sql_e)
	            {
	                sql_e.printStackTrace();
	            }
	        }
        }
	    
        // Runs for a first install (no stored version) or for a requested drop.
        if ((version == null) || droptable)
        {
            //
            // Tabelle noch nicht vorhanden ==> create table MAILBAYESFILTERWORDS
            //
	        try
	        {
	            System.out.print("Table "+TABLE_NAME+" "+(droptable?"(drop)":"(no drop)")+" installing... ");
	            if (droptable)
                {
	                SqlDropTable sqldrop = new SqlDropTable(getConnection(), TABLE_NAME);
	                sqldrop.execute();
	            }
	            SqlCreateTable sql = new SqlCreateTable(getConnection(), TABLE_NAME);
	            sql.addField("CLIENT", "BIGINT", 1);
	            // VARCHAR(20) matches the 20-character word limit that BayesFilter applies to
	            // tokens.
	            sql.addField("WORD", "VARCHAR(20)", 1);
	            sql.addField("HAM", "BIGINT");
	            sql.addField("SPAM", "BIGINT");
	            sql.addField("TIMESTAMP", "CHAR(14)");
	            sql.execute();
	            store.setProperty(0L, "bayesfilter", "Table "+TABLE_NAME, installed_version);
	        } catch (Exception e)
	        {
                // If the create fails because the table already exists, the version is still
                // recorded, so later starts take the upgrade path.
                if (e.getMessage().indexOf("Table already exists")>=0)
                {
                    store.setProperty(0L, "bayesfilter", "Table "+TABLE_NAME, installed_version);
                }
	            e.printStackTrace();
	        }
        }
    }
}
