package com.galvavo.swidof.core.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listener of the title bar buttons of a docking frame. The application shows no title bars,
 * so there is nothing to do yet.
 */
public class ActionManager implements ActionListener
{
	public void actionPerformed(ActionEvent e)
	{
	}
}
