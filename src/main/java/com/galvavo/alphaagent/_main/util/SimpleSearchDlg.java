/*
 * A non-modal search dialog in which the user enters a phrase, picks one or more fields from a
 * list and optionally turns on case sensitivity. performSearch packs these inputs into a
 * SearchDataset, sends it as a search request through MainController.processPassData, and loads
 * the returned rows into the ResultPanel, with a hit count in the status label. The show and
 * delete buttons act on the IDs selected in the ResultPanel. They write those IDs into the
 * SearchDataset kept from the last search, so they depend on performSearch having run first.
 * Delete re-runs the search afterwards. Close notifies dialog-close listeners with the selected
 * IDs and then disposes the dialog.
 */
package com.galvavo.alphaagent._main.util;

import com.galvavo.alphaagent._main.MainPane;
import com.galvavo.lib.event.DialogCloseEvent;
import com.galvavo.lib.swing.JDialogEx;
import com.galvavo.libalphasi._main.MainController;
import com.galvavo.libalphasi._main.data.IPassDataListener;
import com.galvavo.libalphasi._main.data.PassDataset;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;

/**
 * The dialog is its own ActionListener and WindowListener, so every button click and the
 * window-close path end up in methods of this class. It also passes itself to the ResultPanel it
 * creates.
 */
public class SimpleSearchDlg extends JDialogEx implements ISearch, ActionListener, WindowListener {

	private static final Logger logger = Logger.getLogger("SimpleSearchDlg");
	protected static final String TITLE_SEARCHREQUESTSTATUS = "Suchanfrage bearbeiten ";

	/**
	 * A value of -1 means no position has been set yet; buildUi then centers the dialog on the
	 * screen along that axis.
	 */
	private int dialogX = -1;
	private int dialogY = -1;
	/**
	 * Set to true only while performSearch waits for the synchronous request to return.
	 * isSearching exposes it to callers.
	 */
	private boolean searching = false;
	private MainPane mainPane;
	/**
	 * This stays null when the dialog is built with the MainPane-only constructor. It is passed
	 * unchanged into the DialogCloseEvent fired by the close button.
	 */
	private Container parentContainer;
	private JTextField searchField;
	private JButton searchButton;
	private JButton deleteButton;
	private JButton showButton;
	private JButton closeButton;
	private JCheckBox caseSensitiveBox;
	private JList fieldList;
	private JSeparator separator;
	private String pluginName;
	private String fieldNames[];
	private String columnNames[];
	private ResultPanel resultPanel;
	private LabelPanel statusLabel;
	/**
	 * This field is null until the first performSearch and is then replaced on every search.
	 * showSelectedResults and deleteSelectedResults store the selected IDs into this same object
	 * before passing it on.
	 */
	private SearchDataset searchDataset;

	/**
	 * Erzeugt einen neuen Searchengine-Dialog.
	 *
	 * @param mainPane Referenz auf das Root-Fenster
	 * @param pluginName Der Name des Plugins, das den Dialog angezeigt hat
	 * @param fieldNames Array mit den Feldnamen, in denen gesucht werden kann
	 * @param columnNames Array mit den Spaltenbezeichnungen der Trefferliste
	 */
	public SimpleSearchDlg(MainPane mainPane, String pluginName, String fieldNames[], String columnNames[]) {
		// The third argument false makes the dialog non-modal, so the main frame stays usable
		// while the dialog is open.
		super(mainPane.getMainFrame(), "Suchen", false);
		logger.entering("SimpleSearchDlg", "Constructor");
		this.mainPane = mainPane;
		this.fieldNames = fieldNames;
		this.pluginName = pluginName;
		this.columnNames = columnNames;
		buildUi();
		logger.exiting("SimpleSearchDlg", "Constructor");
	}

