package com.galvavo.lib.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * A simple little "arrow" icon for 3d effect
 * 
 */
final class BevelArrowIcon implements Icon
{
	private boolean raised;
	private int size;
	private int depth;

	public BevelArrowIcon(boolean raised, int size, int depth)
	{
		this.raised = raised;
		this.size = size;
		this.depth = depth;
	}

	public final void paintIcon(Component c, Graphics g, int x, int y)
	{
		Color control = ((c == null) ? Color.gray : c.getBackground());
		int mid, j;
		j = 0;
		mid = (int) (size / 2 * Math.pow(0.8, depth));
		int tipY = raised ? mid : -mid;
		y += (5 * size / 6) + (raised ? -tipY : 0);
		int originY = y;
		int c2 = raised ? 1 : -1;
		g.translate(x, y);
		g.setColor(control.darker());
		g.drawLine(mid / 2, tipY, j, j);
		g.drawLine(mid / 2, tipY + c2, j, j + c2);
		g.setColor(control.brighter());
		g.drawLine(mid / 2, tipY, mid, j);
		g.drawLine(mid / 2, tipY + c2, mid, j + c2);
		if (raised)
			g.setColor(control.darker().darker());
		else
			g.setColor(control.brighter().brighter());
		g.drawLine(mid, j, j, j);
		g.setColor(control);
		g.translate(-x, -originY);
	}

	public final int getIconWidth()
	{
		return size;
	}

	public final int getIconHeight()
	{
		return size;
	}
}
