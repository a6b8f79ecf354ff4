/*
 * Panel for an appointment dialog that shows one linked address and lets the user pick it or open
 * it. setCalDataset loads the address id from a CalDataset and displays its text. The Select
 * button opens a search dialog, and its confirmed result arrives in performDialogClose and
 * replaces the id. getCalDataset writes the first id back into a CalDataset. Every address lookup
 * is a PassDataset request sent to the Adressen plugin through MainController.processPassData, and
 * addressIds is the state these methods share.
 */
package com.galvavo.alphaagent.calendar.appointmentdlg;

import com.galvavo.alphaagent._main.MainPane;
import com.galvavo.alphaagent._main.data.AddressVO;
import com.galvavo.alphaagent._main.util.SimpleSearchDlg;
import com.galvavo.lib.event.DialogCloseEvent;
import com.galvavo.lib.event.IDialogCloseListener;
import com.galvavo.libalphasi._main.MainController;
import com.galvavo.libalphasi._main.data.IPassDataListener;
import com.galvavo.libalphasi._main.data.PassDataset;
import com.galvavo.libalphasi.calendar.CalDataset;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * calendar / appointmentdialog / linked address panel
 */
public class RegisterLinks extends JPanel implements IDialogCloseListener, ActionListener {

	private JButton editButton, selectButton;
	private MainPane mainPane;
	private JDialog ownerDialog;
	private JTextArea addressArea;
	/**
	 * Holds the ids loaded from the dataset or chosen in the search dialog, and only element 0 is
	 * ever read. It stays null until setCalDataset or a confirmed selection, and while it is null
	 * getCalDataset leaves the dataset untouched.
	 */
	private long[] addressIds = null;

	public RegisterLinks(JDialog dlg, MainPane mp) {
		super();

		ownerDialog = dlg;
		mainPane = mp;

		// this == JPanel
		GridBagLayout gridbag = new GridBagLayout();
		setLayout(gridbag);
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 0.0;

		// first row
		c.gridx = 0;
		c.gridy = 0;
		// In row 0 the label spans both columns, over the text area column and the button column.
		c.gridwidth = 2;
		c.gridheight = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(2, 2, 2, 2);
		JLabel labelName = new JLabel("Verkn\u00fcpfte Adresse:");
		gridbag.setConstraints(labelName, c);
		add(labelName);

		// second row
		c.gridy++;
		c.weightx = 1.0;
		c.gridwidth = 1;
		// The scroll pane fills column 0 across rows 1 to 3 and takes all extra width (weightx
		// 1.0), while the buttons in column 1 get none.
		c.gridheight = 3;
		addressArea = new JTextArea(12, 24);
		addressArea.setEditable(false);
		JScrollPane scrollPane = new JScrollPane(addressArea);
		gridbag.setConstraints(scrollPane, c);
		add(scrollPane);
		// button select address
		c.gridx++;
		c.weightx = 0.0;
		c.gridheight = 1;
		selectButton = new JButton("Ausw\u00e4hlen...");
		selectButton.addActionListener(this);
		gridbag.setConstraints(selectButton, c);
		add(selectButton);
		// button edit address
		c.gridy++;
		editButton = new JButton("Bearbeiten...");
		editButton.addActionListener(this);
		// Only setCalDataset enables this button, after a non-empty address text is shown; the
		// edit action reads addressIds[0].
		editButton.setEnabled(false);
		gridbag.setConstraints(editButton, c);
		add(editButton);

		// last row
		c.gridy++;
		// Row 4 holds an empty label in column 1 below the edit button, set to fill in both
		// directions.
		c.fill = GridBagConstraints.BOTH;
		JLabel labelFiller = new JLabel();
		gridbag.setConstraints(labelFiller, c);
		add(labelFiller);
	}

	/**
	 * Copies the first id into dataset.lAddrId, then asks the plugin for that address. If an
	 * AddressVO comes back, its UId replaces the id; otherwise the raw id stays. For example,
	 * addressIds {42} and a returned address with UId 57 leave lAddrId at 57. With no ids the
	 * dataset comes back unchanged.
	 */
	public CalDataset getCalDataset(CalDataset dataset) {
		if (addressIds != null && addressIds.length > 0) {
			dataset.lAddrId = addressIds[0];
			// pass the linked address to the address plugin
			PassDataset newData = new PassDataset();
			newData.objFrom = this;
			newData.strPlugin = "Adressen";
			newData.object = new Long(dataset.lAddrId);
			newData.nAction = IPassDataListener.PDA_GETADDRESS;
			AddressVO address = (AddressVO) MainController.getInstance().processPassData(newData);
			// store new address id
			if (address != null)
				dataset.lAddrId = address.getUId();
		}
		return dataset;
	}

	/**
	 * Replaces any earlier selection with a one-element array holding the dataset's id, then shows
	 * that address's text.
	 */
	public void setCalDataset(CalDataset dataset) {
		// get address
		addressIds = new long[1];
		addressIds[0] = dataset.lAddrId;
		addressArea.setText(getAddrString(addressIds[0]));
		if(addressArea.getText().length() > 0)
			editButton.setEnabled(true);
	}

	/**
	 * Asks the plugin for one address rendered as a string and returns whatever processPassData
	 * gives back, cast to String.
	 */
	public String getAddrString(long addrId) {
		PassDataset newData = new PassDataset();
		newData.objFrom = this;
		newData.strPlugin = "Adressen";
		newData.object = new Long(addrId);
		newData.nAction = IPassDataListener.PDA_GET;
		newData.nSubAction = IPassDataListener.PDA_SUBACTION_ONE_AS_STRING;
		return (String) MainController.getInstance().processPassData(newData);
	}

	/**
	 * Acts only on an OK close whose owner is the dialog given to the constructor, and takes the
	 * event object as the chosen ids. A null or empty result still replaces addressIds, so
	 * getCalDataset then keeps the old lAddrId and the text area keeps its old text.
	 */
	public void performDialogClose(DialogCloseEvent event) {
		if (event.getOwner() == ownerDialog &&
				event.getAction() == DialogCloseEvent.CLOSE_OK) {
			addressIds = (long[]) event.getObject();
			if (addressIds != null && addressIds.length > 0)
				addressArea.setText(getAddrString(addressIds[0]));
		}
	}

	/**
	 * Edit sends a search for addressIds[0] with the show-result subaction. Select opens a search
	 * dialog over Organisation, Nachname and Vorname, runs the search before showing it, and
	 * receives its result in performDialogClose.
	 */
	public void actionPerformed(ActionEvent event) {
		// open linked address for editing
		if (event.getSource() == editButton) {
			PassDataset newData = new PassDataset();
			newData.objFrom = this;
			newData.strPlugin = "Adressen";
			newData.object = new Long(addressIds[0]);
			newData.nAction = IPassDataListener.PDA_SEARCH;
			newData.nSubAction = IPassDataListener.PDA_SUBACTION_SHOWRESULT;
			MainController.getInstance().processPassData(newData);
		}
		// open address collection dialog
		if (event.getSource() == selectButton) {
			SimpleSearchDlg addrDlg = new SimpleSearchDlg(ownerDialog, mainPane, "Adressen", new String[]{"Organisation", "Nachname", "Vorname"}, new String[]{"Organisation", "Nachname", "Vorname"});
			addrDlg.addDialogCloseListener(this);
			addrDlg.performSearch();
			addrDlg.setVisible(true);
		}
	}

}
