package com.galvavo.alphaserver;

/**
 * A logged-in client session.
 */
public class SessionDataset {
	public long lUserId;
	/** Login time. */
	public long lMillis;
	private String sid;
	private long client;
	private String dataVersionClient;

	public SessionDataset(String sid, long userId, long client, String dataVersionClient) {
		this.sid = sid;
		this.lUserId = userId;
		this.client = client;
		this.dataVersionClient = dataVersionClient;
		this.lMillis = System.currentTimeMillis();
	}

	public long getUserId() {
		return lUserId;
	}

	public String getSid() {
		return sid;
	}

	public long getClient() {
		return client;
	}

	/** The DATAVERSION the client sent at login, e.g. "4.0.00". */
	public String getDataVersionClient() {
		return dataVersionClient;
	}
}
