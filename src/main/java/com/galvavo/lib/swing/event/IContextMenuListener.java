package com.galvavo.lib.swing.event;

import java.awt.event.ActionEvent;

/**
 * Interface for listeners to respond to context menu actions
 * 
 */
public interface IContextMenuListener
{
	void actionPerformedContextMenu(ActionEvent evt, Object[] data);
}
