package com.galvavo.alphaagent._main.dlg;

import com.galvavo.lib.swing.JListbox;
import com.galvavo.libalphasi.IAlphaConstants;
import com.galvavo.libalphasi.IPropertyCSPConstants;
import com.galvavo.libalphasi.PermissionConstants;
import com.galvavo.libalphasi._main.data.CurUser;
import com.galvavo.libalphasi._main.data.PropertyData;
import com.galvavo.libalphasi._main.data.UserData;
import com.galvavo.libsi.util.OS;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Panel zur Konfiguration der Kategorienamen und -farben.
 */
public class RegisterCategories extends JPanel implements IAlphaConstants, IPropertyCSPConstants, PermissionConstants, ActionListener, ListSelectionListener {
	private JListbox categoryList;
	private JTextField nameField;
	private PropertyData properties;
	private JButton[] colorButtons = new JButton[20];
	private JButton applyButton;
	private static Color[] colors=new Color[20];
	private CategoryInfo[] categories = null;
	private int selectedColorIndex = 0;
	private int selectedCategoryIndex = -1;
	private String section;
	private String applyButtonText;
	private String confirmMessage;
	private boolean updating=false;
public RegisterCategories(String section) {
	super();
	this.section=section;
	properties=PropertyData.getInstance();

	colors[0]=Color.white;												// weiss
	colors[1]=new Color(236,236,236);
	colors[2]=Color.lightGray;
	colors[3]=Color.gray;							
	colors[4]=new Color(255,255,200);									// hellgelb
	colors[5]=Color.yellow;
	colors[6]=Color.orange;
	colors[7]=Color.orange.darker();
	colors[8]=Color.pink;
	colors[9]=Color.magenta;
	colors[10]=Color.red;
	colors[11]=new Color(215,0,0);
	colors[12]=new Color(200,255,200);									// hellgrün
	colors[13]=Color.green;
	colors[14]=new Color(0,220,0);
	colors[15]=Color.green.darker();
	colors[16]=new Color(200,240,255);									// türkis
	colors[17]=Color.cyan;
	colors[18]=new Color(180,200,255);									// hellblau
	colors[19]=Color.blue;

	if(CurUser.hasPermission(2097152L))
		{applyButtonText="Als Standard setzen...";confirmMessage="Sollen die aktuellen Einstellung als Standard gesetzt werden?";}
	else
		{applyButtonText="Auf Standard setzen...";confirmMessage="Sollen die aktuellen Einstellung auf den Standard zurückgesetzt werden?";}
		
	// GridBagLayout anlegen
	GridBagLayout gbag=new GridBagLayout();
	setLayout(gbag);
	GridBagConstraints constr=new GridBagConstraints();
	constr.insets=new Insets(2,2,2,2);

	// Component
	constr.weightx=1.0;
	constr.gridx=0;
	constr.gridy=0;
	constr.gridheight=5;
	constr.weighty=1;
	constr.fill=GridBagConstraints.BOTH;
	categoryList=new JListbox();
	categoryList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	categoryList.addListSelectionListener(this);
	JScrollPane scrollPane=new JScrollPane(categoryList);
	scrollPane.setPreferredSize(new Dimension(140,140));
	gbag.setConstraints(scrollPane,constr);
	add(scrollPane);

	// Component
	constr.gridx++;
	constr.gridy=0;	
	constr.gridheight=1;
	constr.gridwidth=1;
	constr.weighty=1.0;
	constr.fill=GridBagConstraints.HORIZONTAL;
	constr.insets=new Insets(2,2,0,2);
	JLabel label=new JLabel("Name");
	gbag.setConstraints(label,constr);
	add(label);

	// Component
	constr.gridx++;
	constr.gridwidth=7;
	constr.insets=new Insets(0,2,2,2);
	nameField=new JTextField(10);
	gbag.setConstraints(nameField,constr);
	add(nameField);

	// Component
	constr.gridx=1;
	constr.gridy++;
	constr.gridwidth=4;
	constr.insets=new Insets(8,2,0,2);
	label=new JLabel("Farbe");
	gbag.setConstraints(label,constr);
	add(label);

	// Colors
	constr.gridwidth=1;
	constr.gridx=5;
	for(int i=0;i<20;i++)
		{
		colorButtons[i]=new JButton(" ");
		colorButtons[i].setMargin(new Insets(1,1,1,1));
		Dimension size=new Dimension(28,colorButtons[i].getPreferredSize().height);
		colorButtons[i].setMinimumSize(size); colorButtons[i].setPreferredSize(size); colorButtons[i].setMaximumSize(size);
		colorButtons[i].setBackground(colors[i]);
		// Border je nach LookAndFeel und Betriebssystem in der Buttonfarbe setzen
		boolean isNativeLAF=UIManager.getLookAndFeel().isNativeLookAndFeel();
		if((isNativeLAF && (OS.getOS()&4)==4) || (OS.getOS()&8)==8) colorButtons[i].setBorder(BorderFactory.createLineBorder(colors[i],4));
		colorButtons[i].addActionListener(this);
		if(i==4 || i==12) {
			constr.gridx=1; constr.gridy++;						// Zeile umbrechen
			}
		constr.insets=new Insets(1,1,1,1);
		gbag.setConstraints(colorButtons[i],constr);
		add(colorButtons[i]);
		constr.gridx++;
		}

	// Component
	constr.gridx=4;
	constr.gridy++;
	constr.gridwidth=5;
	applyButton=new JButton(applyButtonText);
	applyButton.addActionListener(this);
	gbag.setConstraints(applyButton,constr);
	add(applyButton);
}
/**
 * Speichert die Kategorien als Standard bzw. setzt sie auf den Standard zurück,
 * oder wählt eine Farbe aus.
 * 
 * @param event java.awt.event.ActionEvent
 */
public void actionPerformed(ActionEvent event) {
	if(event.getSource()==applyButton) {
		if(JOptionPane.showConfirmDialog(this,confirmMessage,"Achtung!",JOptionPane.YES_NO_OPTION)!=JOptionPane.YES_OPTION) return;

		if(CurUser.hasPermission(2097152L)) {
			// Daten aktualisieren
			if(selectedCategoryIndex>=0) {
				categories[selectedCategoryIndex].setName(nameField.getText());
				categories[selectedCategoryIndex].setColor(colorButtons[selectedColorIndex].getBackground());
				}

			// Konfiguration speichern
			for(int i=0;i<categories.length;i++) {
				String suffix=(i+1)>9 ? ""+(i+1) : "0"+(i+1);
				properties.setSystemProperty(section,"CategoryName"+suffix,categories[i].getName());
				properties.setSystemPropertyColorInt(section,"CategoryColor"+suffix,categories[i].getColor().getRGB());					
				}
			}
		else {
			UserData.getInstance().getUserDatasetFromId(CurUser.getUserId());

			int index=categoryList.getSelectedIndex(); selectedCategoryIndex=-1; 
			categoryList.removeAll();
			for(int i=0;i<categories.length;i++) {
				String suffix=(i+1)>9 ? ""+(i+1) : "0"+(i+1);
				categories[i].setName(properties.getSystemProperty(section,"CategoryName"+suffix,categories[i].getName()));
				categories[i].setColor(new Color(properties.getSystemPropertyColorInt(section,"CategoryColor"+suffix,categories[i].getColor().getRGB())));

				categoryList.add(categories[i].getName(),categories[i]);
				}
			if(index>=0) categoryList.setSelectedIndex(index);
			}
		}
	else {
		for(int i=0;i<20;i++)
			if(event.getSource()==colorButtons[i]) {
				colorButtons[i].setLabel("X");
				selectedColorIndex=i;
				}
			else colorButtons[i].setLabel(" ");
		}
}
/**
 * Farbe auswählen und zeichnen.
 * 
 * @param color Color
 */
private void selectColor(Color color) {
	boolean flag=false;
	for(int index=0;index<20;index++)
		{
		// Farbe gefunden?
		if(colorButtons[index].getBackground().equals(color))
			{colorButtons[index].setLabel("X");selectedColorIndex=index;flag=true;}
		// sonst Button deselektieren
		else colorButtons[index].setLabel("");
		}
	if(!flag)
		{
		// eigene Hintergrundfarbe setzen
		colorButtons[3].setBackground(color);
		colorButtons[3].setLabel("X");
		selectedColorIndex=3;
		}
}
/**
 * Liefert Kategorieinfos.
 * 
 * @return CategoryInfo[]
 */
public CategoryInfo[] getCategoryInfo() {
	// Selektierte Kategorie merken
	if(selectedCategoryIndex>=0) {
		categories[selectedCategoryIndex].setName(nameField.getText());
		categories[selectedCategoryIndex].setColor(colorButtons[selectedColorIndex].getBackground());
		}

	return categories;
}
/**
 * Setzt Kategorieinfos.
 * 
 * @param info CategoryInfo[]
 */
public void setCategoryInfo(CategoryInfo[] info) {
	categories = new CategoryInfo[info.length];
	categoryList.removeAll();
	for(int i=0;i<info.length;i++)
		{
		categories[i]=(CategoryInfo)info[i].clone();
		categoryList.add(categories[i].getName(),categories[i]);
		}
	selectColor(categories[0].getColor());
	categoryList.setSelectedIndex(0);
}
/**
 * Übernimmt die Eingaben der bisher gewählten Kategorie und zeigt die neu gewählte an.
 * 
 * @param event javax.swing.event.ListSelectionEvent
 */
public void valueChanged(ListSelectionEvent event) {
	if(event.getSource()==categoryList && !event.getValueIsAdjusting()) {
		if(updating) return;
		updating=true;

		if(selectedCategoryIndex>=0) {
			categories[selectedCategoryIndex].setName(nameField.getText());
			categories[selectedCategoryIndex].setColor(colorButtons[selectedColorIndex].getBackground());
			categoryList.remove(selectedCategoryIndex);
			categoryList.add(categories[selectedCategoryIndex].getName(),selectedCategoryIndex,categories[selectedCategoryIndex]);
			}

		int index=categoryList.getSelectedIndex();
		if(index>=0)
			{
			nameField.setText(categories[index].getName());
			selectColor(categories[index].getColor());
			selectedCategoryIndex=index;
			}

		updating=false;
		}
}
}
