package com.galvavo.alphaagent.chat;

import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

public class ColoredDlg extends Dialog implements ActionListener, WindowListener {
	/*
	 Values / Attribute
	*/
	private int dialogX = -1;
	private int dialogY = -1;

	private static Color[] buttonColors = new Color [16];
	private Button[] colorButtons = new Button [16];

	private ChatPanel chatPanel;
	private long userId = 0;

	/*
	 * Konstruktor
	 */

	/**
	 * Creates new ColoredDlg
	 *
	 * @param pChatPanel    Chatpanel
	 * @param pUserId       User
	 */
	public ColoredDlg ( ChatPanel pChatPanel, long pUserId) {
		super (pChatPanel.mainPane.getMainFrame(), "Farbauswahl  ", true);

		chatPanel = pChatPanel;
		userId = pUserId;

		initButtonColors();

		// Inhalte anordnen
		// ----------------
		setLayout (new GridLayout (4, 4 ));

		// Eingabefelder plazieren
		for (int i = 0; i < 16; i++) {
			colorButtons [i] = new Button ("");
			colorButtons [i].setBackground (buttonColors [i]);
			colorButtons [i].addActionListener (this);
			add (colorButtons [i]);
		}

		// Fenstergrsse bestimmen
		// ------------------------
		pack();

		// Fenster Action-Listener einrichten
		// ---------------------------------
		addWindowListener (this);

		// Fenster ffnen
		// -------------
		// Position bei Erster darstellung ermitteln
		if (dialogX == -1) {
			dialogX = (getToolkit().getScreenSize().width -
							  getSize().width) / 2;
		}

		if (dialogY == -1) {
			dialogY = (getToolkit().getScreenSize().height -
							  getSize().height) / 2;
		}

		setLocation (dialogX, dialogY);
	}

	/**
	 *  Initialisiert Button Objekte mit Farben
	 */
	public void initButtonColors() {
		// Array mit zu verwendenen Farben initialisieren
		buttonColors [0] = new Color (0, 0, 153);
		buttonColors [1] = Color.blue;
		buttonColors [2] = new Color (102, 153, 255);
		buttonColors [3] = new Color (59, 223, 167);
		buttonColors [4] = new Color (153, 51, 51);
		buttonColors [5] = Color.red;
		buttonColors [6] = new Color (255, 153, 51);
		buttonColors [7] = Color.magenta;
		buttonColors [8] = new Color (0, 102, 0);
		buttonColors [9] = new Color (129, 129, 4); // Dunkelgelb
		buttonColors [10] = new Color (51, 153, 102);
		buttonColors [11] = Color.green;
		buttonColors [12] = Color.black;
		buttonColors [13] = Color.gray;
		buttonColors [14] = new Color (204, 102, 0);
		buttonColors [15] = new Color (255, 255, 153); // Hellgelb
	}

	/**
	 * Action Listerner fr die Farbbuttons
	 *
	 * @param event
	 */
	@Override
	public void actionPerformed (ActionEvent event) {
		int i;

		// Herausfinden, welcher Button gedrueckt wurde
		for (i = 0; i < 16; i++) {
			if (event.getSource() == colorButtons [i]) {
				break;
			}
		}

		// Farbe einsetzen
		chatPanel.setNewColor (userId, buttonColors [i]);

		// Dialog schlieen
		this.dispose();
	}

	/*
	 * Windows Event
	 */
	@Override
	public void windowOpened (WindowEvent event) {}
	@Override
	public void windowClosing (WindowEvent event) {
		this.dispose();
	}

	@Override
	public void windowClosed (WindowEvent event) {}
	@Override
	public void windowActivated (WindowEvent event) {}
	@Override
	public void windowDeactivated (WindowEvent event) {}
	@Override
	public void windowIconified (WindowEvent event) {}
	@Override
	public void windowDeiconified (WindowEvent event) {}
}
