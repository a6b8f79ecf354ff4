/*
 * Metal button UI that first does the normal Metal painting and then, for an opaque button,
 * overlays two gradients from the Alpha look-and-feel. The reflection color fades out over one
 * half and the shadow color fades in over the other. One shared instance serves every button.
 * Inside a JToolBar the gradient rectangles come from the toolbar's size, shifted by the button's
 * location, so the shading follows the bar rather than each button; elsewhere they come from the
 * button's own size. Either gradient is skipped when its color is null.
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
import javax.swing.plaf.metal.MetalButtonUI;

public class AlphaButtonUI extends MetalButtonUI
{
	private static final AlphaButtonUI buttonUI = new AlphaButtonUI();

	public AlphaButtonUI() {}

	public static ComponentUI createUI(JComponent b) {
		return buttonUI;
	}

	public void paint(Graphics g, JComponent component) {
		super.paint(g, component);

		// Non-opaque buttons keep only the Metal painting.
		if (!component.isOpaque())
			return;
		Component parent = component.getParent();

		if (parent instanceof JToolBar) {
			JToolBar bar = (JToolBar) parent;
			int o = bar.getOrientation();
			Point location = component.getLocation();
			ColorUIResource gradientColorReflection = AlphaLookAndFeel.getComponentGradientColorReflection();
			ColorUIResource gradientColorShadow = AlphaLookAndFeel.getComponentGradientColorShadow();
			if (o == JToolBar.HORIZONTAL) {
				if (gradientColorReflection != null) {
					// In a bar 30 pixels high with a button at y=3, the reflection rectangle is at
					// y=-3 and 15 high, and the shadow rectangle is at y=12 and 15 high, both in
					// button coordinates.
					AlphaUtilities.drawGradient(
							g,
							gradientColorReflection,
							AlphaUtilities.getTranslucentColor(gradientColorReflection, 0),
							new Rectangle(0, -location.y, parent.getWidth(), parent.getHeight() / 2),
							true);
				}
				if (gradientColorShadow != null) {
					AlphaUtilities.drawGradient(
							g,
							AlphaUtilities.getTranslucentColor(gradientColorShadow, 0),
							gradientColorShadow,
							new Rectangle(0, parent.getHeight() / 2 - location.y, parent.getWidth(), parent.getHeight() / 2),
							true);
				}
			}
			else {
				// In a vertical bar the halves are left and right and the final flag is false;
				// only the shadow rectangle is shifted by the button's x position.
				if (gradientColorReflection != null) {
					AlphaUtilities.drawGradient(
							g,
							gradientColorReflection,
							AlphaUtilities.getTranslucentColor(gradientColorReflection, 0),
							new Rectangle(0, 0, parent.getWidth() / 2, parent.getHeight()),
							false);
				}
				if (gradientColorShadow != null) {
					AlphaUtilities.drawGradient(
							g,
							AlphaUtilities.getTranslucentColor(gradientColorShadow, 0),
							gradientColorShadow,
							new Rectangle(parent.getWidth() / 2 - location.x, 0, parent.getWidth(), parent.getHeight()),
							false);
				}
			}
		}
		else {
			ColorUIResource gradientColorReflection = AlphaLookAndFeel.getComponentGradientColorReflection();
			if (gradientColorReflection != null) {
				AlphaUtilities.drawGradient(
						g,
						gradientColorReflection,
						AlphaUtilities.getTranslucentColor(gradientColorReflection, 0),
						new Rectangle(0, 0, component.getWidth(), component.getHeight() / 2),
						true);
			}
			ColorUIResource gradientColorShadow = AlphaLookAndFeel.getComponentGradientColorShadow();

			if (gradientColorShadow != null) {
				AlphaUtilities.drawGradient(
						g,
						AlphaUtilities.getTranslucentColor(gradientColorShadow, 0),
						gradientColorShadow,
						new Rectangle(0, component.getHeight() / 2, component.getWidth(), component.getHeight() / 2),
						true);
			}
		}
	}
}
