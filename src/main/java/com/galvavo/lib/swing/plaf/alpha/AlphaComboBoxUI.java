/*
 * Metal combo box UI, created once per combo box, whose arrow button is an AlphaComboBoxButton.
 */
package com.galvavo.lib.swing.plaf.alpha;

import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalComboBoxIcon;
import javax.swing.plaf.metal.MetalComboBoxUI;

public class AlphaComboBoxUI extends MetalComboBoxUI {
	public static ComponentUI createUI(JComponent b) {
		return new AlphaComboBoxUI();
	}

	protected JButton createArrowButton() {
		// The button takes the editable flag as it stands at creation, plus the renderer pane and
		// popup list; its margin is 0 top, 1 left, 1 bottom and 3 right.
		JButton button =
				new AlphaComboBoxButton(
						this,
						comboBox,
						new MetalComboBoxIcon(),
						comboBox.isEditable(),
						currentValuePane,
						listBox);
		button.setMargin(new Insets(0, 1, 1, 3));
		return button;

	}
}
