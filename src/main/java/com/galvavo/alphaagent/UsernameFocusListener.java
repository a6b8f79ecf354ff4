package com.galvavo.alphaagent;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

final class UsernameFocusListener implements FocusListener {
    private LoginPanel panel;

    UsernameFocusListener(LoginPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void focusGained(FocusEvent fe) {
        if (!panel.touchMode) {
            panel.usernameField.setSelectionStart(0);
            panel.usernameField.setSelectionEnd(panel.usernameField.getText().length());
        }
    }

    @Override
    public final void focusLost(FocusEvent fe) {
    }
}
