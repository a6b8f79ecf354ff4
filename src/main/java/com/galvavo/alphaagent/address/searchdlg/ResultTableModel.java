package com.galvavo.alphaagent.address.searchdlg;

import javax.swing.table.AbstractTableModel;

/**
 * Table model for the search results
 */
final class ResultTableModel extends AbstractTableModel {
    /**
     * Reference to logic unit
     */
    private ResultPanel resultPanel;

    /**
     * @param resultPanel Reference to logic unit
     */
    ResultTableModel(ResultPanel resultPanel) {
        super();
        this.resultPanel = resultPanel;
    }

    public final String getColumnName(int col) {
        return resultPanel.columnNames[col].toString();
    }

    public final int getRowCount() {
        return resultPanel.rows.length;
    }

    public final int getColumnCount() {
        return resultPanel.columnNames.length;
    }

    public final Object getValueAt(int row, int col) {
        return resultPanel.rows[row][col];
    }

    public final boolean isCellEditable(int row, int col) { 
         return false; 
    } 

    public final void setValueAt(Object value, int row, int col) {
        resultPanel.rows[row][col] = (String) value;
        fireTableCellUpdated(row, col);
    }
}
