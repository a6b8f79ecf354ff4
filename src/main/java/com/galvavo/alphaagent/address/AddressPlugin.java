/*
 * Plugs an address module into a host window built on MainPane and hands nearly all work to one
 * AddressPanel. startup builds the view (caption on top, AddressPanel in the center), loads the
 * toolbar icons and registers an options menu item, a symbol and a root folder item; shutdown
 * undoes the options entry and closes the panel. activate and deactivate add and remove File menu
 * entries and toolbar buttons while the module is shown. processPassData turns requests from other
 * modules, keyed by action and subaction codes, into AddressPanel calls. mainPane and addressPanel
 * are set only in startup, so it must run before any other of these methods or they throw
 * NullPointerException.
 */
package com.galvavo.alphaagent.address;

import com.galvavo.alphaagent._main.CaptionPanel;
import com.galvavo.alphaagent._main.MainPane;
import com.galvavo.alphaagent._main.data.AddressPassDataset;
import com.galvavo.alphaagent._main.data.AddressVO;
import com.galvavo.alphaagent._main.folder.FolderItem;
import com.galvavo.alphaagent._main.folder.FolderPanel;
import com.galvavo.lib.application.alphaagent.IFolderConstants;
import com.galvavo.libalphasi.IAlphaAgentPlugin;
import com.galvavo.libalphasi.IAlphaConstants;
import com.galvavo.libalphasi.RuntimeInfo;
import com.galvavo.libalphasi._main.data.IPassDataListener;
import com.galvavo.libalphasi._main.data.PassDataset;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JRootPane;

/**
 * Controller Class of module "Address".
 */
