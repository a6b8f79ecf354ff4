package com.galvavo.alphaagent;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

final class PasswordFocusListener implements FocusListener {
    private LoginPanel panel;

    PasswordFocusListener(LoginPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void focusGained(FocusEvent fe) {
        if (!panel.touchMode) {
            panel.passwordField.setSelectionStart(0);
            panel.passwordField.setSelectionEnd(panel.passwordField.getText().length());
        }
    }

    @Override
    public final void focusLost(FocusEvent fe) {

    }
}
