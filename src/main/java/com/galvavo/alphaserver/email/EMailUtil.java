package com.galvavo.alphaserver.email;

import com.galvavo.alphaserver.SessionDataset;
import com.galvavo.lib.sql.DBConnection;
import com.galvavo.lib.sql.SqlInsert;
import com.galvavo.lib.sql.SqlSelect;
import com.galvavo.libsi.util.Coder;
import com.galvavo.libsi.util.DateTime;
import com.galvavo.libsi.util.Tools;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;
import java.util.logging.Logger;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeUtility;

/**
 * Helpers of the e-mail plug-in: the stored mails' ids, storing a mail in the tables, reading its parts.
 */
public final class EMailUtil {
	private static final Logger log = Logger.getLogger(EMailUtil.class.getName());
	/** The server's key for the passwords it hands to JavaMail (see decodePassword). */
	static final String SERVER_KEY = "CODER_KEY_PLACEHOLDER";
	/** Prefix of the ids of mails the user wrote, so that fetching the same mail is not taken as known. */
	private static final String OUTGOING = "out:";

	/** Stored message id (account:id) and millis when stored. */
	private static final Map<String, Long> ids = new Hashtable<String, Long>();
	/** Message id without the account and millis when stored. */
	private static final Map<String, Long> plainIds = new Hashtable<String, Long>();

	private static final ThreadLocal<String> lastContentType = new ThreadLocal<String>();
	private static final ThreadLocal<String> lastFileName = new ThreadLocal<String>();
	private static final ThreadLocal<String> lastContentId = new ThreadLocal<String>();

	private EMailUtil() {
	}

	/** Loads the ids of all stored mails into the cache. */
	public static void readMessageIds(DBConnection db, long client) throws SQLException {
		SqlSelect select = new SqlSelect(db, "MAILINFOS", client);
		select.addAndWhere("DELETED", "=", "false");
		select.execute();
		ResultSet rs = select.getResultSet();
		while (rs.next()) {
			remember(rs.getString("MESSAGEID"), millis(rs.getString("DATE")));
		}
	}

	private static void remember(String messageId, long millis) {
		if (messageId == null) {
			return;
		}
		ids.put(messageId, Long.valueOf(millis));
		plainIds.put(messageId.substring(messageId.indexOf(':') + 1), Long.valueOf(millis));
	}

	/** Tells whether a mail with this id (from getMessageId(msg, account)) was stored. */
	public static boolean isMessageInDB(String messageId, long accountId) {
		return ids.containsKey(messageId);
	}

	/**
	 * The id of a mail: its Message-ID header, or a hash of its headers; with an account id, prefixed by it.
	 */
	public static String getMessageId(Message msg, String accountId) {
		String id = null;
		try {
			String[] header = msg.getHeader("Message-ID");
			if (header != null && header.length > 0) {
				id = header[0].trim();
			} else {
				id = "h" + Integer.toHexString((String.valueOf(msg.getSentDate()) + "|" + addresses(msg.getFrom())
						+ "|" + addresses(msg.getAllRecipients()) + "|" + msg.getSubject()).hashCode());
			}
		} catch (MessagingException e) {
			id = "h0";
		}
		if (id.length() > 200) {
			id = id.substring(0, 200);
		}
		return accountId == null ? id : accountId + ":" + id;
	}

	/** The millis when the mail of this id (with or without account) was stored, or now if unknown. */
	public static long getTimestampFromMail(String messageId) {
		Long millis = ids.get(messageId);
		if (millis == null) {
			millis = plainIds.get(messageId);
		}
		return millis == null ? System.currentTimeMillis() : millis.longValue();
	}

