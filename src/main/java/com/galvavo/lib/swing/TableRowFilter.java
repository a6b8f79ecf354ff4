package com.galvavo.lib.swing;

/**
 * Row filter of a FilteredTableModel: a row passes if column <i>col</i>
 * equals <i>strFilter</i> (operation 0; a Boolean column is compared with
 * <i>fFilter</i>), or combined with column <i>col2</i> equal to <i>filter2</i>
 * by and (operation 1) or or (operation 2).
 * 
 */
public class TableRowFilter
{
	/** filter type, only 1 (compare values) exists */
	int mode = 1;
	int col;
	String strFilter;
	boolean fFilter;
	private int operation;
	private int col2;
	private String filter2;

	/**
	 * @param operation 0 = col only, 1 = col and col2, 2 = col or col2
	 * @param strFilter value of col; "true"/"false" for a Boolean column
	 */
	public TableRowFilter(int operation, int col, String strFilter, int col2, String filter2)
	{
		this.operation = operation;
		this.col = col;
		this.strFilter = strFilter;
		this.fFilter = Boolean.valueOf(strFilter).booleanValue();
		this.col2 = col2;
		this.filter2 = filter2;
	}

	int getOperation()
	{
		return operation;
	}

	int getCol2()
	{
		return col2;
	}

	String getFilter2()
	{
		return filter2;
	}
}