	/**
	 * Erzeugt einen neuen Searchengine-Dialog.
	 *
	 * @param parent Referenz auf den Parent-Container
	 * @param mainPane Referenz auf das Root-Fenster
	 * @param pluginName Der Name des Plugins, das den Dialog angezeigt hat
	 * @param fieldNames Array mit den Feldnamen, in denen gesucht werden kann
	 * @param columnNames Array mit den Spaltenbezeichnungen der Trefferliste
	 */
	public SimpleSearchDlg(JDialog parent, MainPane mainPane, String pluginName, String fieldNames[], String columnNames[]) {
		// Same as the other constructor, except that the owner is another dialog, which is also
		// kept as parentContainer.
		super(parent, "Suchen", false);
		logger.entering("SimpleSearchDlg", "Constructor");
		this.parentContainer = parent;
		this.mainPane = mainPane;
		this.fieldNames = fieldNames;
		this.pluginName = pluginName;
		this.columnNames = columnNames;
		buildUi();
		logger.exiting("SimpleSearchDlg", "Constructor");
	}

	/**
	 * Erzeugt den Dialog und die Widgets
	 */
	private void buildUi() {
		logger.entering("SimpleSearchDlg", "init()");
		// Registering itself here lets windowClosing dispose the dialog when the user closes the
		// window.
		addWindowListener(this);
		Container contentPane = getContentPane();
		// The grid has eight rows: search field, separator, field list, checkbox and search
		// button, separator, results label, result panel, and status with the button panel. One
		// constraints object is reused throughout. Any property not reset before a component
		// carries over from the previous one, such as weighty or anchor.
		GridBagLayout gblSearchDialog = new GridBagLayout();
		GridBagConstraints gbcSearchDialog = new GridBagConstraints();
		contentPane.setLayout(gblSearchDialog);
		gbcSearchDialog.gridx = 0;
		gbcSearchDialog.gridy = 0;
		gbcSearchDialog.gridwidth = 1;
		gbcSearchDialog.weightx = 0.0;
		gbcSearchDialog.insets = new Insets(2, 2, 10, 2);
		gbcSearchDialog.anchor = GridBagConstraints.NORTHWEST;
		gbcSearchDialog.fill = GridBagConstraints.NONE;
		Label lblSearch = new Label("Suchen nach:");
		// GridBagLayout stores a copy of the constraints when setConstraints is called. Changing
		// gbcSearchDialog afterwards therefore affects only components registered later.
		gblSearchDialog.setConstraints(lblSearch, gbcSearchDialog);
		contentPane.add(lblSearch);
		gbcSearchDialog.gridx++;
		gbcSearchDialog.gridwidth = 2;
		gbcSearchDialog.weightx = 1.0;
		gbcSearchDialog.weighty = 0.0;
		gbcSearchDialog.insets = new Insets(2, 2, 10, 5);
		gbcSearchDialog.fill = GridBagConstraints.HORIZONTAL;
		searchField = new JTextField(20);
		gblSearchDialog.setConstraints(searchField, gbcSearchDialog);
		contentPane.add(searchField);
		gbcSearchDialog.gridx = 0;
		gbcSearchDialog.gridy++;
		gbcSearchDialog.gridwidth = 3;
		gbcSearchDialog.insets = new Insets(2, 6, 6, 5);
		separator = new JSeparator();
		gbcSearchDialog.fill = GridBagConstraints.HORIZONTAL;
		gblSearchDialog.setConstraints(separator, gbcSearchDialog);
		contentPane.add(separator);
		gbcSearchDialog.gridx = 0;
		gbcSearchDialog.gridy++;
		gbcSearchDialog.gridwidth = 1;
		gbcSearchDialog.weightx = 0.0;
		gbcSearchDialog.anchor = GridBagConstraints.NORTHWEST;
		gbcSearchDialog.fill = GridBagConstraints.NONE;
		gbcSearchDialog.insets = new Insets(2, 2, 10, 2);
		Label lblSearchIn = new Label("Suchen in:");
		gblSearchDialog.setConstraints(lblSearchIn, gbcSearchDialog);
		contentPane.add(lblSearchIn);
		gbcSearchDialog.gridx++;
		gbcSearchDialog.gridwidth = 2;
		gbcSearchDialog.gridheight = 1;
		gbcSearchDialog.weightx = 1.0;
		gbcSearchDialog.weighty = 1.0;
		gbcSearchDialog.insets = new Insets(2, 2, 10, 5);
		gbcSearchDialog.anchor = GridBagConstraints.WEST;
		gbcSearchDialog.fill = GridBagConstraints.BOTH;
		// Selecting index 0 preselects the first field, so a search with no list interaction still
		// names one field.
		fieldList = new JList(this.fieldNames);
		fieldList.setSelectedIndex(0);
		JScrollPane spFields = new JScrollPane(fieldList);
		gblSearchDialog.setConstraints(spFields, gbcSearchDialog);
		contentPane.add(spFields);
		gbcSearchDialog.gridy++;
		gbcSearchDialog.gridwidth = 1;
		gbcSearchDialog.insets = new Insets(2, 2, 10, 2);
		// gridx is not reset on this row, so the checkbox sits in column 1 under the field list,
		// and the search button goes into column 2.
		caseSensitiveBox = new JCheckBox("Groß-/Kleinschreibung unterscheiden");
		gbcSearchDialog.fill = GridBagConstraints.NONE;
		gbcSearchDialog.anchor = GridBagConstraints.NORTHWEST;
		gblSearchDialog.setConstraints(caseSensitiveBox, gbcSearchDialog);
		contentPane.add(caseSensitiveBox);
		gbcSearchDialog.gridx++;
		gbcSearchDialog.gridwidth = 1;
		gbcSearchDialog.weightx = 0.0;
		gbcSearchDialog.insets = new Insets(2, 2, 10, 5);
		gbcSearchDialog.fill = GridBagConstraints.NONE;
		gbcSearchDialog.anchor = GridBagConstraints.EAST;
		searchButton = new JButton("Suchen");
		gblSearchDialog.setConstraints(searchButton, gbcSearchDialog);
		searchButton.addActionListener(this);
		contentPane.add(searchButton);
		gbcSearchDialog.gridx = 0;
		gbcSearchDialog.gridy++;
		gbcSearchDialog.gridwidth = 3;
		gbcSearchDialog.weightx = 0.0;
		gbcSearchDialog.insets = new Insets(2, 5, 6, 5);
		separator = new JSeparator();
		gbcSearchDialog.fill = GridBagConstraints.BOTH;
		gblSearchDialog.setConstraints(separator, gbcSearchDialog);
		contentPane.add(separator);
		gbcSearchDialog.gridx = 0;
		gbcSearchDialog.gridy++;
		gbcSearchDialog.gridwidth = 1;
		gbcSearchDialog.weightx = 1.0;
		gbcSearchDialog.weighty = 1.0;
		gbcSearchDialog.insets = new Insets(2, 2, 2, 2);
		gbcSearchDialog.anchor = GridBagConstraints.WEST;
		gbcSearchDialog.fill = GridBagConstraints.NONE;
		Label lblResults = new Label("Suchergebnisse:");
		gblSearchDialog.setConstraints(lblResults, gbcSearchDialog);
		contentPane.add(lblResults);
		gbcSearchDialog.gridx = 0;
		gbcSearchDialog.gridy++;
		gbcSearchDialog.gridwidth = 3;
		gbcSearchDialog.weightx = 1.0;
		gbcSearchDialog.weighty = 1.0;
		gbcSearchDialog.insets = new Insets(2, 2, 2, 5);
		resultPanel = new ResultPanel(this.columnNames, this);
		gbcSearchDialog.fill = GridBagConstraints.BOTH;
		gbcSearchDialog.anchor = GridBagConstraints.EAST;
		gblSearchDialog.setConstraints(resultPanel, gbcSearchDialog);
		contentPane.add(resultPanel);
		gbcSearchDialog.gridx = 0;
		gbcSearchDialog.gridy++;
		gbcSearchDialog.gridwidth = 1;
		gbcSearchDialog.weightx = 1.0;
		gbcSearchDialog.insets = new Insets(2, 2, 2, 2);
		statusLabel = new LabelPanel();
		gblSearchDialog.setConstraints(statusLabel, gbcSearchDialog);
		// statusLabel's constraints were already copied with fill BOTH, so this NONE applies only
		// to the button panel.
		gbcSearchDialog.fill = GridBagConstraints.NONE;
		contentPane.add(statusLabel);
		gbcSearchDialog.gridx++;
      gbcSearchDialog.gridwidth = 2;
      gbcSearchDialog.insets = new Insets(2, 2, 10, 2);
      gbcSearchDialog.fill = GridBagConstraints.NONE;
      gbcSearchDialog.anchor = GridBagConstraints.EAST;
		JPanel buttonPanel = new JPanel(new GridLayout(1, 3));
		showButton = new JButton("Anzeigen");
		showButton.addActionListener(this);
		buttonPanel.add(showButton);
		deleteButton = new JButton("Löschen...");
		deleteButton.addActionListener(this);
		buttonPanel.add(deleteButton);
		closeButton = new JButton("Schließen");
		closeButton.addActionListener(this);
		buttonPanel.add(closeButton);
		gblSearchDialog.setConstraints(buttonPanel, gbcSearchDialog);
		contentPane.add(buttonPanel);
		// pack must run before centering so that getSize returns the real dialog size. For
		// example, a 1920-pixel-wide screen and a 600-pixel-wide dialog give x = (1920 - 600) / 2
		// = 660.
		pack();
		if (dialogX == -1)
			dialogX = (getToolkit().getScreenSize().width - this.getSize().width) / 2;
		if (dialogY == -1)
			dialogY = (getToolkit().getScreenSize().height - this.getSize().height) / 2;
		setLocation(dialogX, dialogY);
		logger.exiting("SimpleSearchDlg", "init()");
	}

