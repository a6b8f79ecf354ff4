package com.galvavo.alphaagent._main;

import com.galvavo.alphaagent.AlphaAgent;
import com.galvavo.alphaagent._main.dlg.AboutDlg;
import com.galvavo.alphaagent._main.folder.FolderContextMenu;
import com.galvavo.alphaagent._main.folder.FolderDataset;
import com.galvavo.alphaagent._main.folder.FolderDlg;
import com.galvavo.alphaagent._main.folder.FolderItem;
import com.galvavo.alphaagent._main.folder.FolderPanel;
import com.galvavo.alphaagent._main.folder.FolderTree;
import com.galvavo.alphaagent._main.folder.FolderTreeModel;
import com.galvavo.alphaagent._main.status.StatusPanel;
import com.galvavo.alphaagent._main.storage.StorageViewDlg;
import com.galvavo.lib.application.alphaagent.IFolderConstants;
import com.galvavo.lib.awt.ToolTip;
import com.galvavo.lib.swing.ConfirmDialog;
import com.galvavo.lib.swing.ContextMenu;
import com.galvavo.lib.swing.DefaultFileFilter;
import com.galvavo.lib.swing.HighLightButton;
import com.galvavo.lib.swing.JToolBarEx;
import com.galvavo.lib.swing.LanguageConstants;
import com.galvavo.lib.swing.ProgressDialog;
import com.galvavo.lib.swing.event.IContextMenuListener;
import com.galvavo.lib.util.FrameSizer;
import com.galvavo.lib.util.MessageDlg;
import com.galvavo.libalphasi.Constants;
import com.galvavo.libalphasi.IAlphaAgentPlugin;
import com.galvavo.libalphasi.IAlphaConstants;
import com.galvavo.libalphasi.IPropertyCSPConstants;
import com.galvavo.libalphasi.RuntimeInfo;
import com.galvavo.libalphasi._main.MainController;
import com.galvavo.libalphasi._main.PluginDataset;
import com.galvavo.libalphasi._main.data.CurUser;
import com.galvavo.libalphasi._main.data.GroupData;
import com.galvavo.libalphasi._main.data.GroupDataset;
import com.galvavo.libalphasi._main.data.IPassDataListener;
import com.galvavo.libalphasi._main.data.PassDataset;
import com.galvavo.libalphasi._main.data.PropertyData;
import com.galvavo.libalphasi._main.data.UserData;
import com.galvavo.libalphasi._main.data.UserDataset;
import com.galvavo.libalphasi._main.event.AlphaEvent;
import com.galvavo.libalphasi._main.event.IAlphaEventListener;
import com.galvavo.libalphasi._main.storage.StorageList;
import com.galvavo.libsi.util.DateTime;
import com.galvavo.libsi.util.OS;
import com.galvavo.libsi.util.PropertiesEx;
import com.galvavo.libsi.util.SimpleTimeListener;
import com.galvavo.libsi.util.SimpleTimer;
import com.galvavo.libsi.xml.Util;
import com.galvavo.swidof.core.ui.docking.SplitableFrame;
import com.galvavo.swidof.core.ui.docking.WorkspaceManager;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.SystemColor;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Main class for swing gui.
 */
