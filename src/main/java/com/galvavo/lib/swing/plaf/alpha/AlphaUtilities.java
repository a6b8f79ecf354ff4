package com.galvavo.lib.swing.plaf.alpha;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import com.galvavo.lib.swing.plaf.FastGradientPaint;

/** Drawing helpers of the Alpha look and feel.
 */
public class AlphaUtilities {

	public static void drawGradient(Graphics g, Color c1, Color c2, Rectangle r, boolean vertical) {
		drawGradient(g, c1, c2, r, r, vertical);
	}

	/** Fills the part of r inside clip with a gradient from c1 to c2 that spans r.
	 */
	public static void drawGradient(Graphics g, Color c1, Color c2, Rectangle r, Rectangle clip, boolean vertical) {
		if (c1 == null || c2 == null || r.width <= 0 || r.height <= 0)
			return;
		Graphics2D g2d = (Graphics2D) g.create();
		g2d.translate(r.x, r.y);
		g2d.setPaint(new FastGradientPaint(c1, c2, vertical));
		Rectangle area = clip == null ? new Rectangle(r) : r.intersection(clip);
		area.translate(-r.x, -r.y);
		g2d.fill(area);
		g2d.dispose();
	}

	public static Color getTranslucentColor(Color c, int alpha) {
		if (c == null)
			return null;
		return new Color(c.getRed(), c.getGreen(), c.getBlue(), alpha);
	}

	public static boolean isToolkitTrueColor(Component c) {
		try {
			return c.getToolkit().getColorModel().getPixelSize() >= 24;
		} catch (Exception e) {
			return false;
		}
	}
}
