package com.galvavo.alphaagent.email;

/**
 * Setzt den Fokus in den Text der neuen E-Mail
 */
final class EMailEditFrameRunnable implements Runnable {
	private EMailEditFrame frame;

	EMailEditFrameRunnable(EMailEditFrame frame) {
		this.frame = frame;
	}

	public final void run() {
		frame.bodyArea.requestFocus();
	}
}
