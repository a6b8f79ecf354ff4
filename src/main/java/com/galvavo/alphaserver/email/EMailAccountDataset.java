package com.galvavo.alphaserver.email;

import com.galvavo.libsi.util.Coder;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * One e-mail account of a user (a row of MAILCONFIGS).
 */
public class EMailAccountDataset {
	/** The client encodes the passwords with the account's user name and this suffix as key. */
	private static final String CLIENT_KEY_SUFFIX = "-nOiTnEtXeWp";

	private long uid;
	private long userId;
	private String email;
	private String type;
	private String host;
	private int port;
	private String user;
	private String popPassword;
	private String smtpHost;
	private String smtpUser;
	private String smtpPassword;
	private boolean savePassword;
	private boolean serverAuth;
	private boolean leaveOnServer;
	private boolean spamfilter;
	private int deleteDelay;
	private int fetchGap;
	private long lastFetchTime;

	EMailAccountDataset(ResultSet rs) throws SQLException {
		set(rs);
	}

	/** Takes the values of a row (the last fetch time stays). */
	void set(ResultSet rs) throws SQLException {
		uid = rs.getLong("UID");
		userId = rs.getLong("USERID");
		email = value(rs.getString("EMAIL"));
		type = rs.getString("TYPE") == null || rs.getString("TYPE").length() == 0 ? "POP3" : rs.getString("TYPE");
		host = value(rs.getString("HOST"));
		port = rs.getInt("PORT") == 0 ? 110 : rs.getInt("PORT");
		user = value(rs.getString("USER"));
		popPassword = serverForm(rs.getString("PASSWORD"), user);
		smtpHost = value(rs.getString("SMTPHOST"));
		smtpUser = value(rs.getString("SMTPUSER"));
		smtpPassword = serverForm(rs.getString("SMTPPASSWORD"), smtpUser);
		savePassword = rs.getBoolean("SAVEPW");
		serverAuth = rs.getBoolean("SERVERAUTH");
		leaveOnServer = rs.getBoolean("LEAVEONSERVER");
		spamfilter = rs.getBoolean("SPAMFILTER");
		deleteDelay = rs.getInt("DELETEDELAY");
		fetchGap = rs.getInt("FETCHGAP");
	}

	private static String value(String s) {
		return s == null ? "" : s;
	}

	/**
	 * The client's form of a password (keyed with the user name) turned into the server's form, which
	 * EMailUtil.decodePassword reads.
	 */
	private static String serverForm(String clientForm, String user) {
		if (clientForm == null || clientForm.length() == 0) {
			return "";
		}
		try {
			String plain = new String(new Coder(true, true, false).decode(clientForm.getBytes(),
					(user + CLIENT_KEY_SUFFIX).getBytes()));
			return EMailUtil.encodePassword(plain);
		} catch (RuntimeException e) {
			return "";
		}
	}

	public long getUId() {
		return uid;
	}

	public long getUserId() {
		return userId;
	}

	public String getEMail() {
		return email;
	}

	public String getType() {
		return type;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getUser() {
		return user;
	}

	/** The POP3 password in the server's form (EMailUtil.decodePassword). */
	public String getPopPassword() {
		return popPassword;
	}

	public String getSMTPHost() {
		return smtpHost;
	}

	public String getSMTPUser() {
		return smtpUser;
	}

	/** The SMTP password in the server's form (EMailUtil.decodePassword). */
	public String getSMTPPassword() {
		return smtpPassword;
	}

	public boolean isSavePassword() {
		return savePassword;
	}

	public boolean isServerAuth() {
		return serverAuth;
	}

	public boolean isLeaveOnServer() {
		return leaveOnServer;
	}

	public boolean isSpamfilter() {
		return spamfilter;
	}

	/** Days a fetched mail stays on the server when it is left there (0: for ever). */
	public int getDeleteDelay() {
		return deleteDelay;
	}

	/** Minutes between two fetches; 9999 means never. */
	public int getFetchGap() {
		return fetchGap;
	}

	public long getLastFetchTime() {
		return lastFetchTime;
	}

	public void setLastFetchTime(long millis) {
		lastFetchTime = millis;
	}
}
