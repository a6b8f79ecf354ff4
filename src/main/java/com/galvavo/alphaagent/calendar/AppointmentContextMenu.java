package com.galvavo.alphaagent.calendar;

import com.galvavo.alphaagent.AlphaAgent;
import com.galvavo.alphaagent.calendar.appointmentdlg.AppointmentDlg;
import com.galvavo.libalphasi.IPropertyCSPConstants;
import com.galvavo.libalphasi._main.data.PropertyData;
import com.galvavo.libalphasi.calendar.CalData;
import com.galvavo.libalphasi.calendar.CalDataset;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

final class AppointmentContextMenu
		extends JPopupMenu
		implements IPropertyCSPConstants,
				   ActionListener
{
	
	private JMenuItem newCopyItem = new JMenuItem("Neu (als Kopie)");
	private JMenuItem doneItem = new JMenuItem(L.get("ContextMenu.Done"));
	private JMenuItem doneForAllItem = new JMenuItem(L.get("ContextMenu.DoneForAll"));
	private JMenuItem notDoneItem = new JMenuItem(L.get("ContextMenu.NotDone"));
	private JMenuItem notDoneForAllItem = new JMenuItem(L.get("ContextMenu.NotDoneForAll"));
	private JMenuItem deleteItem = new JMenuItem(L.get("ContextMenu.Delete"));
	private JCheckBoxMenuItem[] categoryItems = new JCheckBoxMenuItem[64];
	private JMenuItem descriptionItem = new JMenuItem(L.get("ContextMenu.Description"));
	CalendarPanel calendarPanel;
	private PropertyData propertyData = PropertyData.getInstance();
	CalData calData;
	private CalDataset calDataset = null;
	private long elementId = -1L;
	

	public AppointmentContextMenu(JComponent parent, CalendarPanel rpCalendar, int nX, int nY, long id)
	{
		JPopupMenu popup = new JPopupMenu();
		JMenu mCategory;
		
		calendarPanel = rpCalendar;
		calData = rpCalendar.vCD;
		elementId = id;
		calDataset = calData.cdElementWidhId(id);
		boolean fCanModify = calDataset.canModify();
		newCopyItem.addActionListener(this);
		popup.add(newCopyItem);
		
		popup.addSeparator();
		
		doneItem.setEnabled(!calDataset.fDone && fCanModify);
		doneItem.addActionListener(this);
		popup.add(doneItem);
		if (calDataset.getGroupId() != 0) {
			doneForAllItem.setEnabled(!calDataset.fDone && fCanModify);
			doneForAllItem.addActionListener(this);
			popup.add(doneForAllItem);
		}
		notDoneItem.setEnabled(calDataset.fDone && fCanModify);
		notDoneItem.addActionListener(this);
		popup.add(notDoneItem);
		if (calDataset.getGroupId() != 0) {
			notDoneForAllItem.setEnabled(calDataset.fDone && fCanModify);
			notDoneForAllItem.addActionListener(this);
			popup.add(notDoneForAllItem);
		}
		
		popup.addSeparator();
		
		mCategory = new JMenu("Kategorie...");
		mCategory.addActionListener(this);
		mCategory.setEnabled(fCanModify);
		for (int i=1; i<=8; i++) {
			String strN = (i > 9 ? "" + i : "0" + i);
			
			categoryItems[i-1] = new JCheckBoxMenuItem(propertyData.getProperty("calendar", "CategoryName" + strN, "Kategorie " + strN));
			categoryItems[i-1].addActionListener(this);
			if ((i-1) == calDataset.nCategory) {
				categoryItems[i-1].setSelected(true);
			}
			mCategory.add(categoryItems[i-1]);
		}
		JMenu mN = new JMenu("mehr");
		for (int i=9; i<=36; i++) {
			String strN = (i > 9 ? "" + i : "0" + i);
			
			categoryItems[i-1] = new JCheckBoxMenuItem(propertyData.getProperty("calendar", "CategoryName" + strN, "Kategorie " + strN));
			categoryItems[i-1].addActionListener(this);
			if ((i-1) == calDataset.nCategory) {
				categoryItems[i-1].setSelected(true);
			}
			mN.add(categoryItems[i-1]);
		}
		mCategory.add(mN);
		JMenu mNN = new JMenu("mehr");
		for (int i=37; i<=64; i++) {
			String strN = (i > 9 ? "" + i : "0" + i);
			
			categoryItems[i-1] = new JCheckBoxMenuItem(propertyData.getProperty("calendar", "CategoryName" + strN, "Kategorie " + strN));
			categoryItems[i-1].addActionListener(this);
			if ((i-1) == calDataset.nCategory) {
				categoryItems[i-1].setSelected(true);
			}
			mNN.add(categoryItems[i-1]);
		}
		mN.add(mNN);
		mCategory.add(mN);
		popup.add(mCategory);
		
		descriptionItem.addActionListener(this);
		popup.add(descriptionItem);
		
		popup.addSeparator();
		
		deleteItem.addActionListener(this);
		deleteItem.setEnabled(fCanModify);
		popup.add(deleteItem);
		
		parent.add(popup);
		popup.show(parent, nX, nY);
	}
	

	public final void actionPerformed(ActionEvent e)
	{
		if (e.getSource() == newCopyItem) {
			calendarPanel.actNewFromCopy(elementId);
			return;
		}
		if (e.getSource() == doneItem || e.getSource() == notDoneItem) {
			if (e.getSource() == doneItem) {
				calDataset.fDone = true;
			} else {
				calDataset.fDone = false;
			}
			calData.updateDone(calDataset);
			calendarPanel.repaint();
			return;
		}
		if (e.getSource() == doneForAllItem || e.getSource() == notDoneForAllItem) {
			if (e.getSource() == doneForAllItem) {
				calDataset.fDone = true;
			} else {
				calDataset.fDone = false;
			}
			calData.update(calDataset, true);
			calendarPanel.repaint();
			return;
		}
		if (e.getSource() == deleteItem) {
			calendarPanel.actDelete(elementId);
			return;
		}
		if (e.getSource() == descriptionItem) {
			AppointmentDlg dlg = new AppointmentDlg(AlphaAgent.getMainPane(), calendarPanel, calData, calDataset.dtS);
			dlg.addDialogCloseListener(new AppointmentDialogCloseListener(this));
			dlg.setCalDatasetToRegisters(calDataset);
			try {
				SwingUtilities.invokeLater(new ShowNoteTabTask(this, dlg));
			}
			catch (Exception excp) { excp.printStackTrace(); }
		}
		
		for (int i=0; i<64; i++) {
			if (e.getSource() == categoryItems[i]) {
				calDataset.nCategory = i;
				calendarPanel.repaint();
				calendarPanel.actCategory(elementId);
				return;
			}
		}
	}
}
