/*
 * Scores mail text for spam by averaging per-word spam ratios from a shared in-memory table, and
 * updates those counts from learned messages before writing the changed entries back to the
 * MAILBAYESFILTERWORDS table. The first instance built fills the static table from the database
 * and sorts the stop-word array, so all later instances and threads share one table. isSpam only
 * reads the table. learn, called directly or through learnAsThread, adjusts counts, flags entries
 * as changed or added, then calls updateModifiedWords to persist them and clear the flags. Scoring
 * and learning split text on the same delimiter set and skip stop words and tokens starting with a
 * digit.
 */
package com.galvavo.alphaserver.emailbayesfilter;

import com.galvavo.alphaserver.AlphaServerThread;
import com.galvavo.alphaserver.IConstants;
import com.galvavo.alphaserver.ISpamFilter;
import com.galvavo.alphaserver.email.EMailReceiver;
import com.galvavo.lib.sql.DBConnection;
import com.galvavo.lib.sql.SqlDelete;
import com.galvavo.lib.sql.SqlInsert;
import com.galvavo.lib.sql.SqlSelect;
import com.galvavo.lib.sql.SqlUpdate;
import com.galvavo.libsi.util.DateTime;

import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.logging.Logger;

import javax.mail.Message;

/**
 * Bayes based spam filter working on word statistics stored in the database.
 *
 */
public class BayesFilter implements IConstants, ISpamFilter
{
	private static final Logger logger = Logger.getLogger(BayesFilter.class.getName());
	
    public DBConnection dbConnection;
    /**
     * Passed to every SqlSelect, SqlInsert, SqlUpdate and SqlDelete built here, and never changed
     * from 1.
     */
    private long clientId = 1;

    /**
     * Static, so every instance shares it: keys are lowercase tokens or sender names, values are
     * BayesWord counts; it stays null until the first constructor runs.
     */
    private static Hashtable wordTable = null;

	/**
	 * Set while updateModifiedWords walks the table, so a call that finds it set returns false
	 * without writing anything.
	 */
	private boolean updating = false;

	/**
	 * isStopWord uses binarySearch on this array, so it must be in ascending order; the
	 * constructor sorts it once.
	 */
	private static String[] stopWords = { "all", "and", "are", "darum", "das", "dem", "den", "der", "die", "diese", "diesen", "dieser", "dieses",
	              "doch", "ein", "eine", "einen", "einer", "eines", "for", "from", "für", "get", "good", "hallo", "hello", "http", 
	              "ihr", "ihre", "ihren", "ihres", "ist", "not", "nun", "nur", "oder", "sie", "that", "the", "this", "und", "was", "welche", 
	              "welchem", "welchen", "welcher", "welches", "wie", "you", "your" };

    public BayesFilter(DBConnection dbConnection)
    {
        this.dbConnection = dbConnection;
        // Only the first instance loads and sorts; later instances reuse the table and their
        // connection is not used for reloading.
        if (wordTable == null)
        {
            wordTable = new Hashtable(40000);
            readDataFromDB();
            Arrays.sort(getStopWords());
        }
    }

