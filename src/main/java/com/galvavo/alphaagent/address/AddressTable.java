package com.galvavo.alphaagent.address;

import com.galvavo.alphaagent._main.util.JTableEx;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.table.TableModel;

/**
 * Main Table for the Addresses.
 *
 */
public class AddressTable extends JTableEx implements MouseListener
{
	private AddressPanel addressPanel = null;

	public AddressTable( TableModel model, AddressPanel addressPanel )
	{
		super( model );
		
		this.addressPanel = addressPanel;
		addMouseListener( this );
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
		int row;
		if(e.getClickCount()==2)	// Double Click -> Handle Dialog
		{
			if( (row=getSelectedRow()) >= 0 )
			{
				int modelRow = convertRowIndexToModel(row);
				addressPanel.handleAddrDlg( modelRow );
			}
		}
		if(e.getModifiers()==InputEvent.BUTTON3_MASK)
		{
			row = e.getY() / getRowHeight();
			if( row < getRowCount() )
			{
				setRowSelectionInterval( row, row );

				int modelRow = convertRowIndexToModel(row);
				addressPanel.createContextMenu( e.getX(), e.getY(), modelRow );
			}
		}
	}
}
