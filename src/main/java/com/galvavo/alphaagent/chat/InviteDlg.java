package com.galvavo.alphaagent.chat;

import com.galvavo.lib.swing.JGroupbox;
import com.galvavo.lib.swing.JListbox;
import com.galvavo.lib.util.MessageDlg;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class InviteDlg extends JDialog implements ActionListener, WindowListener {
	/*
	   values / Attribute
	*/
	public final static int OK = 1;
	public final static int CANCEL = 0;

	// Dialogbuttons
	private JButton okButton;
	private JButton cancelButton;

	// Verwaltungsknpfe
	private JButton inviteButton; // Einladen
	private JButton removeButton; // Ausladen

	// Listen mit Inhalt
	private JListbox availableList, invitedList;

	private RoomPanel roomPanel;

	private boolean inviteEnabled = true;

	// UserIds der Eingeladenen, mit ';' getrennt
	private String result = "";

	/*
	 * Konstruktor
	 */

	/**
	 * Creates new InviteDlg
	 *
	 * @param pRoomPanel1   Raumpanel
	 * @param pRoomPanel2   ebenfalls Raumpanel
	 */
	public InviteDlg (RoomPanel pRoomPanel1, RoomPanel pRoomPanel2) {
		super (pRoomPanel2.getChatPanel().mainPane.getMainFrame(),
						  "Chatter auswahlen", true);

		roomPanel = pRoomPanel1;

		// Hautpbereich eingrichten
		// ----------------------
		Container contentPane = getContentPane();

		contentPane.setLayout (new BorderLayout());

		// Bereich fr Eingabefelder
		// -------------------------
		JPanel mainPanel = new JPanel();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();

		mainPanel.setLayout (layout);
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.weightx = 1.0D;
		constraints.gridwidth = 4;
		constraints.insets = new Insets (6, 2, 6, 2);
		constraints.fill = GridBagConstraints.HORIZONTAL;

		JGroupbox groupbox = createGroupboxOwners();

		layout.setConstraints (groupbox, constraints);
		mainPanel.add (groupbox);

		// Bereich fr Eingabefelder hinzufgen
		contentPane.add (mainPanel, BorderLayout.CENTER);

		// Dialog - Buttons
		// ---------------------
		Panel dlgButtons = new Panel();

		dlgButtons.setLayout (new GridLayout (1, 2));

		// Ok Button
		okButton = new JButton ("Ok");

		okButton.addActionListener (this);
		okButton.setEnabled (true);
		dlgButtons.add (okButton);

		// Abbrechen
		cancelButton = new JButton ("Abbrechen");

		cancelButton.addActionListener (this);
		dlgButtons.add (cancelButton);

		// Button Bereich hinzufgen
		contentPane.add (dlgButtons, BorderLayout.SOUTH);

		// Kleine Bildschirme: ganzer Bildschirm
		// -------------------------------
		Dimension dim = getToolkit().getScreenSize();

		if (dim.width <= 320) {
			setLocation (0, 0);
			setSize (dim.width, dim.height);
		} else {
			// Dialog zentrieren
			Point loc = pRoomPanel2.getChatPanel().mainPane.getLocation();

			dim = pRoomPanel2.getChatPanel().mainPane.getSize();
			setLocation (loc.x + (dim.width - 300) / 2, loc.y + (dim.height -
			 200) / 2);
		}

		pack();

		// Fenster Action-Listener einrichten
		// ---------------------------------
		addWindowListener (this);
	}

	/**
	 * Erstellt Groupbox
	 *
	 * @return JGroupbox
	 */
	public JGroupbox createGroupboxOwners() {
		JGroupbox groupbox;

		groupbox = new JGroupbox ("Chatterauswahl");

		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();

		groupbox.setLayout (layout);

		// Liste mit den Chattern des Raums
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.weightx = 1.0D;
		constraints.weighty = 1.0D;
		constraints.gridwidth = 1;
		constraints.gridheight = 2;
		constraints.insets = new Insets (2, 2, 4, 2);
		constraints.fill = GridBagConstraints.HORIZONTAL;

		availableList = new JListbox();

		for (int j = 0; j < roomPanel.users.size(); j++) {
			Users users = (Users) roomPanel.users.elementAt (j);
			availableList.add (users.name, new Long (users.userId));
		}

		layout.setConstraints (availableList, constraints);
		groupbox.add (availableList);

		// Einladen-Button
		constraints.gridx++;
		constraints.weightx = 0.0D;
		constraints.weighty = 0.0D;
		constraints.gridheight = 1;
		constraints.anchor = GridBagConstraints.NORTH;

		inviteButton = new JButton ("Einladen ->");

		inviteButton.addActionListener (this);
		inviteButton.setEnabled (inviteEnabled);
		layout.setConstraints (inviteButton, constraints);
		groupbox.add (inviteButton);

		// remove-Button
		constraints.gridy++;
		constraints.weighty = 1.0D;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.NORTH;

		removeButton = new JButton ("<- Ausladen");

		removeButton.addActionListener (this);
		removeButton.setEnabled (inviteEnabled);
		layout.setConstraints (removeButton, constraints);
		groupbox.add (removeButton);

		// Liste mit den Eingeladenen
		constraints.gridx++;
		constraints.gridy = 0;
		constraints.weightx = 1.0D;
		constraints.gridheight = 2;
		constraints.fill = GridBagConstraints.HORIZONTAL;

		invitedList = new JListbox();
		layout.setConstraints (invitedList, constraints);
		groupbox.add (invitedList);

		return groupbox;
	}

	/**
	 * Gibt Invites zurck
	 *
	 * @return String
	 */
	public String getResult() {
		return result;
	}

	/**
	 * Action Listener zum Einladen oder Rauswerfen von Benutzern
	 *
	 * @param event
	 */
	@Override
	public void actionPerformed (ActionEvent event) {
		if (event.getSource() == inviteButton) {
			System.out.println ("Button Einladen" + inviteButton);

			if (availableList.getSelectedIndex() < 0) {
				getToolkit().beep();

				return;
			}

			// Benutzer einladen
			invitedList.add (availableList.getSelectedItem(),
											 availableList.getSelectedId());
			availableList.remove (availableList.getSelectedIndex());
		}

		if (event.getSource() == removeButton) {
			if (invitedList.getSelectedIndex() < 0 ||
							  invitedList.getItemCount() == 1) {
				if (invitedList.getItemCount() == 1) {
					MessageDlg messageDlg = new MessageDlg ("Fehler!",
					 "Mindestens ein Teilnehmer muss vorhanden sein.", 1);
					messageDlg.setVisible (true);

					return;
				}

				getToolkit().beep();

				return;
			}

			// Benutzer werden rausgeworfen
			availableList.add (invitedList.getSelectedItem(),
											   invitedList.getSelectedId());
			invitedList.remove (invitedList.getSelectedIndex());
		}

		if (event.getSource() == okButton) {
			for (int i = 0; i < invitedList.getItemCount(); i++) {
				result += ( (Long) invitedList.getId (i)).toString();

				if (i < invitedList.getItemCount() - 1) {
					result += ";";
				}
			}

			this.dispose();

			return;
		}

		if (event.getSource() == cancelButton) {
			this.dispose();

			return;
		}
	}

	/*
	 * Fenster Abfragen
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
