package com.galvavo.alphaagent._main.storage;

import com.galvavo.libalphasi._main.storage.StorageDataset;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * A table model for the StorageList.
 * 
 */
@SuppressWarnings("serial")
public class StorageTableModel extends AbstractTableModel
{
    /** Vector with storage receipted datas by use */
    private Vector elements;
    /** The column name for the storage receipted data */
    private String[] columnName = new String[] {"S.", "Beschreibung"};
    
    /**
     * Create a table model for a storage receipted data object
     */
    public StorageTableModel()
    {
        elements = new Vector(256);
    }
    
    /**
     * Returns the name of column with nIndex.
     * 
     * @param nIndex The column index
     * 
     * @return name The column name
     * 
     * @see columnName
     */
    public String getColumnName(int nIndex)
    {
        return columnName[nIndex];
    }
    
    /**
     * Return the column count of this model (the length of columnName field)
     * 
     * @return The column count of this model
     * 
     * @see columnName
     */
    public int getColumnCount()
    {
        return columnName.length;
    }
    
    /**
     * Returns the number of elements of this model
     * @return The number of elements of this model
     */
    public int getRowCount()
    {
        return elements.size();
    }
    
    /**
     * Returns the class of columnIndex.
     * 
     * @param nColumnIndex The column index
     * 
     * @return class The class of columnIndex
     */
    public Class getColumnClass(int nColumnIndex)
    {
        return String.class;
    }
    
    /**
     * Returns the value, which is contained in the model at row, column.
     * 
     * @param nRowIndex The row index
     * @param nColumnIndex The column index
     * 
     * @return name The value which is contained in the model 
     * at row, column.
     */
    public Object getValueAt(int nRowIndex, int nColumnIndex)
    {
        StorageDataset storageDataset = (StorageDataset)elements.elementAt(nRowIndex);
        
        switch ( nColumnIndex ) {
            case 0:  return storageDataset.getStatusString();
            case 1:  return storageDataset.getFirstLine();
            default: throw new IllegalArgumentException();
        }
    }
    
    /**
     * Get a {@link StorageDataset} of this model on a given index.
     * 
     * @param nIndex The index number of wanted {@link StorageDataset} 
     * 
     * @return storageDataset The wanted {@link StorageDataset}
     */
    public StorageDataset elementAt(int nIndex)
    {
        return (StorageDataset)elements.elementAt(nIndex);
    }
    
    /**
     * Add a new {@link StorageDataset} to the model.
     * 
     * @param storageDataset The new {@link StorageDataset} for the model.
     */
    public void addElement(StorageDataset storageDataset)
    {
        elements.addElement(storageDataset);
    }
    
    /**
     * Update a {@link StorageDataset} with database update notification.
     * 
     * @param nIndex The index of {@link StorageDataset} for update
     * @param chType the status code of {@link StorageDataset}
     */
    public void update(int nIndex, char chType)
    {
        ((StorageDataset)elements.elementAt(nIndex)).setStatus(chType);
        fireTableCellUpdated(nIndex, 0);
    }
    
    /**
     * Returns the index of {@link StorageDataset} 
     * with same key field value, otherwise -1.
     * 
     * @param storageDataset The checked {@link StorageDataset}
     * 
     * @return nIndex The index of corresponding {@link StorageDataset} 
     * in the model, otherwise -1.
     */
    public int getIndexOf(StorageDataset storageDataset)
    {
        int i = -1;
        do
        {
            if((++i) >= elements.size()) return -1;
        } 
        while
        (
            (((StorageDataset)elements.elementAt(i)).lPId != storageDataset.lPId) ||
            (((StorageDataset)elements.elementAt(i)).getStatusString().startsWith("-"))
        );
        return i ;
    }
    
    /**
     * Removes all elements from this model.
     */
    public void removeAllElements()
    {
        elements.removeAllElements();
    }

    /**
     * Deletes the element at the specified index.
     *
     * @param nIndex the index of the element to be removed
     * @exception ArrayIndexOutOfBoundsException if index is out of range
     *            (index &lt; 0 || index &gt;= size())
     * @see java.util.Vector#removeElementAt
     */
    public void removeElementAt(int nIndex)
    {
        elements.removeElementAt(nIndex);
    }

}
