/*
 * Writes a ShowCategoryNN property for each category: all shown, or only the one whose name
 * matches the chosen menu entry, then repaints.
 */
package com.galvavo.alphaagent.calendar;

import com.galvavo.lib.swing.event.IContextMenuListener;

import java.awt.event.ActionEvent;

/** Kategorie-Filter: alle Kategorien zeigen oder nur die gewaehlte. */
final class ViewCategoryMenuListener implements IContextMenuListener {

	private CalendarPanel panel;

	ViewCategoryMenuListener(CalendarPanel panel) {
		this.panel = panel;
	}

	public final void actionPerformedContextMenu(ActionEvent e, Object[] data) {
		String cmd = e.getActionCommand();
		boolean all = cmd.equals(CalendarPanel.showAllCategoriesLabel);
		String[] names = panel.getCategoryNames();
		for (int i = 0; i < names.length; i++) {
			// i=8 gives "09", i=9 gives "10".
			String num = (i + 1) > 9 ? "" + (i + 1) : "0" + (i + 1);
			// Categories sharing the chosen name are all shown; if the command matches no name and
			// is not the show-all label, every category is hidden.
			panel.propertyData.setPropertyBoolean("calendar", "ShowCategory" + num, all || cmd.equals(names[i]));
		}
		panel.repaint();
	}
}
