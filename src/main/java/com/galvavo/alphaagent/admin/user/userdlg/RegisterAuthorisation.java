package com.galvavo.alphaagent.admin.user.userdlg;

import com.galvavo.alphaagent.admin.licence.LicenceTable;
import com.galvavo.alphaagent.admin.licence.LicenceTableModel;
import com.galvavo.libalphasi.PermissionConstants;
import com.galvavo.libalphasi._main.data.UserDataset;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Zusammenfassen der Berechtigungen des Benutzers für die Anwendung
 */
public class RegisterAuthorisation extends JPanel implements PermissionConstants {
	// Die Daten
	private LicenceTable licenceTable;
	private LicenceTableModel licenceTableModel;
	
	private JCheckBox createDeleteUsersBox;
	private JCheckBox modifyUsersBox;
	private JCheckBox seeOwnAdminBox; 
	private JCheckBox seeSameLevelUsersBox;
	
	
	/**
	 * Erzeugen
	 */
	public RegisterAuthorisation(UserDataset theDataset) {
		super();
		setLayout(new BorderLayout());
		
		licenceTableModel = new LicenceTableModel(theDataset);
		licenceTable = new LicenceTable(licenceTableModel,this);
		JScrollPane theScroll = new JScrollPane(licenceTable);
		theScroll.setPreferredSize(new Dimension(200,160));
		add(theScroll,BorderLayout.CENTER);
		
		JPanel southPanel = new JPanel(new GridLayout(4,0));
		seeOwnAdminBox = new JCheckBox("Kann seinen Admin sehen");
		seeOwnAdminBox.setSelected(theDataset.hasPermission(1073741824L));
		southPanel.add(seeOwnAdminBox);
		seeSameLevelUsersBox = new JCheckBox("Kann andere Benutzer seiner Ebene sehen");
		seeSameLevelUsersBox.setSelected(theDataset.hasPermission(2147483648L));
		southPanel.add(seeSameLevelUsersBox);
		createDeleteUsersBox = new JCheckBox("Darf Benutzer anlegen/löschen");
		createDeleteUsersBox.setSelected(theDataset.hasPermission(4294967296L));
		southPanel.add(createDeleteUsersBox);
		modifyUsersBox = new JCheckBox("Darf Benutzer modifizieren");
		modifyUsersBox.setSelected(theDataset.hasPermission(8589934592L));
		southPanel.add(modifyUsersBox);
		add(southPanel,BorderLayout.SOUTH);
	}
	
	/**
	 * Setzt die eingetragenen Daten in das Userdatenobjekt ein
	 */
	public UserDataset getAdminDataset(UserDataset theCurDataset) {
		long lPermissions = theCurDataset.getPermissions();
	
		if (seeOwnAdminBox.isSelected())
			lPermissions |= 0x40000000L;
		else
			if ((lPermissions & 0x40000000L) == 0x40000000L)
				lPermissions -= 0x40000000L;
		
		if (seeSameLevelUsersBox.isSelected())
			lPermissions |= 0x80000000L;
		else
			if ((lPermissions & 0x80000000L) == 0x80000000L)
				lPermissions -= 0x80000000L;
		
		if (createDeleteUsersBox.isSelected())
			lPermissions |= 0x100000000L;
		else
			if ((lPermissions & 0x100000000L) == 0x100000000L)
				lPermissions -= 0x100000000L;
		
		if (modifyUsersBox.isSelected())
			lPermissions |= 0x200000000L;		
		else
			if ((lPermissions & 0x200000000L) == 0x200000000L)
				lPermissions -= 0x200000000L;
		
		theCurDataset.setPermissions(lPermissions);
		
		if (licenceTableModel.areLicencesOk() == false) {
			theCurDataset.nErr = 4;
		}
		
		return theCurDataset;
	}
	
	public void setAdminDataset(UserDataset theNewDataset) {
	}
	
	
	/**
	 * Aktiviert oder deaktiviert die Controls.
	 */
	@Override
	public void setEnabled(boolean bOnOff) {
		super.setEnabled(bOnOff);
		licenceTable.setEnabled(bOnOff);
		seeOwnAdminBox.setEnabled(bOnOff);
		seeSameLevelUsersBox.setEnabled(bOnOff);
		createDeleteUsersBox.setEnabled(bOnOff);
		modifyUsersBox.setEnabled(bOnOff);
	}
}