	/**
	 * Zeigt die selektierten Suchergebnisse an
	 *
	 * @param resultIDs Referenz auf das Array mit den IDs der Datensaetze,
	 * deren Ergebnisse angezeigt werden sollen
	 */
	public void showSelectedResults(long resultIDs[]) {
		// This throws a NullPointerException if no search has been run yet, because searchDataset
		// is still null. The request goes to mainPane rather than MainController, tagged as a
		// search with the show-result sub-action.
		searchDataset.lSelectedResults = resultIDs;
		PassDataset newDataset = new PassDataset();
		newDataset.objFrom = this;
		newDataset.strPlugin = pluginName;
		newDataset.object = searchDataset;
		newDataset.nAction = IPassDataListener.PDA_SEARCH;
		newDataset.nSubAction = IPassDataListener.PDA_SUBACTION_SHOWRESULT;
		mainPane.processPassData(newDataset);
	}

	/**
	 * Loescht die selektierten Suchergebnisse
	 *
	 * @param resultIDs Referenz auf das Array mit den IDs der Datensaetze,
	 * die selektiert wurden
	 */
	public void deleteSelectedResults(long resultIDs[]) {
		// The selected IDs travel in the last search's dataset, sent to MainController with the
		// deleted action and no sub-action set.
		searchDataset.lSelectedResults = resultIDs;
		PassDataset newDataset = new PassDataset();
		newDataset.objFrom = this;
		newDataset.strPlugin = pluginName;
		newDataset.object = searchDataset;
		newDataset.nAction = IPassDataListener.PDA_DELETED;
		MainController.getInstance().processPassData(newDataset);
	}

