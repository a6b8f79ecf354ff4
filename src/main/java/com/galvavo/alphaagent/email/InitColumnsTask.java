package com.galvavo.alphaagent.email;

/**
 * Initialisiert die Spaltenbreiten
 */
final class InitColumnsTask implements Runnable {
	private EMailPanel panel;
	
	InitColumnsTask(EMailPanel panel) {
		this.panel = panel;
	}
	
	public final void run() {
		panel.setName("EMailPanel#EMailPanel(..) 2");

		if (panel.table.getColumnCount() != 4) {
			throw new RuntimeException("Wrong ColumnCount!");
		}
		
		int[] cw = new int[4];
		cw[0] = 20;
		cw[1] = 180;
		cw[3] = 122;
		cw[2] += panel.tableScroll.getWidth() - 320;
		panel.table.initColumnsInfos("email", "ColumnsWidth", cw, 2);
		panel.table.initColumnsWidth();
	}
}
