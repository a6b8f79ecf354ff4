package com.galvavo.alphaagent.timerec;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;

final class DividerListener implements PropertyChangeListener {
	final TimeRecPanel panel;
	DividerListener(TimeRecPanel panel) {
		this.panel = panel;
	}

	public final void propertyChange(PropertyChangeEvent pce) {
		try {
			SwingUtilities.invokeLater(new DividerSaveTask(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
