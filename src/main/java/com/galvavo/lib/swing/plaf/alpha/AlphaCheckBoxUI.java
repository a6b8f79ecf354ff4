/*
 * Metal check box UI, one instance shared by every check box, that draws AlphaCheckBoxIcon.
 */
package com.galvavo.lib.swing.plaf.alpha;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalCheckBoxUI;

public class AlphaCheckBoxUI extends MetalCheckBoxUI {
	private static final AlphaCheckBoxUI checkBoxUI = new AlphaCheckBoxUI();

	public AlphaCheckBoxUI() {
		super();
		icon = new AlphaCheckBoxIcon();
	}

	public static ComponentUI createUI(JComponent b) {
		return checkBoxUI;
	}

	public void installDefaults(AbstractButton b) {
		super.installDefaults(b);
		// Set after the superclass call, so any icon the superclass assigns from the defaults is
		// replaced.
		icon = new AlphaCheckBoxIcon();
	}
}
