/*
 * Paints toolbars as Metal does, then overlays the look and feel's reflection and shadow
 * gradients. The gradients are split across the height for horizontal toolbars and across the
 * width for vertical ones.
 */
package com.galvavo.lib.swing.plaf.alpha;

import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JToolBar;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalToolBarUI;

public class AlphaToolBarUI extends MetalToolBarUI {
	/**
	 * Unlike the toggle button delegate, a new delegate is created for each toolbar.
	 */
	public static ComponentUI createUI(JComponent component) {
		return new AlphaToolBarUI();
	}

	public void paint(Graphics graphics, JComponent component) {
		super.paint(graphics, component);

		// Retrieve orientation.
		int orientation = JToolBar.HORIZONTAL;
		// A component that is not a JToolBar is treated as horizontal.
		if (component instanceof JToolBar)
			orientation = ((JToolBar) component).getOrientation();
		ColorUIResource componentGradientColor;

		// A horizontal toolbar puts the fading reflection on the top half and the rising shadow on
		// the bottom half. For example, height 30 gives rows 0 to 14 and 15 to 29.
		if (orientation == JToolBar.HORIZONTAL) {
			// A null colour skips that gradient, so a theme can switch off either half on its own.
			if ((componentGradientColor = AlphaLookAndFeel.getComponentGradientColorReflection()) != null)
				AlphaUtilities.drawGradient(graphics, componentGradientColor, AlphaUtilities.getTranslucentColor(
						componentGradientColor, 0), new Rectangle(0, 0,
						component.getWidth(), component.getHeight() / 2), true);
			if ((componentGradientColor = AlphaLookAndFeel.getComponentGradientColorShadow()) != null)
				AlphaUtilities.drawGradient(graphics, AlphaUtilities.getTranslucentColor(componentGradientColor,
						0), componentGradientColor, new Rectangle(0,
						component.getHeight() / 2, component.getWidth(), component.getHeight() / 2), true);
		} else {
			// A vertical toolbar puts the reflection on the left half and the shadow on the right
			// half.
			if ((componentGradientColor = AlphaLookAndFeel.getComponentGradientColorReflection()) != null)
				AlphaUtilities.drawGradient(graphics, componentGradientColor, AlphaUtilities.getTranslucentColor(
						componentGradientColor, 0), new Rectangle(0, 0,
						component.getWidth() / 2, component.getHeight()), false);
			if ((componentGradientColor = AlphaLookAndFeel.getComponentGradientColorShadow()) != null)
				AlphaUtilities.drawGradient(graphics,
						AlphaUtilities.getTranslucentColor(componentGradientColor, 0),
						componentGradientColor, new Rectangle(component.getWidth() / 2, 0, component.getWidth() / 2,
								component.getHeight()), false);
		}
	}
}
