/*
 * Shows a modal confirmation dialog before a record is deleted or updated, and reports the user's
 * choice as one of the RES_ codes. The constructor builds a vertical grid of rows, adding the
 * recurrence and attendee check boxes only when they apply. The caller fills the text with
 * setText, shows the dialog, which blocks because it is modal, and reads getResult after it
 * closes. Both buttons and the window close button dispose the dialog; only OK sets a result other
 * than RES_MODIFY_NONE.
 */
package com.galvavo.alphaagent._main.dlg;

import com.galvavo.libalphasi.Constants;
import com.galvavo.libalphasi._main.data.AuthorisationInfo;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Dialog zur Rückfrage auf Löschen/Update
 * 
 */
public class ModifyDlg extends JDialog implements Constants, ActionListener, WindowListener {


	public static final int MODE_DELETE = 1;

	public static final int MODE_UPDATE = 2;
	
	/**
	 * Keine Änderung
	 */
	public static final int RES_MODIFY_NONE = 0;
	
	/**
	 * Einzelentfernung
	 */
	public static final int RES_MODIFY = 1;

	/**
	 * Entfernung für alle Wiederholungen
	 */
	public static final int RES_MODIFY_ALL = 2;

	/**
	 * Einzelentfernung, all attendees
	 */
	public static final int RES_MODIFY_WITH_ATTENDEES = 3;

	/**
	 * Entfernung für alle Wiederholungen, all attendees
	 */
	public static final int RES_MODIFY_ALL_WITH_ATTENDEES = 4;

	/**
	 * MB_YES (4)
	 */
	public static final int MB_YES = 4;

	/**
	 * MB_NO (8)
	 */
	public static final int MB_NO = 8;

	private JTextArea messageArea;

	private JButton okButton;

	private JButton cancelButton;

	private JCheckBox includeAllAttendeesBox;

	private JCheckBox includeRecurrencesBox;

	/**
	 * Starts as RES_MODIFY_NONE, so closing the window without pressing a button leaves this value
	 * unchanged.
	 */
	public int result = RES_MODIFY_NONE;
	
	/**
	 * Kept so actionPerformed reads includeRecurrencesBox only when it was created.
	 */
	private boolean hasRecurrences;

