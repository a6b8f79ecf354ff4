package com.galvavo.alphaagent.calendar.searchdlg;

import com.galvavo.alphaagent.calendar.CalendarPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

public class ResultPanel extends JPanel
{
	public static final int NUM_FIELDS = 4;

	final String[] columnNames;
	
	Object[][] rows;

	CalendarPanel calendarPanel;
	
	JTable resultTable;
	private ResultTableModel tableModel;
	
	public ResultPanel(CalendarPanel calendarPanel)
	{
		super(new BorderLayout());

		columnNames = new String[NUM_FIELDS-1];
		columnNames[0] = "P.";
		columnNames[1] = "Datum/Zeit";
		columnNames[2] = "Kurzbeschreibung";
		rows = new Object[0][0];

		this.calendarPanel = calendarPanel;
		tableModel = new ResultTableModel(this);
		resultTable = new ResultTable(this, tableModel);
		resultTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		resultTable.setPreferredSize( 
				new Dimension ( resultTable.getPreferredSize().width, 240 ) ); 

		JScrollPane resultPane = new JScrollPane( resultTable );
		resultPane.setPreferredSize( 
				new Dimension ( resultPane.getPreferredSize().width, 260 ) ); 
		this.add(resultPane, java.awt.BorderLayout.CENTER);

		adjustColumnWidths();
	}

	private void adjustColumnWidths()
	{
		int width = this.getSize().width;
		int columnWidth = width - 24 - 140 - 3;
		if (columnWidth < 0) columnWidth = 300;

		resultTable.getColumnModel().getColumn(0).setPreferredWidth(24);
		resultTable.getColumnModel().getColumn(1).setPreferredWidth(140);
		resultTable.getColumnModel().getColumn(2).setPreferredWidth(columnWidth);
		resultTable.getColumnModel().getColumn(0).setWidth(24);
		resultTable.getColumnModel().getColumn(1).setWidth(140);
		resultTable.getColumnModel().getColumn(2).setWidth(columnWidth);
		
		try
		{
			SwingUtilities.invokeLater(new ColumnWidthUpdater(this));
		} catch (Exception e1)
		{
				e1.printStackTrace();
		}
		
	}

	public void setData(Object[][] data)
	{
		rows = data;
		tableModel.fireTableDataChanged();
		adjustColumnWidths();
		resultTable.repaint();
	}
}
