package com.galvavo.alphaagent.calendar.appointmentdlg;

import com.galvavo.lib.swing.JListbox;
import com.galvavo.lib.swing.JTextFieldEx;
import com.galvavo.libalphasi.IPropertyCSPConstants;
import com.galvavo.libalphasi._main.data.PropertyData;
import com.galvavo.libalphasi.calendar.CalData;
import com.galvavo.libalphasi.calendar.CalDataset;
import com.galvavo.libsi.util.DateTime;
import com.galvavo.libsi.util.DateTimeTools;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * calendar / appointmentdialog / appointment details panel
 */
public class RegisterAppointment extends JPanel implements IPropertyCSPConstants, ActionListener, ListSelectionListener {

	public static String[] strVorwarn = new String[]{"Keine", "bei Fälligkeit", "5 Minuten", "15 Minuten", "30 Minuten",
			"1 Stunde", "3 Stunden", "6 Stunden", "12 Stunden", "1 Tag", "2 Tage", "3 Tage", "1 Woche", "2 Wochen"};

	private static final Logger log = Logger.getLogger(RegisterAppointment.class.getName());

	private JListbox appointmentList; // list of appointments which exists on selected date
	private JTextFieldEx dateField;
	private JTextFieldEx summaryField;
	private JTextFieldEx startTimeField;
	private JTextFieldEx endTimeField;
	private JCheckBox emailAlarmCheckBox;
	private JRadioButton highPriorityButton, importantButton, normalPriorityButton, lowPriorityButton;
	private ButtonGroup priorityGroup = new ButtonGroup();
	private JComboBox categoryCombo;
	private JComboBox reminderCombo;

	private PropertyData propertyData = PropertyData.getInstance();

	private DateTime date;
	private AppointmentDlg dialog;
	private boolean modified = false;


