package com.galvavo.alphaagent._main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Clears the search field and submits its then empty text. */
final class ClearAndSubmitActionListener implements ActionListener {

    private CaptionPanel panel;

    /** Constructor */
    ClearAndSubmitActionListener(CaptionPanel owner) {

        super();
        this.panel = owner;
    }

    /** @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent) */
    public final void actionPerformed(ActionEvent ae) {

        this.panel.searchField.setText("");
        CaptionPanel.submit(this.panel, this.panel.searchField.getText());
    }
}
