package com.galvavo.alphaagent.todo.searchdlg;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JTable;

final class ResultTable extends JTable implements MouseListener {

    private ResultPanel panel;

    public ResultTable(ResultPanel panel, ResultTableModel resulttableModel) {

        super(resulttableModel);
        this.panel = panel;
        addMouseListener(this);
    }

    // implements MouseListener
    //*************************
    public final void mouseEntered(MouseEvent me) {}
    public final void mouseExited(MouseEvent me) {}
    public final void mouseReleased(MouseEvent me) {}
    public final void mousePressed(MouseEvent me) {}

    public final void mouseClicked(MouseEvent me) {

        int row = getSelectedRow();
        if (row < 0)
            return;

        // Doppelklick oeffnet die Aufgabe anhand der UID in Spalte 5
        if (me.getClickCount() == 2) {
            this.panel.toDoPanel.showToDoDlg(Long.parseLong((String)this.panel.rows[row][5]));
        }
        me.getModifiers();
    }
}
