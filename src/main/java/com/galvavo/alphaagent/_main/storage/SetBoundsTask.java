package com.galvavo.alphaagent._main.storage;

/**
 * A delayed task which adjusts the table column widths after the bounds of the dialog changed.
 * 
 */
final class SetBoundsTask implements Runnable
{
    /** The storage view dialog object for to listening */
    private StorageViewDlg dialog = null;
    
    /**
     * Create a delayed task for a {@link StorageViewDlg} object
     */
    SetBoundsTask(StorageViewDlg dialog)
    {
        this.dialog = dialog;
    }

    /**
     * Adjusts the table width to the width of its scroll pane.
     */
    @Override
    public final void run()
    {
        dialog.setName("StorageViewDlg#setBounds(..)");
        dialog.table.setTableWidth(dialog.tableScrollPane.getWidth()); 
        dialog.table.initColumnsWidth();
    }
    
}
