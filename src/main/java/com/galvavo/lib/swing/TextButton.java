package com.galvavo.lib.swing;

import javax.swing.JButton;

/**
 * Button with no icon
 * 
 */
final class TextButton extends JButton
{
	String label;
	String tooltip;
	String group;

    public TextButton(String text)
    {
        super(text);
    }
}