	/**
	 * Stores a mail: its row in MAILINFOS, a row in MAILBODYS per text part and its source in MAILSCOMPLETE.
	 */
	public static void storeMessageInDB(DBConnection db, Message msg, SessionDataset session,
			EMailAccountDataset account, long uid, long folderId, int spamPercent, String logPrefix)
			throws Exception {
		long client = session != null ? session.getClient() : 1;
		long owner = session != null ? session.getUserId() : account.getUserId();
		// the source first: writing an unsaved mail gives it its Message-ID
		ByteArrayOutputStream source = new ByteArrayOutputStream();
		msg.writeTo(source);
		String raw = new String(source.toByteArray(), "ISO-8859-1");
		boolean outgoing = folderId == 12 || folderId == 13 || folderId == 15;
		String messageId = (outgoing ? OUTGOING : "") + getMessageId(msg, "" + account.getUId());
		String now = DateTime.getTimestamp();
		Date sent = msg.getSentDate();
		String sentDate = sent == null ? now : new SimpleDateFormat("yyyyMMddHHmmss").format(sent);

		StringBuilder names = new StringBuilder();
		StringBuilder contentIds = new StringBuilder();
		Hashtable<String, String> texts = new Hashtable<String, String>();
		collectParts(msg, names, contentIds, texts);

		SqlInsert info = new SqlInsert(db, "MAILINFOS", client);
		info.addField("UID", uid);
		info.addField("ACCOUNTID", account.getUId());
		info.addField("MESSAGEID", messageId);
		info.addField("OWNERID", owner);
		info.addField("FOLDERID", folderId);
		info.addField("SENTDATE", sentDate);
		info.addField("RECEIVED", now);
		info.addField("DATE", outgoing ? sentDate : now);
		info.addField("MFROM", addresses(msg.getFrom()));
		info.addField("MTO", addresses(msg.getRecipients(Message.RecipientType.TO)));
		info.addField("CC", addresses(msg.getRecipients(Message.RecipientType.CC)));
		info.addField("BCC", addresses(msg.getRecipients(Message.RecipientType.BCC)));
		info.addField("XMAILER", cut(header(msg, "X-Mailer"), 100));
		info.addField("XPRIORITY", cut(header(msg, "X-Priority"), 1));
		info.addField("NOTIFYTO", cut(header(msg, "Disposition-Notification-To"), 60));
		info.addField("SUBJECT", encode(msg.getSubject() == null ? "" : msg.getSubject()));
		info.addField("ATTACHMENTNAMES", encode(names.toString()));
		info.addField("CONTENTIDS", encode(contentIds.toString()));
		info.addField("LABEL", 0);
		info.addField("ISREAD", String.valueOf(outgoing));
		info.addField("SPAM", spamPercent);
		info.addField("MAILSIZE", raw.length());
		info.addField("DELETED", "false");
		info.addField("TIMESTAMP", now);
		info.addField("CODE", "0");
		info.execute();

		for (Map.Entry<String, String> text : texts.entrySet()) {
			SqlInsert body = new SqlInsert(db, "MAILBODYS", client);
			body.addField("UID", Tools.getUniqueId());
			body.addField("MAILID", uid);
			body.addField("CONTENTTYPE", encode(text.getKey()));
			body.addField("BODYTEXT", encode(text.getValue()));
			body.addField("DELETED", "false");
			body.addField("CODE", "0");
			body.execute();
		}

		SqlInsert complete = new SqlInsert(db, "MAILSCOMPLETE", client);
		complete.addField("UID", uid);
		complete.addField("MAIL", encode(raw));
		complete.addField("DELETED", "false");
		complete.addField("CODE", "0");
		complete.execute();

		remember(messageId, System.currentTimeMillis());
		log.fine(logPrefix + "stored mail " + uid + " in folder " + folderId);
	}

	/** Collects the attachment names, content ids and the first text of each type (text/plain, text/html). */
	private static void collectParts(Part part, StringBuilder names, StringBuilder contentIds,
			Hashtable<String, String> texts) throws Exception {
		if (part.isMimeType("multipart/*")) {
			Multipart mp = (Multipart) part.getContent();
			for (int i = 0; i < mp.getCount(); i++) {
				collectParts(mp.getBodyPart(i), names, contentIds, texts);
			}
		} else if (isAttachment(part)) {
			if (names.length() > 0) {
				names.append(';');
			}
			names.append(fileName(part));
			String[] cid = part.getHeader("Content-ID");
			if (cid != null && cid.length > 0) {
				if (contentIds.length() > 0) {
					contentIds.append(';');
				}
				contentIds.append(cid[0]);
			}
		} else if (part.isMimeType("text/*")) {
			String type = new ContentType(part.getContentType()).getBaseType().toLowerCase();
			if (!texts.containsKey(type)) {
				texts.put(type, String.valueOf(part.getContent()));
			}
		}
	}

