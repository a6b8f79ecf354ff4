package com.galvavo.alphaagent.email;

import com.galvavo.alphaagent._main.MainPane;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

final class HyperlinkHandler implements HyperlinkListener {
	private PreviewPanel panel;
	
	private final MainPane mainPane;
	
	HyperlinkHandler(PreviewPanel panel, MainPane mainPane) {
		this.panel = panel;
		this.mainPane = mainPane;
	}
	
	public final void hyperlinkUpdate(HyperlinkEvent e) {
		if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
			panel.openUrl(e.getURL());
			mainPane.getStatusPanel().setText(null);
		}
		if (e.getEventType() == HyperlinkEvent.EventType.ENTERED) {
			mainPane.getStatusPanel().setText(e.getURL().toString());
		}
		if (e.getEventType() == HyperlinkEvent.EventType.EXITED) {
			mainPane.getStatusPanel().setText(null);
		}
	}
}
