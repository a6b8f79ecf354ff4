package com.galvavo.alphaagent._main;

import java.awt.Cursor;

final class ValueChangedTask implements Runnable {

    private MainPane pane;

    ValueChangedTask(MainPane owner) {
        this.pane = owner;
    }

    @Override
    public final void run() {
        this.pane.setName("MainPane#valueChanged(.)");
        this.pane.processValueChanged();
        
        this.pane.setAppCursor(Cursor.DEFAULT_CURSOR);
    }
}
