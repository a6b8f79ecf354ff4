/*
 * Builds the administration view as a tabbed pane of user, group and licence registers, plus
 * maintenance and server-state registers that are shown only to the admin user. It acts as the
 * ActionListener for the toolbar items AdminPlugin adds: New, Delete and Refresh go to whichever
 * register tab is selected, and the options command opens the settings dialog. It also handles
 * search events from the plugin's caption panel. The insert, update, delete, readAll and getOne
 * methods serve AdminPlugin.processPassData by turning String arrays into UserData operations. A
 * static flag records whether the panel is between activate and deactivate.
 */
package com.galvavo.alphaagent.admin;

import com.galvavo.alphaagent._main.MainPane;
import com.galvavo.alphaagent._main.data.LicenceData;
import com.galvavo.alphaagent.admin.group.RegisterGroup;
import com.galvavo.alphaagent.admin.licence.RegisterLicence;
import com.galvavo.alphaagent.admin.maintenance.RegisterMaintenance;
import com.galvavo.alphaagent.admin.optionsdlg.OptionsDlg;
import com.galvavo.alphaagent.admin.serverstate.RegisterServerState;
import com.galvavo.alphaagent.admin.user.RegisterUser;
import com.galvavo.alphaagent.admin.user.UserRowFilter;
import com.galvavo.libalphasi.Constants;
import com.galvavo.libalphasi.IPropertyCSPConstants;
import com.galvavo.libalphasi._main.data.CurUser;
import com.galvavo.libalphasi._main.data.PassDataset;
import com.galvavo.libalphasi._main.data.PropertyData;
import com.galvavo.libalphasi._main.data.UserData;
import com.galvavo.libalphasi._main.data.UserDataset;
import com.galvavo.libalphasi._main.event.AlphaEvent;
import com.galvavo.libalphasi._main.event.IAlphaEventListener;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

public class AdminPanel extends JPanel implements Constants, IPropertyCSPConstants, IAlphaEventListener, ActionListener {

	public static final boolean TESTDATA		= true;
	
	public static final String REG_USER		= "Benutzer";
	public static final String REG_GROUP		= "Gruppen";
	public static final String REG_LICENCE		= "Lizenzen";
	public static final String REG_MAINTENANCE	= "Wartung";
	public static final String REG_SERVERSTATE	= "Serverstatus";
	
	private PropertyData propertyData = PropertyData.getInstance();
	
	MainPane mainPane;
	private UserData userData;
	
	JTabbedPane tabbedPane;
	RegisterUser userRegister;
	private RegisterGroup groupRegister;
	private RegisterLicence licenceRegister;
	private RegisterMaintenance maintenanceRegister;
	private RegisterServerState serverStateRegister;
	
	private boolean firstRun = true;
	/**
	 * Static, so the flag is shared by every AdminPanel instance and can be read through isActive
	 * without a reference.
	 */
	private static boolean active = false;

	
	/**
	 * Must be constructed after the parent's caption panel exists, because the last step registers
	 * this panel as that panel's event listener; AdminPlugin.startup creates the caption panel
	 * first.
	 */
	public AdminPanel(MainPane mp, AdminPlugin parent) {
		super(new BorderLayout());
		
		mainPane = mp;
		// Loads the "authority" property group, which the later reads of ShowDeactivatedUsers use.
		PropertyData.getInstance().readAll("authority");
		
		// Create a JTabbedPane
		tabbedPane = new JTabbedPane();
		tabbedPane.addChangeListener(new TabChangeListener(this, parent));
		
		userRegister = new RegisterUser(mainPane);
		tabbedPane.addTab(REG_USER, userRegister);
		groupRegister = new RegisterGroup(mainPane);
		tabbedPane.addTab(REG_GROUP, groupRegister);
		licenceRegister = new RegisterLicence();
		tabbedPane.addTab(REG_LICENCE, licenceRegister);
		// The maintenance and server-state registers are always constructed but are added as tabs
		// only when the current user id equals ADMIN_ID. For other users they can never be the
		// selected component, so the refresh branch in actionPerformed cannot run.
		maintenanceRegister = new RegisterMaintenance(mainPane);
		if (CurUser.getUserId() == ADMIN_ID) {
			tabbedPane.addTab(REG_MAINTENANCE, maintenanceRegister);
		}
		
		serverStateRegister = new RegisterServerState(mainPane);
		if (CurUser.getUserId() == ADMIN_ID) {
			tabbedPane.addTab(REG_SERVERSTATE, serverStateRegister);
		}
		
		add(tabbedPane, BorderLayout.CENTER);

		userData = UserData.getInstance();
		
		parent.getCaptionPanel().addAlphaEventListener(this);
	}






