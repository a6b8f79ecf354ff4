/*
 * Orders AddressPassDatasets by their sortable name and e-mail text, ignoring case.
 */
package com.galvavo.alphaagent.email;

import com.galvavo.alphaagent._main.data.AddressPassDataset;

import java.util.Comparator;

/**
 * Vergleicht Adressen nach Name und E-Mail-Adresse
 */
final class AddressComparator implements Comparator {
	AddressComparator(AddressDlg dlg) {}

	public final int compare(Object o1, Object o2) {
		// Both objects must be AddressPassDataset, or the cast throws ClassCastException.
		return ((AddressPassDataset) o1).getSortableNameEMail()
				.compareToIgnoreCase(((AddressPassDataset) o2).getSortableNameEMail());
	}
}
