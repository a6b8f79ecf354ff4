/*
 * Implemented by objects that take DataChangedEvent instances through performDataChanged.
 */
package com.galvavo.libsi.event;

public interface IDataChangedListener {
    public void performDataChanged(DataChangedEvent event);
}
