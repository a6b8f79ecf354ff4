/*
 * Swing table model that reads column titles and cell data directly from a ResultPanel's
 * columnNames and rows arrays, so the panel owns the data and this model only presents it. User
 * editing is disabled.
 */
package com.galvavo.alphaagent.todo.searchdlg;

import com.galvavo.libsi.util.DateTime;

import javax.swing.table.AbstractTableModel;

final class ResultTableModel extends AbstractTableModel {

    private ResultPanel panel;

    ResultTableModel(ResultPanel panel) {

        super();
        this.panel  = panel;
    }


    // extends AbstractTableModel
    //**********************
    public final String getColumnName(int column) {

        return this.panel.columnNames[column].toString();
    }

    public final int getRowCount() {

        return this.panel.rows.length;
    }

    public final int getColumnCount() {

        return this.panel.columnNames.length;
    }

    public final Object getValueAt(int row, int column) {

        // Column 3 is cast to DateTime and formatted for display, while a null cell is returned
        // unchanged.
        if (column == 3 && this.panel.rows[row][column] != null)
            return ((DateTime)this.panel.rows[row][column]).toString(DateTime.FMT_GER_DDMMYYHHMMWD);
        else
            return this.panel.rows[row][column];
    }

    public final boolean isCellEditable(int row, int column) {

        return false;
    }

    public final void setValueAt(Object value, int row, int column) {

        // The value is cast to String before storing, so a non-String value throws
        // ClassCastException; listeners are then notified of the changed cell.
        this.panel.rows[row][column] = (String)value;
        fireTableCellUpdated(row, column);
    }

}
