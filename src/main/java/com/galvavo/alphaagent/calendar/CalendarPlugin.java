/*
 * Connects the calendar view to the host MainPane. initPlugin copies language properties into the
 * shared property data. startup builds the caption and CalendarPanel, registers the options menu
 * entry, symbol and folder, and loads the icons. activate and deactivate add and then remove the
 * File and View menu entries and the toolbar buttons. The menu and toolbar items hand
 * calendarPanel to MainPane as their target, and processPassData forwards data requests to the
 * same panel. calendarPanel and mainPane are set only in startup, so any method that uses them
 * needs startup to have run first.
 */
package com.galvavo.alphaagent.calendar;

import com.galvavo.alphaagent.AlphaAgent;
import com.galvavo.alphaagent._main.CaptionPanel;
import com.galvavo.alphaagent._main.MainPane;
import com.galvavo.alphaagent._main.folder.FolderItem;
import com.galvavo.alphaagent._main.folder.FolderPanel;
import com.galvavo.lib.application.alphaagent.IFolderConstants;
import com.galvavo.libalphasi.Constants;
import com.galvavo.libalphasi.IAlphaAgentPlugin;
import com.galvavo.libalphasi.IPropertyCSPConstants;
import com.galvavo.libalphasi.RuntimeInfo;
import com.galvavo.libalphasi._main.data.GroupDataset;
import com.galvavo.libalphasi._main.data.IPassDataListener;
import com.galvavo.libalphasi._main.data.PassDataset;
import com.galvavo.libalphasi._main.data.PropertyData;
import com.galvavo.libalphasi.calendar.CalConstants;
import com.galvavo.libsi.util.DateTime;
import com.galvavo.libsi.util.PropertiesEx;

import java.awt.BorderLayout;
import java.awt.Color;
import java.io.File;
import java.net.URL;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JRootPane;

public class CalendarPlugin extends JPanel implements IFolderConstants, Constants, IAlphaAgentPlugin, IPropertyCSPConstants, IPassDataListener, CalConstants {

  /**
   * Used as caption, folder name and options menu text through getMenuViewName.
   */
  public static final String  MENUVIEWNAME = "Termine";
  
  protected static final String  MI_FILE_IMPORT = L.get("CalendarPlugin.Import");
  protected static final String  MI_FILE_EXPORT = L.get("CalendarPlugin.Export");
  
  public static final String  TEST_IDENTIFIER = "Termine";
	
	public static final String  TI_SEARCH  = "Suchen";

  /**
   * Static but filled only in initPlugin, so it is null before that. activate and deactivate use
   * it both as the button label and as the key for removing the button.
   */
  public static String TT_OPTIONS = null;
	
  /*=======================================================================*/

  private static final Logger logger = Logger.getLogger(CalendarPlugin.class.getName());
  
  /*=======================================================================*/
  private MainPane        mainPane;
  /**
   * initPlugin writes the language entries into this store, and processPassData reads the month
   * names back from it.
   */
  private PropertyData    propertyData = PropertyData.getInstance();
  private CaptionPanel    captionPanel;
  private CalendarPanel   calendarPanel = null;
  /**
   * Supplies the navigation and help button texts that activate adds and deactivate removes by the
   * same strings.
   */
  private CalOptions      options = CalOptions.getInstance();

  /*=======================================================================*/
  private ImageIcon refreshIcon, 
		            prevIcon, prevFarIcon, 
					nextIcon, nextFarIcon, 
					dayIcon, weekIcon, monthIcon, helpIcon, newIcon, 
					optionsIcon, printIcon, searchIcon;
  private ImageIcon todayIcon = null;
private ImageIcon yearIcon;
  
  /*=======================================================================*/
  private Vector  radioItems;

  /*=======================================================================*/
  String  pluginBaseDir = null;

  /*=======================================================================*/
  private String      twoDaysLabel = null, weekLabel = null, monthLabel = null, yearLabel = null,
                      newLabel = null,
                      refreshLabel = null,
                      todayLabel = null, 
                      printLabel = null;


  /*=======================================================================*/
  private static ImageIcon folderIcon = null;

  /*=======================================================================*/
  public CalendarPlugin() {

    // BorderLayout lets startup place the caption at North and the calendar panel at Center.
    super( new BorderLayout() );
    
    setBackground(new Color(232,232,232));
    
    // Collects the View menu radio items that activate adds; setStateViewMenuItemGroup walks this
    // vector.
    radioItems = new Vector();
  }

