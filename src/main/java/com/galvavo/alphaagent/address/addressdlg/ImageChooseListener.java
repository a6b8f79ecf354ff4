package com.galvavo.alphaagent.address.addressdlg;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;

/**
 * Lets the user choose the contact's photo; scaling gives it a new image id, so that it is stored.
 */
final class ImageChooseListener implements ActionListener {
    private final RegisterContact register;

    ImageChooseListener(RegisterContact register) {
        this.register = register;
    }

    public void actionPerformed(ActionEvent e) {
        ImageIcon image = RegisterContact.chooseImage(this.register);
        if (image != null) {
            this.register.image = image;
            this.register.scaleImageButton();
        }
    }
}
