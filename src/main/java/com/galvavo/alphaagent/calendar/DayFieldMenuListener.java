package com.galvavo.alphaagent.calendar;

import com.galvavo.lib.swing.event.IContextMenuListener;
import com.galvavo.libsi.util.DateTime;

import java.awt.event.ActionEvent;

/** Kontextmenue eines Tagesfeldes: "Neu" legt einen Termin an diesem Tag an. */
final class DayFieldMenuListener implements IContextMenuListener {

	private DayField dayField;

	DayFieldMenuListener(DayField dayField) {
		this.dayField = dayField;
	}

	public final void actionPerformedContextMenu(ActionEvent e, Object[] data) {
		dayField.panel.calendarPanel.showAppointmentDlg((DateTime) data[0], -1);
	}
}
