/*
 * Periodically pulls mail from each user's configured mailboxes, stores new messages through the
 * SQL plugin, scores and trains spam filters with them, and deletes server copies according to
 * each account's retention settings. run wakes every minute and calls fetchAllSessions, which
 * picks one session per user and calls readMailsFromMailServer for each account whose fetch gap
 * has elapsed. receiveNow takes the same path for a single account on demand.
 * readMailsFromMailServer relies on openFolder to set the shared store and mail session and on
 * fetchMessages to load the inbox, then closes both itself. Static timing fields, shared by every
 * instance, adapt the pause between accounts so that a full pass aims to take about five minutes.
 */
package com.galvavo.alphaserver.email;

import com.galvavo.alphaserver.IConstants;
import com.galvavo.alphaserver.ISpamFilter;
import com.galvavo.alphaserver.ServerException;
import com.galvavo.alphaserver.SessionDataset;
import com.galvavo.alphaserver.Sessions;
import com.galvavo.lib.application.alphaagent.IFolderConstants;
import com.galvavo.lib.html.HtmlToText;
import com.galvavo.lib.sql.DBConnection;
import com.galvavo.libalphasi.IAlphaConstants;
import com.galvavo.libsi.util.Tools;

import java.util.Calendar;
import java.util.Observable;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.mail.FetchProfile;
import javax.mail.Flags.Flag;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;

public class EMailReceiver extends Observable implements IAlphaConstants, IConstants, IFolderConstants, Runnable {

    private static final Logger logger = Logger.getLogger(EMailReceiver.class.getName());

    /**
     * Mail session cached across fetches; it is reset to null after a failure so that openFolder
     * builds a new one on the next fetch.
     */
    private Session session = null;

    /**
     * Store of the account being read: openFolder sets it, and fetchMessages or
     * readMailsFromMailServer closes it, so these calls must run in that order for one account at
     * a time.
     */
    private Store store;

    private EMailSQLPlugin sqlPlugin;

    /**
     * Elements are cast to ISpamFilter, and their order matters because a decisive filter result
     * stops the scoring loop early.
     */
    private Vector spamFilters;

    /**
     * Checked only at the top of each run loop, so the thread ends after the current sleep and
     * pass finish.
     */
    private boolean stopRequested = false;

    private boolean fetching = false;

    /**
     * Starts at -1 to mark "not yet measured"; the first pass seeds it with the session count, and
     * each later pass replaces it with that pass's account count.
     */
    private static int peakAccountCount = -1;

    /**
     * Measured work time per account, excluding the pauses, recomputed at the end of each pass.
     */
    private static long averageAccountMillis = 1000;

    /**
     * Pause after each account in a pass; it is adapted after every pass and clamped to 60..120000
     * ms.
     */
    private static long sleepMillis = 60000;


    /**
     * Creates a new mail receiver using the given SQL plugin and spam filters
     */
    public EMailReceiver(EMailSQLPlugin sqlPlugin, Vector spamFilters) {
        this.sqlPlugin = sqlPlugin;
        this.spamFilters = spamFilters;
    }


    /**
     * Runs at minimum priority and waits a minute before each pass. Any exception from a pass is
     * logged and drops the cached mail session so the next pass reconnects from scratch. The
     * fetching flag is cleared in finally, so a failed pass never blocks later ones.
     */
    public void run() {

        logger.entering(EMailReceiver.class.getName(), "run()");

        Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

        while (!stopRequested) {
            try {
                Thread.sleep(60000);
            } catch (Exception e) {
                logger.log(Level.WARNING, "Exception", e);
            }

            if (!fetching) {
                try {
                    fetching = true;

                    fetchAllSessions();

                } catch (Exception e) {
                    logger.log(Level.WARNING, "Exception", e);
                    session = null;
                } finally {
                    fetching = false;
                }
            }
        }
        logger.exiting(EMailReceiver.class.getName(), "run()");
    }