	public void activate() {
	
		active = true;
		// The test is strictly greater: 12 active users against a maximum of 10 queues the
		// warning, but exactly 10 does not. invokeLater posts UserLimitWarning to the event
		// dispatch thread instead of showing it during activation.
		if (UserData.getInstance().getActiveUsers() > LicenceData.getInstance().getMaxNumUsers()) {
			try {
				SwingUtilities.invokeLater(new UserLimitWarning(this));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if (firstRun) {
			firstRun = false;
		}
	
	}
	
	public void deactivate() {
		active = false;
	}
	
	public static boolean isActive() {
		return active;
	}
	
	
	
	
	
	/**
	 * Commands are checked against the selected tab, so one New or Delete toolbar item acts on
	 * users or groups depending on which register is showing. On the licence tab these commands do
	 * nothing.
	 */
	public void actionPerformed(ActionEvent ae) {
	
		if (tabbedPane.getSelectedComponent() == userRegister) {
			if (ae.getActionCommand().equals(L.get("AdminPlugin.New"))) {
				userRegister.actNew();
			}
			// Must match the literal that AdminPlugin registers as the delete toolbar command.
			if (ae.getActionCommand().equals("Löschen")) {
				userRegister.actDel();
			}
		}
	
		if (tabbedPane.getSelectedComponent() == groupRegister) {
			if (ae.getActionCommand().equals(L.get("AdminPlugin.New"))) {
				groupRegister.actNew();
			}
			if (ae.getActionCommand().equals("Löschen")) {
				groupRegister.actDel();
			}
		}
		
		if (tabbedPane.getSelectedComponent() == serverStateRegister) {
			if (ae.getActionCommand().equals(L.get("AdminPlugin.Refresh"))) {
				serverStateRegister.refresh();
			}
		}
		
		// Runs whatever tab is selected. Both constants hold the same string, so either comparison
		// matches a command from either source.
		if (ae.getActionCommand().equals(AdminPlugin.MI_OPTION_ADMIN) || ae.getActionCommand().equals(AdminPlugin.TI_OPTIONS)) {
			
			boolean oldShowDeactivatedUsers;

			// The default is true when the property is unset. The value is read before the dialog
			// is shown and compared after setVisible returns, and the filters and models are
			// refreshed only if the setting changed.
			oldShowDeactivatedUsers = propertyData.getPropertyBoolean("authority", "ShowDeactivatedUsers", true );
			OptionsDlg dlg = new OptionsDlg(mainPane); 
			dlg.setVisible(true);
			if (oldShowDeactivatedUsers != propertyData.getPropertyBoolean("authority", "ShowDeactivatedUsers", true )) {
				userRegister.setRowFilters();
				userRegister.getUserTableModel().fireTableDataChanged();
				// tableFiltererModel may be null, so it is notified only when present.
				if (userRegister.tableFiltererModel != null) userRegister.tableFiltererModel.fireTableDataChanged();
			}
			
		}

	} // actionPerformed ()
	
	
	
	
	
	/**
	 * Listener for data passing. ProcessPassData
	 */
	public int insert(PassDataset pds) {
		
		// A UserDataset payload is rejected with -1. Any other payload is cast to String[] and
		// must hold id, user name and last name at indices 0 to 2; otherwise the cast, the Long
		// parse or the index access throws.
		if (pds.object instanceof UserDataset) {
			return -1;
		}
		String[] strings = (String[])pds.object;
		UserDataset newUD = new UserDataset();
		newUD.lUserId = Long.parseLong(strings[0]);
		newUD.strUser = strings[1];
		newUD.strLastName = strings[2];
		
		// The result of UserData.insert is narrowed to int for the pass-data reply.
		return (int)userData.insert(newUD);
		
	} // insert ()	
	
	
	
	
	
	public int update(PassDataset pds) {
		
		if (pds.object instanceof UserDataset) {
			return -1;
		}
		// Uses the same array layout as insert, and returns the result of userData.update
		// unchanged.
		String[] strings = (String[])pds.object;		
		UserDataset ud = new UserDataset();
		ud.lUserId = Long.parseLong(strings[0]);
		ud.strUser = strings[1];
		ud.strLastName = strings[2];
		
		return userData.update(ud);
		
	} // update ()	
	
	
	
	public void delete(PassDataset pds) {
		
		int i;

		if (pds.object instanceof UserDataset) {
			return;
		}
		// Searches the users linearly by id. If no user matches, the loop ends with i equal to
		// size and the method returns silently; for example, id 7 missing among 3 users leaves i =
		// 3.
		String[] strings = (String[])pds.object;		
		long id = Long.parseLong(strings[0]);
		for (i = 0; i < userData.size(); i++) {
			if ((userData.udElementAt(i)).lUserId == id) {
				break;
			}
		}
		if (i == userData.size()) {
			return;
		}
		userData.delete(userData.udElementAt(i));
		
	} // delete ()
	
	
	
	
	
	public int readAll(PassDataset pds) {
		
		// Otherwise it reloads all users and returns the new count.
		if (pds.object instanceof UserDataset) {
			return -1;
		}
		
		int i;
		userData.readAll();
		i = userData.size();
		
		return i;
		
	} // readAll ()
	
	
	
	
	
	public Object getOne(PassDataset pds) {
		
		int i;

		if (pds.object instanceof UserDataset) {
			return null;
		}
		String[] strings = (String[])pds.object;		
		long id = Long.parseLong(strings[0]);
		for (i = 0; i < userData.size(); i++) {
			if ((userData.udElementAt(i)).lUserId == id) {
				break;
			}
		}
		if (i == userData.size()) {
			return null;
		}
		// Returns a one-element array holding the matched user's last name, and null when there is
		// no match or the payload is a UserDataset.
		String[] sRet = new String[1];
		sRet[0] = (userData.udElementAt(i)).strLastName;
		return ((Object)sRet);
		
	} // getOne ()
	
	
	
	
	
	/**
	 * Receives AlphaEvents from the caption panel.
	 */
	public boolean performAlphaEvent(AlphaEvent e) {
		
		// Only SEARCH events while the user tab is selected are consumed and return true; every
		// other event returns false.
		if (e.getAction() == AlphaEvent.SEARCH) {
			
			if (tabbedPane.getSelectedComponent() == userRegister) {
			
				String likeString = (String)e.getObject();
				
				boolean oldShowDeactivatedUsers = propertyData.getPropertyBoolean("authority", "ShowDeactivatedUsers", true );
				// Combines the search text with the current ShowDeactivatedUsers setting, so a
				// search keeps deactivated users hidden or shown as configured.
				userRegister.setRowFilter(new UserRowFilter(likeString,oldShowDeactivatedUsers));
				
				return true;
			}
		}
		
		return false;
		
	} // performAlphaEvent ()
	
} // Class AdminPanel
