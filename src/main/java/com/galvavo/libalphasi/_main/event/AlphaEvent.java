package com.galvavo.libalphasi._main.event;

public class AlphaEvent{

	public static int IS_SHUTDOWN_OK = 1;
	public static int DISPOSE = 2;
	public static int SHUTDOWN = 3;
	public static int SEARCH = 10;
	
	private int action;
	private Object object = null;
	private Object source = null;
	private long timestamp;

	public AlphaEvent(int action, Object source) {
		this(action, source, null);
	}

	public AlphaEvent(int action, Object source, Object object) {
	 	this.action = action;
	 	this.source = source;
	 	this.object = object;
		timestamp = System.currentTimeMillis();
	}

	public int getAction() {
		return action;
	}

	public Object getObject() {
		return object;
	}

	public Object getSource() {
		return source;
	}

	public long getTimestamp() {
		return timestamp;
	}
}
