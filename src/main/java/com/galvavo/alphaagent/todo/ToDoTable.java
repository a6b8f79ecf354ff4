package com.galvavo.alphaagent.todo;

import com.galvavo.alphaagent._main.util.JTableEx;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.table.TableModel;

public class ToDoTable extends JTableEx implements MouseListener
{
	private ToDoPanel panel;
	
	public ToDoTable(TableModel tm,ToDoPanel p)
	{
		super(tm);
		
		this.panel = p;
		
		// Listener setzen
	    addMouseListener(this);
	    
	}
	
	
	public void mouseEntered(MouseEvent e)
	{
	}
	
	public void mouseExited(MouseEvent e)
	{
	}
	
	public void mouseReleased(MouseEvent e)
	{
	}
	
	public void mousePressed(MouseEvent e)
	{
	}

	public void mouseClicked(MouseEvent e)
	{
		
		// Clicks with no row selected are ignored unless they are right clicks, which select a row
		// themselves; modifiers are compared with ==, so a click with Shift held matches neither
		// case.
		if (getSelectedRow() < 0 && e.getModifiers() != InputEvent.BUTTON3_MASK)
			return;
		// View-to-model conversion keeps the right entry when the table is sorted; -1 means no
		// selection.
		int nSel = getSelectedRow() < 0 ? -1 : convertRowIndexToModel(getSelectedRow());
			
		// Doppelt geklickt
		if (e.getModifiers()==InputEvent.BUTTON1_MASK  && e.getClickCount()==2)
		{
			panel.handleToDoDlg(nSel);
		}
		
		
		// Kontextmenü anzeigen
		if (e.getModifiers() == InputEvent.BUTTON3_MASK)
		{
			// Assumes a uniform row height, e.g. y=45 with height 16 gives row 2.
			int nRow = e.getY() / this.getRowHeight();
		
			setRowSelectionInterval(nRow,nRow);
		
			// setRowSelectionInterval replaced the selection, so this array holds that single row.
			int[] nSels = getSelectedRows();
		
			for (int i=0;i<nSels.length;i++)
				nSels[i] = convertRowIndexToModel(nSels[i]);
			
					
		
			panel.createContextMenu(e.getX(),e.getY(),nSels);
			
		}			
	}
}