public class MainPane
  extends JRootPane
  implements IFolderConstants, LanguageConstants, IContextMenuListener, Constants, IAlphaConstants, IPropertyCSPConstants,
             IPassDataListener, IAlphaEventListener,
             SimpleTimeListener, ActionListener, ItemListener, TreeSelectionListener
{
  private static int timerTicks = 0;
  // Frame icon types
  public static final int ICON_DEFAULT = 1;
  public static final int ICON_ALARM = 2;
  public static final int ICON_MAIL = 4;

  // File menu 
	public final static String MENU_FILE = L.get("MainPane.M_File");
	public final static String MI_FILE_IMPORT = L.get("MainPane.MI_Import");        
	public final static String MI_FILE_EXPORT = L.get("MainPane.MI_Export");
  public final static String MI_FILE_CHANGEUSER = "Benutzer wechseln...";
	private static String MI_FILE_EXIT = L.get("MainPane.MI_Exit");

	// View menu 
	public final static String MENU_VIEW = L.get("MainPane.M_View");
  public final static String MENU_OPTIONS = L.get("MainPane.M_Options");
	private static String MI_VIEW_CONSOLE = L.get("MainPane.MI_Console");

	// Help menu
	public final static String MENU_HELP = L.get("MainPane.M_Help");
	private static String MI_HELP_CONTENTS = L.get("MainPane.MI_Contents");

	static final Logger LOG = Logger.getLogger(MainPane.class.getName());

	private Font dialogFont = null;
  
	MainToolbarMenu menuBar;
  private JCheckBoxMenuItem toolbarMenuItem, symbolPanelMenuItem, folderPanelMenuItem, storageViewMenuItem;
  private JMenuItem globalOptionsMenuItem;
  Vector radioMenuItems;

  private UserData userData = null;

  /**
   * Properties of the AlphaAgent, taken from the MainController.
   */
  private PropertiesEx alphaAgentProperties = null;

  /**
   * Contains the property configuration of AlphaAgent.
   */
  PropertyData propertyData = null;

  private SimpleTimer timer;
  private AlphaAgent alphaAgent;

  private boolean
          standAlone, // false if AlphaAgent is used as an applet
          toolbarVisible = true,
          symbolPanelVisible = true,
          folderPanelVisible = true,
          pluginsLoaded = false,
          initOk = false,
		      licenceChecked = false;

  private GridBagLayout gridBagLayout;

  // Toolbar with HighLightButton's. Will be shown above main view panel
  private JToolBarEx toolBar = new JToolBarEx();

  WelcomePanel welcomePanel;

  public FolderPanel folderPanel;

  PluginSelectionPanel pluginSelectionPanel;

  // Main view panel will show the welcome panel and later the complete plugin views.
  PluginPanel pluginPanel = new PluginPanel();

  private StatusPanel statusPanel;

  String subFolder = null;
  private StorageViewDlg storageViewDlg = null;
  int selectedPluginIndex = -1;
  private TreeSelectionEvent lastTreeSelectionEvent = null;

  private int dialogFontHeight = 0, blinkIconType = ICON_DEFAULT, iconType = ICON_DEFAULT;

  MainPane mainPane = this;

  /**
   * Creates the main pane.
   *
   * @param imiAlphaAgent The AlphaAgent that owns the main frame
   * @param isStandalone Must be set to FALSE if AlphaAgent is used as an applet.
   */
  public MainPane(AlphaAgent imiAlphaAgent, boolean isStandalone)
  {
    LOG.entering(MainPane.class.getName(), "MainPane", new Boolean(standAlone));

    alphaAgent = imiAlphaAgent;
    standAlone = isStandalone;

    MainPane pane = this;
    pane.setIconImage(ICON_DEFAULT, true);

    ToolTip.setStandAlone(pane.standAlone);

    pane.statusPanel = new StatusPanel();

    MainController.getInstance().addAlphaEventListener(pane);

    pane.alphaAgentProperties = MainController.getInstance().getAlphaAgentProperties();

		boolean offlineDemo = pane.alphaAgentProperties.getProperty("AlphaAgent.OfflineDemo", "false").equalsIgnoreCase("true");
    pane.radioMenuItems = new Vector();

    // Do we have to set the dialog font height?
    if (pane.getDialogFontHeight() > 0) {
      pane.setFont(new java.awt.Font("SansSerif", Font.PLAIN, pane.getDialogFontHeight()));
    }

    pane.propertyData = MainController.getInstance().getPropertyData();

    LOG.finer("Initializing LookAndFeel...");
    pane.initLookAndFeel();
    LOG.finer("Initializing SwingLanguage...");
    initUITexts();

    pane.userData = MainController.getInstance().getUserData();
    // Search for our users record
    UserDataset tmpUserDataset = null;
		if (offlineDemo) {
			tmpUserDataset = new UserDataset();
			tmpUserDataset.lUserId = CurUser.getUserId();
			tmpUserDataset.strUser = CurUser.getLoginName();
      pane.userData.add(tmpUserDataset);
		}
		else if (!RuntimeInfo.isOfflineMode())
      tmpUserDataset = pane.userData.getUserDatasetFromId(CurUser.getUserId());
    else
      tmpUserDataset = pane.userData.getUserDatasetFromLoginname(CurUser.getLoginName());

    if (tmpUserDataset == null) {
      System.err.println("[MainPane#init()] Error: User not found!");
      pane.alphaAgent.getMainFrame().dispose();
      return;
    }
    else {
      CurUser.setEMailAdresses(new String[] {tmpUserDataset.strEMail});
      CurUser.setUserDataset(tmpUserDataset);
    }

		if (!offlineDemo)
      MainController.getInstance().getGroupData();
    else
      new GroupData();        // Init dummy object

    // Only show panels when screen resolution is >=320
    if(Toolkit.getDefaultToolkit().getScreenSize().width < 320) {
      pane.symbolPanelVisible = false;
      pane.folderPanelVisible = false;
    }

    pane.addMenuButton();
    
    LOG.finer("Building MenuBar...");
    // Create the menu bar
    if (pane.menuBar == null)
      pane.menuBar = new MainToolbarMenu(pane.getToolBar());
    
		// Create File-Menu
		JMenu menu = null;
		if ((menu = pane.menuBar.findMenu(MENU_FILE)) != null) {
			menu.setMnemonic(MENU_FILE.charAt(0));

			JMenuItem menuItem = new JMenuItem(MI_FILE_EXIT);
			menuItem.setMnemonic(MI_FILE_EXIT.charAt(0));
			menuItem.addActionListener(pane);
			menu.add(menuItem);
		}
		// View menu
		JMenu viewMenu = null;
		if ((viewMenu = pane.menuBar.findMenu(MENU_VIEW)) != null) {
			JMenu menuView = new JMenu(MENU_VIEW);
			pane.toolbarMenuItem = new JCheckBoxMenuItem("Toolbar", pane.toolbarVisible); 
			pane.toolbarMenuItem.addItemListener(pane);
			pane.symbolPanelMenuItem = new JCheckBoxMenuItem("Symbolleiste", pane.symbolPanelVisible); 
			pane.symbolPanelMenuItem.addItemListener(pane);
			pane.folderPanelMenuItem = new JCheckBoxMenuItem("Ordnerleiste", pane.folderPanelVisible); 
			pane.folderPanelMenuItem.addItemListener(pane);
			viewMenu.add(pane.symbolPanelMenuItem);
			viewMenu.add(pane.folderPanelMenuItem);
		}
		// Options menu
		JMenu optionsMenu = null;
		if ((optionsMenu = pane.menuBar.findMenu(MENU_OPTIONS)) != null) {
			pane.globalOptionsMenuItem = new JMenuItem("Global...");
      pane.globalOptionsMenuItem.addActionListener(pane);
			optionsMenu.add(pane.globalOptionsMenuItem);

      pane.storageViewMenuItem = new JCheckBoxMenuItem(MI_VIEW_CONSOLE, pane.storageViewDlg == null ? false : true); 
      pane.storageViewMenuItem.addItemListener(pane);
			optionsMenu.add(pane.storageViewMenuItem);
			optionsMenu.addSeparator();
		}
		// Help menu
		JMenu helpMenu = null;
		if ((helpMenu = pane.menuBar.findMenu(MENU_HELP)) != null) {
			JMenuItem menuItem = new JMenuItem(MI_HELP_CONTENTS);
			menuItem.addActionListener(pane);
			helpMenu.add(menuItem);
			helpMenu.addSeparator();
			menuItem = new JMenuItem("Info");
			menuItem.addActionListener(pane);
			helpMenu.add(menuItem);
		}

    LOG.finer("Creating Panels...");
    LOG.entering(MainPane.class.getName(), "createPanels");
    Container rootPane = pane.getContentPane();

    // Create layout
    GridBagConstraints gridBagConstraints;
    pane.gridBagLayout = new GridBagLayout();
    rootPane.setLayout(pane.gridBagLayout);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1;
    gridBagConstraints.weighty = 0;
    gridBagConstraints.gridwidth = 1;
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = -1;

    // Add Toolbar
    gridBagConstraints.gridy++;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.fill = GridBagConstraints.NONE;

    // Add toolbar to the content pane
    pane.toolBar.setFloatable(false);
    pane.gridBagLayout.setConstraints(pane.toolBar, gridBagConstraints);
    rootPane.add(pane.toolBar);

    // Now add the folder panel
    pane.folderPanel = new FolderPanel(pane);
    pane.folderPanel.getFolderTree().addTreeSelectionListener(pane);
    int folderPanelWidth = pane.propertyData.getPropertyInt("main", "FolderPanelWidth", 180);
    int folderPanelHeight = pane.propertyData.getPropertyInt("main", "FolderPanelHeight", 520);
    pane.folderPanel.setVisible(pane.folderPanelVisible);

    gridBagConstraints.fill = GridBagConstraints.BOTH;

    int symbolBarPanelWidth = pane.propertyData.getPropertyInt("main", "SymbolbarPanelWidth", 88);
    pane.pluginSelectionPanel = new PluginSelectionPanel();
    pane.pluginSelectionPanel.setVisible(pane.symbolPanelVisible);
    JScrollPane scrollPane = new JScrollPane(pane.pluginSelectionPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

    // Add welcomePanel
    pane.welcomePanel = new WelcomePanel();
    pane.pluginPanel.add("Welcome", pane.welcomePanel);
    pane.pluginPanel.show("Welcome");

    // Workspace row
    gridBagConstraints.gridy++;
    gridBagConstraints.weighty = 1;

    // Add the workspace that holds the docked panels
    WorkspaceManager contentManager = WorkspaceManager.create(pane);
    pane.gridBagLayout.setConstraints(contentManager.getWorkspace(), gridBagConstraints);
    rootPane.add(contentManager.getWorkspace());

    // Workspace layout (folder panel, plugin selection panel, plugin panel)
    SplitableFrame contentPanes = contentManager.getRootSplitableFrame();
    contentPanes.addSplit(pane.folderPanel, SplitableFrame.LEFT, folderPanelWidth);
    pane.folderPanel.getSplitParent().addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, new FolderChangeListener(pane));
    // Plugin selection panel split from the folder panel
    pane.folderPanel.addSplit(pane.pluginSelectionPanel, SplitableFrame.BOTTOM, folderPanelHeight);
    pane.pluginSelectionPanel.getSplitParent().addPropertyChangeListener(JSplitPane.DIVIDER_LOCATION_PROPERTY, new PluginPanelChangeListener(pane));
    // Plugin content panels
    contentPanes.addSplit(pane.pluginPanel, SplitableFrame.RIGHT, -1);

    // Status Panel
    gridBagConstraints.gridy++;
    gridBagConstraints.gridheight = 1;
    gridBagConstraints.weighty = 0;

    // Disable progress bar of statusPanel
    pane.statusPanel.getCounter().setVisible(false);

    pane.gridBagLayout.setConstraints(pane.statusPanel, gridBagConstraints);
    rootPane.add(pane.statusPanel);

    LOG.exiting(MainPane.class.getName(), "createPanels");

    if (pane.standAlone) { // When AlphaAgent is started standalone, we have to start all plugins here
      LOG.finer("Loading Plugins...");
      pane.initAllPlugins();
      // Now plugins are loaded and we can load userfolders
      pane.pluginsLoaded = true;
      boolean onlyPlugins = PropertyData.getInstance().getPropertyBoolean("main", "SetPrevFolderIds", true);
      try {java.lang.Thread.sleep(1000);} catch(Exception e) {}
      ((FolderTreeModel)pane.getFolderTree().getModel()).readUserFolders(null, onlyPlugins);
      LOG.finer("Loading UserFolders...");
      if(!offlineDemo) PropertyData.getInstance().setPropertyBoolean("main", "SetPrevFolderIds", false);
      pane.folderPanel.expandTree();
      OverviewMainPanel overview = new OverviewMainPanel();
      for (Object plugin : MainController.getInstance().getPlugins()) {
        JPanel overviewPanel = ((PluginDataset) plugin).getAlphaAgentPlugin().getOverviewPanel();
        if (overviewPanel != null) overview.addOverview(overviewPanel);
      }
      pane.pluginPanel.add("OverviewMainPanel", overview);
      SwingUtilities.invokeLater(() -> pane.pluginPanel.show("OverviewMainPanel")); // after the default plug-in's task
    }

    // Timer for delayed plugin loading and icon blinking
    pane.timer = new SimpleTimer("MainPane#MainPane(..)", pane, 500);
    pane.timer.start();
    if(AlphaAgent.isTesting()) {
			// Do nothing
    }
    pane.initOk = true;

    LOG.exiting(MainPane.class.getName(), "MainPane");
  }

  public MainFrame getMainFrame()
  {
    return alphaAgent.getMainFrame();
  }
  
  /**
   * @return  Application toolbar
   */
  public JToolBarEx getToolBar()
  {
    return toolBar;
  }
  
  /**
   * @return  Applet or NULL when we are running standalone    
   */
  public Applet getApplet()
  {
	  if (standAlone)
		  return null;
    else
      return alphaAgent;
  }

  /**
   * @return  True if mainpane is initialized successfully
   */
  public boolean isInitOk()
  {
    return initOk;
  }

  /**
   * @return  True if AlphaAgent is not running as an applet
   */
  public boolean isStandAlone()
  {
    return standAlone;
  }

  public PropertiesEx getAlphaAgentProperties()
  {
    return alphaAgentProperties;
  }

  private void addMenuButton()
  {
      toolBar.addSeparator(10, -1);
      ImageIcon imageIcon = null;

      try {
        imageIcon = new ImageIcon(new URL(getBaseURL() + "/images/32x32/menu.png"));
      } catch(Exception e) {e.printStackTrace();}
    
      HighLightButton button = null;
      button = addToolbarItem(L.get("MainPane.Menu"), 2, imageIcon, L.get("MainPane.Menu"), null, 1, false);
      button.addActionListener(new PopupShowListener(this, button));
      button.setTextVisible(true);
      
    
      toolBar.addSeparator(24,13);
  }
  
  /**
   * Adds an item to a menu
   *
   * @param menuName The menu item's parent menu
   * @param itemName The new menu item's text label
   * @param actionListener
   * @return The new menu item, or NULL if no such item could be created.
   */
  public JMenuItem addMenuItem(String menuName, String itemName, ActionListener actionListener)
  {
    return menuBar.addMenuItem(menuName, itemName, actionListener == null ? this : actionListener);
  }

  /**
   * Inserts an item to a menu at a specific position
   *
   * @param menuName The menu item's parent menu
   * @param itemName The new menu item's text label
   * @param pos The item's new equivalent component index
   * @param actionListener
   * @return The new menu item, or NULL if no such item could be created.
   */
  public JMenuItem insertMenuItem(String menuName, String itemName, int pos, ActionListener actionListener)
  {
    return menuBar.insertMenuItem(menuName, itemName, pos, actionListener == null ? this : actionListener);
  }

  /**
   * Removes an item from a menu
   *
   * @param menuName The menu item's parent menu
   * @param itemName The menu item's text label
   * @return TRUE if the item could be removed, otherwise FALSE.
   */
  public boolean removeMenuItem(String menuName, String itemName)
  {
    return menuBar.removeMenuItem(menuName, itemName);
  }

  /**
   * Inserts a menu to the menu bar.
   *
   * @param menu The menu to be inserted.
   * @param position Specifies the position the menu should be inserted to.
   */
  public void insertMenu(JMenu menu, String position)
  {
    menuBar.insertMenu(menu, position);
  }

  /**
   * Removes a menu from the menu bar.
   *
   * @param menu The menu to be removed.
   */
  public void removeMenu(JMenu menu)
  {
    menuBar.removeMenu(menu);
  }

  /**
   * User logout dialog
   */
  public boolean isShutdownOk()
  {
    if (AlphaAgent.isTesting() == false) {

      if (MainController.getInstance().getStorageList().isAllDone() == false && !AlphaAgent.isOfflineMode()) {
        // Ask before shutdown when not all data is acknowledged
        if (JOptionPane.showConfirmDialog(this, "Es wurden noch nicht alle Daten vom Server quittiert!\nAlphaAgent trotzdem beenden?", "Achtung! M\u00f6glicher Datenverlust!", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
          return false;
      }
      else {
        if (propertyData.getPropertyInt("main", "AskForShutdown", 1) == 1) {
          ConfirmDialog confirmDialog = new ConfirmDialog(null, "Abmelden", "M\u00f6chten Sie sich wirklich abmelden?", "Zuk\u00fcnftig nicht mehr fragen.");
          confirmDialog.setLocation(FrameSizer.getLocation(1, 60));
          confirmDialog.setVisible(true);
          if (confirmDialog.getResult() == ConfirmDialog.NO)
            return false;
          else if (confirmDialog.getCheckBoxState() == true)
            propertyData.setPropertyInt("main", "AskForShutdown", 0);

          if (confirmDialog.getResult() != ConfirmDialog.YES)
            return false;
        }
      }
    }
    return true;
  }
  
  public boolean shutdownAlphaAgent()
  {
    long msStart = System.currentTimeMillis();

    // Shutdown all plugins
    for (int i = 0; i < MainController.getInstance().getPlugins().size(); i++) {
      try {
        PluginDataset pluginDataset = (PluginDataset) MainController.getInstance().getPlugins().elementAt(i);
        if(CurUser.getUserDataset().hasPluginPermission(pluginDataset.getAlphaAgentPlugin().getLicencePos()) == true)
          pluginDataset.getAlphaAgentPlugin().shutdown();
      }
      catch (Exception e) {e.printStackTrace();}
    }

    folderPanel.shutdown();

    System.out.println("AlphaAgent stopped.");

     if(AlphaAgent.getRunMode() == 4)
       alphaAgent.mainFrameClosed();

     return true;
  }

  public void setIconImage(int iconType, boolean rememberIcon)
  {
    String defaultImage = null;
    URL iconUrl = null;

    if (rememberIcon)
      this.iconType = iconType;

    switch (iconType) {
    case ICON_DEFAULT:
      defaultImage = new String("/images/alphaagent.gif");
      break;
    case ICON_ALARM:
      defaultImage = new String("/images/alphaagent-red.gif");
      break;
    case ICON_MAIL:
      defaultImage = new String("/images/alphaagent-yellow.gif");
      break;
    default:
      break;
    }
    try {
      iconUrl = new URL(getBaseURL() + defaultImage);
      this.getMainFrame().setIconImage(new ImageIcon(iconUrl).getImage());
    } catch (Exception e) {
      System.err.println("[MainPane#setIconImage(..)]: " + e.getMessage());
    }
  }

  public void showHelp()
  {
		if (standAlone) {
			String url = RuntimeInfo.getBaseURL() + "/help/de/index.html";
			File f = null;
			if(url.startsWith("file")) {
				url = url.substring((OS.getOS() & 6) == 6 ? 8 : 7);
				f = new File(url);
			}
			try {
				if(f != null) {
					URI uri = f.toURI();
					LOG.info(uri.toString());
					Desktop.getDesktop().browse(uri);
				}
				else {
					Desktop.getDesktop().browse(new URI(url));
				}
			}
			catch (Exception e) {
				LOG.log(Level.WARNING, "Exception", e);
				JOptionPane.showMessageDialog(this, "Die Hilfe konnte nicht gefunden werden!\n(" + url + ")");
			}
		}
		else {
	    try {
	    	alphaAgent.getAppletContext().showDocument(new URL(MainController.getInstance().getBaseURL() + "/help/de/index.html"), "_blank");
	    }
	    catch (MalformedURLException e) {
				LOG.log(Level.WARNING, "Exception", e);
			}
		}
	}

  //=======================================
  // IActionListener (Menu)
  //=======================================

  public void actionPerformed(ActionEvent e)
  {
    if (e.getActionCommand().equals(MI_FILE_IMPORT)
        && ((PluginDataset) MainController.getInstance().getPlugins().elementAt(
            selectedPluginIndex)).getAlphaAgentPlugin().getMenuViewName().equals("Adressen")) {
      JFileChooser chooser = new JFileChooser();
      DefaultFileFilter filter;

      chooser.removeChoosableFileFilter(chooser.getFileFilter());

      filter = new DefaultFileFilter();
      filter.addExtension(".sna");
      filter.setDescription("Adressen snPlaner");
      chooser.addChoosableFileFilter(filter);

      filter = new DefaultFileFilter();
      filter.addExtension(".vcf");
      filter.setDescription("VCard-Kontakt");
      chooser.addChoosableFileFilter(filter);

      filter = new DefaultFileFilter();
      filter.addExtension(".csv");
      filter.setDescription("CSV-Datei");
      chooser.addChoosableFileFilter(filter);

      if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
        PassDataset passDataset = new PassDataset();
        passDataset.objFrom = this;
        passDataset.strPlugin = "Adressen";
        passDataset.object = chooser.getSelectedFile();

        if (((File) passDataset.object).getAbsolutePath().toLowerCase().endsWith(".csv"))
          passDataset.nAction = PDA_IMPORTCSVCONTACTS;
        else if (((File) passDataset.object).getAbsolutePath().toLowerCase().endsWith(".vcf"))
          passDataset.nAction = PDA_IMPORTVCARDCONTACT;
        else
					passDataset.nAction = PDA_IMPORTSNPLANERADDRESSES;

        MainController.getInstance().processPassData(passDataset);
      }
      return;
    }
    else if (e.getActionCommand().equals(MI_FILE_EXPORT)) {
      String pluginName = "Adressen";

      if (((PluginDataset) MainController.getInstance().getPlugins().elementAt(
          selectedPluginIndex)).getAlphaAgentPlugin().getMenuViewName().equals(pluginName)) {
        JFileChooser chooser = new JFileChooser();
        DefaultFileFilter filter;

        chooser.removeChoosableFileFilter(chooser.getFileFilter());

        filter = new DefaultFileFilter();
        filter.addExtension(".csv");
        filter.setDescription("Komma separiert");
        chooser.addChoosableFileFilter(filter);

        if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
          PassDataset passDataset = new PassDataset();
          passDataset.objFrom = this;
          passDataset.strPlugin = pluginName;
          String fileName = chooser.getSelectedFile().getAbsolutePath();
          if (!fileName.toLowerCase().endsWith(".csv"))
            fileName += ".csv";
          passDataset.object = fileName;
          passDataset.nAction = PDA_EXPORTCSVCONTACTS;

          if (isWritingOk(getMainFrame(), fileName)) {
            // Let's start exporting...
            MainController.getInstance().processPassData(passDataset);
          }
        }
        return;
      }
    }

    if(e.getActionCommand().equals(MI_FILE_CHANGEUSER)) {
    	return;
    }
    else if (e.getActionCommand().equals(MainPane.MI_FILE_EXIT))
      MainController.getInstance().shutdownAlphaAgent();

    else if (e.getSource() == globalOptionsMenuItem)
    {
      // Show server configuration dialog
      if(AlphaAgent.callServerConfigDlg(getMainFrame(), 1) == true)
			  JOptionPane.showMessageDialog(this, "\u00c4nderungen werden erst nach einem Neustart des AlphaAgent wirksam.");
    }
    else if (e.getActionCommand().equals(MI_HELP_CONTENTS))
		  showHelp();
		else if(e.getActionCommand().equals("Info")) {
      AboutDlg aboutDlg = new AboutDlg(this.getMainFrame(), Color.WHITE);
			aboutDlg.setVisible(true);
		}
    else {
      // Check the names of all loaded plugins
      for (int i = 0; i < MainController.getInstance().getPlugins().size(); i++) {
        if (((PluginDataset) MainController.getInstance().getPlugins().elementAt(i)).getAlphaAgentPlugin().getMenuViewName().equals(
            e.getActionCommand()))
        {
          setPluginToForeground(i);
          return;
        }
      }
      System.err.println("MainPane#actionPerformed(.): Diese Funktion ist f\u00fcr das aktuelle Modul nicht verf\u00fcgbar.");
    }
  }

  public boolean isPluginAvailable(String name)
  {
    for (int i = 0; i < MainController.getInstance().getPlugins().size(); i++) {
      if (((PluginDataset) MainController.getInstance().getPlugins().elementAt(i)).getAlphaAgentPlugin().getMenuViewName().equals(name)) {
        return true;
      }
    }
    return false;
  }

  //=======================================
  // IPassDataListener
  //=======================================

  public Object processPassData(PassDataset passDataset)
  {
    return MainController.getInstance().processPassData(passDataset);
  }

  public void copyDataToNewMembers(GroupDataset oldGroupDataset, Vector acDataVector, DateTime mailDate, long ldlJobPlanId)
  {
    for (int i = 0; i < MainController.getInstance().getPlugins().size(); i++) {
      PluginDataset pluginDataset = (PluginDataset) MainController.getInstance().getPlugins().elementAt(i);
      PassDataset passDataset = new PassDataset();
      passDataset.objFrom = this;
      passDataset.strPlugin = pluginDataset.getAlphaAgentPlugin().getMenuViewName();
      passDataset.nAction = PDA_COPYDATATONEWMEMBERS;
      passDataset.objects = new Object[4];
      passDataset.objects[0] = oldGroupDataset;
      passDataset.objects[1] = acDataVector;
      passDataset.objects[2] = mailDate;
      passDataset.objects[3] = new Long(ldlJobPlanId);
      MainController.getInstance().processPassData(passDataset);
    }
  }

  //=======================================
  // Folder tree
  //=======================================

  public FolderTree getFolderTree()
  {
    return folderPanel.getFolderTree();
  }

  /**
   * Gets the id of the selected folder
   *
   * @return folder id, or -1 if no folder is selected
   */
  public long getFolderId()
  {
    FolderTree tree = this.getFolderTree();
    FolderItem selectedItem = null;
    selectedItem = (FolderItem) tree.getLastSelectedPathComponent();
    if (selectedItem == null)
      return -1;
    else
      return selectedItem.getFolderId();
  }

  //=======================================
  // All for initializing, layout & addons
  //=======================================

  public int getDialogFontHeight()
  {
    if (dialogFontHeight == 0)
      getDialogFont();
    return dialogFontHeight;
  }

  public Font getDialogFont()
  {
    if (dialogFont == null) {
      if (OS.getOS() == 5) {
        dialogFontHeight = 11;
        dialogFont = new Font("Dialog", Font.PLAIN, dialogFontHeight);
      }
      else {
        // Increase the font size until its ascent reaches the minimum
        int minAscent = 11;

        if ((OS.getOS() & 2) == 2)
          minAscent = 14;
        FontMetrics fontMetrics = null;
        do {
          dialogFontHeight++;
          dialogFont = new Font("Dialog", Font.PLAIN, dialogFontHeight);
          fontMetrics = getFontMetrics(dialogFont);
        } while (fontMetrics.getAscent() < minAscent);
      }
    }
    return dialogFont;
  }

  public Color getPropertyColor(String section, String key, Color defaultColor)
  {
    int rgb = propertyData.getPropertyColorInt(section, key, defaultColor.getRGB());
    return new Color(rgb);
  }

  public void readAllProperties(String plugin)
  {
    propertyData.readAll(plugin);
  }

  public void setProperty(String plugin, String property, String value)
  {
    propertyData.setProperty(plugin, property, value);
  }

  public void setPropertyColor(String plugin, String property, String colorRGB)
  {
    propertyData.setProperty(plugin, property, colorRGB);
  }

  public void closeStorageViewDlg()
  {
    storageViewMenuItem.setSelected(false);
  }

  //=======================================
  // ItemListener
  //=======================================

  public void itemStateChanged(ItemEvent e)
  {
    if(e.getSource() == toolbarMenuItem) {
      this.toolbarVisible = !this.toolbarVisible;
      this.toolBar.setVisible(toolbarVisible);
      ((JSeparator) null).setVisible(toolbarVisible);
      validate();
      propertyData.setPropertyInt("main", "ShowToolbar", this.toolbarVisible ? 1 : 0);
    }
    else if(e.getSource() == symbolPanelMenuItem) {
      this.symbolPanelVisible = !this.symbolPanelVisible;
      this.pluginSelectionPanel.setVisible(symbolPanelVisible);
      validate();
      propertyData.setPropertyInt("main", "ShowSymbolPanel", this.symbolPanelVisible ? 1 : 0);
    }
    else if(e.getSource() == folderPanelMenuItem) {
      this.folderPanelVisible = !this.folderPanelVisible;
      this.folderPanel.setVisible(folderPanelVisible);
      validate();
      propertyData.setPropertyInt("main", "ShowFolderPanel", this.folderPanelVisible ? 1 : 0);
    }
    else if(e.getSource() == storageViewMenuItem) {
      if(storageViewDlg == null) {
        storageViewDlg = new StorageViewDlg(this);
        storageViewDlg.setVisible(true);
      }
      else {
        storageViewDlg.dispose();
        storageViewDlg = null;
      }
      storageViewMenuItem.setSelected(storageViewDlg != null);
    }
    else
    {
      for (int i = 0; i < MainController.getInstance().getPlugins().size(); i++) {
        if (((PluginDataset) MainController.getInstance().getPlugins().elementAt(i)).getAlphaAgentPlugin().getMenuViewName().equals(e.getItem())) {
          setPluginToForeground(i);
          return;
        }
      }
    }
  }

  //=======================================
  // Helper methods
  //=======================================

  public void setSize(Dimension dimension)
  {
    super.setSize(dimension);
    validate();
  }

  public void setSize(int width, int height)
  {
    super.setSize(width, height);
    validate();
  }

  /**
   * Switches the main view panel to another plugin (asynchronously on the event thread).
   *
   * @param runningPluginId index of the plugin in the plugin list
   */
  final void setPluginToForeground(final int runningPluginId)
  {
    LOG.entering(MainPane.class.getName(), "setPluginToForeground(.)");

    if (runningPluginId >= MainController.getInstance().getPlugins().size()) {
      LOG.exiting(MainPane.class.getName(), "setPluginToForeground(.)", "ERROR: Wrong index!");
      return;
    }

    try {
      SwingUtilities.invokeLater(new SetForegroundPluginTask(this, runningPluginId));
    } catch (Exception e) {e.printStackTrace();}

    LOG.exiting(MainPane.class.getName(), "setPluginToForeground(.)");
  }

  private void initAllPlugins()
  {
    LOG.entering(MainPane.class.getName(), "initAllPlugins()");
    setAppCursor(Cursor.WAIT_CURSOR);
    alphaAgent.setLoginPanelText("Plugins initialisieren...");

    for (int i = 0; i < MainController.getInstance().getPlugins().size(); i++) {
      try {
        // Layout the plugins panel
        PluginDataset pluginDataset = (PluginDataset) MainController.getInstance().getPlugins().elementAt(i);
        pluginPanel.add(pluginDataset.getAlphaAgentPlugin().getMenuViewName(), pluginDataset.getAlphaAgentPlugin().getPluginPanel());
        radioMenuItems.addElement(addRadioButtonMenuItem(pluginDataset.getAlphaAgentPlugin().getMenuViewName(), MENU_VIEW, MainController.getInstance().getPlugins().size() == 0, this));
        // Finally start the plugin
        if(CurUser.getUserDataset().hasPluginPermission(pluginDataset.getAlphaAgentPlugin().getLicencePos()) == true)
          new PluginStartupThread(this, "MainPane#initAllPlugins(.)", pluginDataset).start();
        else {
          // At this time the user has no permission for this plugin, so we remove it from the startup list (only if NOT administrator)
          if(CurUser.getUserId() != ADMIN_ID) MainController.getInstance().getPlugins().removeElementAt(i--);
          LOG.fine("Not loaded (no permission): " + pluginDataset.getAlphaAgentPlugin().getMenuViewName());
        }
      } catch (Exception e) {e.printStackTrace();}
    }

    LOG.finer("Waiting for plugins to startup...");

    for (int i = 0; i < MainController.getInstance().getPlugins().size(); i++) {
      try {
        PluginDataset pluginDataset = (PluginDataset) MainController.getInstance().getPlugins().elementAt(i);
        LOG.finer("Waiting for " + pluginDataset.getAlphaAgentPlugin().getMenuViewName() + " to startup.");
        pluginDataset.getCurrentThread().join();
        LOG.finer("Calling " + pluginDataset.getAlphaAgentPlugin().getMenuViewName() + " startup done.");
      } catch (Exception e) {
        LOG.log(Level.WARNING, "Exception", e);
      }
    }

    LOG.finer(MainController.getInstance().getPlugins().size() + " plugin(s) started.");

    alphaAgent.setLoginPanelText(MainController.getInstance().getPlugins().size() + " Plugin(s) geladen.");
    welcomePanel.setPluginName(MainController.getInstance().getPlugins().size() + " Plugin(s) geladen.");

    if (MainController.getInstance().getPlugins().size() > 0) {
      // Setting default plugin to Admin, if Administrator
      String defaultPluginName;
      String tmpPluginName;
      if (CurUser.getUserId() == ADMIN_ID)
        defaultPluginName = "Admin";
      else
        defaultPluginName = ((PluginDataset) MainController.getInstance().getPlugins().elementAt(0)).getAlphaAgentPlugin().getMenuViewName();

      for (int i = 0; i < MainController.getInstance().getPlugins().size(); i++) {
        tmpPluginName = ((PluginDataset) MainController.getInstance().getPlugins().elementAt(i)).getAlphaAgentPlugin().getMenuViewName();
        if (tmpPluginName.equals(defaultPluginName)) {
          setPluginToForeground(i);
          break;
        }
      }
    }

    setAppCursor(Cursor.DEFAULT_CURSOR);
    LOG.exiting(MainPane.class.getName(), "initAllPlugins()");
  }

  /**
   * Loads the plugins after the welcome panel has been painted, then lets the frame icon blink.
   */
  public void handleTimeElapsed(SimpleTimer timer)
  {
    if (pluginsLoaded == false) {
      // Wait until the welcome panel has been painted
      if (welcomePanel.isFirstPaintDone()) {
        pluginsLoaded = true;
        // Load all plugins (will start all threads)
        initAllPlugins();

        requestFocus();

        // Load the user folders while showing a progress dialog
        boolean onlyPlugins = PropertyData.getInstance().getPropertyBoolean("main", "SetPrevFolderIds", true);
        ProgressDialog progressDialog = new ProgressDialog(mainPane.getMainFrame(), "E-Mails laden", 0, 1000);
        progressDialog.setVisible(mainPane.getMainFrame().isActive()); // Only on active frames
        ((FolderTreeModel)getFolderTree().getModel()).readUserFolders(progressDialog, onlyPlugins);
        progressDialog.dispose();

        PropertyData.getInstance().setPropertyBoolean("main", "SetPrevFolderIds", false);
        folderPanel.expandTree();
      }
    }
    else {
      if(iconType != ICON_DEFAULT) {
        if(blinkIconType == ICON_DEFAULT) blinkIconType = iconType;
        else blinkIconType = ICON_DEFAULT;
        setIconImage(blinkIconType, false);
      }

			// Show the about dialog once when there is no licence
			if(licenceChecked == false && !AlphaAgent.isTesting()) {
				licenceChecked = true;

        if(AlphaAgent.getLicenceNo() == null && !AlphaAgent.isOfflineMode()) {
          // Let's show the about dialog when no licence nor offline mode is activated
          AboutDlg aboutDlg = new AboutDlg(this.getMainFrame(), Color.WHITE);
    			aboutDlg.setVisible(true);
        }
			}
    }
    
    // Run once after 2 seconds (not in applet mode)
    if ((RuntimeInfo.getRunMode() != 4)
      && (++timerTicks * 500 == 2000)) { // 2 sec
      try {
        SwingUtilities.invokeLater(new MainPaneRunTask(this));
      } catch (Exception e) {e.printStackTrace();}
    }
  }

  // Public methods for plugin call 
  
  public UserData getUserData()
  {
    return userData;
  }
  
  /**
   * Gets a reference to an IAlphaAgentPlugin object by its plugin name (or menu view name).
   *
   * @param pluginName The plugin's name.
   * @return A reference to an IAlphaAgentPlugin object, or NULL if no such plugin is registered.
   */
  public IAlphaAgentPlugin getPlugin(String pluginName)
  {
    for (int i = 0; i < MainController.getInstance().getPlugins().size(); i++) {
      if (((PluginDataset) MainController.getInstance().getPlugins().elementAt(i)).getAlphaAgentPlugin().getMenuViewName().equals(pluginName)) {
        return ((PluginDataset) MainController.getInstance().getPlugins().elementAt(i)).getAlphaAgentPlugin();
      }
    }
    return null;
  }
  
  public String getSubFolder()
  {
    return subFolder;
  }

  public long getSubFolderId()
  {
    FolderTree tree = this.getFolderTree();
    FolderItem selectedItem = null;
    selectedItem = (FolderItem) tree.getLastSelectedPathComponent();
    if (selectedItem == null)
      return -1;
    else
      return selectedItem.getFolderId();
  }
  
  /**
   * Gets the ids of the subfolders of the folder with id 1; 'parentId' is not used.
   * @return The ids of the subfolders.
   */
  public long[] getSubFolders(long parentId)
  {
    FolderTreeModel model = (FolderTreeModel) folderPanel.getFolderTree().getModel();
    long lModelRootFolderId = model.getNodeFromId(null, 1L).getFolderId();
    return model.getSubFolderIds(lModelRootFolderId);
  }

  public void valueChanged(TreeSelectionEvent e)
  {
    LOG.entering(MainPane.class.getName(), "valueChanged(..)", "New folder selected");

    if(e.equals(lastTreeSelectionEvent)) {
      LOG.exiting(MainPane.class.getName(), "valueChanged(..)", "Ignoring double event");
      return;
    }
    lastTreeSelectionEvent  = e;

    setAppCursor(Cursor.WAIT_CURSOR);

    try {
      SwingUtilities.invokeLater(new ValueChangedTask(this));
    } catch (Exception oEx) {
      setAppCursor(Cursor.DEFAULT_CURSOR);
      oEx.printStackTrace();
    }

    LOG.exiting(MainPane.class.getName(), "valueChanged(..)");
  }

  /**
   * Brings the plugin that owns the selected folder to the foreground and
   * remembers the selected sub folder.
   */
  void processValueChanged()
  {
    LOG.entering(MainPane.class.getName(), "processValueChanged()");
    FolderItem selectedItem = (FolderItem) getFolderTree().getLastSelectedPathComponent();
    subFolder = null;
    if (selectedItem == null) {
      LOG.exiting(MainPane.class.getName(), "processValueChanged()", "null");
      return;
    }
    for (int i = 0; i < MainController.getInstance().getPlugins().size(); i++) {
      String pluginPath = "[" + AlphaAgent.getApplicationName() + ", "
          + ((PluginDataset) MainController.getInstance().getPlugins().elementAt(i)).getAlphaAgentPlugin().getMenuViewName();
      String selectionPath = getFolderTree().getSelectionPath().toString();
      LOG.finer("FolderSelectionPath: " + selectionPath);
      if (selectionPath.startsWith(pluginPath)) {
        if (selectionPath.length() > pluginPath.length() + 1) {
          subFolder = selectionPath.substring(pluginPath.length() + 2);
          subFolder = subFolder.substring(0, subFolder.length() - 1);
        }
        setPluginToForeground(i);
        LOG.exiting(MainPane.class.getName(), "processValueChanged()", String.valueOf(i));
        return;
      }
    }
    LOG.exiting(MainPane.class.getName(), "processValueChanged()");
  }

  /**
   * Informs the user once about a newer version reported by the server.
   */
  void checkNewVersion()
  {
    new DateTime(DateTime.NOW);
    String versAvailable = propertyData.getSystemProperty("main", "VersAvailable", "");
    if (versAvailable.length() > 0 && versAvailable.compareTo("4.0.05.110502") > 0
        && propertyData.getProperty("main", "VersInformed", "1.0.00.000000").compareTo(versAvailable) < 0) {
      JOptionPane.showMessageDialog(this, "Es gibt inzwischen die neuere Version " + versAvailable
          + " des AlphaAgent!\nAusf\u00fchrliche Infos dazu finden Sie auf unserer Homepage\n      http://www.vendor.example.");
      propertyData.setProperty("main", "VersInformed", versAvailable);
    }
  }
  
  
  // helper methoden
  
  /**
	 * Shows the error message of a server response in a modal dialog
	 * and asks the user whether to retry.
	 * @return True if user wants to retry or false we should cancel.
	 */
	public boolean informUser(String xmlTagString, String callingClass) {
		String msg = Util.getParam(xmlTagString, "message");
		if(msg.length() == 0) msg = "Unbekannter Server-Fehler!\n" + "(Klasse: " + callingClass + ")\n";
		MessageDlg messageDlg = new MessageDlg("Achtung", (msg + "\nWiederholen?"), 12);
		messageDlg.setVisible(true);
    if(messageDlg.result == MessageDlg.MB_YES) return true;
    else return false;	// Default action is cancel!
	}

  private void setCursorRecursive(Container cont, int cursorType)
  {
    if (cont instanceof JSplitPane)
      return;

    cont.setCursor(Cursor.getPredefinedCursor(cursorType));
    Component myComponents[] = cont.getComponents();
    for (int k = 0; k < myComponents.length; k++) {
      if (myComponents[k] instanceof Container) {
        setCursorRecursive((Container) myComponents[k], cursorType);
      }
      else if (myComponents[k] instanceof Component) myComponents[k].setCursor(Cursor.getPredefinedCursor(cursorType));
    }
  }

  public void setAppCursor(int cursorType)
  {
    setCursorRecursive(this, cursorType);

    // For plugins we also set all child elements
    if (selectedPluginIndex >= 0) {
      setCursorRecursive(((PluginDataset) MainController.getInstance().getPlugins().elementAt(selectedPluginIndex)).getAlphaAgentPlugin().getPluginPanel(), cursorType);
    }
  }

  /**
   * Sets the cursor of the given container and all its children.
   */
  public void setPluginCursor(Container cont, int cursorType)
  {
    setCursorRecursive(cont, cursorType);
  }

  //=======================================
  // IContextMenuListener
  //=======================================

  public void actionPerformedContextMenu(ActionEvent e, Object[] source)
  {
    for (Object obj : source) {
      if (obj == null) continue;
      if (e.getActionCommand().equals("Neuer Ordner...")) {
        FolderDlg folderDlg = new FolderDlg(this, (FolderItem) obj, FolderDlg.MODE_NEW);
        folderDlg.setVisible(true);
        if (folderDlg.getResult() == FolderDlg.RES_OK) {
          String folderName = folderDlg.getFolderName();
          FolderItem folderItem = new FolderItem(folderName);
          this.addFolderItem((FolderItem) obj, folderItem, false, null, true);
        }
      }
      if (e.getActionCommand().equals("L\u00f6schen...")) {
        if (JOptionPane.showConfirmDialog(this, "Soll der Ordner\n      "
            + ((FolderItem) obj).getText() + "\nwirklich endg\u00fcltig gel\u00f6scht werden?", "L\u00f6schen",
            JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) return;
        this.removeFolderItem((FolderItem) obj);
      }
    }
  }

  public void contextMenuFolder(DefaultMutableTreeNode node, TreePath tp, int x, int y)
  {
    if (node == null) return;
    y -= folderPanel.getScrollingOffset();
    if (tp.toString().startsWith("[AlphaAgent, E-Mail")) {
      FolderContextMenu folderContextMenu = new FolderContextMenu(this, x, y, node);
    }
    else if (tp.toString().startsWith("[AlphaAgent, Safe")) {
      String[] cmItemNames = { "Neuer Ordner...", "L\u00f6schen..."};
      boolean[] cmItemStates = new boolean[2];

      cmItemStates[0] = true;
      cmItemStates[1] = node.getChildCount() == 0 ? true : false;
      Object [] cmParam = new Object[2];
      cmParam[1] = node;
      ContextMenu popupMenu = new ContextMenu(folderPanel, cmItemNames, cmItemStates, x, y, cmParam, this);
    }
  }

  /**
   * Returns the base URL of the application.
   */
  public String getBaseURL()
  {
    return RuntimeInfo.getBaseURL();
  }

  //=======================================
  // Menu bar
  //=======================================

  /**
   * Adds a radio button item to a menu
   *
   * @param itemName The new menu item's text label
   * @param menuName The menu item's parent menu
   * @return The new JRadioButtonMenu, or NULL if no such item could be created.
   */
  public JRadioButtonMenuItem addRadioButtonMenuItem(String itemName, String menuName, boolean setSelected, ActionListener l)
  {
    return menuBar.addRadioButtonMenuItem(itemName, menuName, setSelected, l);
  }
  
  //=======================================
  // Toolbar stuff
  //=======================================
  
  /**
   * 
   * Adds a HighLightButton to the toolbar.
   * @param btn A HighLightButton object to be added.
   * @param l The action listener for the new button.
   */ 
  public void addToolbarItem(HighLightButton btn, ActionListener l, boolean revalidate)
  {
	  if (l != null)
		btn.addActionListener(l);
		toolBar.add(btn);
    btn.setBackground(SystemColor.control);
    if (revalidate == true)
      toolBar.validate();
  }

  /**
   * Adds a HighLightButton with a label to the toolbar.
   * @param txt The button's label.
   * @param ico Icon of the button
   * @param tip Tooltip text of the button
   * @param l The action listener for the new button.
   */
  public HighLightButton addToolbarItem(String txt, Icon ico, String tip, ActionListener l, boolean revalidate)
  {
    HighLightButton h = null;
    
    if (ico == null)
      h = new HighLightButton(txt);
    else
      h = new HighLightButton(txt, ico);
      
    h.setToolTipText(tip);
    h.setTextPos(2);
    addToolbarItem(h, l, revalidate);
    return h;
  }
  
  /**
   * Adds a HighLightButton with a label to the toolbar.
   * @param txt The button's label.
   * @param mode 
   * @param ico Icon of the button
   * @param tip Tooltip text of the button
   * @param l The action listener for the new button.
   */
  public HighLightButton addToolbarItem(String txt, int mode, Icon ico, String tip, ActionListener l, boolean revalidate)
  {
     HighLightButton btn = null;
     
     if (ico == null)
       btn = new HighLightButton(txt);
     else
       btn = new HighLightButton(txt,ico, mode, tip);
     
       btn.setToolTipText(tip);
       addToolbarItem(btn, l, revalidate);
       
       return btn;
  }
  
  /**
   * Adds a HighLightButton with a label to the toolbar.
   * @param txt The button's label.
   * @param mode 
   * @param ico Icon of the button
   * @param tip Tooltip text of the button
   * @param l The action listener for the new button.
   */
  public HighLightButton addToolbarItem(String txt, int mode, Icon ico, String tip, ActionListener l, int buttonSize, boolean revalidate)
  {
    HighLightButton btn = null;

    if (ico == null)
      btn = new HighLightButton(txt);
    else
      btn = new HighLightButton(txt, ico, mode, tip, buttonSize);

    btn.setToolTipText(tip);
    addToolbarItem(btn, l, revalidate);

    return btn;
  }

  /**
   * Removes a toolbar item given by its (button) label.
   */
  public boolean removeToolbarItem(String txt)
  {
    Component[] c = toolBar.getComponents();

    for (int i = 0; i < c.length; i++) {
      if (c[i] instanceof HighLightButton) {
        if (((HighLightButton)c[i]).getText().equalsIgnoreCase(txt)) {
          toolBar.remove(c[i]);
          // Repaint when the toolbar has become empty
          if(toolBar.getComponentCount() == 0) toolBar.repaint();
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Adds a toolbar separator item to the content of toolbar
   */
  public void addToolBarSeparator(int orient, int width)
  {
	  getToolBar().addSeparator(16,6);
  }

  /**
   * Removes the last visible item, if it's a separator
   */
  public void removeToolBarSeparator()
  {
    getToolBar().removeSeparator();
  }
  
  /**
   * Adds the specified icon to the symbol selection panel. The position of the new
   * icon corresponds with the index of the assigned plugin.
   *
   * @param icon Icon of the plugin
   * @param pluginName Plugin name corresponding with the specified icon
   * @return Always TRUE.
   */
  public boolean addSymbolItem(Icon icon, String pluginName, ActionListener l)
  {
    int i, index = 0; 
    for (i = 0; i < MainController.getInstance().getPlugins().size(); i++)
    if (pluginName.equals(((PluginDataset) MainController.getInstance().getPlugins().elementAt(i)).getAlphaAgentPlugin().getMenuViewName()))
    {
      index = i;
      break;
    }

    HighLightButton h = new HighLightButton(icon, pluginName, 90);
    h.addActionListener(l == null ? this : l);
    pluginSelectionPanel.insertAt(h, index);
    
    return true;
  }
  
  /**
   * Adds an item to the internal folder panel.
   * @param l When NULL the MainPane will be used instead.
   * @return The result of the folder panel.
   */
  public boolean addFolderItem(FolderItem parent, FolderItem child, boolean expand, TreeSelectionListener l, boolean sendFolderChangedEvent)
  {
    return folderPanel.addFolderItem(parent, child, expand, l == null ? this : l, sendFolderChangedEvent);
  }

  /**
   * Renames the specified folder item node
   */
  public void renameFolderItem(FolderItem item)
  {
    FolderTreeModel model = (FolderTreeModel) folderPanel.getFolderTree().getModel();
    if(standAlone == false)
      folderPanel.getFolderTree().repaint();
    
    FolderDataset folder = model.getFolderDatasetWithId(item.getFolderId());
    folder.strFolder = item.getText();
    model.updateFolder(folder);
  }

  /**
   * Removes a folder item from folder panel. Folders below "Gelöschte Objekte"
   * are deleted, all others are moved to the trash.
   *
   * @return TRUE if the folder could be removed, otherwise FALSE.
   */
  public boolean removeFolderItem(FolderItem item)
  {
    FolderTreeModel model = (FolderTreeModel) folderPanel.getFolderTree().getModel();
    long folderId = ((FolderItem) item.getParent()).getFolderId();
    TreeNode [] nodes = null;

    boolean bMoveToTrash = true;
    nodes = model.getPathToRoot(item);
    int i = 0;
    for (i = 0; i < nodes.length; i++) {
      if(nodes[i].toString().equals("Gel\u00f6schte Objekte")) {
    	  bMoveToTrash = false;
    	  break;
      }
    }
    if(bMoveToTrash)
    	bMoveToTrash = model.moveFolderItemToTrash(item);
    else {
      model.deleteFolder(item);
      bMoveToTrash = true;
    }

    return bMoveToTrash;
  }

  /**
   * Deletes all contents (tree nodes only!) of the specified folder type.
   */
  public void removeFolderContent(int folderType)
  {
    FolderTreeModel model = (FolderTreeModel) folderPanel.getFolderTree().getModel();
    model.removeAllChilds(folderType);

    PassDataset removePD = new PassDataset();
    removePD.objFrom = this;
    removePD.strPlugin = "E-Mail";
    removePD.nAction = PDA_FLUSHFOLDER;
    removePD.object = "14";
    MainController.getInstance().processPassData(removePD);
  }

  /**
   * Marks all mails as read
   */
  public void markAllToRead(long folderId)
  {
    PassDataset removePD = new PassDataset();
    removePD.objFrom = this;
    removePD.strPlugin = "E-Mail";
    removePD.nAction = PDA_MARKTOREAD;
    removePD.object = new Long(folderId);
    MainController.getInstance().processPassData(removePD);
  }
  
  /**
   * Returns main status panel for plugin programming.
   */
  public StatusPanel getStatusPanel()
  {
    return statusPanel;
  }

  /**
   * Adds a checkpoint entry to the storage list.
   */
  public void processCheckpoint()
  {
    MainController.getInstance().getStorageList().add("<main version=\"1.0\" action=\"checkpoint\" />\n", null, StorageList.PRIORITY_LOW, false);
  }

  private void initLookAndFeel()
  {
    try {
      String lookAndFeel = alphaAgentProperties.getProperty("LookAndFeel", "Default");
      if (lookAndFeel.equalsIgnoreCase("Default"))
        UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
      else
        UIManager.setLookAndFeel(lookAndFeel);

      SwingUtilities.updateComponentTreeUI(this);
      getMainFrame().pack();
    } catch (Exception e) {e.printStackTrace();}
  }

  private static void initUITexts()
  {
    try {
      UIManager.put("FileChooser.lookInLabelText", "Suchen in:");
      UIManager.put("FileChooser.fileNameLabelText", "Dateiname:");
      UIManager.put("FileChooser.filesOfTypeLabelText", "Dateitypen:");
      UIManager.put("FileChooser.openButtonText", "\u00d6ffnen");
      UIManager.put("FileChooser.cancelButtonText", "Abbrechen");
      UIManager.put("FileChooser.upFolderToolTipText", "Eine Ebene h\u00f6her");
      UIManager.put("FileChooser.homeFolderToolTipText", "Home-Verzeichnis");
      UIManager.put("FileChooser.newFolderToolTipText", "Neues Directory anlegen");
      UIManager.put("FileChooser.listDatasetButtonToolTipText", "Listendarstellung");
      UIManager.put("FileChooser.detailDatasetButtonToolTipText", "Detaildarstellung");
      UIManager.put("FileChooser.openButtonMnemonic", new Integer('f'));
      UIManager.put("FileChooser.cancelButtonMnemonic", new Integer('b'));
      UIManager.put("FileChooser.saveButtonMnemonic", new Integer('S'));
      UIManager.put("OptionPane.yesButtonText", "Ja");
      UIManager.put("OptionPane.noButtonText", "Nein");
      UIManager.put("OptionPane.okButtonText", "Ok");
      UIManager.put("OptionPane.cancelButtonText", "Abbrechen");
    } catch (Exception e) {e.printStackTrace();}
  }
  
  /**
   * Returns the plugin at the given index.
   *
   * @param pluginId is not the plugin's (menu) name!
   */
  public static PluginDataset getPlugin(int pluginId)
  {
    if (pluginId >= MainController.getInstance().getPlugins().size())
      return null;
    else
      return (PluginDataset) MainController.getInstance().getPlugins().elementAt(pluginId);
  }
  
  /**
   * Returns the specified plugin.
   */
  public static PluginDataset getPluginDataset(String pluginName)
  {
    PluginDataset plugin = null;
    for (int i = 0; i < MainController.getInstance().getPlugins().size(); i++) {
      plugin = (PluginDataset) MainController.getInstance().getPlugins().elementAt(i);
      if (plugin.getAlphaAgentPlugin().getMenuViewName().equals(pluginName))
        break;
    }
    return plugin;
  }

  public FolderPanel getFolderPanel()
  {
    return folderPanel;
  }

  /**
   * Gets the name of the specified folder
   * @return Name of the folder
   */
  public String getFolderName(long folderId)
  {
    FolderTreeModel model = (FolderTreeModel) getFolderTree().getModel();
    FolderDataset folderDataset = model.getFolderDatasetWithId(folderId);
    return folderDataset.strFolder;
  }

  //=======================================
  // AlphaEvent stuff
  //=======================================
  public boolean performAlphaEvent(
          AlphaEvent event)
  {
    boolean ok = false;
	  if(event.getAction() == AlphaEvent.IS_SHUTDOWN_OK)
			  ok = isShutdownOk();
		else if(event.getAction() == AlphaEvent.DISPOSE)
      ok = true;
		else if(event.getAction() == AlphaEvent.SHUTDOWN)
			  ok = shutdownAlphaAgent();
		else {
			  throw new RuntimeException("Unknown AlphaEvent!");
		}
    return ok;
  }

  public boolean isWritingOk(Frame foothis, String strTmp) 
  {
    File testFile = new File(strTmp);
    if (testFile.exists())
       return JOptionPane.showConfirmDialog(foothis, "Eine Datei mit dem Namen\n    " +
        strTmp + "\n" +
        "existiert bereits. Soll diese \u00fcberschrieben werden?", "Achtung!", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;

    return true;
  }
}
