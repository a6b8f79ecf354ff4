package com.galvavo.alphaagent._main.dlg;

import com.galvavo.alphaagent._main.folder.FolderTree;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.TreePath;

/**
 * Auswahl eines Ordners aus einem FolderTree
 * 
 */
public class FolderChooseDlg extends JDialog implements ActionListener, WindowListener {

	public static final int RESULT_CANCEL = 0;

	public static final int RESULT_OK = RESULT_CANCEL + 1;

	/**
	 * Shows the tree of available folders in general
	 */
	private FolderTree folderTree;

	/**
	 * Selected entry from the folderTree
	 */
	private TreePath selectedPath = null;

	private JButton okButton;

	private JButton cancelButton;

	/**
	 * 0: cancel, 1: IDOK
	 */
	private int result = RESULT_CANCEL;

	/**
	 * Initialize tree
	 * 
	 */
	public FolderChooseDlg(String title, FolderTree ft) {
		super(new Frame(), title, true);
		this.folderTree = ft;
		addWindowListener(this);

		Dimension d = new Dimension(280, 380);

		// finde mitte des Screens und setze Fenster dahin
		Dimension sd = getToolkit().getScreenSize();
		int xMin = (sd.width - d.width) / 2;
		if (xMin < 0) {
			xMin = 0;
		}
		int yMin = (sd.height - d.height) / 2 - 40;
		if (yMin < 0) {
			yMin = 0;
		}
		setLocation(xMin, yMin);

		// setze layout fuer alles
		Container contentPane = getContentPane();
		GridBagLayout gbl = new GridBagLayout();
		contentPane.setLayout(gbl);

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets(2, 2, 2, 2);

		// titel
		gbc.gridx = 0;
		gbc.gridy = 0;
		JLabel choose = new JLabel("Ziel-Ordner markieren:");
		gbl.setConstraints(choose, gbc);
		contentPane.add(choose);

		// scroller mit baum
		gbc.gridy++;
		JScrollPane scrollPane = new JScrollPane(ft);
		scrollPane.setPreferredSize(d);
		gbl.setConstraints(scrollPane, gbc);
		contentPane.add(scrollPane);

		// panel mit buttons
		gbc.gridy++;
		JPanel jInt = new JPanel();
		JPanel buttonPanel = new JPanel(new GridLayout(1, 2));
		okButton = new JButton("Ok");
		okButton.addActionListener(this);
		buttonPanel.add(okButton);
		cancelButton = new JButton("Abbrechen");
		cancelButton.addActionListener(this);
		buttonPanel.add(cancelButton);
		jInt.add(buttonPanel);
		gbl.setConstraints(jInt, gbc);
		contentPane.add(jInt);

		pack();
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == okButton) {
			selectedPath = folderTree.getSelectionPath();
			result = RESULT_OK;
		}
		if (e.getSource() == cancelButton) {
			result = RESULT_CANCEL;
		}
		dispose();
	}

	/**
	 * 0: cancel, 1: IDOK
	 */
	public int getResult() {
		return result;
	}

	public TreePath getSelectedTreePath() {
		return selectedPath;
	}

	public void windowClosed(WindowEvent we) {
	}

	public void windowDeiconified(WindowEvent we) {
	}

	public void windowIconified(WindowEvent we) {
	}

	public void windowActivated(WindowEvent we) {
	}

	public void windowDeactivated(WindowEvent we) {
	}

	public void windowOpened(WindowEvent we) {
	}

	public void windowClosing(WindowEvent we) {
		dispose();
	}
}
