package com.galvavo.lib.swing;

import java.awt.event.ActionEvent;

import javax.swing.text.StyledEditorKit;

/*
 * FocusingItalicAction.java This class redirects focus back to the text pane
 * of the HTMLEditorPanel.
 */
final class FocusingItalicAction extends StyledEditorKit.ItalicAction
{
	private HTMLEditorPanel panel;

	FocusingItalicAction(HTMLEditorPanel panel)
	{
		super();
		this.panel = panel;
	}

	public final void actionPerformed(ActionEvent ae)
	{
		super.actionPerformed(ae);
		panel.textPane.requestFocus();
	}
}
