package com.galvavo.alphaagent.admin;

import java.awt.Component;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Handles the activation of the search function depending on the tab / register
 * selection in the admin module.
 * Only the user tab supports a query.
 */
final class TabChangeListener implements ChangeListener {
	private AdminPanel panel;

	private final AdminPlugin plugin;

	TabChangeListener(AdminPanel panel, AdminPlugin plugin) {
		this.panel = panel;
		this.plugin = plugin;
	}

	@Override
	public final void stateChanged(ChangeEvent ce) {
		
		Component comp;
		
		// Search only for user
		if ((comp = panel.tabbedPane.getSelectedComponent()) == panel.userRegister) {
			plugin.getCaptionPanel().enableSearch(true);
		} else {
			plugin.getCaptionPanel().enableSearch(false);
		}
		
	} // stateChanged ()
}
