/*
 * Builds an options panel for the calendar's display settings and writes them back to the shared
 * PropertyData store under the "calendar" section. The constructor lays out five groupboxes in a
 * grid. Each create method builds its controls, loads their first state from stored properties and
 * keeps them in fields. saveChanges reads those same fields back, so it relies on the constructor
 * having run every create method first. It parses the text fields as integers, turns combo indexes
 * into hours and maps each radio group to a view-mode number from 0 to 3.
 */
package com.galvavo.alphaagent.calendar.optionsdlg;

import com.galvavo.alphaagent.calendar.L;
import com.galvavo.lib.swing.JGroupbox;
import com.galvavo.libalphasi.IPropertyCSPConstants;
import com.galvavo.libalphasi._main.data.PropertyData;
import com.galvavo.libalphasi.calendar.CalConstants;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class RegisterView extends JPanel implements IPropertyCSPConstants, CalConstants
{
	private PropertyData propertyData;
	private JTextField fontHeightField;
	private JTextField twoDaysBoundField;

// Zeitanzeige
	private JGroupbox timeGroupbox;
	private JCheckBox showTimeInMonthCheckBox;
	/**
	 * The start combo's index is the hour itself, 0 to 23; end combo index i means a span of
	 * 2*(i+1) hours after the start.
	 */
	private JComboBox startTimeCombo, endTimeCombo;

// Standardansichten
	private JRadioButton [] twoDaysModeButtons = new JRadioButton[2];
	private JRadioButton [] weekModeButtons = new JRadioButton[2];
	private JRadioButton [] monthModeButtons = new JRadioButton[2];
	private JRadioButton [] yearModeButtons = new JRadioButton[2];
	/**
	 * Each array has one slot per side, 0 for the left default view and 1 for the right;
	 * createModeGroupbox fills one slot per call and saveChanges reads both.
	 */
	private ButtonGroup [] modeButtonGroups = new ButtonGroup[2];

	public RegisterView()
	{
		propertyData = PropertyData.getInstance();

		GridBagLayout gridBagLayout = new GridBagLayout();
		this.setLayout(gridBagLayout);

		GridBagConstraints g = new GridBagConstraints();
		g.gridx = 0;
		g.gridy = 0;
		g.weightx = 1.0;
		g.gridwidth = 1;
		g.insets = new Insets(2, 2, 2, 2);
		g.fill = GridBagConstraints.BOTH;

		timeGroupbox = createTimeGroupbox();
		// The groupbox's own selected state carries the ShowTime flag, true when unset, and
		// saveChanges stores it back from isSelected.
		timeGroupbox.setSelected(propertyData.getPropertyBoolean("calendar", "ShowTime", true));
		gridBagLayout.setConstraints(timeGroupbox, g);
		this.add(timeGroupbox);

		g.gridx++;
		JGroupbox fontGroupbox = createFontGroupbox();
		gridBagLayout.setConstraints(fontGroupbox, g);
		this.add(fontGroupbox);

		g.gridx++;
		JGroupbox twoDaysGroupbox = create2DaysGroupbox();
		gridBagLayout.setConstraints(twoDaysGroupbox, g);
		this.add(twoDaysGroupbox);

		// The two mode groupboxes each take a full row below, spanning the three columns of the
		// first row.
		g.gridx = 0; g.gridy++;
		g.gridwidth = 3;
		JGroupbox modeLeftGroupbox = createModeGroupbox(0);
		gridBagLayout.setConstraints(modeLeftGroupbox, g);
		this.add(modeLeftGroupbox);

		g.gridy++;
		JGroupbox modeRightGroupbox = createModeGroupbox(1);
		gridBagLayout.setConstraints(modeRightGroupbox, g);
		this.add(modeRightGroupbox);
	}

	public JGroupbox createFontGroupbox()
	{
		JGroupbox groupbox = new JGroupbox("Schrift");

		GridBagLayout gridBagLayout = new GridBagLayout();
		groupbox.setLayout(gridBagLayout);

		GridBagConstraints g = new GridBagConstraints();
		g.insets = new Insets(2, 2, 2, 2);
		g.gridx = 0; g.gridy = 0;
		g.weightx = 0.0;
		g.fill = GridBagConstraints.NONE;
		g.anchor = GridBagConstraints.WEST;
		fontHeightField = new JTextField(2);
		// Shown as raw text, "11" when unset; saveChanges stores it only if it parses as an
		// integer.
		fontHeightField.setText(propertyData.getProperty("calendar", "DefaultFontHeight", "11"));
		gridBagLayout.setConstraints(fontHeightField, g);
		groupbox.add(fontHeightField);

		g.gridx++;
		g.weightx = 1.0;
		JLabel fontSizeLabel = new JLabel("Punkt");
		gridBagLayout.setConstraints(fontSizeLabel, g);
		groupbox.add(fontSizeLabel);

		return groupbox;
	}

	public JGroupbox create2DaysGroupbox()
	{
		JGroupbox groupbox = new JGroupbox(L.get(".2Days"));

		GridBagLayout gridBagLayout = new GridBagLayout();
		groupbox.setLayout(gridBagLayout);

		GridBagConstraints g = new GridBagConstraints();
		g.insets = new Insets(2, 2, 2, 2);
		g.gridx = 0; g.gridy = 0;
		g.weightx = 0.5;

		JLabel infoLabel = new JLabel("Ab");
		gridBagLayout.setConstraints(infoLabel, g);
		groupbox.add(infoLabel);

		g.gridx++;
		g.weightx = 0.0;
		g.fill = GridBagConstraints.NONE;
		g.anchor = GridBagConstraints.WEST;
		twoDaysBoundField = new JTextField(3);
		// Raw text, "240" when unset; the "Px" label after it marks the value as pixels, and
		// saveChanges stores it only if it parses as an integer.
		twoDaysBoundField.setText(propertyData.getProperty("calendar", "2DaysBound", "240"));
		gridBagLayout.setConstraints(twoDaysBoundField, g);
		groupbox.add(twoDaysBoundField);

		g.gridx++;
		JLabel pixelLabel = new JLabel("Px");
		gridBagLayout.setConstraints(pixelLabel, g);
		groupbox.add(pixelLabel);

		return groupbox;
	}

	public JGroupbox createTimeGroupbox()
	{
		JGroupbox groupbox = new JGroupbox("Zeitendarstellung", true);

		GridBagLayout gridBagLayout = new GridBagLayout();
		groupbox.setLayout(gridBagLayout);

		GridBagConstraints g = new GridBagConstraints();
		g.insets = new Insets(2, 2, 2, 2);
		g.gridx = 0; g.gridy = 0;
		g.weightx = 0.0;
		g.fill = GridBagConstraints.NONE;
		JLabel startTimeLabel = new JLabel("Anfang:");
		gridBagLayout.setConstraints(startTimeLabel, g);
		groupbox.add(startTimeLabel);

		g.gridx++;
		g.anchor = GridBagConstraints.WEST;
		// Entry i reads as hour i with two digits, e.g. index 8 is "08:00", so the stored
		// StartTime hour is used directly as the selected index.
		String strings[] = new String[24];
		for (int i = 0; i < 24; i++)
			strings[i] = (i < 10 ? "0" + i : "" + i) + ":00";
		startTimeCombo = new JComboBox(strings);
		// A stored StartTime outside 0 to 23 is out of the combo's range, which JComboBox rejects
		// with IllegalArgumentException.
		startTimeCombo.setSelectedIndex(propertyData.getPropertyInt("calendar", "StartTime", 8));
		gridBagLayout.setConstraints(startTimeCombo, g);
		groupbox.add(startTimeCombo);

		g.gridx++;
		JLabel startTimeUnitLabel = new JLabel("Uhr");
		gridBagLayout.setConstraints(startTimeUnitLabel, g);
		groupbox.add(startTimeUnitLabel);

		g.gridx++;
		g.weightx = 1.0;
		JLabel glueLabel = new JLabel(); // glue
		gridBagLayout.setConstraints(glueLabel, g);
		groupbox.add(glueLabel);

		g.gridx++;
		g.weightx = 0.0;
		JLabel endTimeLabel = new JLabel("Ende:");
		gridBagLayout.setConstraints(endTimeLabel, g);
		groupbox.add(endTimeLabel);

		g.gridx++;
		g.anchor = GridBagConstraints.WEST;
		// Entries are spans of 2, 4, up to 24 hours; e.g. i=3 gives "+  6", with two-space padding
		// for single-digit spans.
		String strings2[] = new String[12];
		for (int i = 1; i <= 12; i++)
			strings2[i-1] = "+" + ((i << 1) < 10 ? "  " + (i << 1) : "" + (i << 1));
		endTimeCombo = new JComboBox(strings2);
		int startTimeValue = propertyData.getPropertyInt("calendar", "StartTime", 8);
		int endTimeValue = propertyData.getPropertyInt("calendar", "EndTime", 20);
		// An end less than two hours after the start can't be shown as a span, so it falls back to
		// start plus 12, e.g. start 8 and end 9 becomes 20.
		if (endTimeValue < startTimeValue + 2) endTimeValue = startTimeValue + 12;
		// The index is half the span minus one, e.g. start 8 and end 20 give (12>>1)-1 = 5, the
		// "+12" entry; an odd span rounds down, so 8 to 19 selects "+10".
		int selectionIndex = ((endTimeValue - startTimeValue) >> 1) - 1;
		endTimeCombo.setSelectedIndex(selectionIndex);
		gridBagLayout.setConstraints(endTimeCombo, g);
		groupbox.add(endTimeCombo);

		g.gridx++;
		JLabel endTimeUnitLabel = new JLabel("h");
		gridBagLayout.setConstraints(endTimeUnitLabel, g);
		groupbox.add(endTimeUnitLabel);

		g.gridx = 0; g.gridy++;
		// Spans all seven columns used by the first row.
		g.gridwidth = 7;
		showTimeInMonthCheckBox = new JCheckBox("Auch in Monatsansicht, wenn m\u00f6glich");
		showTimeInMonthCheckBox.setSelected(propertyData.getPropertyBoolean("calendar", "ShowTimeInMonthview", true));
		gridBagLayout.setConstraints(showTimeInMonthCheckBox, g);
		groupbox.add(showTimeInMonthCheckBox);

		return groupbox;
	}

	public JGroupbox createModeGroupbox(int side /* 0 is left, 1 is right */)
	{
		JGroupbox groupbox = new JGroupbox("Standardansicht " + (side == 0 ? "links" : "rechts"));

		GridBagLayout gridBagLayout = new GridBagLayout();
		groupbox.setLayout(gridBagLayout);

		GridBagConstraints g = new GridBagConstraints();
		g.weightx = 0.0;
		g.insets = new Insets(2, 2, 2, 2);

		modeButtonGroups[side] = new ButtonGroup();

		g.gridx = 0; g.gridy = 0;
		g.weightx = 1.0;
		g.fill = GridBagConstraints.NONE;
		g.anchor = GridBagConstraints.WEST;
		// The left side reads ViewMode and the right ViewMode2; both default to 2, the month
		// button.
		String propertyName = "ViewMode";
		if (side == 1) propertyName += "2";
		int viewMode = propertyData.getPropertyInt("calendar", propertyName, 2);
		// Only the button whose number matches viewMode starts selected; a stored value outside 0
		// to 3 leaves the group with no button selected.
		twoDaysModeButtons[side] = new JRadioButton(L.get(".2Days"), viewMode == 0);
		modeButtonGroups[side].add(twoDaysModeButtons[side]);
		gridBagLayout.setConstraints(twoDaysModeButtons[side], g);
		groupbox.add(twoDaysModeButtons[side]);

		g.gridx = 2;
		weekModeButtons[side] = new JRadioButton(L.get(".Week"), viewMode == 1);
		modeButtonGroups[side].add(weekModeButtons[side]);
		gridBagLayout.setConstraints(weekModeButtons[side], g);
		groupbox.add(weekModeButtons[side]);

		g.gridx = 3;
		monthModeButtons[side] = new JRadioButton(L.get(".Month"), viewMode == 2);
		modeButtonGroups[side].add(monthModeButtons[side]);
		gridBagLayout.setConstraints(monthModeButtons[side], g);
		groupbox.add(monthModeButtons[side]);

		g.gridx = 4;
		yearModeButtons[side] = new JRadioButton(L.get(".Year"), viewMode == 3);
		modeButtonGroups[side].add(yearModeButtons[side]);
		gridBagLayout.setConstraints(yearModeButtons[side], g);
		groupbox.add(yearModeButtons[side]);

		return groupbox;
	}

	public void saveChanges()
	{
		int value;
		try {
			// Empty or non-numeric text throws NumberFormatException, which skips the store and
			// leaves DefaultFontHeight as it was.
			value = new Integer(fontHeightField.getText()).intValue();
			propertyData.setPropertyInt("calendar", "DefaultFontHeight", value);
		} catch (NumberFormatException e) {
		}

		try {
			// Same as above: text that doesn't parse leaves 2DaysBound as it was.
			value = new Integer(twoDaysBoundField.getText()).intValue();
			propertyData.setPropertyInt("calendar", "2DaysBound", value);
		} catch (NumberFormatException e) {
		}

		propertyData.setPropertyBoolean("calendar", "ShowTime", timeGroupbox.isSelected());

		int startTime = startTimeCombo.getSelectedIndex();
		propertyData.setPropertyInt("calendar", "StartTime", startTime);
		// Turns the span index back into hours added to the start, e.g. start 8 with index 5 gives
		// 8 + 12 = 20; the cap at 22 makes start 20 with "+12" save 22.
		int endTime = startTime + ((endTimeCombo.getSelectedIndex() + 1) << 1);
		if (endTime > 22) endTime = 22;
		propertyData.setPropertyInt("calendar", "EndTime", endTime);

		propertyData.setPropertyBoolean("calendar", "ShowTimeInMonthview", showTimeInMonthCheckBox.isSelected());

		for (int side = 0; side < 2; side++)
		{
			// Starts at 2, so a side with no selected button saves month mode; the checks then map
			// the selected button to 0 to 3, the same numbers createModeGroupbox reads.
			value = 2;
			if (twoDaysModeButtons[side].isSelected())
				value = 0;
			if (weekModeButtons[side].isSelected())
				value = 1;
			if (monthModeButtons[side].isSelected())
				value = 2;
			if (yearModeButtons[side].isSelected())
				value = 3;
			String propertyName = "ViewMode";
			if (side == 1) propertyName += "2";
			propertyData.setPropertyInt("calendar", propertyName, value);
		}

	}
}
