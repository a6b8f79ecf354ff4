package com.galvavo.lib.swing;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * Sorted view on a table model, sorted by a click on a column header.
 * A further click on the same column reverses the order; the columns
 * clicked before stay as secondary sort keys.
 * 
 */
public class SortedTableModel extends AbstractTableModel implements TableModelListener
{
	TableModel tableModel;
	/** SortKey entries, the first one is the primary key */
	Vector sortKeys = new Vector();
	/** view row -> model row, null if it has to be sorted again */
	private RowComparator[] rows;
	private Comparator comparator = new ValueComparator();

	public SortedTableModel(TableModel tableModel)
	{
		this.tableModel = tableModel;
		tableModel.addTableModelListener(this);
	}

	public void setTableHeader(JTableHeader tableHeader)
	{
		tableHeader.addMouseListener(new HeaderListener(tableHeader));
	}

	Comparator getComparator(int column)
	{
		return comparator;
	}

	public int getRowCount()
	{
		return tableModel.getRowCount();
	}

	public int getColumnCount()
	{
		return tableModel.getColumnCount();
	}

	public String getColumnName(int column)
	{
		return tableModel.getColumnName(column);
	}

	public Class getColumnClass(int column)
	{
		return tableModel.getColumnClass(column);
	}

	/**
	 * Also answers for columns behind the last visible column
	 * (e.g. a hidden id column)
	 */
	public Object getValueAt(int row, int column)
	{
		if (rows == null || rows.length != tableModel.getRowCount())
			sort();
		return tableModel.getValueAt(rows[row].row, column);
	}

	/**
	 * The underlying model has changed: sort again
	 */
	public void tableChanged(TableModelEvent e)
	{
		rows = null;
		if (e.getFirstRow() == TableModelEvent.HEADER_ROW)
		{
			sortKeys.removeAllElements();
			fireTableStructureChanged();
		} else
		{
			fireTableDataChanged();
		}
	}

	private void sort()
	{
		rows = new RowComparator[tableModel.getRowCount()];
		for (int i = 0; i < rows.length; i++)
			rows[i] = new RowComparator(this, i);
		// stable, rows with equal keys keep the model order
		if (sortKeys.size() > 0)
			Arrays.sort(rows);
	}

	private void sortByColumn(int column)
	{
		int order = 1;
		for (int i = 0; i < sortKeys.size(); i++)
		{
			SortKey key = (SortKey) sortKeys.elementAt(i);
			if (key.column == column)
			{
				// the primary column toggles, any other one starts ascending
				if (i == 0)
					order = -key.order;
				sortKeys.removeElementAt(i);
				break;
			}
		}
		sortKeys.insertElementAt(new SortKey(column, order), 0);
		rows = null;
		fireTableDataChanged();
	}

	/**
	 * Sorts by the clicked column
	 */
	private final class HeaderListener extends MouseAdapter
	{
		private JTableHeader header;

		HeaderListener(JTableHeader header)
		{
			this.header = header;
		}

		public void mouseClicked(MouseEvent e)
		{
			int viewColumn = header.columnAtPoint(e.getPoint());
			if (viewColumn >= 0)
				sortByColumn(header.getColumnModel().getColumn(viewColumn).getModelIndex());
		}
	}

	/**
	 * Compares Comparables of the same class directly, everything else
	 * as text in the order of the current locale
	 */
	private static final class ValueComparator implements Comparator
	{
		private Collator collator = Collator.getInstance();

		public int compare(Object o1, Object o2)
		{
			if (o1 instanceof String || !(o1 instanceof Comparable) || o1.getClass() != o2.getClass())
				return collator.compare(o1.toString(), o2.toString());
			return ((Comparable) o1).compareTo(o2);
		}
	}
}
