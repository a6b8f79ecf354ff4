package com.galvavo.alphaagent.email.mailpropertiesdlg;

import com.galvavo.alphaagent.email.EMailDataset;
import com.galvavo.alphaagent.email.EMailPanel;
import com.galvavo.libalphasi.IPropertyCSPConstants;
import com.galvavo.libsi.util.SimpleTimeListener;
import com.galvavo.libsi.util.SimpleTimer;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Diese Klasse verwaltet die Anzeige des E-Mail-Quellcodes.
 */
public class RegisterSource
	extends JPanel
	implements IPropertyCSPConstants, SimpleTimeListener
{
	private JTextArea sourceArea;
	private EMailPanel mailPanel;
	private EMailDataset dataset;
	
	private SimpleTimer timer;
	private String source = null;
	
	
	public RegisterSource(EMailPanel mailPanel, EMailDataset dataset)
	{
		this.mailPanel = mailPanel;
		this.dataset = dataset;
		
		setLayout(new BorderLayout());
		add(new JLabel("Quelltext:"), BorderLayout.NORTH);
		sourceArea = new JTextArea("Moment bitte...");
		add(new JScrollPane(sourceArea), BorderLayout.CENTER);
		
		// Timer starten, der die MailSource verzögert lädt
		timer = new SimpleTimer("RegisterSource#RegisterSource()", this, 600L);
		timer.start();
	}
	
	
	public void handleTimeElapsed(SimpleTimer timer)
	{
		if (source != null) return;
		
		source = mailPanel.getEMailTableModel().getMailSource(dataset.lUId);
		sourceArea.setText(source);
	}
	
}
