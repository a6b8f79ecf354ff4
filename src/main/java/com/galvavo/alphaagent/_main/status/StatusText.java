package com.galvavo.alphaagent._main.status;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JPanel;

/** Soll statuten darstellen
 * 
 */
public class StatusText extends JPanel{
	private String text = "";
	private int height = 15;

	public Dimension getPreferredSize(){
		return new Dimension(super.getPreferredSize().width, height);
	}

	public void setText(String pText){
		text = pText;
		repaint();
	}

	public void paintComponent(Graphics g) {    	
      super.paintComponent(g);
	   if(text != null && text.length() > 0) g.drawString(text,4,height-3);
	}
}
