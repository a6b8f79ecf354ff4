package com.galvavo.lib.swing;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.text.JTextComponent;

/**
 * Editable combo box completing the typed text with the first possibility
 * that starts with it. In a list separated by ',' or ';' the last entry
 * is completed. The completed part stays selected, so typing on overwrites it.
 * 
 */
public class AutoCompleteComboBox extends JComboBox
{
	private String[] possibilities = new String[0];

	public AutoCompleteComboBox()
	{
		setEditable(true);
		getEditor().getEditorComponent().addKeyListener(new CompletionListener());
	}

	/**
	 * Sets the completion source, also shown as the list; keeps the text
	 */
	public void setPossibilities(String[] possibilities)
	{
		String text = getText();
		this.possibilities = possibilities;
		setModel(new DefaultComboBoxModel(possibilities));
		setText(text);
	}

	public String getText()
	{
		return getEditorComponent().getText();
	}

	public void setText(String text)
	{
		setSelectedItem(text);
		getEditor().setItem(text);
	}

	private JTextComponent getEditorComponent()
	{
		return (JTextComponent) getEditor().getEditorComponent();
	}

	/**
	 * @return the missing rest of the first possibility starting with the last
	 * entry of text, or null
	 */
	private String complete(String text)
	{
		int start = Math.max(text.lastIndexOf(','), text.lastIndexOf(';')) + 1;
		while (start < text.length() && Character.isWhitespace(text.charAt(start)))
			start++;
		String entry = text.substring(start).toLowerCase();
		if (entry.length() == 0)
			return null;
		for (int i = 0; i < possibilities.length; i++)
		{
			if (possibilities[i].length() > entry.length() && possibilities[i].toLowerCase().startsWith(entry))
				return possibilities[i].substring(entry.length());
		}
		return null;
	}

	/**
	 * Inserts the typed character together with the completion
	 */
	private final class CompletionListener extends KeyAdapter
	{
		public void keyTyped(KeyEvent e)
		{
			char c = e.getKeyChar();
			if (c == KeyEvent.CHAR_UNDEFINED || Character.isISOControl(c) || e.isControlDown() || e.isAltDown())
				return;
			JTextComponent editor = getEditorComponent();
			String text = editor.getText();
			// only complete when typing at the end
			if (!editor.isEditable() || editor.getSelectionEnd() != text.length())
				return;
			String typed = text.substring(0, editor.getSelectionStart()) + c;
			String rest = complete(typed);
			if (rest == null)
				return;
			e.consume();
			editor.setText(typed + rest);
			editor.setCaretPosition(typed.length() + rest.length());
			editor.moveCaretPosition(typed.length());
		}
	}
}
