package com.galvavo.alphaagent.address.searchdlg;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JTable;

/**
 * Search results table
 */
final class ResultTable extends JTable implements MouseListener {
   /**
     * Reference to main unit
     */
    private ResultPanel resultPanel;
    
	/**
     * Creates a new table instance
     */
    public ResultTable (ResultPanel resultPanel, ResultTableModel model) {
    	super(model);
        this.resultPanel = resultPanel;
        addMouseListener(this);
    }

    /**
     * Empty implementation
     */
    public final void mouseEntered(MouseEvent e) {

    }

    /**
     * Empty implementation
     */
    public final void mouseExited(MouseEvent e) {
    }

    /**
     * Mouse button released
     */
    public final void mouseReleased(MouseEvent e) {
    }

    /**
     * Mouse button pressed
     */
    public final void mousePressed(MouseEvent e) {
    }

    /**
     * A double click on a selected row opens the address dialog
     * for the address in that row.
     */
    public final void mouseClicked(MouseEvent e) {
        int  row;
        if ((row = getSelectedRow()) >= 0) {
            if (e.getClickCount() == 2) {
                resultPanel.addressPanel.handleAddrDlg(Long.parseLong(resultPanel.rows[row][ResultPanel.NUM_FIELDS - 1]));
            }
            e.getModifiers();
        }
    }
}