	private static boolean isAttachment(Part part) throws MessagingException {
		return part.getFileName() != null || Part.ATTACHMENT.equalsIgnoreCase(part.getDisposition());
	}

	private static String fileName(Part part) throws MessagingException, java.io.UnsupportedEncodingException {
		String name = part.getFileName();
		return name == null ? "" : decodeMime(name);
	}

	/**
	 * The text of the first part (not an attachment) whose type starts with contentTypePrefix, or null.
	 */
	public static String getMessageText(Message msg, String contentTypePrefix, String logPrefix) {
		try {
			return findText(msg, contentTypePrefix.toLowerCase());
		} catch (Exception e) {
			log.fine(logPrefix + " no text: " + e);
			return null;
		}
	}

	private static String findText(Part part, String prefix) throws Exception {
		if (part.isMimeType("multipart/*")) {
			Multipart mp = (Multipart) part.getContent();
			for (int i = 0; i < mp.getCount(); i++) {
				String text = findText(mp.getBodyPart(i), prefix);
				if (text != null) {
					return text;
				}
			}
			return null;
		}
		if (!isAttachment(part) && part.getContentType().toLowerCase().startsWith(prefix)) {
			lastContentType.set(part.getContentType());
			return String.valueOf(part.getContent());
		}
		return null;
	}

	/** The content type of the part getMessageText returned last. */
	public static String getMessageTextContentType(Object ignored) {
		String type = lastContentType.get();
		return type == null ? "text/plain" : type;
	}

	/** The bytes of the attachment of this name, or none. */
	public static byte[] getAttachment(Message msg, String name) throws Exception {
		lastFileName.set(null);
		lastContentId.set(null);
		Part part = findAttachment(msg, name);
		if (part == null) {
			return new byte[0];
		}
		lastFileName.set(fileName(part));
		String[] cid = part.getHeader("Content-ID");
		lastContentId.set(cid != null && cid.length > 0 ? cid[0] : null);
		InputStream in = part.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	private static Part findAttachment(Part part, String name) throws Exception {
		if (part.isMimeType("multipart/*")) {
			Multipart mp = (Multipart) part.getContent();
			for (int i = 0; i < mp.getCount(); i++) {
				Part found = findAttachment(mp.getBodyPart(i), name);
				if (found != null) {
					return found;
				}
			}
			return null;
		}
		return isAttachment(part) && fileName(part).equals(name) ? part : null;
	}

	public static String getLastAttachmentFileName() {
		return lastFileName.get();
	}

	public static String getLastContentId() {
		return lastContentId.get();
	}

	/** Decodes MIME encoded words (subjects, addresses, file names). */
	public static String decodeMime(String text) throws java.io.UnsupportedEncodingException {
		return MimeUtility.decodeText(text);
	}

	/** Decodes a password encoded with the server key (see EMailAccountDataset). */
	public static String decodePassword(String password) {
		if (password == null || password.length() == 0) {
			return "";
		}
		return new String(new Coder(true, true, false).decode(password.getBytes(), SERVER_KEY.getBytes()));
	}

	/** Encodes a password with the server key. */
	static String encodePassword(String password) {
		if (password == null || password.length() == 0) {
			return "";
		}
		return new String(new Coder(true, true, false).encode(password.getBytes(), SERVER_KEY.getBytes()));
	}

	private static String addresses(Address[] addresses) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; addresses != null && i < addresses.length; i++) {
			if (i > 0) {
				sb.append(';');
			}
			sb.append(addresses[i].toString());
		}
		return sb.toString();
	}

	private static String header(Message msg, String name) throws MessagingException {
		String[] values = msg.getHeader(name);
		return values == null || values.length == 0 ? "" : values[0];
	}

	private static long millis(String timestamp) {
		try {
			return new SimpleDateFormat("yyyyMMddHHmmss").parse(timestamp).getTime();
		} catch (Exception e) {
			return System.currentTimeMillis();
		}
	}

	private static String cut(String s, int length) {
		return s.length() > length ? s.substring(0, length) : s;
	}

	private static String encode(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}
}
