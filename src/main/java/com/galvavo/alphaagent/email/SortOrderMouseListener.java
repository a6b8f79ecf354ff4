package com.galvavo.alphaagent.email;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.RowSorter;
import javax.swing.SortOrder;

/**
 * Gibt beim Anklicken die Sortierreihenfolge aus
 */
final class SortOrderMouseListener extends MouseAdapter {
	private EMailPanel panel;
	
	SortOrderMouseListener(EMailPanel panel) {
		this.panel = panel;
	}
	
	public final void mouseClicked(MouseEvent e) {
		try {
			RowSorter.SortKey sk = (RowSorter.SortKey) panel.rowSorter.getSortKeys().get(3);
			SortOrder sortOrder = sk.getSortOrder();
			if (sortOrder.compareTo(SortOrder.ASCENDING) == 0) {
				System.out.println("ASCENDING");
			}
			if (sortOrder.compareTo(SortOrder.DESCENDING) == 0) {
				System.out.println("DESCENDING");
			}
			if (sortOrder.compareTo(SortOrder.UNSORTED) == 0) {
				System.out.println("UNSORTED");
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
}
