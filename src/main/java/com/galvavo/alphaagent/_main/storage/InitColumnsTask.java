package com.galvavo.alphaagent._main.storage;

/**
 * A delayed task which initializes the table column widths after the dialog is created.
 * 
 */
final class InitColumnsTask implements Runnable
{
    /** The storage view dialog object for the task */
    private StorageViewDlg dialog = null;
    
    /**
     * Create a delayed task for a {@link StorageViewDlg} object
     */
    InitColumnsTask(StorageViewDlg dialog)
    {
        this.dialog = dialog;
    }

    /**
     * Adjusts the table width to the width of its scroll pane.
     */
    @Override
    public final void run()
    {
        dialog.setName("StorageViewDlg#StorageViewDlg(.)");
        dialog.table.setTableWidth(dialog.tableScrollPane.getWidth()); 
        dialog.table.initColumnsWidth();
    }
    
}
