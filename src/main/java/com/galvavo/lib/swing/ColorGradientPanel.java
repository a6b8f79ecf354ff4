package com.galvavo.lib.swing;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;

import javax.swing.JPanel;

/**
 * A panel whose background is a gradient between two colours.
 */
public class ColorGradientPanel extends JPanel {
	private Color startColor = null;
	private Color endColor = null;
	private boolean horizontal = false;

	public ColorGradientPanel() {
		super();
	}

	public ColorGradientPanel(LayoutManager layout) {
		super(layout);
	}

	/**
	 * @param startColor colour at the top (left if horizontal)
	 * @param endColor   colour at the bottom (right if horizontal)
	 * @param horizontal direction of the gradient
	 */
	public void setColors(Color startColor, Color endColor, boolean horizontal) {
		this.startColor = startColor;
		this.endColor = endColor;
		this.horizontal = horizontal;
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		if (startColor == null || endColor == null) {
			super.paintComponent(g);
			return;
		}
		Graphics2D g2 = (Graphics2D) g;
		g2.setPaint(new GradientPaint(0, 0, startColor,
				horizontal ? getWidth() : 0, horizontal ? 0 : getHeight(), endColor));
		g2.fillRect(0, 0, getWidth(), getHeight());
	}
}
