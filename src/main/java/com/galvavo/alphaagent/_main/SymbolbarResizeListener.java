package com.galvavo.alphaagent._main;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class SymbolbarResizeListener extends ComponentAdapter {

    private SymbolbarPanel panel;

    /** Constructor */
    SymbolbarResizeListener(SymbolbarPanel owner) {

        super();
        this.panel = owner;
    }

    @Override
    public final void componentResized(ComponentEvent ce) {

        // change alignment?
        int prev = this.panel.layoutMode;

        if (this.panel.getWidth() > 2 * this.panel.maxComponentWidth) {

            this.panel.layoutMode = 2;
        } else {

            this.panel.layoutMode = 1;
        }

        if (this.panel.layoutMode != prev) {

            this.panel.layoutComponents();
        }
    }
}
