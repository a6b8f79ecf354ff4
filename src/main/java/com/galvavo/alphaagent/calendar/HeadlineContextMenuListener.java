package com.galvavo.alphaagent.calendar;

import com.galvavo.lib.swing.event.IContextMenuListener;

import java.awt.event.ActionEvent;

final class HeadlineContextMenuListener
		implements IContextMenuListener
{
	
	private HeadlinePanel headlinePanel;
	

	HeadlineContextMenuListener(HeadlinePanel headlinePanel)
	{
		this.headlinePanel = headlinePanel;
	}
	
	//
	// IContextMenuListener
	//
	public final void actionPerformedContextMenu(ActionEvent e, Object[] oId) {
		headlinePanel.mainPanel.getCalendarPanel().actViewCommands(e.getActionCommand());
	}
}
