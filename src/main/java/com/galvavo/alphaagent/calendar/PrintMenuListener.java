/*
 * Dispatches the print menu entries to the calendar panel by comparing the action command with the
 * localized labels.
 */
package com.galvavo.alphaagent.calendar;

import com.galvavo.lib.swing.event.IContextMenuListener;

import java.awt.event.ActionEvent;

/** Menue des Drucken-Pfeils: aktuelle Ansicht, Liste, Liste mit Notizen. */
final class PrintMenuListener implements IContextMenuListener {

	private CalendarPanel panel;

	PrintMenuListener(CalendarPanel panel) {
		this.panel = panel;
	}

	public final void actionPerformedContextMenu(ActionEvent e, Object[] data) {
		String cmd = e.getActionCommand();
		// Menu texts must be the same L strings; an unmatched command does nothing.
		if (cmd.equals(L.get("ContextMenu.Print.CurrentView")))
			panel.printCalendar();
		else if (cmd.equals(L.get("ContextMenu.Print.List")))
			panel.printList(false);
		else if (cmd.equals(L.get("ContextMenu.Print.ListWithNotes")))
			panel.printList(true);
	}
}
