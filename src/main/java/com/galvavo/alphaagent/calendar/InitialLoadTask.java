package com.galvavo.alphaagent.calendar;

/** Stellt die Ansichten ein, sobald sie angezeigt sind; die Termine liest handleTimeElapsed. */
final class InitialLoadTask implements Runnable {

	private CalendarPanel panel;

	InitialLoadTask(CalendarPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void run() {
		for (int i = 0; i < panel.mainPanels.length; i++)
			panel.mainPanels[i].setMode(panel.mainPanels[i].getMode(), true);
		panel.setCaption(panel.mainPanels[panel.activeIndex].getDtCur());
		panel.repaint();
	}

}
