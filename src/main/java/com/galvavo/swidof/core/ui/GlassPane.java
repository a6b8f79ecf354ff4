package com.galvavo.swidof.core.ui;

import com.galvavo.swidof.core.ui.docking.SplitPanel;
import com.galvavo.swidof.core.ui.docking.SplitableFrame;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Glass pane of the workspace: while a frame is dragged it marks where it would be dropped.
 */
public class GlassPane extends JComponent
{
	private Rectangle target = null;

	/**
	 * Marks the part of frame at edge (SplitPanel.LEFT ... FULL); with a null frame the mark is removed.
	 */
	public void repaintIt(SplitableFrame frame, Integer edge)
	{
		if(frame == null || edge == null)
		{
			target = null;
			setVisible(false);
			return;
		}
		Point p = SwingUtilities.convertPoint(frame, 0, 0, this);
		int w = frame.getWidth();
		int h = frame.getHeight();
		switch(edge.intValue())
		{
			case SplitPanel.LEFT: target = new Rectangle(p.x, p.y, w / 2, h); break;
			case SplitPanel.TOP: target = new Rectangle(p.x, p.y, w, h / 2); break;
			case SplitPanel.RIGHT: target = new Rectangle(p.x + w / 2, p.y, w - w / 2, h); break;
			case SplitPanel.BOTTOM: target = new Rectangle(p.x, p.y + h / 2, w, h - h / 2); break;
			default: target = new Rectangle(p.x, p.y, w, h);
		}
		setVisible(true);
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		if(target == null) return;
		g.setColor(new Color(0, 0, 128, 48));
		g.fillRect(target.x, target.y, target.width, target.height);
		g.setColor(Color.DARK_GRAY);
		g.drawRect(target.x, target.y, target.width - 1, target.height - 1);
	}
}
