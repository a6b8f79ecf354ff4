/*
 * Metal internal frame UI that uses AlphaInternalFrameTitlePane as its title bar and adds its own
 * property listener to the frame. The listener is added after Metal's listeners on install and
 * removed before them on uninstall. The frame type string decides whether the frame is shown as a
 * palette.
 */
package com.galvavo.lib.swing.plaf.alpha;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalInternalFrameUI;

/** Internal frame UI with the gradient title pane.
 */
public class AlphaInternalFrameUI extends MetalInternalFrameUI {
	/**
	 * Package-visible so that other classes in this package can use the same property names.
	 */
	static final String FRAME_TYPE_PROPERTY = "JInternalFrame.frameType";
	static final String IS_PALETTE = "JInternalFrame.isPalette";
	private InternalFramePropertyListener propertyListener;

	public AlphaInternalFrameUI(JInternalFrame frame) {
		super(frame);
	}

	public static ComponentUI createUI(JComponent c) {
		return new AlphaInternalFrameUI((JInternalFrame) c);
	}

	protected JComponent createNorthPane(JInternalFrame w) {
		return new AlphaInternalFrameTitlePane(w);
	}

	protected void installListeners() {
		super.installListeners();
		// A new listener is made on every install and kept in the field so that uninstallListeners
		// removes exactly this one.
		propertyListener = new InternalFramePropertyListener(this);
		frame.addPropertyChangeListener(propertyListener);
	}

	protected void uninstallListeners() {
		frame.removePropertyChangeListener(propertyListener);
		super.uninstallListeners();
	}

	static void updateFrameType(AlphaInternalFrameUI ui, String type) {
		// Only the exact string "palette" turns palette mode on; null or any other type turns it
		// off.
		ui.setPalette("palette".equals(type));
	}
}
