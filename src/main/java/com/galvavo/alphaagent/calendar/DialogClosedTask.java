/*
 * After an appointment dialog closes, shows the appointment count against the user's maximum,
 * recomputes the next pending appointment and repaints.
 */
package com.galvavo.alphaagent.calendar;

import com.galvavo.libalphasi._main.data.CurUser;

final class DialogClosedTask implements Runnable {

	private CalendarPanel panel;

	DialogClosedTask(CalendarPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void run() {
		// Counter shows the number of loaded appointments against CurUser's limit.
		panel.mainPane.getStatusPanel().setCounter(panel.vCD.size(), CurUser.getMaxNumAppointments());
		panel.updateNextPending();
		panel.repaint();
	}

}
