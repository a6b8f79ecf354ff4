/*
 * Drives the client's e-mail data classes end to end against the test AlphaServer and an
 * in-process GreenMail server. `start` runs once and prepares everything the tests share. It
 * starts SMTP and POP3, registers one mail user, stores a matching account through `ConfigData`
 * and points that account's stored port at the POP3 server. The tests then send mails by SMTP or
 * through `EMailData`, and fetch them with `SendReceive`. They check the stored result by
 * re-reading or by inspecting what GreenMail received. Each test uses its own subjects, because
 * `model` and `mails` are shared across tests and lookups match on subject.
 */
package com.galvavo.alphaagent.email;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galvavo.alphaagent._main.MainPane;
import com.galvavo.alphaserver.TestServer;
import com.galvavo.alphaserver.email.EMailAccountData;
import com.galvavo.alphaserver.email.EMailUtil;
import com.galvavo.lib.mail.Util;
import com.galvavo.lib.sql.DBConnection;
import com.galvavo.lib.sql.SqlUpdate;
import com.galvavo.libalphasi.RuntimeInfo;
import com.galvavo.libalphasi._main.MainController;
import com.galvavo.libalphasi._main.PluginDataset;
import com.galvavo.libalphasi._main.storage.StorageList;
import com.galvavo.libsi.util.Coder;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.internet.MimeMessage;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;

import javax.mail.Message;
import javax.mail.Multipart;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The e-mail jobs through the client's EMailData, ConfigData and SignatureData against the AlphaServer and
 * GreenMail (SMTP on 127.0.0.1:25, POP3 on a free port written into the account).
 */
class EMailDataTest {
	/**
	 * Serves as GreenMail login, account address and password owner, so the account built in
	 * `start` authenticates against the user set up there.
	 */
	private static final String ADDRESS = "admin@mail.example";
	private static GreenMail greenMail;
	private static ServerSetup smtp;
	private static StorageList storage;
	/**
	 * The one account every test sends and fetches with; its `lUId` is filled in by the insert in
	 * `start` and used as the mail's account id.
	 */
	private static ConfigDataset account;
	private static EMailTableModel model;
	/**
	 * The list shared by all tests; `send` and `SendReceive` both add to it, so it accumulates
	 * mails from earlier tests.
	 */
	private static EMailData mails;

	@BeforeAll
	static void start() throws Exception {
		// Getting the controller logs in as the administrator first, so the storage list talks to
		// the server with a valid session.
		storage = TestServer.controller().getStorageList();
		int pop3Port = 21210;
		while (!free(pop3Port)) {
			pop3Port++;
		}
		// SMTP stays on the fixed port 25, unlike POP3.
		smtp = new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP);
		greenMail = new GreenMail(new ServerSetup[] { smtp, new ServerSetup(pop3Port, "127.0.0.1", ServerSetup.PROTOCOL_POP3) });
		greenMail.start();
		greenMail.setUser(ADDRESS, ADDRESS, "secret");

