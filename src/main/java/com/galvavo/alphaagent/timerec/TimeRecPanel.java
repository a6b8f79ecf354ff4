/*
 * Shows the time-recording view as a vertical split: a scrollable day grid above and a scrollable
 * notes panel below. The constructor loads the "timerec" settings, builds TimeRecData from the
 * main controller's storage list and sizes the grid from it. The divider position starts from the
 * stored TimeRecTableHeight setting, and a DividerListener watches the divider for later moves. As
 * an ActionListener it handles only the help command.
 */
package com.galvavo.alphaagent.timerec;

import com.galvavo.alphaagent._main.MainPane;
import com.galvavo.libalphasi.IPropertyCSPConstants;
import com.galvavo.libalphasi._main.MainController;
import com.galvavo.libalphasi._main.data.PropertyData;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

//------------------------------------------------------------------------------------------------
//------------------------------------------------------------------------------------------------
////////////////////////////////////////////////////////////////////////////////////////////////////
//
//   Time Recording Management
//
/////////////////////
//------------------------------------------------------------------------------------------------
//------------------------------------------------------------------------------------------------
public class TimeRecPanel extends JPanel implements IPropertyCSPConstants, ActionListener
	{
	private TimeRecData data;
	/**
	 * Package-visible, so other classes in this package, such as the divider listener, can reach
	 * it.
	 */
	JSplitPane splitPane = null;
	PropertyData propertyData;

	//------------------------------------------------------------------------------------------------
	//------------------------------------------------------------------------------------------------
	//
	//   Konstruktor: Init Manager ...
	//
	//--------------

	public TimeRecPanel(MainPane parent, TimeRecPlugin listener)
		{
		setLayout(new BorderLayout());
		
		propertyData = PropertyData.getInstance();
		// The settings are read first so that the divider lookup below can find the saved
		// TimeRecTableHeight.
		propertyData.readAll("timerec");
		// The data is created before the grid panel because the grid takes its height from
		// data.size() in its constructor.
		data = new TimeRecData(MainController.getInstance().getStorageList());
		TimeRecGridPanel gridPanel = new TimeRecGridPanel(data);
		JScrollPane gridScrollPane = new JScrollPane(gridPanel);
		TimeRecNotesPanel notesPanel = new TimeRecNotesPanel();
		JScrollPane notesScrollPane = new JScrollPane(notesPanel);
		splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, gridScrollPane, notesScrollPane);
		splitPane.setOneTouchExpandable(true);
		// Falls back to 300 pixels when no height has been stored.
		splitPane.setDividerLocation(propertyData.getPropertyInt("timerec", "TimeRecTableHeight", 300));
		// Registered only after the initial location is set, so setting that starting value does
		// not reach the listener.
		splitPane.addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, new DividerListener(this));
		add(splitPane, BorderLayout.CENTER);
		}

	/**
	 * Interface IAlphaAgentPlugin
	 */
	public void activate()
		{
		}

	/**
	 * Interface IAlphaAgentPlugin
	 */
	public void deactivate()
		{
		}

	//------------------------------------------------------------------------------------------------
	//------------------------------------------------------------------------------------------------
	//
	//   Button-Listener ...
	//
	//-------------
	/**
	 * Interface ActionListener
	 */
	public void actionPerformed(ActionEvent e)
		{
		// Only the help command gets a response; any other action command is ignored.
		if (e.getActionCommand().equals(TimeRecPlugin.TI_HELP))
			JOptionPane.showMessageDialog(this, "Hilfe?\nSelber nachdenken! ;-)");
		}

	}