    /*=======================================================================*/
    public void initPlugin(String pluginDir, String strLanguageDatapath){
      
	    logger.entering(CalendarPlugin.class.getName(), "initPlugin(..)", 
		  new StringBuilder(" ").append(strLanguageDatapath).toString());
	    
		this.pluginBaseDir = pluginDir;

		// pluginDir is joined without a separator, so it has to end with one. For example, "p/"
		// and "de" give "p/language/de.properties" in run mode 4.
		String  strLanguageURLPathname = pluginDir + "language";
		String  url;
		// Run mode 4 joins the path with a forward slash; every other mode uses the platform file
		// separator.
		if( RuntimeInfo.getRunMode() == 4){
			url = strLanguageURLPathname + "/" + strLanguageDatapath + ".properties";
		} else {
			url = strLanguageURLPathname + File.separator + strLanguageDatapath + ".properties";
		}
		try {
			PropertiesEx  props = new PropertiesEx( 
					new URL( url ) );
			// Each key is stored in group "calendar" as "lang." plus the key, so the key Months
			// becomes lang.Months, which processPassData reads. If loading fails, the error is
			// printed and the labels below are still assigned.
			for( String strKey: (Set<String>)props.getHashtable().keySet() ){
				propertyData.setProperty("calendar", "lang." + strKey, props.getProperty(strKey) );
			}
		} catch( Exception e ){
			e.printStackTrace();
			System.out.println( "'" + url + "' not found!" );
		}
		
	    TT_OPTIONS = L.get("CalendarPlugin.Options");
	    
		twoDaysLabel = L.get(".2Days");
		weekLabel = L.get(".Week");
		monthLabel = L.get(".Month");
		yearLabel = L.get(".Year");
		
		newLabel = L.get("CalendarPlugin.New");

		refreshLabel = L.get("CalendarPlugin.Refresh");

		L.get("CalendarPlugin.Del");

		todayLabel = L.get("CalendarPlugin.Today");

		printLabel = L.get("CalendarPlugin.Print");

		logger.exiting(CalendarPlugin.class.getName(), "initPlugin(..)");
	}	

  /*=======================================================================*/
  public String getMenuViewName() {
  
    return MENUVIEWNAME;
  }

  /*=======================================================================*/
  public JPanel getPluginPanel() {
  
    return this;
  }
  
  /*=======================================================================*/
  public Icon getFolderIcon() {

    // The icon is cached in a static field, so all instances share it and it is loaded once. If
    // building the URL throws, the field stays null and the next call tries again.
    if( folderIcon == null ) {
      try {
        folderIcon = new ImageIcon( new URL( pluginBaseDir + "/images/24x24/calendar.png" ) );
      } catch( Exception e ) {
        logger.finest( "ERROR: "+e );
        e.printStackTrace();
      }
    }
    return folderIcon;
  }
  
  /*=======================================================================*/
  public JPanel getOverviewPanel() {

    // Works only after startup has created calendarPanel.
    return calendarPanel.getOverviewPanel();
  }