    /**
     * Calculates the spam probability of a message.
     *
     * @param message a <code>Message</code> value
     * @param msg the message text
     * @return the spam probability between 0.01 and 0.99
     */
    public double isSpam(final Message message, String msg)
    {
    	logger.entering(BayesFilter.class.getName(), "isSpam()");
        String senderName;       
        
        double probability = 0.0;
        double senderProbability;
        int divider = 0;
        BayesWord  senderData;

        
        // A known sender decides the result alone when its ratio spam/(spam+ham) is above 0.99 or
        // below 0.01; otherwise it counts with weight 6, e.g. spam 3, ham 7 gives 0.3, adding 1.8
        // to probability and 6 to divider.
        if ( ((senderName = getSenderName(message)).length() > 0) && 
             ((senderData = (BayesWord)wordTable.get(senderName)) != null) )
        {
        	if ( (senderProbability = senderData.spam / ((double)senderData.spam + senderData.ham))> 0.99 )
            {
            	logger.exiting(BayesFilter.class.getName(), "isSpam() from", new Double(senderProbability));    
                return 0.99;
            }
            else if ( senderProbability < 0.01 )
            {
            	logger.exiting(BayesFilter.class.getName(), "isSpam() from", new Double(senderProbability));
                return 0.01;
            }
            else
            {
                divider = 6;
                probability += senderProbability * divider;
           	
            	logger.finest("BayesFilter#isSpam(..) from: "+(probability/divider));
            }
        }
        
        String subject = "";
        if ( (subject = getSubject(message)).length() > 0 )
        {
            // The subject is prepended twice, so each subject word is counted twice in the
            // average.
            msg = subject + " " + subject + " " + msg;
        }
        StringTokenizer st = new StringTokenizer(msg, " \n\r,.;:?!+-/()[]<>'%\"&=");
        while (st.hasMoreElements())
        {
            String s = st.nextToken().toLowerCase();
            int length = s.length();
            // Skipped tokens add nothing to divider, so they do not dilute the average.
            if ( (length < 2) || (length > 20) || (isStopWord(s)) )
                continue;
            BayesWord data;
            if ( (data=(BayesWord)wordTable.get(s)) != null )
            {
                probability += data.spam / ((double)data.spam + data.ham);
            }
            else
            {
                // An unknown word adds 0.99 only once the table holds at least 20000 entries;
                // below that it adds 0 but still raises divider, pulling the score toward 0.
                if (wordTable.size() >= 20000) 
                {
                    probability += 0.99;
                }
            }
            divider++;
        }
        if (divider > 0)
        {
            // Example without a sender entry: ratios 0.8 and 0.2 plus one unknown word in a small
            // table give (0.8 + 0.2 + 0) / 3 = 0.333.
            probability /= divider;
        }
        // Zero means there was nothing to score or every counted word had no spam count, and the
        // result is the neutral 0.5 instead of the 0.01 floor.
        if (probability == 0)
        {
            probability = 0.5;
        }
        else if (probability > 0.99)
        {
            probability = 0.99;
        }
        else if (probability < 0.01)
        {
            probability = 0.01;
        }
        
        logger.exiting(BayesFilter.class.getName(), "isSpam()", new Double(probability));
        return probability;
    }

    /**
     * Learns the words of a message in a separate low priority thread.
     *
     * @param message a <code>Message</code> value
     * @param msg a <code>String</code> value
     * @param spamReceived a <code>boolean</code> value
     * @param factor an <code>int</code> value
     * @return a <code>Thread</code> value
     */
    public Thread learnAsThread(final Message message, String msg, final boolean spamReceived, final int factor)
    {
    	logger.entering(BayesFilter.class.getName(), "learnAsThread()");
        
    	// Same header prefix as in scoring: sender once, subject twice, then the body.
    	if (message != null)
    		msg = getSenderName(message) + " " + getSubject(message) + " " + getSubject(message) + " " + msg;

        final String learnText = msg;
        
        // The arguments are copied into fields when the thread is created, so later changes in the
        // caller do not affect what is learned.
        Thread learnThread = new Thread()
        {
        	public String text;
        	public boolean spam;
        	public int weight;

        	{
        		text = learnText;
        		spam = spamReceived;
        		weight = factor;
        	}
        	
            public final void run()
            {
                // Lowest priority so that learning and its database writes give way to mail
                // handling threads.
                Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
                learn(text, spam, weight);
            }
        };
        // Returned so callers can join or check on the learning run.
        learnThread.start();
        
        logger.exiting(BayesFilter.class.getName(), "learnAsThread()");
        return learnThread;
    }

    /**
     * Updates the word statistics with the words of a message.
     *
     * @param msg a <code>String</code> value
     * @param spamReceived a <code>boolean</code> value
     * @param factor an <code>int</code> value
     */
    public void learn(String msg, boolean spamReceived, int factor)
    {
    	logger.entering(BayesFilter.class.getName(), "learn(..)");
        
    	StringTokenizer st = new StringTokenizer(msg, " \n\r,.;:?!+-/()[]<>'%\"&=");
        String s;
        while (st.hasMoreElements())
        {
            s = st.nextToken().toLowerCase();
            if (isStopWord(s))
                continue;
            BayesWord data;
            boolean modified = false;
            // For an existing word, spam learning adds 1 to spam and subtracts the full factor
            // from ham only when ham is at least 1, e.g. ham 5, factor 2 gives ham 3; ham learning
            // mirrors this.
            if ((data=(BayesWord)wordTable.get(s)) != null)
            {
                if (spamReceived) 
                {
                    if (data.ham >= 1)
                    {
                        data.ham -= factor;
                    }
                    data.spam++;

                } 
                else 
                {
                    data.ham++;
                    if (data.spam >= 1)
                    {
                        data.spam -= factor;
                    }
                }
                modified = true;
            }

            //
            // Words must have at least 3 and at most 20 characters
            //  
            int length = s.length();
            // The length check comes after the count change, so an existing entry shorter than 3
            // or longer than 20 characters keeps its new counts in memory but is not flagged as
            // changed.
            if (length < 3)
                continue;
            if (length > 20)
                continue;

            // changed leads to an UPDATE and added to an INSERT in updateModifiedWords.
            if (modified == true)
            {
                data.timestamp = DateTime.getTimestamp();
                data.changed = true;
            } 
            else
            {
                // New entries are built from the word and the spam flag only; factor is not passed
                // on.
                data = new BayesWord(s, spamReceived);
                data.added = true;
                wordTable.put(s, data);
            }
        }
        
        // Persisting runs synchronously in the calling thread, which is the low-priority thread
        // when learnAsThread is used.
        updateModifiedWords();
        
        logger.exiting(BayesFilter.class.getName(), "learn(..)");
    }

