/*
 * Wraps a java.awt.Color so a Swing look-and-feel can use it as a ColorUIResource, the marker type
 * Swing uses to tell installed defaults apart from colors an application sets itself. Each
 * constructor passes black to the superclass and builds or stores the real color in delegate.
 * Every overridden color, comparison and paint method then reads delegate instead of the inherited
 * value. The constructors mirror those of Color, so the same argument ranges apply: 0–255 for ints
 * and 0.0–1.0 for floats.
 */
package com.galvavo.lib.swing.plaf;

import java.awt.Color;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.color.ColorSpace;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;

import javax.swing.plaf.ColorUIResource;

/**
 * A ColorUIResource that delegates all color and paint methods to a wrapped Color.
 */
public class ColorUIResource2 extends ColorUIResource {

	/**
	 * The color that every overridden method reports, set once by a constructor; a null passed to
	 * the Color constructor is kept as it is, and the first delegated call then throws
	 * NullPointerException.
	 */
	private Color delegate;


	public ColorUIResource2(Color color) {
		// The inherited components are fixed to black; the overridden methods below ignore them
		// and read delegate.
		super(0, 0, 0);
		delegate = color;
	}


	public ColorUIResource2(int r, int g, int b) {
		super(0, 0, 0);
		delegate = new Color(r, g, b);
	}

	public ColorUIResource2(int r, int g, int b, int a) {
		super(0, 0, 0);
		delegate = new Color(r, g, b, a);
	}

	public ColorUIResource2(int rgb) {
		super(0, 0, 0);
		// Color(int) takes the low 24 bits as RGB and sets alpha to 255; the two-argument form
		// below reads alpha from the top byte only when hasalpha is true.
		delegate = new Color(rgb);
	}

	public ColorUIResource2(int rgba, boolean hasalpha) {
		super(0, 0, 0);
		delegate = new Color(rgba, hasalpha);
	}

	public ColorUIResource2(float r, float g, float b) {
		super(0, 0, 0);
		delegate = new Color(r, g, b);
	}

	public ColorUIResource2(float r, float g, float b, float a) {
		super(0, 0, 0);
		delegate = new Color(r, g, b, a);
	}

	// \/\/\/	 color methods	\/\/\/

	public int getRed() { return delegate.getRed(); }
	public int getGreen() { return delegate.getGreen(); }
	public int getBlue() { return delegate.getBlue(); }
	public int getAlpha() { return delegate.getAlpha(); }
	public int getRGB() { return delegate.getRGB(); }

	/**
	 * Returns a plain Color from the delegate rather than a UIResource, so a color derived this
	 * way counts to Swing as an application-set color.
	 */
	public Color brighter() { return delegate.brighter(); }
	public Color darker() { return delegate.darker(); }

	public int hashCode() { return delegate.hashCode(); }
	/**
	 * Equality and hashing follow the wrapped color, so this object equals any Color that
	 * delegate.equals accepts, such as one with the same RGB value.
	 */
	public boolean equals(Object obj) { return delegate.equals(obj); }
	public String toString() { return delegate.toString(); }

	public float[] getRGBComponents(float[] pArray) {
		return delegate.getRGBComponents(pArray);
	}

	public float[] getRGBColorComponents(float[] pArray) {
		return delegate.getRGBColorComponents(pArray);
	}

	public float[] getComponents(float[] pArray) {
		return delegate.getComponents(pArray);
	}

	public float[] getColorComponents(float[] pArray) {
		return delegate.getColorComponents(pArray);
	}

	public float[] getComponents(ColorSpace cspace, float[] pArray) {
		return delegate.getComponents(cspace, pArray);
	}

	public float[] getColorComponents(ColorSpace cspace, float[] pArray) {
		return delegate.getColorComponents(cspace, pArray);
	}


    public ColorSpace getColorSpace() {
		return delegate.getColorSpace();
    }

    /**
     * Fills made with this object use the wrapped color's context, so they show delegate and not
     * the inherited black.
     */
    public PaintContext createContext(ColorModel cm, Rectangle r, Rectangle2D r2d, AffineTransform xform, RenderingHints hints) {
		return delegate.createContext(cm, r, r2d, xform, hints);
    }


	public int getTransparency() { return delegate.getTransparency(); }

}
