/*
 * Paints the combo box button as the Metal button does, but while the selected value is drawn
 * through the list renderer it briefly turns off the opacity of an opaque renderer whose
 * background comes from the look and feel. That lets the button's own background show behind the
 * displayed value.
 */
package com.galvavo.lib.swing.plaf.alpha;

import java.awt.Graphics;

import javax.swing.CellRendererPane;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.MetalComboBoxButton;

final class AlphaComboBoxButton extends MetalComboBoxButton {
	/**
	 * The UI argument is not stored; every other argument is passed unchanged to the Metal button.
	 */
	public AlphaComboBoxButton(AlphaComboBoxUI alphaComboBoxUI, JComboBox comboBox, Icon comboIcon, boolean iconOnly,
			CellRendererPane comboBoxRenderer, JList listRenderer) {
		super(comboBox, comboIcon, iconOnly, comboBoxRenderer, listRenderer);
	}

	public final void paintComponent(Graphics graphics) {
		// Icon-only buttons, or a button without a combo box, have no displayed value to adjust,
		// so plain Metal painting is used.
		if (iconOnly || comboBox == null) {
			super.paintComponent(graphics);
		} else {
			// Temporarily make an opaque renderer with a UI-resource background transparent while painting.
			ListCellRenderer renderer;
			JComponent jComponent;
			boolean changeTransparency = false;
			if ((renderer = comboBox.getRenderer()) instanceof JComponent) {
				jComponent = (JComponent) renderer;
				// Only theme-supplied backgrounds (ColorUIResource) are made transparent; a
				// background the application set itself stays opaque.
				if (jComponent.isOpaque() && jComponent.getBackground() instanceof ColorUIResource) {
					changeTransparency = true;
					jComponent.setOpaque(false);
				}
			}

			// Opacity must be restored after painting, because the renderer is shared with the
			// popup list, which would otherwise draw its rows transparent.
			super.paintComponent(graphics);

			// Restore the renderer's opacity.
			if (changeTransparency)
				((JComponent) renderer).setOpaque(true);
		}
	}
}
