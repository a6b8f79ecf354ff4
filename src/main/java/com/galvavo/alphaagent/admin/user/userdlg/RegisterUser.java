/*
 * Builds the user tab of the administration dialog as a two-column grid of labels and input
 * fields, and copies values between those fields and a UserDataset. setUserDataset fills the
 * fields from a dataset, and getUserDataset writes them back while recording a validation code in
 * nErr. The isNewUser flag passed to the constructor decides whether a password must be entered
 * and whether stored passwords are put into the password fields. On screens lower than 480 pixels
 * the grid uses shorter text fields and tighter padding.
 */
package com.galvavo.alphaagent.admin.user.userdlg;

import com.galvavo.lib.swing.JTextFieldEx;
import com.galvavo.libalphasi.IAlphaConstants;
import com.galvavo.libalphasi._main.data.UserDataset;
import com.galvavo.libsi.util.DateTime;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
 * Benutzerdaten editieren
 */
public class RegisterUser extends JPanel implements IAlphaConstants {
	private JTextFieldEx loginNameField;
	private JTextFieldEx lastNameField;
	private JTextFieldEx firstNameField;
	private JTextFieldEx eMailField;
	private JTextFieldEx accessExpiresField;
	private JPasswordField passwordField;
	private JPasswordField passwordRepeatField;
	private JCheckBox mustChangePasswordBox;
	private JComboBox passwordIntervalBox;
	/**
	 * Labels in index order for passwordIntervalBox; index 0 is preselected, and the index itself,
	 * not the text, is stored in nPwInterval, so reordering the array changes the meaning of
	 * stored values.
	 */
	private String[] passwordIntervalNames = {"nie", "jährlich", "halbjährlich", "vierteljährlich", "monatlich", "wöchentlich", "täglich"};
	
