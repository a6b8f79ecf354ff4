package com.galvavo.alphaagent.email;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * ermoeglicht das Die Schriftgroesse durch STRG + [+] bzw. STRG + [-] 
 * zu aendern
 */
final class FontZoomKeyAdapter extends KeyAdapter {
	private PreviewPanel panel;
	
	FontZoomKeyAdapter(PreviewPanel panel) {
		this.panel = panel;
	}
	
	public final void keyPressed(KeyEvent e) {
		if (e.isControlDown() 
				&& (e.getKeyCode() == KeyEvent.VK_PLUS
						|| e.getKeyCode() == KeyEvent.VK_MINUS)) {
			String s = panel.bodyPane.getText();
			int caretPos = panel.bodyPane.getCaretPosition();
			if (e.getKeyCode() == KeyEvent.VK_PLUS) {
				s = panel.adjustFontSize(s, 2);
			} else if (e.getKeyCode() == KeyEvent.VK_MINUS) {
				s = panel.adjustFontSize(s, -2);
			}

			panel.bodyPane.setText(s);
			panel.bodyPane.setCaretPosition(caretPos);
		}
	}
}
