/*
 * Serves e-mail requests for the plugin host. activate reads a pid from the request text,
 * acknowledges it on the socket, then dispatches on the action parameter. Depending on the action,
 * it reads mail lists, bodies, sources and attachments from the MAILINFOS, MAILBODYS and
 * MAILSCOMPLETE tables, stores, sends, moves, updates or marks mails deleted, or hands off to the
 * config and signature handlers. Requests and replies are line-based KEY:value blocks framed by
 * BEGIN:VEMAIL and END:VEMAIL. Static state is shared by every instance: the spam filter list, a
 * one-time message-id flag, and the receiver and deleter threads. lastRequest carries the current
 * request text to insertMessage and sendOutbox, so both rely on activate having stored it first.
 */
package com.galvavo.alphaserver.email;

import com.galvavo.alphaserver.AbstractAlphaServerPlugin;
import com.galvavo.alphaserver.IConstants;
import com.galvavo.alphaserver.ISpamFilter;
import com.galvavo.alphaserver.ServerException;
import com.galvavo.lib.application.alphaagent.IFolderConstants;
import com.galvavo.lib.html.HtmlToText;
import com.galvavo.lib.sql.SqlSelect;
import com.galvavo.lib.sql.SqlUpdate;
import com.galvavo.lib.util.Console;
import com.galvavo.libalphasi.IAlphaConstants;
import com.galvavo.libsi.util.Coder;
import com.galvavo.libsi.util.DateTime;
import com.galvavo.libsi.util.coder.Base64;
import com.galvavo.libsi.xml.Util;

import java.io.BufferedWriter;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.SocketException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Logger;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.Message;
import javax.mail.Message.RecipientType;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.mail.util.ByteArrayDataSource;

/**
 * EMailSqlPlugin.
 */
public class EMailSQLPlugin extends AbstractAlphaServerPlugin implements IAlphaConstants, IFolderConstants, IConstants {

	/**
	 * When true, activate prints every raw request through Console.println before parsing it.
	 */
	public static final boolean DEBUG = false;
	public static final boolean SQLDEBUG = false;

	private static final Logger log = Logger.getLogger(EMailSQLPlugin.class.getName());

	public static final int NUM_TRYS = 3; // number of database access attempts

	/**
	 * Set by activate only after a pid was found; insertMessage and sendOutbox read UID, MFROM and
	 * ACCOUNTID from it instead of taking them as parameters.
	 */
	private String lastRequest = null;
	/**
	 * Per-account settings built by getUserMailConfig; replaced on each insert or send-outbox
	 * request and read by getSMTPMailProperties.
	 */
	private Hashtable mailConfig = null;

	// The receiver-thread
	private static EMailReceiver receiver = null;
	/**
	 * One receiver thread per JVM, created in setup; setup replaces it only once it has died.
	 */
	private static Thread receiverThread = null;

	// The deleter-thread
	private static EMailDelete deleter = null;
	/**
	 * Each "delete marked" request creates a fresh EMailDelete and thread, overwriting these
	 * references.
	 */
	private static Thread deleteThread = null;

	/**
	 * Static and shared across instances: moveMailToFolder trains each filter, and setup hands
	 * this same Vector object to the receiver.
	 */
	private static Vector spamFilters = new Vector();

	/**
	 * Starts true so the first activate call in the JVM loads the stored message ids; the flag is
	 * cleared before the read, so a failed read is not attempted again.
	 */
	private static boolean messageIdsPending = true;

	/**
	 * Add spam-filter.
	 */
	public static void addFilter(ISpamFilter filter) {
		// Entry and exit are traced at the logger's finer levels; the exit record carries the new
		// filter count.
		log.entering(EMailSQLPlugin.class.getName(), "addFilter(..)");

		// Added filters take part in spam learning for every later folder move into or out of
		// folder 16.
		spamFilters.addElement(filter);

		log.exiting(EMailSQLPlugin.class.getName(), "addFilter(..) #" + spamFilters.size());
	}

	/**
	 * Get version.
	 */
	public String getVersion() {
		// The X-Mailer header built in getMimeMessageFromVData carries the same version text, so
		// both need to change together.
		return "4.0.05.110502";
	}

	/**
	 * Get plugin name.
	 */
	public String getPluginName() {
		return "EMailSQLPlugin";
	}

	/**
	 * Send the acknowledgement with the pid.
	 */
	private static void sendAcknowledgement(Socket socket, long pid) {
		// The acknowledgement is a single self-closing csp element with the numeric pid, e.g. pid
		// 42 gives <csp pid="42" />.
		log.entering(EMailSQLPlugin.class.getName(), "sendAcknowledgement(..)");
		try {
			// The writer is flushed but not closed, because closing it would close the socket's
			// output stream before the real reply is written.
			BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
			wr.write("<csp pid=\"" + pid + "\" />\n");
			wr.flush();
		}
		catch (Exception e) {
			// Write failures are only printed, so activate carries on with the request even when
			// the client never saw the acknowledgement.
			e.printStackTrace();
		}

		log.exiting(EMailSQLPlugin.class.getName(), "sendAcknowledgement(..)");
	}

