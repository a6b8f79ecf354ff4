package com.galvavo.alphaagent.todo.tododlg;

import com.galvavo.alphaagent.todo.ToDoDataset;
import com.galvavo.lib.swing.JGroupbox;
import com.galvavo.libalphasi.IPropertyCSPConstants;
import com.galvavo.libalphasi._main.data.PropertyData;
import com.galvavo.libsi.util.DateTime;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class RegisterGeneral extends JPanel implements IPropertyCSPConstants
{
	private ToDoDataset toDoDataset = null;
    private PropertyData propertyData = PropertyData.getInstance();
	private JTextField summaryField, dueDateField, dueTimeField;
	private JComboBox categoryBox;
	private ButtonGroup priorityGroup = new ButtonGroup();
	private JRadioButton priorityA, priorityB, priorityC, priorityD;
	private int error = 0;
	public final static int ERROR_NONE = 0;
	public final static int ERROR_DATETIME = 1;

	public RegisterGeneral(ToDoDataset todoData)
	{
		toDoDataset = todoData;
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		setLayout(gbl);
		gbc.gridx = 0; gbc.gridy = 0;
		gbc.gridwidth = 1; gbc.gridheight = 1;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(6, 6, 6, 2);
		JLabel label = new JLabel("Beschreibung: ");
		gbl.setConstraints(label, gbc); add(label);
		gbc.gridx++; gbc.weightx = 1; gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(6, 2, 6, 6);
		summaryField = new JTextField();
		gbl.setConstraints(summaryField, gbc); add(summaryField);

		gbc.gridx = 0; gbc.gridy++;
		gbc.gridwidth = 2; gbc.insets = new Insets(8, 6, 8, 6);
		JGroupbox dueGB = new JGroupbox("Zu erledigen bis");
	    GridBagLayout gb_l = new GridBagLayout();
	    GridBagConstraints gb_c = new GridBagConstraints();
	    dueGB.setLayout(gb_l);
		gb_c.gridx = 0; gb_c.gridy = 0;
		gb_c.gridwidth = 1; gb_c.gridheight = 1;
		gb_c.anchor = GridBagConstraints.WEST;
		gb_c.insets = new Insets(6, 6, 6, 2);
		JLabel dueLabel = new JLabel("Datum/Zeit: ");
		gb_l.setConstraints(dueLabel, gb_c); dueGB.add(dueLabel);
		gb_c.gridx++; gb_c.insets = new Insets(6, 2, 6, 6);
		dueDateField = new JTextField(9);
		gb_l.setConstraints(dueDateField, gb_c); dueGB.add(dueDateField);
		gb_c.gridx++;
		dueTimeField = new JTextField(5);
		gb_l.setConstraints(dueTimeField, gb_c); dueGB.add(dueTimeField);
		gb_c.gridx++; gb_c.weightx = 1;
		JLabel emptyLabel = new JLabel();
		gb_l.setConstraints(emptyLabel, gb_c); dueGB.add(emptyLabel);
		gbl.setConstraints(dueGB, gbc); add(dueGB);


		gbc.gridx = 0; gbc.gridy++;
		gbc.gridwidth = 2; gbc.insets = new Insets(8, 6, 8, 6);
		JGroupbox priorityGB = new JGroupbox("Priorit\u00e4t");
		priorityGB.setLayout(new GridLayout(1, 4));
		priorityA = new JRadioButton("sehr wichtig (A)", false);
		priorityGroup.add(priorityA); priorityGB.add(priorityA);
		priorityB = new JRadioButton("wichtig (B)", false);
		priorityGroup.add(priorityB); priorityGB.add(priorityB);
		priorityC = new JRadioButton("normal (C)", true);
		priorityGroup.add(priorityC); priorityGB.add(priorityC);
		priorityD = new JRadioButton("weniger wichtig (D)", false);
		priorityGroup.add(priorityD); priorityGB.add(priorityD);
		gbl.setConstraints(priorityGB, gbc); add(priorityGB);

		gbc.gridx = 0; gbc.gridy++;
		gbc.gridwidth = 1; gbc.weightx = 0;
	    gbc.insets = new Insets(6, 6, 6, 2);
		JLabel categoryLabel = new JLabel("Kategorie:");
		gbl.setConstraints(categoryLabel, gbc); add(categoryLabel);
		gbc.gridx++; gbc.weightx = 1;
	    gbc.insets = new Insets(6, 2, 6, 6);
	    String str = "";
	    String[] strings = new String[64];
	    for (int i = 1; i<=64; i++) {
		    str = i > 9 ? i+"" : "0"+i;
		    strings[i-1] = propertyData.getProperty("todo", "CategoryName"+str, "Kategorie "+str);
	    }
		categoryBox = new JComboBox(strings);
		int index=0;
		for (int i = 0; i<64; i++) {
			if ((todoData.lCategory & 1L << i) > 0) {
				index = i; break;
			}
		}
		categoryBox.setSelectedIndex(index);
		gbl.setConstraints(categoryBox, gbc); add(categoryBox);
		
	    setToDoDataset(toDoDataset);
	}


	public ToDoDataset getToDoDataset(ToDoDataset todoData)
	{
		String str;
		todoData.strSummary = summaryField.getText();
		if ((str = dueDateField.getText()).length() > 0) {
			// stays ERROR_DATETIME if parsing the date throws
			error = ERROR_DATETIME;
			todoData.dtDue = new DateTime(str+" "+dueTimeField.getText(), 2);
			if (todoData.dtDue.year == 0) throw new IllegalArgumentException(str); // DateTime gives 0 for what it cannot parse
			error = ERROR_NONE;
		}
		todoData.lCategory = 1L << categoryBox.getSelectedIndex();
		if (priorityA.isSelected()) todoData.bPriority = 3;
		else if (priorityB.isSelected()) todoData.bPriority = 2;
		else if (priorityC.isSelected()) todoData.bPriority = 1;
		else if (priorityD.isSelected()) todoData.bPriority = 0;
		return todoData;
	}


	public void setToDoDataset(ToDoDataset todoData)
	{
		summaryField.setText(todoData.strSummary);
		if (todoData.dtDue != null) {
			dueDateField.setText(todoData.dtDue.toString().substring(0, 10));
			dueTimeField.setText(todoData.dtDue.toString().substring(11, 16));
		}
		for (int i = 0; i<64; i++) {
			if ((1L << i & todoData.lCategory) != 0) {
				categoryBox.setSelectedIndex(i);
				break;
			}
		}
		priorityA.setSelected(todoData.bPriority == 3);
		priorityB.setSelected(todoData.bPriority == 2);
		priorityC.setSelected(todoData.bPriority == 1);
		priorityD.setSelected(todoData.bPriority == 0);
	}


	public int getError() { return error; }


	public boolean canClose()
	{
		boolean retBool = false;
		ToDoDataset e = new ToDoDataset();
		try { getToDoDataset(e); retBool = true; }
		catch (Exception exc) { }
		return retBool;
	}
}
