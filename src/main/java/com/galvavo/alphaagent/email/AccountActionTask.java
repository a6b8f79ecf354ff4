/*
 * Sends and receives for one mail account off the event dispatch thread, then clears the status
 * text.
 */
package com.galvavo.alphaagent.email;

import javax.swing.SwingUtilities;

/**
 * Senden/Empfangen fuer ein einzelnes E-Mail-Konto, in einem eigenen Thread
 */
final class AccountActionTask implements Runnable {
	private EMailContextMenuAction action;
	private final ConfigDataset cds;

	AccountActionTask(EMailContextMenuAction action, ConfigDataset cds) {
		this.action = action;
		this.cds = cds;
	}

	public final void run() {
		// Called on the event thread, it starts itself again on a new thread and returns, so the
		// blocking SendReceive never holds up the UI.
		if (SwingUtilities.isEventDispatchThread()) {
			new Thread(this, "EMailPanel#AccountActionTask").start();
			return;
		}
		// send, receive and receiveAll are all true, so the account is fetched even if it is not
		// set for automatic fetching.
		new SendReceive(action.panel.tableModel, cds, true, true, true).doIt();
		action.panel.statusPanel.setText("");
	}
}
