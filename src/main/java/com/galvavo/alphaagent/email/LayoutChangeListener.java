package com.galvavo.alphaagent.email;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;

/**
 * Listener, der prueft, wann sich das Layout veraendert hat
 */
final class LayoutChangeListener implements PropertyChangeListener {
	final EMailPanel panel;
	
	LayoutChangeListener(EMailPanel panel) {
		this.panel = panel;
	}
	
	public final void propertyChange(PropertyChangeEvent evt) {
		try {
			SwingUtilities.invokeLater(new SaveDividerTask(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
