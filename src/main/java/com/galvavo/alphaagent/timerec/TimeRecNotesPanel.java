package com.galvavo.alphaagent.timerec;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTextField;

final class TimeRecNotesPanel extends JPanel
   {

	//------------------------------------------------------------------------------------------------
	//------------------------------------------------------------------------------------------------
	//
	//   Konstruktor: Init ...
	//
	//--------------

	public TimeRecNotesPanel()
		{
		this.setLayout(new BorderLayout());
		this.add(new JTextField());
		}

    }
