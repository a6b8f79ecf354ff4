package com.galvavo.alphaagent._main.dlg;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Wählt alle Kategorien aus.
 */
final class SelectAllListener implements ActionListener
{
	private PanelCategoryFilter filter;
SelectAllListener(PanelCategoryFilter filter)
{
	super();
	this.filter = filter;
}
/**
 * @param arg1 java.awt.event.ActionEvent
 */
public final void actionPerformed(ActionEvent arg1)
{
	for(int i=0;i<64;i++) filter.tableModel.setValueAt(Boolean.TRUE,i,0);
	filter.tableModel.fireTableDataChanged();
}
}
