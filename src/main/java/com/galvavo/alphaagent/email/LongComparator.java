package com.galvavo.alphaagent.email;

import java.util.Comparator;

/**
 * Vergleicht Long-Objekte
 */
final class LongComparator implements Comparator {
	LongComparator(EMailPanel panel) {}
	
	public final int compare(Object o1, Object o2) {
		Long l1 = (Long) o1;
		Long l2 = (Long) o2;
		long diff = l1 - l2;

		if (diff > 0) {
			return 1;
		} else if (diff < 0) {
			return -1;
		} else {
			return 0;
		}
	}
}
