package com.galvavo.alphaagent.todo;

import com.galvavo.alphaagent._main.CaptionPanel;
import com.galvavo.alphaagent._main.MainPane;
import com.galvavo.alphaagent._main.folder.FolderItem;
import com.galvavo.alphaagent._main.folder.FolderPanel;
import com.galvavo.lib.application.alphaagent.IFolderConstants;
import com.galvavo.libalphasi.IAlphaAgentPlugin;
import com.galvavo.libalphasi.IAlphaConstants;
import com.galvavo.libalphasi.IPropertyCSPConstants;
import com.galvavo.libalphasi._main.data.IPassDataListener;
import com.galvavo.libalphasi._main.data.PassDataset;
import com.galvavo.libalphasi._main.data.PropertyData;

import java.awt.BorderLayout;
import java.awt.Color;
import java.net.URL;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JRootPane;

public class ToDoPlugin extends JPanel implements IFolderConstants, IAlphaAgentPlugin,IAlphaConstants,IPropertyCSPConstants, IPassDataListener
{
	// toolbar
	public final static String	TI_HELP			= "Hilfe";
	/**
	 * activate passes each TI_ name to addToolbarItem and deactivate passes the same name to
	 * removeToolbarItem, so both methods must use the same constants; TT_ strings are the
	 * tooltips.
	 */
	public final static String	TT_HELP			= "Hilfe anzeigen";
	public final static String	TI_NEW			= "Neu";
	public final static String	TI_SEARCH			= "Suchen";
	public final static String	TI_REFRESH			= "Aktualisieren";
	public final static String	TT_NEW			= "Neuen Eintrag erzeugen";
	public final static String	TT_REFRESH		= "Ansicht aktualisieren";
	public final static String	TI_OPTIONS			= "Einstellungen";
	public final static String	TT_OPTIONS		= "Einstellungen";
	public final static String	TI_DEL				= "Löschen";
	public final static String	TT_DEL				= "Eintrag Löschen";


	
	// menu
	public final static String MENUVIEWNAME	= "Aufgaben";
	/**
	 * Registered in startup and removed in shutdown under the same text and menu constant.
	 */
	public final static String	MI_OPTION_TODO			= "Aufgaben...";
	
	
	private static final Logger logger =
		 Logger.getLogger(ToDoPlugin.class.getName());


	// member

	private CaptionPanel		captionPanel;		// Caption für FolderPanel
	private MainPane 			mainPane;			// MainPane
	private ToDoPanel			todoPanel = null;	// Panel mit der Aufgabenliste

	private ImageIcon deleteIcon;		// Löschen	
	private ImageIcon helpIcon;			// Hilfe
	private ImageIcon newIcon;			// neu
	private ImageIcon refreshIcon;		// refresh
	private ImageIcon optionsIcon;		// Optionen
	private ImageIcon searchIcon;		// Suchen



	private String pluginBaseUrl = null; // Pfad des Plugins
	
	/**
	 * Static, so every instance shares it; it is loaded lazily by getFolderIcon and stays null if
	 * loading fails, so the next call tries again.
	 */
	private static ImageIcon folderIcon = null;	// Icon für Ordner


	/**
	 * Initialisierung des Plugins
	 */
	public void initPlugin(String baseURL,String pathData)
	{
		pluginBaseUrl = baseURL;	
	}
	
	/**
	 * Menuname für View Menu
	 */	
	public String getMenuViewName()
	{
		return MENUVIEWNAME;
	}
	
	public JPanel getPluginPanel()
	{
		return this;
	}
	
	public Icon getFolderIcon()
	{
		if (folderIcon == null )
		{
			try
			{
				folderIcon = new ImageIcon(new URL(pluginBaseUrl + "/images/24x24/todo.png"));
			}
			catch (Exception e)
			{
				logger.finest("ERROR: " + e);
				e.printStackTrace();
			}
		
		}

		return folderIcon;
	}

	public JPanel getOverviewPanel()
	{
		return todoPanel.getOverviewPanel();
	}


