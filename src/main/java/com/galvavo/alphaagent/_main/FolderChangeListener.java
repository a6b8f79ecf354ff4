package com.galvavo.alphaagent._main;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;

final class FolderChangeListener implements PropertyChangeListener {

    final MainPane pane;

    FolderChangeListener(MainPane owner) {

        super();

        this.pane = owner;
    }

    /**
     * Stores the size of the folder panel on the event dispatch thread.
     * 
     * @see java.beans.PropertyChangeListener#propertyChange(
     *      java.beans.PropertyChangeEvent)
     */
    public final void propertyChange(PropertyChangeEvent pce) {

        try {

            SwingUtilities.invokeLater(new FolderSaveSizeTask(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
