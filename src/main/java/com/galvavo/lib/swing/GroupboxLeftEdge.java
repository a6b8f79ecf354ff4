package com.galvavo.lib.swing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * Groupbox left end element
 * 
 */
final class GroupboxLeftEdge extends JPanel
{
	private JGroupbox groupbox;

	GroupboxLeftEdge(JGroupbox groupbox)
	{
		super();
		this.groupbox = groupbox;
	}

	public final Dimension getMinimumSize()
	{
		return getPreferredSize();
	}

	public final Dimension getPreferredSize()
	{
		return new Dimension(super.getPreferredSize().height, groupbox.headerPadding + groupbox.innerPadding + 2);
	}

	public final Dimension getMaximumSize()
	{
		return getPreferredSize();
	}

	public final void paint(Graphics g)
	{
		g.setColor(Color.darkGray);
		g.drawLine(groupbox.innerPadding, 0, groupbox.innerPadding, getSize().height);
		g.setColor(Color.white);
		g.drawLine(groupbox.innerPadding + 1, 0, groupbox.innerPadding + 1, getSize().height);
	}
}
