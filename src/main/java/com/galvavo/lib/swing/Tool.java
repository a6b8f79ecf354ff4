package com.galvavo.lib.swing;

import java.awt.Component;
import java.awt.Window;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class Tool {

	/** @return the frame that holds the component, or null */
	public static JFrame getParentFrame(Component c) {
		Window window = c instanceof Window ? (Window) c : SwingUtilities.getWindowAncestor(c);
		while (window != null && !(window instanceof JFrame))
			window = window.getOwner();
		return (JFrame) window;
	}
}