   /**
    * Teilt mit ob die Datenbank momentan durchsucht wird
    *
    * @return true oder false
    */
	protected boolean isSearching() {
		return searching;
	}

   /**
    * Setzt die Suchbedingungen zusammen und sucht in
    * der Datenbank. Die Ergebnisse werden in der Ergebnisliste
    * angezeigt
    */
	public void performSearch() {
		// The request runs synchronously on the calling thread. When triggered from a button, this
		// is the event thread, so the dialog does not respond until the controller returns.
		searching = true;
		searchDataset = getSearchDataset();
		PassDataset newPassData = new PassDataset();
		newPassData.objFrom = this;
		newPassData.strPlugin = pluginName;
		newPassData.object = searchDataset;
		newPassData.nAction = IPassDataListener.PDA_SEARCH;
		newPassData.nSubAction = IPassDataListener.PDA_SUBACTION_REQUEST;
		// The controller's return value must be a PassDataset whose object is a SearchDataset; any
		// other type causes a ClassCastException here.
		SearchDataset resultDataset = (SearchDataset) ((PassDataset) MainController.getInstance().processPassData(newPassData)).object;
		searching = false;
		resultPanel.setData(resultDataset.strSearchResults);
		statusLabel.text = searchDataset.strSearchResults.length + " Datensätze gefunden ";
		// paintImmediately redraws the status text right away instead of waiting for a queued
		// repaint.
		statusLabel.paintImmediately(0, 0, statusLabel.width, statusLabel.height);
		this.repaint();
	}

