package com.galvavo.alphaagent._main;

import com.galvavo.lib.swing.HighLightButton;

import java.awt.Dimension;

import javax.swing.Icon;

public class SymbolButton extends HighLightButton {

    /** Text to display */
    private String text3;

    /** Constructor */
    public SymbolButton(Icon icon, String text) {

        super(icon);
        this.text3 = text;
    }

    public Dimension getPreferredSize() {

        return new Dimension(66, 72);
    }

    public String getText() {

        return this.text3;
    }
}
