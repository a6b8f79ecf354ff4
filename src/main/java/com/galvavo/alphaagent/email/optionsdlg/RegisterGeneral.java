package com.galvavo.alphaagent.email.optionsdlg;

import com.galvavo.lib.swing.JGroupbox;
import com.galvavo.libalphasi.IAlphaConstants;
import com.galvavo.libalphasi.IPropertyCSPConstants;
import com.galvavo.libalphasi._main.data.PropertyData;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class RegisterGeneral
	extends JPanel
	implements IAlphaConstants, IPropertyCSPConstants
{
	private PropertyData properties = PropertyData.getInstance();
	private JCheckBox playSoundBox;
	private JCheckBox fetchOnStartBox;
	
	private JCheckBox htmlToTextBox;
	private JRadioButton textFormatButton;
	private JRadioButton htmlFormatButton;
	
	
	public RegisterGeneral()
	{
		// Panel konfigurieren
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		this.setLayout(gbl);
	
		// Hauptpanel
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.insets = new Insets(2, 2, 2, 2);
		gbc.weightx = 1.0;
		gbc.gridx = 0; gbc.gridy = 1; gbc.gridwidth = 1; gbc.gridheight = 1;
		gbc.weighty = 0.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		JGroupbox groupbox = createGroupbox();
		gbl.setConstraints(groupbox, gbc);
		add(groupbox);
		// Mailformat
		gbc.gridy++;
		JGroupbox formatGroupbox = createGroupboxMailFormat();
		gbl.setConstraints(formatGroupbox, gbc);
		add(formatGroupbox);
		// Leerpanel
		gbc.gridy++; gbc.weighty = 1.0;
		add(new JLabel(), gbc);

		setPropsToRegister();
	}
	
	
	public JGroupbox createGroupbox()
	{
		JGroupbox groupbox = new JGroupbox("Allgemeine Einstellungen");
		GridBagLayout gbl = new GridBagLayout();
		groupbox.setLayout(gbl);
		
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.weightx = 1.0;
		gbc.gridx = 0; gbc.gridy = 0; gbc.gridwidth = 1; gbc.gridheight = 1;
		gbc.weighty = 1.0;
		
		fetchOnStartBox = new JCheckBox("Freigegebene Konten beim Start abrufen", false);
		gbl.setConstraints(fetchOnStartBox, gbc);
		groupbox.add(fetchOnStartBox);
		gbc.gridy++;
		playSoundBox = new JCheckBox("Ton bei eingehenden Nachrichten abspielen", false);
		gbl.setConstraints(playSoundBox, gbc);
		groupbox.add(playSoundBox);
		
		// wird erzeugt, aber nicht angezeigt
		htmlToTextBox = new JCheckBox("Nur Text anzeigen bei HTML-Mails", false);

		return groupbox;
	}


	public JGroupbox createGroupboxMailFormat()
	{
		JGroupbox groupbox = new JGroupbox("Mailformat");
		GridBagLayout gbl = new GridBagLayout();
		groupbox.setLayout(gbl);
		
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.WEST;
		gbc.weightx = 1.0;
		gbc.gridx = 0; gbc.gridy = 0; gbc.gridwidth = 1; gbc.gridheight = 1;
		gbc.weighty = 1.0;
		
		textFormatButton = new JRadioButton("Text", false);
		gbl.setConstraints(textFormatButton, gbc);
		groupbox.add(textFormatButton);
		gbc.gridy++;
		htmlFormatButton = new JRadioButton("Html", false);
		gbl.setConstraints(htmlFormatButton, gbc);
		groupbox.add(htmlFormatButton);

		ButtonGroup group = new ButtonGroup();
		group.add(textFormatButton);
		group.add(htmlFormatButton);

		return groupbox;
	}

	
	public void setPropsFromRegister()
	{
		properties.setPropertyBoolean("email", "FetchOnStart", fetchOnStartBox.isSelected());
		properties.setPropertyBoolean("email", "HtmlToText", htmlToTextBox.isSelected());
		properties.setPropertyBoolean("email", "PlaySound", playSoundBox.isSelected());
		properties.setProperty("email", "MailFormat", textFormatButton.isSelected() ? "text/plain" : "text/html");
	}


	public void setPropsToRegister()
	{
		fetchOnStartBox.setSelected(properties.getPropertyBoolean("email", "FetchOnStart", false));
		htmlToTextBox.setSelected(properties.getPropertyBoolean("email", "HtmlToText", false));
		playSoundBox.setSelected(properties.getPropertyBoolean("email", "PlaySound", false));
		(properties.getProperty("email", "MailFormat", "text/html").equals("text/plain") ? textFormatButton : htmlFormatButton).setSelected(true);
	}
	
}
