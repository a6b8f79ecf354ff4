package com.galvavo.alphaagent._main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Calls {@link CaptionPanel#submit(CaptionPanel, String)}.
 */
final class SubmitActionListener implements ActionListener {

    private CaptionPanel panel;

    /** Constructor */
    SubmitActionListener(CaptionPanel owner) {

        super();
        this.panel = owner;
    }

    /** @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent) */
    public final void actionPerformed(ActionEvent ae) {

        CaptionPanel.submit(this.panel, this.panel.searchField.getText());
    }
}
