package com.galvavo.alphaagent.todo;

import com.galvavo.libalphasi.IPropertyCSPConstants;
import com.galvavo.libalphasi._main.data.PropertyData;
import com.galvavo.libsi.util.DateTime;

import javax.swing.table.AbstractTableModel;

public class ToDoTableModel extends AbstractTableModel implements IPropertyCSPConstants
{
	// Definition der Tabellenspalten
	private static String[] columnNames = {	"Erl.",
											"P.",
											"G.",
										"Beschreibung",
										"Fertig bis"
										};								   
	
	private ToDoData		data;
		
	public ToDoTableModel(ToDoData data)
	{
		// Properties
        PropertyData.getInstance();	
		
		// Daten
		this.data = data;
	}
		
	public boolean isCellEditable(int row, int col)
	{
		// Nur Erledigt darf geändert werden
		
		if ( col == 0)
			return true;
			
		return false;
	}
	
	public int getColumnCount()
	{
		return columnNames.length;
	}	

	public int getRowCount()
	{
		return data.size();
	}
	
	public Object getValueAt(int row, int col)
	{
		// Wenn DS in Datenbank schon gelöscht wurde, in diesem Fenster aber noch existiert
		if ( row >= data.size())
			return null;
			
		ToDoDataset ds = data.tdElementAt(row);
		return ds.getColumnValue(col);	
	}
	
	/**
	 * Liefert Datensatz
	 */
	public ToDoDataset getDS(int nIndex)
	{
		return data.tdElementAt(nIndex);
	}
	/**
	 * Liefert den Datensatz mit UniqueId id
	 * in dieser Tabelle
	 */
	public ToDoDataset getDS(long id)
	{
		for (int i=0;i<data.size();i++)
		{
			if (data.tdElementAt(i).getUId() == id)
				return data.tdElementAt(i);
		}
		
		return null;	
	}

	public String getColumnName(int col)
	{
		return columnNames[col];
	}
	
	public Class getColumnClass(int c)
	{
		// für Daten 
		if (c == 4)
			return DateTime.class; 
			
		return getRowCount() == 0 ? Object.class : getValueAt(0, c).getClass();
	}
		
	public void setValueAt(Object value,int row,int col)
	{
		data.setValueAt(value,row,col);
		
		fireTableCellUpdated(row,col);
	}
		
}
