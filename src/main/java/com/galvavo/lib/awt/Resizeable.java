package com.galvavo.lib.awt;

import java.awt.Container;
import java.awt.Dimension;

/**
 * This interface can be used by components that are resizeable
 * using a visual resizer.
 */
public interface Resizeable {

    /**
     * Saves the changed dimensions.
     */
    void saveSize();

    /**
     * Returns the parent that layouts the Resizeable component.
     */
    Container getParent();

    /**
     * Returns the current size of the Resizeable component.
     */
    Dimension getSize();

    /**
     * Resets the size of the Resizeable component.
     */
    void setSize( int _x, int _y );

    /**
     * Validates the Resizeable component.
     */
    void validate();
}
