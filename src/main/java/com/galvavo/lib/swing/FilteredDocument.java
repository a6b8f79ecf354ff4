/*
 * A text document for one text field that drops every character not in the allowed set and cuts
 * inserts that would go past the maximal length. It signals the owner field with the look and
 * feel's error feedback whenever any typed or pasted character is dropped.
 */
package com.galvavo.lib.swing;

import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Document accepting only the allowed characters up to a maximal length
 * 
 */
public class FilteredDocument extends PlainDocument
{
	private JTextField owner;
	private int maxLength;
	private String allowedKeys;

	/**
	 * @param allowedKeys the allowed characters, null allows all
	 */
	public FilteredDocument(JTextField owner, int maxLength, String allowedKeys)
	{
		this.owner = owner;
		this.maxLength = maxLength;
		this.allowedKeys = allowedKeys;
	}

	public void insertString(int offs, String str, AttributeSet a) throws BadLocationException
	{
		if (str == null)
			return;
		StringBuffer sb = new StringBuffer(str.length());
		for (int i = 0; i < str.length(); i++)
		{
			char c = str.charAt(i);
			if (allowedKeys == null || allowedKeys.indexOf(c) >= 0)
				sb.append(c);
		}
		// Example with maxLength 5 and 3 characters already present: pasting "abcd" gives room 2,
		// keeps "ab" and signals an error.
		int room = maxLength - getLength();
		if (sb.length() > room)
			sb.setLength(Math.max(room, 0));
		if (sb.length() < str.length())
			UIManager.getLookAndFeel().provideErrorFeedback(owner);
		if (sb.length() > 0)
			super.insertString(offs, sb.toString(), a);
	}
}