	public synchronized void startup(JRootPane rootPane,String mainPanelFolderName)
	{
		logger.entering(ToDoPlugin.class.getName(),"startup(..)");
		
		// The root pane passed in must be a MainPane, or the cast throws ClassCastException.
		this.mainPane = (MainPane) rootPane;
		
		setLayout(new BorderLayout());
		setBackground(new Color(232,232,232));
		
		
		// Caption bauen
		captionPanel = new CaptionPanel(MENUVIEWNAME);
		add(captionPanel,BorderLayout.NORTH);

		
		// ToDopanel machen
		todoPanel = new ToDoPanel(mainPane,this);
		add(todoPanel,BorderLayout.CENTER);

		
		// Icons
		URL u01 = null;
		try 
		{
			u01 = new URL(mainPanelFolderName + "images/24x24/todo.png");
			
			newIcon = new ImageIcon(new URL(mainPane.getBaseURL() +"/images/32x32/new.png"));
			deleteIcon = new ImageIcon(new URL(mainPane.getBaseURL() +"/images/32x32/delete.png"));
			searchIcon  = new ImageIcon(new URL(mainPane.getBaseURL() +"/images/32x32/search.png"));
			refreshIcon  = new ImageIcon(new URL(mainPane.getBaseURL() +"/images/32x32/refresh.png"));
			optionsIcon  = new ImageIcon(new URL(mainPane.getBaseURL() +"/images/32x32/options-2.png"));
			helpIcon = new ImageIcon(new URL(mainPane.getBaseURL() +"/images/32x32/help.png"));
			

		}
		catch (Exception e)
		{
			// One bad URL skips every later assignment in the try, so those icon fields, and u01
			// if it came first, stay null.
			logger.finest("ERROR: " + e);
			e.printStackTrace();
		}
		
										
		// Menu Item registrieren
		mainPane.addMenuItem(MI_OPTION_TODO,MainPane.MENU_OPTIONS,todoPanel);
		
		// Symbolliste
		mainPane.addSymbolItem(new ImageIcon(u01) ,getMenuViewName(),null);		
		
		// Folder Panel vorbereiten
		FolderItem t = new FolderItem(getMenuViewName(),4L);
		
		// Todoliste kann nicht expandiert werden
		t.setAllowsChildren(false);
		
		mainPane.addFolderItem(null,t,FolderPanel.NOTEXPANDED,null,false);



		logger.exiting(ToDoPlugin.class.getName(),"startup(..)");
	}
	
	public void shutdown()
	{
		
		// Undoes the menu registration from startup, using the same item text and menu constant.
		mainPane.removeMenuItem(MI_OPTION_TODO,MainPane.MENU_OPTIONS);


		
		todoPanel.shutdown();
	}
	
	/**
	 * Activate ToDo Plugin
	 */
	public void activate()
	{
		logger.entering(ToDoPlugin.class.getName(),"activate()");

		

		// Panels aktivieren
		todoPanel.activate();

		// Toolbareinträge einfügen:
		mainPane.addToolbarItem(TI_NEW,newIcon,TT_NEW,todoPanel,false);
		mainPane.addToolbarItem(TI_REFRESH,refreshIcon,TT_REFRESH,todoPanel,false);
		// The returned item is used to show the label text; Search uses its label as its tooltip
		// as well.
		mainPane.addToolbarItem(TI_SEARCH,searchIcon,TI_SEARCH,todoPanel,false).setTextVisible(true);
		mainPane.addToolbarItem(TI_DEL,deleteIcon,TT_DEL,todoPanel,false);

		
		// The separator sits between the entry buttons and Options/Help; deactivate removes it
		// after those two so the order mirrors this one.
		mainPane.addToolBarSeparator(16,8);
		
		mainPane.addToolbarItem(TI_OPTIONS,2,optionsIcon,TT_OPTIONS,todoPanel,2,false);
		mainPane.addToolbarItem(TI_HELP,helpIcon,TT_HELP,todoPanel,true).setTextVisible(true);




		PropertyData.getInstance().getPropertyBoolean("chat","ShowDoneTodos",true);
		
	

		logger.exiting(ToDoPlugin.class.getName(),"activate()");
	}
	
	/**
	 * Deactivate ToDo Plugin
	 */
	public void deactivate()
	{
		logger.entering(ToDoPlugin.class.getName(),"deactivate()");

		todoPanel.deactivate();

		

		// Toolbareinträge entfernen
		mainPane.removeToolbarItem(TI_HELP);
		// Entries are removed in the reverse order of activate.
		mainPane.removeToolbarItem(TI_OPTIONS);
		mainPane.removeToolBarSeparator();
		mainPane.removeToolbarItem(TI_DEL);
		mainPane.removeToolbarItem(TI_SEARCH);
		mainPane.removeToolbarItem(TI_REFRESH);
		mainPane.removeToolbarItem(TI_NEW);
		
				

		logger.exiting(ToDoPlugin.class.getName(),"deactivate()");
	}
	
	public void folderChanged()
	{
		
	}
	public Object processPassData(final PassDataset ds)
	{
		switch (ds.nAction)
		{
			case PDA_INSERT:
				return new Integer(todoPanel.insert(ds));
			
			case PDA_GETSIZE:
				return new Integer(todoPanel.data.size());

			// Komplette Liste bearbeiten
			case PDA_READ:
				switch(ds.nSubAction)
				{
					case PDA_SUBACTION_ALL:
						return new Integer(todoPanel.readAll(ds));
					default:
						break;
				}
				break;

			case PDA_GET:
				// GET does nothing here; the second switch returns one entry when the sub-action
				// is PDA_SUBACTION_ONE.
				break;

			case PDA_UPDATE:
				return new Integer(todoPanel.update(ds));
			
			// Löschen
			case PDA_DELETED:
				todoPanel.delete(ds);
				return null;

					
			default:
				return null;
		}

		// Einzelnes Todo liefern, sonst löschen
		switch(ds.nSubAction)
		{
			case PDA_SUBACTION_ONE:
				return todoPanel.getOne(ds);
			default:
				break;
		}

		return null;
	}
	
	public int getLicencePos()
	{
		return 20;
	}

	public JMenuBar buildMenuBar()
	{
		return null;
	}
	public CaptionPanel getCaptionPanel() {
		return captionPanel;
	}


}
