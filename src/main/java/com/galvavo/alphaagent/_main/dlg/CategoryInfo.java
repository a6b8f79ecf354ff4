package com.galvavo.alphaagent._main.dlg;

import java.awt.Color;

/**
 * Informationen zu einer Kategorie
 */
public class CategoryInfo {
	private String name; // Name
	private Color color; // Farbe
	private boolean visible; // Sichtbarkeit

	
	/**
	 * Erzeugt die Informationen zu einer Kategorie
	 * 
	 * @param name Name
	 * @param color Farbe
	 * @param visible Sichtbarkeit
	 */
	public CategoryInfo(String name, Color color, boolean visible) {
		this.name = name;
		this.color = color;
		this.visible = visible;
	}

	
	/**
	 * Liefert eine Kopie des Objektes
	 * 
	 * @return Kopie
	 */
	@Override
	public Object clone() {
		CategoryInfo other = new CategoryInfo(name, color, visible);
		return other;
	}

	
	/**
	 * Liefert das Ergebnis eines Vergleichs
	 * 
	 * @param other Vergleichs-Objekt
	 * @return true, wenn gleich
	 */
	public boolean equals(CategoryInfo other) {
		if (!getName().equals(other.getName()))
			return false;
		if (!getColor().equals(other.getColor()))
			return false;
		
		return true;
	}


	/**
	 * Liefert die Farbe zurück 
	 * 
	 * @return Farbe  
	 */
	public Color getColor() {
		return color;
	}


	public void setColor(Color color) {
		this.color = color;
	}


	
	
	/**
	 * Liefert den Namen der Kategorie zurück 
	 * 
	 * @return Name  
	 */
	public String getName() {
		return name;
	}


	public void setName(String name) {
		this.name = name;
	}


	
	/**
	 * Liefert das Kennzeichen, ob die Kategorie sichtbar ist 
	 * 
	 * @return Sichtbarkeit  
	 */
	public boolean isVisible() {
		return visible;
	}


	/**
	 * Setzt die Sichtbarkeit
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

}
