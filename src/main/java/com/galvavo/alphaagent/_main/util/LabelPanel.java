package com.galvavo.alphaagent._main.util;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * Diese Klasse definiert ein Label-Objekt (JPanel) mit einem Text
 * und einer bestimmten Groesse (width/height).
 */
final class LabelPanel extends JPanel {

	String text;
	int height;
	int width;

	/**
	 * Erzeugt ein neues Panel mit Groesseneinstellungen.
	 */
	public LabelPanel() {
		super();
		text = "";
		height = 15;
		width = 160;
	}

	/**
	 * Ermittelte die bevorzugte Groesse des Panels
	 *
	 * @return Ein Dimensions-Objekt
	 */
	public final Dimension getPreferredSize() {
		return new Dimension(width, height);
	}

   /**
    * Zeichnet das Label neu
    *
    * @param graphics Referenz auf ein Graphics-Objekt
    */
	public final void paintComponent(Graphics graphics) {
		super.paintComponent(graphics);
		graphics.drawString(text, 4, height - 2);
	}

} // LabelPanel
