/*
 * A Swing panel lists every user in a sortable, filterable table backed by a UserTableModel over
 * the main pane's user data. The constructor wires the model, table, row sorter and row filter,
 * then queues column setup on the event thread. userAdminDlg, actNew and actDel open confirmation
 * or UserDlg dialogs, write the outcome through the table model, and fire a data change so the
 * sorter and table refresh. Deletion only marks and renames a user instead of erasing the record.
 */
package com.galvavo.alphaagent.admin.user;

import com.galvavo.alphaagent._main.MainPane;
import com.galvavo.alphaagent._main.data.LicenceData;
import com.galvavo.alphaagent.admin.user.userdlg.UserDlg;
import com.galvavo.lib.swing.FilterConstants;
import com.galvavo.lib.swing.FilteredTableModel;
import com.galvavo.libalphasi.IAlphaConstants;
import com.galvavo.libalphasi.IPropertyCSPConstants;
import com.galvavo.libalphasi._main.data.CurUser;
import com.galvavo.libalphasi._main.data.PropertyData;
import com.galvavo.libalphasi._main.data.UserDataset;

import java.awt.BorderLayout;
import java.awt.SystemColor;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.RowFilter;
import javax.swing.SwingUtilities;
import javax.swing.table.TableRowSorter;

/**
 * Stellt alle Benutzer zur Ansicht bzw. Bearbeitung zur Verfügung.
 *	 <br>Attribute: 
 *		<br>'userTable', 'tableModel', 'tableFiltererModel', 'mainPane',
 *		 'rowSorter', 'propertyData', 'scrollPane'
 *	 <br>Methoden:
 *		<br>'RegisterUser', 'setRowFilters', 'getUserTableModel', 'setBounds',
 *		 'userAdminDlg', 'actNew', 'actDel', 'setRowFilter'
 */
