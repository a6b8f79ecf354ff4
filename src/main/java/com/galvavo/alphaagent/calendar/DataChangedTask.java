/*
 * Refreshes the calendar after its data changed: next pending appointment, overview, then repaint.
 */
package com.galvavo.alphaagent.calendar;

final class DataChangedTask implements Runnable {

	private CalendarPanel panel;

	DataChangedTask(CalendarPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void run() {
		panel.updateNextPending();
		((CalOverviewPanel) panel.getOverviewPanel()).refresh(panel.vCD);
		panel.repaint();
	}

}
