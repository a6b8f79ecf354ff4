package com.galvavo.alphaagent.email;

/**
 * Setzt die Breite der Tabelle
 */
final class SetTableWidthTask implements Runnable {
	private EMailPanel panel;
	
	SetTableWidthTask(EMailPanel panel) {
		this.panel = panel;
	}
	
	public final void run() {
		panel.setName("EMailPanel#setBounds(..)");
		panel.table.setTableWidth(panel.tableScroll.getWidth());
	}
}
