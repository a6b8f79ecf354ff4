package com.galvavo.alphaagent._main.util;

import javax.swing.table.AbstractTableModel;

final class ResultTableModel extends AbstractTableModel {

	private ResultPanel panel;

	ResultTableModel(ResultPanel panel) {
		super();
		this.panel = panel;
	}

	public final String getColumnName(int columnIndex) {
		return panel.fieldNames[columnIndex].toString();
	}

	public final int getRowCount() {
		return panel.results.length;
	}

	public final int getColumnCount() {
		return panel.fieldNames.length;
	}

	public final Object getValueAt(int rowIndex, int columnIndex) {
		return panel.results[rowIndex][columnIndex];
	}

	public final boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}

	public final void setValueAt(Object value, int rowIndex, int columnIndex) {
		panel.results[rowIndex][columnIndex] = (String)value;
		fireTableCellUpdated(rowIndex, columnIndex);
	}

} // ResultTableModel
