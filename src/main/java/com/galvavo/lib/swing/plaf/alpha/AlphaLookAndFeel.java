/*
 * Metal-based look and feel that keeps an AlphaTheme as the current Metal theme and maps seven UI
 * ids to this package's Alpha classes. Its static accessors read gradient colours and the
 * background shadow from the current theme when that theme is a GradientTheme, and otherwise
 * return the fixed fallbacks held here.
 */
package com.galvavo.lib.swing.plaf.alpha;

import javax.swing.UIDefaults;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.metal.MetalTheme;

import com.galvavo.lib.swing.plaf.ColorUIResource2;

/** Metal based look and feel with gradient buttons, lists, tool bars and frame titles.
 * Selected with LookAndFeel=com.galvavo.lib.swing.plaf.alpha.AlphaLookAndFeel.
 */
public class AlphaLookAndFeel extends MetalLookAndFeel {
	/**
	 * Fallback reflection and shadow colours, used only while the current theme is not a
	 * GradientTheme.
	 */
	private static final ColorUIResource REFLECTION = new ColorUIResource2(255, 255, 255, 96);
	private static final ColorUIResource SHADOW = new ColorUIResource2(0, 0, 0, 16);

	public AlphaLookAndFeel() {
		// The Metal theme is static and shared, so this replaces the theme for every Metal-based
		// look and feel unless an AlphaTheme is already current.
		if (!(getCurrentTheme() instanceof AlphaTheme))
			setCurrentTheme(new AlphaTheme());
	}

	public String getName() {
		return "Alpha";
	}

	public String getID() {
		return "Alpha";
	}

	public String getDescription() {
		return "AlphaAgent look and feel";
	}

	protected void initClassDefaults(UIDefaults table) {
		super.initClassDefaults(table);
		// The UI class names are built from this class's own package, so the Alpha UI classes must
		// stay in the same package as this class.
		String p = getClass().getPackage().getName() + ".";
		// These entries replace Metal's for these seven ids; every other component keeps its Metal
		// UI.
		table.putDefaults(new Object[] {
				"ButtonUI", p + "AlphaButtonUI",
				"ToggleButtonUI", p + "AlphaToggleButtonUI",
				"CheckBoxUI", p + "AlphaCheckBoxUI",
				"ComboBoxUI", p + "AlphaComboBoxUI",
				"ListUI", p + "AlphaListUI",
				"ToolBarUI", p + "AlphaToolBarUI",
				"InternalFrameUI", p + "AlphaInternalFrameUI" });
	}

	/**
	 * Returns null whenever the current theme is not a GradientTheme, and the accessors below then
	 * use their fallbacks.
	 */
	private static GradientTheme gradientTheme() {
		MetalTheme theme = getCurrentTheme();
		return theme instanceof GradientTheme ? (GradientTheme) theme : null;
	}

	public static ColorUIResource getComponentGradientColorReflection() {
		return gradientTheme() != null ? gradientTheme().getComponentGradientColorReflection() : REFLECTION;
	}

	public static ColorUIResource getComponentGradientColorShadow() {
		return gradientTheme() != null ? gradientTheme().getComponentGradientColorShadow() : SHADOW;
	}

	public static int getBackgroundGradientShadow() {
		// The value 8 is the fallback used when the current theme is not a GradientTheme.
		return gradientTheme() != null ? gradientTheme().getBackgroundGradientShadow() : 8;
	}
}
