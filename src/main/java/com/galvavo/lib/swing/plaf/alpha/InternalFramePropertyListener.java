/*
 * Passes internal frame property changes on to its AlphaInternalFrameUI. A new String frame type
 * goes to updateFrameType, and the palette property sets palette mode, with null treated as false.
 * Other properties are ignored.
 */
package com.galvavo.lib.swing.plaf.alpha;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class InternalFramePropertyListener implements PropertyChangeListener {
	private AlphaInternalFrameUI frameUI;

	InternalFramePropertyListener(AlphaInternalFrameUI alphaInternalFrameUI) {
		this.frameUI = alphaInternalFrameUI;
	}

	public final void propertyChange(PropertyChangeEvent evt) {
		String propertyName = evt.getPropertyName();

		if (propertyName.equals(AlphaInternalFrameUI.FRAME_TYPE_PROPERTY)) {
			if (evt.getNewValue() instanceof String)
				AlphaInternalFrameUI.updateFrameType(frameUI, (String) evt.getNewValue());
		} else if (propertyName.equals(AlphaInternalFrameUI.IS_PALETTE)) {
			// A non-null value must be a Boolean, or the cast throws ClassCastException.
			if (evt.getNewValue() != null)
				frameUI.setPalette(((Boolean) evt.getNewValue()).booleanValue());
			else
				frameUI.setPalette(false);
		}
	}
}