	/**
	 * Activate plugin.
	 */
	public String activate(Socket socket, String strData) {
		log.entering(EMailSQLPlugin.class.getName(), "activate(..)");

		// Defaults matter downstream: accountId -1 adds no account filter in readSince and matches
		// no account in getUserMailConfig, and folderId 0 adds no folder filter.
		long tid = 0;
		int operation = -1;
		boolean deleteExternal = false;
		long accountId = -1;
		long folderId = 0;
		long lPid;
		String ret;

		// The whole request text is dumped here, including any mail body and attachments it
		// carries.
		Console.println("EMailSqlPlugin strData: " + strData, DEBUG);

		// Get PID
		String strPid = Util.getParam(strData, "pid");
		// The pid is the one mandatory parameter; without it nothing else is parsed and no
		// acknowledgement is sent.
		if (strPid != null) {
			lPid = setPId(strPid);

			// Direkt bestätigen
			try {
				// The six-second read timeout is set before acknowledging and stays on the socket
				// for the rest of the exchange.
				socket.setSoTimeout(6000);
				sendAcknowledgement(socket, lPid);
			}
			catch (SocketException e) {
				e.printStackTrace();
			}

			// Kept so that helper methods called later in this request can pull tags such as UID
			// and ACCOUNTID from it.
			lastRequest = strData;
		}
		else {
			// A missing pid is a protocol error raised as a ServerException instead of returned as
			// an ERR reply.
			ret = "Protocol failure. You need to supply a PID on each Transaction";
			log.exiting(EMailSQLPlugin.class.getName(), "activate(..)", ret);
            throw new ServerException(ret);
		}

		// Get account and folder id
		try {
			// A missing or non-numeric ACCOUNTID tag throws NumberFormatException
			// (Long.parseLong(null) does too), which leaves accountId at -1.
			accountId = Long.parseLong(Util.getVTagValue(strData, "ACCOUNTID"));
		} 
		catch (NumberFormatException e) {

		}
		try { // a folder list names no account
			folderId = Long.parseLong(Util.getVTagValue(strData, "FOLDERID"));
		}
		catch (NumberFormatException e) {
		}

		// Plugin properties and init run on every request, before any action is looked at.
		getPluginProperties();

		// Init the plugin
		init();
		
		// Read all message-ids once
		if (messageIdsPending) {
			// The flag is static, so only the first request after startup pays for reading the
			// ids; on failure the connection is reset and requests continue.
			messageIdsPending = false;
			try {
				EMailUtil.readMessageIds(getConnection(), thread.getClient());
			}
			catch (Exception e) {
				resetConnection();
				e.printStackTrace();
			}
		}

		// Given action 
		String action = Util.getParam(strData, "action");
		// Both the action and the full request text are logged at finest level.
		log.finest("Action: " + action);
		log.finest("Data: \n" + strData);

		// Config actions are recognised by suffix and handled before the numeric operation lookup,
		// so they never reach the switch.
		if (action.endsWith(".config")) {
			log.finer("OperationRequest: " + action);
			try {
				// EMailConfig gets the same connection and pid; a ServerException resets the
				// connection and becomes an ERR reply.
				EMailConfig config = new EMailConfig(thread, getConnection(), lPid);
				String response = generateOkResponse(config.activate(strData));
				log.exiting(EMailSQLPlugin.class.getName(), "activate(..)", "Ok");
				return response;
			}
			catch (ServerException e) {
				resetConnection();
				log.exiting(EMailSQLPlugin.class.getName(), "activate(..)", e.getMessage());
				return buildErrResponse(e.getMessage());
			}
		} 

		// Get operation parameter.
		operation = Operation.get(action);
		log.finer("EMailSQLPlugin.activate(..): Action: " + action);

		switch (operation) {
		// Unlike most branches, an unknown action is thrown as a ServerException instead of
		// answered with an ERR reply.
		case -1: // unknown action
			ret = "ERR: Unknown value for parameter action: '" + Util.getParam(strData, "action") + "'";
			log.exiting(EMailSQLPlugin.class.getName(), "activate(..)", ret);
			throw new ServerException(ret);

		case 0: // read mail source
			String actionInfo = Util.getParam(strData, "actioninfo");
			// Only actioninfo "source" returns the raw stored mail; any other actioninfo falls
			// through to the body read below, where it is used as a content type.
			if (actionInfo.equals("source")) {
				// Read MAILSCOMPLETE table
				long uid = Long.parseLong(Util.getVTagValue(strData, "UID"));
				ret = readMailSource(uid);
				log.exiting(EMailSQLPlugin.class.getName(), "activate(..)");
				return generateOkResponse(ret);
			}
		// else --> fallthrough

		case 18: // read body
			log.finer("OperationRequest: READBODY");
			try {
				// actioninfo is matched as a content-type prefix such as "text/plain" or
				// "text/html" against the stored body rows.
				ret = readBodyFromDBInVFormat(Long.parseLong(Util.getVTagValue(strData, "UID")),
						Util.getParam(strData, "actioninfo"));
				log.exiting(EMailSQLPlugin.class.getName(), "activate(..)", "READBODY");
				return generateOkResponse(ret);
			} 
			catch (ServerException e) {
				log.exiting(EMailSQLPlugin.class.getName(), "activate(..)", e.getMessage());
				return buildErrResponse(e.getMessage());
			}

		case 17: // read attachment
			log.finer("OperationRequest: READATTACHMENT");
			try {
				// The attachment name arrives URL-encoded and is decoded as UTF-8 before lookup;
				// any failure, including a missing UID, becomes an ERR reply.
				String s = URLDecoder.decode(Util.getVTagValue(strData, "ATTACHMENTNAME"), "UTF-8");
				ret = readAttachment(Long.parseLong(Util.getVTagValue(strData, "UID")), s);
				log.exiting(EMailSQLPlugin.class.getName(), "activate(..)");
				return generateOkResponse(ret);
			} 
			catch (Exception e) {
				log.exiting(EMailSQLPlugin.class.getName(), "activate(..)", e.getMessage());
				return buildErrResponse(e.getMessage());
			}

		case 21: // send outbox
			log.finer("OperationRequest: SENDOUTBOX");
			try {
				long client = thread.getClient();
				long userid = thread.getUserId();
				// With no account matching ACCOUNTID the config is null, and the reply is an empty
				// OK with nothing sent.
				mailConfig = getUserMailConfig(userid, accountId);
				String sent = "";
				if (mailConfig != null) {
					// The reply lists one VEMAIL block per mail that was sent and moved.
					sent = sendOutbox(mailConfig);
				}
				log.exiting(EMailSQLPlugin.class.getName(), "activate(..)");
				return generateOkResponse(sent); 
			}
			catch (ServerException e) {
				log.exiting(EMailSQLPlugin.class.getName(), "activate(..)", e.getMessage());
				return buildErrResponse(e.getMessage());
			}

		case 22: // attachment
			System.err.println("[EMailSqlPlugin.activate(..)]: Operation not implemented!");
			return generateErrResponse("Operation.ATTACHMENT: Fatal ERROR.");

		case 16: // read since
			log.finer("OperationRequest: READSINCE");
			try {
				// since is required here, while until falls back to a large default so that only
				// since limits the range.
				long since = Long.parseLong(Util.getParam(strData, "since"));
				long until = 99999999999999L;
				try {
					until = Long.parseLong(Util.getParam(strData, "until"));
				} 
				catch (NumberFormatException e2) {
					// Don´t care
				}
				String preferredType = Util.getParam(strData, "preferredtype");
				ret = readSince(thread.getUserId(), accountId, folderId, since, until, preferredType);
				log.exiting(EMailSQLPlugin.class.getName(), "activate(..)");
				return generateOkResponse(ret);
			} 
			catch (ServerException e) {
				log.exiting(EMailSQLPlugin.class.getName(), "activate(..)", e.getMessage());
				return buildErrResponse(e.getMessage());
			}

		case 20: // trigger fetch
			log.finer("OperationRequest: TRIGGERFETCH");
			try {
				long ui = thread.getUserId();
				// The account to fetch is read directly from the request; if setup has not created
				// the receiver yet, the call fails and the catch answers with an ERR reply.
				long aid = Long.parseLong(Util.getVTagValue(strData, "ACCOUNTID"));
				receiver.receiveNow(ui, aid);
			} 
			catch (Exception e) {
				log.throwing(EMailSQLPlugin.class.getName(), "activate(..)", e);
				return buildErrResponse(e.getMessage());
			}
			log.exiting(EMailSQLPlugin.class.getName(), "activate(..)");
			return generateOkResponse(""); 

		case 24: // signature
			log.finer("OperationRequest: SIGNATURE");
			try {
				// The signature handler shares this plugin's connection and pid; on error the
				// connection is reset before replying.
				EMailSignature signature = new EMailSignature(thread, this.getConnection(), lPid);
				String response = generateOkResponse(signature.activate(strData));
				log.exiting(EMailSQLPlugin.class.getName(), "activate(..)");
				return response;
			}
			catch (ServerException e) {
				resetConnection();
				log.finer("SIGNATURE Error " + e.getMessage());
				log.exiting(EMailSQLPlugin.class.getName(), "activate(..)");
				return buildErrResponse(e.getMessage());
			}

		case 5: // insert
		case 19: // insert and send
			log.finer("OperationRequest: INSERT/INSERTSEND");

			try {
				String uid = Util.getVTagValue(strData, "UID");

				long userid = thread.getUserId();
				long client = thread.getClient();

				// Both insert forms need the sender's account settings; without a matching account
				// the mail is neither stored nor sent.
				mailConfig = getUserMailConfig(userid, accountId);
				if (mailConfig == null) {
					return generateErrResponse("No Mailaccounts found!");
				}

				// The SMTP properties also back the session the message is built on, so the same
				// session can send it afterwards.
				Properties props = getSMTPMailProperties(mailConfig);
				Session session = Session.getInstance(props, null);

				// Store to database
				MimeMessage message;
				log.finer("Getting message from cdata...");
				// The MIME message is rebuilt from the request's own KEY:value lines, not from the
				// database.
				message = getMimeMessageFromVData(session, strData);
				log.finer("Getting message from cdata done.");

				// Insert-and-send always stores into folder 12 and ignores any FOLDERID tag; a
				// plain insert requires FOLDERID in the request.
				if (operation == 19) {
					folderId = 12L;
				}
				else {
					log.finer("Getting folderId from tag...");
					folderId = Long.parseLong(Util.getVTagValue(strData, "FOLDERID"));
					log.finer("Getting folderId from tag done.");
				}

				// The mail is stored before sending, so a send failure leaves it stored in folder
				// 12 and the catch returns an ERR reply.
				insertMessage(message, userid, folderId);

				// Send message.
				if (operation == 19) {
					// Sending uses the properties from the user's account, with the password
					// decoded inside sendMessage.
					sendMessage(message, props, session);

					// After a successful send the mail moves from folder 12 to 13, and the reply
					// tells the client the new folder id.
					moveMailToFolder(uid, folderId, 13L);
					log.exiting(EMailSQLPlugin.class.getName(), "activate(..)");
					return generateOkResponse("BEGIN:VEMAIL\n" + "VERSION:1.0\n" + "UID:" + uid + "\n"
							+ "FOLDERID:" + 13 + "\n" + "END:VEMAIL" + "\n");
				}
				else {
					return generateOkResponse(""); 
				}
			}
			catch (Exception e) {
				resetConnection();
				e.printStackTrace();

				log.throwing(EMailSQLPlugin.class.getName(), "activate(..)", e);

				return buildErrResponse(e.getMessage());
			}

		case 3: // update or move to folder
			// actioninfo "folder" means a folder move; anything else is a field update driven by
			// the request's KEY:value lines.
			boolean moveToFolder = Util.getParam(strData, "actioninfo").equals("folder");
			try {
				if (moveToFolder) {
					String uid = Util.getVTagValue(strData, "UID");
					// The current folder is read first so that moveMailToFolder can decide whether
					// the move trains the spam filters.
					SqlSelect select = new SqlSelect(getConnection(), "MAILINFOS", (int)thread.getClient());
					select.addAndWhere("UID", "=", uid);
					select.execute();
					ResultSet rs = select.getResultSet();
					if (rs.next()) {
						// The target folder comes from the request's FOLDERID tag, while the UID
						// selects the row.
						long oldFolderId = rs.getLong("FOLDERID");
						folderId = Long.parseLong(Util.getVTagValue(strData, "FOLDERID"));
						moveMailToFolder(uid, oldFolderId, folderId);
					}
					else {
						log
								.exiting(EMailSQLPlugin.class.getName(),
										"activate(..) Operation.Update: Fatal error!");
						return buildErrResponse("Operation.UPDATE: Fatal ERROR!");
					}
				}
				else {
					updateMails(strData);
				}
				log.exiting(EMailSQLPlugin.class.getName(), "activate(..)");
				return generateOkResponse(""); 
			}
			catch (Exception e) {
				log.exiting(EMailSQLPlugin.class.getName(), "activate(..) Operation.Update Error: "
						+ e.getMessage());
				resetConnection();
				return buildErrResponse(e.getMessage());
			}

		case 4: // delete
			// Marked deletion runs in the background at minimum priority, and the OK reply goes
			// out without waiting for it.
			boolean deleteMarked = Util.getParam(strData, "actioninfo").equals("marked");
			if (deleteMarked) {
				// Let´s start the delete-thread.
				try {
					log.fine("Creating and starting new emailDeleteThread.");
					deleter = new EMailDelete(getConnection());
					deleteThread = new Thread(deleter);
					deleteThread.setPriority(Thread.MIN_PRIORITY);
					deleteThread.start();
					log.exiting(EMailSQLPlugin.class.getName(), "activate(..)");
					return generateOkResponse("");
				}
				catch (ServerException e1) {
					e1.printStackTrace();
					return buildErrResponse(e1.getMessage());
				}				
			}

			log.finer("OperationRequest: DELETE");

			deleteExternal = Util.toBoolean(Util.getParam(strData, "external"));

			try {
				// Only the single UID in the request is marked deleted, in all three mail tables.
				deleteMails(strData);
			}
			catch (ServerException e) {
				log.exiting(EMailSQLPlugin.class.getName(), "activate(..)", e.getMessage());
				return buildErrResponse(e.getMessage());
			}

			log.exiting(EMailSQLPlugin.class.getName(), "activate(..)");
			return generateOkResponse(""); 

		case 26: // inform user
			log.finer("OperationRequest: INFORMUSER");
			try {
				// This branch sends the request's mail through the fixed SMTP settings below
				// instead of the user's account, and stores nothing.
				Coder coder = new Coder(true, true, false);

				Properties props = new Properties();

				props.put("mail.smtp.host", "smtp.1und1.com");
				props.put("mail.smtp.auth", "true");
				props.put("mail.user", "SMTP_USER_PLACEHOLDER");
				// sendMessage passes mail.pass through EMailUtil.decodePassword before connecting,
				// so the password is put here in Coder-encoded form.
				props.put("mail.pass", new String(coder.encode("SMTP_PASSWORD_PLACEHOLDER".getBytes(), "CODER_KEY_PLACEHOLDER"
						.getBytes())));
				props.put("mail.debug", String.valueOf(false));

				Session session = Session.getInstance(props, null);

				// The message is built from the request text exactly as for insert, including
				// recipients and attachments.
				MimeMessage message = getMimeMessageFromVData(session, strData);
				sendMessage(message, props, session);

				return generateOkResponse(""); 
			}
			catch (Exception e) {
				log.exiting(EMailSQLPlugin.class.getName(), "activate(..)", e.getMessage());
				return buildErrResponse(e.getMessage());
			}

		// Any code that Operation.get returns and no case handles is answered with an ERR reply
		// instead of an exception.
		default:
			log.exiting(EMailSQLPlugin.class.getName(), "activate(..)");
			return buildErrResponse("Unknown Command EMailSQLPlugin::activate(): " + action);
		}
	}