  /*=======================================================================*/
  public synchronized void startup(JRootPane rootPane, String pluginDir) {

	// rootPane has to be a MainPane, or this cast throws.
	this.mainPane = (MainPane)rootPane;

	this.pluginBaseDir = pluginDir;

	// Caption and calendar panel are added to the BorderLayout set in the constructor.
	captionPanel = new CaptionPanel(getMenuViewName());
    add(captionPanel, "North");

    calendarPanel = new CalendarPanel(mainPane, this);
    add(calendarPanel, "Center");

    // url stays null if the URL cannot be built, and it is passed on to the symbol icon as it is.
    URL	url = null;
    try {
    	url = new URL(pluginDir + "images/24x24/calendar.png");
    } catch (Exception e) {
    	e.printStackTrace();
    }
	// shutdown removes this options menu entry again, using the same text.
	mainPane.addMenuItem(getMenuViewName()+"...", MainPane.MENU_OPTIONS, calendarPanel);
    mainPane.addSymbolItem(new ImageIcon(url), getMenuViewName(), null);

    // The folder item takes no children and is added with a null parent.
    FolderItem    folderItem = new FolderItem(getMenuViewName(), 2L);
    folderItem.setAllowsChildren(false);
    mainPane.addFolderItem( null, folderItem, FolderPanel.EXPANDED, null, false );

		// All icons are built in one try block, so the first URL that throws leaves that icon and
		// every later one null.
		try {
      prevFarIcon   = new ImageIcon( new URL( pluginDir + "/images/32x32/left2.png" ) );
      prevIcon      = new ImageIcon( new URL( pluginDir + "/images/32x32/left1.png" ) );
      todayIcon        = new ImageIcon( new URL( pluginDir + "images/32x32/today.png" ) );
      nextIcon      = new ImageIcon( new URL( pluginDir + "/images/32x32/right1.png" ) );
      nextFarIcon   = new ImageIcon( new URL( pluginDir + "/images/32x32/right2.png" ) );
      // Generic icons (new, help, search, refresh, options, print) come from the main pane's base
      // URL; the calendar-specific ones come from the plugin directory.
      newIcon       = new ImageIcon( new URL( mainPane.getBaseURL() + "/images/32x32/new.png" ) );
      dayIcon       = new ImageIcon( new URL( pluginDir + "/images/32x32/day.png" ) );
      weekIcon      = new ImageIcon( new URL( pluginDir + "/images/32x32/week.png" ) );
      monthIcon     = new ImageIcon( new URL( pluginDir + "/images/32x32/month.png" ) );
      yearIcon      = new ImageIcon( new URL( pluginDir + "/images/32x32/year.png" ) );
      helpIcon      = new ImageIcon( new URL( mainPane.getBaseURL() + "/images/32x32/help.png" ) );
      searchIcon    = new ImageIcon( new URL( mainPane.getBaseURL() + "/images/32x32/search.png" ) );
      refreshIcon   = new ImageIcon( new URL( mainPane.getBaseURL() + "/images/32x32/refresh.png" ) );
      optionsIcon   = new ImageIcon( new URL( mainPane.getBaseURL() + "/images/32x32/options-2.png" ) );
      printIcon     = new ImageIcon( new URL( mainPane.getBaseURL() + "/images/32x32/print-2.png" ) );
		} catch (Exception e) {
            e.printStackTrace();
		}
  }

  /*=======================================================================*/
  public void shutdown() {

    mainPane.removeMenuItem(getMenuViewName()+"...", MainPane.MENU_OPTIONS);
    // Local data is written only when the program is online and the run mode is not 4.
    // calendarPanel.shutdown runs in every case.
    if( AlphaAgent.isOnline() && AlphaAgent.getRunMode() != 4 ){
      calendarPanel.writeLocalData();
    }
    calendarPanel.shutdown();
  }
  
