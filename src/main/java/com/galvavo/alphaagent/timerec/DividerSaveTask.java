package com.galvavo.alphaagent.timerec;

final class DividerSaveTask implements Runnable {
	private DividerListener listener;

	DividerSaveTask(DividerListener listener) {
		this.listener = listener;
	}

	// Stores the current divider position in the properties
	public final void run() {
		listener.panel.propertyData.setPropertyInt("timerec", "TimeRecTableHeight", listener.panel.splitPane.getDividerLocation());
	}
}
