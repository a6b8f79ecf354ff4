/*
 * Keeps the default renderer's text, colours and border but is transparent unless selected.
 */
package com.galvavo.lib.swing.plaf.alpha;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class ModifiedDefaultListCellRenderer extends DefaultListCellRenderer {
	/**
	 * Renders the cell opaque only when it is selected.
	 */
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		// The superclass configures and returns this same instance, so its return value can be
		// ignored.
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		setOpaque(isSelected);
		return this;
	}
}
