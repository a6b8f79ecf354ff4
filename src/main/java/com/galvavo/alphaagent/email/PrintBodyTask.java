package com.galvavo.alphaagent.email;

import com.galvavo.lib.print.SwingComponentPrinter;

/**
 * Druckt die angezeigte E-Mail
 */
final class PrintBodyTask implements Runnable {
	private EMailViewFrame frame;
	
	PrintBodyTask(EMailViewFrame frame) {
		this.frame = frame;
	}
	
	public final void run() {
		frame.setName("EMailViewFrame#actionPerformed(.)");
		SwingComponentPrinter.printComponent(frame.previewPanel.getBodyComponent());
	}
}
