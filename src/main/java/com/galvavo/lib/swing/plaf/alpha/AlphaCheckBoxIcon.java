/*
 * Check box icon that paints the Metal icon and then shades its square, with the reflection
 * gradient over the top half and the shadow gradient over the bottom half, skipping either when
 * its color is null.
 */
package com.galvavo.lib.swing.plaf.alpha;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.MetalCheckBoxIcon;

public class AlphaCheckBoxIcon extends MetalCheckBoxIcon {

	public void paintIcon(
	        Component c,
	        Graphics g,
	        int x, int y) {
		super.paintIcon(c, g, x, y);
		int controlSize = getControlSize();
		ColorUIResource gradientColorReflection = AlphaLookAndFeel.getComponentGradientColorReflection();
		if (gradientColorReflection != null) {
			AlphaUtilities.drawGradient(
					g,
					gradientColorReflection,
					AlphaUtilities.getTranslucentColor(gradientColorReflection, 0),
					new Rectangle(x, y, controlSize, controlSize / 2),
					true);
		}
		ColorUIResource gradientColorShadow = AlphaLookAndFeel.getComponentGradientColorShadow();
		// With controlSize 13, integer halving gives two bands 6 pixels high, starting at y and at
		// y+6.
		if (gradientColorShadow != null) {
			AlphaUtilities.drawGradient(
					g,
					AlphaUtilities.getTranslucentColor(gradientColorShadow, 0),
					gradientColorShadow,
					new Rectangle(x, y + controlSize / 2, controlSize, controlSize / 2),
					true);
		}
	}
}
