package com.galvavo.alphaagent._main.status;

final class LedIncrementThread extends Thread {
		private StatusPanel panel;
		LedIncrementThread(StatusPanel paPanel) {
			super();
			panel = paPanel;
		}
		public final void run() {
			StatusPanel.lastLedCount = panel.led.incrementRedCounter();
		}
	}
