package com.galvavo.alphaagent._main.dlg;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Hebt die Auswahl aller Kategorien auf.
 */
final class ClearAllListener implements ActionListener
{
	private PanelCategoryFilter filter;
ClearAllListener(PanelCategoryFilter filter)
{
	super();
	this.filter = filter;
}
/**
 * @param arg1 java.awt.event.ActionEvent
 */
public final void actionPerformed(ActionEvent arg1)
{
	for(int i=0;i<64;i++) filter.tableModel.setValueAt(Boolean.FALSE,i,0);
	filter.tableModel.fireTableDataChanged();
}
}
