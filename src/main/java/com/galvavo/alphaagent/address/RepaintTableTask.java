package com.galvavo.alphaagent.address;

final class RepaintTableTask implements Runnable {

	private AddressPanel panel;

	RepaintTableTask(AddressPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void run() {
		this.panel.setName("AddressPanel#repaintAddressTableLater()");
		// short delay before repainting
		//
		try { Thread.sleep(200); } catch (InterruptedException ignored) {}
		this.panel.addressTable.revalidate();
		this.panel.addressTable.repaint();
	}

}
