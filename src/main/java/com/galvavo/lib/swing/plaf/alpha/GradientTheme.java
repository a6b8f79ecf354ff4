/*
 * Colours a theme supplies for component and text-component gradients, plus an integer value for
 * the background gradient shadow.
 */
package com.galvavo.lib.swing.plaf.alpha;

import javax.swing.plaf.ColorUIResource;

public interface GradientTheme {
	ColorUIResource getComponentGradientColorReflection();

	ColorUIResource getComponentGradientColorShadow();

	ColorUIResource getTextComponentGradientColorReflection();

	ColorUIResource getTextComponentGradientColorShadow();

	int getBackgroundGradientShadow();
}
