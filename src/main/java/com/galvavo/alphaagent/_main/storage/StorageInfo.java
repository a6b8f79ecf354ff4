package com.galvavo.alphaagent._main.storage;

import com.galvavo.libalphasi._main.storage.StorageDataset;
import com.galvavo.libsi.event.DataChangedEvent;
import com.galvavo.libsi.event.IDataChangedListener;

import java.util.Vector;
import java.util.logging.Logger;

/**
 * Object, which updates the name and status information of a data store
 * depending on a data change in the connected database.
 */
public class StorageInfo extends Vector implements IDataChangedListener
{
    /** The (single) StorageInfo instance */
    private static StorageInfo instance = null;
    /** The storage receipted data model */
    private StorageTableModel tableModel;
    
    static
    {
        //Log-File-Handling anmelden
        Logger logger = Logger.getLogger(StorageInfo.class.getName());
    }
    
    /**
     * Create the StorageInfo object
     */
    private StorageInfo()
    {
        tableModel = new StorageTableModel();
    }

    /**
     * Return the (one and only) {@link StorageInfo} instance.
     * 
     * @return The (single) StorageInfo instance
     */
    public static StorageInfo getInstance()
    {
        if(instance == null) instance = new StorageInfo();
        return instance;
    }

    /**
     * Update the data or status of a storage dataset 
     * depending on a data change in a data set on the database server.
     * 
     * @see com.galvavo.libsi.event.IDataChangedListener
     */
    @Override
    public void performDataChanged(DataChangedEvent dataChangedEvent)
    {
        StorageDataset storageDataset = null;
        
        if((storageDataset = (StorageDataset)dataChangedEvent.getObject()) == null) return;
        
        int nRow = tableModel.getIndexOf(storageDataset);
        try
        {
            if(dataChangedEvent.getAction() == DataChangedEvent.INSERT)
            {
                int chType = 'O';
                if(storageDataset.isReceipted()) chType = '>';
                tableModel.addElement((StorageDataset)storageDataset.clone((char)chType));
            }
            else if(dataChangedEvent.getAction() == DataChangedEvent.UPDATE)
            {
                tableModel.update(nRow, 'O');
            }
            else if(dataChangedEvent.getAction() == DataChangedEvent.CANCEL)
            {
                tableModel.update(nRow, '-');
            }
            else
            {
                tableModel.update(nRow, 'X');
            }
            tableModel.fireTableDataChanged();
        }
        catch(Exception ex)
        {
            System.err.println(storageDataset.toString());
            ex.printStackTrace();
        }
    }

    /**
     * Get storage receipted data model
     * 
     * @return The storage receipted data model
     */
    public StorageTableModel getModelStorageTableView()
    {
        return tableModel;
    }
}
