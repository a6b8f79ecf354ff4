package com.galvavo.alphaagent.admin.user.userdlg;

import com.galvavo.libalphasi._main.data.UserDataset;

import java.awt.GridLayout;

import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * Register für die Anmerkungen zum Benutzer
 */
public class RegisterNote extends JPanel {
	// Die Daten
	private JTextArea noteArea;
	
	
	/**
	 * Erzeugen
	 */
	public RegisterNote() {
		super();
		
		setLayout(new GridLayout(1,1));
		noteArea = new JTextArea();
		add(noteArea);
	}

	/**
	 * Setzt die eingetragenen Daten in das Benutzerdatenobjekt ein
	 */
	public UserDataset getAdminDataset(UserDataset theCurDataset) {
		theCurDataset.strNote = noteArea.getText();
		return theCurDataset;
	}
	
	/**
	 * Setzt die Daten aus dem Userdatenobjekt in das DIalogfenster
	 */
	public void setAdminDataset(UserDataset theNewDataset) {
		noteArea.setText(theNewDataset.strNote != null?theNewDataset.strNote:"");
	}
}
