/*
 * Runnable that prints the panel's printer job.
 */
package com.galvavo.alphaagent.calendar;

import java.awt.print.PrinterException;

final class PrintTask implements Runnable {

	private CalendarPanel panel;

	PrintTask(CalendarPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void run() {
		try {
			// panel.printerJob must be set up beforehand; errors are only printed.
			panel.printerJob.print();
		} catch (PrinterException e) {
			e.printStackTrace();
		}
	}

}
