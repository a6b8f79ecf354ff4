package com.galvavo.alphaagent._main.dlg;

import java.awt.Desktop;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;

/**
 * Lässt Url im Default-Browser öffnen.
 */
final class UrlClickListener extends MouseAdapter {
	private final String host;
	UrlClickListener(AboutDlg dlg,String host) {
		this.host=host;
	}
	/**
	 * Öffnet Url im Default-Browser.
	 * 
	 * @param event
	 */
	public final void mouseClicked(MouseEvent event) {
		if(event.getClickCount()>0) {
			try {
				Desktop.getDesktop().browse(new URI("http://"+host));
				}
			catch(Exception ex) {ex.printStackTrace();}
			}
	}
}
