package com.galvavo.alphaagent.address;

final class ColumnsInitTask implements Runnable {

	private AddressPanel panel;

	ColumnsInitTask(AddressPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void run() {
		this.panel.setName("AddressPanel#AddressPanel(.)");
		// init columns width
		//
		int[] nDefWidth = new int[this.panel.addressTable.getColumnCount()];
		int columnWidth = this.panel.scrollPane.getWidth() / nDefWidth.length;
		nDefWidth[0] = 22;
		nDefWidth[1] = this.panel.addressTable.getRowHeight();
		for (int i = 1; i < nDefWidth.length; i++) {
			nDefWidth[i] = columnWidth;
		}
		nDefWidth[7] += this.panel.scrollPane.getWidth() - (columnWidth * nDefWidth.length) - 22 + columnWidth;
		this.panel.addressTable.initColumnsInfos("address", "ColumnsWidth", nDefWidth, 8);
		this.panel.addressTable.initColumnsWidth();
		// set default row filter
		//
		this.panel.rowSorter.setRowFilter(new AddressRowFilter(null));
	}

}
