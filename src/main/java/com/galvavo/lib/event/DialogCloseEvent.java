package com.galvavo.lib.event;

import java.util.EventObject;

/**
 * Tells the listeners of a dialog how it was closed and what it hands on.
 */
public class DialogCloseEvent extends EventObject {
	public final static int CLOSE_CANCEL = 0;
	public final static int CLOSE_OK = 1;

	private int action;
	private Object owner;
	private Object object;

	/**
	 * @param action CLOSE_OK or CLOSE_CANCEL
	 * @param source the dialog
	 * @param owner  the component that opened the dialog
	 * @param object the result of the dialog
	 */
	public DialogCloseEvent(int action, Object source, Object owner, Object object) {
		super(source);
		this.action = action;
		this.owner = owner;
		this.object = object;
	}

	public int getAction() {
		return action;
	}

	public Object getOwner() {
		return owner;
	}

	public Object getObject() {
		return object;
	}
}
