package com.galvavo.alphaagent.email.mailpropertiesdlg;

import com.galvavo.alphaagent._main.MainPane;
import com.galvavo.alphaagent.email.EMailDataset;
import com.galvavo.alphaagent.email.EMailPanel;
import com.galvavo.libalphasi.IPropertyCSPConstants;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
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

public class MailPropertiesDlg
	extends JDialog
	implements IPropertyCSPConstants, ActionListener, WindowListener
{
	public static final int OK = 1;
	public static final int CANCEL = 0;
	
	private JButton closeButton;
	
	private RegisterGeneral generalTab;
	private RegisterSource sourceTab;
	
	private boolean done = false;

	
	public MailPropertiesDlg(MainPane mainPane, EMailPanel mailPanel, EMailDataset eMailDataset)
	{
		super(mainPane.getMainFrame(), "Eigenschaften", true);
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
		generalTab = new RegisterGeneral(eMailDataset);
		tabbed.addTab("Allgemein", generalTab);
		sourceTab = new RegisterSource(mailPanel, eMailDataset);
		tabbed.addTab("Details", sourceTab);

		pane.add(tabbed, BorderLayout.CENTER);

		buttonPanel = new JPanel();

		closeButton = new JButton("Schließen");
		closeButton.addActionListener(this);
		buttonPanel.add(closeButton);

		pane.add(buttonPanel, BorderLayout.SOUTH);

		Toolkit tk = getToolkit();
		Dimension ds = tk.getScreenSize();
		p = mainPane.getLocation();
		d = mainPane.getSize();
		xPos = p.x + (d.width - 620) / 2;
		yPos = p.y + (d.height - 336) / 2;
		setLocation(xPos, yPos);

		pack();
	}
	
	
	@Override
	public Dimension getPreferredSize()
	{
		return new Dimension(620, 336);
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
		if (ae.getSource() == closeButton) {
			dispose();
		}
	}
	
}
