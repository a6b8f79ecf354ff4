package com.galvavo.lib.swing;

import javax.swing.RowFilter;

/**
 * Row filter showing the rows that contain the search text in any column
 * (case-insensitive). An empty or null search text shows all rows.
 * 
 */
public class TableStringRowFilter extends RowFilter<Object, Object>
{
	private String searchText;

	public TableStringRowFilter(String searchText)
	{
		this.searchText = (searchText == null) ? "" : searchText.toLowerCase();
	}

	public boolean include(RowFilter.Entry<? extends Object, ? extends Object> entry)
	{
		if (searchText.length() == 0)
			return true;
		for (int i = 0; i < entry.getValueCount(); i++)
		{
			if (entry.getStringValue(i).toLowerCase().indexOf(searchText) >= 0)
				return true;
		}
		return false;
	}
}
