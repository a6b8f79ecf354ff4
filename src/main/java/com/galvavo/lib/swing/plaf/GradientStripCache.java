/*
 * Builds, for one gradient key, a raster that holds the gradient interpolated step by step along
 * its length and repeated across a cross-axis width. It hands out child rasters that begin at a
 * requested offset. Children are cached per offset and are discarded whenever the raster is
 * rebuilt wider.
 */
package com.galvavo.lib.swing.plaf;

import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.util.HashMap;

/** Container for cached strips (rasters) of a certain gradient key
 */
class GradientStripCache {
	GradientKey key;
	int size = 0;
	WritableRaster strips;
	HashMap childRasters;

	GradientStripCache(GradientPaintContext context, GradientKey key) {
		this.key = key;
	}

	Raster getRaster(int y, int w, int h) {
		// Rebuilds when no raster exists or the request is wider than the current size; narrower
		// requests reuse the wider raster, so size only grows.
		if (strips == null || size < w) {
			int ow = w;
			int oh = w;
			size = w;

			if (key.vertical) {
				oh = key.length;
			}
			else {
				ow = key.length;
			}

			int startAlpha = key.startRgb >>> 24;
			int startRed = (key.startRgb >> 16) & 0xFF;
			int startGreen = (key.startRgb >> 8) & 0xFF;
			int startBlue = key.startRgb & 0xFF;

			int deltaAlpha = (key.endRgb >>> 24) - startAlpha;
			int deltaRed = ((key.endRgb >> 16) & 0xFF) - startRed;
			int deltaGreen = ((key.endRgb >> 8) & 0xFF) - startGreen;
			int deltaBlue = (key.endRgb & 0xFF) - startBlue;

			strips = key.model.createCompatibleWritableRaster(ow, oh);
			Object pixel = null;
			// Each channel at step x is start + x*delta/length, truncated by integer division; red
			// going from 0 to 200 over length 100 gives 100 at x=50 and 198 at the last step,
			// x=99.
			for (int x = 0, ld = key.length; x < ld; x++) {
				pixel =
						key.model.getDataElements(
								((startAlpha + (x * deltaAlpha) / ld) << 24)
										| ((startRed + (x * deltaRed) / ld) << 16)
										| ((startGreen + (x * deltaGreen) / ld) << 8)
										| (startBlue + (x * deltaBlue) / ld),
								pixel);
				// The same pixel fills all w cross-axis positions; the vertical flag decides
				// whether x indexes rows or columns.
				for (int x2 = 0; x2 < w; x2++)
					if (key.vertical)
						strips.setDataElements(x2, x, pixel);
					else
						strips.setDataElements(x, x2, pixel);
			}
			// Children made earlier view the replaced raster, so the offset cache starts empty.
			childRasters = new HashMap();
		}
		Object temp;
		Integer Y = new Integer(y);
		if ((temp = childRasters.get(Y)) != null)
			return (Raster) temp;
		Raster child;
		// A child begins at offset y, runs to the end of the gradient, spans the full cached size
		// and has its origin moved to (0, 0).
		if (key.vertical)
			child = strips.createChild(0, y, size, key.length - y, 0, 0, null);
		else
			child = strips.createChild(y, 0, key.length - y, size, 0, 0, null);
		childRasters.put(Y, child);
		return child;
	}

}
