package com.galvavo.alphaagent._main.dlg;

import javax.swing.table.AbstractTableModel;

/**
 * Tabellenmodell für den Kategoriefilter.
 */
final class CategoryFilterTableModel extends AbstractTableModel
{
	private boolean selected[]=new boolean[64];
	private String categoryNames[]=new String[64];
	private String columnNames[]={"Anzeigen","Kategorie"};

public CategoryFilterTableModel(PanelCategoryFilter panel,boolean[] categorySelection,String[] categoryNames)
{
	super();
	this.selected=categorySelection;
	this.categoryNames=categoryNames;
}
/**
 * @return java.lang.String
 * @param column int
 */
public final String getColumnName(int column)
{
	return columnNames[column];
}
/**
 * @return int
 */
public final int getColumnCount()
{
  return 2;
}
/**
 * @return int
 */
public final int getRowCount()
{
  return 64;
}
/**
 * @return java.lang.Object
 * @param row int
 * @param column int
 */
public final Object getValueAt(int row,int column)
{
	if(column==0)
  return new Boolean(selected[row]);
	else return categoryNames[row];
}
/**
 * Setzt Wert
 * 
 * @param aValue
 * @param rowIndex
 * @param colIndex
 */
public final void setValueAt(Object aValue,int rowIndex,int colIndex) {
	super.setValueAt(aValue,rowIndex,colIndex);
	if(colIndex==0) selected[rowIndex]=((Boolean)aValue).booleanValue();
}
/**
 * Klassenangabe für View-Renderer
 * 
 * @return java.lang.Class
 * @param column int
 */
public final Class getColumnClass(int column)
{
	return getValueAt(0,column).getClass();
}
/**
 * Nur die Anzeigen-Spalte ist editierbar.
 * 
 * @return boolean
 * @param row int
 * @param col int
 */
public final boolean isCellEditable(int row,int col)
{
  if(col==0) return true;
	return false;
}
}
