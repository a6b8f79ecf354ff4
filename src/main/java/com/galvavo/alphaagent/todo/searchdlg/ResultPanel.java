package com.galvavo.alphaagent.todo.searchdlg;

import com.galvavo.alphaagent.todo.ToDoPanel;
import com.galvavo.alphaagent.todo.ToDoRenderer;
import com.galvavo.libalphasi._main.data.PropertyData;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.SwingUtilities;

/**
 * Panel zur Anzeige der Suchergebnisse.
 */
public class ResultPanel extends JPanel {
	
	/** Anzahl Tablefelder */
	public static final int NUM_FIELDS = 6;
	
	/** ToDo Panel */
	ToDoPanel toDoPanel;
	
	/** Tabellenmodell */
	private ResultTableModel tableModel;
	
	/** Tabelle */
	JTable table;
	
	/** Spaltennamen */
	final String[] columnNames = {"..", "P.", "Beschreibung", "Fertig bis"};
	
	/** Eintraege */
	Object[][] rows                   = new Object[0][];
	
	/**
	 * Erzeugt ein Objekt.
	 * 
	 * @param toDoPanel ToDo Panel
	 */
	public ResultPanel(ToDoPanel toDoPanel) {
		super(new BorderLayout());
		
		this.toDoPanel = toDoPanel;
		
		this.tableModel = new ResultTableModel(this);
		this.table = new ResultTable(this, this.tableModel);
		this.table.setDefaultRenderer(Object.class, new DefaultTableCellRenderer()); // ToDoRenderer reads a ToDoTableModel
		this.table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.table.setPreferredSize(new Dimension(this.table.getPreferredSize().width, 240));
		
		JScrollPane scrollpane = new JScrollPane(this.table);
		scrollpane.setPreferredSize(new Dimension(scrollpane.getPreferredSize().width, 260));
		add(scrollpane, BorderLayout.CENTER);
	}
	
	/**
	 * Setzt Tabellendaten
	 * 
	 * @param rows Tabellendaten
	 */
	public void setData(Object[][] rows) {
		this.rows = rows;
		this.tableModel.fireTableDataChanged();
		
		// Spaltenbreite korrigieren
		int labelWidth = getSize().width - 32 - 20 - 128 - 3;
		if(labelWidth < 0)
			labelWidth = 300;

		this.table.getColumnModel().getColumn(0).setPreferredWidth(32);
		this.table.getColumnModel().getColumn(1).setPreferredWidth(20);
		this.table.getColumnModel().getColumn(2).setPreferredWidth(labelWidth);
		this.table.getColumnModel().getColumn(3).setPreferredWidth(128);

		this.table.getColumnModel().getColumn(0).setWidth(32);
		this.table.getColumnModel().getColumn(1).setWidth(20);
		this.table.getColumnModel().getColumn(2).setWidth(labelWidth);
		this.table.getColumnModel().getColumn(3).setWidth(128);

		try {
			SwingUtilities.invokeLater(new ColumnWidthUpdater(this));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		this.table.repaint();
	}
}
