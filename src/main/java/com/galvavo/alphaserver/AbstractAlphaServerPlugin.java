package com.galvavo.alphaserver;

import com.galvavo.lib.sql.DBConnection;

import java.net.Socket;

/**
 * Base of every server plug-in. The server makes one instance per request, sets thread, pds and lineData,
 * then calls activate() and deactivate().
 */
public abstract class AbstractAlphaServerPlugin {
	/** The connection thread serving this request. */
	protected AlphaServerThread thread;
	/** The request's tag. */
	protected PluginDataset pds;
	/** The request block, from the tag line to the closing tag. */
	protected String lineData;
	protected long lPid;
	protected DBConnection dbcon;

	public abstract String getVersion();

	public abstract String getPluginName();

	/**
	 * Serves a request.
	 *
	 * @return the answer lines for the client
	 */
	public abstract String activate(Socket socket, String request);

	public abstract void deactivate();

	/** Creates or upgrades the plug-in's tables. */
	public abstract void setup();

	public long setPId(String pid) {
		lPid = (pid == null || pid.length() == 0) ? 0 : Long.parseLong(pid);
		return lPid;
	}

	public long getPId() {
		return lPid;
	}

	/** Retrieves the configuration data; the plug-ins keep theirs in the PropertyStore. */
	protected void getPluginProperties() {
	}

	/** Retrieves the data storage layer. */
	protected void init() {
		if (dbcon == null) {
			dbcon = DBConnection.getInstance();
		}
	}

	public DBConnection getConnection() {
		init();
		return dbcon;
	}

	protected void resetConnection() {
		getConnection().resetConnection();
	}

	protected String generateOkResponse(String data) {
		return "<" + pds.getTag() + " pid=\"" + lPid + "\" result=\"OK\">\n" + data + "</" + pds.getTag() + ">\n";
	}

	protected String generateErrResponse(String message) {
		return "<" + pds.getTag() + " pid=\"" + lPid + "\" result=\"ERR\" message=\"" + message + "\" />\n";
	}

	/**
	 * Maps the action of a request to the operation number the plug-ins switch on.
	 */
	public static class Operation {
		private static final String[] ACTIONS = { "read", "readnew", "check", "update", "delete", "insert" };
		/** The e-mail plug-in's actions, from 16 on. */
		private static final String[] MAIL_ACTIONS = { "readsince", "readattachment", "readbody", "insertsend",
				"triggerfetch", "sendoutbox", "attachment" };

		/** Returns the operation of action, or -1 if it is unknown. */
		public static int get(String action) {
			if (action == null) {
				return -1;
			}
			for (int i = 0; i < ACTIONS.length; i++) {
				if (ACTIONS[i].equalsIgnoreCase(action)) {
					return i;
				}
			}
			if (action.equalsIgnoreCase("readall")) {
				return 99;
			}
			for (int i = 0; i < MAIL_ACTIONS.length; i++) {
				if (MAIL_ACTIONS[i].equalsIgnoreCase(action)) {
					return 16 + i;
				}
			}
			if (action.toLowerCase().startsWith("signature")) {
				return 24;
			}
			if (action.equalsIgnoreCase("informuser")) {
				return 26;
			}
			return -1;
		}
	}
}
