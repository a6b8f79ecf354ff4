/*
 * Queues a ServerCopyComboSync, built with this listener, on the Swing event thread for every
 * action event, ignoring the event's contents.
 */
package com.galvavo.alphaagent.email.optionsdlg.accountdlg;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

final class GeneralActionListener implements ActionListener {
	/**
	 * Exposed so the queued task can reach the page through the listener.
	 */
	final RegisterGeneral registerGeneral;

	GeneralActionListener(RegisterGeneral registergeneral) {
		registerGeneral = registergeneral;
	}

	@Override
	public final void actionPerformed(ActionEvent actionevent) {
		try {
			SwingUtilities.invokeLater(new ServerCopyComboSync(this));
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}
}
