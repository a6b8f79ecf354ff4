package com.galvavo.alphaagent._main.util;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;

final class ColumnWidthListener extends MouseAdapter implements TableColumnModelListener {

	private boolean columnResized = false;
	private JTableEx table;

	private ColumnWidthListener(JTableEx table, byte flags) {
		super();
		this.table = table;
	}

	public final void mousePressed(MouseEvent e) {
		columnResized = false;
	}

	public final void mouseReleased(MouseEvent e) {
		if (columnResized) {
			columnResized = false;
			table.saveColumnsWidth();
			table.initColumnsWidth();
		}
	}

	public final void columnAdded(TableColumnModelEvent tcme) {}

	public final void columnMoved(TableColumnModelEvent tcme) {}

	public final void columnRemoved(TableColumnModelEvent tcme) {}

	public final void columnSelectionChanged(ListSelectionEvent lse) {}

	public final void columnMarginChanged(ChangeEvent ce) {
		columnResized = true;
	}

	ColumnWidthListener(JTableEx table) {
		this(table, (byte) 0);
	}

} // ColumnWidthListener
