package com.galvavo.alphaagent.email.mailpropertiesdlg;

import com.galvavo.alphaagent.email.EMailDataset;
import com.galvavo.libalphasi.IPropertyCSPConstants;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class RegisterGeneral
	extends JPanel
	implements IPropertyCSPConstants
{
	
	public RegisterGeneral(EMailDataset eMailDataset)
	{
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		JLabel label;
		JTextField textField;
	
		setLayout(gbl);
	
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(1, 2, 1, 2);
		gbc.gridx = 0; gbc.gridy = 0; gbc.gridwidth = 1;
	
		label = new JLabel("Betreff: ");
		gbl.setConstraints(label, gbc);
		add(label);
		gbc.gridx++;
		gbc.gridwidth = 2;
		gbc.weightx = 1.0;
		textField = new JTextField(30);
		textField.setEditable(false);
		textField.setText(eMailDataset.strSubject);
		gbl.setConstraints(textField, gbc);
		add(textField);
	
		gbc.gridx = 0;  gbc.gridy++; gbc.gridwidth = 1; gbc.weightx = 0.0;
		label = new JLabel("Spamwahrscheinlichkeit:");
		gbl.setConstraints(label, gbc);
		add(label);
		gbc.gridx++;
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.WEST;
		textField = new JTextField(3);
		textField.setEditable(false);
		String spamLabel = "???";
		if (eMailDataset.getSpam() >= 0) {
			spamLabel = eMailDataset.getSpam() + "";
		}
		textField.setText(spamLabel);
		gbl.setConstraints(textField, gbc);
		add(textField);
		gbc.gridx++;
		label = new JLabel("%");
		gbl.setConstraints(label, gbc);
		add(label);
	}
	
}
