package com.galvavo.alphaagent._main.dlg;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

/**
 * Panel zur Anzeige der Kategoriefilter Enthält eine Table zur Bearbeitung des
 *         Modells
 */
public class PanelCategoryFilter extends JPanel {

	/**
	 * Reference to the Models Table Model
	 */
	CategoryFilterTableModel tableModel;

	/**
	 * Reference to the table that shows all categories
	 */
	JTable table;

	/**
	 * Select all or no rows
	 */
	private JButton selectAllButton, selectNoneButton;

	/**
	 * Index of the checked column
	 */
	public static final int COL_CHECKED = 0;

	
	/**
	 * Create a new panel for filtering categories
	 * @param checked Which categories are checked
	 * @param categoryNames The names of the categories
	 */
	public PanelCategoryFilter(boolean[] checked, String[] categoryNames) {
		super(new BorderLayout());
		// Table erstellen, Model anlegen
		tableModel = new CategoryFilterTableModel(this, checked	, categoryNames);
		table = new JTable(tableModel);
		add(new JScrollPane(table), BorderLayout.CENTER);
		
		// Auswahl-Buttons
		JPanel buttonPanel = new JPanel(new GridLayout(1, 5));
		selectAllButton = new JButton("Alle");
		selectAllButton.addActionListener(new SelectAllListener(this));
		buttonPanel.add(selectAllButton);
		selectNoneButton = new JButton("Keine");
		selectNoneButton.addActionListener(new ClearAllListener(this));
		buttonPanel.add(selectNoneButton);
		buttonPanel.add(new JLabel());	buttonPanel.add(new JLabel());
		buttonPanel.add(new JLabel());
		add(buttonPanel, BorderLayout.SOUTH);
		
		// Initialisierung erst im Eventthread nach vollständigem Aufbau
		try {
			SwingUtilities.invokeLater(new ColumnWidthInitializer(this));
		} catch (Exception e)	{
			e.printStackTrace();
		}
	}

	public Dimension getPreferredSize() {
		return new Dimension(400, 200);
	}

	public Dimension getMinimumSize() {
		return new Dimension(400, 200);
	}

	/**
	 * Returns the models tableModel.
	 */
	public TableModel getTableModel() {
		return tableModel;
	}


}
