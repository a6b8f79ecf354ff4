package com.galvavo.alphaagent._main.util;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

final class ResultTable extends JTable implements MouseListener {

	private SimpleSearchDlg dialog;
	private AbstractTableModel tableModel;

	/**
	 * Erzeugt neues ResultTable-Objekt
	 *
	 * @param panel Referenz auf das ResultPanel
	 * @param model Referenz auf das TableModel
	 * @param dialog Referenz auf den Searchengine-Dialog
	 */
	public ResultTable(ResultPanel panel, AbstractTableModel model, SimpleSearchDlg dialog) {
		super(model);
		this.dialog = dialog;
		this.tableModel = model;
		addMouseListener(this);
	}

	public final void mouseEntered (MouseEvent e) {}
	public final void mouseExited (MouseEvent e) {}
	public final void mouseReleased (MouseEvent e) {}

	public final void mousePressed (MouseEvent e) {}

	/**
	 * Fuehrt die Aktion aus, die zum Bearbeiten der Ergebnisse
	 * erforderlich ist
	 *
	 * @param e Referenz auf ein MouseEvent-Objekt
	 */
	public final void mouseClicked (MouseEvent e) {
		int clickRow = getSelectedRow();
		if (clickRow < 0)
			return;
		//Bei Doppelklick die/das selektierte(n) Ergebnis(se) anzeigen
		if (e.getClickCount() == 2) {
			int[] selectedRows = getSelectedRows();
			long[] resultIDs = new long[selectedRows.length];
			// Die ID steht in der Spalte hinter der letzten sichtbaren Spalte
			for (int i = 0; i<selectedRows.length; i++)
				resultIDs[i] = Long.parseLong((String)tableModel.getValueAt(selectedRows[i], tableModel.getColumnCount()));
			dialog.showSelectedResults(resultIDs);
		}
		e.getModifiers();
	}

} // ResultTable
