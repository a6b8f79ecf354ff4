/*
 * Plugs a "Safe" view into the host application's main window: the panel itself serves as the
 * plugin panel, while a SafePanel in its centre does the actual work. The host calls initPlugin to
 * record the plugin URL, then startup to build the layout, load icons and register a symbol entry.
 * Each activate adds toolbar buttons that route their actions to SafePanel, and deactivate removes
 * them again. Lifecycle calls and passed-data requests (insert, read) are all forwarded to the
 * same SafePanel, so startup must run before any of them.
 */
package com.galvavo.alphaagent.safe;

import com.galvavo.alphaagent._main.CaptionPanel;
import com.galvavo.alphaagent._main.MainPane;
import com.galvavo.lib.application.alphaagent.IFolderConstants;
import com.galvavo.libalphasi.IAlphaAgentPlugin;
import com.galvavo.libalphasi.IAlphaConstants;
import com.galvavo.libalphasi._main.data.IPassDataListener;
import com.galvavo.libalphasi._main.data.PassDataset;

import java.awt.BorderLayout;
import java.awt.Color;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JRootPane;

//------------------------------------------------------------------------------------------------
//------------------------------------------------------------------------------------------------
////////////////////////////////////////////////////////////////////////////////////////////////////
//
//   Safe Management
//
/////////////////////
//------------------------------------------------------------------------------------------------
//------------------------------------------------------------------------------------------------
public class SafePlugin
   extends JPanel
   implements IFolderConstants, IAlphaAgentPlugin, IAlphaConstants, IPassDataListener
	{
	public static final String TI_HELP   = "Hilfe";
	public static final String TI_NEW    = "Neu";
	public static final String TI_DEL    = "Löschen";
	public static final String TI_SAVE   = "Speichern";
	public static final String TT_HELP   = "Hilfe anzeigen";
	public static final String MENUVIEWNAME = "Safe";

	private static final Logger logger = Logger.getLogger(SafePlugin.class.getName());
	private CaptionPanel caption;
	private MainPane mainPane;
	private SafePanel safePanel = null;
	private ImageIcon deleteIcon, helpIcon, newIcon, saveIcon;
	/**
	 * Set by initPlugin and read only by getFolderIcon; startup builds its own icon URL from the
	 * pluginUrl it is passed instead.
	 */
	private String pluginUrl = null;
	/**
	 * Static, so one icon is shared by every instance and loaded at most once successfully.
	 */
	private static ImageIcon folderIcon = null;

	//------------------------------------------------------------------------------------------------
	/**
	 * Interface IAlphaAgentPlugin
	 */
	public void initPlugin(String pluginUrl, String folder)
		{
		this.pluginUrl = pluginUrl;
		}

	//------------------------------------------------------------------------------------------------
	/**
	 * Interface IAlphaAgentPlugin
	 */
	public String getMenuViewName()
		{
		return MENUVIEWNAME;
		}

	//------------------------------------------------------------------------------------------------
	/**
	 * Interface IAlphaAgentPlugin
	 */
	public JPanel getPluginPanel()
		{
		return this;
		}

	//------------------------------------------------------------------------------------------------
	/**
	 * Interface IAlphaAgentPlugin
	 */
	public Icon getFolderIcon()
		{
		// Lazy load: if loading fails the field stays null, so the next call tries again and the
		// caller gets null meanwhile.
		if (folderIcon == null)
			{
			try
				{
			   // Depends on initPlugin having stored pluginUrl; otherwise the string starts with
			   // "null" and the URL constructor throws into the catch below.
			   folderIcon = new ImageIcon(new URL(pluginUrl + "/images/24x24/safe.png"));
				}
			catch (Exception e)
				{
				logger.finest("ERROR: " + e);
				e.printStackTrace();
				}
			}
		return folderIcon;
		}

	//------------------------------------------------------------------------------------------------
	/**
	 * Interface IAlphaAgentPlugin
	 */
	public JPanel getOverviewPanel()
		{
		return null;
		}

	//------------------------------------------------------------------------------------------------
	/**
	 * Interface IAlphaAgentPlugin
	 */
	public synchronized void startup(JRootPane comp, String pluginUrl)
		{
		// The host must pass its MainPane here, since the cast fails for any other root pane and
		// the toolbar and symbol calls below need it.
		mainPane = (MainPane)comp;
		logger.entering(SafePlugin.class.getName(), "startup()");

		JPanel pane = this;
		pane.setLayout(new BorderLayout());
		pane.setBackground(new Color(0xe8, 0xe8, 0xe8));
		caption = new CaptionPanel(MENUVIEWNAME);
		pane.add(caption, BorderLayout.NORTH);
		// SafePanel is created only here, so shutdown, activate, deactivate, folderChanged and
		// processPassData all assume startup has already run.
		safePanel = new SafePanel(mainPane, this);
		pane.add(safePanel, BorderLayout.CENTER);
		URL url = null;
		try
			{
			// The symbol URL is assigned before the four toolbar icons, so a failure on one of
			// those icons still leaves url set for addSymbolItem below.
			url = new URL(pluginUrl + "images/24x24/safe.png");
			this.newIcon = new ImageIcon(new URL(mainPane.getBaseURL() + "/images/32x32/new.png"));
			this.deleteIcon = new ImageIcon(new URL(mainPane.getBaseURL() + "/images/32x32/delete.png"));
			this.saveIcon = new ImageIcon(new URL(mainPane.getBaseURL() + "/images/32x32/save.png"));
			this.helpIcon = new ImageIcon(new URL(mainPane.getBaseURL() + "/images/32x32/help.png"));
			}
		catch (Exception e)
			{
			logger.log(Level.WARNING, "Exception", e);
			}
		mainPane.addSymbolItem(new ImageIcon(url), this.getMenuViewName(), null);

		// Runs after the panel has been added to the layout and the symbol registered, so
		// SafePanel starts inside a fully built view.
		safePanel.startup();
		logger.exiting(SafePlugin.class.getName(), "startup()");
		}

	//------------------------------------------------------------------------------------------------
	/**
	 * Interface IAlphaAgentPlugin
	 */
	public void shutdown()
		{
		safePanel.shutdown();
		}

	//------------------------------------------------------------------------------------------------
	/**
	 * Interface IAlphaAgentPlugin
	 */
	public void activate()
		{
		safePanel.activate();
		// Each button is keyed by its TI_ name, which deactivate uses to remove it, and SafePanel
		// is passed as the receiver of its actions.
		mainPane.addToolbarItem(TI_NEW    , newIcon    , TI_NEW    , safePanel, false);
		mainPane.addToolbarItem(TI_SAVE   , saveIcon   , TI_SAVE   , safePanel, false);
		mainPane.addToolbarItem(TI_DEL    , deleteIcon , TI_DEL    , safePanel, false);
		mainPane.addToolBarSeparator(16, 8);
		// Help is the only button given TT_HELP as its second label and true for the last flag,
		// and its text is shown next to the icon.
		mainPane.addToolbarItem(TI_HELP  , helpIcon  , TT_HELP , safePanel, true ).setTextVisible(true);
		}

	//------------------------------------------------------------------------------------------------
	/**
	 * Interface IAlphaAgentPlugin
	 */
	public void deactivate()
		{
		safePanel.deactivate();
		// Buttons are removed in the reverse order from activate, and the single
		// removeToolBarSeparator call matches the single separator added there.
		mainPane.removeToolbarItem(TI_HELP);
		mainPane.removeToolBarSeparator();
		mainPane.removeToolbarItem(TI_DEL);
		mainPane.removeToolbarItem(TI_SAVE);
		mainPane.removeToolbarItem(TI_NEW);
		}

	//------------------------------------------------------------------------------------------------
	/**
	 * Interface IAlphaAgentPlugin
	 */
	public void folderChanged()
		{
		safePanel.folderChanged();
		}

	//------------------------------------------------------------------------------------------------
	/**
	 * Interface IAlphaAgentPlugin
	 */
	public JMenuBar buildMenuBar()
		{
		return null;
		}

	//------------------------------------------------------------------------------------------------
	/**
	 * Interface IPassDataListener
	 */
	public Object processPassData(PassDataset data)
		{
		Object result = null;

		// Only PDA_INSERT and PDA_READ are handled; every other action falls through and returns
		// null.
		switch(data.nAction)
			{
			case PDA_INSERT:
				// SafePanel's int result from insert is boxed so it can be returned as an Object.
				result = new Integer(safePanel.insert(data));
				break;
			case PDA_READ:
				result = safePanel.read(data);
				break;
			}
		return result;
		}

	/**
	 * Liefert die genutzte Position in der Lizenztabelle
	 */
	public int getLicencePos()
		{
		return 29;
		}

	}
