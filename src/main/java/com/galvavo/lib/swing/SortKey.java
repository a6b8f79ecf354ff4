package com.galvavo.lib.swing;

/**
 * Key for table model sorting
 * 
 */
final class SortKey
{
	int column;
	int order;

	public SortKey(int column, int order)
	{
		this.column = column;
		this.order = order;
	}
}
