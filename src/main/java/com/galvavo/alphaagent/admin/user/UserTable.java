package com.galvavo.alphaagent.admin.user;

import com.galvavo.alphaagent._main.util.JTableEx;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.table.TableModel;

/**
 * Tabelle für die Benutzer.
 *	 <br>Attribute: 'registerUser'
 *	 <br>Methoden:
 *		<br>'UserTable', 'mouseClicked', 'mouseEntered', 'mouseExited',
 *		 'mousePressed', 'mouseReleased', 'getUIdFromRow', 'getSelectedUIds'.
 *
 */
public class UserTable extends JTableEx implements MouseListener {
	private RegisterUser registerUser;
	
	/**
	 * Konstruktor.
	 * @param tableModel
	 * @param registerUser
	 */

	public UserTable (TableModel tableModel, RegisterUser registerUser) {
		super(tableModel);
		this.registerUser = registerUser;
		addMouseListener(this);

	} // UserTable(.).

	public void mouseClicked(MouseEvent evt) {
        if (evt.getClickCount()==1) {
        	repaint();
        }
        if (evt.getClickCount()==2) {
        	int row = getRowSorter().convertRowIndexToModel(getSelectedRow());
        	registerUser.userAdminDlg(row);
        }
	} // mouseClicked(MouseEvent evt)
	
	public void mouseEntered(MouseEvent evt) {
	} // mouseEntered(MouseEvent evt)
	
	public void mouseExited(MouseEvent evt) {
	} // mouseExited(MouseEvent evt)

	public void mousePressed(MouseEvent evt) {
	} // mousePressed(MouseEvent evt)
	
	public void mouseReleased(MouseEvent evt) {
	} // mouseReleased(MouseEvent evt)

	public long getUIdFromRow(int row) {
    	String str = (String) getModel().getValueAt(row, 1);
    	return Long.parseLong(str);
	} // getUIdFromRow(int row)
	
	public long[] getSelectedUIds() {
		long[] ids = new long[getSelectedRows().length];
		for (int i=0; i<ids.length; i++) {
    	ids[i] = getUIdFromRow(convertRowIndexToModel(getSelectedRows()[i]));
		}
    	return ids;
	} // getSelectedUIds().
} // class UserTable.
