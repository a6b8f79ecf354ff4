package com.galvavo.lib.swing;

import com.galvavo.lib.event.DialogCloseEvent;
import com.galvavo.lib.event.IDialogCloseListener;

import java.awt.Frame;
import java.util.Vector;

import javax.swing.JDialog;


public class JDialogEx extends JDialog {
	public final static int OK = 1;
	public final static int CANCEL = 0;

	private Vector listeners = new Vector();

	public JDialogEx() {
		super();
	}
	
	public JDialogEx(Frame owner, String title, boolean modal) {
		super(owner, title, modal);
	}

	public JDialogEx(JDialog owner, String title, boolean modal) {
		super(owner, title, modal);
	}

	public void addDialogCloseListener(IDialogCloseListener listener) {
		listeners.addElement(listener);
	}

	public void fireDialogClose(DialogCloseEvent evt) {
		for(int i = 0; i < listeners.size(); i++)
			((IDialogCloseListener)listeners.elementAt(i)).performDialogClose(evt);
	}
}
