/*
 * Panel for the account dialog's general tab: text fields for account name and user identity, plus
 * options for the fetch interval, fetching on start, keeping server copies with a delete delay,
 * deleting on the server, the default account and the spam filter. setConfigDataset copies a
 * ConfigDataset into the controls, and getConfigDataset writes the controls back into a dataset
 * supplied by the caller. Both methods translate between list positions and stored numbers, the
 * fetch interval in minutes and the delete delay in days. Their switch statements assume the
 * current item order of fetchIntervalChoice and deleteDelays, so changing that order means
 * updating both methods.
 */
package com.galvavo.alphaagent.email.optionsdlg.accountdlg;

import com.galvavo.alphaagent.email.ConfigDataset;
import com.galvavo.lib.awt.LayoutConstants;
import com.galvavo.lib.swing.JGroupbox;
import com.galvavo.libalphasi.IAlphaConstants;

import java.awt.Choice;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

// +++ INHALT
// +++ Registerpanel für die allgemeinen
// +++ Kontoeigenschaften.
// +++
public class RegisterGeneral
extends		JPanel
implements	LayoutConstants, IAlphaConstants {

// USERINFO
	private JTextField accountNameField, emailField, organisationField,
					realNameField, replyToField;

	/**
	 * Read only in the constructor, to preselect defaultAccountBox; later values arrive through
	 * setConfigDataset.
	 */
	private ConfigDataset dataset;

// EMAIL
		JCheckBox serverCopyBox;
		/**
		 * Package-private rather than private, so other classes in this package can reach these
		 * two controls.
		 */
		JComboBox deleteDelayCombo;
	private JCheckBox serverDeleteBox, defaultAccountBox, spamFilterBox,
					fetchOnStartBox;
	/**
	 * Index 0 means manual fetching; every other item's text is a minute count that
	 * getConfigDataset parses.
	 */
	private Choice	fetchIntervalChoice;


	/**
	*	Constructor
	*
	*/
	public RegisterGeneral(ConfigDataset data) {
	GridBagLayout gbl;
	GridBagConstraints gbc;
	JGroupbox panel;
	JLabel label;

		dataset = data;

//--- LAYOUT
		gbl = new GridBagLayout();
		setLayout(gbl);

		gbc = new GridBagConstraints();
		// One constraints object places both group boxes in column 0; only gridy changes between
		// them.
		gbc.insets = new Insets(6,6,6,6);
		gbc.fill = GridBagConstraints.HORIZONTAL;

// USERINFO
//-----
		gbc.gridx = 0;
		gbc.gridy = 0;
			panel = new JGroupbox("Benutzerinformationen");
			GridBagLayout panelgbl = new GridBagLayout();
			panel.setLayout(panelgbl);
			GridBagConstraints panelgbc = new GridBagConstraints();
			// Inside each group box, labels sit in column 0 and fields in column 1, and gridy
			// advances one row per label/field pair.
			panelgbc.anchor = GridBagConstraints.WEST;
			panelgbc.gridx = 0;
			panelgbc.gridy = 0;

			label = new JLabel("Kontobezeichnung: ");
			panelgbl.setConstraints(label, panelgbc);
			panel.add(label);
			panelgbc.gridx++;
			accountNameField = new JTextField(20);
			panelgbl.setConstraints(accountNameField, panelgbc);
			panel.add(accountNameField);

			panelgbc.gridx=0;
			panelgbc.gridy++;
			label = new JLabel("Name: ");
			panelgbl.setConstraints(label, panelgbc);
			panel.add(label);
			realNameField = new JTextField(20);
			panelgbc.gridx++;
			panelgbl.setConstraints(realNameField, panelgbc);
			panel.add(realNameField);

			panelgbc.gridx = 0;
			panelgbc.gridy ++;
			label = new JLabel("Organisation: ");
			panelgbl.setConstraints(label, panelgbc);
			panel.add(label);
			organisationField = new JTextField(20);
			panelgbc.gridx++;
			panelgbl.setConstraints(organisationField, panelgbc);
			panel.add(organisationField);

			panelgbc.gridx = 0;
			panelgbc.gridy ++;
			label = new JLabel("EMail-Adresse: ");
			panelgbl.setConstraints(label, panelgbc);
			panel.add(label);
			emailField = new JTextField(20);
			panelgbc.gridx++;
			panelgbl.setConstraints(emailField, panelgbc);
			panel.add(emailField);

			panelgbc.gridx = 0;
			panelgbc.gridy ++;
			label = new JLabel("Antwort-Adresse: ");
			panelgbl.setConstraints(label, panelgbc);
			panel.add(label);
			replyToField = new JTextField(20);
			panelgbc.gridx++;
			panelgbl.setConstraints(replyToField, panelgbc);
			panel.add(replyToField);

			gbl.setConstraints(panel, gbc);
		add(panel);

// KONTOEINSTELLUNGEN
//-----
		gbc.gridy++;
			panel = new JGroupbox("Kontokonfiguration");
			panelgbl = new GridBagLayout();
			panel.setLayout(panelgbl);
			panelgbc = new GridBagConstraints();
			panelgbc.anchor = GridBagConstraints.WEST;
			panelgbc.insets = new Insets(0,6,0,6);
			panelgbc.weightx = 0.0;
			panelgbc.gridwidth = 2;
			panel.setLayout(panelgbl);
			panelgbc.gridx = 0;
			panelgbc.gridy = 0;
			panelgbc.gridwidth = 1;
			panelgbc.gridheight = 1;
			panelgbc.fill = GridBagConstraints.HORIZONTAL;

			label = new JLabel("Nachrichteneingang pr\u00fcfen alle: ");
			panelgbl.setConstraints(label, panelgbc);
			panel.add(label);
			panelgbc.gridx++;

			// With NONE the choice keeps its natural width instead of stretching across the
			// column.
			panelgbc.fill = GridBagConstraints.NONE;
//ONLINECHOICE
      fetchIntervalChoice = new Choice();
			// Positions matter: setConfigDataset maps each minute value to a fixed index, e.g. 30
			// to 5, so a new item has to be added to its switch as well.
			fetchIntervalChoice.add("Manuell");
			fetchIntervalChoice.add("5");
			fetchIntervalChoice.add("10");
			fetchIntervalChoice.add("15");
			fetchIntervalChoice.add("20");
			fetchIntervalChoice.add("30");
			fetchIntervalChoice.add("45");
			fetchIntervalChoice.add("60");
			fetchIntervalChoice.add("90");
			fetchIntervalChoice.add("120");
			panelgbl.setConstraints(fetchIntervalChoice, panelgbc);
			panel.add(fetchIntervalChoice);
			panelgbc.gridx++;
			label = new JLabel("Minuten");
			panelgbl.setConstraints(label, panelgbc);
			panel.add(label);


//CHECKBOXES
      fetchOnStartBox = new JCheckBox("Konto beim Start auf Nachrichten \u00fcberpr\u00fcfen");
			fetchOnStartBox.setSelected(false);
			panelgbc.gridx = 0;
			panelgbc.gridy++;
			// A width of 3 spans the label, choice and Minuten columns, and stays in effect for
			// the checkboxes that follow.
			panelgbc.gridwidth = 3;
			panelgbl.setConstraints(fetchOnStartBox, panelgbc);
			panel.add(fetchOnStartBox);

      serverCopyBox = new JCheckBox("Kopie der Nachrichten auf dem Server belassen");
			serverCopyBox.setSelected(true);
			serverCopyBox.addActionListener(new GeneralActionListener(this));
			panelgbc.gridy++;
			panelgbl.setConstraints(serverCopyBox, panelgbc);
			panel.add(serverCopyBox);

			String deleteDelays[] = {
					"nie l\u00f6schen",
					"nach 1 Tag l\u00f6schen",
					"nach 2 Tagen l\u00f6schen",
					"nach 3 Tagen l\u00f6schen",
					"nach 1 Woche l\u00f6schen",
					"nach 2 Wochen l\u00f6schen"
			};
			// Index to stored days: 0 to 3 are kept as-is (0 means never), 4 becomes 7 and 5
			// becomes 14, in both directions.
			deleteDelayCombo = new JComboBox<String>(deleteDelays);
			panelgbc.gridy++;
			// The 36-pixel left inset indents the combo under the server-copy checkbox; it is
			// reset to 6 for the next row.
			panelgbc.insets = new Insets(0,36,0,6);
			panelgbl.setConstraints(deleteDelayCombo, panelgbc);
			panel.add(deleteDelayCombo);

      serverDeleteBox = new JCheckBox("Gel\u00f6schte Nachrichten auch vom Server entfernen");
			serverDeleteBox.setSelected(true);

      defaultAccountBox = new JCheckBox("Dieses Konto als Standardkonto setzen");
			defaultAccountBox.setSelected(dataset.fIsDefault);
			panelgbc.gridx = 0;
			panelgbc.gridy ++;
			panelgbc.insets = new Insets(0,6,0,6);
			panelgbl.setConstraints(defaultAccountBox, panelgbc);
			panel.add(defaultAccountBox);

			panelgbc.gridy ++;
      // The true default is overwritten when setConfigDataset runs.
      spamFilterBox = new JCheckBox("Spamfilter aktivieren", true);
			panelgbl.setConstraints(spamFilterBox, panelgbc);
			panel.add(spamFilterBox);

			gbl.setConstraints(panel, gbc);
		add(panel);
	}

	/**
	*	getConfigDataset()
	*
	*/
	public ConfigDataset getConfigDataset(ConfigDataset out) {
	int n;

		out.strAccountName = accountNameField.getText();

		out.strRealName = realNameField.getText();
		out.strOrganisation = organisationField.getText();
		out.strEMail = emailField.getText();
		out.strReplyTo = replyToField.getText();

		// Manuell turns periodic fetching off and stores 9999 as the gap; otherwise the item text
		// is parsed, e.g. index 3 gives "15", which is stored as 15.
		if ((n=fetchIntervalChoice.getSelectedIndex())==0) {
			out.fSendReceive=false;
			out.nFetchGap=9999;
		}
		else {
			out.fSendReceive=true;
			out.nFetchGap = Integer.parseInt(fetchIntervalChoice.getItem(n));
		}

		out.fFetchOnStart = fetchOnStartBox.isSelected();
		out.fServerCopy = serverCopyBox.isSelected();
		// The delay is written only while server copies are kept; otherwise out keeps whatever
		// nDeleteDelay it arrived with, e.g. the baseline clone's value from AccountDlg.
		if (out.fServerCopy) {
			switch (deleteDelayCombo.getSelectedIndex()) {
				case 0:
				case 1:
				case 2:
				case 3:
					out.nDeleteDelay=deleteDelayCombo.getSelectedIndex();
					break;

				case 4:
					// One week, stored as 7 days.
					out.nDeleteDelay = 7;
					break;

				case 5:
					// Two weeks, stored as 14 days.
					out.nDeleteDelay = 14;
					break;
			}
		}
		out.fServerDel = serverDeleteBox.isSelected();
		out.fIsDefault = defaultAccountBox.isSelected();
		out.fSpamfilter=spamFilterBox.isSelected();

	return out;
}

	/**
	*	setConfigDataset()
	*
	*/
	public void setConfigDataset(ConfigDataset in) {

		accountNameField.setText(in.strAccountName);

		realNameField.setText(in.strRealName);
		organisationField.setText(in.strOrganisation);
		emailField.setText(in.strEMail);
		replyToField.setText(in.strReplyTo);

//--- ONLINE
		if (!in.fSendReceive) fetchIntervalChoice.select(0);
		else {
			// A gap not in the list, e.g. 25, matches no case and leaves the choice on its
			// previous item, which getConfigDataset would then store.
			switch (in.nFetchGap) {
				case 5:
					fetchIntervalChoice.select(1);
					break;

				case 10:
					fetchIntervalChoice.select(2);
					break;

				case 15:
					fetchIntervalChoice.select(3);
					break;

				case 20:
					fetchIntervalChoice.select(4);
					break;

				case 30:
					fetchIntervalChoice.select(5);
					break;

				case 45:
					fetchIntervalChoice.select(6);
					break;

				case 60:
					fetchIntervalChoice.select(7);
					break;

				case 90:
					fetchIntervalChoice.select(8);
					break;

				case 120:
					fetchIntervalChoice.select(9);
					break;
			}
		}

		fetchOnStartBox.setSelected(in.fFetchOnStart);
		serverCopyBox.setSelected(in.fServerCopy);
		// The combo is usable only while server copies are kept, the same condition
		// getConfigDataset checks before reading it.
		deleteDelayCombo.setEnabled(in.fServerCopy);
		// A delay outside 0 to 3, 7 and 14, e.g. 5, leaves the combo on its previous selection.
		switch (in.nDeleteDelay) {
			case 0:
			case 1:
			case 2:
			case 3:
				deleteDelayCombo.setSelectedIndex(in.nDeleteDelay);
				break;

			case 7:
				deleteDelayCombo.setSelectedIndex(4);
				break;

			case 14:
				deleteDelayCombo.setSelectedIndex(5);
				break;
		}

		serverDeleteBox.setSelected(in.fServerDel);
		defaultAccountBox.setSelected(in.fIsDefault);
		spamFilterBox.setSelected(in.fSpamfilter);

	}


}
