/*
 * Modal dialog listing, by name, the entries of a SignatureData whose type equals the given char,
 * with the UID kept as each item's id. The caller shows it and then reads getResult (1 after OK,
 * else 0) and getSelectedValue for the chosen UID. Both buttons close it.
 */
package com.galvavo.alphaagent.email;

import com.galvavo.lib.swing.JListbox;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Auswahl einer Signatur ('s') oder eines Textbausteins ('t') zum Einfuegen
 */
public class SignatureListDlg extends JDialog implements ActionListener {
	private JListbox signatureList = new JListbox();
	private JButton okButton = new JButton("OK");
	private JButton cancelButton = new JButton("Abbrechen");
	/**
	 * Set only by OK, so Cancel or closing the window leaves 0.
	 */
	private int resultCode = 0; // 1: OK

	public SignatureListDlg(JFrame owner, SignatureData signatureData, char type) {
		// 's' gives the signature title; any other char gives the text block title.
		super(owner, (type == 's') ? "Signatur einfügen" : "Textbaustein einfügen", true);
		for (int i = 0; i < signatureData.size(); i++) {
			SignatureDataset sig = (SignatureDataset) signatureData.elementAt(i);
			if (sig.cType == type) {
				// The UID is boxed as Long because getSelectedValue casts the item id back to
				// Long.
				signatureList.add(sig.strSigName, new Long(sig.lUId));
			}
		}
		// Preselecting the first entry lets OK return it without a click; an empty list leaves no
		// selection, so getSelectedValue gives 0.
		if (signatureList.getItemCount() > 0) {
			signatureList.setSelectedIndex(0);
		}
		getContentPane().add(new JScrollPane(signatureList), BorderLayout.CENTER);
		JPanel buttonPanel = new JPanel(new GridLayout(1, 2));
		okButton.addActionListener(this);
		buttonPanel.add(okButton);
		cancelButton.addActionListener(this);
		buttonPanel.add(cancelButton);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		pack();
	}

	public int getResult() {
		return resultCode;
	}

	/** @return UID der gewaehlten Signatur, 0 ohne Auswahl */
	public long getSelectedValue() {
		Long id = (Long) signatureList.getSelectedId();
		return (id == null) ? 0 : id.longValue();
	}

	public void actionPerformed(ActionEvent e) {
		// Any other source, i.e. Cancel, closes without setting the result.
		if (e.getSource() == okButton) {
			resultCode = 1;
		}
		dispose();
	}
}
