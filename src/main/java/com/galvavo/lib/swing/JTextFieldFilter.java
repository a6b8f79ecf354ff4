package com.galvavo.lib.swing;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JTextField;

public class JTextFieldFilter implements KeyListener {
	private JTextField mTextField = null;
	private char[]     mAllowedChars = null;

	public JTextFieldFilter(JTextField tf, char[] allowedChars) {
		mTextField = tf;
		mTextField.addKeyListener(this);
		
		mAllowedChars = allowedChars;
	}

	public void keyTyped(KeyEvent ev) {
        char u_code = ev.getKeyChar();
		boolean b_found = false;

		for (int i = 0 ; i < mAllowedChars.length;i++) {
			if (mAllowedChars[i] == u_code) {
				b_found = true;
				break;
			}
		}
		if (!b_found)
			ev.consume();
	}

	public void keyPressed(KeyEvent ev)  {}
	public void keyReleased(KeyEvent ev) {}
}