	/**
	 * Set once in the constructor when the screen is lower than 480 pixels; it shortens the text
	 * fields and replaces insets with negative internal padding.
	 */
	private boolean compactLayout = false;
	private boolean isNewUser;
	
	
	/**
	 * Der Konstruktor erzeugt die Oberfläche
	 */
	public RegisterUser(boolean isNewUserArg) {
		isNewUser = isNewUserArg;
		// Auf kleinen Displays greifen wir zu einer kompakteren Version des Layouts
		if (getToolkit().getScreenSize().height < 480) {
			compactLayout = true;
		}
		
		// Columns removed from each text field in compact mode: 30 columns normally, 30 - 12 = 18
		// on a small screen.
		int iShortField = (compactLayout?12:0);
		loginNameField = new JTextFieldEx(30-iShortField);
		
		GridBagLayout gridBag = new GridBagLayout();
		// One constraints object is reused for every component; GridBagLayout.setConstraints
		// stores a copy, so moving gridx and gridy afterwards does not shift components already
		// placed.
		GridBagConstraints gridBagConstants = new GridBagConstraints();
		setLayout(gridBag);
		gridBagConstants.fill = GridBagConstraints.HORIZONTAL;
		if (compactLayout) {
			// Negative internal padding shrinks each component slightly below its preferred size
			// instead of adding a 2-pixel margin around it.
			gridBagConstants.ipadx = -6;
			gridBagConstants.ipady = -1;
		}
		else {
			gridBagConstants.insets = new Insets(2,2,2,2);
		}
		
		JLabel loginNameLabel = new JLabel("Loginname:");
		gridBagConstants.gridx = 0;
		gridBagConstants.gridy = 0;
		gridBag.setConstraints(loginNameLabel,gridBagConstants);
		add(loginNameLabel);
		// gridwidth is still the default of 1 here, so this moves the field to column 1 next to
		// its label.
		gridBagConstants.gridx += gridBagConstants.gridwidth;
		gridBag.setConstraints(loginNameField,gridBagConstants);
		add(loginNameField);
		
		JLabel lastNameLabel = new JLabel("Nachname:");
		gridBagConstants.gridx = 0;
		gridBagConstants.gridy++;
		gridBag.setConstraints(lastNameLabel,gridBagConstants);
		add(lastNameLabel);
		gridBagConstants.gridx += gridBagConstants.gridwidth;
		lastNameField = new JTextFieldEx(30-iShortField);
		gridBag.setConstraints(lastNameField,gridBagConstants);
		add(lastNameField);
		
		JLabel firstNameLabel = new JLabel("Vorname:");
		gridBagConstants.gridx = 0;
		gridBagConstants.gridy++;
		gridBag.setConstraints(firstNameLabel,gridBagConstants);
		add(firstNameLabel);
		gridBagConstants.gridx += gridBagConstants.gridwidth;
		firstNameField = new JTextFieldEx(30-iShortField);
		gridBag.setConstraints(firstNameField,gridBagConstants);
		add(firstNameField);
		
		JLabel eMailLabel = new JLabel("E-Mail:");
		gridBagConstants.gridx = 0;
		gridBagConstants.gridy++;
		gridBag.setConstraints(eMailLabel,gridBagConstants);
		add(eMailLabel);
		gridBagConstants.gridx += gridBagConstants.gridwidth;
		eMailField = new JTextFieldEx(30-iShortField);
		gridBag.setConstraints(eMailField,gridBagConstants);
		add(eMailField);
		
		JLabel passwordLabel = new JLabel("Password:");
		gridBagConstants.gridx = 0;
		gridBagConstants.gridy++;
		gridBag.setConstraints(passwordLabel, gridBagConstants);
		add(passwordLabel);
		gridBagConstants.gridx++;
		passwordField = new JPasswordField(16);
		passwordField.setEchoChar('*');
		gridBag.setConstraints(passwordField,gridBagConstants);
		add(passwordField);
		
		JLabel passwordRepeatLabel = new JLabel("Passw. Wiederhlg.:");
		gridBagConstants.gridx = 0;
		gridBagConstants.gridy++;
		gridBag.setConstraints(passwordRepeatLabel,gridBagConstants);
		add(passwordRepeatLabel);
		gridBagConstants.gridx++;
		passwordRepeatField = new JPasswordField(16);
		passwordRepeatField.setEchoChar('*');
		gridBag.setConstraints(passwordRepeatField,gridBagConstants);
		add(passwordRepeatField);

		gridBagConstants.gridx = 0;
		gridBagConstants.gridy++;
		JLabel accessExpiresLabel = new JLabel("Account gültig bis:");
		gridBag.setConstraints(accessExpiresLabel,gridBagConstants);
		add(accessExpiresLabel);
		gridBagConstants.gridx++;
		// Initial expiry text; UserDlg overwrites it through setUserDataset right after
		// construction, also for new users.
		accessExpiresField = new JTextFieldEx("31.12.9999 23:59:59", 19, 19);
		gridBag.setConstraints(accessExpiresField,gridBagConstants);
		add(accessExpiresField);
		
		gridBagConstants.gridx = 0;
		gridBagConstants.gridy++;
		gridBagConstants.gridwidth = 2;
		mustChangePasswordBox = new JCheckBox("Benutzer muss Password bei der nächsten Anmeldung ändern");
		gridBag.setConstraints(mustChangePasswordBox,gridBagConstants);
		add(mustChangePasswordBox);

		// Passworterneuerung ist nicht implementiert und daher unsichtbar
		gridBagConstants.gridx = 0;
		gridBagConstants.gridy++;
		// Restores single-column width after the checkbox row; without it the interval label would
		// also span both columns.
		gridBagConstants.gridwidth = 1;
		JLabel passwordIntervalLabel = new JLabel("Passwort erneuern:");
		passwordIntervalLabel.setVisible(false);
		gridBag.setConstraints(passwordIntervalLabel,gridBagConstants);
		add(passwordIntervalLabel);
		gridBagConstants.gridx++;
		passwordIntervalBox = new JComboBox(passwordIntervalNames);
		passwordIntervalBox.setVisible(false);
		passwordIntervalBox.setSelectedIndex(0);
		gridBag.setConstraints(passwordIntervalBox,gridBagConstants);
		add(passwordIntervalBox);
	}

