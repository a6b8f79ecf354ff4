package com.galvavo.lib.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Independent title row (if necessary with check box)
 * 
 */
final class GroupboxTitleRow extends JPanel
{
	private String text;
	private JGroupbox groupbox;
	JCheckBox checkBox = null;

	public GroupboxTitleRow(JGroupbox groupbox, JGroupbox listener, String text, boolean isCheckable)
	{
		super();
		this.groupbox = groupbox;
		this.text = text;
		if (isCheckable)
		{
			checkBox = new JCheckBox(text);
			checkBox.addActionListener(listener);
			setLayout(new BorderLayout());
			add(new JLabel("   "), BorderLayout.WEST);
			add(checkBox, BorderLayout.CENTER);
		}
	}

	public final Dimension getMinimumSize()
	{
		return getPreferredSize();
	}

	public final Dimension getPreferredSize()
	{
		return new Dimension(super.getPreferredSize().width, groupbox.borderWidth + groupbox.outerPadding + groupbox.minHeight);
	}

	public final Dimension getMaximumSize()
	{
		return getPreferredSize();
	}

	public final void paint(Graphics g)
	{
		super.paint(g);
		Dimension d = getSize();
		g.setColor(Color.darkGray);
		g.drawLine(groupbox.innerPadding, d.height, groupbox.innerPadding, groupbox.outerPadding + groupbox.minHeight / 2);
		g.setColor(Color.white);
		g.drawLine(groupbox.innerPadding + 1, d.height, groupbox.innerPadding + 1, groupbox.outerPadding + groupbox.minHeight / 2);

		g.setColor(Color.darkGray);
		g.drawLine(groupbox.innerPadding, groupbox.outerPadding + groupbox.minHeight / 2, groupbox.innerPadding + 10, groupbox.outerPadding + groupbox.minHeight / 2);
		g.setColor(Color.white);
		g.drawLine(groupbox.innerPadding + 1, groupbox.outerPadding + groupbox.minHeight / 2 + 1, groupbox.innerPadding + 10, groupbox.outerPadding + groupbox.minHeight / 2 + 1);

		if (checkBox == null)
		{
			g.setColor(Color.black);
			Graphics2D g2d = (Graphics2D) g;
			g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2d.drawString(text, groupbox.innerPadding + 10 + groupbox.titleHeight, d.height - groupbox.borderWidth);
		}

		FontMetrics metrics = g.getFontMetrics();
		g.setColor(Color.darkGray);
		int beginX = groupbox.innerPadding + 10 + 2 * groupbox.titleHeight + metrics.stringWidth(text) + (checkBox == null ? 0 : metrics.stringWidth("     "));
		g.drawLine(beginX, groupbox.outerPadding + groupbox.minHeight / 2, d.width - groupbox.gridGap, groupbox.outerPadding + groupbox.minHeight / 2);
		g.setColor(Color.white);
		g.drawLine(beginX, groupbox.outerPadding + groupbox.minHeight / 2 + 1, d.width - groupbox.gridGap - 1, groupbox.outerPadding + groupbox.minHeight / 2 + 1);

		g.setColor(Color.darkGray);
		g.drawLine(d.width - groupbox.gridGap - 1, d.height, d.width - groupbox.gridGap - 1, groupbox.outerPadding + groupbox.minHeight / 2);
		g.setColor(Color.white);
		g.drawLine(d.width - groupbox.gridGap, d.height, d.width - groupbox.gridGap, groupbox.outerPadding + groupbox.minHeight / 2);
	}
}
