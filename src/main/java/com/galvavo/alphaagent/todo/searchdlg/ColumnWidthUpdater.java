package com.galvavo.alphaagent.todo.searchdlg;

/**
 * Spaltenbreite setzen.
 */
final class ColumnWidthUpdater implements Runnable {
	/** Panel */
	private ResultPanel panel;

	/**
	 * Erzeugt ein Objekt.
	 * 
	 * @param panel Ergebniss Panel
	 */
	ColumnWidthUpdater(ResultPanel panel) {
		this.panel = panel;
	}
	
	// implements Runnable
	//********************
	public final void run() {
		int labelWidth = this.panel.getSize().width - 32 - 20 - 128 - 3;
		if(labelWidth < 0)
			labelWidth = 300;

		this.panel.table.getColumnModel().getColumn(0).setPreferredWidth(32);
		this.panel.table.getColumnModel().getColumn(1).setPreferredWidth(20);
		this.panel.table.getColumnModel().getColumn(2).setPreferredWidth(labelWidth);
		this.panel.table.getColumnModel().getColumn(3).setPreferredWidth(128);

		this.panel.table.getColumnModel().getColumn(0).setWidth(32);
		this.panel.table.getColumnModel().getColumn(1).setWidth(20);
		this.panel.table.getColumnModel().getColumn(2).setWidth(labelWidth);
		this.panel.table.getColumnModel().getColumn(3).setWidth(128);

	}
}
