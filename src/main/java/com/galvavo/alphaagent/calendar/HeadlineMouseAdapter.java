package com.galvavo.alphaagent.calendar;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class HeadlineMouseAdapter
		extends MouseAdapter
{
	
	private HeadlinePanel headlinePanel;
	private final CalendarMainPanel calendarMainPanel;
	
	
	HeadlineMouseAdapter(HeadlinePanel headlinePanel, CalendarMainPanel calendarMainPanel)
	{
		super();
		this.headlinePanel = headlinePanel;
		this.calendarMainPanel = calendarMainPanel;
	}
	

	public final void mouseClicked(MouseEvent mevent)
	{
		if (mevent.getModifiers() == MouseEvent.BUTTON3_MASK) {
			calendarMainPanel.getCalendarPanel().setCurPanel(calendarMainPanel);
			headlinePanel.showContextMenu(mevent.getX(), mevent.getY());
		}
	}
}
