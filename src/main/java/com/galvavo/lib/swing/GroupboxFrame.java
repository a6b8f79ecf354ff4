package com.galvavo.lib.swing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * Groupbox top element
 * 
 */
final class GroupboxFrame extends JPanel
{
	private JGroupbox groupbox;

	GroupboxFrame(JGroupbox groupbox)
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
		return new Dimension(super.getPreferredSize().width, groupbox.lineWidth + groupbox.contentGap + 2);
	}

	public final Dimension getMaximumSize()
	{
		return getPreferredSize();
	}

	public final void paint(Graphics g)
	{
		Dimension d = getSize();
		g.setColor(Color.darkGray);
		g.drawLine(groupbox.innerPadding, 0, groupbox.innerPadding, groupbox.lineWidth);
		g.setColor(Color.white);
		g.drawLine(groupbox.innerPadding + 1, 0, groupbox.innerPadding + 1, groupbox.lineWidth - 1);

		g.setColor(Color.darkGray);
		g.drawLine(groupbox.innerPadding + 1, groupbox.lineWidth, d.width - groupbox.contentGap - 1,
				groupbox.lineWidth);
		g.setColor(Color.white);
		g.drawLine(groupbox.innerPadding, groupbox.lineWidth + 1, d.width - groupbox.contentGap, groupbox.lineWidth + 1);

		g.setColor(Color.darkGray);
		g.drawLine(d.width - groupbox.contentGap - 1, 0, d.width - groupbox.contentGap - 1, groupbox.lineWidth);
		g.setColor(Color.white);
		g.drawLine(d.width - groupbox.contentGap, 0, d.width - groupbox.contentGap, groupbox.lineWidth + 1);
	}
}
