package com.galvavo.alphaagent.email;

/**
 * Restauriert die vorherige Selektion
 */
final class RestoreSelectionTask implements Runnable {
	private EMailTable table;
	
	RestoreSelectionTask(EMailTable table) {
		this.table = table;
	}
	
	public final void run() {
		table.setName("EMailTable#setFolder()");
		table.restoreSelection();
	}
}
