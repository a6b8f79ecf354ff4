package com.galvavo.alphaagent._main.folder;

import com.galvavo.alphaagent._main.MainPane;
import com.galvavo.lib.swing.JTextFieldEx;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 *
 * Dialog zum Anlegen oder Umbenennen eines Ordners
 *
 */
public class FolderDlg extends JDialog implements ActionListener, WindowListener {

	/** Konstanten für den Aufrufer */
	public static final int RES_OK = 1;
	public static final int RES_CANCEL = 2;
	public static final int MODE_NEW = 1;
	public static final int MODE_RENAME = 2;

	/** Attribute */
	private JButton okButton;
	private JButton cancelButton;
	private JTextFieldEx nameField;
	private FolderItem folder;
	private String folderName;
	private int result = RES_CANCEL;

	/**
	 * FolderDlg Erzeuger
	 *
	 * @param mainPane Hauptfenster-Bereich, dessen Frame Besitzer des Dialogs ist
	 * @param folder betroffener Ordner
	 * @param iMode MODE_NEW oder MODE_RENAME
	 */
	public FolderDlg(MainPane mainPane, FolderItem folder, int iMode) {
		super(mainPane.getMainFrame(), iMode == MODE_NEW ? "Neuer Ordner" : "Ordner umbennen", true);
		this.folder = folder;
		addWindowListener(this);

		JDialog dlg = this;

		Dimension dlgSize = new Dimension(220, 100);

		// Bildschirm mittig positionieren
		Dimension bildschirmSize = dlg.getToolkit().getScreenSize();
		int x = (bildschirmSize.width - dlgSize.width) / 2;
		if (x < 0)
			x = 0;
		dlg.setLocation(x, (bildschirmSize.height - dlgSize.height) / 2);

		Container pane = dlg.getContentPane();

		GridBagLayout g = new GridBagLayout();
		pane.setLayout(g);

		// GUI zusammenbauen
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(4, 4, 4, 4);
		c.gridx = 0;
		c.gridy = 0;
		JLabel nameLabel = new JLabel(iMode == MODE_NEW ? "Neuer Ordner:"
				: "Umbenennen:");
		g.setConstraints(nameLabel, c);
		pane.add(nameLabel);
		c.gridx++;

		nameField = new JTextFieldEx(16, 16);
		g.setConstraints(nameField, c);
		pane.add(nameField);

		if (iMode == MODE_NEW) {
			c.gridx = 0;
			c.gridy++;
			JLabel parentLabel = new JLabel("wird erstellt in:");
			g.setConstraints(parentLabel, c);
			pane.add(parentLabel);
			c.gridx++;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.WEST;
			JLabel folderNameLabel = new JLabel(folder.toString());
			g.setConstraints(folderNameLabel, c);
			pane.add(folderNameLabel);
		} else {
			nameField.setText(folder.toString());
		}

		c.gridx = 0;
		c.gridy++;
		c.anchor = GridBagConstraints.CENTER;
		okButton = new JButton("      Ok      ");
		okButton.addActionListener(this);
		g.setConstraints(okButton, c);
		pane.add(okButton);
		c.gridx++;
		cancelButton = new JButton("Abbrechen");
		cancelButton.addActionListener(this);
		g.setConstraints(cancelButton, c);
		pane.add(cancelButton);

		// Größe anpassen
		dlg.pack();
	}

	/**
	 * Eventverteiler für Buttons
	 */
	public void actionPerformed(ActionEvent e) {
		// Ok gedrückt ==> Namen übernehmen und Ergebnis RES_OK setzen
		if (e.getSource() == okButton) {
			folderName = nameField.getText();
			if (folderName.length() == 0) {
				// Fehlermeldung und zurück
				JOptionPane.showMessageDialog(this,
						"Bitte den Namen des neuen Orderns eingeben!",
						"Achtung", JOptionPane.INFORMATION_MESSAGE);
				return;
			} else
				result = RES_OK;
		}
		
		if (e.getSource() == cancelButton) {
			result = RES_CANCEL;
		}
		dispose();
	}

	/**
	 * Liefert das Ergebnis des Dialogs
	 * @return RES_OK oder RES_CANCEL
	 */
	public int getResult() {
		return result;
	}

	/**
	 * Liefert den Namen des Ordners
	 *
	 * @return Name des Ordners
	 */
	public String getFolderName() {
		return folderName;
	}

	public void windowClosed(WindowEvent e) {
	}

	public void windowDeiconified(WindowEvent e) {
	}

	public void windowIconified(WindowEvent e) {
	}

	public void windowActivated(WindowEvent e) {
	}

	public void windowDeactivated(WindowEvent e) {
	}

	public void windowOpened(WindowEvent e) {
	}

	public void windowClosing(WindowEvent e) {
		dispose();
	}

}
