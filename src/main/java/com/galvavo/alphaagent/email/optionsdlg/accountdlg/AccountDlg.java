/*
 * Modal dialog for editing one mail account, with a general tab and a server tab that both read
 * and write the same ConfigDataset. The constructor builds the tabs around the given dataset, or a
 * new one when null, and then calls setConfigDataset, which stores a clone as the baseline and
 * fills both panels. getResult is OK only after the Ok button passes the account-name check.
 * getConfigDataset copies the baseline, lets each panel overwrite its own fields, and returns null
 * when the outcome equals the baseline.
 */
package com.galvavo.alphaagent.email.optionsdlg.accountdlg;

import com.galvavo.alphaagent.email.ConfigDataset;
import com.galvavo.alphaagent.email.optionsdlg.PropsDlg;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
*	AccountDlg
*
*/
// +++ INHALT
// +++ Das Dialogfenster zur Bearbeitung
// +++ der Mailkontoeigenschaften.
// +++
public class AccountDlg
extends		JDialog
implements	ActionListener, WindowListener {

/**
 * result starts at 0, which equals CANCEL, so any close other than an accepted Ok reports CANCEL.
 */
public static final int OK=1;
public static final int CANCEL=0;

	private RegisterServer serverPanel;
	private RegisterGeneral generalPanel;

	private ConfigDataset dataset;
	/**
	 * Baseline cloned in setConfigDataset; getConfigDataset builds on a copy of it and compares
	 * against it to detect edits.
	 */
	private ConfigDataset originalDataset;

	private JButton okButton, cancelButton;
	private int result=0;

	public AccountDlg(PropsDlg parent, ConfigDataset in) {
	// The cast needs the PropsDlg's parent to be a Frame, otherwise a ClassCastException is
	// thrown; the true argument makes the dialog modal.
	super((Frame)(parent.getParent()), "Konten bearbeiten", true);

		// A null argument is replaced by a new ConfigDataset, so the panels and setConfigDataset
		// below always receive an object.
		if (in==null)
			dataset=new ConfigDataset();
		else {
			dataset = in;
		}

	Container	cp;
	JTabbedPane	tabbedPane;
	JPanel		buttonPanel;
	Dimension	ss;


		cp = getContentPane();

		setFont(parent.getFont());
		addWindowListener(this);


//--- UI
		cp.setLayout(new BorderLayout());


// AUSWAHLTABS
			tabbedPane = new JTabbedPane();
			tabbedPane.setFont(parent.getFont());
				// Both panels are built before setConfigDataset runs at the end of the
				// constructor, which writes into them.
				generalPanel = new RegisterGeneral(dataset);
				tabbedPane.addTab("Allgemein", generalPanel);
				serverPanel = new RegisterServer(dataset);
				tabbedPane.addTab("Server", serverPanel);
			cp.add(tabbedPane, BorderLayout.CENTER);

//BUTTONS
			buttonPanel = new JPanel();
			// Because the row count is non-zero, GridLayout ignores the column count and splits
			// the row evenly between the two buttons.
			buttonPanel.setLayout(new GridLayout(1,5));
				okButton = new JButton("Ok");
				okButton.addActionListener(this);
				okButton.setEnabled(true);
				buttonPanel.add(okButton);

				cancelButton = new JButton("Abbrechen");
				cancelButton.addActionListener(this);
				buttonPanel.add(cancelButton);
			cp.add(buttonPanel, BorderLayout.SOUTH);

// GEOMETRIE
		ss = getToolkit().getScreenSize();
		// Screens 320 pixels wide or narrower get a full-screen dialog; otherwise it is offset
		// from the parent, e.g. parent at (100,50) sized 500x400 gives (100+100, 50+100) =
		// (200,150), and pack then sets the preferred size.
		if (ss.width<=320) {
			setLocation(0,0);
			setSize(ss.width, ss.height);
		}
		else {
		Point loc;
		Dimension size;

			loc = parent.getLocation();
			size = parent.getSize();

			setLocation(
					loc.x + (size.width-300)/2,
					loc.y + (size.height-200)/2);
			pack();
		}

		setConfigDataset(dataset);
	}

	/**
	*	getConfigDataset()
	*
	*/
	public ConfigDataset getConfigDataset() {
	ConfigDataset out;

		// Starting from a clone keeps fields neither panel writes, and leaves originalDataset
		// untouched for the comparison below.
		out = (ConfigDataset)originalDataset.clone();

		out = generalPanel.getConfigDataset(out);

		out = serverPanel.getConfigDataset(out);

		// Null tells the caller nothing changed, as judged by ConfigDataset.equals.
		if (out.equals(originalDataset))
			return null;

		return out;
	}

	/**
	*	setConfigDataset()
	*
	*/
	public void setConfigDataset(ConfigDataset data) {

		// Cloned before the panels are filled, so the baseline is a separate object from the
		// dataset the panels receive.
		originalDataset = (ConfigDataset)data.clone();

		generalPanel.setConfigDataset(data);
		serverPanel.setConfigDataset(data);
	}

	/**
	*	getResult()
	*
	*/
	public int getResult() {
		return result;
	}


//++++++++++
// ActionListener
//++++++++++
	public void actionPerformed(ActionEvent ae) {
	ConfigDataset out;
	boolean ok=true;

		if (ae.getSource()==okButton) {

			// The general tab is read into a throwaway dataset only to check the account name; an
			// empty name shows a warning and keeps the dialog open.
			out = generalPanel.getConfigDataset(new ConfigDataset());

			if (out.strAccountName.length() <=0) {
				JOptionPane.showMessageDialog(this,
					"Bitte geben Sie einen Kontonamen ein!",
					"Achtung!",
					JOptionPane.WARNING_MESSAGE);
				ok = false;
			}

			if (ok) {
				// result is set before dispose so it is already OK when the modal call returns.
				result = OK;
				dispose();
			}
		}
		else if (ae.getSource()==cancelButton) {
			dispose();
		}
	}


//++++++++++
// WindowListener
//++++++++++
	public void windowActivated(WindowEvent e) {
	}

	public void windowClosed(WindowEvent e) {
	}

	public void windowClosing(WindowEvent e) {
		// Closing from the window frame behaves like Abbrechen and leaves result unchanged.
		dispose();
	}

	public void windowDeactivated(WindowEvent e) {
	}

	public void windowDeiconified(WindowEvent e) {
	}

	public void windowIconified(WindowEvent e) {
	}

	public void windowOpened(WindowEvent e) {
	}

}
