package com.galvavo.alphaagent.email;

/**
 * Aktiviert das Mail-Panel 
 */
final class FocusBodyTask implements Runnable {
	private EMailViewFrame frame;
	
	FocusBodyTask(EMailViewFrame frame) {
		this.frame = frame;
	}
	
	public final void run() {
		frame.previewPanel.getBodyComponent().requestFocus();
	}
}
