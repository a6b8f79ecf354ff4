/*
 * Presents a row-filtered view of a wrapped TableModel: a row appears only when every registered
 * TableRowFilter matches it, and view row indexes are turned into model rows by scanning the model
 * from the top. A listener on the wrapped model clears the cached row mapping and re-fires each
 * change to this model's own listeners, and adding or clearing filters does the same through
 * fireTableDataChanged. Cell reads, writes and editability go through getModelRow, while column
 * queries pass straight to the wrapped model. With no filters the view matches the model row for
 * row.
 */
package com.galvavo.lib.swing;

import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

public class FilteredTableModel extends AbstractTableModel implements FilterConstants {

	protected TableModel tableModel;
	private JTableHeader tableHeader;
	private Vector filters;
	
	/**
	 * Together with lastRequestedRow this is a one-entry cache of the last view-to-model row
	 * translation; -1 marks it invalid.
	 */
	private int cachedModelRow = -1;
	private int lastRequestedRow = -1;
	private int cachedRowCount = -1;
	
	/**
	 * Any change in the wrapped model can shift which model rows are visible, so the caches are
	 * cleared before the event is passed on as a whole-table data change or, for a header event, a
	 * structure change.
	 */
	private final TableModelListener modelListener = new TableModelListener() {
		public void tableChanged(TableModelEvent e) {
			cachedModelRow = -1;
			cachedRowCount = -1;
			if(e.getFirstRow() == TableModelEvent.HEADER_ROW)
				fireTableStructureChanged();
			else
				fireTableDataChanged();
		}
	};
	
	public FilteredTableModel() {
		super();
		this.filters = new Vector();
	}
	
	public FilteredTableModel(TableModel tableModel) {
		this();
		setTableModel(tableModel);
	}
	
	public FilteredTableModel(TableModel tableModel, JTableHeader header) {
		this();
		setTableHeader(header);
		setTableModel(tableModel);
	}
	
	public TableModel getTableModel() {
		return tableModel;
	}
	
	public void setTableModel(TableModel tableModel) {
		// The listener is taken off the old model so that its later changes no longer reach this
		// view.
		if(this.tableModel != null)
			this.tableModel.removeTableModelListener(modelListener);
		
		this.tableModel = tableModel;
		
		if(this.tableModel != null)
			this.tableModel.addTableModelListener(modelListener);
		
		// A new model can have different columns, so listeners are told the whole structure
		// changed.
		fireTableStructureChanged();
	}
	
	public JTableHeader getTableHeader() {
		return tableHeader;
	}
	
	public void setTableHeader(JTableHeader tableHeader) {
		this.tableHeader = tableHeader;
	}
	
	public void addRowFilter(TableRowFilter pFilter) {
		filters.addElement(pFilter);
		fireTableDataChanged();
	}
	
	public void removeAllRowFilters() {
		filters.removeAllElements();
		fireTableDataChanged();
	}
	
	public int getModelRow(int row) {
		if(row < 0)
			return -1;
		
		if(filters.size() == 0)
			return row;
		
		// The cached row is used only while cachedModelRow is non-negative, so clearing that field
		// alone invalidates the cache even though lastRequestedRow keeps its old value.
		if(row == lastRequestedRow && cachedModelRow >= 0)
			return cachedModelRow;
		
		lastRequestedRow = row;
		
		int _modelRowCount = 0;
		
		// walk the model until the requested number of matching rows has been passed
		for(int r = -1; r < row && _modelRowCount < tableModel.getRowCount(); _modelRowCount++) {
			int fsize = filters.size();
			int okcnt = 0;
			for(int f = 0; f < fsize; f++) {
				TableRowFilter _cFilter = (TableRowFilter) filters.elementAt(f);

				switch(_cFilter.mode) {
					case 1:
						// Operation 0 compares one column with strFilter for String cells or with
						// fFilter for Boolean cells; operation 1 needs both columns to equal their
						// filter strings, and operation 2 needs either one to.
						switch(_cFilter.getOperation()) { 
							case	0: {
								Object o = tableModel.getValueAt(_modelRowCount, _cFilter.col);
								if(o instanceof String) {
									if(_cFilter.strFilter.compareTo((String) o) == 0)
										okcnt++;
								}
								else if(o instanceof Boolean)
									if(_cFilter.fFilter == ((Boolean) o).booleanValue())
										okcnt++;	
										
							} break;
							
							case	1:
								if(_cFilter.strFilter.equals((String) tableModel.getValueAt(_modelRowCount, _cFilter.col))  &&
									_cFilter.getFilter2().equals((String) tableModel.getValueAt(_modelRowCount, _cFilter.getCol2())) )
										okcnt++;
								break;
							
							case	2:
								if(_cFilter.strFilter.equals((String) tableModel.getValueAt(_modelRowCount, _cFilter.col))  ||
									_cFilter.getFilter2().equals((String) tableModel.getValueAt(_modelRowCount, _cFilter.getCol2())) )
										okcnt++;
								break;
						}	
					break;
					
					default:
						// Filter modes other than 1 are rejected outright rather than treated as a
						// match or a miss.
						throw new RuntimeException("FilteredTableModel.getModelRow("+row+"): Wrong filtertype: "+_cFilter.mode);
				}
			}
			
			// A row passes only when every filter matched it, so the filters combine as a logical
			// AND.
			if(okcnt == fsize)
				r++;
		}
		
		_modelRowCount--;
		cachedModelRow = _modelRowCount;
		return _modelRowCount;
	}
	
