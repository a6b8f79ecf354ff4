/*
 * Modal options dialog for the address categories, holding filter, category and defaults tabs. The
 * constructor loads 64 categories from the "address" properties and keeps the loaded visibility
 * flags and CategoryInfos. On OK, saveChanges compares the tabs' current values against those and
 * writes only what differs. Cancel closes without writing.
 */
package com.galvavo.alphaagent.address.optionsdlg;

import com.galvavo.alphaagent._main.MainPane;
import com.galvavo.alphaagent._main.dlg.CategoryInfo;
import com.galvavo.alphaagent._main.dlg.PanelCategoryFilter;
import com.galvavo.alphaagent._main.dlg.RegisterCategories;
import com.galvavo.alphaagent._main.dlg.RegisterDefaults;
import com.galvavo.libalphasi._main.data.PropertyData;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Dialog zur Anzeige der Optionen fuer Adressen: Filter, Kategorien, Vorgaben.
 */
public class OptionsDlg extends JDialog implements ActionListener {
	private PropertyData properties = PropertyData.getInstance();
	private PanelCategoryFilter categoryFilter;
	private RegisterCategories registerCategories;
	private RegisterDefaults registerDefaults;
	/**
	 * Loaded state of each category; saveChanges compares the category tab's result against these
	 * entries.
	 */
	private CategoryInfo[] categoryInfos = new CategoryInfo[64];
	/**
	 * Visibility as loaded; the filter table gets a copy, so these stay the originals for
	 * comparison.
	 */
	private boolean[] show = new boolean[64];
	private JButton okButton = new JButton("Ok");

	public OptionsDlg(MainPane mainPane) {
		super(mainPane.getMainFrame(), "Einstellungen Adressen", true);
		setFont(mainPane.getDialogFont());
		getContentPane().setLayout(new BorderLayout());

		String[] names = new String[64];
		for (int idx = 0; idx < 64; idx++) {
			String ustr = key(idx);
			// A missing name defaults to "Kategorie NN", e.g. "Kategorie 07"; a missing color
			// defaults to white and a missing flag to shown.
			names[idx] = this.properties.getProperty("address", "CategoryName" + ustr, "Kategorie " + ustr);
			this.show[idx] = this.properties.getPropertyBoolean("address", "ShowCategory" + ustr, true);
			this.categoryInfos[idx] = new CategoryInfo(names[idx],
					new Color(this.properties.getPropertyColorInt("address", "CategoryColor" + ustr, Color.WHITE.getRGB())),
					this.show[idx]);
		}

		JTabbedPane infoTabs = new JTabbedPane();
		infoTabs.setFont(mainPane.getDialogFont());
		this.categoryFilter = new PanelCategoryFilter(this.show.clone(), names); // the table keeps the array it gets
		infoTabs.addTab("Filter", this.categoryFilter);
		this.registerCategories = new RegisterCategories("address");
		this.registerCategories.setCategoryInfo(this.categoryInfos);
		infoTabs.addTab("Kategorien", this.registerCategories);
		this.registerDefaults = new RegisterDefaults("address");
		infoTabs.addTab("Vorgaben", this.registerDefaults);
		getContentPane().add(infoTabs, BorderLayout.CENTER);

		JPanel southPanel = new JPanel(new GridLayout(1, 2));
		this.okButton.addActionListener(this);
		southPanel.add(this.okButton);
		JButton cancelButton = new JButton("Abbrechen");
		cancelButton.addActionListener(this);
		southPanel.add(cancelButton);
		getContentPane().add(southPanel, BorderLayout.SOUTH);

		pack();
		setLocationRelativeTo(mainPane);
	}

	/** "01" .. "64" */
	private static String key(int idx) {
		// idx 8 gives "09", idx 9 gives "10", idx 63 gives "64".
		return idx < 9 ? "0" + (idx + 1) : "" + (idx + 1);
	}

	/**
	 * Speichert geaenderte Einstellungen
	 */
	public void saveChanges() {
		// Expected to hold at least 64 entries in the same order as categoryInfos.
		CategoryInfo[] changed = this.registerCategories.getCategoryInfo();
		for (int idx = 0; idx < 64; idx++) {
			// Column 0 of row idx holds the visibility checkbox as a Boolean; a flag is written
			// only when it differs from the loaded one.
			boolean state = ((Boolean) this.categoryFilter.getTableModel().getValueAt(idx, 0)).booleanValue();
			if (state != this.show[idx])
				this.properties.setPropertyBoolean("address", "ShowCategory" + key(idx), state);
			// Name and color are written together whenever the CategoryInfo differs in any way.
			if (!changed[idx].equals(this.categoryInfos[idx])) {
				this.properties.setProperty("address", "CategoryName" + key(idx), changed[idx].getName());
				this.properties.setPropertyColorInt("address", "CategoryColor" + key(idx), changed[idx].getColor().getRGB());
			}
		}
		this.registerDefaults.saveChanges();
	}

	public void actionPerformed(ActionEvent evt) {
		// Only OK saves; Cancel and OK both close the dialog.
		if (evt.getSource() == this.okButton)
			saveChanges();
		dispose();
	}
}
