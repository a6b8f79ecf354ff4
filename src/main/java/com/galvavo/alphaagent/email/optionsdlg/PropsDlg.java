package com.galvavo.alphaagent.email.optionsdlg;

import com.galvavo.alphaagent._main.MainPane;
import com.galvavo.alphaagent.email.ConfigData;
import com.galvavo.alphaagent.email.SignatureData;
import com.galvavo.libalphasi.IAlphaConstants;
import com.galvavo.libalphasi.IPropertyCSPConstants;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class PropsDlg
	extends JDialog
	implements IAlphaConstants, IPropertyCSPConstants, ActionListener, WindowListener
{
	public static final int OK = 1;
	public static final int CANCEL = 0;

	private JButton okButton;
	private JButton cancelButton;
	
	private RegisterEMailAccounts accountsTab;
	private RegisterGeneral generalTab;
	private RegisterSignature signatureTab;
	private RegisterSignature textBlocksTab;
	
	private boolean done = false;


	public PropsDlg(MainPane mainPane, ConfigData configData, SignatureData signatureData)
	{
		super(mainPane.getMainFrame(), "E-Mail Einstellungen", true);
		
		mainPane.getStatusPanel();
		Container pane = getContentPane();
		
		JPanel buttonPanel;

		int xPos, yPos;	
		Point p;
		Dimension d;

		setFont(mainPane.getDialogFont());
		addWindowListener(this);

		pane.setLayout(new BorderLayout());
		JTabbedPane tabbed = new JTabbedPane();
		tabbed.setFont(mainPane.getDialogFont());
		generalTab = new RegisterGeneral();
		tabbed.addTab("Allgemein", generalTab);
		accountsTab = new RegisterEMailAccounts(this, configData);
		tabbed.addTab("Konten", accountsTab);
		signatureTab = new RegisterSignature(this, configData, signatureData, 's');
		tabbed.addTab("Signaturen", signatureTab);
		textBlocksTab = new RegisterSignature(this, configData, signatureData, 't');
		tabbed.addTab("Textbausteine", textBlocksTab);

		pane.add(tabbed, BorderLayout.CENTER);

		buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridLayout(1, 2));
		buttonPanel.add(new Label(""));

		okButton = new JButton("Ok");
		okButton.addActionListener(this);
		buttonPanel.add(okButton);
		cancelButton = new JButton("Abbrechen");
		cancelButton.addActionListener(this) ;
		buttonPanel.add(cancelButton);
		pane.add(buttonPanel, BorderLayout.SOUTH);

		// Positionierung
		Toolkit tk = getToolkit();
		Dimension ds = tk.getScreenSize();
		p = mainPane.getLocation();
		d = mainPane.getSize();
		xPos = p.x + (d.width - 440) / 2;
		yPos = p.y + (d.height - 336) / 2;
		setLocation(xPos, yPos);

		pack();
	}


	public void windowActivated(WindowEvent e)
	{
	}


	public void windowClosed(WindowEvent e)
	{
	}


	public void windowClosing(WindowEvent e)
	{
		dispose();
	}


	public void windowDeactivated(WindowEvent e)
	{
	}


	public void windowDeiconified(WindowEvent e)
	{
	}


	public void windowIconified(WindowEvent e)
	{
	}


	public void windowOpened(WindowEvent e)
	{
	}


	public void actionPerformed(ActionEvent ae)
	{
		if (ae.getSource() == okButton) {
			generalTab.setPropsFromRegister();
			textBlocksTab.setPropsFromRegister();
			signatureTab.setPropsFromRegister();
			dispose();
		}
		else if (ae.getSource() == cancelButton) {
			dispose();
		}
	}
}
