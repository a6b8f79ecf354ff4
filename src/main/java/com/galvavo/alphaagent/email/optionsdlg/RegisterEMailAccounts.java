package com.galvavo.alphaagent.email.optionsdlg;

import com.galvavo.alphaagent.email.ConfigData;
import com.galvavo.alphaagent.email.ConfigDataset;
import com.galvavo.alphaagent.email.optionsdlg.accountdlg.AccountDlg;
import com.galvavo.lib.swing.JListbox;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class RegisterEMailAccounts
	extends JPanel
	implements ActionListener
{
	private JListbox accountList;
	private JButton addButton;
	private JButton removeButton;
	private JButton propertiesButton;
	
	private boolean changed = false;
	
	private PropsDlg owner;
	private ConfigData configData;


	public RegisterEMailAccounts(PropsDlg owner, ConfigData configData)
	{
		this.owner = owner;
		this.configData = configData;

		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();

		setLayout(gbl);

		// Überschrift
		gbc.gridx = 0; gbc.gridy = 0; gbc.gridwidth = 2;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(2, 2, 0, 2);
		JLabel title = new JLabel("EMailkonten");
		gbl.setConstraints(title, gbc);
		add(title);
		// Liste der verfügbaren Accounts
		gbc.gridx = 0; gbc.gridy++; gbc.gridwidth = 1; gbc.gridheight = 4;
		gbc.weightx = 1.0; gbc.weighty = 1.0;
		gbc.insets = new Insets(2, 2, 2, 2);
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		accountList = new JListbox();
		JScrollPane scrollPane = new JScrollPane(accountList);
		reloadAccounts();
		gbl.setConstraints(scrollPane, gbc);
		add(scrollPane);
		
		
		// Button zum Erzeugen eines neuen Kontos
		gbc.gridx++; gbc.gridheight = 1; gbc.weightx = 0.0; gbc.weighty = 0.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		addButton = new JButton("Hinzufügen...");
		addButton.addActionListener(this);
		gbl.setConstraints(addButton, gbc);
		add(addButton);
		// Button zum Entfernen eines Kontos
		gbc.gridy++;
		removeButton = new JButton("Entfernen...");
		removeButton.addActionListener(this);
		gbl.setConstraints(removeButton, gbc);
		add(removeButton);
		// Button für Eigenschaften des Kontos
		gbc.gridy++;
		propertiesButton = new JButton("Eigenschaften...");
		propertiesButton.addActionListener(this);
		gbl.setConstraints(propertiesButton, gbc);
		add(propertiesButton);
		// Leerfeld
		gbc.gridy++; gbc.weighty = 1.0;
		JLabel empty = new JLabel("");
		gbl.setConstraints(empty, gbc);
		add(empty);
	}


	public void actionPerformed(ActionEvent ae) {
		if (ae.getSource() == addButton) {
			// Einen neuen Account erzeugen
			AccountDlg dialog = new AccountDlg(owner, null);
			dialog.setVisible(true);
			if (dialog.getResult() == 1 &&
				dialog.getConfigDataset()  != null) {
				// Neuen Account erzeugen
				configData.insert(dialog.getConfigDataset());
				reloadAccounts();
			}
		}
		else if (ae.getSource() == propertiesButton) {
			// Eigenschaften eines bestehenden Accounts ändern
			int selected = accountList.getSelectedIndex();
			if (selected < 0) {
				getToolkit().beep();
				return;
			}
			
			long lUId = ((Long)accountList.getId(selected)).longValue();
			AccountDlg dialog = new AccountDlg(owner, configData.cdElementWithId(lUId));
			dialog.setVisible(true);
			if (dialog.getResult() == 1 &&
				dialog.getConfigDataset()  != null) {
				// Account mit den eingegebenen Daten aktualisieren
				configData.update(dialog.getConfigDataset());
			}
			
			reloadAccounts();
		}
		else if (ae.getSource() == removeButton) {
			// Einen selektierten Account löschen 
			int selected = accountList.getSelectedIndex();
			if (selected < 0) {
				getToolkit().beep();
				return;
			}
			
			long lUId = ((Long)accountList.getId(selected)).longValue();
			int result = JOptionPane.showConfirmDialog(
					this,
					"\"" + configData.cdElementWithId(lUId).strAccountName + "\" löschen?",
					"Achtung!",
					JOptionPane.OK_CANCEL_OPTION);
			if (result == JOptionPane.OK_OPTION) {
				// Tatsächlich löschen - nur Flag setzen
				ConfigDataset ds = configData.cdElementWithId(lUId);
				ds.fDeleted = true;
				configData.update(ds);
			}
			
			reloadAccounts();
		}	
	}

	
	/**
	 * Diese Methode liest alle Accounts aus ConfigData und stellt sie in der Liste dar.
	 */
	private void reloadAccounts()
	{
		accountList.removeAll();
		
		if (configData.size() <= 0) {
			return;
		}
		
		for (int i = 0; i < configData.size(); i++) {
			accountList.add(((ConfigDataset) configData.elementAt(i)).strAccountName,
						new Long(((ConfigDataset) configData.elementAt(i)).lUId));
		}
		
		// Den ersten Eintrag selektieren
		accountList.setSelectedIndex(0);
	}

}
