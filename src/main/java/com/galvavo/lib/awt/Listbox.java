package com.galvavo.lib.awt;

import java.awt.List;
import java.util.Vector;

/**
 * Extension of the java.awt.List class that allows to store persistent IDs for each
 * entry so they can later be looked up by the ID instead of the index.
 * The externally visible behaviour is not changed besides that you now have to add a
 * persistent ID for each item added (use an index if you like) and use "getSelectedId"
 * instead of "getSelectedIndex".
 * 
 * @see List
 */
public class Listbox extends List {
    private Vector ids = new Vector();

    /**
     * Creates a List object that shows "rows" visible lines.
     */
    public Listbox( final int _rows ) {
        super( _rows );
    }

    /**
     * Gets the ID of the selected item or null if nothing is selected.
     * 
     * @return The ID of the selected item or null.
     */
    public Object getSelectedId() {
        int index;
        if ( ( index = getSelectedIndex() ) < 0 )
            return null;
        return ids.elementAt( index );
    }

    /**
     * Gets the ID of the item at the specified index.
     * 
     * @return The ID of the item at the specified index.
     */
    public Object getId( final int _index ) {
        return ids.elementAt( _index );
    }

    /**
     * Add an item/ID pair to the end of the list.
     * 
     * @param _string The item name.
     * @param _id The item ID.
     */
    public void add( final String _string, final Object _id ) {
        super.add( _string );
        ids.addElement( _id );
    }

    /**
     * Add an item/ID pair at the given position in the list.
     * 
     * @param _string The item name.
     * @param _position The position in the listbox.
     * @param _id The item ID.
     */
    public void add( final String _string, final int _position, final Object _id ) {
        super.add( _string, _position );
        ids.insertElementAt( _id, _position );
    }

    /**
     * Removes an item.
     * @param _id the index of the element to delete
     */
    @Override
    public void remove( final int _id ) {
        super.remove( _id );
        ids.removeElementAt( _id );
    }

    /**
     * Removes the first item whose ID matches the given one.
     */
    public void removeWithId( final Object _id ) {
        int i = 0;
        while ( ( i < ids.size() ) && !( _id instanceof Long && ((Long)_id).longValue() == ((Long)ids.elementAt( i )).longValue() )
        && !ids.elementAt( i ).equals( _id ) )
            i++;

        if ( i < ids.size() )
            remove( i );
    }

    /**
     * Removes all items. After this call the listbox will be empty.
     */
    @Override
    public void removeAll() {
        super.removeAll();
        ids.removeAllElements();
    }

}
