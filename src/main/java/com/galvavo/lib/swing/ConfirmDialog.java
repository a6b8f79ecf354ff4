/*
 * Shows a modal yes/no question above a check box and records which button closed it. The
 * constructor lays out the message in the centre, then the check box and a right-aligned button
 * row below it, and packs the dialog. Both buttons share one listener, which stores the answer and
 * disposes the dialog. Because the dialog is modal, a caller that shows it can read getResult and
 * getCheckBoxState once that call returns.
 */
package com.galvavo.lib.swing;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Modal yes/no question with a check box (such as "do not ask again").
 */
public class ConfirmDialog extends JDialog implements ActionListener {
	public final static int NO = 1;
	public final static int YES = 2;

	/**
	 * Stays 0 unless a button is pressed, so closing the window from its title bar reads as
	 * neither YES nor NO.
	 */
	private int result = 0;
	private JCheckBox checkBox;
	private JButton yesButton = new JButton("Ja");
	private JButton noButton = new JButton("Nein");

	public ConfirmDialog(Frame owner, String title, String message, String checkBoxText) {
		super(owner, title, true);
		JLabel label = new JLabel(message);
		label.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
		checkBox = new JCheckBox(checkBoxText);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(yesButton);
		buttons.add(noButton);
		yesButton.addActionListener(this);
		noButton.addActionListener(this);
		JPanel south = new JPanel(new BorderLayout());
		south.add(checkBox, BorderLayout.NORTH);
		south.add(buttons, BorderLayout.SOUTH);
		getContentPane().add(label, BorderLayout.CENTER);
		getContentPane().add(south, BorderLayout.SOUTH);
		// Pressing Enter triggers the yes button and so answers YES.
		getRootPane().setDefaultButton(yesButton);
		// Closing the window disposes it without passing through actionPerformed, which leaves
		// result at 0.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
	}

	public void actionPerformed(ActionEvent e) {
		// Any source other than the yes button counts as NO, since only the two buttons are
		// registered.
		result = e.getSource() == yesButton ? YES : NO;
		dispose();
	}

	/** @return YES (2), NO (1), or 0 when the dialog was closed otherwise */
	public int getResult() {
		return result;
	}

	public boolean getCheckBoxState() {
		return checkBox.isSelected();
	}
}
