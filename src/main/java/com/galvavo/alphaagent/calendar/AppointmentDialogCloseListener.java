package com.galvavo.alphaagent.calendar;

import com.galvavo.alphaagent.calendar.appointmentdlg.AppointmentDlg;
import com.galvavo.lib.event.DialogCloseEvent;
import com.galvavo.lib.event.IDialogCloseListener;
import com.galvavo.libalphasi.calendar.CalDataset;
import com.galvavo.libalphasi.calendar.RecurranceInfo;

final class AppointmentDialogCloseListener
		implements IDialogCloseListener
{
	
	private AppointmentContextMenu contextMenu;
	

	AppointmentDialogCloseListener(final AppointmentContextMenu contextMenu)
	{
		this.contextMenu = contextMenu;
	}
	

	public final void performDialogClose(DialogCloseEvent e)
	{
		if (e.getAction() == DialogCloseEvent.CLOSE_OK) {
			AppointmentDlg dlg = ((AppointmentDlg)e.getSource());
			CalDataset cds = dlg.getCalDataset();
			RecurranceInfo recinfo = dlg.getRecurranceInfo();
			contextMenu.calData.update(cds, dlg.getOrigCalDataset(), recinfo);
			contextMenu.calendarPanel.repaint();
		}
	}
}
