/*
 * Paint that fills with a two-color linear gradient, vertical or horizontal, by handing each fill
 * to a GradientPaintContext built from the colors kept as packed ARGB ints. The gradient spans the
 * device bounds r; the user-space bounds, transform and hints are not used.
 */
package com.galvavo.lib.swing.plaf;

import java.awt.Color;
import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;

/**
 * Two-color linear gradient paint backed by cached raster strips.
 */
public class FastGradientPaint implements Paint {
    private int startRgb, endRgb;
    private boolean vertical;

    public FastGradientPaint(Color start, Color end,
    								 boolean vertical) {
	this.startRgb = start.getRGB();
	this.endRgb = end.getRGB();

	this.vertical = vertical;
    }

    public synchronized PaintContext
    createContext(ColorModel model, Rectangle r,
    		Rectangle2D r2d2d, AffineTransform xform,
    		RenderingHints hints) {
    return new GradientPaintContext(model, r, startRgb, endRgb, vertical);
}

    public int getTransparency() {
    // ANDing keeps alpha 0xFF only when both colors are opaque; alphas 0xFF and 0x80 give 0x80,
    // hence TRANSLUCENT.
    if (((startRgb & endRgb) >>> 24) == 0xFF) {
	       return OPAQUE;
    }
    return TRANSLUCENT;
}

}