    /**
     * Fetches one account immediately. It uses the first session of the user and the matching
     * account, and returns silently if either is missing or the account belongs to another user.
     * The account's last fetch time is updated so the periodic pass waits a full fetch gap after
     * it. Exceptions from openFolder propagate to the caller.
     */
    public void receiveNow(long lUserId, long lAccountDatasetId) throws MessagingException {
        logger.entering(EMailReceiver.class.getName(), "receiveNow(..) ");

        SessionDataset session = null;
        Vector sessions = Sessions.getInstance().getSessions();

        for (int index = 0; index < sessions.size(); index++) {
            session = (SessionDataset) sessions.elementAt(index);

            if (session.lUserId == lUserId) {
                break;
            }
        }

        // After the loop, session holds the last element examined, so the user id is checked again
        // to tell a match from an exhausted list; an empty list leaves it null.
        if (session == null || session.lUserId != lUserId) {
            logger.exiting(EMailReceiver.class.getName(), "receiveNow(..) ", "No Session found!");
            return;
        }

        Vector mailAccounts = EMailAccountData.getInstance().getMailAccounts(session.lUserId);

        EMailAccountDataset account = null;
        for (int idx = 0; idx < mailAccounts.size(); idx++) {
            account = (EMailAccountDataset) mailAccounts.elementAt(idx);

            if (account.getUId() == lAccountDatasetId) {
                break;
            }
        }

        // Same check as above for the account, plus an ownership check so one user's session can
        // never read another user's mailbox.
        if (account == null || account.getUId() != lAccountDatasetId || account.getUserId() != session.getUserId()) {
            logger.exiting(EMailReceiver.class.getName(), "receiveNow(..) ", "Error!");
            return;
        }

        readMailsFromMailServer(account, session);
        account.setLastFetchTime(System.currentTimeMillis());

        logger.exiting(EMailReceiver.class.getName(), "receiveNow(..) ");
    }


    public void kill() {
        logger.entering(EMailReceiver.class.getName(), "kill()");
        stopRequested = true;
        logger.exiting(EMailReceiver.class.getName(), "kill()");
    }


    private DBConnection getDbConnection() {
        return sqlPlugin.getConnection();
    }


    /**
     * Prefers the text/plain part. Otherwise it converts the text/html part to plain text, and a
     * conversion failure yields an empty string. When neither part is found it returns "" rather
     * than null. Only the first 40 characters are logged.
     */
    private static String convertToCleanText(Message msg) {
        logger.entering(EMailReceiver.class.getName(), "convertToCleanText()");

        String htmlData = null;

        String text = EMailUtil.getMessageText(msg, "text/plain", "[0]");

        if (text == null) {

            htmlData = EMailUtil.getMessageText(msg, "text/html", "[0]");

            if (htmlData == null) {
                EMailUtil.getMessageText(msg, "text", "[0]");
            }

            if (htmlData != null) {

                try {
                    text = HtmlToText.getInstance().convert(htmlData);
                } catch (Exception e) {
                    text = "";
                    logger.finest("[EMailReceiver.convertToCleanText(..)] Info: " + e.getMessage());
                }
            } else {
                logger.exiting(EMailReceiver.class.getName(), "convertToCleanText()", "No text found.");
                return "";
            }
        }

        logger.finest(text.length() > 40 ? text.substring(0, 40) + "..." : text);

        logger.exiting(EMailReceiver.class.getName(), "convertToCleanText()");

        return text;
    }

    /**
     * A message is deleted when the account does not leave mail on the server, or when a non-zero
     * delete delay in days has passed since the timestamp taken from the message id. Example: a
     * delay of 2 adds 2 * 86400000 = 172800000 ms to that timestamp, and the message is deleted
     * once that sum is earlier than now. A delay of 0 with leave-on-server set never deletes.
     */
    private boolean deleteMailIfNecessary(Message message, EMailAccountDataset account, Folder folder) {

        logger.entering(EMailReceiver.class.getName(), "deleteMailIfNecessary(..)");

        String sMessageUid = EMailUtil.getMessageId(message, null);
        long lMillis = EMailUtil.getTimestampFromMail(sMessageUid);
        boolean deleted = false;

        if (!account.isLeaveOnServer() || (account.getDeleteDelay() != 0 && (account.getDeleteDelay() * 86400000L + lMillis) < System.currentTimeMillis())) {
            deleted = deleteMessage(message);
        }

        // Reused to hold the message age in minutes, for the log line only.
        lMillis = (System.currentTimeMillis() - lMillis) / 60000;

        logger.exiting(EMailReceiver.class.getName(), "deleteMailIfNecessary(..): Mail (" + sMessageUid + "; " + lMillis + " min old) " + (deleted ? "deleted" : "not deleted"),
                Boolean.valueOf(deleted));

        return deleted;
    }

