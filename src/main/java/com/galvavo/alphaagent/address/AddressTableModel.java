package com.galvavo.alphaagent.address;

import com.galvavo.libalphasi.IAlphaConstants;
import com.galvavo.libalphasi.IPropertyCSPConstants;
import com.galvavo.libalphasi._main.data.PropertyData;

import javax.swing.table.AbstractTableModel;

/**
 * Table model of the address list.
 */
public class AddressTableModel extends AbstractTableModel
	implements IAlphaConstants, IPropertyCSPConstants
{
	private static String[] columnNames = {"G.","B.","Firma","Nachname","Vorname","Straße","Plz","Ort","Telefon","EMail"};
	static {
		columnNames = new String[]{ "G.","Firma","Nachname","Vorname","Straße","Plz","Ort","Telefon","EMail" };
	}

	private AddrData addrData;

	/**
	 * Constructs a new TableModel.
	 * 
	 * @param addrData	AddrData
	 */
	public AddressTableModel( AddrData addrData )
	{
		super();
		
		PropertyData.getInstance();
		
		this.addrData = addrData;
	}

	/**
	 * Is cell editable.
	 * 
	 * @param row
	 * @param column
	 * @return
	 */
	public boolean isCellEditable( int row, int column )
	{
		// Columns shold'nt be editable.
		return false;
	}

	/**
	 * How many columns has the table.
	 * 
	 * @return number of columns.
	 */
	public int getColumnCount() {
		return columnNames.length;
	}

	/**
	 * How many rows has the table.
	 * 
	 * @return number of rows.
	 */
	public int getRowCount() {
		return addrData.size();
	}

	/**
	 * Get the value for a particular cell.
	 * 
	 * @param rowIndex
	 * @param columnIndex
	 * @return
	 */
	public Object getValueAt( int rowIndex, int columnIndex )
	{
		AddrDataset ds = addrData.getAddr( rowIndex );
		return ds.getColumnValue( columnIndex );
	}

	/**
	 * Get the dataset of a row.
	 * 
	 * @param rowIndex
	 * @return
	 */
	public AddrDataset getDS( int rowIndex )
	{
		return addrData.adElementAt( rowIndex );
	}

	/**
	 * Get the Adress with Id.
	 * 
	 * @param uId
	 * @return
	 */
	public AddrDataset getAddrWithId( long uId )
	{
		for( int rowIndex=0; rowIndex<addrData.size(); rowIndex++ )
			if( ((AddrDataset)addrData.elementAt(rowIndex)).getUId() == uId )
				return (AddrDataset)addrData.elementAt(rowIndex);
		
		throw new RuntimeException("Inalide index.");
	}

	/**
	 * Name the columns.
	 * 
	 * @param column
	 * @return
	 */
	public String getColumnName(int column) {
		return columnNames[column];
	}

	/**
	 * Get the class of that column.
	 * 
	 * @param c
	 * @return
	 */
	public Class getColumnClass(int c) {
		return getRowCount() == 0 ? Object.class : getValueAt(0, c).getClass();
	}

	/**
	 * We won't get called, since the column values are not editable
	 * in this implementation.
	 * 
	 * @param aValue
	 * @param row
	 * @param column
	 */
	public void setValueAt( Object aValue, int row, int column )
	{
		addrData.set( aValue, row, column );
		fireTableCellUpdated( row, column );
	}

	/**
	 * Search and return a List of the found strings.
	 * 
	 * @param search
	 * @param searchCols Columns that will be searched.
	 */
	public String[][] search( String search, String[] searchStr, int[] searchCols )
	{
		return addrData.search(search, searchStr, searchCols);
	}
}
