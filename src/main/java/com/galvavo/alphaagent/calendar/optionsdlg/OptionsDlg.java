/*
 * Modal options dialog for appointments, with view, category and defaults tabs. The constructor
 * loads 64 CategoryInfos from the "calendar" properties and keeps them for comparison. On OK,
 * saveChanges saves the view and defaults tabs and writes name and color for each changed
 * category, then sets result to RES_OK. Cancel and closing the window dispose the dialog with
 * result left at 0.
 */
package com.galvavo.alphaagent.calendar.optionsdlg;

import com.galvavo.alphaagent._main.MainPane;
import com.galvavo.alphaagent._main.dlg.CategoryInfo;
import com.galvavo.alphaagent._main.dlg.RegisterCategories;
import com.galvavo.alphaagent._main.dlg.RegisterDefaults;
import com.galvavo.libalphasi.IPropertyCSPConstants;
import com.galvavo.libalphasi._main.data.PropertyData;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Dialog zur Anzeige der Optionen fuer Termine.
 */
public class OptionsDlg extends JDialog implements IPropertyCSPConstants, ActionListener, WindowListener {	
	/** Ergebnis wenn Ok */
	public static final int RES_OK          = 1;
	
	/** Property Daten */
	private PropertyData properties;

	/** OK Button */
	private JButton okButton;
	
	/** Cancel Button */
	private JButton cancelButton;

	/** Allgemeine Sicht Optionen */ 
	private RegisterView          registerView;
	
	/** Register Kategorien */ 
	private RegisterCategories registerCategories;
	
	/** Vorgabe */
	private RegisterDefaults registerDefaults;
	
	/** Kategorien */
	private CategoryInfo[] categoryInfos = null;
	
	/** Maximale Dialog breite */
	private int maxWidth = 360;
	
	/** Rueckgabeergebnis */
	public int result = 0;
	
	/**
	 * Erzeugt ein Objekt.
	 * 
	 * @param mainPane 	hauptframe
	 */
	public OptionsDlg(MainPane mainPane) {
		// Modal, so a caller opening it waits until dispose and can then read result.
		super(mainPane.getMainFrame(), "Einstellungen Termine", true);

		properties = PropertyData.getInstance();

		Container contentPane = getContentPane();
		setFont(mainPane.getDialogFont());
		addWindowListener(this);

		contentPane.setLayout(new BorderLayout());

		JTabbedPane infoTabs = new JTabbedPane();
		infoTabs.setFont(mainPane.getDialogFont());

		// Farben und anzeigetypen aufnehmen
		this.categoryInfos        = new CategoryInfo[64];
		int uidx = 1;
		String ustr = "";
		// Category keys run "01" to "64"; uidx is idx plus one.
		for (int idx = 0; idx < 64; idx++) {
			ustr = "";
			if(uidx > 9)
				ustr += uidx;
			else
				ustr += "0"+uidx;
			
			// Defaults as for addresses: "Kategorie NN", white, shown.
			this.categoryInfos[idx] = new CategoryInfo(
					this.properties.getProperty("calendar", "CategoryName" + ustr, "Kategorie " + ustr),
					new Color(this.properties.getPropertyColorInt("calendar", "CategoryColor" + ustr, Color.WHITE.getRGB())),
					this.properties.getPropertyBoolean("calendar", "ShowCategory" + ustr, true)
					);
			uidx++;
		}

		this.registerView = new RegisterView();
		infoTabs.addTab("Ansicht",       this.registerView);
		
		this.registerCategories = new RegisterCategories("calendar");
		this.registerCategories.setCategoryInfo(this.categoryInfos);
		infoTabs.addTab("Kategorien", this.registerCategories);
		
		this.registerDefaults = new RegisterDefaults("calendar");
		infoTabs.addTab("Vorgaben", this.registerDefaults);
		
		contentPane.add(infoTabs, BorderLayout.CENTER);

		// das ok-cancel panel
		JPanel southPanel = new JPanel();
		southPanel.setLayout(new GridLayout(1, 2));
		
		this.okButton = new JButton("Ok");
		this.okButton.addActionListener(this);
		southPanel.add(this.okButton);
		
		this.cancelButton = new JButton("Abbrechen");
		this.cancelButton.addActionListener(this);
		southPanel.add(this.cancelButton);
			
		contentPane.add(southPanel, BorderLayout.SOUTH);

		// Dimensionen
		Toolkit tk = getToolkit();
		// maxWidth becomes the screen width, capped at 360.
		this.maxWidth = tk.getScreenSize().width;
		if(this.maxWidth > 360)
			this.maxWidth = 360;
		
		Point loc = mainPane.getLocation();
		Dimension sz = mainPane.getSize();
		// Centers an assumed size of maxWidth by 208 over mainPane. Example: mainPane at (100,50)
		// sized 800x600 gives (320,246). pack afterwards changes the size but not this location.
		setLocation(loc.x+(sz.width - this.maxWidth)/2, loc.y+(sz.height - 208)/2);

		pack();
	}

	/**
	 * Speichert geaenderte Einstellungen
	 */
	public void saveChanges() {
		// Register Ansicht
		this.registerView.saveChanges();

		// Register Kategorien
		CategoryInfo[] tmpCategoryInfos = this.registerCategories.getCategoryInfo();
		int uidx = 1;
		String ustr = "";
		// The array from the tab must not be longer than the 64 loaded entries, since the same
		// index is used on categoryInfos.
		for (int idx = 0; idx < tmpCategoryInfos.length; idx++) {
			ustr = "";
			if(uidx > 9)
				ustr += uidx;
			else
				ustr += "0"+uidx;
			// Only name and color are written for a changed category; the visibility flag is not
			// stored here.
			if(!tmpCategoryInfos[idx].equals(OptionsDlg.this.categoryInfos[idx])) {
				this.properties.setProperty("calendar", "CategoryName" + ustr, tmpCategoryInfos[idx].getName());
				this.properties.setPropertyColorInt("calendar", "CategoryColor" + ustr, tmpCategoryInfos[idx].getColor().getRGB());		
			}
			uidx++;
		}
		
		// Register Defaults
		this.registerDefaults.saveChanges();

	}
	
	// implements ActionListener
	//***************************
	public void actionPerformed(ActionEvent evt) {
		// result is set only on OK; Cancel leaves it at 0.
		if (evt.getSource() == this.okButton) {
			saveChanges();
			this.result = RES_OK;
		}

		dispose();
	}
	
	// implements WindowListener
	//**************************
	public void windowActivated(WindowEvent evt) {}
	public void windowClosed(WindowEvent evt) {}
	/**
	 * Closing the window behaves like Cancel.
	 */
	public void windowClosing(WindowEvent evt) {
		dispose();
	}
	public void windowDeactivated(WindowEvent evt) {}
	public void windowDeiconified(WindowEvent evt) {}
	public void windowIconified(WindowEvent evt) {}
	public void windowOpened(WindowEvent evt) {}

}