   /**
    * Wird beim Klicken auf einen Button aufgerufen
    */
	public void actionPerformed(ActionEvent e) {
		logger.entering("SimpleSearchDlg", "actionPerformed()");
		// These are separate if statements rather than else-if branches. Because each event has a
		// single source, at most one branch runs.
		if (e.getSource() == searchButton)
			performSearch();
		if (e.getSource() == deleteButton) {
			// With nothing selected, the delete button only beeps and shows no confirmation
			// dialog.
			if (resultPanel.getSelectedResultIds().length > 0) {
				if (JOptionPane.showConfirmDialog(this, "Sollen die selektierten Einträge gelöscht werden?", "Löschen!", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
					deleteSelectedResults(resultPanel.getSelectedResultIds());
					// The new search reads the current field text and selections, not the earlier
					// dataset, so the list reflects whatever the inputs now hold.
					performSearch();
				}
			} else
				getToolkit().beep();
		}
		if (e.getSource() == showButton) {
			if (resultPanel.getSelectedResultIds().length > 0)
				showSelectedResults(resultPanel.getSelectedResultIds());
			else
				getToolkit().beep();
		}
		if (e.getSource() == closeButton) {
			// Listeners receive CLOSE_OK and the currently selected IDs before dispose.
			// parentContainer may be null here.
			fireDialogClose(new DialogCloseEvent(DialogCloseEvent.CLOSE_OK, this, parentContainer, resultPanel.getSelectedResultIds()));
			dispose();
		}
		logger.exiting("SimpleSearchDlg", "actionPerformed()");
	}

   /**
    * Erzeugt die Daten fuer den Suchvorgang und gibt sie zurueck
    *
    * @return Referenz auf das SearchDataset
    */
	private SearchDataset getSearchDataset() {
		logger.entering("SimpleSearchDlg", "getSearchDataset()");
		int[] searchRules = new int[2];
		// Slot 0 is 2 when case sensitivity is checked and 0 otherwise. Slot 1 is always 4. The
		// receiver of the request interprets these codes.
		searchRules[0] = (caseSensitiveBox.isSelected()) ? 2 : 0;
		searchRules[1] = 4;
		String strSearchPhrase = searchField.getText();
		// The selected field names are copied in list order into a String array. If nothing is
		// selected, the array is empty.
		String[] strFieldNames = new String[fieldList.getSelectedValues().length];
		for (int i = 0; i < strFieldNames.length; i++) {
			strFieldNames[i] = (String) fieldList.getSelectedValues()[i];
		}
		SearchDataset dataset = new SearchDataset();
		dataset.nSearchRules = searchRules;
		dataset.strSearchPhrase = strSearchPhrase;
		dataset.strFieldNames = strFieldNames;
		logger.exiting("SimpleSearchDlg", "getSearchDataset()");
		return dataset;
	}

	public void windowOpened(WindowEvent e) {}
	/**
	 * Closing the window disposes the dialog without firing the DialogCloseEvent that the close
	 * button sends.
	 */
	public void windowClosing(WindowEvent e) {dispose();}
	public void windowClosed(WindowEvent e) {}
	public void windowDeiconified(WindowEvent e) {}
	public void windowIconified(WindowEvent e) {}
	public void windowActivated(WindowEvent e) {}
	public void windowDeactivated(WindowEvent e) {}

}
