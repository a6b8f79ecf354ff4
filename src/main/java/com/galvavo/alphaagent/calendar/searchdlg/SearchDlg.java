package com.galvavo.alphaagent.calendar.searchdlg;

import com.galvavo.alphaagent._main.MainPane;
import com.galvavo.alphaagent.calendar.CalendarPanel;
import com.galvavo.libalphasi.calendar.CalData;
import com.galvavo.libalphasi.calendar.CalDataset;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JSeparator;
import javax.swing.JTextField;

public class SearchDlg extends JDialog implements ActionListener, ComponentListener, WindowListener
{
	private CalData calData;
	private MainPane mainPane;
	private CalendarPanel calendarPanel;

	private JTextField searchField;
	private JButton searchButton;
	private JCheckBox caseSensitiveCheckBox;
	private JCheckBox includeNotesCheckBox;

	private ResultPanel resultPanel;


	public SearchDlg(MainPane mainPane, CalendarPanel calendarPanel, CalData calData)
	{
		super(mainPane.getMainFrame(), "Suchen", false);

		this.mainPane = mainPane;
		this.calendarPanel = calendarPanel;
		this.calData = calData;
		
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		Container pane = getContentPane();
		
		searchField = new JTextField(30);
		JTextField itemText = new JTextField(50);

		searchButton = new JButton("Suchen");
		searchButton.addActionListener(this);
		this.getRootPane().setDefaultButton(searchButton);
		
		c.fill = GridBagConstraints.BOTH;

		pane.setLayout(gridbag);

		Insets insets = new Insets(2, 2, 10, 2);
		c.insets = insets;

		Label searchFieldLabel = new Label("Suchen nach:");
		
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.weightx = 0.0;
		gridbag.setConstraints(searchFieldLabel, c);
		pane.add(searchFieldLabel);

		insets = new Insets(2, 2, 10, 2);
		c.insets = insets;
		c.gridx++;
		c.gridwidth = 1;
		c.weightx = 1.0;
		gridbag.setConstraints(searchField, c);
		pane.add(searchField);

		insets = new Insets(2, 2, 10, 2);
		c.insets = insets;
		c.gridx ++;
		c.gridwidth = 1;
		c.weightx = 0.0;
		gridbag.setConstraints(searchButton, c);
		pane.add(searchButton);

		insets = new Insets(2, 30, 0, 2);
		c.insets = insets;

		caseSensitiveCheckBox = new JCheckBox("Gro\u00df-/Kleinschreibung unterscheiden");

		c.gridx = 0; c.gridy++;
		c.gridwidth = 3;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		gridbag.setConstraints(caseSensitiveCheckBox, c);
		pane.add(caseSensitiveCheckBox);

		insets = new Insets(1, 30, 10, 2);
		c.insets = insets;
		includeNotesCheckBox = new JCheckBox("Anmerkungen mit durchsuchen");
		c.gridx = 0; c.gridy++;
		c.gridwidth = 3;
		c.weightx = 0.0;
		gridbag.setConstraints(includeNotesCheckBox, c);
		pane.add(includeNotesCheckBox);

		JSeparator separator = new JSeparator(JSeparator.HORIZONTAL);
		insets = new Insets(2, 2, 6, 2);
		c.insets = insets;
		c.gridx = 0; c.gridy++;
		c.gridwidth = 3;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.BOTH;
		gridbag.setConstraints(separator, c);
		pane.add(separator);

		insets = new Insets(2, 2, 2, 2);
		c.insets = insets;
		Label resultsLabel = new Label("Suchergebnisse");
		c.gridx = 0; c.gridy++;
		c.gridwidth = 3;
		c.weightx = 0.0;
		gridbag.setConstraints(resultsLabel, c);
		pane.add(resultsLabel);
		
		insets = new Insets(2, 2, 2, 2);
		c.insets = insets;
		resultPanel = new ResultPanel(calendarPanel);
		c.gridx = 0; c.gridy++;
		c.gridwidth = 3;
		c.weightx = 1.0;
		c.weighty = 1.0;
		gridbag.setConstraints(resultPanel, c);
		pane.add(resultPanel);

		
		this.pack();

		this.addWindowListener(this);
		this.addComponentListener(this);

		Point pos = this.mainPane.getLocation();
		Dimension s = this.mainPane.getSize(); 
		this.setLocation(pos.x + (s.width - this.getWidth()) / 2 + 20,
			pos.y + (s.height - this.getHeight()) / 2 + 40);
	}

// ActionListener

	public void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == searchButton)
		{
			Vector found = new Vector();
			String searchString = searchField.getText();
			String searchStringLC = searchString.toLowerCase();
			
			for (int i = 0; i < calData.size(); i++)
			{
				CalDataset cds = calData.cdElementAt(i);
				if (caseSensitiveCheckBox.isSelected())
				{
					if ((cds.strSummary.indexOf(searchString) >= 0) ||
						(includeNotesCheckBox.isSelected() &&
						 (cds.strDescription.indexOf(searchString) >= 0)))
					{
						found.addElement(new Integer(i));
					}
				}
				else
				{
					if ((cds.strSummary.toLowerCase().indexOf(searchStringLC) >= 0) ||
							(includeNotesCheckBox.isSelected() &&
							 (cds.strDescription.toLowerCase().indexOf(searchStringLC) >= 0)))
						{
							found.addElement(new Integer(i));
						}
				}

				if (found.size() > 0)
				{
					Object [] [] data = new Object [found.size()] [ResultPanel.NUM_FIELDS];
					for (int j = 0; j < found.size(); j++)
					{
						CalDataset cds2 = calData.cdElementAt(((Integer) found.elementAt(j)).intValue());
						data[j][0] = new Byte(cds2.bPriority);
						data[j][1] = cds2.dtS;
						data[j][2] = cds2.strSummary;
						data[j][3] = "" + cds2.getUId();
					}

					resultPanel.setData(data);
				}
				else resultPanel.setData(new Object[0][0]);
			}
		}
	}

// WindowListener
	public void windowClosed(WindowEvent e)
	{
	}

	public void windowDeiconified(WindowEvent e)
	{
	}

	public void windowIconified(WindowEvent e)
	{
	}

	public void windowActivated(WindowEvent e)
	{
	}

	public void windowDeactivated(WindowEvent e)
	{
	}

	public void windowOpened(WindowEvent e)
	{
	}

	public void windowClosing(WindowEvent e)
	{
		this.dispose();
	}

// ComponentListener
	public void componentHidden(ComponentEvent e)
	{
	}

	public void componentMoved(ComponentEvent e)
	{
	}

	public void componentResized(ComponentEvent e)
	{
		this.invalidate();
	}

	public void componentShown(ComponentEvent e)
	{
	}
	
}
