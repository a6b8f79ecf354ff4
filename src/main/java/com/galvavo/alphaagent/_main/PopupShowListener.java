/*
 * Opens the main pane's menu bar under the given button when the button reports a left or right
 * press.
 */
package com.galvavo.alphaagent._main;

import com.galvavo.lib.swing.HighLightButton;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Shows the menu below the button for events with the id 1 or 2.
 */
final class PopupShowListener implements ActionListener {

    private MainPane pane;

    private final HighLightButton button;

    /** Constructor */
    PopupShowListener(MainPane owner, HighLightButton button) {

        super();

        this.pane = owner;
        this.button = button;
    }

    public final void actionPerformed(ActionEvent ae) {

        // Any other event id from the button is ignored.
        if (ae.getID() == HighLightButton.EVT_LEFT_BUTTON_PRESSED || ae.getID() == HighLightButton.EVT_RIGHT_BUTTON_PRESSED) {

            // Passes the button's x and its height plus 3, so a 20-pixel-high button gives y = 23.
            this.pane.menuBar.show(this.button.getLocation().x, this.button.getHeight() + 3);
        }
    }
}
