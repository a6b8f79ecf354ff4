/*
 * Paints toggle buttons as Metal does, then lays two gradients from AlphaLookAndFeel over opaque
 * buttons only. The reflection fades from full colour to transparent, and the shadow fades from
 * transparent to full colour. Inside a toolbar the gradient rectangles are sized to the toolbar
 * and shifted by the button's position, so the button continues the toolbar's own gradient.
 * Elsewhere the gradients cover the button's own halves.
 */
package com.galvavo.lib.swing.plaf.alpha;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JToolBar;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalToggleButtonUI;

public class AlphaToggleButtonUI extends MetalToggleButtonUI {
	/**
	 * One shared delegate serves every toggle button; createUI ignores its argument and returns
	 * it.
	 */
	private static final AlphaToggleButtonUI instance = new AlphaToggleButtonUI();

	public AlphaToggleButtonUI() {
		return;
	}

	public static ComponentUI createUI(JComponent component) {
		return instance;
	}

	public void paint(Graphics graphics, JComponent component) {
		super.paint(graphics, component);

		// Non-opaque buttons get no gradient, so whatever was painted underneath stays visible.
		if (!component.isOpaque())
			return;

		ColorUIResource componentGradientColor;
		ColorUIResource primary1;
		ColorUIResource primary3;

		Component parent = component.getParent();

		if (parent instanceof JToolBar) {
			int orientation = ((JToolBar) parent).getOrientation();
			// Subtracting the button's location moves the rectangle to the toolbar's origin in
			// button coordinates. For example, a button at y = 4 in a toolbar 30 high gets a
			// reflection from y = -4 to 11 and a shadow from 11 to 26.
			Point ulCorner = component.getLocation();

			primary1 = AlphaLookAndFeel.getComponentGradientColorReflection();
			primary3 = AlphaLookAndFeel.getComponentGradientColorShadow();

			if (orientation == JToolBar.HORIZONTAL) {
				// A null colour from the look and feel skips that gradient.
				if ((componentGradientColor = primary1) != null)
					AlphaUtilities.drawGradient(graphics, componentGradientColor, AlphaUtilities
							.getTranslucentColor(componentGradientColor, 0),
							new Rectangle(0, -ulCorner.y, parent.getWidth(), parent.getHeight() / 2), true);
				if ((componentGradientColor = primary3) != null)
					AlphaUtilities.drawGradient(graphics, AlphaUtilities.getTranslucentColor(componentGradientColor,
							0), componentGradientColor,
							new Rectangle(0, (parent.getHeight() / 2) - ulCorner.y, parent.getWidth(),
									parent.getHeight() / 2), true);
			} else {
				// In a vertical toolbar the halves split the width. The reflection covers the left
				// half from the button's own origin, and the shadow starts at the toolbar's
				// midpoint shifted by the button's x.
				if ((componentGradientColor = primary1) != null)
					AlphaUtilities.drawGradient(graphics, componentGradientColor, AlphaUtilities
							.getTranslucentColor(componentGradientColor, 0),
							new Rectangle(0, 0, parent.getWidth() / 2, parent.getHeight()), false);
				if ((componentGradientColor = primary3) != null)
					AlphaUtilities.drawGradient(graphics, AlphaUtilities.getTranslucentColor(componentGradientColor,
							0), componentGradientColor, new Rectangle(
							(parent.getWidth() / 2) - ulCorner.x, 0, parent.getWidth(), parent.getHeight()), false);
			}
		} else {
			// Outside a toolbar, the reflection covers the top half and the shadow the bottom
			// half. For example, height 21 gives rectangles at y 0 and y 10, each 10 rows high.
			if ((componentGradientColor = AlphaLookAndFeel.getComponentGradientColorReflection()) != null)
				AlphaUtilities.drawGradient(graphics, componentGradientColor, AlphaUtilities.getTranslucentColor(
						componentGradientColor, 0), new Rectangle(0, 0, component.getWidth(),
						component.getHeight() / 2), true);
			if ((componentGradientColor = AlphaLookAndFeel.getComponentGradientColorShadow()) != null)
				AlphaUtilities.drawGradient(graphics, AlphaUtilities.getTranslucentColor(componentGradientColor,
						0), componentGradientColor, new Rectangle(0,
						component.getHeight() / 2, component.getWidth(), component.getHeight() / 2), true);
		}
	}
}
