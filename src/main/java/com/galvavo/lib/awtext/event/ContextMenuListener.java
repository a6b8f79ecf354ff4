package com.galvavo.lib.awtext.event;

import java.awt.event.ActionEvent;

/**
 * Listener, der beim Auslösen eines Kontextmenü-Eintrags benachrichtigt wird.
 */
public interface ContextMenuListener {
	
	/**
	 * wird aufgerufen, wenn ein Eintrag des Kontextmenüs ausgelöst wurde
	 */
	public void actionPerformedContextMenu(ActionEvent e);

}