	/**
	 * Deactivate plugin.
	 */
	public void deactivate() {
		log.finer("Plugin suspended");
	}

	/**
	 * MimeMessage from VData.
	 */
	private static MimeMessage getMimeMessageFromVData(Session session, String strVData) {
		log.entering(EMailSQLPlugin.class.getName(), "getMimeMessageFromVData(..)");

		String value, key;

		// Each request line becomes one map entry; later lines with the same key overwrite earlier
		// ones.
		StringTokenizer tokens = new StringTokenizer(strVData, "\n");
		Hashtable h = new Hashtable(40);

		while (tokens.hasMoreElements()) {
			String tok = tokens.nextToken();

			// Lines that start with "<" are the wrapping tag lines of the request, not data.
			if (tok.startsWith("<"))
				continue; // Skip ending tag

			int semi = tok.indexOf(':');
			key = tok.substring(0, semi);
			// Any key found inside this string is dropped, which covers BEGIN, END and VERSION and
			// also an empty key.
			if (("BEGIN_END_VERSION").indexOf(key) >= 0)
				continue; // Skip !
			value = tok.substring(semi + 1);
			h.put(key, value);
		}

		MimeMessage msg = new MimeMessage(session);
		try {
			// MFROM and MTO must be present; their absence ends in the catch and a
			// ServerException.
			InternetAddress sender = new InternetAddress((String)h.get("MFROM"));
			msg.setFrom(sender);

			String strTo = (String)h.get("MTO");
			strTo = strTo.replace(';', ',');

			String strCC = (String)h.get("CC");
			if (strCC != null) {
				strCC = strCC.replace(';', ',');
			}
			else {
				// Missing CC and BCC become empty strings, so parse yields no addresses instead of
				// throwing.
				strCC = "";
			}

			String strBCC = (String)h.get("BCC");
			if (strBCC != null) {
				strBCC = strBCC.replace(';', ',');
			}
			else {
				strBCC = "";
			}

			// parse is called non-strict, which accepts looser address syntax in the lists.
			msg.setRecipients(RecipientType.TO, InternetAddress.parse(strTo, false));
			msg.setRecipients(RecipientType.CC, InternetAddress.parse(strCC, false));
			msg.setRecipients(RecipientType.BCC, InternetAddress.parse(strBCC, false));
			// SENTDATE text is converted through the library DateTime with mode 7.
			msg.setSentDate(new DateTime((String)h.get("SENTDATE"), 7).getDate());
			// The subject arrives URL-encoded as UTF-8 and is set with the ISO-8859-15 charset.
			String subjectStr = URLDecoder.decode((String)h.get("SUBJECT"), "UTF-8");
			msg.setSubject(subjectStr, "iso-8859-15");
			msg.setHeader("X-Mailer", "AlphaAgent 4.0.05.110502");

			String attNames = (String)h.get("ATTACHMENTNAMES");
			value = (String)h.get("CONTENTTYPE");

			// The charset is always appended; for example, "text/html" becomes "text/html;
			// charset=ISO-8859-15", and an empty type becomes plain text.
			if (value == null || value.length() == 0) {
				value = "text/plain; charset=ISO-8859-15";
			}
			else {
				value += "; charset=ISO-8859-15";
			}

			// Absent, empty or literal "null" attachment names produce a single-part message
			// holding only the body.
			if ((attNames == null) || (attNames.length() == 0) || attNames.equals("null")) {
				msg.setContent(URLDecoder.decode((String)h.get("BODYTEXT"), "UTF-8"), value);
			}
			else {
				attNames = URLDecoder.decode(attNames, "UTF-8");
				Multipart mp = new MimeMultipart();
				MimeBodyPart bodyPart = new MimeBodyPart();
				bodyPart.setContent(URLDecoder.decode((String)h.get("BODYTEXT"), "UTF-8"), value);
				mp.addBodyPart(bodyPart);
				// Names are decoded first, then split on ";"; the i-th name pairs with the i-th
				// ATTACHMENTnnnn value, so their order must match.
				StringTokenizer token = new StringTokenizer(attNames, ";");
				int tokens2 = token.countTokens();
				for (int i = 0; i < tokens2; i++) {
					MimeBodyPart mbp1 = new MimeBodyPart();
					String aName = token.nextToken();
					// File names are Q-encoded in ISO-8859-15 so non-ASCII names survive the mail
					// headers.
					mbp1.setFileName(MimeUtility.encodeText(aName, "ISO-8859-15", "Q"));

					// Attachment key suffix, left-padded with zeros to four digits
					String suffix = "" + (i + 1);
					// The index is padded to four digits: i = 0 gives "0001" and i = 11 gives
					// "0012"; an index of four or more digits is left as is.
					int len = suffix.length();
					for (int j = 0; j < (4 - len); j++) {
						suffix = "0" + suffix;
					}

					// Each attachment value is Base64 text, decoded to bytes and sent as
					// application/octet-stream regardless of the file name.
					value = (String)h.get("ATTACHMENT" + suffix);
					Base64 base = new Base64("");
					DataSource source = new ByteArrayDataSource(base.decode(value), "application/octet-stream");
					DataHandler aHandler = new DataHandler(source);
					mbp1.setDataHandler(aHandler);
					mp.addBodyPart(mbp1);
				}

				msg.setContent(mp);

				// saveChanges updates the headers to match the multipart content that was just
				// set.
				msg.saveChanges();
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			// Every failure while building the message is reported as a ServerException carrying
			// the original message text.
			throw new ServerException(e.getMessage());
		}
		log.exiting(EMailSQLPlugin.class.getName(), "getMimeMessageFromVData(..)");
		return msg;
	}

	/**
	 * Insert message.
	 */
	private boolean insertMessage(MimeMessage message, long userid, long folderId) throws ServerException {
		log.entering(EMailSQLPlugin.class.getName(), "insert(..)");

		// The UID comes from the stored request, and a bad UID fails here before the try block,
		// without the wrapping below.
		long uid = Long.parseLong(Util.getVTagValue(lastRequest, "UID"));
		try {

			String from = Util.getVTagValue(lastRequest, "MFROM");
			String accountId = Util.getVTagValue(lastRequest, "ACCOUNTID"); // a copied mail keeps its account

			EMailAccountData acData = EMailAccountData.getInstance();

			Vector accounts = acData.getMailAccounts(userid);

			// Search for mailaccount to store sent mail to
			EMailAccountDataset dataset = null;

			// The first account, in list order, whose address equals MFROM exactly or whose uid
			// text equals ACCOUNTID is used.
			for (int i = 0; i < accounts.size(); i++) {
				if (((EMailAccountDataset)accounts.elementAt(i)).getEMail().equals(from)
						|| String.valueOf(((EMailAccountDataset)accounts.elementAt(i)).getUId()).equals(accountId)) {
					dataset = (EMailAccountDataset)accounts.elementAt(i);
					break;
				}
			}

			// With no matching account, every known account address is logged at fine level before
			// the error is thrown.
			if (dataset == null) {
				// Die Accounts noch mal aufzählen
				for (int i = 0; i < accounts.size(); i++) {
					log.fine(((EMailAccountDataset)accounts.elementAt(i)).getEMail());
				}

				ServerException e = new ServerException("ERROR: No MailAccount '" + from + "' found!");
				log.throwing(EMailSQLPlugin.class.getName(), "insert(..)", e);

				throw e;
			}

			// The log prefix passed in is the pid in brackets, so storage messages can be matched
			// to this request.
			EMailUtil.storeMessageInDB(getConnection(), message, thread.getSession(), dataset, uid, folderId,
					-1, "[" + getPId() + "] ");
		}
		catch (Exception e) {
			e.printStackTrace();
			log.throwing(EMailSQLPlugin.class.getName(), "insert(..)", e);

			// Both the no-account error and storage failures leave as a new ServerException
			// wrapping the caught exception.
			throw new ServerException(e);
		}

		log.exiting(EMailSQLPlugin.class.getName(), "insert(..)");
		return true;
	}

	/**
	 * Read attachment for message.
	 */
	private String readAttachment(long uid, String attachmentName) {
		log.entering(EMailSQLPlugin.class.getName(), "readAttachment(..)");

		String msgStr;
		ResultSet rs;
		StringBuffer sb = new StringBuffer();

		try {
			// Attachments are taken from the complete stored mail, not from the body table.
			SqlSelect select = new SqlSelect(getConnection(), "MAILSCOMPLETE", thread.getClient());
			select.addAndWhere("UID", "=", uid);
			select.execute();
			rs = select.getResultSet();

			// The header is written before the lookup, so an unknown UID still yields a block with
			// an empty ATTACHMENT value.
			sb.append("BEGIN:VEMAIL\n");
			sb.append("VERSION:1.0\n");
			sb.append("UID:" + uid + "\n");
			sb.append("ATTACHMENT:");

			if (rs.next()) {
				// The MAIL column holds the message URL-encoded; it is decoded and parsed back
				// into a Message before the attachment is extracted.
				msgStr = URLDecoder.decode(rs.getString("MAIL"), "UTF-8");
				Message msg = com.galvavo.lib.mail.Util.stringToMessage(msgStr);

				Base64 base = new Base64("");
				// The attachment bytes go out Base64-encoded on the same line as the ATTACHMENT
				// key.
				sb.append(base.encode(EMailUtil.getAttachment(msg, attachmentName)));
				// The file name and content id are read back from state that getAttachment leaves
				// in EMailUtil, so these calls must follow it directly.
				if (EMailUtil.getLastAttachmentFileName() != null) {
					sb.append("\n");
					sb.append("ATTACHMENTFILENAME:");
					sb.append(URLEncoder.encode(EMailUtil.getLastAttachmentFileName(), "UTF-8"));

					String contentId = EMailUtil.getLastContentId();
					if (contentId != null) {
						sb.append("\n");
						sb.append("CONTENTID:");
						sb.append(URLEncoder.encode(contentId, "UTF-8"));
					}
				}
			}

			sb.append("\n");
			sb.append("END:VEMAIL\n");

			log.exiting(EMailSQLPlugin.class.getName(), "readAttachment(..)");

			return sb.toString();
		}
		catch (Exception e) {
			log.throwing(EMailSQLPlugin.class.getName(), "readAttachment(..)", e);
			throw new ServerException(e.getMessage());
		}
	}

	/**
	 * Get in V-format...
	 */
	private String readBodyFromDBInVFormat(long uid, String contentTypeStr) {
		log.entering(EMailSQLPlugin.class.getName(), "readBodyFromDBInVFormat(..)");

		StringBuffer sb = new StringBuffer();
		String body = null;
		String contentType = "";

		// The block header is written up front, so every outcome, including errors, returns a
		// framed VEMAIL block.
		sb.append("BEGIN:VEMAIL\n");
		sb.append("VERSION:1.0\n");
		sb.append("UID:" + uid + "\n");
		sb.append("BODYTEXT:");

		try {
			SqlSelect select = null;
			// Up to three attempts are made; after each SQLException the connection is reset and
			// the thread sleeps one second.
			for (int nbTry = 0; nbTry < 3; nbTry++) {
				try {
					select = new SqlSelect(this.getConnection(), "MAILBODYS", thread.getClient());
					select.addAndWhere("MAILID", "=", uid);
					select.addAndWhere("DELETED", "=", "false");
					select.execute();
					break;
				}
				catch (SQLException e) {
					// The third failure throws, but the outer catch swallows it, so the client
					// gets a block with an empty BODYTEXT instead of an error.
					if (nbTry == 2) {
						log.exiting(EMailSQLPlugin.class.getName(), "readBodyFromDBInVFormat(..)", e
								.getMessage());
						throw new ServerException(e.getMessage());
					}
					this.resetConnection();
					Thread.sleep(1000);
				}
			}
			ResultSet rs = select.getResultSet();
			boolean resultFound = false;

			// Rows are scanned until one's decoded content type starts with the requested prefix;
			// if none matches, the last row's body and type are kept.
			while (rs.next()) {
				resultFound = true;

				body = rs.getString("BODYTEXT");
				contentType = URLDecoder.decode(rs.getString("CONTENTTYPE"), "UTF-8");
				// For example, with rows text/plain and text/html and a request for "text/html",
				// the html row is chosen.
				if (contentType.startsWith(contentTypeStr)) {
					break;
				}
			}

			// resultFound is false only when no body row exists; in that case the text is rebuilt
			// from the complete stored mail.
			if (!resultFound) {
				if (body != null) {
					if (contentTypeStr.equals("text/plain")) {
						body = HtmlToText.getInstance().convert(body);
					}
				}
				else {
					log.fine("No mail body found. Reading complete mail...");
					body = readBodyFromCompleteMail(uid, contentTypeStr);

					if (body.length() > 0) {
						// The fallback text is URL-encoded so that it matches the encoded form
						// that body rows are stored in.
						body = URLEncoder.encode(body, "UTF-8");
						contentType = EMailUtil.getMessageTextContentType(null);
					}
					else {
						log.fine("After reading complete mail, again no mail body found.");
						contentType = "text/plain";
					}
				}

			}

			if (body.length() >= 0) {
				// Type parameters are dropped for the two text types, e.g. "text/html;
				// charset=utf-8" is sent as "text/html".
				if (contentType.startsWith("text/plain")) {
					contentType = "text/plain";
				}
				else if (contentType.startsWith("text/html")) {
					contentType = "text/html";
				}

				sb.append(body);
				sb.append("\n");
				sb.append("CONTENTTYPE:");
				sb.append(contentType);
			}

		}
		catch (Exception e) {
			e.printStackTrace();
		}

		// The closing lines are always appended, even after a swallowed error.
		sb.append("\n");
		sb.append("END:VEMAIL\n");

		log.exiting(EMailSQLPlugin.class.getName(), "readBodyFromDBInVFormat(..)");

		return sb.toString();
	}

	/**
	 * Get mail body from database.
	 */
	private String readBodyFromDB(long mailID, String contentTypeStr) {
		// Uses the same row choice as readBodyFromDBInVFormat but returns only the body text,
		// which callers URL-decode themselves.
		log.entering(EMailSQLPlugin.class.getName(), "readBodyFromDB(..) MailId: " + mailID);

		String contentType;
		String body = null;
		SqlSelect select;

		try {
			ResultSet rs;
			boolean resultFound = false;

			select = null;
			// Same three-attempt loop as the other readers: reset and one-second pause between
			// tries, throwing on the third failure.
			for (int nbTry = 0; nbTry < 3; nbTry++) {
				try {
					select = new SqlSelect(this.getConnection(), "MAILBODYS", thread.getClient());
					select.addAndWhere("MAILID", "=", mailID);
					select.addAndWhere("DELETED", "=", "false");
					select.execute();
					break;
				}
				catch (SQLException e) {
					if (nbTry == 2) {
						log.exiting(EMailSQLPlugin.class.getName(), "readBodyFromDB(..)", e.getMessage());
						throw new ServerException(e.getMessage());
					}
					this.resetConnection();
					Thread.sleep(1000);
				}
			}
			rs = select.getResultSet();

			// As in the V-format reader, a row whose content type starts with the requested prefix
			// wins; otherwise the last row's body remains.
			while (rs.next()) {
				resultFound = true;

				body = rs.getString("BODYTEXT");

				contentType = rs.getString("CONTENTTYPE");
				contentType = URLDecoder.decode(contentType, "UTF-8");

				if (contentType.startsWith(contentTypeStr)) {
					break;
				}
			}

			if (!resultFound) {
				if (body != null) {
					if (contentTypeStr.equals("text/plain")) {
						body = HtmlToText.getInstance().convert(body);
					}
				}
				else {
					// Fallback text from the complete mail is URL-encoded to match stored bodies.
					body = URLEncoder.encode(readBodyFromCompleteMail(mailID, contentTypeStr), "UTF-8");
				}
			}

		}
		catch (Exception e) {
			// All errors, including the third failed query, are printed and swallowed here.
			e.printStackTrace();
		}

		log.exiting(EMailSQLPlugin.class.getName(), "readBodyFromDB(..)");
		// Callers always get a string: the empty string when nothing was found or an error
		// occurred.
		return (body == null) ? "" : body;
	}

	/**
	 * Read sender, subject and body for the spam-test.
	 */
	private String readStuffForSpamTest(long uid) {
		log.entering(EMailSQLPlugin.class.getName(), "readStuffForSpamTestFromDB(..)");

		String headerAndBodyText = "";
		try {
			SqlSelect select = null;
			// Looks up the header row with the same retry pattern; a final failure is swallowed
			// below and leaves the header part empty.
			for (int nbTry = 0; nbTry < 3; nbTry++) {
				try {
					select = new SqlSelect(this.getConnection(), "MAILINFOS", thread.getClient());
					select.addAndWhere("UID", "=", uid);
					select.addAndWhere("DELETED", "=", "false");
					select.execute();
					break;
				}
				catch (SQLException e) {
					if (nbTry == 2) {
						log.exiting(EMailSQLPlugin.class.getName(), "readStuffForSpamTestFromDB(..)", e
								.getMessage());
						throw new ServerException(e.getMessage());
					}
					this.resetConnection();
					Thread.sleep(1000);
				}
			}
			ResultSet rs = select.getResultSet();

			if (rs.next()) {
				headerAndBodyText = rs.getString("MFROM") + "\n";
				headerAndBodyText = headerAndBodyText + rs.getString("SUBJECT") + "\n";
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		// The plain-text body is appended even when no header row was found, in the stored form
		// readBodyFromDB returns, without URL-decoding.
		headerAndBodyText = headerAndBodyText + readBodyFromDB(uid, "text/plain");

		log.exiting(EMailSQLPlugin.class.getName(), "readStuffForSpamTestFromDB(..)");

		return headerAndBodyText;
	}

	/**
	 * Get body from table MAILSCOMPLETE.
	 */
	private String readBodyFromCompleteMail(long uid, String contentType) {
		log.entering(EMailSQLPlugin.class.getName(), "readBodyFromTableMAILSCOMPLITE(..)");

		String msgStr, bodyText;
		Message msg = null;
		ResultSet rs;

		SqlSelect select = null;
		try {
			// Three attempts with reset and pause, as in the other readers.
			for (int nbTry = 0; nbTry < 3; nbTry++) {
				try {
					select = new SqlSelect(getConnection(), "MAILSCOMPLETE", thread.getClient());
					select.addAndWhere("UID", "=", uid);
					select.execute();
					break;
				}
				catch (SQLException e) {
					if (nbTry == 2) {
						throw new ServerException(e.getMessage());
					}
					this.resetConnection();
					Thread.sleep(1000);
				}
			}
			rs = select.getResultSet();
			// The stored mail is URL-decoded and parsed; a missing row gives an empty body.
			if (rs.next()) {
				msgStr = URLDecoder.decode(rs.getString("MAIL"), "UTF-8");
				msg = com.galvavo.lib.mail.Util.stringToMessage(msgStr);
			}
			else {
				msg = null;
			}

			// An empty string instead of null lets callers test length directly.
			if (msg == null) {
				log.exiting(EMailSQLPlugin.class.getName(), "readBodyFromTableMAILSCOMPLITE(..)",
						"msg is null");
				return "";
			}

			// EMailUtil extracts the text part matching the content type; the pid is passed as
			// text.
			bodyText = EMailUtil.getMessageText(msg, contentType, "" + getPId());
			log.exiting(EMailSQLPlugin.class.getName(), "readBodyFromTableMAILSCOMPLITE(..)");

			if (bodyText == null) {
				return "";
			}
			else {
				return bodyText;
			}
		}
		catch (Exception e) {
			log.throwing(EMailSQLPlugin.class.getName(), "readBodyFromTableMAILSCOMPLITE(..)", e);
			// Unlike the body readers, this method reports failures by throwing a ServerException;
			// its callers here catch it.
			throw new ServerException(e.getMessage());
		}
	}

	/**
	 * Get source (header etc) in V-format.
	 */
	private String readMailSource(long uid) {
		log.entering(EMailSQLPlugin.class.getName(), "readMailSource(..)");

		StringBuffer sb = new StringBuffer();

		// The block header is written first, so a missing row or an error still yields a framed
		// block with an empty MAILSOURCE.
		sb.append("BEGIN:VEMAIL\n");
		sb.append("VERSION:1.0\n");
		sb.append("UID:" + uid + "\n");
		sb.append("MAILSOURCE:");

		try {
			SqlSelect select = new SqlSelect(this.getConnection(), "MAILSCOMPLETE", thread.getClient());
			select.addAndWhere("UID", "=", uid);
			select.execute();

			ResultSet rs = select.getResultSet();
			if (rs.next()) {
				// The MAIL column is copied as stored, i.e. still URL-encoded, unlike
				// readAttachment, which decodes it.
				sb.append(rs.getString("MAIL"));
			}
		}
		catch (Exception e) {
			// Errors are printed and swallowed, so the client receives whatever was appended.
			e.printStackTrace();
		}
		sb.append("\n");
		sb.append("END:VEMAIL\n");

		log.exiting(EMailSQLPlugin.class.getName(), "readMailSource(..)");

		return sb.toString();
	}

	/**
	 * Get mails since some date in V-format.
	 */
	private String readSince(long userid, long accountId, long folderId, long since, long until,
			String preferredType) {
		log.entering(EMailSQLPlugin.class.getName(), "readSince(..) " + since + " " + until);

		int i;
		Exception e = null;
		ResultSet rs;

		StringBuffer sb = new StringBuffer();

		// Up to three attempts are made without a pause; each failure resets the connection and
		// remembers the exception.
		for (i = 0; i < 3; i++) {
			try {
				SqlSelect select = new SqlSelect(this.getConnection(), "MAILINFOS", thread.getClient());

				select.addAndWhere("OWNERID", "=", userid);
				// Rows are always limited to the given owner; an account filter is added only for
				// positive ids.
				if (accountId > 0) {
					select.addAndWhere("ACCOUNTID", "=", accountId);
				}

				// A positive folder id selects that folder, a negative one excludes the folder
				// with that same negative value, and zero adds no folder filter.
				if (folderId != 0) {
					if (folderId > 0) {
						select.addAndWhere("FOLDERID", "=", folderId);
					}
					else {
						select.addAndWhere("FOLDERID", "<>", folderId);
					}
				}

				// The SENTDATE range is half-open: since is included, until is not.
				select.addAndWhere("SENTDATE", ">=", since);
				select.addAndWhere("SENTDATE", "<", until);
				select.addAndWhere("DELETED", "=", "false");
				// Rows are returned ordered by DATE ascending.
				select.addOrderAsc("DATE");
				select.execute();

				rs = select.getResultSet();
				sb.append(getResultAsString(rs));
				break;
			}
			catch (Exception e1) {
				e = e1;
				e1.printStackTrace();
				// getResultAsString handles its own errors, so only failures in building or
				// running the query cause a retry.
				this.resetConnection();
			}
		}

		// i reaches 3 only if all three attempts failed; the last exception's message is then
		// rethrown.
		if (i >= 3) {
			log.throwing(EMailSQLPlugin.class.getName(), "readSince(..)", e);
			throw new ServerException(e.getMessage());
		}

		log.exiting(EMailSQLPlugin.class.getName(), "readSince(..)");

		return sb.toString();
	}

	/**
	 * Mark mail in table as deleted.
	 */
	private SqlUpdate markAsDeleted(String tableName, String uid) {
		// Sets DELETED to true without committing; the caller commits or rolls back all three
		// tables together.
		log.entering(EMailSQLPlugin.class.getName(), "markAsDeleted(..)");
		try {
			SqlUpdate sqlU = new SqlUpdate(getConnection(), tableName, (int)thread.getClient());
			sqlU.addField("DELETED", "true");
			sqlU.addAndWhere(tableName.equals("MAILBODYS") ? "MAILID" : "UID", "=", uid); // bodies are keyed by their mail
			sqlU.execute();

			log.exiting(EMailSQLPlugin.class.getName(), "markAsDeleted(..)");

			// Returns the update so the caller can commit or roll it back; null means this table's
			// update failed and was only logged.
			return sqlU;
		}
		catch (Exception e) {
			log.throwing(EMailSQLPlugin.class.getName(), "markAsDeleted(..)", e);
			return null;
		}
	}

	/**
	 * Delete mails in DB.
	 */
	private String deleteMails(String strVData) {
		log.entering(EMailSQLPlugin.class.getName(), "delete(..)");

		// Guest users get an empty result with nothing changed.
		if (thread.getUserId() == GAST_ID) {
			log.exiting(EMailSQLPlugin.class.getName(), "delete(..)", "Aborted because Gast");
			return "";
		}

		String value, key;

		String excl = "BEGIN_END_VERSION";

		StringTokenizer tokens = new StringTokenizer(strVData, "\n");

		String uid = "";
		thread.getClient();

		try {
			SqlUpdate sqlUBegin = new SqlUpdate(getConnection(), "MAILINFOS", (int)thread.getClient());
			while (tokens.hasMoreElements()) {
				String tok = tokens.nextToken();
				if (tok.startsWith("<"))
					continue; // Skip ending tag
				int semi = tok.indexOf(':');
				key = tok.substring(0, semi);
				if (excl.indexOf(key) >= 0)
					continue;
				value = tok.substring(semi + 1);

				// Only the UID line is used; if several appear, the last one wins, and with none
				// the updates target an empty UID.
				if (key.equals("UID")) {
					uid = value;
				}
			}

			SqlUpdate updateInfo = markAsDeleted("MAILINFOS", uid);
			SqlUpdate updateBody = markAsDeleted("MAILBODYS", uid);
			SqlUpdate updateComp = markAsDeleted("MAILSCOMPLETE", uid);

			// Really do the operation if no error 
			if ((updateInfo != null) && (updateBody != null) && (updateComp != null)) {
				// All three tables are committed only after all three marks succeeded.
				updateInfo.commit();
				updateBody.commit();
				updateComp.commit();
			}
			else {
				// If any mark failed, the updates that did run are rolled back and the whole
				// deletion is reported as failed.
				if (updateInfo != null) {
					updateInfo.rollBack();
				}

				if (updateBody != null) {
					updateBody.rollBack();
				}

				if (updateComp != null) {
					updateComp.rollBack();
				}

				throw new ServerException("ERR: Marking mail as deleted failed.");
			}

			log.finer("Done updating.");

		}
		catch (Exception e) {
			log.throwing(EMailSQLPlugin.class.getName(), "delete(..)", e);
			throw new ServerException(e.getMessage());
		}

		log.exiting(EMailSQLPlugin.class.getName(), "delete(..)", "Ok");
		return "Ok";
	}

	/**
	 * Update mails in the database.
	 */
	private String updateMails(String strVData) {
		log.entering(EMailSQLPlugin.class.getName(), "update(..)");

		// Guest users get an empty result and no update.
		if (thread.getUserId() == GAST_ID) {
			log.exiting(EMailSQLPlugin.class.getName(), "update(..)", "Aborted because Gast");
			return "";
		}

		// bodyText stays null unless the request has a BODYTEXT line, which decides whether
		// MAILBODYS is touched.
		String value, key, uid = "", bodyText = null;
		String excl = "BEGIN_END_VERSION";

		StringTokenizer tokens = new StringTokenizer(strVData, "\n");
		int cResult = 0;
		long client = thread.getClient();

		try {
			SqlUpdate sqlUBegin = new SqlUpdate(getConnection(), "MAILINFOS", client);

			// Every remaining KEY:value line becomes a column assignment on MAILINFOS, with the
			// key used as the column name.
			while (tokens.hasMoreElements()) {
				String tok = tokens.nextToken();
				if (tok.startsWith("<"))
					continue; // Skip ending tag
				int semi = tok.indexOf(':');
				key = tok.substring(0, semi);
				if (excl.indexOf(key) >= 0)
					continue;
				value = tok.substring(semi + 1);

				if (key.equals("UID")) {
					uid = value;
					continue;
				}
				if (key.equals("BODYTEXT")) {
					bodyText = value;
					continue;
				}
				if (key.equals("CONTENTTYPE") || key.startsWith("ATTACHMENT0")) {
					continue; // not a MAILINFOS column
				}
				if (key.equals("OWNERID")) {
					continue; // the mail stays the logged-in user's, as the WHERE below
				}
				// Keys are limited to letters, digits and underscore because they are placed into
				// the statement as column names.
				if (!key.matches("[A-Za-z0-9_]+")) {
					throw new ServerException("ERR: Invalid field name.");
				}
				sqlUBegin.addField(key, value);
			}

			// Every update also refreshes TIMESTAMP.
			sqlUBegin.addField("TIMESTAMP", DateTime.getTimestamp());
			sqlUBegin.addAndWhere("UID", "=", uid);
			// Matching on OWNERID as well means a UID owned by another user updates 0 rows.
			sqlUBegin.addAndWhere("OWNERID", "=", String.valueOf(thread.getUserId()));
			try {
				// execute returns the number of matched rows, which gates the body update below.
				cResult = sqlUBegin.execute();
				sqlUBegin.commit();
			}
			catch (SQLException e) {
				resetConnection();
				log.throwing(EMailSQLPlugin.class.getName(), "update(..)", e);
				throw new ServerException(e.getMessage());
			}

			log.finer("Done updating table MAILINFOS. Code: " + cResult);

			// The body is rewritten only when the request carried one and the info row was
			// actually updated; e.g. a folder move sends no body and skips this.
			if ((bodyText != null) && (cResult > 0)) {
				log.finer("Stating updating table MAILBODYS.");

				sqlUBegin = new SqlUpdate(getConnection(), "MAILBODYS", client);
				sqlUBegin.addField("BODYTEXT", bodyText);
				sqlUBegin.addAndWhere("MAILID", "=", uid);
				cResult = sqlUBegin.execute();
				sqlUBegin.commit();

				log.finer("Done updating table MAILBODYS. Code: " + cResult);
			}

		}
		catch (Exception e) {
			log.throwing(EMailSQLPlugin.class.getName(), "update(..)", e);
			throw new ServerException(e.getMessage());
		}

		log.exiting(EMailSQLPlugin.class.getName(), "update(..)", "Ok");
		return "Ok";
	}

	/**
	 * Get SMTP mail properties.
	 */
	private static Properties getSMTPMailProperties(Hashtable config) {

		log.entering(EMailSQLPlugin.class.getName(), "getSMTPMailProperties(..)");

		// The four keys come from getUserMailConfig; the password is copied as stored and decoded
		// later in sendMessage.
		String host = config.get("smtpHost").toString();
		String user = config.get("smtpUser").toString();
		log.finer("UserAccount: " + user);
		String pass = config.get("smtpPassword").toString();
		String auth = config.get("serverauth").toString();
		String debug = "false";

		Properties props = new Properties();

		props.put("mail.smtp.host", host);
		props.put("mail.smtp.auth", auth);
		props.put("mail.user", user);
		props.put("mail.pass", pass);
		props.put("mail.debug", debug);

		log.exiting(EMailSQLPlugin.class.getName(), "getSMTPMailProperties(..)");

		return props;
	}

	/**
	 * Read message from database.
	 */
	private MimeMessage getMessageFromDB(String uid, Session session) {
		log.entering(EMailSQLPlugin.class.getName(), "getMessageFromDB(..)");

		MimeMessage message = null;
		ResultSet rs;
		long client = thread.getClient();

		try {
			SqlSelect select = new SqlSelect(getConnection(), "MAILINFOS", client);

			select.addAndWhere("UID", "=", uid);
			select.execute();
			rs = select.getResultSet();
			if (rs.next() == false) {
				return null;
			}
			else {
				// Turns on JavaMail debug output for every session passed in here.
				session.setDebug(true);
				message = new MimeMessage(session);
				message.setFrom(new InternetAddress(rs.getString("MFROM")));

				// MTO is split on ";" and each piece parsed as one address.
				StringTokenizer token = new StringTokenizer(rs.getString("MTO"), ";");
				int tokens = token.countTokens();
				javax.mail.Address[] addressTo = new InternetAddress[tokens];
				for (int i = 0; i < tokens; i++) {
					addressTo[i] = new InternetAddress(token.nextToken());
				}
				message.setRecipients(MimeMessage.RecipientType.TO, addressTo);

				// CC and BCC are each parsed as a single address and added only when non-empty.
				String cc = rs.getString("CC");
				if (cc.length() > 0) {
					javax.mail.Address addressCC = new InternetAddress(cc);
					message.addRecipient(RecipientType.CC, addressCC);
				}

				String bcc = rs.getString("BCC");
				if (bcc.length() > 0) {
					javax.mail.Address addressBCC = new InternetAddress(bcc);
					message.addRecipient(RecipientType.BCC, addressBCC);
				}
				// The stored subject is URL-decoded and then MIME-encoded in ISO-8859-15 for the
				// header.
				message.setSubject(MimeUtility.encodeText(URLDecoder.decode(rs.getString("SUBJECT"),
						"UTF-8"), "ISO-8859-15", null));
				message.setSentDate(new Date());

				MimeBodyPart mbp1 = new MimeBodyPart();
				// The message always goes out as ISO-8859-15 plain text built from the stored
				// body, with the sent date set to now.
				message.setContent(URLDecoder.decode(readBodyFromDB(Long.parseLong(uid), "text/plain"),
						"UTF-8"), "text/plain;charset=\"ISO-8859-15\"");
			}
		}
		catch (Exception e) {
			log.throwing(EMailSQLPlugin.class.getName(), "getMessageFromDB(..)", e);
		}

		log.exiting(EMailSQLPlugin.class.getName(), "getMessageFromDB(..)");
		return message;
	}

	/**
	 * Move mail to another folder; mails moved into or out of the spam folder
	 * are passed to the spam filters for learning.
	 */
	private void moveMailToFolder(String uid, long oldFolderId, long newFolderId) {
		log.entering(EMailSQLPlugin.class.getName(), "moveMailToFolder(..)");

		// Spam learning runs only when folder 16 is the source or target and the target is not
		// folder 14; e.g. 16→3 trains as not spam, 3→16 as spam, 16→14 not at all.
		if (((oldFolderId == 16) || (newFolderId == 16)) && (! (newFolderId == 14))) {
			boolean isSpam = newFolderId == 16;

			for (int i = 0; i < spamFilters.size(); i++) {
				try {
					// The text is re-read from the database for each filter in the list.
					String header = readStuffForSpamTest(Long.parseLong(uid));
					if ((header != null) && (header.length() > 0)) {
						((ISpamFilter)spamFilters.elementAt(i)).learnAsThread(null, header, isSpam, 1);
					}
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// Assemble vformat.
		String vformat = "BEGIN:VEMAIL\n" + "VERSION:1.0\n" + "UID:" + uid + "\n" + "FOLDERID:"
				+ newFolderId + "\n" + "END:VEMAIL\n";

		// The move is a one-field update through updateMails, so it follows that method's guest
		// and owner checks.
		updateMails(vformat);

		log.exiting(EMailSQLPlugin.class.getName(), "moveMailToFolder(..)");
	}

	/**
	 * Send message.
	 */
	private static void sendMessage(MimeMessage message, Properties props, Session session) throws MessagingException {
		log.entering(EMailSQLPlugin.class.getName(), "send(..)");

		String protocol = "smtp";
		// The transport is connected with the host, the user and the decoded password from the
		// properties, not through the session's own authentication.
		Transport transport = session.getTransport(protocol);
		transport.connect(props.getProperty("mail." + protocol + ".host"), props.getProperty("mail.user"),
				EMailUtil.decodePassword(props.getProperty("mail.pass")));
		javax.mail.Address[] addresses;

		// With no recipients at all, nothing is sent and the method only logs before closing.
		if ((addresses = message.getAllRecipients()) != null) {
			transport.sendMessage(message, message.getAllRecipients());
		}
		else {
			log.exiting(EMailSQLPlugin.class.getName(), "send(..)", "ERROR: No recipients!");
		}

		// The transport is closed after each message, so every send opens a new connection.
		transport.close();
		log.exiting(EMailSQLPlugin.class.getName(), "send(..)");
	}

	/**
	 * Send messages in outbox directly by this thread
	 */
	private String sendOutbox(Hashtable config) {
		log.entering(EMailSQLPlugin.class.getName(), "sendOutbox(..)");
		StringBuffer sent = new StringBuffer();
		try {
			ResultSet rs;
			// Picks this user's undeleted mails in folder 12 for the ACCOUNTID given in the stored
			// request.
			SqlSelect select = new SqlSelect(getConnection(), "MAILINFOS", thread.getClient());
			select.addAndWhere("FOLDERID", "=", 12L);
			select.addAndWhere("OWNERID", "=", thread.getUserId());
			select.addAndWhere("ACCOUNTID", "=", Util.getVTagValue(lastRequest, "ACCOUNTID"));
			select.addAndWhere("DELETED", "=", "false");
			select.execute();

			rs = select.getResultSet();
			// A fresh session is built for each mail from the same account settings.
			while (rs.next()) {
				Properties props = getSMTPMailProperties(config);
				Session session = Session.getInstance(props, null);

				try {
					String uid = rs.getString("UID");
					// The message is rebuilt from the stored header row and plain-text body, so
					// attachments are not part of what is sent here.
					MimeMessage message = getMessageFromDB(uid, session);
					sendMessage(message, props, session);
					// Each sent mail moves from folder 12 to 13 before it is listed in the reply.
					moveMailToFolder(uid, 12L, 13L);
					sent.append("BEGIN:VEMAIL\nVERSION:1.0\nUID:" + uid + "\nFOLDERID:13\nEND:VEMAIL\n");
				}
				catch (Exception e) {
					// A mail that fails to send is only printed and stays in folder 12; the loop
					// moves on to the next one.
					e.printStackTrace();
				}
			}
		}
		catch (Exception e) {
			log.throwing(EMailSQLPlugin.class.getName(), "sendOutbox(..)", e);
		}
		log.exiting(EMailSQLPlugin.class.getName(), "sendOutbox(..)");
		return sent.toString();
	}

	/**
	 * Decode mail-address from database.
	 */
	private static String decodeMailAddress(String mail) {
		// Removes the first line break found: "a\nb" becomes "ab", and "a\r\nb" becomes "ab"
		// because both characters are cut when the CR comes first.
		int idx1 = mail.indexOf(10);
		int idx3 = mail.indexOf(13);
		if ((idx1 >= 0) || (idx3 >= 0)) {
			int length = 1;
			if ((idx3 > 0) && (idx1 > 0)) {
				length++;
				if (idx3 < idx1) {
					idx1--;
				}
			}
			// When both characters are present, idx1 is moved back by one if the CR comes first,
			// so the two-character cut starts at the CR.
			String a = mail.substring(0, idx1);
			String b = mail.substring(idx1 + length);
			mail = a + b;
		}
		try {
			// MIME decoding is tried afterwards; if it fails, the unbroken but still encoded text
			// is returned.
			mail = EMailUtil.decodeMime(mail);
		}
		catch (Exception e) {
			log.throwing(EMailSQLPlugin.class.getName(), "decodeMailAddress(..)", e);
		}

		return mail;
	}

	/**
	 * Get mail as String for transmission.
	 */
	private StringBuffer getResultAsString(ResultSet rs) {
		log.entering(EMailSQLPlugin.class.getName(), "getResultAsString(..)");

		StringBuffer sb = new StringBuffer();

		try {
			// Each row becomes one VEMAIL block; errors stop the loop and return the blocks built
			// so far.
			while (rs.next()) {
				long uid = rs.getLong("UID");
				long folderId = rs.getLong("FOLDERID");
				boolean isRead = rs.getBoolean("ISREAD");
				sb.append("BEGIN:VEMAIL\n");
				sb.append("VERSION:1.0\n");
				sb.append("UID:" + uid + "\n");

				sb.append("OWNERID:" + rs.getString("OWNERID") + "\n");
				// Addresses are unwrapped and MIME-decoded, then URL-encoded so each fits on one
				// KEY:value line.
				sb.append("MFROM:" + URLEncoder.encode(decodeMailAddress(rs.getString("MFROM")), "UTF-8")
						+ "\n");
				sb.append("MTO:" + URLEncoder.encode(decodeMailAddress(rs.getString("MTO")), "UTF-8") + "\n");

				String subject = rs.getString("SUBJECT");
				// The subject is decoded only when it looks encoded (contains "iso-" in any case,
				// "=" or "%"); otherwise it is passed on as stored.
				if ((subject.toLowerCase().indexOf("iso-") >= 0) || (subject.indexOf('=') >= 0)
						|| (subject.indexOf('%') >= 0)) {
					subject = URLDecoder.decode(subject, "UTF-8");
					subject = EMailUtil.decodeMime(subject);
					subject = URLEncoder.encode(subject, "UTF-8");
				}
				sb.append("SUBJECT:" + subject + "\n");
				sb.append("SENTDATE:" + rs.getString("SENTDATE") + "\n");
				sb.append("RECEIVED:" + rs.getString("RECEIVED") + "\n");
				sb.append("DATE:" + rs.getString("DATE") + "\n");
				sb.append("FOLDERID:" + folderId + "\n");
				sb.append("ACCOUNTID:" + rs.getString("ACCOUNTID") + "\n");
				sb.append("MESSAGEID:" + rs.getString("MESSAGEID") + "\n");
				String attachmentNames = rs.getString("ATTACHMENTNAMES");

				// Attachment names go through the same decode-and-re-encode step, triggered by
				// "iso-", "?" or "%".
				if ((attachmentNames.toLowerCase().indexOf("iso-") >= 0)
						|| (attachmentNames.indexOf('?') >= 0) || (attachmentNames.indexOf('%') >= 0)) {
					try {
						attachmentNames = URLDecoder.decode(attachmentNames, "UTF-8");
						attachmentNames = EMailUtil.decodeMime(attachmentNames);
						attachmentNames = URLEncoder.encode(attachmentNames, "UTF-8");
					}
					catch (Exception e) {
						// A name that cannot be decoded is replaced by an encoded error text, so
						// the rest of the block is still sent.
						attachmentNames = URLEncoder.encode("ERROR reading Attachment.", "UTF-8");
						e.printStackTrace();
					}
				}

				sb.append("ATTACHMENTNAMES:" + attachmentNames + "\n");
				// The CONTENTIDS column is sent under the key CONTENTID.
				sb.append("CONTENTID:" + rs.getString("CONTENTIDS") + "\n");
				sb.append("LABEL:" + rs.getInt("LABEL") + "\n");
				sb.append("XMAILER:" + rs.getString("XMAILER") + "\n");
				sb.append("ISREAD:" + isRead + "\n");
				sb.append("SPAM:" + rs.getInt("SPAM") + "\n");
				sb.append("END:VEMAIL\n");
			}
		}
		catch (Exception e) {
			// The exception is only logged, so the caller sees partial output as a normal result.
			log.throwing(EMailSQLPlugin.class.getName(), "getResultAsString(..)", e);
		}

		log.exiting(EMailSQLPlugin.class.getName(), "getResultAsString(..)");
		return sb;
	}

	/**
	 * Create e-mail-tables.
	 */
	public synchronized void setup() {
		log.entering(EMailSQLPlugin.class.getName(), "setup()");

		try {
			// Tables are created before any thread starts; a failure here aborts setup with a
			// ServerException.
			EMailSetup setup = new EMailSetup(this.getConnection());
			setup.setupEMailTables();
			log.finer("calling: EMailSetup.setupEMailTables()... Ok");
		}
		catch (Exception e) {
			e.printStackTrace();
			ServerException se = new ServerException(e.getMessage());
			log.throwing(EMailSQLPlugin.class.getName(), "setup()", se);
			throw se;
		}

		// Prepares the account data with this plugin, which the no-argument getInstance calls
		// elsewhere rely on.
		EMailAccountData.getInstance(this);

		// The receiver-thread
		if ((receiverThread != null) && (receiverThread.isAlive() == false)) {
			// A dead receiver thread is killed and forgotten so that a new one can be started
			// below.
			log.info("Killing old emailReceiverThread.");
			receiver.kill();
			receiverThread = null;
		}

		// A live receiver is kept, so repeated setup calls never start a second one.
		if (receiverThread == null) {
			log.info("Creating and starting new emailReceiverThread.");
			receiver = new EMailReceiver(this, spamFilters);
			receiverThread = new Thread(receiver);
			receiverThread.setPriority(Thread.MIN_PRIORITY);
			receiverThread.start();
		}
		log.exiting(EMailSQLPlugin.class.getName(), "setup()");

	}

	/**
	 * Build err-response.
	 */
	private String buildErrResponse(String message) {
		// Builds a one-line self-closing ERR element; for example, message "x" gives <tag pid="7"
		// result="ERR" message="x" /> when the tag name is "tag" and the pid is 7.
		String tagName = pds.getTag();
		String s = "<" + tagName + " pid=\"" + lPid + "\" result=\"ERR\" message=\"" + message + "\" />"
				+ "\n";
		return s;
	}

	/**
	 * Get user mail-configuration.
	 */
	private static Hashtable getUserMailConfig(long userid, long accountId) {
		log.entering(EMailSQLPlugin.class.getName(), "getUserMailConfig(..)");

		Hashtable hTable = new Hashtable(16);

		EMailAccountDataset dataset = null;
		EMailAccountData acData = EMailAccountData.getInstance();

		Vector accounts = acData.getMailAccounts(userid);
		// The account is matched only by uid; the -1 default from activate matches none and gives
		// null.
		for (int i = 0; i < accounts.size(); i++) {
			if (((EMailAccountDataset)accounts.elementAt(i)).getUId() == accountId) {
				dataset = (EMailAccountDataset)accounts.elementAt(i);
				break;
			}
		}

		// null tells callers that no account matched, which insert turns into an error and
		// send-outbox into an empty reply.
		if (dataset == null) {
			log.exiting(EMailSQLPlugin.class.getName(), "getUserMailConfig(..)", null);
			return null;
		}

		// Both POP and SMTP settings are copied, and boolean flags are stored as the strings
		// "true" and "false".
		hTable.put("Host", dataset.getHost());
		hTable.put("User", dataset.getUser());
		hTable.put("Password", dataset.getPopPassword());
		hTable.put("smtpHost", dataset.getSMTPHost());
		hTable.put("smtpUser", dataset.getSMTPUser());
		hTable.put("smtpPassword", dataset.getSMTPPassword());
		hTable.put("savePassword", ((dataset.isSavePassword()) ? "true" : "false"));
		hTable.put("serverauth", ((dataset.isServerAuth()) ? "true" : "false"));
		hTable.put("leaveOnServer", ((dataset.isLeaveOnServer()) ? "true" : "false"));
		hTable.put("deleteDelay", dataset.getDeleteDelay());

		log.exiting(EMailSQLPlugin.class.getName(), "getUserMailConfig(..)");
		return hTable;
	}

}