	public int getRowCount() {
		if(tableModel == null)
			return 0;
			
		if(filters.size() == 0)
			return tableModel.getRowCount();
		
		if(cachedRowCount >= 0)
			return cachedRowCount;
	 	
		int _cnt = 0;
		int _rows = tableModel.getRowCount();
		// Counts the visible rows by testing each model row against the same filter rules that
		// getModelRow uses.
		for(int r = 0; r < _rows; r++) {
			int fsize = filters.size();
			int okcnt = 0;
			for(int f = 0; f < fsize; f++) {
				TableRowFilter _cFilter = (TableRowFilter) filters.elementAt(f);
				
				switch(_cFilter.mode) {
					case 1:
						switch(_cFilter.getOperation()) { 
							case	0: {
								Object o = tableModel.getValueAt(r,_cFilter.col);
								if(o instanceof String) {
									if(_cFilter.strFilter.compareTo((String) o) == 0)
										okcnt++;
								}
								else if(o instanceof Boolean)
									if(_cFilter.fFilter == ((Boolean) o).booleanValue())
										okcnt++;	
										
							} break;
							
							case	1:
								if(_cFilter.strFilter.equals((String) tableModel.getValueAt(r,_cFilter.col))  &&
									_cFilter.getFilter2().equals((String) tableModel.getValueAt(r,_cFilter.getCol2())) )
										okcnt++;
								break;
							
							case	2:
								if(_cFilter.strFilter.equals((String) tableModel.getValueAt(r,_cFilter.col))  ||
									_cFilter.getFilter2().equals((String) tableModel.getValueAt(r,_cFilter.getCol2())) )
										okcnt++;
								break;
						}	
					break;
					
					default:
						throw new RuntimeException("FilteredTableModel.getRowCount("+_cnt+"): Wrong filtertype: "+_cFilter.mode);
				}
			}
				
			if(okcnt == fsize)
				_cnt++;
		}
		
		return _cnt;
	}

	public int getColumnCount() {
		if(tableModel == null)
			return 0;
		return tableModel.getColumnCount();
	}

	public String getColumnName(int columnIndex) {
	   return tableModel.getColumnName(columnIndex);
	}

	public Class getColumnClass(int columnIndex) {
		return tableModel.getColumnClass(columnIndex);
	}

	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// View row indexes are translated to model rows before the call is delegated.
		return tableModel.isCellEditable(getModelRow(rowIndex),columnIndex);
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		return tableModel.getValueAt(getModelRow(rowIndex),columnIndex);
	}

	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		tableModel.setValueAt(aValue,getModelRow(rowIndex),columnIndex);
		// The written value may change which rows pass the filters, so the cached mapping is
		// dropped and every row is reported as changed.
		fireTableDataChanged();
	}
	
	/**
	 * The caches are cleared before listeners are notified, so any row counts or values they
	 * request are computed afresh.
	 */
	public void fireTableDataChanged() {
		cachedModelRow = -1;
		cachedRowCount = -1;
		super.fireTableDataChanged();
	}
}
