/*
 * Modal reminder for one due appointment. "Erledigt" marks the appointment done, while "Öffnen",
 * "Später" and closing the window each move its alarm five minutes ahead through later(). "Öffnen"
 * also opens the appointment dialog afterwards. Attendees are loaded before the dialog is built if
 * they have not been yet.
 */
package com.galvavo.alphaagent.calendar;

import com.galvavo.libalphasi.calendar.CalDataset;
import com.galvavo.libsi.util.DateTime;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Erinnerung an einen faelligen Termin. "Erledigt" markiert ihn als erledigt, "Oeffnen" zeigt ihn,
 * "Spaeter" (auch Schliessen) erinnert in 5 Minuten wieder.
 */
final class LoadAttendeesDlg extends JDialog implements ActionListener {

	private CalendarPanel panel;
	private CalDataset cds;
	private JButton doneButton = new JButton("Erledigt");
	private JButton openButton = new JButton("\u00d6ffnen");
	private JButton laterButton = new JButton("Sp\u00e4ter");

	LoadAttendeesDlg(CalendarPanel panel, JFrame owner, CalDataset cds) {
		super(owner, "Erinnerung", true);
		this.panel = panel;
		this.cds = cds;
		// Loads attendees only once; cds.ai is expected to be set whenever hasAttendees is true.
		if (cds.hasAttendees() && !cds.ai.areAttendessLoaded())
			panel.vCD.readAttendees(cds);

		JPanel info = new JPanel(new GridLayout(2, 1));
		info.add(new JLabel(" " + cds.dtS.toString(DateTime.FMT_GER_DATETIME)));
		info.add(new JLabel(" " + cds.strSummary));
		getContentPane().add(info, BorderLayout.CENTER);

		JPanel buttons = new JPanel();
		buttons.add(doneButton);
		buttons.add(openButton);
		buttons.add(laterButton);
		doneButton.addActionListener(this);
		openButton.addActionListener(this);
		laterButton.addActionListener(this);
		getContentPane().add(buttons, BorderLayout.SOUTH);

		// Closing is routed to later(), so dismissing the window postpones the reminder rather
		// than losing it.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				later();
			}
		});
	}

	/**
	 * Example: at 14:00 the alarm dtA becomes 14:05 and is stored through vCD.update before the
	 * dialog closes.
	 */
	private void later() {
		DateTime dt = new DateTime(DateTime.NOW);
		dt.addMinutes(5);
		cds.dtA = dt;
		panel.vCD.update(cds);
		dispose();
	}

	public void actionPerformed(ActionEvent e) {
		// Done stores the flag through updateDone and sets no new alarm.
		if (e.getSource() == doneButton) {
			cds.fDone = true;
			panel.vCD.updateDone(cds);
			dispose();
		} else if (e.getSource() == openButton) {
			// The alarm is moved before the appointment dialog opens, so the reminder stays
			// postponed whatever the user does there.
			later();
			panel.showAppointmentDlg(null, cds.getUId());
		} else {
			later();
		}
	}
}