  /*=======================================================================*/
  public synchronized void activate() {

    logger.entering(CalendarPlugin.class.getName(), "activate()");
    
    // The panel is activated before its menu and toolbar entries are added.
    calendarPanel.activate();

    // Import, Export and a separator go to the top of the File menu at positions 0, 1 and 2.
    mainPane.insertMenuItem(MI_FILE_IMPORT, MainPane.MENU_FILE, 0, calendarPanel);
    mainPane.insertMenuItem(MI_FILE_EXPORT, MainPane.MENU_FILE, 1, calendarPanel);
    mainPane.insertMenuItem("-", MainPane.MENU_FILE, 2, null);

	mainPane.addMenuItem("-", MainPane.MENU_VIEW, null);
    // Each returned radio item is kept in radioItems so setStateViewMenuItemGroup can toggle it
    // later. Of the four, only the month view starts selected.
    radioItems.addElement(mainPane.addRadioButtonMenuItem(twoDaysLabel, MainPane.MENU_VIEW, false, calendarPanel));
    radioItems.addElement(mainPane.addRadioButtonMenuItem(weekLabel, MainPane.MENU_VIEW, false, calendarPanel));
    radioItems.addElement(mainPane.addRadioButtonMenuItem(monthLabel, MainPane.MENU_VIEW, true, calendarPanel));
    radioItems.addElement(mainPane.addRadioButtonMenuItem(yearLabel, MainPane.MENU_VIEW, false, calendarPanel));

    // Toolbar buttons form four groups split by three separators: actions, view modes, navigation,
    // then options and help.
    mainPane.addToolbarItem(newLabel, 2, newIcon, "Termin neu", calendarPanel, false).setTextVisible(true);
    mainPane.addToolbarItem(refreshLabel, 2, refreshIcon, "Ansicht Aktualisieren", calendarPanel, false).setTextVisible(true);
    mainPane.addToolbarItem(TI_SEARCH, 2, searchIcon, "Suchen", calendarPanel, false).setTextVisible(true);
    mainPane.addToolbarItem(printLabel, 2, printIcon, printLabel, calendarPanel, 2, false).setTextVisible(true);

    mainPane.addToolBarSeparator(16, 8);

    mainPane.addToolbarItem(twoDaysLabel, 2, dayIcon, "2 Tage Ansicht", calendarPanel, false).setTextVisible(true);
    mainPane.addToolbarItem(weekLabel, 2, weekIcon, "Wochenansicht", calendarPanel, false).setTextVisible(true);
    mainPane.addToolbarItem(monthLabel, 2, monthIcon, "Monatsansicht", calendarPanel, false).setTextVisible(true);
    mainPane.addToolbarItem(yearLabel, 2, yearIcon, "Jahresansicht", calendarPanel, false).setTextVisible(true);

    mainPane.addToolBarSeparator(16, 8);

    // The navigation buttons take their texts from the options dataset and hide them. deactivate
    // removes them by the same strings, so these values have to be unchanged when deactivate runs.
    mainPane.addToolbarItem(options.getDS().strBtTextPrevFar, 2, prevFarIcon, "Zur\u00fcckbl\u00e4ttern, weit", calendarPanel, false).setTextVisible(false);
    mainPane.addToolbarItem(options.getDS().strBtTextPrev, 2, prevIcon, "Zur\u00fcckbl\u00e4ttern", calendarPanel, false).setTextVisible(false);
    mainPane.addToolbarItem(todayLabel, 2, todayIcon, L.get("CalendarPlugin.Today"), calendarPanel, false).setTextVisible(true);
    mainPane.addToolbarItem(options.getDS().strBtTextNext, 2, nextIcon, "Vorbl\u00e4ttern", calendarPanel, false).setTextVisible(false);
    mainPane.addToolbarItem(options.getDS().strBtTextNextFar, 2, nextFarIcon, "Vorbl\u00e4ttern, weit", calendarPanel, false).setTextVisible(false);

    mainPane.addToolBarSeparator(16, 8);

    mainPane.addToolbarItem(TT_OPTIONS, 2, optionsIcon, TT_OPTIONS, calendarPanel, 2, false).setTextVisible(true);

    mainPane.addToolbarItem(options.getDS().strBtTextHelp, 2, helpIcon, "Hilfe", calendarPanel, true).setTextVisible(true);

    logger.exiting(CalendarPlugin.class.getName(), "activate()");
  }
  
  /*=======================================================================*/
  public void deactivate() {
  
    // Toolbar items are removed in reverse order of activate, each by the label it was added with.
    // The three removeToolBarSeparator calls match the three separators that activate adds.
    logger.entering(CalendarPlugin.class.getName(), "deactivate()");
    
    /*		 Toolbar
    *-------------------------------------------*/
		mainPane.removeToolbarItem(options.getDS().strBtTextHelp); //$NON-NLS-1$

		mainPane.removeToolbarItem(TT_OPTIONS);
		
		mainPane.removeToolBarSeparator();

		mainPane.removeToolbarItem(options.getDS().strBtTextNextFar);
		mainPane.removeToolbarItem(options.getDS().strBtTextNext);
		mainPane.removeToolbarItem(todayLabel);
		mainPane.removeToolbarItem(options.getDS().strBtTextPrev);
		mainPane.removeToolbarItem(options.getDS().strBtTextPrevFar);

		mainPane.removeToolBarSeparator();

		mainPane.removeToolbarItem(yearLabel);
		mainPane.removeToolbarItem(monthLabel);
		mainPane.removeToolbarItem(weekLabel);
		mainPane.removeToolbarItem(twoDaysLabel);

		mainPane.removeToolBarSeparator();

		mainPane.removeToolbarItem(newLabel); //$NON-NLS-1$

		mainPane.removeToolbarItem(printLabel);
		mainPane.removeToolbarItem(TI_SEARCH); //$NON-NLS-1$
   		mainPane.removeToolbarItem(refreshLabel); //$NON-NLS-1$

    /*		 Menu
    *-------------------------------------------*/

		mainPane.removeMenuItem(yearLabel, MainPane.MENU_VIEW);
		// View menu radio items are removed by their label texts, the same strings activate gave
		// them.
		mainPane.removeMenuItem(monthLabel, MainPane.MENU_VIEW);
		mainPane.removeMenuItem(weekLabel, MainPane.MENU_VIEW);
		mainPane.removeMenuItem(twoDaysLabel, MainPane.MENU_VIEW);

		// These two removals take out the "-" entries that activate added to the View and File
		// menus.
		mainPane.removeMenuItem("-", MainPane.MENU_VIEW);	//$NON-NLS-1$

		mainPane.removeMenuItem("-", MainPane.MENU_FILE);	//$NON-NLS-1$
		mainPane.removeMenuItem(MI_FILE_EXPORT, MainPane.MENU_FILE);
		mainPane.removeMenuItem(MI_FILE_IMPORT, MainPane.MENU_FILE);

    // The panel is deactivated only after its menu and toolbar entries are gone, mirroring
    // activate.
    calendarPanel.deactivate();
    logger.exiting(CalendarPlugin.class.getName(), "deactivate()");
  }

