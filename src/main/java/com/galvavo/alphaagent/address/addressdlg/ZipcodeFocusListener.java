package com.galvavo.alphaagent.address.addressdlg;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

/**
 * Fills an empty city with the city of another address that has the zip code just typed.
 */
final class ZipcodeFocusListener implements FocusListener {
    private final RegisterAddress register;

    ZipcodeFocusListener(RegisterAddress register) {
        this.register = register;
    }

    public void focusGained(FocusEvent e) {
    }

    public void focusLost(FocusEvent e) {
        if (this.register.cityField.getText().length() == 0) {
            this.register.cityField.setText(this.register.addrData.getCity(this.register.zipcodeField.getText()));
        }
    }
}
