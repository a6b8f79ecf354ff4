package com.galvavo.alphaagent.email;

/**
 * Aktualisiert das E-Mail-Panel
 */		
final class PanelRefreshTask implements Runnable {
	
	private EMailPanel panel;
	
	PanelRefreshTask(EMailPanel panel) {
		this.panel = panel;
	}
	
	public final void run() {
		panel.readFirst();
	}	
}
