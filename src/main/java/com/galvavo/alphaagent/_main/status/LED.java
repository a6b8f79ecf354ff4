package com.galvavo.alphaagent._main.status;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * Statuslampe, die rot oder grün sein kann.
 */
public class LED extends JPanel{
	private Color color;
    private int width;
	private int height;
	private int redCounter = 0;

    /**
     * Erzeugt eine Statuslampe
     */
    public LED(){
		width = 60;
		height = 15;
		color = Color.green;
    }

	public Dimension getMinimumSize() {
		return new Dimension(width,height);
	}

	public Dimension getPreferredSize() {
		return new Dimension(width, height);
	}

	public int getRedCounter() {
		return redCounter;
	}

    /**
     * Zählt den RedCounter hoch. Wenn er vorher 0 war, wird die Lampe rot gestellt.
     * Paintet die Lampe neu.
     */
    public int incrementRedCounter() {
		redCounter++;
		if (redCounter == 1) {
			color = Color.red;
		}
		paintImmediately(0,0, width, height);
    	return redCounter;
    }

    /**
     * Zählt den RedCounter herunter. Wenn er danach 0 ist, wird die Lampe grün gestellt.
     * Paintet die Lampe neu.
     */
    public int decrementRedCounter() {
		redCounter--;
		if (redCounter < 0) {
			System.out.println("[LED#decrementRedCounter()] Warning: Counter < 0!");
			redCounter = 0;
		}
		if (redCounter == 0) {
			color = Color.green;
		}
		paintImmediately(0,0, width, height);
    	return redCounter;
    }


    /**
     * Zeichnet einen Kreis in der aktuellen Farbe. Wenn die Lampe rot ist, wird der redCounter daneben angezeigt.
     */
	public void paintComponent(Graphics g) {
    	super.paintComponent(g);
		
		// ===========================================
		// kreis an stelle
		// ===========================================
		g.setColor(color);
		g.fillArc(2,2,height-4,height-4,0,360);
		g.setColor(Color.black);
		g.drawArc(2,2,height-5,height-5,0,360);                                                    
                                                     
		g.setColor(getBackground());                                                              
		g.fillRect(height,0,width-height,height);
		
		if (color.equals(Color.red)) {
			g.setColor(Color.black);
			g.drawString("(" + redCounter + ")",height, height-4); 
		}
	}
}
