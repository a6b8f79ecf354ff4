package com.galvavo.alphaagent.admin;

import javax.swing.JOptionPane;

/**
 * Shows a warning on activation of the admin module
 * if the number of active users exceeds the licensed maximum.
 */
final class UserLimitWarning implements Runnable {
	private AdminPanel panel;

	UserLimitWarning(AdminPanel panel) {
		this.panel = panel;
	}
	

	@Override
	public final void run() {
		panel.setName("AdminPanel#activate()");
	
		JOptionPane.showMessageDialog(panel.mainPane, "Die vorhandene Zahl an Benutzern überschreitet die durch die Lizenz erlaubte Anzahl von Benutzern!\nBitte deaktivieren oder löschen Sie einige Benutzer oder erwerben Sie die erforderliche Lizenz!");
	}
}
