/*
 * Shows search hits in a single-selection table inside a scroll pane about 240 pixels high. The
 * table model and the table both receive this panel. setData swaps in a new rows array, tells the
 * model that all data changed, and repaints.
 */
package com.galvavo.alphaagent.address.searchdlg;

import com.galvavo.alphaagent.address.AddressPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

public class ResultPanel extends JPanel {
	/**
	 * Entries per row: SearchDlg fills the seven labelled columns and puts the dataset's uid at
	 * index 7.
	 */
	public static final int NUM_FIELDS = 8;

	final String[] columnNames = new String[] { 
			"Firma",
			"Nachname",
			"Vorname",
			"Straße",
			"Plz",
			"Ort",
			"EMail"
	};
	
	AddressPanel addressPanel;
	
	private ResultTableModel model;
	private JTable table;
	
	/**
	 * Starts as an empty array, so the table has no rows until the first setData.
	 */
	String[][] rows = new String[0][];

	public ResultPanel(AddressPanel addressPanel) {
		super(new BorderLayout());
		
		this.addressPanel = addressPanel;
		
		model = new ResultTableModel(this);

		// Create a new table instance
		table = new ResultTable(this, model);

		// Configure some of JTable's parameters
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		table.setPreferredScrollableViewportSize(new Dimension(table.getPreferredScrollableViewportSize().width, 240));

		JScrollPane scrollPane = new JScrollPane(table);
		scrollPane.setPreferredSize(new Dimension(scrollPane.getPreferredSize().width, 260));
		
	    add(scrollPane, BorderLayout.CENTER);
	}

    public void setData(String[][] rows) {
    	this.rows = rows;
        model.fireTableDataChanged();
        table.repaint();
    }
}
