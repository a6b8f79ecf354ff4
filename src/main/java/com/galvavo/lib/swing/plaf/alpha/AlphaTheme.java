/*
 * Metal theme with a fixed palette: the primary colours run from near-black through two
 * blue-greys, and the secondary colours from mid grey to light grey.
 */
package com.galvavo.lib.swing.plaf.alpha;

import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;

public class AlphaTheme extends DefaultMetalTheme {
	/**
	 * Each colour is built once per theme instance, and its getter returns that same object on
	 * every call.
	 */
	private final ColorUIResource primary1Color = new ColorUIResource(32,32,32);
	private final ColorUIResource primary2Color = new ColorUIResource(160,160,180);
	private final ColorUIResource primary3Color = new ColorUIResource(200,200,224);
	private final ColorUIResource secondary1Color = new ColorUIResource(130,130,130);
	private final ColorUIResource secondary2Color = new ColorUIResource(180,180,180);
	private final ColorUIResource secondary3Color = new ColorUIResource(224,224,224);

	/**
	 * Fixed display name reported by the theme.
	 */
	public String getName() {
		return "Default Alpha Theme";
	}

	protected ColorUIResource getPrimary1() {
		return primary1Color;
	}

	protected ColorUIResource getPrimary2() {
		return primary2Color;
	}

	protected ColorUIResource getPrimary3() {
		return primary3Color;
	}

	protected ColorUIResource getSecondary1() {
		return secondary1Color;
	}

	protected ColorUIResource getSecondary2() {
		return secondary2Color;
	}

	protected ColorUIResource getSecondary3() {
		return secondary3Color;
	}
}