    /**
     * Processes the whole inbox of one account. Known messages are only checked for deletion. New
     * ones are optionally spam-scored, stored, used to train the filters, and then checked for
     * deletion. A failure on one message is logged and the loop moves on.
     */
    private void readMailsFromMailServer(EMailAccountDataset account, SessionDataset session) throws MessagingException {

        logger.entering(EMailReceiver.class.getName(), "readMailsFromMailServer(..) " + account.getEMail());

        int deletedMessages = 0;
        Folder folder = openFolder(account);

        if (folder == null) {
            logger.exiting(EMailReceiver.class.getName(), "readMailsFromMailServer(..)", "ERROR (non critical)");
            return;
        }

        Message msg[] = fetchMessages(account, folder);

        if (msg == null) {
            logger.exiting(EMailReceiver.class.getName(), "readMailsFromMailServer(..)");
            return;
        }

        // Presence in the database decides whether a message is new, so a message left on the
        // server is stored only once.
        for (int index = 0; index < msg.length; index++) {

            if (EMailUtil.isMessageInDB(EMailUtil.getMessageId(msg[index], "" + account.getUId()), account.getUId())) {

                //Mail already fetched but not deleted from mailserver
                logger.finer("LeaveMailOnServer: " + account.isLeaveOnServer());
                if (deleteMailIfNecessary(msg[index], account, folder)) {
                    deletedMessages++;
                }
            } else {
                // Default priority for stored mail; it is raised to 16 below when the spam test
                // flags the message.
                long lPriority = 11L;

                try {
                    Thread.yield();
                } catch (Exception e) {
                }

                //New mail
                double spamValue = 0;
                String sMessageText = null;
                boolean isSpam = false;
                // Stays -1 when no spam test runs, and is stored as such.
                int nSpamPercentage = -1;

                if (account.isSpamfilter()) {
                    //Test for spam

                    logger.finer("Starting spam test...");

                    sMessageText = convertToCleanText(msg[index]);

                    if (sMessageText != null) {

                        logger.finer("Found " + spamFilters.size() + " spamfilter.");

                        int filterCounter = 0;

                        // A result below -0.999 means the filter abstains and is not counted.
                        // Above 0.999, spamValue is set to the count so far, giving an average of
                        // exactly 1.0, and scoring stops. Below 0.001 it forces 0 and stops.
                        // Otherwise values accumulate for averaging.
                        for (int nFilterIdx = 0; nFilterIdx < spamFilters.size(); nFilterIdx++) {

                            ISpamFilter spamFilter = (ISpamFilter) spamFilters.elementAt(nFilterIdx);

                            try {
                                double value = spamFilter.isSpam(msg[index], sMessageText);

                                if (value < -0.999) {
                                    continue;
                                }

                                filterCounter++;

                                if (value > 0.999) {
                                    spamValue = 1.0 * filterCounter;
                                    break;
                                }

                                if (value < 0.001) {
                                    spamValue = 0;
                                    break;
                                }

                                spamValue += value;

                                Thread.sleep(60);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Average over the counted filters. Example: results 0.8 and 0.6 give 1.4
                        // / 2 = 0.7, which is above 0.66, so the message is spam with priority 16
                        // and a percentage of (int)(70 + 0.005) = 70.
                        isSpam = (spamValue / filterCounter) > 0.66;
                        lPriority = isSpam ? 16L : 11L;

                        nSpamPercentage = (int)((spamValue / filterCounter) * 100 + 0.005); //spam value as a percentage
                    }
                } else {
                    logger.finer("No spam test required.");
                }

                try {
                    // The connection is reset before each store, then storeMessageInDB receives a
                    // fresh id from Tools.getUniqueId.
                    getDbConnection().resetConnection();
                    EMailUtil.storeMessageInDB(getDbConnection(), msg[index], session, account, Tools.getUniqueId(), lPriority, nSpamPercentage, "[0] ");

                    ISpamFilter spamFilter = null;

                    //Now the mail is stored in DB. This means that it is a new mail. Therefore
                    //we now can train the spamfilters with it.

                    if (sMessageText != null) {
                        for (int nFilterIdx = 0; nFilterIdx < spamFilters.size(); nFilterIdx++) {
                            spamFilter = (ISpamFilter) spamFilters.elementAt(nFilterIdx);

                            spamFilter.learnAsThread(msg[index], sMessageText, isSpam, 0);

                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                            }
                        }
                    }

                    // Deletion only sets the DELETED flag; the count decides below whether the
                    // folder is expunged on close.
                    if (deleteMailIfNecessary(msg[index], account, folder)) {
                        deletedMessages++;
                    }

                } catch (Exception ex) {
                    logger.log(Level.WARNING, "Exception", ex);
                }
            }
        }

        // Closing with true expunges the flagged messages; with nothing flagged, the folder closes
        // without expunging. Close errors are ignored, so the fetch still counts as done.
        try {
            if (deletedMessages > 0) {
                logger.fine(deletedMessages + "Messages deleted");

                folder.close(true); //expunge the mails
                logger.finer("folder closed");
            } else {
                folder.close(false);
            }
            store.close();

            Thread.yield();
        } catch (Exception e) {
        }

        logger.exiting(EMailReceiver.class.getName(), "readMailsFromMailServer(..)");
    }


    /**
     * Visits each logged-in user once and fetches every account that is due, pausing sleepMillis
     * after each account whether or not it was fetched. It then tunes that pause from the measured
     * time of the pass.
     */
    private void fetchAllSessions() {
        logger.entering(EMailReceiver.class.getName(), "readMailsFromMailServer()");

        Vector sessions = Sessions.getInstance().getSessions();

        logger.finer("Sessions found: " + sessions.size());

        if (peakAccountCount < 0) {
            peakAccountCount = sessions.size();
        }

        int totalAccountCount = 0;
        long ms = System.currentTimeMillis();

        for (int sessionIdx = 0; sessionIdx < sessions.size(); sessionIdx++) {
            SessionDataset session = (SessionDataset) sessions.elementAt(sessionIdx);

            logger.finer("Session " + (sessionIdx + 1) + " from " + sessions.size());

            boolean hasMoreThanOneSession = false;

            // Only the last session of a user in the list is processed; earlier duplicates are
            // skipped, so no user is fetched twice in one pass.
            for (int sessionIdx2 = sessionIdx + 1; sessionIdx2 < sessions.size(); sessionIdx2++) {

                SessionDataset session2 = (SessionDataset) sessions.elementAt(sessionIdx2);

                if (session2.lUserId == session.lUserId) {
                    hasMoreThanOneSession = true;
                    break;
                }
            }

            // Users whose session time is within the last three days (259200000 ms) are fetched
            // every pass; older ones are fetched only during hour 3 of the day.
            if ((!hasMoreThanOneSession) && ((session.lMillis + 3 * 24 * 60 * 60 * 1000l) >= System.currentTimeMillis() || Calendar.getInstance().get(Calendar.HOUR_OF_DAY) == 3)) {
                logger.finer("Fetching mails from user with id: " + session.lUserId);

                //Get all MailAccountDatasets
                Vector mailAccounts = EMailAccountData.getInstance().getMailAccounts(session.lUserId);

                logger.finer("Accounts found: " + mailAccounts.size());

                totalAccountCount += mailAccounts.size();

                if (totalAccountCount > peakAccountCount) {
                    peakAccountCount = totalAccountCount;
                }

                //Read all mails from all mail servers
                for (int index = 0; index < mailAccounts.size(); index++) {

                    EMailAccountDataset account = (EMailAccountDataset) mailAccounts.elementAt(index);

                    logger.finer("Checking account " + account.getEMail() + "   " + (index + 1) + " from " + mailAccounts.size());

                    // A fetch gap of 9999 minutes or more turns periodic fetching off. Otherwise
                    // the account is due once last fetch + gap minutes has passed, e.g. a gap of 5
                    // needs 300000 ms.
                    if (account.getFetchGap() < 9999 && account.getLastFetchTime() + (account.getFetchGap() * 60000L) <= System.currentTimeMillis()) {

                        logger.finer("Fetching account " + account.getEMail());

                        try {

                            //Double-check: fetch only mails from one user in each call to this method.
                            //In case of any bugs in the Session-Manager

                            if (account.getUserId() != session.getUserId()) {
                                throw new RuntimeException("ERROR: UserId mail account is not userId session!");
                            }

                            readMailsFromMailServer(account, session);
                        } catch (Exception e) {
                            logger.log(Level.WARNING, "Exception", e);
                        }

                        // Set even when the fetch failed, so a broken account waits a full gap
                        // before the next attempt.
                        account.setLastFetchTime(System.currentTimeMillis());
                    } else {
                        long seconds = (account.getLastFetchTime() + (account.getFetchGap() * 60000L)) - System.currentTimeMillis();
                        seconds = seconds / 1000;

                        logger.finer("Not fetching account " + account.getEMail() + " Next fetching in " + seconds + "sec");
                    }

                    try {
                        Thread.sleep(sleepMillis);
                    } catch (Exception e) {
                        logger.log(Level.WARNING, "Exception", e);
                    }
                }
            }
        }

        peakAccountCount = totalAccountCount;

        if (peakAccountCount > 0) {
            // Work time per account is the elapsed time minus the pauses, divided by the account
            // count.
            EMailReceiver.averageAccountMillis = (System.currentTimeMillis() - ms - (peakAccountCount * sleepMillis)) / peakAccountCount;

            long timeGap = (60 * 5 * 1000);
            // This is the pause per account that would fit a pass into five minutes. Example: 10
            // accounts at 2000 ms give (300000 - 20000) / 10 = 28000. With sleepMillis at 60000
            // that is smaller, so the pause halves to 30000, then to 15000, after which 28000 >=
            // 15000 raises it by 20% to 18000.
            long sleep = (timeGap - (peakAccountCount * averageAccountMillis)) / peakAccountCount;
            // If time for sleeping was to short, make it shorter
            if (sleep < sleepMillis) {
                sleepMillis = sleepMillis / 2;
            }
            // Else increase the sleeping time
            else {
                sleepMillis = (120 * sleepMillis) / 100;
            }
        }

        logger.finer("Calculated sleeping time: " + sleepMillis + "ms");

        // Clamped to at most two minutes. Reaching the 60 ms floor means accounts alone nearly
        // fill the five-minute target.
        if (sleepMillis > 120000) {
            sleepMillis = 120000;
        } else if (sleepMillis <= 60) {
            logger.info("****** WARNING! EMailReceiver is running near capacity limit! ******");
            sleepMillis = 60;
        }

        logger.exiting(EMailReceiver.class.getName(), "readMailsFromMailServer()");
    }


    /**
     * Creates the mail session if needed, with up to six tries 10 s apart. It then connects the
     * store for the account's protocol, also up to six tries 10 s apart, and the last failure is
     * rethrown as ServerException. Returns the opened INBOX, or null when the session or a folder
     * cannot be had.
     */
    private Folder openFolder(EMailAccountDataset account) throws MessagingException {
        logger.entering(EMailReceiver.class.getName(), "openFolder()", account.getEMail());

        Folder folder = null;

        for (int index = 0; session == null && index < 6; index++) {
            try {
                session = Session.getDefaultInstance(System.getProperties(), null);
            } catch (Exception ex) {
                session = null;
                try {
                    Thread.sleep(10000);
                } catch (InterruptedException e) {
                }
            }
        }

        if (session == null) {
            logger.exiting(EMailReceiver.class.getName(), "openFolder(.)", "No valid session. " + account.getEMail());
            return null;
        }


        //protocol taken from the account type
        store = session.getStore(account.getType().toLowerCase());

        for (int index = 0; index < 6; index++) {

            try {
                //connect to the store
                store.connect(account.getHost(), account.getPort(), account.getUser(), EMailUtil.decodePassword(account.getPopPassword()));
                // Forces the retry loop to end after a successful connect.
                index = 6;
            } catch (Exception e) {

                if (index == 5) {
                    logger.throwing(EMailReceiver.class.getName(), "openFolder(.) " + account.getEMail(), e);
                    throw new ServerException(e);
                }

                try {
                    Thread.sleep(10000);
                } catch (InterruptedException ex) {
                }
            }
        }

        //Get default folder
        folder = store.getDefaultFolder();

        if (folder == null) {
            logger.exiting(EMailReceiver.class.getName(), "openFolder(.)", "No default folder found. " + account.getEMail());

            return null;
        }

        //search for inbox
        folder = folder.getFolder("INBOX");

        if (folder == null) {
            logger.exiting(EMailReceiver.class.getName(), "openFoder(.)", "No folder Inbox found. " + account.getEMail());
            return null;
        }

        //open folder
        folder.open(Folder.READ_WRITE); //Not ReadOnly, EXPUNGE has to work!

        logger.exiting(EMailReceiver.class.getName(), "fetchMessagesFromMailserver(): Folder found. " + account.getEMail());
        return folder;
    }


    /**
     * Loads all inbox messages, prefetching envelope, content info, flags and the X-mailer header
     * in one bulk fetch. Observers are notified after each successful check, including an empty
     * inbox. An empty inbox closes folder and store here and returns null, so the caller must not
     * close them again. On an exception the cached session is dropped and null is returned.
     */
    private Message[] fetchMessages(EMailAccountDataset account, Folder folder) {
        logger.entering(EMailReceiver.class.getName(), "fetchMessagesFromMailserver()",
                "EMailAccountDataset-Id: " + account.getUId() + " (" + account.getEMail() + ")");

        Message msg[] = null;

        try {

            int numMessages = folder.getMessageCount();

            logger.finer("Messages found: " + numMessages);

            if (numMessages == 0) {
                folder.close(false);
                store.close();

                this.setChanged();
                this.notifyObservers();

                logger.exiting(EMailReceiver.class.getName(), "fetchMessagesFromMailserver(): No mails found.", null);
                return null;
            }

            //retreive messages(all)
            msg = folder.getMessages();
            FetchProfile fetchProf = new FetchProfile();

            fetchProf.add(FetchProfile.Item.ENVELOPE);
            fetchProf.add(FetchProfile.Item.CONTENT_INFO);
            fetchProf.add(FetchProfile.Item.FLAGS);
            fetchProf.add("X-mailer");

            folder.fetch(msg, fetchProf); // Use the fetch profile

            this.setChanged();
            this.notifyObservers();

        } catch (Exception ex) {
            ex.printStackTrace();
            session = null;

            logger.exiting(EMailReceiver.class.getName(), "fetchMessagesFromMailserver()", ex.getMessage());
            return null;
        }
        logger.exiting(EMailReceiver.class.getName(), "fetchMessagesFromMailserver()", new Integer("Num. Messages: " + msg == null ? 0 : msg.length));
        return msg;
    }


    /**
     * Only marks the message; removal happens when the folder is closed with expunge. Returns
     * false if the flag cannot be set.
     */
    private static boolean deleteMessage(Message msg) {
        logger.entering(EMailReceiver.class.getName(), "deleteMessage(..) " + EMailUtil.getMessageId(msg, null));

        try {
            //Delete this message
            msg.setFlag(Flag.DELETED, true);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Exception", e);
            return false;
        }
        logger.exiting(EMailReceiver.class.getName(), "deleteMessage(..)");
        return true;
    }

}
