package com.galvavo.alphaagent.admin.optionsdlg;

import com.galvavo.alphaagent._main.MainPane;
import com.galvavo.alphaagent._main.dlg.CategoryInfo;
import com.galvavo.libalphasi.IPropertyCSPConstants;
import com.galvavo.libalphasi._main.data.PropertyData;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class OptionsDlg extends JDialog implements IPropertyCSPConstants, ActionListener, WindowListener
{
	public static final int RES_OK     = 1;

	private PropertyData   properties  = null;

	private JButton        okButton    = null;
	private JButton        cancelButton   = null;
	private RegisterView   registerView = null;

	private CategoryInfo[]      categories     = null;

	private int dialogWidth = 360;

	public int result = 0;


	public OptionsDlg(MainPane mainPane)
	{
		super(mainPane.getMainFrame(), "Einstellungen Admin", true);
		properties = PropertyData.getInstance();

		Container cp = getContentPane();
		setFont(mainPane.getDialogFont());
		this.addWindowListener(this);

		String categoryNummer;
		int n = 1;

		cp.setLayout(new BorderLayout());
		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.setFont(mainPane.getDialogFont());

		String[] arrNames      = new String[64];
		boolean[] arrShowCat   = new boolean[64];
		categories = new CategoryInfo[64];

		for (int i = 0; i < 64; i++)
		{
			categoryNummer = (n > 9) ? n + "" : "0" + n;
			arrNames[i] = properties.getProperty("todo",
				"CategoryName" + categoryNummer, "Kategorie " + categoryNummer);
			arrShowCat[i] = properties.getPropertyBoolean("todo",
				"ShowCategory" + categoryNummer, true);
			categories[i] = new CategoryInfo(arrNames[i], new Color(
					properties.getPropertyColorInt("todo",
						"CategoryColor" + categoryNummer, Color.WHITE.getRGB())),
				properties.getPropertyBoolean("todo",
					"ShowCategory" + categoryNummer, true));
			n++;
		}

		registerView = new RegisterView(arrShowCat, arrNames);
		tabbedPane.addTab("Filter", registerView);
		cp.add(tabbedPane, BorderLayout.CENTER);

		JPanel buttonPane = new JPanel();
		buttonPane.setLayout(new GridLayout(1, 2));

		okButton = new JButton("Ok");
		okButton.addActionListener(this);
		buttonPane.add(okButton);
		cancelButton = new JButton("Abbrechen");
		cancelButton.addActionListener(this);
		buttonPane.add(cancelButton);

		cp.add(buttonPane, BorderLayout.SOUTH);
		dialogWidth = getToolkit().getScreenSize().width;
		if (dialogWidth > 360)
		{
			dialogWidth = 360;
		}
		Point posMainFrame = mainPane.getLocation();
		Dimension sizeMainFrame = mainPane.getSize();
		setLocation(
			posMainFrame.x + (sizeMainFrame.width - dialogWidth) / 2,
			posMainFrame.y + (sizeMainFrame.height - 208) / 2);
		pack();
	}


	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == okButton)
		{
			registerView.saveChanges();
			result = RES_OK;
		}
		dispose();
	}


	public void windowActivated(WindowEvent e) { }
	public void windowClosed(WindowEvent e)  {    }

	public void windowClosing(WindowEvent e)
	{
		dispose();
	}

	public void windowDeactivated(WindowEvent e) { }
	public void windowDeiconified(WindowEvent e) { }
	public void windowIconified(WindowEvent e)   { }
	public void windowOpened(WindowEvent e)      { }

}
