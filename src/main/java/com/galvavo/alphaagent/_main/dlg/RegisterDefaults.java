package com.galvavo.alphaagent._main.dlg;

import com.galvavo.libalphasi.IPropertyCSPConstants;
import com.galvavo.libalphasi._main.data.CurUser;
import com.galvavo.libalphasi._main.data.GroupData;
import com.galvavo.libalphasi._main.data.GroupDataset;
import com.galvavo.libalphasi._main.data.PropertyData;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Dialog zum Auswählen von Standardeinstellungen (Panel).
 */
public class RegisterDefaults extends JPanel implements IPropertyCSPConstants {
	private GroupData groupData;
	private PropertyData properties;
	private JComboBox groupCombo;
	private JComboBox categoryCombo;
	private JComboBox writeAccessCombo;
	private static String[] groupNames;
	private String section;
	private String groupLabel="Gruppe";
public RegisterDefaults(String section) {
	super();
	properties=PropertyData.getInstance();
	groupData=GroupData.getInstance();
	this.section=section;
	// GridBagLayout anlegen
	GridBagLayout gbag=new GridBagLayout();
	setLayout(gbag);
	GridBagConstraints constr=new GridBagConstraints();
	constr.insets=new Insets(2,2,2,2);
	// Component
	constr.weighty=1;
	constr.gridx=0;
	constr.gridy=0;
	constr.gridwidth=1;
	constr.gridheight=1;
	constr.weightx=0;
	constr.fill=GridBagConstraints.HORIZONTAL;
	JLabel label=new JLabel("User/Gruppe:");
	gbag.setConstraints(label,constr);
	add(label);
	// Component
	constr.gridx++;
	groupNames=new String[groupData.size()+1]; groupNames[0]=CurUser.getLoginName();
	for(int i=0;i<groupData.size();i++)
		{
		GroupDataset dataset=(GroupDataset)groupData.elementAt(i);
		groupNames[i+1]=dataset.getGroupName()+" ("+groupLabel+")";
		}
	groupCombo=new JComboBox(groupNames);
	// Standardgruppe auslesen
	String defaultGroup=properties.getProperty(this.section,"DefaultGroup","");
	String defaultItem;
	if(defaultGroup.length()==0) defaultItem=CurUser.getLoginName();
	else defaultItem=groupData.getGroup(Long.parseLong(defaultGroup)).getGroupName()+" ("+groupLabel+")";
	for(int i=0;i<groupNames.length;i++)
		{
		if(groupNames[i].equals(defaultItem))
			{
			groupCombo.setSelectedIndex(i);
			break;
			}
		}
	gbag.setConstraints(groupCombo,constr);
	add(groupCombo);
	// Component
	constr.gridx=0;
	constr.gridy++;
	label=new JLabel("Kategorie:");
	gbag.setConstraints(label,constr);
	add(label);
	// Component
	constr.gridx++;
	String[] categoryNames=new String[64];
	for(int i=1;i<=64;i++)
		{
		String suffix=i>9?""+i:"0"+i;
		categoryNames[i-1]=properties.getProperty(this.section,"CategoryName"+suffix,"Kategorie "+suffix);
		}
	categoryCombo=new JComboBox(categoryNames);
	// Standardkategorie auslesen
	int category=properties.getPropertyInt(this.section,"DefaultCategory",0);
	categoryCombo.setSelectedIndex(category);
	gbag.setConstraints(categoryCombo,constr);
	add(categoryCombo);
	// Component
	constr.gridx=0;
	constr.gridy++;
	label=new JLabel("Externer Schreibzugriff:");
	gbag.setConstraints(label,constr);
	add(label);
	// Component
	constr.gridx++;
	String[] writeAccessNames=new String[]{"ja","nein"};
	writeAccessCombo=new JComboBox(writeAccessNames);
	// Standard-Schreibzugriff auslesen
	boolean defaultWriteAccess=properties.getPropertyBoolean(this.section,"DefaultWriteAccess",true);
	writeAccessCombo.setSelectedIndex(defaultWriteAccess?0:1);
	gbag.setConstraints(writeAccessCombo,constr);
	add(writeAccessCombo);
}
/**
 * Dialog Änderungen in Konfiguration übernehmen.
 */
public void saveChanges() {
	// DefaultGroup übernehmen
	int sel=groupCombo.getSelectedIndex();
	if(sel<=0) properties.setProperty(section,"DefaultGroup","");
	else
		{
		String name=groupNames[sel];
		name=name.substring(0,name.indexOf(" ("+groupLabel+")"));
		GroupDataset dataset=groupData.getGroup(name);
		properties.setProperty(section,"DefaultGroup",""+dataset.getUId());
		}
	// DefaultCategory übernehmen;
	properties.setPropertyInt(section,"DefaultCategory",categoryCombo.getSelectedIndex());
	// DefaultWriteAccess übernehmen;
	properties.setPropertyBoolean(section,"DefaultWriteAccess",writeAccessCombo.getSelectedIndex()==0);
}
}
