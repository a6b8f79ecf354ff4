package com.galvavo.alphaagent._main.storage;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * A component listener which adjusts the table column widths of the storage view dialog.
 * 
 */
final class ComponentResizeListener extends ComponentAdapter
{
    /** The storage view dialog object for to listening */
    private StorageViewDlg dialog = null;
    
    /**
     * Create a component listener for a {@link StorageViewDlg} object
     */
    ComponentResizeListener(StorageViewDlg dialog)
    {
        this.dialog = dialog;
    }
    

    /**
     * Invoked when the storage view dialog is resized.
     */
    @Override
    public final void componentResized(ComponentEvent ev)
    {
        dialog.table.setTableWidth(dialog.tableScrollPane.getWidth()); 
        dialog.table.initColumnsWidth();
    }

}
