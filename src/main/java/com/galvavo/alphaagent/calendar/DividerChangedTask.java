package com.galvavo.alphaagent.calendar;

/** Merkt sich die Teilerposition; eine eingeklappte linke Ansicht macht die rechte aktiv. */
final class DividerChangedTask implements Runnable {

	private CalendarPanel panel;

	DividerChangedTask(CalendarPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void run() {
		int pos = panel.splitPane.getDividerLocation();
		panel.propertyData.setPropertyInt("calendar", "SplitPosition", pos);
		if (pos <= 1)
			panel.activeIndex = 1;
		for (int i = 0; i < panel.mainPanels.length; i++)
			panel.mainPanels[i].setMode(panel.mainPanels[i].getMode(), true);
	}

}
