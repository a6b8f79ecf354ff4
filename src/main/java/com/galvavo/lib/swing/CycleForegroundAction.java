package com.galvavo.lib.swing;

import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;

/*
 * CycleForegroundAction.java This action changes the color of the selected
 * text.
 */
final class CycleForegroundAction extends AbstractAction
{
	private HTMLEditorPanel editor;
	CycleForegroundAction(HTMLEditorPanel editor)
	{
		super();
		this.editor = editor;
	}

    public final void actionPerformed(ActionEvent e)
    {
        //
        //  Cycle through the default color, blue, and red
        //
		if (editor.textPane.getSelectedText() == null)
        {
			if (editor.colorButton.getForeground().equals(editor.defaultTextColor))
            {
				editor.colorButton.setForeground(Color.BLUE);
			}
            else if (editor.colorButton.getForeground().equals(Color.BLUE))
            {
				editor.colorButton.setForeground(Color.RED);
			}
            else if (editor.colorButton.getForeground().equals(Color.RED))
            {
				editor.colorButton.setForeground(editor.defaultTextColor);
			}
		}
        //
        //  Set the character attributes for the foreground color
        //
		StyledEditorKit kit = (StyledEditorKit) editor.textPane.getEditorKit();
		kit.getInputAttributes();
        SimpleAttributeSet sas = new SimpleAttributeSet();
        StyleConstants.setForeground(sas, editor.colorButton.getForeground());
        editor.textPane.setCharacterAttributes(sas, false);

        editor.textPane.requestFocus();
    }
}
