package com.galvavo.alphaserver;

import java.util.Vector;

/**
 * The sessions of the logged-in clients. They live in memory only.
 */
public class Sessions {
	private static final Sessions instance = new Sessions();
	private Vector<SessionDataset> sessions = new Vector<SessionDataset>();

	public static Sessions getInstance() {
		return instance;
	}

	public Vector<SessionDataset> getSessions() {
		return sessions;
	}

	public synchronized void add(SessionDataset session) {
		sessions.addElement(session);
	}

	/** Returns the session of sid, or null. */
	public synchronized SessionDataset get(String sid) {
		for (SessionDataset session : sessions) {
			if (session.getSid().equals(sid)) {
				return session;
			}
		}
		return null;
	}

	public synchronized void remove(String sid) {
		SessionDataset session = get(sid);
		if (session != null) {
			sessions.removeElement(session);
		}
	}
}