	/**
	 * Returns all words.
	 * 
	 * @return a <code>Collection</code> of <code>BayesWord</code> objects
	 */
	public Collection getWordList()
    {
        // Hashtable.values() is a live view of the shared table, not a copy.
        return wordTable.values();
    }
	
    /**
     * Returns the stop words.
     *
     * @return a <code>String[]</code> value
     */
    private static String[] getStopWords()
    {
        return stopWords;
    }

    /**
     * Checks whether a word is a stop word or starts with a digit.
     *
     * @param s a <code>String</code> value
     * @return a <code>boolean</code> value
     */
    private boolean isStopWord(String s)
    {
    	// StringTokenizer never returns empty tokens, so charAt(0) has a character to read here.
    	if ( (Arrays.binarySearch(getStopWords(), s) < 0) &&
    		 !((s.charAt(0) >= '0') && (s.charAt(0) <= '9')) )
    	   return false;
    	return true; 
    }

    /**
     * Loads the word statistics from the database.
     *
     */
    private void readDataFromDB()
    {
    	logger.entering(BayesFilter.class.getName(), "readDataFromDB()");
    	
    	// Without a connection the table stays empty, so unknown words score 0 until it reaches
    	// 20000 entries.
    	if (dbConnection == null)
    	{
    		logger.exiting(BayesFilter.class.getName(), "readDataFromDB()", "dbConnection=null");
    		return;
    	}
    	
        SqlSelect sql;
        try
        {
            sql = new SqlSelect(dbConnection, "MAILBAYESFILTERWORDS", clientId);
            sql.addOrderAsc("WORD");
            sql.execute();
            ResultSet rs = sql.getResultSet();
            BayesWord  data;
            String word;
            while (rs.next())
            {
                word = rs.getString("WORD");
                data = new BayesWord(word, rs.getInt("HAM"), rs.getInt("SPAM"), rs.getString("TIMESTAMP"));
                // A repeated WORD value replaces the earlier entry in the table.
                wordTable.put(word, data);
            }
            // Above 22000 rows, rows are read oldest first and the cutoff is the timestamp of row
            // size-20000, e.g. 23000 rows gives the 3000th row; only rows strictly older than it
            // are deleted, so ties survive. Only database rows are removed; the in-memory table
            // keeps all loaded words for this run.
            if (wordTable.size() > 22000)
            {
                //
                // Nur 20.000 Wörter zulassen
                //
                sql = new SqlSelect(dbConnection, "MAILBAYESFILTERWORDS", clientId);
                sql.addOrderAsc("TIMESTAMP");
                sql.execute();
                rs = sql.getResultSet();
                int i, count = wordTable.size() - 20000;
                for (i=0; i<count; i++)
                {
                    rs.next();
                }
                long dayUnstable = rs.getLong("TIMESTAMP");
                SqlDelete sqlDelete = new SqlDelete(dbConnection, "MAILBAYESFILTERWORDS", clientId);
                sqlDelete.addAndWhere("TIMESTAMP", "<", dayUnstable);
                sqlDelete.execute();
            }
        } catch (Exception e)
        {
            // Any failure ends loading, and the words read up to then stay in the table.
            e.printStackTrace();
        }
        
        logger.exiting(BayesFilter.class.getName(), "readDataFromDB()");
    }

    /**
     * Inserts a new word into the database.
     *
     * @param data a <code>BayesWord</code> value
     */
    private void insertDatasetIntoDB(BayesWord data)
    {
        // With no connection the word stays only in memory, and the caller still clears its added
        // flag.
        if(dbConnection==null) 
        {
            logger.fine("No connection available!");
            return;
        }
        try
        {
            SqlInsert sql = new SqlInsert(dbConnection, "MAILBAYESFILTERWORDS", clientId);
            sql.addField("WORD", data.word); 
            sql.addField("HAM", data.ham);
            sql.addField("SPAM", data.spam);
            sql.addField("TIMESTAMP", data.timestamp);
            sql.execute();
        } catch (Exception e)
        {
        	// Failures are logged at FINER through throwing and swallowed; the caller clears the
        	// flag either way.
        	logger.throwing(BayesFilter.class.getName(), "insertDatasetIntoDB", e);
        }
    }

