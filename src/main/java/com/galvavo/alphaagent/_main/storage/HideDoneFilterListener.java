package com.galvavo.alphaagent._main.storage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * An action listener for events of the hiding checkbox for storage receipted data.
 * 
 */
final class HideDoneFilterListener implements ActionListener
{
    /** The storage view dialog object for to listening */
    private StorageViewDlg dialog = null;
    
    /**
     * Create an action listener for a {@link StorageViewDlg} object
     */
    HideDoneFilterListener(StorageViewDlg dialog)
    {
        this.dialog = dialog;
    }
    

    /**
     * Invoked, when the checkbox is un/selected
     */
    @Override
    public final void actionPerformed(ActionEvent e)
    {
        if(dialog.hideDoneCheckBox.isSelected()) 
            dialog.rowSorter.setRowFilter(new StorageTableRowFilter());
        else
            dialog.rowSorter.setRowFilter(null);
    }

}
