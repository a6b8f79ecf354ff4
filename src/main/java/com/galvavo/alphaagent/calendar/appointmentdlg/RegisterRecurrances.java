/*
 * Swing panel that edits an appointment's recurrence pattern and converts it to and from a
 * RecurranceInfo. Five mutually exclusive period radio buttons drive an item listener that flips a
 * CardLayout to the matching detail card. The same listener keeps the ordinal-weekday combos and
 * the occurrence count enabled only when they apply. The constructor builds the pattern group box
 * and then the duration group box. Those builders fill the fields that itemStateChanged,
 * getRecurranceInfo, setRecurrances, setCalDataset and setEnableMode later read, so they must all
 * have run before any of these is called.
 */
package com.galvavo.alphaagent.calendar.appointmentdlg;

import com.galvavo.lib.swing.JGroupbox;
import com.galvavo.libalphasi.calendar.CalDataset;
import com.galvavo.libalphasi.calendar.RecurranceInfo;
import com.galvavo.libsi.util.DateTimeTools;

import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JTextField;

public class RegisterRecurrances extends JPanel implements ItemListener
{
/**
 * Modes for setEnableMode: only EM_ALL enables the controls, and any other value, not just
 * EM_NONE, disables them.
 */
public static final int EM_NONE=		0;
public static final int EM_ALL=			1;
/**
 * Card keys shared by createPanelPattern, which registers the cards, and itemStateChanged, which
 * shows them; the strings must match in both places.
 */
public static final String				CARD_ONCE = "once";
public static final String				CARD_DAY = "day";
public static final String				CARD_WEEK = "week";
public static final String				CARD_MONTH = "month";
public static final String				CARD_YEAR = "year";

private JTextField occurrencesField;
private JRadioButton onceButton, dailyButton, weeklyButton, monthlyButton, yearlyButton, ordinalWeekdayButton, dayOfMonthButton;
private JTextField dayFactorField, weekFactorField, monthFactorField, dayOfMonthField, yearDayField;
private JRadioButton weekdayButtons[];
private JCheckBox workdaysOnlyCheckBox;
private JComboBox ordinalCombo, weekdayCombo, monthCombo;
/**
 * Holds the five period buttons so that at most one is selected; onceButton starts selected, so
 * exactly one is selected from construction on.
 */
private ButtonGroup buttons;
/**
 * Makes the two monthly variants, fixed day of month and ordinal weekday, exclusive of each other.
 */
private ButtonGroup monthButtons;
/**
 * Makes the weekday buttons single-choice, so the weekly pattern carries at most one weekday.
 */
private ButtonGroup weekdayButtonGroup;
private CardLayout cards;
private JPanel patternPanel, panelOnce, panelDay, panelWeek, panelMonth, panelYear;

public RegisterRecurrances()
	{
	super();
	// LAYOUT
	GridBagLayout gridbag;
	GridBagConstraints c;
	// The groups must exist before createDistanceGroupbox and createPanelMonth add buttons to
	// them.
	buttons = new ButtonGroup();
	monthButtons = new ButtonGroup();
	weekdayButtonGroup = new ButtonGroup();
	// GUI
	setLayout(gridbag = new GridBagLayout());
	JGroupbox groupboxDistance;
	JGroupbox groupboxDuration;
	c = new GridBagConstraints();
	c.gridx = 0;
	c.gridy = 0;
	c.weightx = 1.0;
	c.gridwidth = 4;
	c.insets = new Insets(8,12,8,12);
	c.fill = GridBagConstraints.HORIZONTAL;
	// Added without a constraints argument, so the preceding setConstraints call is what places
	// the box in the grid.
	gridbag.setConstraints(groupboxDistance=createDistanceGroupbox(), c);	add(groupboxDistance);
	c.gridy++;
	gridbag.setConstraints(groupboxDuration=createGroupboxDuration(), c);add(groupboxDuration);
	}

public JGroupbox createDistanceGroupbox()
	{
	//PANEL - Daten
	JGroupbox groupbox= new JGroupbox("Serienmuster");
	GridBagLayout gridbag;
	GridBagConstraints c;
	groupbox.setLayout(gridbag = new GridBagLayout());
	c = new GridBagConstraints();
	c.weightx = 0;
	c.insets = new Insets(2,2,2,2);
	c.gridx = 0;
	c.gridy = 0;
	c.fill = GridBagConstraints.NONE;
	c.anchor = GridBagConstraints.WEST;
	// - Buttons
	// - einmalig
	onceButton = new JRadioButton("einmalig", true);
	buttons.add(onceButton);
	// The listener is attached after the button is created already selected, so no event fires for
	// the initial state; createPanelPattern shows the matching card itself.
	onceButton.addItemListener(this);
	gridbag.setConstraints(onceButton, c);
	groupbox.add(onceButton, c);
	// - täglich
	c.gridy++;
	dailyButton = new JRadioButton("t\u00E4glich", false);
	buttons.add(dailyButton);
	dailyButton.addItemListener(this);
	gridbag.setConstraints(dailyButton, c);
	groupbox.add(dailyButton, c);
	// - weekly
	c.gridy++;
	weeklyButton = new JRadioButton("w\u00F6chentlich", false);
	buttons.add(weeklyButton);
	weeklyButton.addItemListener(this);
	gridbag.setConstraints(weeklyButton, c);
	groupbox.add(weeklyButton, c);
	// - monthly
	c.gridy++;
	monthlyButton = new JRadioButton("monatlich", false);
	buttons.add(monthlyButton);
	monthlyButton.addItemListener(this);
	gridbag.setConstraints(monthlyButton, c);
	groupbox.add(monthlyButton, c);
	// - yearly
	c.gridy++;
	yearlyButton = new JRadioButton("j\u00E4hrlich", false);
	buttons.add(yearlyButton);
	yearlyButton.addItemListener(this);
	gridbag.setConstraints(yearlyButton, c);
	groupbox.add(yearlyButton, c);
	// - Trennlinie
	c.gridx++;
	c.gridy = 0;
	c.weighty = 1.0;
	c.gridheight = 4;
	JSeparator separator;
	gridbag.setConstraints(separator = new JSeparator(JSeparator.VERTICAL), c);
	groupbox.add(separator, c);
	// - panelPattern
	c.gridx++;
	c.weightx = 1;
	c.weighty = 0;
	// patternPanel inherits gridheight 4 from the separator's constraints and spans the same rows;
	// the field is the container that itemStateChanged passes to cards.show.
	gridbag.setConstraints(patternPanel=createPanelPattern(), c);
	groupbox.add(patternPanel);
	return(groupbox);
	}

public JPanel createPanelPattern()
	{
	JPanel panel;
	// The shared cards field must belong to patternPanel, because itemStateChanged calls
	// cards.show on that panel.
	cards = new CardLayout();
	panel=new JPanel(cards);
	// - panelOnce
	panelOnce = createPanelOnce();
	panel.add(CARD_ONCE, panelOnce);
	// - panelDay
	panelDay = createPanelDay();
	panel.add(CARD_DAY, panelDay);
	// - panelWeek
	panelWeek = createPanelWeek();
	panel.add(CARD_WEEK, panelWeek);
	// - panelMonth
	panelMonth = createPanelMonth();
	panel.add(CARD_MONTH, panelMonth);
	// - panelYear
	panelYear = createPanelYear();
	panel.add(CARD_YEAR, panelYear);
	// Starts on the once card so the view matches the preselected onceButton.
	cards.show(panel, CARD_ONCE);
	return(panel);
	}
	
public JPanel createPanelOnce()
	{
	JPanel panel=new JPanel();
	return(panel);
	}

public JPanel createPanelDay()
	{
	JPanel panel;
	GridBagLayout gridbag;
	GridBagConstraints c;
	// - panelDay
	panel = new JPanel();
	panel.setLayout(gridbag = new GridBagLayout());
	c = new GridBagConstraints();
	c.insets = new Insets(4,4,4,4);
	c.anchor = GridBagConstraints.WEST;
	c.gridx = 0;
	c.gridy = 0;
	// - Jeden...Tag
	JPanel panelLine;
	// - Zeilen
	panelLine = new JPanel(new FlowLayout(FlowLayout.LEFT,1,1));
	panelLine.add(new JLabel("Jeden"));
	// The default "1" yields a factor of 1 in getRecurranceInfo; non-numeric text makes
	// Integer.parseInt throw there.
	panelLine.add(dayFactorField = new JTextField("1", 1));
	panelLine.add(new JLabel(". Tag"));
	gridbag.setConstraints(panelLine, c);
	panel.add(panelLine, c);
	c.gridy++;
	panelLine = new JPanel(new FlowLayout(FlowLayout.LEFT,1,1));
	// - Nur an Werktagen
	panelLine.add(workdaysOnlyCheckBox = new JCheckBox("Nur an Werktagen", false));
	// Created hidden; afterwards only setEnableMode touches it.
	workdaysOnlyCheckBox.setVisible(false);
	gridbag.setConstraints(panelLine, c);
	panel.add(panelLine, c);
	// - Filler
	c.gridy++;
	// The weighted filler takes up the spare space, so the rows above stay packed at the top left
	// of the card.
	c.weightx = 1;
	c.weighty = 1;
	JPanel panelFiller = new JPanel();
	gridbag.setConstraints(panelFiller, c);
	panel.add(panelFiller, c);
	return(panel);
	}
	
public JPanel createPanelWeek()
	{
	JPanel panel;
	GridBagLayout gridbag;
	GridBagConstraints c;
	// - panelWeek
	panel = new JPanel();
	panel.setLayout(gridbag = new GridBagLayout());
	c = new GridBagConstraints();
	c.insets = new Insets(4,4,4,4);
	// - Jede...Woche am
	JPanel panelLine;
	c.anchor = GridBagConstraints.WEST;
	c.gridx = 0;
	c.gridy = 0;
	// - Zeile
	panelLine = new JPanel(new FlowLayout(FlowLayout.LEFT,1,1));
	panelLine.add(new JLabel("Jede"));
	panelLine.add(weekFactorField = new JTextField("1", 1));
	panelLine.add(new JLabel(". Woche am"));
	gridbag.setConstraints(panelLine, c);
	panel.add(panelLine, c);
	// - Tage (2 Reihen) 
	c.gridy++;
	// A 2x4 grid: seven weekday buttons plus the empty label added below fill all eight cells.
	panelLine = new JPanel(new GridLayout(2, 4));
	// Index order is Monday = 0 to Sunday = 6. getRecurranceInfo stores index + 1 and
	// setCalDataset selects dow - 1, so both depend on this order.
	weekdayButtons = new JRadioButton[7];
	weekdayButtons[0] = new JRadioButton("Montag", false);
	panelLine.add(weekdayButtons[0]);
	weekdayButtons[1] = new JRadioButton("Dienstag", false);
	panelLine.add(weekdayButtons[1]);
	weekdayButtons[2] = new JRadioButton("Mittwoch", false);
	panelLine.add(weekdayButtons[2]);	
	weekdayButtons[3] = new JRadioButton("Donnerstag", false);
	panelLine.add(weekdayButtons[3]);
	weekdayButtons[4] = new JRadioButton("Freitag", false);
	panelLine.add(weekdayButtons[4]);
	weekdayButtons[5] = new JRadioButton("Samstag", false);
	panelLine.add(weekdayButtons[5]);
	weekdayButtons[6] = new JRadioButton("Sonntag", false);
	panelLine.add(weekdayButtons[6]);
	// The buttons get no item listener and start unselected; setCalDataset selects one from the
	// appointment's start date.
	for(int i=0;i<weekdayButtons.length;i++)
		weekdayButtonGroup.add(weekdayButtons[i]);
	panelLine.add(new JLabel());
	gridbag.setConstraints(panelLine, c);
	panel.add(panelLine, c);
	// - Filler
	c.gridy++;
	c.weightx = 1;
	c.weighty = 1;
	JPanel panelFiller = new JPanel();
	gridbag.setConstraints(panelFiller, c);
	panel.add(panelFiller, c);
	return(panel);
	}

public JPanel createPanelMonth()
	{
	JPanel panel;
	GridBagLayout gridbag;
	GridBagConstraints c;
	// - panelMonth
	panel = new JPanel();
	panel.setLayout(gridbag = new GridBagLayout());
	c = new GridBagConstraints();
	c.insets = new Insets(4,4,4,4);
	c.anchor = GridBagConstraints.WEST;
	c.fill = GridBagConstraints.HORIZONTAL;
	c.gridx = 0;
	c.gridy = 0;
	JPanel panelLine;
	// - am...Tag jedes Monat
	panelLine = new JPanel(new FlowLayout(FlowLayout.LEFT,1,1));
	// Preselected, so the ordinal and weekday combos below start disabled, consistent with the
	// rule itemStateChanged applies later.
	panelLine.add(dayOfMonthButton = new JRadioButton("Am", true));
	monthButtons.add(dayOfMonthButton);
	dayOfMonthButton.addItemListener(this);
	panelLine.add(dayOfMonthField = new JTextField(2));
	panelLine.add(new JLabel(". Tag jedes"));
	panelLine.add(monthFactorField = new JTextField("1", 1));
	panelLine.add(new JLabel(". Monats"));
	gridbag.setConstraints(panelLine, c);
	panel.add(panelLine, c);
	// - am...Wochentag jedes Monat
	c.gridy++;
	panelLine = new JPanel(new FlowLayout(FlowLayout.LEFT,1,1));
	panelLine.add(ordinalWeekdayButton = new JRadioButton("Am", false));
	monthButtons.add(ordinalWeekdayButton);
	ordinalWeekdayButton.addItemListener(this);
	// getRecurranceInfo stores the selected index + 1 as nSpecified, giving 1 to 5, where 5 is the
	// "letzten" entry.
	String ordinals[] = { "1-ten", "2-ten", "3-ten", "4-ten", "letzten " };
	panelLine.add(ordinalCombo = new JComboBox(ordinals));
	ordinalCombo.setEnabled(false);
	// The same Monday-first order as weekdayButtons, so setCalDataset can use dow - 1 for both.
	String weekdays[] = { "Montag", "Dienstag", "Mittwoch", "Donnerstag ", "Freitag", "Samstag", "Sonntag" };
	panelLine.add(weekdayCombo = new JComboBox(weekdays));
	weekdayCombo.setEnabled(false);
	gridbag.setConstraints(panelLine, c);
	panel.add(panelLine, c);
	// - Filler
	c.gridy++;
	c.weightx = 1;
	c.weighty = 1;
	JPanel panelFiller = new JPanel();
	gridbag.setConstraints(panelFiller, c);
	panel.add(panelFiller, c);
	return(panel);
	}

public JPanel createPanelYear()
	{
	JPanel panel;
	GridBagLayout gridbag;
	GridBagConstraints c;
	// - panelYear
	panel = new JPanel();
	panel.setLayout(gridbag = new GridBagLayout());
	c = new GridBagConstraints();
	c.insets = new Insets(4,4,4,4);
	c.anchor = GridBagConstraints.WEST;
	c.gridx = 0;
	c.gridy = 0;
	JPanel panelLine = new JPanel(new FlowLayout(FlowLayout.LEFT,1,1));
	panelLine.add(new JLabel("Jeden"));
	panelLine.add(yearDayField = new JTextField(2));
	panelLine.add(new JLabel("."));
	String months[] = { "Januar", "Februar", "M\u00E4rz", "April", "Mai", "Juni", "Juli", "August", "September", "Oktober", "November", "Dezember" };
	// Month index is month number minus 1; setCalDataset selects mon - 1.
	panelLine.add(monthCombo = new JComboBox(months));
	gridbag.setConstraints(panelLine, c);
	panel.add(panelLine, c);
	// - Filler
	c.gridy++;
	c.weightx = 1;
	c.weighty = 1;
	JPanel panelFiller = new JPanel();
	gridbag.setConstraints(panelFiller, c);
	panel.add(panelFiller, c);
	return(panel);
	}

public JGroupbox createGroupboxDuration()
	{
	//PANEL - Daten
	JGroupbox groupbox= new JGroupbox("Seriendauer");
	GridBagLayout gridbag;
	GridBagConstraints c;
	groupbox.setLayout(gridbag = new GridBagLayout());
	c = new GridBagConstraints();
	c.weightx = 0;
	c.insets = new Insets(2,2,4,2);
	c.gridx = 0;
	// - Endet nach:
	JLabel label = new JLabel("Endet nach:");
	gridbag.setConstraints(label, c);
	groupbox.add(label);
	// - Vorkommen
	c.gridx++;
	// Disabled initially because onceButton starts selected; itemStateChanged enables it whenever
	// another period is selected.
	occurrencesField = new JTextField("1", 2);
	occurrencesField.setEnabled(false);
	gridbag.setConstraints(occurrencesField, c);
	groupbox.add(occurrencesField);
	// - Terminen
	c.gridx++;
	label = new JLabel("Terminen");
	gridbag.setConstraints(label, c);
	groupbox.add(label);
	// - Freiraum
	c.gridx++;
	c.weightx = 1;
	label = new JLabel();
	gridbag.setConstraints(label, c);
	groupbox.add(label);
	return(groupbox);
	}

@Override
public void itemStateChanged(ItemEvent e)
	{
	// The tests ignore e.getStateChange(), so a deselection event also shows its button's card.
	// The card that ends up visible is still the new one, because ButtonGroup deselects the old
	// button before selecting the new one.
	if (e.getSource()==onceButton)
		cards.show(patternPanel, CARD_ONCE);
	if (e.getSource()==dailyButton)
		cards.show(patternPanel, CARD_DAY);
	if (e.getSource()==weeklyButton)
		cards.show(patternPanel, CARD_WEEK);
	if (e.getSource()==monthlyButton)
		cards.show(patternPanel, CARD_MONTH);
	if (e.getSource()==yearlyButton)
		cards.show(patternPanel, CARD_YEAR);
	// Recomputed on every event from any listened button, including the two monthly radio buttons,
	// so the combos and the occurrence field always follow the current selection.
	ordinalCombo.setEnabled(ordinalWeekdayButton.isSelected());
	weekdayCombo.setEnabled(ordinalWeekdayButton.isSelected());
	occurrencesField.setEnabled(!onceButton.isSelected());
	}

/**
 * Reads the widgets into a new RecurranceInfo using period codes 1 = day, 2 = week, 3 = month and
 * 4 = year. For "once", nPeriod keeps whatever RecurranceInfo starts with. Every field parsed here
 * must hold an integer, or Integer.parseInt throws NumberFormatException.
 */
public RecurranceInfo getRecurranceInfo()
	{
	RecurranceInfo recurranceInfo;
	recurranceInfo = new RecurranceInfo();
	if (onceButton.isSelected())
		{
		recurranceInfo.nOccurrences = 1;
		recurranceInfo.nFactor = 1;
		}
	else
		{
		recurranceInfo.nOccurrences = Integer.parseInt(occurrencesField.getText());
		if (dailyButton.isSelected())
			{
			recurranceInfo.nPeriod = 1;
			recurranceInfo.nFactor = Integer.parseInt(dayFactorField.getText());
			}
		else if (weeklyButton.isSelected())
			{
			recurranceInfo.nPeriod = 2;
			recurranceInfo.nFactor = Integer.parseInt(weekFactorField.getText());
			// With the group allowing at most one selection, nDayOfWeek is the selected index + 1,
			// for example Mittwoch, index 2, gives 3. If no button is selected, nDayOfWeek keeps
			// its initial value.
			for(int i=0;i<weekdayButtons.length;i++)
				if (weekdayButtons[i].isSelected())
					recurranceInfo.nDayOfWeek = i+1;
			}
		else if (monthlyButton.isSelected())
			{
			recurranceInfo.nPeriod = 3;
			// The day-of-month variant sets only nFactor from the month factor field. The ordinal
			// variant sets nSpecified and nDayOfWeek, for example "3-ten" and "Freitag" give 3 and
			// 5, and leaves nFactor unset.
			if (dayOfMonthButton.isSelected())
				recurranceInfo.nFactor = Integer.parseInt(monthFactorField.getText());
			else
				{
				recurranceInfo.nSpecified = ordinalCombo.getSelectedIndex()+1;
				recurranceInfo.nDayOfWeek = weekdayCombo.getSelectedIndex()+1;
				}
			}
		else
			{
			recurranceInfo.nPeriod = 4;
			recurranceInfo.nFactor = 1;
			}
		}
	return(recurranceInfo);
	}

public void setRecurrances(RecurranceInfo recurranceInfo)
	{
	// Writes the occurrence count for every period, including one that matches none of the cases
	// below.
	occurrencesField.setText(""+recurranceInfo.nOccurrences);
	// period: 1 = day, 2 = week, 3 = month, 4 = year
	switch(recurranceInfo.nPeriod)
		{
		case 1:
			dailyButton.setSelected(true);
			dayFactorField.setText(""+recurranceInfo.nFactor);
			break;
		case 2:
			weeklyButton.setSelected(true);
			weekFactorField.setText(""+recurranceInfo.nFactor);
			break;
		case 3:
			monthlyButton.setSelected(true);
			monthFactorField.setText(""+recurranceInfo.nFactor);
			break;
		case 4:
			yearlyButton.setSelected(true);
			break;
		}
	}

public void setCalDataset(CalDataset calDataset)
	{
	DateTimeTools tools;
	// The result is used as a 1-based weekday index, dow - 1, into both weekdayButtons and
	// weekdayCombo, so it must lie between 1 and 7 or the array index or setSelectedIndex call
	// fails.
	int dow=  (tools=new DateTimeTools()).getDayOfWeek(calDataset.dtS.year, calDataset.dtS.mon, calDataset.dtS.day, 1);
	weekdayButtons[dow-1].setSelected(true);
	dayOfMonthField.setText(""+calDataset.dtS.day);
	// Derives the week-of-month ordinal from the day number. Day 15 gives (15+6)/7 = 3, so index
	// 2, "3-ten". Days 29 to 31 give 5, so index 4, "letzten". Days 1 to 7 give index 0.
	ordinalCombo.setSelectedIndex(((calDataset.dtS.day+6)/7) - 1);
	weekdayCombo.setSelectedIndex(dow - 1);
	// Assumes a 1-based month; mon 3 selects index 2, "März".
	monthCombo.setSelectedIndex(calDataset.dtS.mon-1);
	yearDayField.setText(""+calDataset.dtS.day);
	}

public void setEnableMode(int mode)
	{
	// Sets each listed control's enabled state directly, occurrencesField included, whichever
	// period is selected. The two monthly combos are not in this list, so they keep following
	// ordinalWeekdayButton through itemStateChanged.
	boolean enabled = (mode==EM_ALL);
	occurrencesField.setEnabled(enabled);
	dayOfMonthField.setEnabled(enabled);
	monthFactorField.setEnabled(enabled);
	weekFactorField.setEnabled(enabled);					
	dayFactorField.setEnabled(enabled);					
	yearDayField.setEnabled(enabled);					
	onceButton.setEnabled(enabled);
	dailyButton.setEnabled(enabled);
	weeklyButton.setEnabled(enabled);
	monthlyButton.setEnabled(enabled);
	yearlyButton.setEnabled(enabled);
	ordinalWeekdayButton.setEnabled(enabled);
	dayOfMonthButton.setEnabled(enabled);
	workdaysOnlyCheckBox.setEnabled(enabled);
	for(int i=0; i<weekdayButtons.length; i++)
		{
		weekdayButtons[i].setEnabled(enabled);
		}
	}

}
