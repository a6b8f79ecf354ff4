package com.galvavo.alphaagent._main.storage;

import javax.swing.RowFilter;

/**
 * A row filter for the {@link StorageList} table model
 * 
 */
public class StorageTableRowFilter extends RowFilter
{

    /** Return false for all rows, whoes first letter (Order status) is a 'X'
     * @see javax.swing.RowFilter#include(javax.swing.RowFilter.Entry)
     */
    @Override
    public boolean include(Entry entry)
    {
        boolean bRemove = ((String)entry.getValue(0)).charAt(0) == 'X'; 
        if(bRemove) return false;
        return true;
    }

}
