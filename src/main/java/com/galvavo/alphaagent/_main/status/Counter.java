/*
 * Draws a "value/max" text right-aligned in a fixed 200 by 15 pixel panel. setValues stores both
 * numbers and triggers a repaint.
 */
package com.galvavo.alphaagent._main.status;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JPanel;

public class Counter extends JPanel {

	private int val = 0;
	private int max = 20;
	/**
	 * The fixed width and height set both the preferred and minimum size and the text position,
	 * whatever size a layout actually gives the panel.
	 */
	private int width = 200;
	private int height = 15;
	
	public Counter() {
		super();
	}
	
	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	public Dimension getPreferredSize() {
		return new Dimension(width,height);
	}
		
	public void setValues(int pVal, int pMax) {
		val = pVal;
		max = pMax;
		repaint();
	}

	public void paintComponent(Graphics g) {    	  	
      super.paintComponent(g);
      FontMetrics fm = g.getFontMetrics();
	   String txt = val + "/" + max;
	   // The text ends 4 pixels before the fixed width, with its baseline 2 pixels above the fixed
	   // height. For example, text 30 pixels wide starts at x = 200 - 30 - 4 = 166.
	   g.drawString(txt, width-fm.stringWidth(txt)-4, height-2);
	}
	
	
}