	/**
	 * Setzt die eingetragenen Daten in das Benutzerdatenobjekt ein
	 */
	public UserDataset getUserDataset(UserDataset theCurDataset) {
		// Codes: 1 missing login name, 2 missing last name, 3 empty or mismatching password, 0 all
		// valid. Each later check overwrites an earlier code, so only the last failing check is
		// reported; with both login and last name empty, nErr ends as 2.
		theCurDataset.nErr = 0;
		
		theCurDataset.strUser = loginNameField.getText();
		if (theCurDataset.strUser.length() == 0) {
			theCurDataset.nErr = 1;
		}
		
		theCurDataset.strLastName = lastNameField.getText();
		if (theCurDataset.strLastName.length() == 0) {
			theCurDataset.nErr = 2;
		}
		theCurDataset.strFirstName = firstNameField.getText();
		theCurDataset.strEMail = eMailField.getText();
		
		// An existing user with an empty password field keeps the dataset's strPassword unchanged;
		// for a new user the password is always read and checked. Example: new user, "abc" and
		// "abd" typed gives nErr 3.
		if (isNewUser || passwordField.getText().length() > 0) {
			theCurDataset.strPassword = passwordField.getText();
			// Only reachable for new users, since for existing users the outer condition already
			// requires a non-empty password.
			if (theCurDataset.strPassword.length() == 0) {
				theCurDataset.nErr = 3;
			}
			if (theCurDataset.strPassword.equals(passwordRepeatField.getText()) == false) {
				theCurDataset.nErr = 3;
			}
		}
		
		theCurDataset.nPwInterval = passwordIntervalBox.getSelectedIndex();
		// With the box unchecked, strPasswordExpires keeps whatever value the dataset already had.
		if (mustChangePasswordBox.isSelected())
			theCurDataset.strPasswordExpires = "00000000000000";
			
		// Parses the field in format 2, the same format setUserDataset uses to write it, so both
		// directions have to change together.
		DateTime theDate = new DateTime(accessExpiresField.getText(),2);
		theCurDataset.strAccessExpires = theDate.getAsTimestamp();
		return theCurDataset;
	}
	
	/**
	 * Setzt die Daten aus dem Userdatenobjekt in das DIalogfenster
	 */
	public void setUserDataset(UserDataset theNewDataset) {
		loginNameField.setText(theNewDataset.strUser);
		// The login name is locked only when both the built-in id and the expected name match; a
		// renamed built-in account stays editable.
		if (theNewDataset.lUserId == ADMIN_ID && theNewDataset.strUser.equals("Admin") == true) {
			loginNameField.setEnabled(false);
		}
		else if (theNewDataset.lUserId == GAST_ID && theNewDataset.strUser.equals("Gast") == true) {
			loginNameField.setEnabled(false);
		}
		lastNameField.setText(theNewDataset.strLastName);
		firstNameField.setText(theNewDataset.strFirstName);
		eMailField.setText(theNewDataset.strEMail);
		// For new users the password fields stay empty so getUserDataset forces a fresh entry; for
		// existing users both fields receive the stored password, so they match unless one is
		// edited.
		if (!isNewUser) {
			passwordField.setText(theNewDataset.strPassword);
			passwordRepeatField.setText(theNewDataset.strPassword);
		}
		// nPwInterval must lie between -1 and 6, the index range of passwordIntervalBox, or
		// JComboBox throws IllegalArgumentException.
		passwordIntervalBox.setSelectedIndex(theNewDataset.nPwInterval);
		
		DateTime theExpireDate = new DateTime(theNewDataset.strAccessExpires, 7);
		accessExpiresField.setText(theExpireDate.toString(2));
	}
}
