package com.galvavo.lib.swing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * Groupbox right end element
 * 
 */
final class GroupboxRightEdge extends JPanel
{
	private JGroupbox groupbox;

	GroupboxRightEdge(JGroupbox groupbox)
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
		return new Dimension(super.getPreferredSize().height, groupbox.labelGap + groupbox.gridGap + 2);
	}

	public final Dimension getMaximumSize()
	{
		return getPreferredSize();
	}

	public final void paint(Graphics g)
	{
		Dimension d = getSize();
		g.setColor(Color.darkGray);
		g.drawLine(d.width - groupbox.gridGap - 1, 0, d.width - groupbox.gridGap - 1, d.height);
		g.setColor(Color.white);
		g.drawLine(d.width - groupbox.gridGap, 0, d.width - groupbox.gridGap, d.height);
	}
}
