package com.galvavo.alphaagent._main.storage;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * A window listener for close requests of the storage view dialog.
 * 
 */
final class WindowCloseListener extends WindowAdapter
{
    /** The storage view dialog object for to listening */
    private StorageViewDlg dialog = null;
    
    /**
     * Create a window listener for a {@link StorageViewDlg} object
     */
    WindowCloseListener(StorageViewDlg dialog)
    {
        this.dialog = dialog;
    }
    

    /**
     * Invoked when the window is requested to close.
     */
    @Override
    public final void windowClosing(WindowEvent e)
    {
        dialog.mainPane.closeStorageViewDlg();
    }

}