public class RegisterUser extends JPanel implements FilterConstants, IAlphaConstants,
		IPropertyCSPConstants {

	UserTable userTable;
	
	private UserTableModel tableModel; 
	public FilteredTableModel tableFiltererModel;
	
	private MainPane mainPane;
	/**
	 * Created in the constructor and shared by setRowFilter, so filters can only be set after
	 * construction has reached that point.
	 */
	private TableRowSorter rowSorter;
	private PropertyData propertyData = PropertyData.getInstance();
	
	JScrollPane scrollPane;

	/**
	 * Konstruktor.
	 * @param mainPane - Referenz auf Hauptfenster
	 * 			
	 */

	public RegisterUser(MainPane mainPane) {
		super(new BorderLayout());
		this.mainPane = mainPane;
		setBackground(SystemColor.control);
		tableModel = new UserTableModel(mainPane.getUserData());
		userTable = new UserTable(tableModel, this);
		
		userTable.getTableHeader().setToolTipText("Klick zum Sortieren");
		// The sorter wraps the same tableModel instance the table shows, so model events re-sort
		// and re-filter the view.
		rowSorter = new TableRowSorter<>(userTable.getModel());
		rowSorter.setSortsOnUpdates(true); // Bei jeder Veränderung neu sortieren
		userTable.setRowSorter(rowSorter);
		
		// Must run after the sorter exists, because setRowFilter writes to rowSorter.
		setRowFilters();
		
		scrollPane = new JScrollPane(userTable);
		add(scrollPane, BorderLayout.CENTER);
		
		try {
	          // Column setup is queued on the event thread, so it runs after this constructor has
	          // returned.
	          SwingUtilities.invokeLater(new InitColumnsTask(this));
	    } catch (Exception exception) {
	          exception.printStackTrace();
	    }
} // RegisterUser(.)

	public void setRowFilters() {
		// When the property is absent the default is true, so deactivated users stay visible.
		boolean showDeactivatedUsers = propertyData.getPropertyBoolean(
				"authority", "ShowDeactivatedUsers", true);
		setRowFilter(new UserRowFilter(showDeactivatedUsers));
	}
	
	public UserTableModel getUserTableModel() {
		return tableModel;
	}

	public void setBounds (int x, int y, int w, int h) {
		super.setBounds(x, y, w, h);
		try {
	          // Every bounds change queues another column resize, so column widths follow the
	          // panel size.
	          SwingUtilities.invokeLater(new ResizeColumnsTask(this));  
	    } catch (Exception exception) {
	          exception.printStackTrace();
	    }
	} // setBounds(int x, int y, int w, int h) 
	

	public void userAdminDlg(int row) {
		// A negative row, such as when nothing is selected, is ignored.
		if (row < 0) return;
        UserDataset admDt = tableModel.getUserDatasetFromId(
        		userTable.getUIdFromRow(row));
        UserDlg dlg = new UserDlg(mainPane.getMainFrame(), admDt);
        dlg.setVisible(true);        //hier erfolgt die Abarbeitung
        // Any result other than OK rereads all users from the data source instead of applying the
        // dialog's dataset.
        if (dlg.getResult() != UserDlg.OK) {
        	tableModel.readAll();
        	return;
        }
        admDt = dlg.getAdminDataset();
        tableModel.update(admDt);
        // Firing a full data change makes the sorter re-sort and re-filter the edited row.
        tableModel.fireTableDataChanged();
        userTable.repaint();
	} // userAdminDlg(.).

	public void actNew() {
		// Compares against the licence limit; with a maximum of 10 and 10 active users, creation
		// is refused.
		if (tableModel.getActiveUsers() >= 
			LicenceData.getInstance().getMaxNumUsers()) {
			JOptionPane.showMessageDialog(this,
				"Die maximal erlaubte Anzahl von Benutzern Ihrer Lizenz ist" +
				" bereits erreicht.");
			return;
		}
	    int maxNumSubUsers = CurUser.getUserDataset().getMaxNumSubUsers(); 
	    // A sub-user allowance of 1 or less stops creation; an allowance of 2 lets it continue.
	    if (1 >= maxNumSubUsers){
	      	JOptionPane.showMessageDialog(this,
		           "Die Ihnen vom Administrator zugeteilte Anzahl von Benutzern"+
	               " ist bereits erreicht.");
	           return;
	        }
	    	UserDlg dlg = new UserDlg(mainPane.getMainFrame(), null);        
	        dlg.setVisible(true);               //hier passiert die Arbeit...
	        if (dlg.getResult() != UserDlg.OK) {
	        	return;
	        }
	        
	        UserDataset admDt = dlg.getAdminDataset();
	        // The insert runs without the check flag only when the current user is the guest.
	        boolean chkTry = CurUser.getUserId() != GAST_ID;
	        
	        long registerId = tableModel.insert(admDt, chkTry);
	        
	        // A negative id signals failure, and its negation is the code passed to getResultInfo;
	        // for example -3 looks up code 3. Only the text "username is used" is replaced by a
	        // German message.
	        if (registerId < 0) {
	          String resultInfo = tableModel.getResultInfo(-registerId);
	          if (resultInfo.equals("username is used"))
	        	  resultInfo = "Der Username ist leider schon vergeben!";
	        JOptionPane.showMessageDialog(this, resultInfo);    //Misserfolg
	        	return;
	        }
	        tableModel.fireTableDataChanged();
	        userTable.repaint();   //TableView hat sich verändert!
	        userTable.setModel(tableModel);
	} // actNew().
	
	public void actDel() {

		int row = userTable.getSelectedRow();
	        if (row < 0) {
	          getToolkit().beep();
	          return;
	        }
	        // Zeile der Ansicht in Zeile des Models umrechnen (Sortierung/Filter)
	        row = userTable.convertRowIndexToModel(row);
	        UserDataset admDt = tableModel.getUserDatasetFromId(
	        		userTable.getUIdFromRow(row));
	        // The admin and guest accounts can never be deleted.
	        if (admDt.lUserId == ADMIN_ID) {
	  		   JOptionPane.showMessageDialog(this, "Benutzer \"Admin\""
	  				   + " kann nicht gelöscht werden!", "Fehler!",
	  				     JOptionPane.ERROR_MESSAGE);
	   		 return;
	        }
	        if (admDt.lUserId == GAST_ID) {
	   		   JOptionPane.showMessageDialog(this, "Benutzer \"Gast\""
	  					 + " kann nicht gelöscht werden!", "Fehler!",
	  				     JOptionPane.ERROR_MESSAGE);
	   		 return;
	        }
	        String text = "Benutzer \"" + admDt.strUser + "\" löschen?";
	        if (JOptionPane.showConfirmDialog(this, text,
	          "Achtung!",JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
	          return;
	        // The deletion is soft: the dataset is flagged and its name gets a "_" prefix capped
	        // at 20 characters, so a 20-character name loses its last character. update stores
	        // this change before remove is called.
	        admDt.fDeleted = true;    //Dataset wird in Table markiert!
	        admDt.strUser = "_"+admDt.strUser;
	        if (admDt.strUser.length()>20) 
	        	admDt.strUser = admDt.strUser.substring(0, 20);
	        tableModel.update(admDt);
	        tableModel.remove(admDt);

	        tableModel.fireTableDataChanged();
	        userTable.repaint();   //TableView hat sich verändert!
	} // actDel().

	/**
	 * Stellt einen Settable für den RowFilter zur Verfügung.
	 * @param rowFilter
	 */
    public void setRowFilter(RowFilter rowFilter) {
    	// Replaces whatever filter the shared sorter had before.
    	rowSorter.setRowFilter(rowFilter);
    } // setRowFilter(rowFilter).
} // class RegisterUser.
