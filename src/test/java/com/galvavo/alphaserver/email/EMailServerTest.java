/*
 * Runs the server's e-mail requests end to end over its socket and checks the answers, GreenMail's
 * received messages and database rows. GreenMail is started once, before any helper runs, because
 * the helpers read greenMail, smtp and pop3Port. Each test creates its own session and account
 * through user(), then sends CSP requests through send() or ok(). fetched() delivers a mail by
 * SMTP, has the server fetch it by POP3 and finds its UID in folder 11. Each test uses a different
 * user id, so its accounts and mails stay apart, while pid numbers every request so each answer
 * can be matched to its request.
 */
package com.galvavo.alphaserver.email;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galvavo.alphaserver.SessionDataset;
import com.galvavo.alphaserver.Sessions;
import com.galvavo.alphaserver.TestServer;
import com.galvavo.alphaserver.emailbayesfilter.BayesFilter;
import com.galvavo.alphaserver.emailbayesfilter.BayesWord;
import com.galvavo.lib.sql.DBConnection;
import com.galvavo.lib.sql.SqlSelect;
import com.galvavo.libsi.util.Coder;
import com.galvavo.libsi.xml.Util;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import javax.mail.Message;
import javax.mail.Multipart;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The e-mail jobs through the AlphaServer's socket, with the request texts of the client's EMailData and
 * ConfigData, against GreenMail: SMTP on 127.0.0.1:25 (the code sets no SMTP port), POP3 on a free port (the
 * account's PORT).
 */
class EMailServerTest {
	/**
	 * One password for every GreenMail user; account() encodes it into both PASSWORD and
	 * SMTPPASSWORD.
	 */
	private static final String PASSWORD = "secret";
	private static GreenMail greenMail;
	private static ServerSetup smtp;
	private static int pop3Port;
	/**
	 * send() pre-increments this counter, so the first request carries pid 101 and each later one
	 * the next number.
	 */
	private static int pid = 100;

	@BeforeAll
	static void start() throws Exception {
		TestServer.agent();
		// a free port that fits MAILCONFIGS.PORT (SMALLINT)
		for (pop3Port = 21110;; pop3Port++) {
			try {
				new ServerSocket(pop3Port, 1, java.net.InetAddress.getByName("127.0.0.1")).close();
				break;
			} catch (java.io.IOException used) {
				// next
			}
		}
		// Kept in a field because the delivery helpers pass it to GreenMailUtil to send mail into
		// the users' mailboxes.
		smtp = new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP);
		greenMail = new GreenMail(new ServerSetup[] { smtp,
				new ServerSetup(pop3Port, "127.0.0.1", ServerSetup.PROTOCOL_POP3) });
		greenMail.start();
	}

	@AfterAll
	static void stop() {
		// Stops both GreenMail servers after the last test.
		greenMail.stop();
	}

	/** A session of its own user with one account (address NAME@localhost, known to GreenMail). */
	private static String[] user(long userId, String name) throws Exception {
		// The session id is derived from the user id, so each user() call needs a distinct id.
		String sid = "mailtest-" + userId;
		Sessions.getInstance().add(new SessionDataset(sid, userId, 1, "4.0.00"));
		String address = name + "@localhost";
		// Login and address are the same string, matching USER and SMTPUSER in account().
		greenMail.setUser(address, address, PASSWORD);
		// The account id is ten times the user id; user 701 gets account 7010, which the config
		// test later reads back as UID:7010.
		long accountId = userId * 10;
		String answer = send(sid, "action=\"insert.config\"", account(accountId, userId, name, "Konto " + name));
		assertTrue(answer.contains("result=\"OK\""), answer);
		// Callers index the result: user[0] is the session id, user[1] the account id, user[2] the
		// address.
		return new String[] { sid, String.valueOf(accountId), address };
	}

	/** VACCOUNT as ConfigDataset.getDatasetAsVAccount writes it (passwords keyed as RegisterServer does). */
	private static String account(long uid, long userId, String name, String accountName) {
		String address = name + "@localhost";
		Coder coder = new Coder();
		coder.setZip(false);
		// The password is encoded with a key built from the address plus a fixed suffix, with
		// zipping off. The config test decodes it back to PASSWORD through
		// EMailUtil.decodePassword.
		String pw = new String(coder.encode(PASSWORD.getBytes(), (address + "-nOiTnEtXeWp").getBytes()));
		// HOST and PORT point at GreenMail's POP3 server and SMTPHOST and SMTPPORT at its SMTP
		// server; the same encoded password serves both.
		return "BEGIN:VACCOUNT\nVERSION:1.0\nUID:" + uid + "\nUSERID:" + userId + "\nACCOUNTNAME:" + accountName
				+ "\nREALNAME:" + name + "\nEMAIL:" + address + "\nORG:\nREPLYTO:\nTYPE:POP3\nHOST:127.0.0.1\nPORT:"
				+ pop3Port + "\nUSER:" + address + "\nPASSWORD:" + pw + "\nSMTPHOST:127.0.0.1\nSMTPPORT:25\nSMTPUSER:"
				+ address + "\nSMTPPASSWORD:" + pw + "\nSAVEPW:true\nSERVERAUTH:true\nSENDRECEIVE:true\n"
				+ "FETCHONSTART:false\nFETCHGAP:9999\nLEAVEONSERVER:false\nDELETEDELAY:0\nSERVERDEL:false\n"
				+ "SPAMFILTER:true\nSIGNATUREID:0\nDELETED:false\nCODE:0\nEND:VACCOUNT\n";
	}

	/** Sends one request as StorageThread does and returns the whole answer. */
	private static String send(String sid, String attributes, String body) throws Exception {
		int n = ++pid;
		// A null body gives a self-closing element. For example, a read.config request with no
		// body becomes <email pid="102" version="1.0" action="read.config" />; any other body is
		// placed between the tags.
		String request = "<csp version=\"1.0\" sid=\"" + sid + "\">\n<email pid=\"" + n + "\" version=\"1.0\" "
				+ attributes + (body == null ? " />\n" : ">\n" + body + "</email>\n") + "\n</csp>";
		// Each request opens a new connection to the test server.
		Socket socket = new Socket("localhost", TestServer.getPort());
		try {
			OutputStream out = socket.getOutputStream();
			out.write(request.getBytes("UTF-8"));
			out.flush();
			InputStream in = socket.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// read() returns -1 only at end of stream, so the answer is complete only once the
			// server closes the connection.
			for (int r; (r = in.read(buffer)) > 0;) {
				answer.write(buffer, 0, r);
			}
			String text = answer.toString("UTF-8");
			// The answer must repeat this request's pid followed by result=, so an answer to
			// another request fails the test.
			assertTrue(text.contains("<email pid=\"" + n + "\" result="), text);
			return text;
		} finally {
			// Closed in finally, so a failed assertion does not leave the socket open.
			socket.close();
		}
	}

	private static String ok(String sid, String attributes, String body) throws Exception {
		String answer = send(sid, attributes, body);
		// Unlike send(), this also requires result="OK".
		assertTrue(answer.contains("result=\"OK\""), answer);
		return answer;
	}

	/** The mails of a folder, as EMailData.readMailsFromFolder asks (action 3). */
	private static String list(String sid, long folderId) throws Exception {
		// The range from 0 to 99999999999999 spans every 14-digit time, so every mail of the
		// folder is listed.
		return ok(sid, "action=\"readsince\" since=\"0\" until=\"99999999999999\" preferredtype=\"text/plain\"",
				"FOLDERID:" + folderId + "\n");
	}

	/** A mail with an attachment delivered to the user's mailbox and fetched; returns its UID. */
	private static String fetched(String[] user, String subject, String text) throws Exception {
		return fetched(user, "sender@localhost", subject, text);
	}

	private static String fetched(String[] user, String from, String subject, String text) throws Exception {
		// The attachment bytes and name are fixed; the list and attachment tests compare against
		// exactly these values.
		GreenMailUtil.sendAttachmentEmail(user[2], from, subject, text, "Anhang-Daten".getBytes(),
				"application/octet-stream", "anhang.bin", "Anhang", smtp);
		// The mail reaches the server only through this fetch over the account's POP3 settings.
		ok(user[0], "action=\"triggerfetch\"", "ACCOUNTID:" + user[1] + "\n");
		String inbox = list(user[0], 11);
		// Listings carry URL-encoded subjects, so the search uses the encoded form; index 0 would
		// be the answer's start, so a match must lie later.
		int at = inbox.indexOf("SUBJECT:" + URLEncoder.encode(subject, "UTF-8"));
		assertTrue(at > 0, inbox);
		// Searching backward from the subject for BEGIN:VEMAIL finds the start of that mail's
		// block, and the UID is then read from that block.
		return Util.getVTagValue(inbox.substring(inbox.lastIndexOf("BEGIN:VEMAIL", at)), "UID");
	}

	private static String mailRequest(String[] user, long uid, String subject, String names, String[] data) throws Exception {
		StringBuilder sb = new StringBuilder();
		// Sender and recipient are both the user's own address, and FOLDERID 12 is the folder the
		// outbox test lists after an insert. Subject, body and attachment names are URL-encoded.
		sb.append("BEGIN:VEMAIL\nVERSION:1.0\nUID:").append(uid).append("\nACCOUNTID:").append(user[1])
				.append("\nOWNERID:1\nMFROM:").append(user[2]).append("\nMTO:").append(user[2])
				.append("\nCC:\nBCC:\nSUBJECT:").append(URLEncoder.encode(subject, "UTF-8"))
				.append("\nBODYTEXT:").append(URLEncoder.encode("Hallo Welt\nZeile zwei", "UTF-8"))
				.append("\nFOLDERID:12\nSENTDATE:").append(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()))
				.append("\nRECEIVED:0\nCONTENTTYPE:\nATTACHMENTNAMES:").append(URLEncoder.encode(names, "UTF-8"))
				.append('\n');
		// Attachments are numbered from 1 with a fixed "000" prefix. For example,
		// {"erster","zweiter"} gives ATTACHMENT0001 and ATTACHMENT0002, each holding Base64 of the
		// text's bytes.
		for (int i = 0; i < data.length; i++) {
			sb.append("ATTACHMENT000").append(i + 1).append(':')
					.append(Base64.getEncoder().encodeToString(data[i].getBytes())).append('\n');
		}
		sb.append("LABEL:0\nISREAD:true\nDELETED:false\nCODE:0\nEND:VEMAIL\n");
		return sb.toString();
	}

	@Test
	void bothSpamFiltersAreRegisteredOnceAtStart() throws Exception {
		// spamFilters is a private static field, so it is read through reflection. Order matters:
		// the Bayes filter is expected first and the rule filter second.
		java.lang.reflect.Field field = EMailSQLPlugin.class.getDeclaredField("spamFilters");
		field.setAccessible(true);
		Vector filters = (Vector) field.get(null);
		assertEquals(2, filters.size());
		assertTrue(filters.get(0) instanceof BayesFilter);
		assertTrue(filters.get(1) instanceof com.galvavo.alphaserver.emailrulefilter.RuleFilter);
	}

	@Test
	void accountConfigIsStoredReadChangedAndDeleted() throws Exception {
		String[] user = user(701, "carla");
		String read = ok(user[0], "action=\"read.config\"", null);
		assertTrue(read.contains("BEGIN:VCONFIG\nVERSION:1.0\nUID:7010\nACCOUNTNAME:Konto carla\n"), read);
		assertTrue(read.contains("\nEMAIL:carla@localhost\n") && read.contains("\nPORT:" + pop3Port + "\n")
				&& read.contains("\nSERVERAUTH:true\n") && read.contains("\nFETCHGAP:9999\n"), read);

		// Reads the account object directly from the account cache rather than over the socket.
		Vector accounts = EMailAccountData.getInstance().getMailAccounts(701);
		EMailAccountDataset account = (EMailAccountDataset) accounts.get(0);
		assertEquals(PASSWORD, EMailUtil.decodePassword(account.getSMTPPassword()));
		// update.config must change this same cached object in place: the next lines expect the
		// identical instance, still holding 42.
		account.setLastFetchTime(42);

		ok(user[0], "action=\"update.config\"", account(7010, 701, "carla", "Privat"));
		assertTrue(ok(user[0], "action=\"read.config\"", null).contains("\nACCOUNTNAME:Privat\n"));
		EMailAccountDataset again = (EMailAccountDataset) EMailAccountData.getInstance().getMailAccounts(701).get(0);
		assertSame(account, again);
		assertEquals(42, again.getLastFetchTime());

		// Deleting by UID must remove the account both from read.config and from the cache.
		ok(user[0], "action=\"delete.config\"", "UID:7010\n");
		assertFalse(ok(user[0], "action=\"read.config\"", null).contains("BEGIN:VCONFIG"));
		assertTrue(EMailAccountData.getInstance().getMailAccounts(701).isEmpty());
	}

	@Test
	void sendWithAttachmentsGoesOutBySmtpAndToSentItems() throws Exception {
		String[] user = user(702, "alice");
		// The answer of insertsend reports the mail as moved to folder 13.
		String answer = ok(user[0], "action=\"insertsend\"",
				mailRequest(user, 70201, "Mit Anhang", "eins.txt;zwei.txt", new String[] { "erster", "zweiter" }));
		assertTrue(answer.contains("UID:70201\nFOLDERID:13\n"), answer);

		Message sent = null;
		// GreenMail returns jakarta messages, so the whole text is parsed again into a javax.mail
		// Message; when several mails share the subject, the last one wins.
		for (jakarta.mail.internet.MimeMessage m : greenMail.getReceivedMessages()) {
			if ("Mit Anhang".equals(m.getSubject())) {
				sent = com.galvavo.lib.mail.Util.stringToMessage(GreenMailUtil.getWholeMessage(m));
			}
		}
		assertTrue(sent != null);
		// The sent date must lie within a minute of now, which shows that SENTDATE from the
		// request was used.
		assertTrue(Math.abs(sent.getSentDate().getTime() - System.currentTimeMillis()) < 60000, "" + sent.getSentDate());
		// Three parts: the text part and the two attachments checked below.
		assertEquals(3, ((Multipart) sent.getContent()).getCount());
		assertTrue(EMailUtil.getMessageText(sent, "text/plain", "").startsWith("Hallo Welt"));
		assertArrayEquals("erster".getBytes(), EMailUtil.getAttachment(sent, "eins.txt"));
		assertArrayEquals("zweiter".getBytes(), EMailUtil.getAttachment(sent, "zwei.txt"));

		String sentItems = list(user[0], 13);
		assertTrue(sentItems.contains("UID:70201\n") && sentItems.contains("ATTACHMENTNAMES:"
				+ URLEncoder.encode("eins.txt;zwei.txt", "UTF-8")), sentItems);
	}

	@Test
	void outboxIsSentAndMovedToSentItems() throws Exception {
		String[] user = user(711, "karl");
		// A plain insert only stores the mail in folder 12, as given in mailRequest; nothing is
		// sent yet.
		ok(user[0], "action=\"insert\"", mailRequest(user, 71101, "Aus dem Postausgang", "", new String[0]));
		assertTrue(list(user[0], 12).contains("UID:71101\n"));
		String answer = ok(user[0], "action=\"sendoutbox\"", "ACCOUNTID:" + user[1] + "\n");
		assertTrue(answer.contains("UID:71101\nFOLDERID:13\n"), answer);
		assertTrue(list(user[0], 13).contains("UID:71101\n"));
		boolean received = false;
		for (jakarta.mail.internet.MimeMessage m : greenMail.getReceivedMessages()) {
			// Scans every received message, since other tests also deliver to GreenMail.
			received |= "Aus dem Postausgang".equals(m.getSubject());
		}
		assertTrue(received);
	}

	@Test
	void fetchStoresNewMailsInTheInboxOnce() throws Exception {
		String[] user = user(703, "bob");
		// This mail is delivered first but fetched with an account id that does not belong to the
		// user.
		GreenMailUtil.sendTextEmail(user[2], "sender@localhost", "Fremd", "Text", smtp);
		ok(user[0], "action=\"triggerfetch\"", "ACCOUNTID:9999\n"); // not the user's account: nothing is fetched
		assertFalse(list(user[0], 11).contains("BEGIN:VEMAIL"));
		String uid = fetched(user, "Abholen", "Text zum Abholen");
		// A second fetch of the same account must not store the mail again.
		ok(user[0], "action=\"triggerfetch\"", "ACCOUNTID:" + user[1] + "\n");
		String inbox = list(user[0], 11);
		// The first and last positions of the UID being equal means it appears exactly once;
		// fetched() has already asserted that it is present.
		assertEquals(inbox.indexOf("UID:" + uid + "\n"), inbox.lastIndexOf("UID:" + uid + "\n"), inbox);
		assertTrue(inbox.contains("FOLDERID:11\n") && inbox.contains("MFROM:" + URLEncoder.encode("sender@localhost", "UTF-8")),
				inbox);
	}

	@Test
	void listTakesOwnerFolderAndTimeRange() throws Exception {
		String[] user = user(704, "dora");
		String uid = fetched(user, "Liste", "Text");
		String inbox = list(user[0], 11);
		// A fetched mail's listing names its attachment and carries a CONTENTID.
		assertTrue(inbox.contains("ATTACHMENTNAMES:anhang.bin\n") && inbox.contains("\nCONTENTID:"), inbox);
		// SENTDATE is yyyyMMddHHmmss, so it is compared as a number with the start of the year
		// 2000.
		assertTrue(Long.parseLong(Util.getVTagValue(inbox, "SENTDATE")) > 20000101000000L, inbox);
		assertFalse(list(user[0], 13).contains("UID:" + uid));
		// An upper bound at the year 2000 excludes a mail sent now, so the time range filters.
		assertFalse(ok(user[0], "action=\"readsince\" since=\"0\" until=\"20000101000000\" preferredtype=\"text/plain\"",
				"FOLDERID:11\n").contains("BEGIN:VEMAIL"));
		// Another user's session must not see this mail in its own inbox.
		assertFalse(list(user(705, "emil")[0], 11).contains("UID:" + uid));
	}

	@Test
	void bodyIsReadFromTheStoredText() throws Exception {
		String[] user = user(706, "fritz");
		String uid = fetched(user, "Koerper", "Der Text der Nachricht");
		// BODYTEXT comes back URL-encoded; it is trimmed because trailing line breaks may surround
		// the stored text.
		String body = ok(user[0], "action=\"readbody\" actioninfo=\"text/plain\"", "UID:" + uid + "\n");
		assertEquals("Der Text der Nachricht", URLDecoder.decode(Util.getVTagValue(body, "BODYTEXT"), "UTF-8").trim());
		assertEquals("text/plain", Util.getVTagValue(body, "CONTENTTYPE"));
	}

	@Test
	void attachmentIsReadFromTheSource() throws Exception {
		String[] user = user(707, "gerd");
		String uid = fetched(user, "Anhang lesen", "Text");
		// The attachment is asked for by mail UID and URL-encoded file name, and the answer
		// carries it in Base64.
		String answer = ok(user[0], "action=\"readattachment\"",
				"UID:" + uid + "\nATTACHMENTNAME:" + URLEncoder.encode("anhang.bin", "UTF-8") + "\n");
		assertArrayEquals("Anhang-Daten".getBytes(), Base64.getDecoder().decode(Util.getVTagValue(answer, "ATTACHMENT")));
		assertEquals("anhang.bin", Util.getVTagValue(answer, "ATTACHMENTFILENAME"));
	}

	@Test
	void moveChangesTheFolder() throws Exception {
		String[] user = user(708, "hans");
		String uid = fetched(user, "Verschieben", "Text");
		// With actioninfo folder, only FOLDERID is changed, moving the mail from 11 to 500.
		ok(user[0], "action=\"update\" actioninfo=\"folder\"", "UID:" + uid + "\nFOLDERID:500\n");
		assertFalse(list(user[0], 11).contains("UID:" + uid));
		assertTrue(list(user[0], 500).contains("UID:" + uid));
		// An update without actioninfo may carry a single field such as ISREAD.
		ok(user[0], "action=\"update\"", "UID:" + uid + "\nISREAD:true\n");
		assertTrue(list(user[0], 500).contains("ISREAD:true"));
		// the full form (EMailData action 200) with CONTENTTYPE and a new body
		ok(user[0], "action=\"update\"", mailRequest(user, Long.parseLong(uid), "Verschieben", "", new String[0])
				.replace("CONTENTTYPE:\n", "CONTENTTYPE:text/plain\n").replace("FOLDERID:12", "FOLDERID:500"));
		// The body read back starts with mailRequest's text, so the full update replaced the
		// fetched body.
		String body = ok(user[0], "action=\"readbody\" actioninfo=\"text/plain\"", "UID:" + uid + "\n");
		assertTrue(URLDecoder.decode(Util.getVTagValue(body, "BODYTEXT"), "UTF-8").startsWith("Hallo Welt"), body);
	}

	@Test
	void deleteMarksAndPurgeRemoves() throws Exception {
		String[] user = user(709, "ida");
		String uid = fetched(user, "Loeschen", "Text");
		// A delete only marks the mail: it leaves the listing, but its rows stay in the database.
		ok(user[0], "action=\"delete\"", "UID:" + uid + "\nACCOUNTID:" + user[1] + "\n");
		assertFalse(list(user[0], 11).contains("UID:" + uid));
		assertEquals(2, rows(uid)); // the mail and its one text body
		// Purges the marked mails. The loop then polls up to 100 times at 100 ms, about ten
		// seconds, because the rows may vanish after the answer arrives.
		ok(user[0], "action=\"delete\" actioninfo=\"marked\"", null);
		for (int i = 0; i < 100 && rows(uid) > 0; i++) {
			Thread.sleep(100);
		}
		assertEquals(0, rows(uid));
	}

	private static int rows(String uid) throws Exception {
		// Counts the mail's row in MAILINFOS plus its bodies in MAILBODYS, keyed by the same UID.
		return rows("MAILINFOS", "UID", uid) + rows("MAILBODYS", "MAILID", uid);
	}

	private static int rows(String table, String key, String uid) throws Exception {
		SqlSelect select = new SqlSelect(DBConnection.getInstance(), table, 1);
		select.addAndWhere(key, "=", uid);
		select.execute();
		ResultSet rs = select.getResultSet();
		// The rows are counted by stepping through the result set.
		int n = 0;
		while (rs.next()) {
			n++;
		}
		return n;
	}

	@Test
	void movingIntoSpamTeachesTheBayesFilter() throws Exception {
		String[] user = user(710, "jana");
		// The subject is one made-up word, so its count in the word table can only come from this
		// mail.
		String uid = fetched(user, "werber@localhost", "Zyxlernwort", "Werbung");
		// Folder 16 is the folder whose move the test expects to teach the Bayes filter; the
		// lesson is polled for about ten seconds.
		ok(user[0], "action=\"update\" actioninfo=\"folder\"", "UID:" + uid + "\nFOLDERID:16\n");
		BayesWord word = null;
		for (int i = 0; i < 100 && (word == null || word.spam < 1); i++) {
			Thread.sleep(100);
			// Looked up in lower case, as the filter stores words.
			word = word("zyxlernwort");
		}
		assertTrue(word != null && word.spam >= 1);
	}

	private static BayesWord word(String text) {
		// Searches the word list of a new BayesFilter(null) for an exact match and returns null
		// when the word is absent.
		for (Iterator it = new BayesFilter(null).getWordList().iterator(); it.hasNext();) {
			BayesWord word = (BayesWord) it.next();
			if (word.word.equals(text)) {
				return word;
			}
		}
		return null;
	}
}
