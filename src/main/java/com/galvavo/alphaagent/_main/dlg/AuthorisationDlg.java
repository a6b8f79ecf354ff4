package com.galvavo.alphaagent._main.dlg;

import com.galvavo.alphaagent._main.MainPane;
import com.galvavo.libalphasi.IAlphaConstants;
import com.galvavo.libalphasi._main.data.AuthorisationInfo;

import java.awt.BorderLayout;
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
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Modaler Dialog zur Prüfung der Berechtigungen eines Benutzers oder Berechtigungsgruppe.
 */
@SuppressWarnings("serial")
public class AuthorisationDlg extends JDialog implements IAlphaConstants,ActionListener,WindowListener  {
	public static final int RESULT_OK = 1;
	public static final int RESULT_CANCEL = 0;
	
	
	private RegisterAuthorisations authorisationPanel;
	private JButton okButton, cancelButton;
	private int result = 0;
	private boolean pending = false;

	
	/**
	 * @param title Dialog-Titel
	 */
	public AuthorisationDlg(JComponent parent, MainPane mainPane, String title) {
		super(mainPane.getMainFrame(),title, true);
		
		setFont(mainPane.getDialogFont());
		addWindowListener( (WindowListener) this);
		
		Container c = getContentPane();		
		c.setLayout(new BorderLayout());
		setFont(mainPane.getDialogFont());
		
		// Berechtigungs-Panel integrieren
		authorisationPanel = new RegisterAuthorisations(this, mainPane.getUserData());
		authorisationPanel.setAuthorisationInfo(new AuthorisationInfo(""));
		c.add(authorisationPanel,BorderLayout.CENTER);
		
		// Schaltflächen
		JPanel p = new JPanel();
		p.setLayout(new GridLayout(1,4));
		okButton = new JButton("Ok");
		okButton.addActionListener(this);
		p.add(okButton);
		cancelButton = new JButton("Abbrechen");
		cancelButton.addActionListener(this);
		p.add(cancelButton);
		
		c.add(p,BorderLayout.SOUTH);


		Toolkit tk = getToolkit();
		Dimension d = tk.getScreenSize();
		Point loc = mainPane.getLocation();
		d = mainPane.getSize();
		setLocation(loc.x + (d.width - 440) / 2, loc.y + (d.height - 260) / 2);
		
		
		pack();
	}


	/**
	 * Liefert das Ergebnis des Dialogs.
	 * 
	 * @return Ergebnis, eine der Konstanten  
	 */
	public int getResult() {
		return result;
	}
	
	
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == okButton) {
			result = RESULT_OK;
			dispose();
		}
		else if (e.getSource() == cancelButton) {
			result = RESULT_CANCEL;
			dispose();
		}

	}


	@Override
	public void windowActivated(WindowEvent arg0) {}
	@Override
	public void windowClosed(WindowEvent arg0) {}
	@Override
	public void windowClosing(WindowEvent arg0) {
		dispose();
	}
	@Override
	public void windowDeactivated(WindowEvent arg0) {}
	@Override
	public void windowDeiconified(WindowEvent arg0) {}
	@Override
	public void windowIconified(WindowEvent arg0) {}
	@Override
	public void windowOpened(WindowEvent arg0) {}


	public AuthorisationInfo getAuthorisationInfo() {
		AuthorisationInfo ai = new AuthorisationInfo();
		return authorisationPanel.getAuthorisationInfo(ai);
	}

}
