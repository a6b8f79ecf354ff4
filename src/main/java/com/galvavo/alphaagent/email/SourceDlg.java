/*
 * Modal dialog showing a text read-only in a scrolling area, closed by its single button.
 */
package com.galvavo.alphaagent.email;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Zeigt den Quelltext einer E-Mail
 */
public class SourceDlg extends JDialog implements ActionListener {

	public SourceDlg(Frame owner, String text) {
		super(owner, "Quelltext", true);
		JTextArea textArea = new JTextArea(text);
		textArea.setEditable(false);
		// Puts the caret at the start, so the scroll pane shows the beginning of the text.
		textArea.setCaretPosition(0);
		getContentPane().add(new JScrollPane(textArea), BorderLayout.CENTER);
		JPanel buttonPanel = new JPanel();
		JButton closeButton = new JButton("Schließen");
		closeButton.addActionListener(this);
		buttonPanel.add(closeButton);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
	}

	public void actionPerformed(ActionEvent e) {
		dispose();
	}
}
