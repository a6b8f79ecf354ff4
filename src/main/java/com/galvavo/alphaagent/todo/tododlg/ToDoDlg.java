package com.galvavo.alphaagent.todo.tododlg;

import com.galvavo.alphaagent._main.MainPane;
import com.galvavo.alphaagent._main.dlg.RegisterAuthorisations;
import com.galvavo.alphaagent._main.dlg.RegisterNote;
import com.galvavo.alphaagent.todo.ToDoDataset;
import com.galvavo.libalphasi.Constants;
import com.galvavo.libalphasi.IPropertyCSPConstants;
import com.galvavo.libalphasi._main.data.CurUser;
import com.galvavo.libalphasi._main.data.PropertyData;
import com.galvavo.libsi.util.Tools;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.Point;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

public class ToDoDlg extends JDialog implements Constants, IPropertyCSPConstants, ActionListener, WindowListener
{
	private PropertyData propertyData = PropertyData.getInstance();
	private RegisterNote noteRegister;
	private RegisterGeneral generalRegister;
	private RegisterAuthorisations authorisationsRegister;
	private ToDoDataset dataset;
	private JButton okButton, cancelButton;
	private int result = CANCEL;
	private boolean isNew;
	public final static int OK = 1;
	public final static int CANCEL = 0;

	public ToDoDlg(MainPane startPane, ToDoDataset dataset)
	{
		super(startPane.getMainFrame(), "Aufgabe bearbeiten", true);
		this.dataset = dataset;
		isNew = dataset == null;
		if (isNew) {
			this.dataset = new ToDoDataset();
			this.dataset.lCategory = 1L << propertyData.getPropertyInt("todo", "DefaultCategory", 0);
			this.dataset.ai.setAccess(propertyData.getPropertyBoolean("todo", "DefaultWriteAccess", true) ? (byte)3 : (byte)2);
		}
		addWindowListener(this);
		Container container = getContentPane();
		container.setLayout(new BorderLayout());
		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.setFont(getFont());
		generalRegister = new RegisterGeneral(this.dataset);
		tabbedPane.addTab("Allgemein", generalRegister);
		noteRegister = new RegisterNote();
		tabbedPane.addTab("Anmerkungen", noteRegister);
		authorisationsRegister = new RegisterAuthorisations(this, startPane.getUserData());
		tabbedPane.addTab("Teiln./Rechte", authorisationsRegister);
		authorisationsRegister.setEnableMode(2);
		container.add(tabbedPane, BorderLayout.CENTER);
		Panel buttonGroup = new Panel();
		buttonGroup.setBackground(SystemColor.control);
		buttonGroup.setLayout(new GridLayout(1, 2));
		okButton = new JButton("Ok");
		okButton.addActionListener(this);
		buttonGroup.add(okButton);
		cancelButton = new JButton("Abbrechen");
		cancelButton.addActionListener(this);
		buttonGroup.add(cancelButton);
		container.add(buttonGroup, BorderLayout.SOUTH);
		Dimension screenSize = getToolkit().getScreenSize();
		if (screenSize.width <= 320) {
			setLocation(0, 0);
			setSize(screenSize.width, screenSize.height);
		} else {
			Point location = startPane.getLocation();
			Dimension size = startPane.getSize();
			setLocation(location.x + (size.width-300)/2, 
				location.y + (size.height-200)/2);
			pack();
		}
		setToDoDataset(this.dataset);
	}


	public ToDoDataset getToDoDataset(ToDoDataset ad)
	{
		if (ad == null) ad = new ToDoDataset();
		ad = generalRegister.getToDoDataset(ad);
		ad.strDescription = noteRegister.getNote();
		ad.ai = authorisationsRegister.getAuthorisationInfo(ad.ai);
		if (ad.ai.getAttendees().length == 1) ad.setGroupId(0L);
		else if (ad.getGroupId() == 0L) ad.setGroupId(Tools.getUniqueId());
		return ad;
	}


	public void setToDoDataset(ToDoDataset ad)
	{
		// Tab: Allgemein
		okButton.setEnabled(ad.ai.getAccess() == 3 || ad.lCreatorId == CurUser.getUserId());
		generalRegister.setToDoDataset(ad);
		// Tab: Anmerkungen
		noteRegister.setNote(ad.strDescription);
		// Tab: Teiln./Rechte
		authorisationsRegister.setAuthorisationInfo(ad.ai);
	}


	public int getResult() { return result; }


	@Override
	public void actionPerformed(ActionEvent event)
	{
		if (event.getSource() == okButton) {
			if (!generalRegister.canClose()) {
				if (generalRegister.getError() == RegisterGeneral.ERROR_DATETIME) {
					JOptionPane.showMessageDialog(this,
						"Fehlerhafte Eingabe f\u00fcr Datum oder Zeit.\n"+
						"Bspl. f\u00fcr richtige Datums-Eingabe: 17.06.2006\n"+
						"Bspl. f\u00fcr richtige Zeit-Eingabe: 14:36");
					return;
				} else {
					getToolkit().beep(); return;
				}
			}
			result = OK;
			dispose();
		} else if (event.getSource() == cancelButton) {
			dispose();
		}
	}


	@Override
	public void windowActivated(WindowEvent event) { }
	@Override
	public void windowClosed(WindowEvent event) { }
	@Override
	public void windowClosing(WindowEvent event) { dispose(); }
	@Override
	public void windowDeactivated(WindowEvent event) { }
	@Override
	public void windowDeiconified(WindowEvent event) { }
	@Override
	public void windowIconified(WindowEvent event) { }
	@Override
	public void windowOpened(WindowEvent event) { }
}
