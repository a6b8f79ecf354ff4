package com.galvavo.alphaagent._main.dlg;

/**
 * Initialisiert Spaltenbreite.
 */
final class ColumnWidthInitializer implements Runnable {
	private PanelCategoryFilter panel;
ColumnWidthInitializer(PanelCategoryFilter panel) {
	super();
	this.panel = panel;
}
/**
 * Setzt die Spaltenbreiten der Tabelle.
 */
public final void run() {
	panel.setName("PanelCategoryFilter#initializeColumnWidth()");

	// diverse Spaltenbreiten ermitteln
	int w=panel.getSize().width;
	w=w-64-3;

	panel.table.getColumnModel().getColumn(0).setPreferredWidth(64);
	panel.table.getColumnModel().getColumn(1).setPreferredWidth(w);
}
}
