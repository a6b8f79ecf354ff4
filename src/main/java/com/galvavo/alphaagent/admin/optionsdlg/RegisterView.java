package com.galvavo.alphaagent.admin.optionsdlg;

import com.galvavo.libalphasi.IPropertyCSPConstants;
import com.galvavo.libalphasi._main.data.PropertyData;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class RegisterView extends JPanel implements IPropertyCSPConstants
{
	private PropertyData properties = null;

	private JCheckBox showDeactivatedCheckBox = null;
	private boolean[]      showCategory       = new boolean[64];


	public RegisterView(boolean[] pShowCat, String[] pCategoryNames)
	{
		properties = PropertyData.getInstance();

		for(int i = 0; i < 64; i++)
		{
			showCategory[i] = pShowCat[i];
		}

		GridBagLayout gridBag = new GridBagLayout();
		setLayout(gridBag);
		GridBagConstraints gbc = new GridBagConstraints();

		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.gridwidth = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;

		showDeactivatedCheckBox = new JCheckBox("Deaktivierte Benutzer anzeigen");
		showDeactivatedCheckBox.setSelected(properties.getPropertyBoolean("authority", "ShowDeactivatedUsers", true));

		gridBag.setConstraints(showDeactivatedCheckBox, gbc);
		add(showDeactivatedCheckBox);
	} // Konstruktor !!


	public void saveChanges()
	{
		boolean showDeactivated = showDeactivatedCheckBox.isSelected();
		if(showDeactivated!=properties.getPropertyBoolean("authority", "ShowDeactivatedUsers", true))
		{
			properties.setPropertyBoolean("authority", "ShowDeactivatedUsers", showDeactivated);
		}
	}
}
