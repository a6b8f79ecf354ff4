/*
 * Hosts the e-mail view as a plugin panel inside MainPane and passes user actions and requests
 * from other plugins to an EMailPanel. startup must run first: it sets mainPane, loads icons,
 * builds the caption and EMailPanel, and registers a symbol item and an options menu entry.
 * activate adds menu and toolbar items whose actions go to emailPanel, and deactivate removes them
 * again. processPassData maps request codes onto emailPanel calls, and getAddressList sends a
 * request of its own through MainController.
 */
package com.galvavo.alphaagent.email;

import com.galvavo.alphaagent._main.CaptionPanel;
import com.galvavo.alphaagent._main.MainPane;
import com.galvavo.alphaagent._main.data.EMailPassDataset;
import com.galvavo.lib.swing.HighLightButton;
import com.galvavo.libalphasi.Constants;
import com.galvavo.libalphasi.IAlphaAgentPlugin;
import com.galvavo.libalphasi.IAlphaConstants;
import com.galvavo.libalphasi._main.MainController;
import com.galvavo.libalphasi._main.data.IPassDataListener;
import com.galvavo.libalphasi._main.data.PassDataset;

import java.awt.BorderLayout;
import java.awt.Color;
import java.net.URL;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JRootPane;

public class EMailPlugin extends JPanel implements Constants, IAlphaAgentPlugin, IAlphaConstants, IPassDataListener
{
	public final static boolean DEBUG = false;
	public final static boolean PRINT_EMAIL = false;

	/**
	 * The menu title, used both as the text of menu and as the menu name under which the
	 * send/receive item is added and removed.
	 */
	private final static String messages = L.get("EMailPlugin.Messages");
	public final static String MENUVIEWNAME = "E-Mail";

	/**
	 * These strings serve as the keys for adding and later removing toolbar and menu items, so
	 * both sides must use the same constants.
	 */
	public final static String TI_NEW = "Neu";
	public final static String TI_ANSWER = "Antworten";
	public final static String TI_ANSWERALL = "Allen antworten";
	public final static String TI_FORWARD = "Weiterleiten";
	public final static String TI_PRINT = "Drucken";
	public final static String TI_DELETE = "Löschen";
	public final static String TI_SPAM = "Spam";
	public final static String TI_SEARCH = "Suchen";
	public final static String TI_SENDRECEIVE = "Senden/Empfangen";
	public final static String MI_SENDRECEIVE = TI_SENDRECEIVE;
	public final static String MI_OPTION_EMAIL = "E-Mail...";
	public final static String MI_OPTION_PRINT = "Drucken";
	public final static String MI_OPTION_SEARCH = "Suchen";
	public final static String TI_HELP = "Hilfe";

	/**
	 * Inserted into the main menu bar on each activate and removed on each deactivate.
	 */
	private final JMenu menu = new JMenu(messages);

	private final static Logger logger = Logger.getLogger(EMailPlugin.class.getName());

	private MainPane mainPane;
	private CaptionPanel captionPanel;
	private EMailPanel emailPanel = null;

	/**
	 * Filled in startup from one try block, so the first URL that fails leaves the icons after it
	 * null.
	 */
	private ImageIcon searchIcon, printIcon, deleteIcon, answerIcon, sendReceiveIcon, forwardIcon, newIcon, helpIcon, spamIcon, answerAllIcon;

	/**
	 * Kept from activate so enableAnswerButtons can toggle them. They stay null until the first
	 * activate.
	 */
	private HighLightButton answerButton, answerAllButton;

	/**
	 * Set by initPlugin and overwritten by startup, and used as the URL prefix for plugin-specific
	 * images.
	 */
	public String strBaseDir = null;

	/**
	 * Static, so one icon is shared by all instances and built on first request.
	 */
	private static ImageIcon folderIcon = null;

	public EMailPlugin() {
		super(new BorderLayout());
	}

	@Override
	public void initPlugin(String strBaseDir, String strXmlFilename) {
		this.strBaseDir = strBaseDir;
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
		// A failed load leaves the field null, so the next call tries again.
		if (folderIcon == null) {
			try {
				folderIcon = new ImageIcon(new URL(strBaseDir + "/images/24x24/email.png"));
			} catch (Exception e) {
				logger.finest("ERROR: " + e);
				e.printStackTrace();
			}
		}
		return folderIcon;
	}

	@Override
	public JPanel getOverviewPanel() {
		return null;
	}

