package com.galvavo.alphaagent.address;

final class BoundsUpdateTask implements Runnable {

	private AddressPanel panel;

	BoundsUpdateTask(AddressPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void run() {
		this.panel.setName("AddressPanel#setBounds(..)");
		this.panel.addressTable.setTableWidth(this.panel.scrollPane.getWidth());
	}

}