	public RegisterAppointment(AppointmentDlg objDialog, DateTime dt) {
		super();

		log.entering(RegisterAppointment.class.getName(), "", "");

		dialog = objDialog;
		date = dt;

		// this == JPanel
		GridBagLayout gridbag = new GridBagLayout();
		setLayout(gridbag);
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;

		JLabel lblList;
		// date list
		log.finest("Creating date list...");
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(2, 2, 0, 2);
		lblList = new JLabel("Terminliste");
		gridbag.setConstraints(lblList, c);
		add(lblList);

		c.gridx = 0;
		c.gridy = 1;
		c.gridwidth = 2;
		c.gridheight = 10;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.insets = new Insets(0, 2, 2, 2);
		c.fill = GridBagConstraints.BOTH;
		appointmentList = new JListbox();
		appointmentList.addListSelectionListener(this);
		JScrollPane scrollPane = new JScrollPane(appointmentList);
		gridbag.setConstraints(scrollPane, c);
		add(scrollPane);

		// date and time fields
		log.finest("Creating date and time fields...");
		c.gridx = 2;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(2, 2, 0, 2);
		JLabel lblDate = new JLabel("Datum");
		gridbag.setConstraints(lblDate, c);
		add(lblDate);

		c.gridx = 3;
		c.gridy = 0;
		c.gridheight = 1;
		c.weighty = 1.0;
		c.insets = new Insets(2, 2, 0, 2);
		JPanel panelTimes = new JPanel(new GridLayout(1, 2));
		JLabel lbl1 = new JLabel("Von");
		gridbag.setConstraints(lbl1, c);
		panelTimes.add(lbl1);
		lbl1 = new JLabel("Bis");
		gridbag.setConstraints(lbl1, c);
		panelTimes.add(lbl1);
		gridbag.setConstraints(panelTimes, c);
		add(panelTimes);

		c.gridx = 2;
		c.gridy = 1;
		c.insets = new Insets(0, 2, 2, 2);
		dateField = new JTextFieldEx(10, 10);
		dateField.setAllowedKeys("0123456789.");
		dateField.setText((dt.day < 10 ? "0" + dt.day : dt.day + "") + "." + (dt.mon < 10 ? "0" + dt.mon : dt.mon + "") + "." + dt.year);
		gridbag.setConstraints(dateField, c);
		add(dateField);

		c.gridx = 3;
		c.gridy = 1;
		c.insets = new Insets(0, 2, 2, 2);
		panelTimes = new JPanel(new GridLayout(1, 2));
		startTimeField = new JTextFieldEx(5, 5);
		startTimeField.setAllowedKeys("0123456789:.");
		if (dt.hour > 0)
			startTimeField.setText((dt.hour < 10 ? "0" + dt.hour : dt.hour + "") + ":" +
					(dt.min < 10 ? "0" + dt.min : dt.min + ""));
		gridbag.setConstraints(startTimeField, c);
		panelTimes.add(startTimeField);
		endTimeField = new JTextFieldEx(5, 5);
		endTimeField.setAllowedKeys("0123456789:.");
		gridbag.setConstraints(endTimeField, c);
		panelTimes.add(endTimeField);
		gridbag.setConstraints(panelTimes, c);
		add(panelTimes);

		// summary field
		log.finest("Creating summary field...");
		c.gridx = 2;
		c.gridy = 2;
		c.gridwidth = 2;
		c.insets = new Insets(2, 2, 0, 2);
		JLabel lblSummary = new JLabel("Kurzbeschreibung");
		gridbag.setConstraints(lblSummary, c);
		add(lblSummary);

		c.gridx = 2;
		c.gridy = 3;
		c.insets = new Insets(0, 2, 2, 2);
		summaryField = new JTextFieldEx(10, 255);
		gridbag.setConstraints(summaryField, c);
		add(summaryField);

		// category fields
		log.finest("Creating Category fields...");
		c.gridx = 2;
		c.gridy = 4;
		c.gridwidth = 2;
		c.insets = new Insets(2, 2, 0, 2);
		JLabel lblCategory = new JLabel("Kategorie");
		gridbag.setConstraints(lblCategory, c);
		add(lblCategory);

		c.gridx = 2;
		c.gridy = 5;
		c.insets = new Insets(0, 2, 2, 2);
		String[] tempStr = new String[64];
		for (int i = 1; i <= 64; i++) {
			String number = (i > 9 ? "" + i : "0" + i);
			tempStr[i - 1] = propertyData.getProperty("calendar", "CategoryName" + number, "Kategorie " + number);
		}
		categoryCombo = new JComboBox<>(tempStr);
		gridbag.setConstraints(categoryCombo, c);
		add(categoryCombo);

		// priority fields
		log.finest("Creating priority fields...");
		c.gridx = 2;
		c.gridy = 6;
		c.gridwidth = 1;
		c.insets = new Insets(8, 2, 0, 2);
		highPriorityButton = new JRadioButton("Sehr wichtig", false);
		priorityGroup.add(highPriorityButton);
		gridbag.setConstraints(highPriorityButton, c);
		add(highPriorityButton);

		c.gridx = 3;
		c.gridy = 6;
		c.insets = new Insets(8, 2, 0, 2);
		importantButton = new JRadioButton("Wichtig", false);
		priorityGroup.add(importantButton);
		gridbag.setConstraints(importantButton, c);
		add(importantButton);

		c.gridx = 2;
		c.gridy = 7;
		c.insets = new Insets(0, 2, 2, 2);
		normalPriorityButton = new JRadioButton("Normal", true);
		priorityGroup.add(normalPriorityButton);
		gridbag.setConstraints(normalPriorityButton, c);
		add(normalPriorityButton);

		c.gridx = 3;
		c.gridy = 7;
		c.insets = new Insets(0, 2, 2, 2);
		lowPriorityButton = new JRadioButton("Weniger wichtig", false);
		priorityGroup.add(lowPriorityButton);
		gridbag.setConstraints(lowPriorityButton, c);
		add(lowPriorityButton);

		// alarm fields
		log.finest("Creating alarm field...");
		c.gridx = 2;
		c.gridy = 8;
		c.gridwidth = 2;
		c.insets = new Insets(2, 2, 0, 2);
		JLabel lblReminder = new JLabel("Vorwarnzeit");
		gridbag.setConstraints(lblReminder, c);
		add(lblReminder);

		c.gridx = 2;
		c.gridy = 9;
		c.insets = new Insets(0, 2, 2, 2);
		tempStr = new String[strVorwarn.length];
		for (int i = 0; i < strVorwarn.length; i++)
			tempStr[i] = strVorwarn[i];
		reminderCombo = new JComboBox<>(tempStr);
		reminderCombo.addActionListener(this);
		gridbag.setConstraints(reminderCombo, c);
		add(reminderCombo);

		// email field
		log.finest("Creating email field...");
		c.gridx = 2;
		c.gridy = 10;
		c.insets = new Insets(2, 2, 0, 2);
		emailAlarmCheckBox = new JCheckBox("Alarm per EMail", null, false);
		emailAlarmCheckBox.setVisible(false);
		gridbag.setConstraints(emailAlarmCheckBox, c);
		add(emailAlarmCheckBox);

		log.exiting(RegisterAppointment.class.getName(), "", "");
	}

	public long getSelectedId() {
		Object id = appointmentList.getSelectedId();
		if (id == null)
			return -1;
		else
			return ((Long) id).longValue();
	}

	public void actionPerformed(ActionEvent event) {
		if (event.getSource() == reminderCombo)
			emailAlarmCheckBox.setEnabled((reminderCombo.getSelectedIndex() > 0 ? true : false));
	}

	public void valueChanged(ListSelectionEvent event) {
		if (event.getSource() == appointmentList)
			dialog.handleListSelection(getSelectedId());
	}