  /*=======================================================================*/
  public void folderChanged() {
  }

  /*=======================================================================*/
  public int getLicencePos(){
	  // Always returns 0.
	  return 0;
  }

  /*=======================================================================*/
  public String getPluginBaseDir(){
    return pluginBaseDir;
  }

  /*=======================================================================*/
  public CaptionPanel getCaptionPanel(){
    return captionPanel;
  }

  /*=======================================================================*/
  public void setStateViewMenuItemGroup( String item ){

    // Selects the radio item whose text equals item and deselects the rest. Passing weekLabel
    // selects only the week item; a text with no match deselects all of them.
    for( int i=0; i < radioItems.size(); i++ ){
    	JRadioButtonMenuItem	rbItem = (JRadioButtonMenuItem)radioItems.elementAt(i);
		boolean	b = rbItem.getText().equals(item);
		rbItem.setSelected(b);
    }
  }

  /*=======================================================================*/
  public Object processPassData(PassDataset pds){
  	
	// Dispatches on nAction and, for READ and GET, on nSubAction. Counts come back boxed as
	// Integer, lookups as their objects, and every other case falls through to return null.
	switch(pds.nAction){
		case PDA_READ: 
			switch(pds.nSubAction){
				case PDA_SUBACTION_ALL: 
					// Returns the number that readAll reports, boxed.
					return new Integer(calendarPanel.readAll(pds));
			}
			// An unhandled READ sub-action ends here and returns null.
			break;
		case PDA_GET: 
			switch(pds.nSubAction){
				case PDA_SUBACTION_ONE: 
					return calendarPanel.getOne(pds);
				case PDA_SUBACTION_LOADEDTIMESPAN: 
					// Reads the month names stored by initPlugin as lang.Months, with the given
					// string as fallback when that property is absent.
					return calendarPanel.vCD.getLoadedTimeSpan(propertyData.getProperty("calendar", "lang.Months", "JanFebMärAprMaiJunJulAugSepOktNovDez"));
				case PDA_SUBACTION_LOADEDWITHADDRID: 
					// pds.object has to hold a Long, or the cast throws.
					return calendarPanel.vCD.getLoadedDatesWithAddrId((Long)pds.object);
			}
			break;
		case PDA_DELETED:
			// Deletion returns nothing, so the caller receives null.
			calendarPanel.delete(pds);
			break;
		case PDA_GETSIZE: return new Integer(calendarPanel.vCD.size());
		case PDA_INSERT: return new Integer(calendarPanel.insert(pds));
		case PDA_UPDATE: return new Integer(calendarPanel.update(pds));
		case PDA_EXPORT_ICSDATES: calendarPanel.exportICS((Object[])pds.object); break;
		case PDA_SHOWDLG: calendarPanel.showAppointmentDlg(null, (Long)pds.object); break;
		// pds.objects has to hold, in order, a GroupDataset, a Vector, a DateTime and a Long; only
		// the group's UId is passed on.
		case PDA_COPYDATATONEWMEMBERS: calendarPanel.copyDataToNewMembers(
				((GroupDataset)pds.objects[0]).getUId(), (Vector)pds.objects[1], (DateTime)pds.objects[2], (Long)pds.objects[3]);
				break;
	}		
   // Reached by the no-result actions, by unhandled sub-actions and by unknown actions.
   return null;
  }
  
  @Override
  public JMenuBar buildMenuBar() {
	  // Returns null and builds no menu bar of its own.
	  return null;
  }

}
