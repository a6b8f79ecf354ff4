/*
 * Presents ResultPanel's rows and column names as a read-only Swing table model. It reads
 * ResultPanel's arrays on each call rather than holding its own data. Columns 0 and 1 are
 * formatted for display and all others are passed through.
 */
package com.galvavo.alphaagent.calendar.searchdlg;

import com.galvavo.libsi.util.DateTime;

import javax.swing.table.AbstractTableModel;

final class ResultTableModel extends AbstractTableModel
{
	private ResultPanel resultPanel;
	
	ResultTableModel(ResultPanel resultPanel)
	{
		super();

		this.resultPanel = resultPanel;
	}

	public final String getColumnName( int column )
	{
		return resultPanel.columnNames[column].toString();
	}

	public final int getRowCount()
	{
		return resultPanel.rows.length;
	}

	public final int getColumnCount()
	{
		return resultPanel.columnNames.length;
	}

	public final Object getValueAt(int row, int col)
	{
		switch (col)
		{
			// Column 0 holds a Byte that is subtracted from 'D', e.g. 0 shows "D" and 1 shows "C".
			case 0: return new String("" + (char) ('D' - ((Byte) resultPanel.rows[row][col]).intValue()));
			case 1: return ((DateTime) resultPanel.rows[row][col]).toString(DateTime.FMT_GER_DDMMYYHHMMWD);
			default: return resultPanel.rows[row][col];
		}
	}

	public final boolean isCellEditable(int row, int col)
	{
		return false;
	}

	public final void setValueAt(Object value, int row, int col)
	{ 
		resultPanel.rows[row][col] = (String) value;
		fireTableCellUpdated(row, col);
	}
}
