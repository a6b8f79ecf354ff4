package com.galvavo.alphaagent._main;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;

final class PluginPanelChangeListener implements PropertyChangeListener {

    final MainPane pane;

    PluginPanelChangeListener(MainPane owner) {

        super();

        this.pane = owner;
    }

    /**
     * Stores the sizes of the folder panel and the plugin selection panel on the event dispatch thread.
     * 
     * @see java.beans.PropertyChangeListener#propertyChange(
     *      java.beans.PropertyChangeEvent)
     */
    public final void propertyChange(PropertyChangeEvent pce) {

        try {

            SwingUtilities.invokeLater(new PanelSaveSizeTask(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
