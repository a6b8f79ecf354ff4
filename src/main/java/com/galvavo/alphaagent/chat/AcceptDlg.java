/*
 * Shows a modal dialog that asks the user to accept or refuse a private chat invitation from the
 * named chatter. The dialog is modal, so the caller's setVisible(true) blocks until it is
 * disposed, and the caller then reads getResult. Only the Ok button changes the result. Cancel and
 * closing the window just dispose the dialog, which leaves the initial RESULT_CANCEL.
 */
package com.galvavo.alphaagent.chat;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

public class AcceptDlg extends Dialog implements ActionListener, WindowListener
{
	/**
	 * -1 marks a coordinate not yet chosen; the constructor replaces it with a screen-centred
	 * value.
	 */
	private int posX = -1, posY = -1;
	private Button okButton = new Button("Ok");
	private Button cancelButton = new Button("Abbrechen");
	/**
	 * Starts as cancel, so every way of closing except Ok reports a refusal.
	 */
	private int result = RESULT_CANCEL;

	public final static int RESULT_CANCEL = 0;
	public final static int RESULT_OK	  = 1;

	
	public AcceptDlg(ChatPanel owner, String name)
	{
		// The third argument makes the dialog modal on the main frame.
		super(owner.mainPane.getMainFrame(), "Einladung", true);
		
		Label label;
		Panel panel;

		this.setLayout(new BorderLayout());

		label = new Label("Sie sind vom Chatter " + name + " zum Privatchat eingeladen");
		this.add(label, BorderLayout.CENTER);
		
		panel = new Panel();
		
		okButton.addActionListener(this);
		panel.add(okButton);
		cancelButton.addActionListener(this);
		panel.add(cancelButton);
		
		this.add(panel, BorderLayout.SOUTH);

		Toolkit toolkit = this.getToolkit();
		Dimension dim = toolkit.getScreenSize();
		if (posX == -1)
			posX = (dim.width - this.getSize().width) / 2;
		if (posY == -1)
			posY = (dim.height - this.getSize().height) / 2;
		this.setLocation(posX, posY);
		this.pack();

		this.addWindowListener(this);

	}

		
	/**
	 * Any button press closes the dialog; only the Ok button records acceptance first.
	 */
	public void actionPerformed(ActionEvent ae)
	{
		if (ae.getSource() == okButton)
		{
			result = RESULT_OK;
		}

		dispose();
	}
	/* --------------------- WindowListener-Interface ------------------------ */

	public void windowActivated(WindowEvent we) {}
	public void windowClosed(WindowEvent we) {}
	public void windowClosing(WindowEvent we)
	{
		dispose();
	}
	public void windowDeactivated(WindowEvent we) {}
	public void windowDeiconified(WindowEvent we) {}
	public void windowIconified(WindowEvent we) {}
	public void windowOpened(WindowEvent we) {}
	
	/**
	 * Meaningful only after setVisible(true) has returned.
	 */
	public int getResult()
	{
		return result;
	}


}
