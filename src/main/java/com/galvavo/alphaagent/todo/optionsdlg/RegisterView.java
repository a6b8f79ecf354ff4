package com.galvavo.alphaagent.todo.optionsdlg;

import com.galvavo.alphaagent._main.dlg.PanelCategoryFilter;
import com.galvavo.libalphasi.IPropertyCSPConstants;
import com.galvavo.libalphasi._main.data.PropertyData;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Register 'Filter' des Dialogs Options.
 */
public class RegisterView extends JPanel implements IPropertyCSPConstants {

	/** Property Daten */
	private PropertyData properties;

	/** Checkbox fuer erledigte aufgaben anzeigen */
	private JCheckBox showDoneCheckBox;

	/** Filterpanel */
	private PanelCategoryFilter categoryFilter;
	
	/** Original Filterstatus */
	private boolean[] originalFilterStates = new boolean[64];
	
	/**
	 * Erzeugt ein Objekt.
	 * 
	 * @param c Filter Checkboxen
	 * @param txt Filter Labels
	 */
	public RegisterView(boolean[] c, String[] txt) {
		super();

		this.properties = PropertyData.getInstance();

        for(int i=0; i<64; i++)
                this.originalFilterStates[i] = c[i];


        GridBagLayout gbl = new GridBagLayout();
		setLayout(gbl);
		
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weighty = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.insets = new Insets(6, 6, 6, 6);
		
		// Einstellungen fuer Filter
		this.categoryFilter = new PanelCategoryFilter(c, txt);
		gbl.setConstraints(this.categoryFilter, gbc);
		add(this.categoryFilter);
		gbc.gridy++;		
		
		gbc.weightx = 1;
		gbc.gridwidth = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;

		// Aufgaben anzeigen checkbox
		this.showDoneCheckBox = new JCheckBox("Erledigte Aufgaben anzeigen");
		this.showDoneCheckBox.setSelected(this.properties.getPropertyBoolean("todo", "ShowDoneTodos", true));
		gbl.setConstraints(this.showDoneCheckBox, gbc);
		add(this.showDoneCheckBox);
		
	}

	/**
	 * Speichert Aenderungen
	 */
	public void saveChanges() {
		boolean state = this.showDoneCheckBox.isSelected();
		if(state != this.properties.getPropertyBoolean("todo", "ShowDoneTodos", true))
			this.properties.setPropertyBoolean("todo", "ShowDoneTodos", state);

		// Filter
	    for (int i = 0; i < 64; i++) {
	        boolean _state = ((Boolean)this.categoryFilter.getTableModel().getValueAt(i,0)).booleanValue();

	        if (_state != this.originalFilterStates[i]) {
	        	int _n = i + 1;
	        	String _n1 = "";
	        	if(_n <= 9)
	        		_n1 = "0" + _n;
	        	else
	        		_n1 = ""+_n;
	            this.properties.setPropertyBoolean("todo", "ShowCategory" + _n1, _state);
	        }
	    }		

	}
}
