package com.galvavo.lib.awtext;

import java.awt.LayoutManager;
import java.awt.Panel;
import java.awt.SystemColor;

public class  PanelExt extends Panel {

	/**
	 * PanelExt-Konstruktor
	 * <br>ver&auml;ndert die HintergrundFarbe des erstellten Panels
	 */
	public PanelExt(){
		super();
		setBackground(SystemColor.control);
	}
	/**
	 * PanelExt-Konstruktor
	 * <br>Der &uuml;bermittelte LayoutManager wird dem PanelExt gesetzt
	 * <br>ver&auml;ndert die HintergrundFarbe des erstellten Panels
	 */
	public PanelExt(LayoutManager layoutManager){
		super();
		super.setLayout(layoutManager);
		setBackground(SystemColor.control);
	}

	/**
	 * markiert das Panel als ung&uuml;ltig, ohne das Layout sofort neu zu berechnen
	 */
	public void revalidate(){
		invalidate();
	}
}
