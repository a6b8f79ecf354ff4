/*
 * Runs one toolbar command of the e-mail panel, chosen by the command string, mostly by passing
 * the table's currently selected mail ids to a panel method.
 */
package com.galvavo.alphaagent.email;

import com.galvavo.lib.swing.HighLightButton;

import java.awt.event.ActionEvent;

/**
 * Fuehrt die Aktionen der Toolbar aus
 */
final class ToolbarActionTask implements Runnable {
	private EMailPanel panel;
	private final String command;
	private final ActionEvent event;
		
	ToolbarActionTask(EMailPanel panel, String command, ActionEvent event) {
		this.panel = panel;
		this.command = command;
		this.event = event;
	}
	
	public final void run() {
		panel.setName("EMailPanel#actionPerformed(.)");
		
		// The selected ids are fetched once up front, even for commands that ignore them.
		long mailIds[] = panel.table.getSelectedUIds();
		if (command.equals("Hilfe")) {
			panel.mainPane.showHelp();
		} else if (command.equals("Neu")) {
			panel.newMail(null);
		} else if (command.equals("Senden/Empfangen") || command.equals("Senden/Empfangen")) {
			// For the send/receive button, a right press opens its context menu just below the
			// button and a left press does nothing; any other event id sends and receives for all
			// accounts.
			if (event.getID() == HighLightButton.EVT_RIGHT_BUTTON_PRESSED) {
				HighLightButton hlBut = (HighLightButton) event.getSource();
				panel.showContextMenuSendReceive(hlBut.getLocation().x, hlBut.getHeight() + 3);
				return;
			}
			if (event.getID() == HighLightButton.EVT_LEFT_BUTTON_PRESSED) {
				return;
			}
			panel.handleButtonSendReceiveAll();
		} else if (command.equals("Antworten")) {
			panel.replyMail(mailIds);
		} else if (command.equals("Allen antworten")) {
			panel.replyMailToAll(mailIds);
		} else if (command.equals("Weiterleiten")) {
			panel.forwardMail(mailIds);
		} else if (command.equals("Suchen")) {
			panel.callSearchDlg();
		} else if (command.equals("Drucken")) {
			panel.handleButtonPrint(mailIds);
		} else if (command.equals("Löschen")) {
			panel.deleteSelectedMails(mailIds);
		} else if (command.equals("Spam")) {
			// When the open folder already has id 16 the spam command only beeps; otherwise the
			// mails are moved to the folder with id 16.
			if (panel.selectedFolder.getFolderId() == 16L) {
				panel.getToolkit().beep();
			} else {
				panel.moveMailsToSpam(mailIds, 16L);
			}
		} else if (command.equals("E-Mail...")) {
			panel.handleButtonProps();
		}
	}
}
