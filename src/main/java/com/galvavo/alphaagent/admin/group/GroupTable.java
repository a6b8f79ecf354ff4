/*
 * Table of groups that opens the group dialog for the selected row on a double click.
 */
package com.galvavo.alphaagent.admin.group;

import com.galvavo.alphaagent._main.util.JTableEx;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.table.TableModel;

/**
 * Tabelle für die Gruppen; ein Doppelklick öffnet den Gruppendialog.
 */
public class GroupTable extends JTableEx {

	public GroupTable(TableModel tableModel, final RegisterGroup registerGroup) {
		super(tableModel);
		addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				if (evt.getClickCount() == 2 && getSelectedRow() >= 0) {
					// Passes the view row index unchanged; a double click with no selected row is
					// ignored.
					registerGroup.groupAdminDlg(getSelectedRow());
				}
			}
		});
	}
}
