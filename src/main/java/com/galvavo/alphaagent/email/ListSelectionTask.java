package com.galvavo.alphaagent.email;

/**
 * Zeigt die in der Tabelle markierte E-Mail in der Vorschau
 */
final class ListSelectionTask implements Runnable {
	private EMailPanel panel;

	ListSelectionTask(EMailPanel panel) {
		this.panel = panel;
	}

	public final void run() {
		panel.showPreview(panel.table.getSelectedUIds());
	}
}
