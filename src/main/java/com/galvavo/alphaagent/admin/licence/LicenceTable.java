package com.galvavo.alphaagent.admin.licence;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * Tabelle der Lizenzen der Plugins, in der Lizenzübersicht und in den Rechten eines Benutzers.
 */
public class LicenceTable extends JTable {

	public LicenceTable(TableModel tableModel, JPanel owner) {
		super(tableModel);
	}
}
