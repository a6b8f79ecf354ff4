package com.galvavo.lib.swing;

import com.galvavo.lib.swing.event.IContextMenuListener;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Popup menu that is shown at once and hands the chosen label and its data to a listener.
 * A label "-" gives a separator.
 */
public class ContextMenu extends JPopupMenu implements ActionListener {
	private Object[] data;
	private IContextMenuListener listener;

	public ContextMenu(Component parent, String[] labels, boolean[] enabled, int x, int y,
			IContextMenuListener listener) {
		this(parent, labels, enabled, null, null, x, y, null, listener);
	}

	public ContextMenu(Component parent, String[] labels, boolean[] enabled, int x, int y, Object[] data,
			IContextMenuListener listener) {
		this(parent, labels, enabled, null, null, x, y, data, listener);
	}

	/**
	 * @param checkA,checkB an item i is a check box when checkA[i] or checkB[i] is not null,
	 *                      selected by that value
	 */
	public ContextMenu(Component parent, String[] labels, boolean[] enabled, Boolean[] checkA, Boolean[] checkB,
			int x, int y, Object[] data, IContextMenuListener listener) {
		this.data = data;
		this.listener = listener;
		for (int i = 0; i < labels.length; i++) {
			if (labels[i].equals("-")) {
				addSeparator();
				continue;
			}
			Boolean check = checkA != null && checkA[i] != null ? checkA[i]
					: checkB != null ? checkB[i] : null;
			JMenuItem item = check != null ? new JCheckBoxMenuItem(labels[i], check.booleanValue())
					: new JMenuItem(labels[i]);
			if (enabled != null && i < enabled.length)
				item.setEnabled(enabled[i]);
			item.addActionListener(this);
			add(item);
		}
		show(parent, x, y);
	}

	public void actionPerformed(ActionEvent e) {
		listener.actionPerformedContextMenu(new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
				((JMenuItem) e.getSource()).getText()), data);
	}
}
