package com.galvavo.alphaagent.admin.user;

import com.galvavo.alphaagent._main.data.LicenceData;
import com.galvavo.libalphasi.IAlphaConstants;
import com.galvavo.libalphasi._main.data.UserData;
import com.galvavo.libalphasi._main.data.UserDataset;

import javax.swing.table.AbstractTableModel;

/**
 * Model für die Haupttabelle.
 *	 <br>Attribute: 'columnNames', 'userData'
 *	 <br>Methoden:
 *		<br>'UserTableModel', 'getColumnCount', 'getRowCount', 'getAdminString',
 *		 'getUserDatasetFromId', 'insert', 'readAll', 'update', 'remove',
 *		 'getResultInfo', 'getActiveUsers', 'getValueAt',
 *		 'getColumnName', 'getColumnClass', 'isCellEditable', 'setValueAt'.
 */

public class UserTableModel extends AbstractTableModel implements IAlphaConstants {

	private static String [] columnNames = {
		"Aktiv","UserId", "Admin (Id)", "User", "Zugang bis", 
		"Nachname", "Vorname", "E-Mail", "Anmerkungen", "Anmeldungen",
		"Letzte Anm.", "Erste Anm."};
	
	private UserData userData;

	public UserTableModel(UserData userData) {
        this.userData = userData;

    } // UserTableModel(UserData userData).

	public boolean isCellEditable(int row, int col) {
		if (col != 0
				|| userData.udElementAt(row).lUserId == ADMIN_ID
				|| (getActiveUsers() >= LicenceData.getInstance().getMaxNumUsers()
					&& !((Boolean)getValueAt(row, col)).booleanValue()))
				return false;	// only "active" (on/off) may be edited
						// but "Admin" may never be deactivated
		else
			return true;
    } // isCellEditable(.).

	public int getColumnCount() {
       	return columnNames.length;
   	} // getColumnCount().

   	public int getRowCount() {
   		return userData.size();
   	} // getRowCount().

	public String getAdminString(long userId) {
     	return userData.getAdminString(userId);
    } // getAdminString(long lUserId).
	
	public UserDataset getUserDatasetFromId(long userId) {
		return userData.getUserDatasetFromId(userId);
	} // getUserDatasetFromId(long id).
	
	public long insert(UserDataset admDt, boolean chkTry) {
		return userData.insert(admDt, chkTry);
	} // insert(UserDataset admDt, boolean chkTry).
	
	public void readAll() {
		userData.readAll();
		
	} // readAll().
	
	public void update(UserDataset modifyDs) {
		userData.update(modifyDs);
	} // update(UserDataset modifyDs).

	public void remove(UserDataset removeDs) {
		userData.remove(removeDs);
	} // void remove(UserDataset removeDs).

	public String getResultInfo(long code) {
		return userData.getResultInfo(code);
	} // getResultInfo(long code).
	
	public int getActiveUsers() {
		return userData.getActiveUsers();
	} // getActiveUsers().

    public Object getValueAt(int row, int col) {
        UserDataset userDataset = userData.getUserDataset(row);            
        Object value = userDataset.getColumnValue(col);
		if (col == 2) { //"Admin (UserId)"
			long lUserId = ((Long)value).longValue();
			if (lUserId == 0)
				return "System (0)";
			else
				return userData.getAdminString(lUserId);
		}
		return value;
   	} // getValueAt(int row, int col)
    
    public String getColumnName(int column) {
        return columnNames[column];

    } // getColumnName(int column).

    
    public Class getColumnClass(int colIndex) 
    {
    	//wird in TableRowSorter unbedingt zum Sortieren nach "Wert" 
    	//benötigt
		if (colIndex == 2) //"Admin (UserId)"
			return String.class;

		return getValueAt(0, colIndex).getClass();

    } // getColumnClass(.).

	public void setValueAt(Object value, int row, int column)
    {
    	userData.setValueAt(value, row, column);
    	fireTableCellUpdated(row, column);
    	fireTableDataChanged();
    } // setValueAt(Object value, int row, int column)

} // class UserTableModel.