	public void addTermineToList(CalData recordset) {
		for (int i = 0; i < recordset.size(); i++) {
			CalDataset dataset = recordset.cdElementAt(i);
			if (dataset.dtS.year == date.year &&
					dataset.dtS.mon == date.mon &&
					dataset.dtS.day == date.day)
				appointmentList.add(recordset.cdElementAt(i).toString(10, date.year), new Long(recordset.cdElementAt(i).getUId()));
		}
	}

	public CalDataset getCalDataset(CalDataset dataset) {
		dataset.dtS = new DateTime(dateField.getText(), startTimeField.getText());
		dataset.dtE = DateTime.parseTime(endTimeField.getText());
		dataset.dtE.year = dataset.dtS.year;
		dataset.dtE.mon = dataset.dtS.mon;
		dataset.dtE.day = dataset.dtS.day;
		dataset.nCategory = (short) categoryCombo.getSelectedIndex();
		dataset.strSummary = summaryField.getText();

		if (lowPriorityButton.isSelected())
			dataset.bPriority = 0;
		else if (normalPriorityButton.isSelected())
			dataset.bPriority = 1;
		else if (importantButton.isSelected())
			dataset.bPriority = 2;
		else if (highPriorityButton.isSelected())
			dataset.bPriority = 3;

		int selIndex = reminderCombo.getSelectedIndex();
		dataset.dtA = dataset.dtS.clone();
		if (selIndex == 0) {
			emailAlarmCheckBox.setEnabled(false);
			dataset.dtA.year = 0;
		} else {
			DateTimeTools dtt = new DateTimeTools();
			emailAlarmCheckBox.setEnabled(true);
			long mins = dtt.getMinFromDateTime(dataset.dtA);
			switch (selIndex) {
				case 2: mins -= 5; break;
				case 3: mins -= 15; break;
				case 4: mins -= 30; break;
				case 5: mins -= 60; break;
				case 6: mins -= 180; break;
				case 7: mins -= 360; break;
				case 8: mins -= 720; break;
				case 9: mins -= 1440; break;
				case 10: mins -= 2880; break;
				case 11: mins -= 4320; break;
				case 12: mins -= 10080; break;
				case 13: mins -= 20160; break;
			}
			dataset.dtA = dtt.getDateTime(mins);
			dataset.bEMailAlarm = (byte) (emailAlarmCheckBox.isSelected() ? 2 : 0);
		}
		return dataset;
	}

	public void setCalDataset(CalDataset dataset) {
		for (int i = 0; i < appointmentList.getModel().getSize(); i++)
			if (((Long) appointmentList.getId(i)).longValue() == dataset.getUId()) {
				appointmentList.setSelectedIndex(i);
				break;
			}

		dateField.setText(dataset.toString(1, date.year));
		dateField.setEnabled(dataset.lRecurrenceId == 0);

		if (dataset.hasStartTime())
			startTimeField.setText(dataset.toString(2, date.year));
		else
			startTimeField.setText("");
		startTimeField.setEnabled(dataset.lRecurrenceId == 0);

		if (dataset.hasEndTime())
			endTimeField.setText(dataset.toString(4, date.year));
		else
			endTimeField.setText("");
		endTimeField.setEnabled(dataset.lRecurrenceId == 0);

		categoryCombo.setSelectedIndex(dataset.nCategory);
		summaryField.setText(dataset.strSummary);

		switch (dataset.bPriority) {
			case 3:
				highPriorityButton.doClick();
				break;
			case 2:
				importantButton.doClick();
				break;
			case 1:
				normalPriorityButton.doClick();
				break;
			case 0:
				lowPriorityButton.doClick();
				break;
		}

		int selIndex = 0;
		if (dataset.dtA.year > 0 && dataset.dtA.year < Integer.MAX_VALUE) {
			DateTimeTools dtt = new DateTimeTools();
			long mins = dtt.getMinDiffDateTime(dataset.dtS, dataset.dtA);
			if (mins == 0)
				selIndex = 1;
			else if (mins <= 5)
				selIndex = 2;
			else if (mins <= 15)
				selIndex = 3;
			else if (mins <= 30)
				selIndex = 4;
			else if (mins <= 60)
				selIndex = 5;
			else if (mins <= 180)
				selIndex = 6;
			else if (mins <= 360)
				selIndex = 7;
			else if (mins <= 720)
				selIndex = 8;
			else if (mins <= 1440)
				selIndex = 9;
			else if (mins <= 2880)
				selIndex = 10;
			else if (mins <= 4320)
				selIndex = 11;
			else if (mins <= 10080)
				selIndex = 12;
			else if (mins <= 20160)
				selIndex = 13;
		}
		reminderCombo.setSelectedIndex(selIndex);
		emailAlarmCheckBox.setEnabled(selIndex > 0);
		emailAlarmCheckBox.setSelected((dataset.bEMailAlarm == 2 ? true : false));
	}

}
