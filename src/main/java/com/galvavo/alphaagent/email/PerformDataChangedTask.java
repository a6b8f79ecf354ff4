package com.galvavo.alphaagent.email;

/**
 * Restauriert die Selektion nach einer Datenaenderung
 */
final class PerformDataChangedTask implements Runnable {
	private EMailPanel panel;
	
	PerformDataChangedTask(EMailPanel panel) {
		this.panel = panel;
	}
	
	public final void run() {
		panel.setName("EMailPanel#performDataChanged(.)");
		panel.table.restoreSelection();
	}
}