    /**
     * Updates an existing word in the database.
     *
     * @param data a <code>BayesWord</code> value
     */
    private void updateDatasetInDB(BayesWord data)
    {
        try
        {
            SqlUpdate sql = new SqlUpdate(dbConnection, "MAILBAYESFILTERWORDS", clientId);
            sql.addField("HAM", data.ham);
            sql.addField("SPAM", data.spam);
            sql.addField("TIMESTAMP", data.timestamp);
            // The row to change is chosen by WORD; no row is inserted when none matches.
            sql.addAndWhere("WORD", "=", data.word);
            sql.execute();
        } catch (Exception e)
        {
        	logger.throwing(BayesFilter.class.getName(), "updateDatasetInDB", e);
        }
    }

    /**
     * Writes all modified and new words to the database.
     *
     */
	private boolean updateModifiedWords()
    {
    	logger.entering(EMailReceiver.class.getName(), "updateModifiedWords()");
        if (updating == true)
        {
        	logger.exiting(EMailReceiver.class.getName(), "updateModifiedWords()", "still updating");
            return false;
        }

        updating = true;
        
        boolean change = false;
        
        int countUpdates = 0, countInserts = 0;

        BayesWord  data;
        // A Hashtable enumeration is not fail-fast, so words added by a concurrent learn do not
        // make this loop throw.
        Enumeration e = wordTable.elements();
        long last_yield = System.currentTimeMillis();
        try
        {
            while(e.hasMoreElements()) 
            {
                data = (BayesWord)e.nextElement();
                // changed is checked first, so an entry that is both added and changed is sent as
                // an UPDATE and keeps added set until a later pass inserts it.
                if (data.changed == true) 
                {
                    updateDatasetInDB(data);
                    data.changed = false;
                    change = true;
                    countUpdates++;
                } 
                else if (data.added == true)
                {
                    insertDatasetIntoDB(data);
                    data.added = false;
                    change = true;
                    countInserts++;
                }
                else continue; // only after a written word other threads are let pass
                
                //
                // Let Thread pass from time to time
                //
                int counter = 0;
                // After each written word, waits in 20 ms steps, at most 15 of them (300 ms),
                // while AlphaServerThread reports running threads.
                while ( (AlphaServerThread.getNumRunnungThreads() > 0) && (++counter <= 15) )
                {
	              	try {
	               		Thread.sleep(20);
	               	} catch (Exception ex) {}
                }
                // In addition, a one-second pause is taken whenever more than 6 seconds have
                // passed since the last one.
                if ( System.currentTimeMillis() > (last_yield + 6000))
                {
                	try {
                		Thread.sleep(1000);
                	} catch (Exception ex) {}
                    last_yield = System.currentTimeMillis();
                }
            }
        } catch (Exception ex)
        {
        	logger.throwing(BayesFilter.class.getName(), "updateModifiedWords()", ex);
        }
        // Reached even after an exception, because the catch lies inside this method, so the flag
        // cannot stay set.
        updating = false;
        
        logger.exiting(EMailReceiver.class.getName(), "updateModifiedWords()"+" Words updated: "+countUpdates+" ...inserted: "+countInserts);
        return change;
    }

    /**
     * Returns the sender of a message, shortened to at most 20 characters and cut at the first dot.
     *
     * @param message a <code>Message</code> value
     * @return a <code>String</code> value
     */
    private static String getSenderName(Message message)
    {
        String senderName;
        try
        {
            senderName = ((message.getFrom()==null)||(message.getFrom().length<=0))?"":message.getFrom()[0].toString();
            if (senderName.length() > 20)
            {
                senderName = senderName.substring(0,20);
            }
            if (senderName.indexOf('.')>0)
            {
                senderName = senderName.substring(0, senderName.indexOf('.'));
            }
        } catch (Exception e)
        {
            // Any exception, including a null message, yields an empty name, and isSpam then skips
            // the sender check.
            senderName = "";
        }
        return senderName; 
    }
    

    /**
     * Returns the subject of a message.
     *
     * @param message a <code>Message</code> value
     * @return a <code>String</code> value
     */
    private static String getSubject(Message message)
    {
        String subject = null;
        try
        {
            // A null or unreadable subject becomes an empty string, so callers can concatenate and
            // test its length without null checks.
            subject = message.getSubject();
        } catch (Exception e)
        {
            subject = "";
        }
        if (subject == null)
        {
            subject = "";
        }
        
        return subject; 
    }
}