		account = new ConfigDataset(); // as the account dialog fills it
		account.strAccountName = "Büro";
		account.strEMail = ADDRESS;
		account.strPOP3Host = account.strSMTPHost = "127.0.0.1";
		account.strPOP3User = account.strSMTPUser = ADDRESS;
		Coder coder = new Coder();
		// Zipping is switched off before encoding, and the key is built from the address, for the
		// stored POP3 and SMTP passwords.
		coder.setZip(false);
		account.strPOP3Password = account.strSMTPPassword =
				new String(coder.encode("secret".getBytes(), (ADDRESS + "-nOiTnEtXeWp").getBytes()));
		account.fServerauth = true;
		ConfigData accounts = new ConfigData(storage);
		accounts.insert(account);
		// Waits for the insert to be answered, so `account.lUId` is set before the update below
		// filters on it.
		accounts.waitForEmptyStorageList(storage, 10);
		// the dialog always sends PORT:110
		SqlUpdate port = new SqlUpdate(DBConnection.getInstance(), "MAILCONFIGS", 1);
		// Writes the free POP3 port straight into the account's database row, keyed by the id the
		// insert produced.
		port.addField("PORT", pop3Port);
		port.addAndWhere("UID", "=", account.lUId);
		port.execute();
		port.commit();
		// These account reads come after the port update, so the account data they load carries
		// the POP3 port that GreenMail listens on.
		EMailAccountData.getInstance().getMailAccounts(1);
		EMailAccountData.getInstance().refresh(1);
		// One table model and its data list serve as the mail view for all tests.
		model = new EMailTableModel(null);
		mails = model.getEMailData();
	}

	private static boolean free(int port) {
		try {
			new ServerSocket(port, 1, InetAddress.getByName("127.0.0.1")).close();
			return true;
		} catch (java.io.IOException used) {
			return false;
		}
	}

	@AfterAll
	static void stop() {
		greenMail.stop();
	}

	/** A mail with an attachment delivered to the account and fetched by Senden/Empfangen of the account. */
	private static EMailDataset received(String subject) throws Exception {
		// GreenMail takes this mail by SMTP and stores it for `ADDRESS`, so the following POP3
		// fetch of the account finds it.
		GreenMailUtil.sendAttachmentEmail(ADDRESS, "sender@mail.example", subject, "Hallo Welt", "Anhang-Daten".getBytes(),
				"application/octet-stream", "anhang+1.bin", "Anhang", smtp);
		// Runs one send/receive round of the account to completion before the list is searched.
		new SendReceive(model, account, true, true, true).doIt();
		return withSubject(mails, subject, 11);
	}

	/**
	 * Linear search for the first mail matching both subject and folder id; returns null when none
	 * does.
	 */
	private static EMailDataset withSubject(EMailData data, String subject, long folderId) {
		for (int i = 0; i < data.size(); i++) {
			if (subject.equals(data.edElementAt(i).strSubject) && data.edElementAt(i).lFolderId == folderId) {
				return data.edElementAt(i);
			}
		}
		return null;
	}

	/** The mail as GreenMail received it by SMTP. */
	private static Message sent(String subject) throws Exception {
		for (MimeMessage m : greenMail.getReceivedMessages()) {
			if (subject.equals(m.getSubject())) {
				// Re-parses the raw message into a `javax.mail` `Message`, the type that
				// `EMailUtil.getAttachment` and the part count in the tests are given.
				return Util.stringToMessage(GreenMailUtil.getWholeMessage(m));
			}
		}
		return null;
	}

	/** A new mail as EMailEditFrame fills it on "Senden". */
	private static EMailDataset newMail(String subject, String to) {
		EMailDataset mail = new EMailDataset();
		mail.lAccountId = account.lUId;
		mail.strFrom = account.strEMail;
		mail.strTo = to;
		mail.strSubject = subject;
		mail.strBody = "Text der Nachricht";
		// New mails start in folder 12; the send test expects them in folder 13 afterwards.
		mail.lFolderId = 12;
		return mail;
	}

	/** As EMailPanel.sendEMail: the mail is in the list before the answer comes. */
	private static void send(EMailDataset mail) {
		// The mail is listed before `sendMail`, so the answer from the server finds it in `mails`.
		mails.addElement(mail);
		mails.sendMail(mail);
		// Waits with a limit of 30 until the send request has been answered, so the mail's folder
		// and GreenMail's inbox can be checked.
		mails.waitForEmptyStorageList(storage, 30);
	}

	@Test
	void accountFromTheOptionsDialogIsReadBackAndValid() {
		ConfigData accounts = new ConfigData(storage);
		// A fresh `ConfigData` reads all accounts back from the server instead of reusing the one
		// filled in `start`.
		assertTrue(accounts.readAll());
		ConfigDataset read = accounts.cdElementWithId(account.lUId);
		assertEquals("Büro", read.strAccountName);
		assertEquals(ADDRESS, read.strEMail);
		assertEquals(account.strSMTPPassword, read.strSMTPPassword);
		// An empty string from `validateDataset` means the account passes validation.
		assertEquals("", accounts.validateDataset(account.lUId));
	}

	@Test
	void mailWithoutRecipientOrAccountIsRefused() {
		EMailDataset mail = newMail("Ohne Empfänger", "");
		// An empty `To` field yields the invalid-address message rather than an empty string.
		assertEquals("Die angegebene Zieladresse ist keine gültige EMail Adresse!", mails.validateDataset(mail));
		// Id 4711 is not the account inserted in `start`; validating it yields the message asking
		// for an account.
		assertEquals("Bitte legen Sie ein E-Mail gültiges Konto an.", new ConfigData(storage).validateDataset(4711));
	}

	@Test
	void newMailWithTwoAttachmentsIsSentAndFiledAsSent() throws Exception {
		EMailDataset mail = newMail("Zwei Anlagen", "bob@mail.example");
		mail.strAttachmentnames = new String[] { "eins.txt", "zwei.txt" };
		mail.attachmentData = new byte[][] { "erste".getBytes(), "zweite".getBytes() };
		send(mail);
		// After sending, `sendMail` has moved the mail from folder 12 to 13.
		assertEquals(13, mail.lFolderId);
		Message sent = sent("Zwei Anlagen");
		// Three parts are expected: the body text plus one part for each of the two attachments.
		assertEquals(3, ((Multipart) sent.getContent()).getCount());
		assertArrayEquals("erste".getBytes(), EMailUtil.getAttachment(sent, "eins.txt"));
		assertArrayEquals("zweite".getBytes(), EMailUtil.getAttachment(sent, "zwei.txt"));
	}

	@Test
	void sendReceiveOfTheAccountFetchesIntoTheInbox() throws Exception {
		EMailDataset mail = received("Abholen");
		assertNotNull(mail);
		// The fetched mail lands in folder 11 and is tied to the account that fetched it.
		assertEquals(11, mail.lFolderId);
		assertEquals(account.lUId, mail.lAccountId);
		assertArrayEquals(new String[] { "anhang+1.bin" }, mail.getAttachmentnames());
	}

	@Test
	void receivedMailIsShownAnsweredAndForwardedWithItsAttachment() throws Exception {
		EMailDataset mail = received("Lesen");
		// Loads the body as HTML; `strBody` is only checked after this call.
		assertTrue(mails.readBody(mail, "text/html", true)); // preview and view frame
		assertTrue(mail.strBody.contains("Hallo Welt"));
		assertTrue(mails.getMailSource(mail.lUId).contains("Subject: Lesen"));
		// Fetches the first attachment's bytes into `attachmentData[0]`, which was not filled by
		// the list read.
		mails.readAttachment(mail, 0); // open or save the attachment
		assertArrayEquals("Anhang-Daten".getBytes(), mail.attachmentData[0]);

		// `clone(3)` yields a reply addressed to the original sender with "Re: " before the
		// subject; `clone(4)` is expected to give "Fw: " and to keep the attachment.
		EMailDataset reply = mail.clone(3); // as EMailPanel.replyOrForward and the edit frame
		assertEquals("sender@mail.example", reply.strTo);
		assertEquals("Re: Lesen", reply.strSubject);
		EMailDataset forward = mail.clone(4);
		forward.strTo = "carla@mail.example";
		// Account and sender are set on the forward by hand, as `newMail` does for a new mail,
		// before it can be sent.
		forward.lAccountId = account.lUId;
		forward.strFrom = account.strEMail;
		send(forward);
		// The forwarded mail must carry the original attachment's bytes under its original name.
		assertArrayEquals("Anhang-Daten".getBytes(), EMailUtil.getAttachment(sent("Fw: Lesen"), "anhang+1.bin"));
	}

	@Test
	void receivedMailIsMarkedMovedCopiedAndDeleted() throws Exception {
		EMailDataset mail = received("Ablegen");
		mail.setIsRead(true);
		// Each change is sent separately (read flag, label, move, copy), and all are awaited
		// together below.
		mails.updateIsRead(mail);
		mail.setLabel(2);
		mails.updateLabel(mail);
		model.moveEMails(new long[] { mail.lUId }, 500);
		model.copyEMails(new long[] { mail.lUId }, 501);
		mails.waitForEmptyStorageList(storage, 10);

		// A second model reads from the server, so the checks see stored state rather than the
		// in-memory objects changed above.
		EMailData read = new EMailTableModel(null).getEMailData();
		read.readMailsFromInbox(account.lUId, 0, true); // every folder of the account
		EMailDataset moved = withSubject(read, "Ablegen", 500);
		// The moved mail keeps its id in folder 500, while the copy in folder 501 is found by
		// subject and folder only.
		assertEquals(mail.lUId, moved.lUId);
		assertTrue(moved.isRead());
		assertEquals(2, moved.getLabel());
		EMailDataset copy = withSubject(read, "Ablegen", 501);
		read.readBody(copy, "text/html", true);
		assertTrue(copy.strBody.contains("Hallo Welt"));

		model.moveEMails(new long[] { mail.lUId }, 16); // Spam
		// The folder is set by hand and stored with `updateFolder`, then the mail is removed with
		// the `true` flag.
		mail.lFolderId = 14; // Loeschen
		mails.updateFolder(mail);
		mails.removeElementWithId(mail.lUId, true); // the trash emptied
		mails.waitForEmptyStorageList(storage, 10);
		EMailData after = new EMailTableModel(null).getEMailData();
		after.readMailsFromInbox(account.lUId, 0, true);
		// After removal no mail with that id is read back in any folder of the account.
		assertNull(after.edElementWithId(mail.lUId));
	}

	@Test
	void mailsFetchedAgainAreListedOnce() throws Exception {
		String[] subjects = { "Runde 1", "Runde 2", "Runde 3" }; // fetched in one round, in the same second
		for (String subject : subjects)
			GreenMailUtil.sendTextEmail(ADDRESS, "sender@mail.example", subject, "Hallo", smtp);
		new SendReceive(model, account, true, true, true).doIt();
		new SendReceive(model, account, true, true, true).doIt(); // the server answers them again
		for (String subject : subjects) {
			int listed = 0;
			// Counts every list entry with the subject; a second copy from the repeated round
			// would give 2 and fail the assertion.
			for (int i = 0; i < mails.size(); i++)
				listed += subject.equals(mails.edElementAt(i).strSubject) ? 1 : 0;
			assertEquals(1, listed, subject);
		}
	}

	@Test
	void signaturesAreReadBeforeThePastMonthsOfMail() throws Exception {
		// Inserted and stored before the plug-in starts, so only the plug-in's own first read can
		// bring it into its list.
		SignatureDataset signature = new SignatureDataset(); // made before the client was started again
		SignatureData made = new SignatureData(storage);
		made.insert(signature);
		made.waitForEmptyStorageList(storage, 10);
		String oldBase = RuntimeInfo.getBaseURL();
		// Points the base URL at `src/main/dist` under the `basedir` property, or under the
		// current directory when the property is not set, so `startup` and `readAsInit` resolve
		// files from there.
		RuntimeInfo.setBaseURL(new File(System.getProperty("basedir", "."), "src/main/dist").toURI().toString());
		MainController controller = TestServer.controller();
		EMailPlugin plugin = new EMailPlugin(); // loaded and started as MainController and MainPane do
		PluginDataset dataset = new PluginDataset();
		try {
			// Sets the private `alphaAgentPlugin` field directly, so the controller's plug-in list
			// holds this plug-in instance without loading a jar.
			Field loaded = PluginDataset.class.getDeclaredField("alphaAgentPlugin");
			loaded.setAccessible(true);
			loaded.set(dataset, plugin);
			controller.getPlugins().addElement(dataset);
			TestServer.readAsInit(controller);
			plugin.startup(new MainPane(TestServer.agent(), false), RuntimeInfo.getBaseURL() + "plugins/com.galvavo.alphaagent.email/");
			SignatureData read = ((EMailPanel) plugin.getComponent(1)).getSignatureData(); // its timer starts the first read
			// Polls every 50 ms, at most 400 times (about 20 s), until the plug-in's own read has
			// listed the signature.
			for (int i = 0; i < 400 && read.sdElementWithId(signature.lUId) == null; i++)
				Thread.sleep(50);
			assertNotNull(read.sdElementWithId(signature.lUId)); // the options dialog and "Einfügen > Signatur..."
		} finally {
			// Removing the plug-in and restoring the base URL keeps later tests from seeing
			// either.
			controller.getPlugins().removeElement(dataset);
			RuntimeInfo.setBaseURL(oldBase);
		}
	}

	@Test
	void signaturesAndTextBlocksAreKept() {
		SignatureData signatures = new SignatureData(storage);
		SignatureDataset signature = new SignatureDataset(); // as the options dialog's "Hinzufügen"
		signatures.addElement(signature);
		// The dataset is inserted while still empty and filled in afterwards; the `update` must
		// then store the name and text under the id the insert assigned.
		signatures.insert(signature);
		signatures.waitForEmptyStorageList(storage, 10); // the user types name and text
		signature.strSigName = "Gruß";
		// Umlauts, a line break and a percent sign must survive the server round trip unchanged.
		signature.strSigText = "Mit freundlichen Grüßen\n100% Büro";
		signatures.update(signature); // "Speichern"
		SignatureDataset block = new SignatureDataset(); // the text-block tab
		block.cType = 't';
		signatures.addElement(block);
		signatures.insert(block);
		signatures.waitForEmptyStorageList(storage, 10);

		SignatureData read = new SignatureData(storage);
		assertTrue(read.readAll());
		SignatureDataset stored = read.sdElementWithId(signature.lUId);
		assertEquals("Gruß", stored.strSigName);
		assertEquals("Mit freundlichen Grüßen\n100% Büro", stored.strSigText);
		// `cType` is never set on the signature, yet it must read back as 's', while the block
		// keeps the 't' set on it.
		assertEquals('s', stored.cType);
		assertEquals('t', read.sdElementWithId(block.lUId).cType);
		// Deletes through the read-back list, then reads everything again to prove the block is
		// gone on the server.
		read.removeWithId(block.lUId); // "Löschen"
		read.waitForEmptyStorageList(storage, 10);
		assertTrue(read.readAll());
		assertNull(read.sdElementWithId(block.lUId));
	}
}