public class AddressPlugin extends JPanel 
      implements IFolderConstants, IAlphaAgentPlugin, IAlphaConstants, IPassDataListener, ActionListener
{
   /**
    * One name serves as the View menu entry, the caption text, the symbol label and the root
    * folder item.
    */
   public final static String MENUVIEWNAME = "Adressen";

   /**
    * The TI_ strings, and TT_OPTIONS, are also the keys by which deactivate removes the buttons
    * activate added, so a change here changes both at once.
    */
   public final static String TI_NEW = "Neu";
   public final static String TT_NEW = "Neue Adresse erzeugen";
   public final static String TI_REFRESH = "Aktualisieren";
   public final static String TT_OPTIONS = "Einstellungen";
   public final static String TI_SEARCH = "Suchen";
   public final static String TI_DEL = "Löschen";
   public final static String TT_DEL = "Adresse Löschen";
   public final static String TI_HELP = "Hilfe";
	public static final String TT_HELP = "Hilfe";
	public static final String MI_OPTION_ADDRESS = "Adressen...";

	// Logger
	private static final Logger logger = Logger.getLogger( AddressPlugin.class.getName() );   

	private MainPane mainPane;
	private AddressPanel addressPanel = null;

	/**
	 * Filled in startup in one try block, so a failure while building one URL leaves that icon and
	 * all later ones null.
	 */
	private ImageIcon newIcon, deleteIcon, helpIcon, searchIcon, refreshIcon, optionsIcon;

   private String baseUrl = null;

   /**
    * Static, so every instance shares one lazily loaded icon.
    */
   private static ImageIcon folderIcon = null;

	/**
	 * @see com.galvavo.libalphasi.IAlphaAgentPlugin#activate()
	 */
	public void activate()
	{
		// Import, export and a separator go to positions 0, 1 and 2 of the File menu, so they
		// appear at its top in that order.
		addressPanel.activate();
		
		mainPane.insertMenuItem( MainPane.MI_FILE_IMPORT, MainPane.MENU_FILE, 0, null );
		mainPane.insertMenuItem( MainPane.MI_FILE_EXPORT, MainPane.MENU_FILE, 1, null );
		mainPane.insertMenuItem( "-", MainPane.MENU_FILE, 2, null );

		mainPane.addToolbarItem( TI_NEW, newIcon, TT_NEW, addressPanel, false );
		mainPane.addToolbarItem( TI_REFRESH, refreshIcon, "Ansicht "+TI_REFRESH, addressPanel, false );
		mainPane.addToolbarItem( TI_SEARCH, searchIcon, TI_SEARCH, addressPanel, false ).setTextVisible(true);
		mainPane.addToolbarItem( TI_DEL, deleteIcon, TT_DEL, addressPanel, false );
		mainPane.addToolBarSeparator( 16, 8 );

		mainPane.addToolbarItem( TT_OPTIONS, 2, optionsIcon, TT_OPTIONS, addressPanel, 2, false );

		mainPane.addToolbarItem( TI_HELP, helpIcon, TT_HELP, addressPanel, true );
	}

	/**
	 * @see com.galvavo.libalphasi.IAlphaAgentPlugin#deactivate()
	 */
	public void deactivate()
	{
		// Buttons come off in the reverse of the order activate added them, ending with the File
		// menu entries.
		addressPanel.deactivate();

		mainPane.removeToolbarItem( TI_HELP );

		mainPane.removeToolbarItem( TT_OPTIONS );

		mainPane.removeToolBarSeparator( );

		mainPane.removeToolbarItem( TI_DEL );
		mainPane.removeToolbarItem( TI_SEARCH );
		mainPane.removeToolbarItem( TI_REFRESH );
		mainPane.removeToolbarItem( TI_NEW );

		// The separator is found by its "-" label, the same one activate inserted.
		mainPane.removeMenuItem( "-", MainPane.MENU_FILE );
		mainPane.removeMenuItem( MainPane.MI_FILE_IMPORT, MainPane.MENU_FILE );
		mainPane.removeMenuItem( MainPane.MI_FILE_EXPORT, MainPane.MENU_FILE );
	}

	public AddressPlugin()
	{
		super(new BorderLayout());
	}

	/**
	 * @see com.galvavo.libalphasi.IAlphaAgentPlugin#initPlugin(java.lang.String, java.lang.String)
	 */
	public void initPlugin( String baseUrl, String userId )
	{
		// Only the base URL is kept; userId is ignored, and startup sets baseUrl again.
		this.baseUrl = baseUrl;
	}
 
	/**
	 *  Show the menu entry in the "View" menu.
	 *  
	 *  @return null: Do not show the entry in the menu.\n
	 *  Any string not null: Show the entry with that name.
	 */
	public String getMenuViewName()
	{
		return MENUVIEWNAME;
	}

	/**
	 * @see com.galvavo.libalphasi.IAlphaAgentPlugin#getPluginPanel()
	 */
	public JPanel getPluginPanel()
	{
		return this;
	}

	/**
	 * @see com.galvavo.libalphasi.IAlphaAgentPlugin#getFolderIcon()
	 */
	public Icon getFolderIcon()
	{
		// Built only once; if the URL fails the error is logged at FINEST, folderIcon stays null
		// and the next call tries again.
		if( folderIcon==null )
		{
			try{
				folderIcon =
					new ImageIcon(
						new URL(
							baseUrl+"/images/24x24/address.png") );
			}
			catch ( Exception e1 )
			{
				logger.finest( "ERROR: "+e1 );
				e1.printStackTrace();
			}
		}
		return folderIcon;
	}

	/**
	 * @see com.galvavo.libalphasi.IAlphaAgentPlugin#getOverviewPanel()
	 */
	public JPanel getOverviewPanel()
	{
		// Returning null gives this module no overview panel.
		return null;
	}

   /**
	 * startup the Plugins.
	 */
	public void startup(JRootPane jRootPane, String baseUrl)
	{
		// The cast requires the host's root pane to be a MainPane, else a ClassCastException is
		// thrown.
		mainPane = (MainPane)jRootPane;
		this.baseUrl = baseUrl;

		setBackground( new Color( 232, 232, 232) );

		CaptionPanel captionPanel = new CaptionPanel(MENUVIEWNAME);
		add( captionPanel, BorderLayout.NORTH );

		// The AddressPanel is passed as the listener for the options menu item and for every
		// toolbar button added in activate.
		addressPanel = new AddressPanel( mainPane, captionPanel );
		add( addressPanel, BorderLayout.CENTER );

		mainPane.addMenuItem( MI_OPTION_ADDRESS, MainPane.MENU_OPTIONS, addressPanel );

      URL u = null;
		try
		{
			// The symbol icon URL is built from the base URL given here, while the toolbar icons
			// use RuntimeInfo.getBaseURL() with a leading slash.
			u = new URL( baseUrl+"images/24x24/address.png" );
			newIcon = new ImageIcon( new URL(RuntimeInfo.getBaseURL()+"/images/32x32/new.png") );
			deleteIcon = new ImageIcon( new URL(RuntimeInfo.getBaseURL()+"/images/32x32/delete.png") );
			searchIcon = new ImageIcon( new URL(RuntimeInfo.getBaseURL()+"/images/32x32/search.png") );
			refreshIcon = new ImageIcon( new URL(RuntimeInfo.getBaseURL()+"/images/32x32/refresh.png") );
			optionsIcon = new ImageIcon( new URL(RuntimeInfo.getBaseURL()+"/images/32x32/options-2.png") );
			helpIcon = new ImageIcon( new URL(RuntimeInfo.getBaseURL()+"/images/32x32/help.png") );
			
		} catch (Exception exImg) {
			exImg.printStackTrace();
		}

		mainPane.addSymbolItem(
			new ImageIcon(u),	// use url to make icon.
			MENUVIEWNAME, null );
		
		// The folder item carries the fixed id 3, takes no children and is added at the root of
		// the folder tree, expanded.
		FolderItem newFolderItem = new FolderItem( MENUVIEWNAME, 3L );
		newFolderItem.setAllowsChildren(false);

		mainPane.addFolderItem( null, newFolderItem, FolderPanel.EXPANDED, null, false ); 
	}

	/**
	 * Shutdown Plugins.
	 */
	public void shutdown()
	{
		mainPane.removeMenuItem( MI_OPTION_ADDRESS, MainPane.MENU_OPTIONS );
		
		// Local data is written only when RuntimeInfo reports online mode and a run mode other
		// than 4; the panel is shut down in every case.
		if( RuntimeInfo.isOnline() && RuntimeInfo.getRunMode() != 4 )	// save local data.
			addressPanel.writeLocalData();

		addressPanel.shutdown();
	}

	/**
	 * A folder in the folderTree has changed.
	 * 
	 * @see com.galvavo.libalphasi.IAlphaAgentPlugin#folderChanged()
	 */
	public void folderChanged()
	{
		
	}

	/**
	 * Process any pass data in form of a dataset.
	 * 
	 * the dataset must contain an action code, the object will be passed to the receiver.
	 * 
	 * @param ds			description of the passing object and data.
	 * @return			The return may be null if no return value is to expected.\n
	 * 	The return value depends on the action.
	 * @see com.galvavo.libalphasi._main.data.PassDataset
	 */
	public Object processPassData( PassDataset ds )
	{
		// ds.object is cast to the type each action expects (File, String or Long), so a wrong
		// type throws ClassCastException; actions that break out of the switch, and unknown
		// actions or subactions, return null.
		switch( ds.nAction )
		{
			case PDA_IMPORTCSVCONTACTS:
				addressPanel.importCSVContacts( (File)ds.object );
				break;
			case PDA_EXPORTCSVCONTACTS:
				addressPanel.exportCSVContacts( (String)ds.object, addressPanel.vAD );
				break;
				
			case PDA_IMPORTVCARDCONTACT:
			{
				addressPanel.importVCardContact( (File)ds.object );
				break;
			}
			case PDA_IMPORTSNPLANERADDRESSES:
				addressPanel.importSNPlanerAddresses( (java.io.File)ds.object );
				break;
				
			case PDA_READ:
				switch( ds.nSubAction )
				{
					case PDA_SUBACTION_ALL:
						// The int count from readAll is boxed so it can travel as the Object
						// result.
						return new Integer(addressPanel.readAll( ds ));
					default:
						break;
				}
				break;

			case PDA_SEARCH:
				switch( ds.nSubAction )
				{
					case PDA_SUBACTION_REQUEST:
						return addressPanel.performSearch( ds );
						
					case PDA_SUBACTION_SHOWRESULT:
						return addressPanel.showSearchResults( ds );
					default:
						break;
				}
				break;

			case PDA_GET:
				switch( ds.nSubAction )
				{
					case PDA_SUBACTION_ONE:
						return addressPanel.getOne( ds );
					case PDA_SUBACTION_FIELD_ALL:
						return addressPanel.getFieldAll( ds );
					case PDA_SUBACTION_ONE_AS_STRING:
						// Returns the same object as PDA_SUBACTION_ONE; nothing here turns it into
						// a string.
						return addressPanel.getOne( ds );
					default:
						break;
				}
				break;
			case PDA_INSERT:
				return new Integer(addressPanel.insert( ds ));

			case PDA_DELETED:
				addressPanel.delete( ds );
				break;

			case PDA_UPDATE:
				return new Integer(addressPanel.update( ds ));

			case PDA_GETADDRESSES:
				return addressPanel.getPassDataAddresses();
				
			case PDA_GETADDRESS:
				return addressPanel.getPassDataAddress( (Long)ds.object );
				
			case PDA_GETBASEADDRESS:
				// Copies only last name, first name, street, zipcode and city into a new
				// AddressVO; a null from getPassDataAddress makes the first getter throw
				// NullPointerException.
				AddressPassDataset pdAD = (AddressPassDataset)addressPanel.getPassDataAddress( (Long)ds.object );
				AddressVO ad = new AddressVO();
				ad.setLastName(pdAD.getLastName());
				ad.setFirstName(pdAD.getFirstName());
				ad.setStreet(pdAD.getStreet());
				ad.setZipcode(pdAD.getZipcode());
				ad.setCity(pdAD.getCity());
				return ad;
			
			case PDA_GETSIZE:
				// The size is that of the panel's vAD list, the same list PDA_EXPORTCSVCONTACTS
				// exports.
				return new Integer(addressPanel.vAD.size());			
				
			default:
				break;
		}
		return null;
	}

	/**
	 * @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
	 */
	public void actionPerformed(ActionEvent e)
	{
	}

	/**
	 * @see com.galvavo.libalphasi.IAlphaAgentPlugin#getLicencePos()
	 */
	public int getLicencePos()
	{
		// A fixed value, the same for every instance.
		return 22;
	}

	/**
	 * This plugin has no menu bar of its own.
	 */
	public JMenuBar buildMenuBar()
	{
		// Returning null means the module adds no menu bar of its own.
		return null;
	}
}
