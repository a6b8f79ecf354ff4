package com.galvavo.alphaagent.address;

final class DataChangedTask implements Runnable {

	private AddressPanel panel;

	DataChangedTask(AddressPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void run() {
		this.panel.setName("AddressPanel#performDataChanged(.)");
		this.panel.repaint();
	}

}
