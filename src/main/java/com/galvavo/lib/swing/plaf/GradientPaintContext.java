/*
 * Paint context that looks up, by gradient key, a GradientStripCache shared through a static weak
 * map, and creates one when none is live. The constructor fills in the key and records where the
 * fill starts along the gradient's axis. getRaster turns each request into an offset from that
 * start and lets the strip cache return the raster.
 */
package com.galvavo.lib.swing.plaf;

import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.WeakHashMap;

/** Paint context that serves gradient rasters from a shared strip cache.
 */
final class GradientPaintContext implements PaintContext {
	private GradientStripCache stripCache;
	private GradientKey key = new GradientKey(this);
	private int origin;
	/**
	 * Values are WeakReferences, so a strip cache can be reclaimed once no context uses it;
	 * recentKeys keeps the last 16 keys reachable so their entries stay in the map.
	 */
	private static WeakHashMap cache = new WeakHashMap();
	// keeps strong references to the most recently used keys
	private static LinkedList recentKeys = new LinkedList();
	
	GradientPaintContext(ColorModel model, Rectangle r, int startRgb, int endRgb, boolean vertical) {
		// Alpha below 0xFF in either color selects the default ARGB model so translucency
		// survives; two opaque colors use the caller's model.
		if (((startRgb & endRgb) >>> 24) != 0xFF)
			key.model = ColorModel.getRGBdefault();
		else
			key.model = model;
		key.startRgb = startRgb;
		key.endRgb = endRgb;
		key.vertical = vertical;

		// Length is the device bounds' extent along the gradient axis, and origin is where that
		// extent starts; a vertical fill of r = (10, 40, 80, 20) gives origin 40 and length 20.
		if (vertical) {
			origin = r.y;
			key.length = r.height;
		}
		else {
			origin = r.x;
			key.length = r.width;
		}

		// Moves the key to the front of the list, dropping any entry equal to it first, then trims
		// the list to 16 entries.
		recentKeys.remove(key);
		recentKeys.add(0, key);
		if (recentKeys.size() > 16)
			recentKeys.removeLast();
		Object temp = cache.get(key);
		WeakReference ref;
		// A found reference may already be cleared, so a null referent falls through to building a
		// new cache.
		if (temp != null)
			temp = ((WeakReference) temp).get();
		if (temp != null) {
			stripCache = (GradientStripCache) temp;
			return;
		}
		ref = new WeakReference(stripCache = new GradientStripCache(this, key));
		cache.put(key, ref);
	}

	public final void dispose() {}

	public final ColorModel getColorModel() {
		return key.model;
	}
	
	/**
	 * For horizontal gradients, width and height swap roles, so the strip cache always receives
	 * the offset along the gradient and then the cross-axis extent.
	 */
	public final synchronized Raster getRaster(int x, int y, int w, int h) {
		if (key.vertical)
			return stripCache.getRaster(y - origin, w, h);
		else
			return stripCache.getRaster(x - origin, h, w);
	}
}
