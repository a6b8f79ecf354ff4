package com.galvavo.alphaagent.email;

import java.awt.event.MouseEvent;

/**
 * EMailTable : Oeffnen des Kontext-Menues
 */
final class TableContextMenuTask implements Runnable {
	private EMailTable table;
	private final MouseEvent e;
	
	TableContextMenuTask(EMailTable table, MouseEvent e) {
		this.table = table;
		this.e = e;
	}
	
	public final void run() {
		table.setName("EMailTable#mouseClicked(.)");
		table.emailPanel.showContextMenu(table.getLastSelectedUIds(), e.getX(), e.getY());
	}
}
