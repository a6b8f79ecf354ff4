package com.galvavo.alphaagent._main.dlg;

import java.awt.GridLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Dialog zum Eingeben eines Notizfeldes
 */
public class RegisterNote extends JPanel {
	private JTextArea noteArea;
public RegisterNote() {
	super();
	setLayout(new GridLayout(1,1));
	// Component
	noteArea=new JTextArea("");
	add(new JScrollPane(noteArea));
}
/**
 * Liefert die Notiz.
 * 
 * @return java.lang.String
 */
public String getNote() {
	return noteArea.getText();
}
/**
 * Note setzen.
 * 
 * @param note
 */
public void setNote(String note) {
	noteArea.setText(note!=null ? note : "");
}
}