	/**
	 * Initialize dialog
	 * 
	 */
	public ModifyDlg(JFrame parent, AuthorisationInfo authInfo, boolean hasRecurrences, int mode) {
		// The last argument makes the dialog modal, so showing it blocks the caller until dispose
		// is called.
		super(parent, mode == MODE_DELETE?"Löschen bestätigen":"Änderung bestätigen", true);
		this.hasRecurrences = hasRecurrences;
		addWindowListener(this);

		// Assumed size used only for centring; pack() later sets the real size, so the dialog is
		// placed as if it were 240x200.
		Dimension d = new Dimension(240, 200);

		// finde mitte des Screens und setze Fenster dahin
		Dimension sd = getToolkit().getScreenSize();
		// On a 1920x1080 screen this gives xMin = (1920-240)/2 = 840 and yMin = (1080-200)/2 =
		// 440.
		int xMin = (sd.width - d.width) / 2;
		if (xMin <0) xMin=0;
		int yMin = (sd.height - d.height) / 2;
		setLocation(xMin, yMin);

		// setze layout fuer alles
		Container contentPane = getContentPane();
		GridBagLayout gbl = new GridBagLayout();
		contentPane.setLayout(gbl);

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(2, 2, 2, 2);

		// titel
		gbc.gridx = 0;
		gbc.gridy = 0;
		JLabel remove = new JLabel(mode==MODE_DELETE?"Zu löschender Datensatz:":"Zu ändernder Datensatz:");
		gbl.setConstraints(remove, gbc);
		contentPane.add(remove);

		// scroller mit anzeige
		gbc.gridy++;
		messageArea = new JTextArea("", 8, 40);
		JScrollPane scrollPane = new JScrollPane(messageArea);
		messageArea.setEditable(false);
		gbl.setConstraints(scrollPane, gbc);
		contentPane.add(scrollPane);

		// Wenn Wiederholungen erlaubt, Möglichkeit anbieten,
		// um gleich alle zu löschen
		if (hasRecurrences) {
			// Advancing gridy only when a row is added keeps the optional rows stacked without
			// empty grid rows.
			gbc.gridy++;
			includeRecurrencesBox = new JCheckBox(mode==MODE_DELETE?"Wiederholungen auch löschen":"Wiederholungen auch ändern", null, false);
			gbl.setConstraints(includeRecurrencesBox, gbc);
			contentPane.add(includeRecurrencesBox);
		}

		// Wenn andere Teilnehmer vorhanden, Möglichkeit anbieten,
		// um gleich für alle Teilnehmer zu löschen
		if (authInfo.hasOtherAttendees()) {
			gbc.gridy++;
			// Created only when other attendees exist, so it stays null otherwise, and
			// actionPerformed checks for null before reading it.
			includeAllAttendeesBox = new JCheckBox(mode==MODE_DELETE?"Für alle Teilnehmer löschen":"Für alle Teilnehmer ändern", null, false);
			if (authInfo.getAccess() <= 2) {
				// Bei diesen Zugriffsrechten gilt die Änderung immer für alle Teilnehmer
				includeAllAttendeesBox.setSelected(true);
				includeAllAttendeesBox.setEnabled(false);
			}
			gbl.setConstraints(includeAllAttendeesBox, gbc);
			contentPane.add(includeAllAttendeesBox);
		}

		// panel mit buttons
		gbc.gridy++;
		JPanel jInt = new JPanel();
		JPanel buttonPanel = new JPanel(new GridLayout(1, 2));
		okButton = new JButton(mode==MODE_DELETE?"Ok":"Ok");
		okButton.addActionListener(this);
		buttonPanel.add(okButton);
		cancelButton = new JButton("Abbrechen");
		cancelButton.addActionListener(this);
		buttonPanel.add(cancelButton);
		jInt.add(buttonPanel);
		gbl.setConstraints(jInt, gbc);
		contentPane.add(jInt);

		// Sizes the dialog to the preferred sizes of its rows, replacing the 240x200 estimate.
		pack();
	}

	/**
	 * Sets the text shown in the dialog
	 * 
	 * @param message
	 */
	public void setText(String message) {
		// Must be called after construction, because messageArea is created in the constructor.
		messageArea.setText(message);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == okButton) {
			// The short-circuit && keeps includeRecurrencesBox from being read when it was never
			// created. With both boxes selected the result is RES_MODIFY_ALL_WITH_ATTENDEES (4);
			// with only recurrences it is RES_MODIFY_ALL (2).
			if (hasRecurrences && includeRecurrencesBox.isSelected()) {
				if (includeAllAttendeesBox!=null && includeAllAttendeesBox.isSelected()) {
					result = RES_MODIFY_ALL_WITH_ATTENDEES;
				} else result = RES_MODIFY_ALL;
			}
			else {
				// Recurrences are not included here. A selected attendee box gives
				// RES_MODIFY_WITH_ATTENDEES (3), otherwise RES_MODIFY (1).
				if (includeAllAttendeesBox!=null && includeAllAttendeesBox.isSelected()) {
					result = RES_MODIFY_WITH_ATTENDEES;
				} else result = RES_MODIFY;
			}
		}
		if (e.getSource() == cancelButton) {
			result = RES_MODIFY_NONE;
		}
		// Runs for either button and ends the modal wait, so the caller can then read the result.
		dispose();
	}

	/**
	 * RES_MODIFY_NONE 0, RES_MODIFY 1, RES_MODIFY_ALL
	 * 2, RES_MODIFY_WITH_ATTENDEES 3, RES_MODIFY_ALL_WITH_ATTENDEES 4
	 */
	public int getResult() {
		return result;
	}
	
	public void windowClosed(WindowEvent we) {
	}

	public void windowDeiconified(WindowEvent we) {
	}

	public void windowIconified(WindowEvent we) {
	}

	public void windowActivated(WindowEvent we) {
	}

	public void windowDeactivated(WindowEvent we) {
	}

	public void windowOpened(WindowEvent we) {
	}

	public void windowClosing(WindowEvent we) {
		// Closing the window disposes the dialog without touching result, which the caller then
		// reads as a cancel.
		dispose();
	}
}
