/*
 * Shows a modal dialog with three tabs (user data, notes, rights) for creating or editing one
 * UserDataset. The constructor fills every tab from the dataset via setAdminDatasetToRegisters; on
 * OK each tab writes its fields back into the same dataset in turn, and a non-zero nErr keeps the
 * dialog open with an error message. The caller makes the dialog visible, then reads getResult and
 * getAdminDataset after it closes.
 */
package com.galvavo.alphaagent.admin.user.userdlg;

import com.galvavo.lib.awtext.PanelExt;
import com.galvavo.libalphasi.IAlphaConstants;
import com.galvavo.libalphasi._main.data.CurUser;
import com.galvavo.libalphasi._main.data.UserDataset;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

/**
 * Ein Dialog für das Anschauen und das Bearbeiten der Benutzerdaten
 */
public class UserDlg extends JDialog implements ActionListener, WindowListener {
	// Die "Binärzustände"
	public final static int OK = 1;
	public final static int CANCEL = 0;
	
	// Die Controls
	private JButton okButton;
	private JButton cancelButton;
	
	// Die einzelnen Register der Userdaten
	private RegisterUser userRegister;
	private RegisterNote noteRegister;
	private RegisterAuthorisation authorisationRegister;
	
	// Die Daten
	private UserDataset dataset;
	/**
	 * Stays CANCEL unless OK passes validation; closing through the window frame also leaves it
	 * unchanged.
	 */
	private int result = CANCEL;
	private boolean dirty = false; // Das Feld wird derzeit noch nicht benutzt
	private boolean isNewDataset;
	

	/**
	 * Erzeugen des Dialogfensters
	 */
	public UserDlg(JFrame theParent, UserDataset theUserDataset) {
		super(theParent, "Administration", true);
	
		// A null argument means a new user: a fresh dataset is created and the user tab then
		// requires a password.
		if (theUserDataset == null) {
			dataset = new UserDataset();
			isNewDataset = true;
		}
		else {
			dataset = theUserDataset;
			isNewDataset = false;
		}

		addWindowListener(this);
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());
		JTabbedPane adminTabs = new JTabbedPane();

		userRegister = new RegisterUser(isNewDataset);
		adminTabs.addTab("Benutzer",userRegister);
		noteRegister = new RegisterNote();
		adminTabs.addTab("Anmerkungen",noteRegister);
		authorisationRegister = new RegisterAuthorisation(dataset);
		boolean bEdit = true;
		// Users editing their own account cannot change their rights, except the administrator
		// account. Example: current user id equals the edited id and is not ADMIN_ID, so the
		// rights tab is disabled.
		if (isNewDataset == false && CurUser.getUserId() == theUserDataset.lUserId) {
			bEdit = false;
			if (theUserDataset.lUserId == IAlphaConstants.ADMIN_ID) {
				bEdit = true; // Der Administrator darf sich immer ändern
			}
		}
		authorisationRegister.setEnabled(bEdit);
		adminTabs.addTab("Rechte",authorisationRegister);
		contentPane.add(adminTabs, BorderLayout.CENTER);

		PanelExt buttonPanel = new PanelExt(new GridLayout(1,2));
		okButton = new JButton("Ok");
		okButton.addActionListener(this);
		buttonPanel.add(okButton);
		cancelButton = new JButton("Abbrechen");
		cancelButton.addActionListener(this);
		buttonPanel.add(cancelButton);
		contentPane.add(buttonPanel,BorderLayout.SOUTH);
		
		getToolkit().getScreenSize();
		Point parentPos = theParent.getLocation();
		Dimension parentDim = theParent.getSize();
		// Centers an assumed 240x200 dialog over the parent; a parent at (100,50) sized 800x600
		// gives (380,250). theParent must not be null here.
		setLocation(parentPos.x + (parentDim.width -240)/2,parentPos.y + (parentDim.height -200)/2);
		
		pack();
		setAdminDatasetToRegisters(dataset);
	}
	
	
	/**
	 * Reaktion auf die Buttons in der unteren Reihe
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		if (event.getSource() == okButton) {
			String strErrText = "";
			
			// The tabs are read in fixed order user, notes, rights, all writing into the same
			// dataset object; a code set by a later tab replaces an earlier one.
			dataset.nErr = 0;
			dataset = userRegister.getUserDataset(dataset);
			dataset = noteRegister.getAdminDataset(dataset);
			dataset = authorisationRegister.getAdminDataset(dataset);
			
			if (dataset.nErr == 0) {
				result = OK;
			}
			else {
				// Maps the code to a message; an unlisted code shows an empty message. The return
				// keeps the dialog open so the entries can be corrected.
				switch (dataset.nErr) {
					case 1:
						strErrText = "Es wurde kein Loginname angegeben.";
						break;
					case 2:
						strErrText = "Es wurde kein Nachname angegeben.";
						break;
					case 3:
						strErrText = "Es wurde kein Passwort angegeben oder Passwort und die Passwortwiederholung sind nicht gleich.";
						break;
					case 4:
						strErrText = "Benutzerzahl übersteigt vorhandene Lizenzen.";
						break;
				}
				JOptionPane.showMessageDialog(this,strErrText,"Fehler!",JOptionPane.ERROR_MESSAGE);
				return;
			}
		}

		// Also reached by OK after successful validation; dispose closes the modal dialog and lets
		// the caller continue.
		if (event.getSource() == cancelButton) {
			result = CANCEL;
		}
		
		dispose();
	}
	
	
	/**
	 * Die Rückgabe der Reaktion
	 */
	public int getResult() {
		return result;
	}
	
	
	///////////////////////////////////////////////////////////
	// Implementierter für den Window Listener
	///////////////////////////////////////////////////////////

	@Override
	public void windowActivated(WindowEvent e) {
	}

	@Override
	public void windowClosed(WindowEvent e) {
	}
		
	@Override
	public void windowClosing(WindowEvent e) {
		// Closing through the frame disposes without reading the tabs, so result keeps its last
		// value.
		dispose();
	}
		
	@Override
	public void windowDeactivated(WindowEvent e) {
	}
	
	@Override
	public void windowDeiconified(WindowEvent e) {
	}
	
	@Override
	public void windowIconified(WindowEvent e) {
	}
	
	@Override
	public void windowOpened(WindowEvent e) {
	}
   	
	
	/**
	 * Liefert die in dieser Klasse gehaltenen Admin-Daten. 
	 */
	public UserDataset getAdminDataset() {
		// For an existing user this is the caller's own object, so failed OK attempts followed by
		// cancel still leave edited values in it; check getResult first.
		return dataset;
	}
	
	/**
	 * Setzt die Daten aus dem Userdatenobjekt in die einzelnen Register des Dialogs
	 */
	public void setAdminDatasetToRegisters(UserDataset theNewDataset) {
		// Same tab order as the read order in actionPerformed.
		userRegister.setUserDataset(theNewDataset);
		noteRegister.setAdminDataset(theNewDataset);
		authorisationRegister.setAdminDataset(theNewDataset);
	}
}
