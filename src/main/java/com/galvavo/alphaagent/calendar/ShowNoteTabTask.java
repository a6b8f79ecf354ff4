package com.galvavo.alphaagent.calendar;

import com.galvavo.alphaagent.calendar.appointmentdlg.AppointmentDlg;

final class ShowNoteTabTask
		implements Runnable
{
	
	private final AppointmentDlg dialog;
	

	ShowNoteTabTask(final AppointmentContextMenu contextMenu, final AppointmentDlg dialog)
	{
		this.dialog = dialog;
	}
	

	public final void run()
	{
		dialog.setTab(L.get("AppointmentDlg.Note"));
		dialog.setVisible(true);
	}
}
