package com.galvavo.alphaagent.email.optionsdlg.accountdlg;

// +++ INHALT
// +++ Synchronisiert die Einstellungen der Check- und Combobox
// +++ "Nachrichtenkopien auf dem Server belassen".
// +++
final class ServerCopyComboSync
implements	Runnable {

	private GeneralActionListener listener;

	ServerCopyComboSync(GeneralActionListener l) {
		listener = l;
	}

	/**
	*	run()
	*
	*/
	public final void run() {
		listener.registerGeneral.deleteDelayCombo.setEnabled(listener.registerGeneral.serverCopyBox.isSelected());
	}

}
