/*
 * List UI that paints an opaque list's background with darker shading toward its edges and lets
 * unselected, default-colored cells show that background through. The shading amount comes from
 * the look-and-feel. trueColor, fixed when the UI is created for a list, chooses between one
 * full-size gradient and a flat fill with narrow top and left bands.
 */
package com.galvavo.lib.swing.plaf.alpha;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicListUI;

public class AlphaListUI extends BasicListUI {
	private boolean trueColor = false;

	public AlphaListUI(JComponent c) {
		trueColor = AlphaUtilities.isToolkitTrueColor(c);
	}

	public static ComponentUI createUI(JComponent c) {
		return new AlphaListUI(c);
	}

	// Paints the background, darkened towards the edge when a gradient shadow is configured.
	public void update(Graphics g, JComponent c) {

		if (c.isOpaque()) {
			Graphics2D g2d = (Graphics2D)g;
			Color bg = c.getBackground();
			// Amount subtracted from each RGB channel; 0 gives a flat fill.
			int length = AlphaLookAndFeel.getBackgroundGradientShadow();
			if (bg != null) {
				Rectangle clipRect = g.getClipBounds();
				if (length == 0) {
					g2d.setColor(bg);
					g2d.fill(clipRect);
				}
				else {
					int red = bg.getRed();
					int green = bg.getGreen();
					int blue = bg.getBlue();
					// Each channel drops by length and is clamped at 0, so (240, 200, 20) with
					// length 30 becomes (210, 170, 0); the result is opaque.
					Color darker =
							new Color(
									red >= length ? red - length : 0,
									green >= length ? green - length : 0,
									blue >= length ? blue - length : 0);

					if (trueColor) {
						// The gradient spans the whole list, from bg to darker, but is clipped to
						// the repaint area.
						AlphaUtilities.drawGradient(
								g,
								bg,
								darker,
								new Rectangle(0, 0, list.getWidth(), list.getHeight()),
								clipRect,
								false);
					}
					else {
						g2d.setColor(bg);
						g2d.fill(clipRect);

						Color transparentDarker =
								AlphaUtilities.getTranslucentColor(darker, 0);
						// Anchored at list coordinate 0, so only the list's top and left edges are
						// shaded; past 5 pixels the acyclic GradientPaint holds its end color.
						g2d.setPaint(new GradientPaint(0, 0, darker, 0, 5, transparentDarker));
						g2d.fill(new Rectangle(clipRect.x, clipRect.y, clipRect.width, 20));

						g2d.setPaint(new GradientPaint(0, 0, darker, 5, 0, transparentDarker));
						g2d.fill(new Rectangle(clipRect.x, clipRect.y, 20, clipRect.height));
					}
				}
			}
		}
		// Cells are painted on top in every case, even when the list is not opaque.
		paint(g, c);
	}

	protected void paintCell(
	        Graphics g,
	        int row,
	        Rectangle rowBounds,
	        ListCellRenderer cellRenderer,
	        ListModel dataModel,
	        ListSelectionModel selModel,
	        int leadIndex) {
		// unselected renderers with a default background are painted transparent
		if (cellRenderer instanceof JComponent
				&& !selModel.isSelectedIndex(row)
				&& ((JComponent) cellRenderer).getBackground() instanceof ColorUIResource
				&& ((JComponent) cellRenderer).isOpaque()) {
			((JComponent) cellRenderer).setOpaque(false);

			// Opacity is cleared only around this call and then restored, so the renderer is
			// transparent just for this cell and the list background shows through it.
			super.paintCell(
					g,
					row,
					rowBounds,
					cellRenderer,
					dataModel,
					selModel,
					leadIndex);

			((JComponent) cellRenderer).setOpaque(true);
		}
		else {
			super.paintCell(
					g,
					row,
					rowBounds,
					cellRenderer,
					dataModel,
					selModel,
					leadIndex);
		}
	}
}
