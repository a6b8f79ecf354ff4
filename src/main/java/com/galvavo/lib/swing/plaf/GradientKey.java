/*
 * Identifies a cached gradient by its colour model, both colours, its direction and its length.
 * Keys that are equal also have equal hash codes.
 */
package com.galvavo.lib.swing.plaf;

import java.awt.image.ColorModel;

/** Identifies a cached gradient by its colour model, colours, direction and length.
 */
final class GradientKey {
	ColorModel model;
	int startRgb;
	int endRgb;
	boolean vertical;
	int length;

	GradientKey(GradientPaintContext context) {
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof GradientKey))
			return false;
		GradientKey other = (GradientKey) obj;
		return model.equals(other.model) && startRgb == other.startRgb && endRgb == other.endRgb
				&& vertical == other.vertical && length == other.length;
	}

	public int hashCode() {
		// Direction only adds 1, so a vertical key of length 5 can hash like a horizontal key of
		// length 6; equals still tells them apart.
		return ((model.hashCode() * 31 + startRgb) * 31 + endRgb) * 31 + length + (vertical ? 1 : 0);
	}
}
