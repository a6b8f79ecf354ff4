/*
 * Plugs the admin view into the main application. startup builds a caption panel and the
 * AdminPanel, registers the symbol and folder entries, and loads the toolbar icons. activate and
 * deactivate add and remove the New, Delete and Options toolbar items with AdminPanel as their
 * listener. processPassData dispatches data requests to AdminPanel or UserData. startup must run
 * before activate, getCaptionPanel or processPassData, because those use fields it sets.
 */
package com.galvavo.alphaagent.admin;

import com.galvavo.alphaagent._main.CaptionPanel;
import com.galvavo.alphaagent._main.MainPane;
import com.galvavo.alphaagent._main.folder.FolderItem;
import com.galvavo.alphaagent._main.folder.FolderPanel;
import com.galvavo.lib.application.alphaagent.IFolderConstants;
import com.galvavo.libalphasi.IAlphaAgentPlugin;
import com.galvavo.libalphasi.IAlphaConstants;
import com.galvavo.libalphasi._main.data.IPassDataListener;
import com.galvavo.libalphasi._main.data.PassDataset;
import com.galvavo.libalphasi._main.data.UserData;

import java.awt.BorderLayout;
import java.awt.Color;
import java.net.URL;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JRootPane;

public class AdminPlugin extends JPanel implements IFolderConstants, IAlphaAgentPlugin, IAlphaConstants, IPassDataListener {

	public static final String MENUVIEWNAME = "Admin";
	public static final String TI_OPTIONS = "Einstellungen";
	public static final String MI_OPTION_ADMIN = "Einstellungen";
	/**
	 * Computed once when the class is loaded.
	 */
	public static final String TI_REFRESH = L.get("AdminPlugin.Refresh");
	
	private final static Logger log = Logger.getLogger(AdminPlugin.class.getName());
	
	private MainPane mainPane;
	private AdminPanel adminPanel;
	private CaptionPanel captionPanel;
	
	private String baseUrl = null;
	
	private ImageIcon newIcon;
	private ImageIcon deleteIcon;
	private ImageIcon optionsIcon;
	
	/**
	 * A static cache shared by all instances and created lazily on first request.
	 */
	private static ImageIcon folderIcon = null;




	public AdminPlugin() {
		super(new BorderLayout());
	}

	@Override
	public void initPlugin(String sPluginURL, String pluginID) {
	}

	@Override
	public String getMenuViewName() {
		return MENUVIEWNAME;
	}

	@Override
	public JPanel getPluginPanel() {
		return this;
	}

	@Override
	public Icon getFolderIcon() {
		
		// If the URL or icon cannot be built, the exception is logged and folderIcon stays null,
		// so the next call tries again. Before startup sets baseUrl, the URL string begins with
		// "null".
		if (folderIcon == null)
			try {
				folderIcon = new ImageIcon(new URL(baseUrl + "/images/24x24/admin.png"));
			} catch (Exception e) {
				log.finest("ERROR: " + e);
				e.printStackTrace();
			}
		return folderIcon;
	}

	@Override
	public JPanel getOverviewPanel() {
		return null;
	}

	@Override
	public void startup(JRootPane mainPane, String baseUrl) {
		
		this.mainPane = (MainPane)mainPane;
		this.baseUrl = baseUrl;
		
		setBackground(new Color(232, 232, 232));

		// The caption panel must exist before AdminPanel is constructed, because AdminPanel's
		// constructor registers itself on it through getCaptionPanel.
		captionPanel = new CaptionPanel(MENUVIEWNAME);
		add(captionPanel, BorderLayout.NORTH);

		adminPanel = new AdminPanel(this.mainPane, this);
		add(adminPanel, BorderLayout.CENTER);
		
		URL url = null; 
		
		// All icon URLs share one try block, so a failure on one leaves that icon and every later
		// one null.
		try {
			url = new URL(baseUrl + "images/24x24/admin.png");
			newIcon = new ImageIcon(new URL(this.mainPane.getBaseURL() + "/images/32x32/new.png"));
			deleteIcon = new ImageIcon(new URL(this.mainPane.getBaseURL() + "/images/32x32/delete.png"));
			optionsIcon = new ImageIcon(new URL(this.mainPane.getBaseURL() + "/images/32x32/options.png"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		this.mainPane.addSymbolItem(new ImageIcon(url), MENUVIEWNAME, null);

		this.mainPane.addFolderItem(null, new FolderItem(MENUVIEWNAME, 6L), 
					FolderPanel.EXPANDED, null, false);
	}

	@Override
	public void shutdown() {
	}

	@Override
	public void activate() {

		// AdminPanel is the listener for each item. The command strings passed here are the ones
		// AdminPanel.actionPerformed compares against.
		mainPane.addToolbarItem(L.get("AdminPlugin.New"), newIcon, "Neuen User anlegen", adminPanel, false);
		mainPane.addToolbarItem("Löschen", deleteIcon, "User löschen", adminPanel, false);
		
		mainPane.addToolBarSeparator(16, 8);

		mainPane.addToolbarItem(TI_OPTIONS, optionsIcon, "Einstellungen", adminPanel, true);
		
		adminPanel.activate();
	}

	@Override
	public void deactivate() {
		// Removes the items by the same command strings, in the reverse of the order in which
		// activate added them.
		adminPanel.deactivate();
		mainPane.removeToolbarItem(TI_OPTIONS);
		mainPane.removeToolBarSeparator();
		mainPane.removeToolbarItem("Löschen");
		mainPane.removeToolbarItem(L.get("AdminPlugin.New"));
	}

	@Override
	public JMenuBar buildMenuBar() {
		return null;
	}

	@Override
	public void folderChanged() {
	}

	@Override
	public int getLicencePos() {
		return 21;
	}

	@Override
	public Object processPassData(PassDataset pds) {
		
		// Counts and results are boxed as Integer, and actions not listed return null.
		switch (pds.nAction) {
		case PDA_INSERT:
			return new Integer(adminPanel.insert(pds));
			
		case PDA_GETSIZE:
			return new Integer(UserData.getInstance().size());
			
		case PDA_READ:
			switch (pds.nSubAction) {
			// A read with any other sub-action falls through into the PDA_GET case, where only
			// PDA_SUBACTION_ONE returns a value. A read with ONE therefore yields getOne's result,
			// and other combinations return null.
			case PDA_SUBACTION_ALL:
				return new Integer(adminPanel.readAll(pds));
			}
			// other sub actions fall through to the next case
			
		case PDA_GET:
			switch (pds.nSubAction) {
			case PDA_SUBACTION_ONE:
				return adminPanel.getOne(pds);
			}
			break;
			
		case PDA_UPDATE:
			return new Integer(adminPanel.update(pds));

		// Delete produces no result, so null is returned.
		case PDA_DELETED:
			adminPanel.delete(pds);
			break;
			
		default:
			break;
		}
		
		return null;
	}
	
	
	
	
	
	public CaptionPanel getCaptionPanel() {
		return captionPanel;
	}

} // Class AdminPlugin
