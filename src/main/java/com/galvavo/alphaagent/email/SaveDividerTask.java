package com.galvavo.alphaagent.email;

/**
 * Speichert die Position des Trenners zwischen Tabelle und Vorschau
 */
final class SaveDividerTask implements Runnable {
	private LayoutChangeListener listener;
	
	SaveDividerTask(LayoutChangeListener listener) {
		this.listener = listener;
	}
	
	public final void run() {
		listener.panel.setName("EMailPanel#EMailPanel(..) 1");
		listener.panel.propertyData.setPropertyInt("email",
				"EMailTableHeight", listener.panel.splitPane.getDividerLocation());
	}
}