	@Override
	public synchronized void startup(JRootPane _mainPane, String strBaseDir)
	{
		logger.entering(EMailPlugin.class.getName(), "startup(..)");
		// The root pane must really be a MainPane, or the cast throws.
		mainPane = (MainPane) _mainPane;

		this.strBaseDir = strBaseDir;
		URL urlFileBoxIcon = null;
		try {
			urlFileBoxIcon = new URL(strBaseDir + "images/24x24/email.png");

			// Shared toolbar icons come from the main pane's base URL, and e-mail-specific ones
			// come from strBaseDir.
			newIcon = new ImageIcon(new URL(mainPane.getBaseURL() + "/images/32x32/new.png"));
			printIcon = new ImageIcon(new URL(mainPane.getBaseURL() + "/images/32x32/print.png"));
			deleteIcon = new ImageIcon(new URL(mainPane.getBaseURL() + "/images/32x32/delete.png"));
			spamIcon = new ImageIcon(new URL(strBaseDir + "/images/32x32/spam.png"));
			helpIcon = new ImageIcon(new URL(mainPane.getBaseURL() + "/images/32x32/help.png"));
			searchIcon = new ImageIcon(new URL(mainPane.getBaseURL() + "/images/32x32/search.png"));
			answerIcon = new ImageIcon(new URL(strBaseDir + "/images/32x32/answer.png"));
			answerAllIcon = new ImageIcon(new URL(strBaseDir + "/images/32x32/answerall.png"));
			new ImageIcon(new URL(strBaseDir + "/images/32x32/send.png"));
			sendReceiveIcon = new ImageIcon(new URL(strBaseDir + "/images/32x32/sendreceive-2.png"));
			forwardIcon = new ImageIcon(new URL(strBaseDir + "/images/32x32/forward.png"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		setBackground(new Color(232, 232, 232));

		captionPanel = new CaptionPanel(MENUVIEWNAME);
		add(captionPanel, BorderLayout.NORTH);

		// emailPanel receives every menu and toolbar action registered below and in activate.
		emailPanel = new EMailPanel(mainPane, this, strBaseDir);
		add(emailPanel, BorderLayout.CENTER);
		mainPane.addSymbolItem(new ImageIcon(urlFileBoxIcon), MENUVIEWNAME, null);

		mainPane.addMenuItem(MI_OPTION_EMAIL, MainPane.MENU_OPTIONS, emailPanel);

		// Called only after the panel and the options menu entry are in place.
		emailPanel.startup();

		logger.exiting(EMailPlugin.class.getName(), "startup(..)");
	}

	/**
	 * Shutdown
	 */
	@Override
	public void shutdown()
	{
		logger.entering(EMailPlugin.class.getName(), "shutdown()");

		// Removes only the options entry added in startup. Items from activate are removed in
		// deactivate.
		mainPane.removeMenuItem(MI_OPTION_EMAIL, MainPane.MENU_OPTIONS);

		logger.exiting(EMailPlugin.class.getName(), "shutdown()");
	}

	@Override
	public void activate()
	{
		logger.entering(EMailPlugin.class.getName(), "activate()");

		mainPane.insertMenu(menu, MainPane.MENU_OPTIONS);
		// Added under the menu just inserted, which is found by its title.
		mainPane.addMenuItem(MI_SENDRECEIVE, messages, emailPanel);

		// Places "Neu" at the top of the File menu with a separator below it at index 1.
		mainPane.insertMenuItem(TI_NEW, MainPane.MENU_FILE, 0, emailPanel);
		mainPane.insertMenuItem("-", MainPane.MENU_FILE, 1, null);

		mainPane.addToolbarItem(TI_NEW, newIcon, "Neue E-Mail", emailPanel, false);
		mainPane.addToolbarItem(TI_SEARCH, searchIcon, "E-Mails durchsuchen", emailPanel, false);
		mainPane.addToolbarItem(TI_PRINT, printIcon, "E-Mail drucken", emailPanel, false);
		mainPane.addToolbarItem(TI_DELETE, deleteIcon, "Markierte E-Mail löschen", emailPanel, false);
		mainPane.addToolbarItem(TI_SPAM, spamIcon, "Als Spam markieren", emailPanel, false);
		mainPane.addToolBarSeparator(16, 8);
		// The returned buttons are kept so enableAnswerButtons can enable or disable them later.
		answerButton = mainPane.addToolbarItem(TI_ANSWER, answerIcon, "Antworten", emailPanel, false);
		answerAllButton = mainPane.addToolbarItem(TI_ANSWERALL, answerAllIcon, "Allen antworten", emailPanel, false);
		mainPane.addToolbarItem(TI_FORWARD, forwardIcon, "Weiterleiten", emailPanel, false);
		mainPane.addToolbarItem(TI_SENDRECEIVE, 2, sendReceiveIcon, "Senden/Empfangen", emailPanel, 2,
				false);
		mainPane.addToolBarSeparator(16, 8);
		mainPane.addToolbarItem(TI_HELP, helpIcon, "Hilfe", emailPanel, true).setTextVisible(true);

		captionPanel.setCaption(MENUVIEWNAME);
		captionPanel.setViewInfo(mainPane.getSubFolder());

		emailPanel.activate();

		logger.exiting(EMailPlugin.class.getName(), "activate()");
	}

	@Override
	public void deactivate()
	{
		// Removes items in the reverse order of activate, with one removeToolBarSeparator call for
		// each separator added there.
		emailPanel.deactivate();

		mainPane.removeToolbarItem(TI_HELP);
		mainPane.removeToolBarSeparator();
		mainPane.removeToolbarItem(TI_SENDRECEIVE);
		mainPane.removeToolbarItem(TI_FORWARD);
		mainPane.removeToolbarItem(TI_ANSWER);
		mainPane.removeToolbarItem(TI_ANSWERALL);
		mainPane.removeToolBarSeparator();
		mainPane.removeToolbarItem(TI_SPAM);
		mainPane.removeToolbarItem(TI_DELETE);
		mainPane.removeToolbarItem(TI_PRINT);
		mainPane.removeToolbarItem(TI_SEARCH);
		mainPane.removeToolbarItem(TI_NEW);

		mainPane.removeMenuItem(TI_NEW, MainPane.MENU_FILE);
		mainPane.removeMenuItem("-", MainPane.MENU_FILE);

		mainPane.removeMenuItem(MI_SENDRECEIVE, messages);
		mainPane.removeMenu(menu);
	}

	@Override
	public void folderChanged()
	{
		logger.entering(EMailPlugin.class.getName(), "folderChanged()");

		emailPanel.handleFolderChanged();

		logger.exiting(EMailPlugin.class.getName(), "folderChanged()");
	}

	/**
	 * Does nothing for a button that has not yet been created by activate.
	 */
	public void enableAnswerButtons(boolean bShowAnswerButtons) {
		if (answerButton != null) {
			answerButton.setEnabled(bShowAnswerButtons);
		}
		if (answerAllButton != null) {
			answerAllButton.setEnabled(bShowAnswerButtons);
		}
	}
	
	public CaptionPanel getCaptionPanel() {
		return captionPanel;
	}

    /**
     * Asks the plugin registered as "Adressen" for its addresses and returns whatever
     * MainController gives back.
     */
    public Object getAddressList()
    {
		PassDataset pd = new PassDataset();
		pd.objFrom = this;
		pd.strPlugin = "Adressen";
		pd.nAction = PDA_GETADDRESSES;
		return MainController.getInstance().processPassData(pd);
    }
    
	/**
	 * Dispatches on pd.nAction. Counts are returned as Integer, lookups return emailPanel results,
	 * and commands return null.
	 */
	@Override
	public Object processPassData(PassDataset pd) {
		switch (pd.nAction) {
			case PDA_INSERT:
				return new Integer(emailPanel.insert(pd));
			case PDA_GETSIZE:
				return new Integer(emailPanel.tableModel.getEMailData().size());
			case PDA_UPDATE:
				return new Integer(emailPanel.update(pd));
			case PDA_SEARCH:
				// A search subaction other than request or show result falls through to the read
				// and get checks.
				switch(pd.nSubAction) {
				case PDA_SUBACTION_REQUEST:
					return emailPanel.performSearch(pd);
				case PDA_SUBACTION_SHOWRESULT:
					return emailPanel.showSearchResults(pd);
				default:
					break;
				}
				// Kein break, damit folgender Code mit ausgefuehrt wird
			case PDA_READ:
				switch(pd.nSubAction) {
					case PDA_SUBACTION_ALL:
						return new Integer(emailPanel.readAll(pd));
					default:
						break;
				}
				// Kein break, damit folgender Code mit ausgefuehrt wird
			case PDA_GET:
				switch(pd.nSubAction) {
					case PDA_SUBACTION_ONE:
						return emailPanel.getOne(pd);
					default:
						break;
				}
				// Reached by PDA_GET, and by the fall-throughs from PDA_SEARCH and PDA_READ,
				// whenever the subaction is not PDA_SUBACTION_ONE.
				emailPanel.delete(pd);
				return null;
			case PDA_DELETED:
				emailPanel.delete(pd);
				return null;
			case PDA_FLUSHFOLDER:  // EMailFolder
				// pd.object must be a String holding the folder id as a decimal number. Otherwise
				// the parse or cast throws to the caller.
				emailPanel.handleRemoveFolderContent(Long.parseLong((String) pd.object));
				return null;
			case PDA_DELETEMARKED:
				emailPanel.deleteMarked();
				return null;
			case PDA_SENDMAIL:
				// pd.object must be an EMailPassDataset.
				EMailPassDataset epd = (EMailPassDataset) pd.object;
				emailPanel.handleExternalMail(epd);
				return null;
			case PDA_NEW:
				emailPanel.newMail((String) pd.object);
				return null;
			case PDA_MARKTOREAD:
				emailPanel.markToRead(pd);
				return null;
			default:
				return null;
		}
	}

	@Override
	public int getLicencePos() {
		return 2;
	}

	@Override
	public JMenuBar buildMenuBar() {
		return null;
	}

}
