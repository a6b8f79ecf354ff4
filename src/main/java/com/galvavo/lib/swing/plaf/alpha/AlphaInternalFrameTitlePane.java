/*
 * Metal internal-frame title bar that, after its normal painting, lays the reflection gradient
 * over the upper half and the shadow gradient over the lower half.
 */
package com.galvavo.lib.swing.plaf.alpha;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JInternalFrame;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.MetalInternalFrameTitlePane;

public class AlphaInternalFrameTitlePane extends MetalInternalFrameTitlePane {

	public AlphaInternalFrameTitlePane(JInternalFrame frame) {
		super(frame);
	}

	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		ColorUIResource componentGradientColorReflection = AlphaLookAndFeel.getComponentGradientColorReflection();
		Color transparentComponentGradientColorReflection =
				AlphaUtilities.getTranslucentColor(componentGradientColorReflection, 0);
		// At height 20 the reflection covers rows 1 to 10, leaving the top row; the shadow starts
		// at row 10 and is one row taller, so it covers rows 10 to 20.
		AlphaUtilities.drawGradient(
				g,
				componentGradientColorReflection,
				transparentComponentGradientColorReflection,
				new Rectangle(0, 1, getWidth(), getHeight() / 2),
				true);

		ColorUIResource componentGradientColorShadow = AlphaLookAndFeel.getComponentGradientColorShadow();
		Color transparentComponentGradientColorShadow =
				AlphaUtilities.getTranslucentColor(componentGradientColorShadow, 0);
		AlphaUtilities.drawGradient(
				g,
				transparentComponentGradientColorShadow,
				componentGradientColorShadow,
				new Rectangle(0, getHeight() / 2, getWidth(), getHeight() / 2 + 1),
				true);

	}
}
