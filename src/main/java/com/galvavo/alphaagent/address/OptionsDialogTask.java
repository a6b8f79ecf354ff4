package com.galvavo.alphaagent.address;

import com.galvavo.alphaagent.address.optionsdlg.OptionsDlg;

final class OptionsDialogTask implements Runnable {

	private AddressPanel panel;

	OptionsDialogTask(AddressPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void run() {
		// show options dialog
		//
		OptionsDlg optionsDlg = new OptionsDlg(this.panel.mainPane);
		optionsDlg.setVisible(true);
		// refresh table
		//
		this.panel.addressTableModel.fireTableDataChanged();
	}

}
