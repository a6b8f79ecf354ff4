/*
 * Builds a form for POP3 and SMTP server settings: host names, account names, passwords and an
 * authentication check box. setConfigDataset fills the fields from a ConfigDataset and decodes
 * stored passwords with a Coder whose key is built from the account name. getConfigDataset writes
 * the fields back and encodes non-empty passwords with the same kind of key. The check box
 * listener switches the SMTP account and password fields between editable and read-only.
 */
package com.galvavo.alphaagent.email.optionsdlg.accountdlg;

import com.galvavo.alphaagent.email.ConfigDataset;
import com.galvavo.lib.awt.LayoutConstants;
import com.galvavo.lib.swing.JGroupbox;
import com.galvavo.libalphasi.IAlphaConstants;
import com.galvavo.libsi.util.Coder;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

// +++ INHALT
// +++ Registerpanel für die Serverkonfiguration.
// +++
public class RegisterServer
extends		JPanel
implements	LayoutConstants, IAlphaConstants, ItemListener {

	private JTextField pop3UserField, pop3HostField, smtpHostField,
					smtpUserField;
	private JPasswordField pop3PasswordField, smtpPasswordField;
	/**
	 * Its state decides, through itemStateChanged, whether the SMTP account and password fields
	 * are editable.
	 */
	private JCheckBox authCheckBox;

	public RegisterServer(ConfigDataset in) {
	GridBagLayout gbl, panelgbl;
	GridBagConstraints gbc, panelgbc;
	JGroupbox panel, iPanel;
	JLabel label;

		gbl = new GridBagLayout();
		setLayout(gbl);

//--- POSTEINGANG UND POSTAUSGANG
		gbc = new GridBagConstraints();
		// These outer constraints are shared by all four rows. Only gridy changes, running 0, 1,
		// 2, 3, and weighty is set on the last row.
		gbc.insets =new Insets(6,6,6,6);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.gridx = 0;
			panel = new JGroupbox("Serverinformationen");
			gbc.gridy = 0;
			panelgbl = new GridBagLayout();
			panel.setLayout(panelgbl);
				// Each group box gets its own layout and a fresh constraints object, so gridx,
				// gridy and gridwidth start from their defaults inside every group.
				panelgbc = new GridBagConstraints();
				panelgbc.anchor = GridBagConstraints.WEST;
				panelgbc.insets = new Insets(1,2,1,2);

					panelgbc.gridx = 0;
					panelgbc.gridy = 0;
					label = new JLabel("Posteingang (POP):");
					panelgbl.setConstraints(label, panelgbc);
					panel.add(label);

					// Moving to column 1 puts the field beside its label in column 0.
					panelgbc.gridx++;
					pop3HostField = new JTextField(20);
					panelgbl.setConstraints(pop3HostField, panelgbc);
					panel.add(pop3HostField);

					panelgbc.gridx = 0;
					panelgbc.gridy++;
					label = new JLabel("Postausgang (SMTP):");
					panelgbl.setConstraints(label, panelgbc);
					panel.add(label);

					panelgbc.gridx++;
					smtpHostField = new JTextField(20);
					panelgbl.setConstraints(smtpHostField, panelgbc);
					panel.add(smtpHostField);

			gbl.setConstraints(panel, gbc);
		add(panel);

		gbc.gridy++;

//--- POSTEINGANG ----
			iPanel = new JGroupbox("Posteingang");
//--- LAYOUT
			panelgbl = new GridBagLayout();
			iPanel.setLayout(panelgbl);
				panelgbc = new GridBagConstraints();
				panelgbc.anchor = GridBagConstraints.WEST;
				panelgbc.insets = new Insets(1,2,1,2);

					panelgbc.gridx = 0;
					panelgbc.gridy = 0;
					label = new JLabel("Kontoname: ");
					panelgbl.setConstraints(label, panelgbc);
					iPanel.add(label);

					panelgbc.gridx++;
					pop3UserField = new JTextField(20);
//LAYOUT
					panelgbl.setConstraints(pop3UserField, panelgbc);
					iPanel.add(pop3UserField);

					panelgbc.gridx = 0;
					panelgbc.gridy++;
					label = new JLabel("Kennwort: ");
					panelgbl.setConstraints(label, panelgbc);
					iPanel.add(label);

					panelgbc.gridx++;
					pop3PasswordField = new JPasswordField(20);
					pop3PasswordField.setEchoChar('*');
//LAYOUT
					panelgbl.setConstraints(pop3PasswordField, panelgbc);
					iPanel.add(pop3PasswordField);

			gbl.setConstraints(iPanel, gbc);
		add(iPanel);

		gbc.gridy++;

//--- POSTAUSGANG ----
			iPanel = new JGroupbox("Postausgang");
//--- LAYOUT
			panelgbl = new GridBagLayout();
			iPanel.setLayout(panelgbl);
				panelgbc = new GridBagConstraints();
				panelgbc.anchor = GridBagConstraints.WEST;
				panelgbc.insets = new Insets(1,2,1,2);

					panelgbc.gridx = 0;
					panelgbc.gridy = 0;
					panelgbc.gridwidth = 2;
					authCheckBox = new JCheckBox("Server erfordert Authentifizierung");
					authCheckBox.addItemListener(this);
					authCheckBox.setSelected(true);
//--- LAYOUT
					panelgbl.setConstraints(authCheckBox, panelgbc);
					iPanel.add(authCheckBox);

					panelgbc.gridy++;
					panelgbc.gridwidth = 1;
					label = new JLabel("Kontoname: ");
//LAYOUT
					panelgbl.setConstraints(label, panelgbc);
					iPanel.add(label);

					panelgbc.gridx++;
					smtpUserField = new JTextField(20);
					smtpUserField.setEditable(authCheckBox.isSelected());
//LAYOUT
					panelgbl.setConstraints(smtpUserField, panelgbc);
					iPanel.add(smtpUserField);

					panelgbc.gridx = 0;
					panelgbc.gridy++;
					label = new JLabel("Kennwort: ");
//LAYOUT
					panelgbl.setConstraints(label, panelgbc);
					iPanel.add(label);

					panelgbc.gridx++;
					smtpPasswordField = new JPasswordField(20);
					smtpPasswordField.setEchoChar('*');
					smtpPasswordField.setEditable(authCheckBox.isSelected());
//LAYOUT
					panelgbl.setConstraints(smtpPasswordField, panelgbc);
					iPanel.add(smtpPasswordField);

			gbl.setConstraints(iPanel, gbc);
		add(iPanel);

		label = new JLabel();
		gbc.gridy++;
		// This empty label sits in row 3 and takes all spare vertical space, which keeps the three
		// group boxes at the top of the panel.
		gbc.weighty = 1.0;
		gbl.setConstraints(label, gbc);
		add(label);
	}

	/**
	*	getConfigDataset()
	*
	*/
	public ConfigDataset getConfigDataset(ConfigDataset out) {
	String str;
	Coder coder;

		coder = new Coder();
		// Compression is turned off before encoding. setConfigDataset does the same before
		// decoding.
		coder.setZip(false);

		out.strPOP3Host = pop3HostField.getText();
		out.strPOP3User = pop3UserField.getText();
		str = new String(pop3PasswordField.getPassword());
		// An empty password is stored as an empty string without encoding, so setConfigDataset
		// sees length 0 and skips decoding. Otherwise the key is the account name followed by a
		// fixed suffix; for user "user1" the key starts with "user1-". Changing the account name
		// therefore changes the key.
		if (str.length()>0)
			str = new String(coder.encode(str.getBytes(), (out.strPOP3User+"-nOiTnEtXeWp").getBytes()));
		out.strPOP3Password = str;

		out.strSMTPHost = smtpHostField.getText();
		out.strSMTPUser = smtpUserField.getText();
		str = new String(smtpPasswordField.getPassword());
		if (str.length()>0)
			str = new String(coder.encode(str.getBytes(), (out.strSMTPUser+"-nOiTnEtXeWp").getBytes()));
		out.strSMTPPassword = str;

		out.fServerauth = authCheckBox.isSelected();

		return out;
	}

	/**
	*	setConfigDataset()
	*
	*/
	public void setConfigDataset(ConfigDataset in) {
	Coder coder;
	String strpop3Password="", strsmtpPassword="";

		// Decoding runs only when an account name exists, because the name is part of the key.
		// With no name, the password field is left empty.
		if (in.strPOP3User!=null && in.strPOP3User.length()>0) {
//decode
			coder = new Coder();
			coder.setZip(false);
			if (in.strPOP3Password.length()>0)
				strpop3Password = new String(coder.decode(in.strPOP3Password.getBytes(), (in.strPOP3User+"-nOiTnEtXeWp").getBytes()));
		}

		if (in.strSMTPUser!=null && in.strSMTPUser.length()>0) {
//decode
			coder = new Coder();
			coder.setZip(false);
			if (in.strSMTPPassword.length()>0)
				strsmtpPassword = new String(coder.decode(in.strSMTPPassword.getBytes(), (in.strSMTPUser+"-nOiTnEtXeWp").getBytes()));
		}

		pop3UserField.setText(in.strPOP3User);
		smtpUserField.setText(in.strSMTPUser);
		if (in.strSMTPUser!=null && in.strSMTPUser.length()>0) smtpUserField.setEditable(true);
		if (strsmtpPassword.length()>0) smtpPasswordField.setEditable(true);

		smtpPasswordField.setText(strsmtpPassword);
		smtpPasswordField.setEchoChar('*');
		pop3PasswordField.setText(strpop3Password);
		pop3PasswordField.setEchoChar('*');

		pop3HostField.setText(in.strPOP3Host);
		smtpHostField.setText(in.strSMTPHost);
		authCheckBox.setSelected(in.fServerauth);
	}


//++++++++++
// ItemListener
//++++++++++

	/**
	*	itemStateChanged(...)
	*
	*/
	public void itemStateChanged(ItemEvent ie) {
		// This guards against the event fired from the constructor before the SMTP fields exist.
		if (smtpUserField==null || smtpPasswordField==null) return;

		// Only SELECTED and DESELECTED change anything. Any other state change leaves both fields
		// as they are.
		if (ie.getStateChange()==ItemEvent.SELECTED) {
			smtpUserField.setEditable(true);
			smtpPasswordField.setEditable(true);
		}
		if (ie.getStateChange()==ItemEvent.DESELECTED) {
			smtpUserField.setEditable(false);
			smtpPasswordField.setEditable(false);
		}
	}
}
