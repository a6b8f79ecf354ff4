package com.galvavo.lib.swing;

/**
 * Comparator for model row
 * 
 */
final class RowComparator implements Comparable
{
	int row;
	private SortedTableModel model;

	public RowComparator(SortedTableModel model, int row)
	{
		this.model = model;
		this.row = row;
	}

	public final int compareTo(Object o)
	{
		int row1 = row;
		int row2 = ((RowComparator) o).row;
		for (int level = 0; level < model.sortKeys.size(); level++)
		{
			int column = ((SortKey) model.sortKeys.elementAt(level)).column;
			Object o1 = model.tableModel.getValueAt(row1, column);
			Object o2 = model.tableModel.getValueAt(row2, column);
			int comparison = 0;
			if (o1 == null && o2 == null)
			{
				comparison = 0;
			} else if (o1 == null)
			{
				comparison = -1;
			} else if (o2 == null)
			{
				comparison = 1;
			} else
			{
				comparison = model.getComparator(column).compare(o1, o2);
			}
			if (comparison != 0)
			{
				int direction = ((SortKey) model.sortKeys.elementAt(level)).order;
				// an order of -1 means descending
				return (direction == -1) ? -comparison : comparison;
			}
		}
		return 0;
	}
}
