/*
 * A text field whose document is a FilteredDocument built from the field's current maximum length
 * and allowed keys, installed by every constructor; maxLength defaults to Integer.MAX_VALUE and
 * allowedKeys to null.
 */
package com.galvavo.lib.swing;

import java.awt.event.KeyEvent;

import javax.swing.JTextField;

public class JTextFieldEx extends JTextField
{
    private String allowedKeys = null;
    private int maxLength = Integer.MAX_VALUE;

    public JTextFieldEx() {
        setDocument(new FilteredDocument(this, maxLength, allowedKeys));
    }

    public JTextFieldEx(int cols) {
        super(cols);
        setDocument(new FilteredDocument(this, maxLength, allowedKeys));
    }

    public JTextFieldEx(int cols, int maxLength) {
        super(cols);
        this.maxLength = maxLength;
        setDocument(new FilteredDocument(this, maxLength, allowedKeys));
    }

    public JTextFieldEx(String text, int cols, int maxLength) {
        super(text, cols);
        this.maxLength = maxLength;

        setDocument(new FilteredDocument(this, maxLength, allowedKeys));
        // The text given to super went into the replaced document, so it is set again on the new
        // one, passing through its filter.
        super.setText(text);
    }

    public void setAllowedKeys(String allowedKeys) {
        this.allowedKeys = allowedKeys;
        // The text is saved before the document is replaced and put back after, so it survives the
        // change.
        String text = getText();
        setDocument(new FilteredDocument(this, maxLength, allowedKeys));
        super.setText(text);
    }

    public void processKeyEvent(KeyEvent e) {
        super.processKeyEvent(e);
    }
}
