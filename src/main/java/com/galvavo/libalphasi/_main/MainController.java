/*
 * Holds a single controller that the host application obtains through create(), which builds the
 * shared storage list and storage thread, starts the thread and reads the "main" property data.
 * init() must follow: it loads a properties file from the offline data directory, with fallbacks,
 * and sets default section values; it then reads user and group data, loads plugins into a list
 * sorted by menu position, and starts a 500 ms timer. The timer callback can run a configured
 * export job by passing data to the plugin whose menu view name matches, and then shut down.
 * Shutdown asks the registered listeners for consent, broadcasts events, shuts down the data
 * objects, stops the storage thread and clears the instance.
 */
package com.galvavo.libalphasi._main;

import com.galvavo.libalphasi.IAlphaAgentPlugin;
import com.galvavo.libalphasi.IAlphaConstants;
import com.galvavo.libalphasi.IApplication;
import com.galvavo.libalphasi.RuntimeInfo;
import com.galvavo.libalphasi._main.data.GroupData;
import com.galvavo.libalphasi._main.data.IPassDataListener;
import com.galvavo.libalphasi._main.data.PassDataset;
import com.galvavo.libalphasi._main.data.PropertyData;
import com.galvavo.libalphasi._main.data.UserData;
import com.galvavo.libalphasi._main.event.AlphaEvent;
import com.galvavo.libalphasi._main.event.IAlphaEventListener;
import com.galvavo.libalphasi._main.storage.IStorage;
import com.galvavo.libalphasi._main.storage.StorageList;
import com.galvavo.libalphasi._main.storage.StorageThread;
import com.galvavo.libsi.plugin.PluginLoader;
import com.galvavo.libsi.util.DateTime;
import com.galvavo.libsi.util.OS;
import com.galvavo.libsi.util.PropertiesEx;
import com.galvavo.libsi.util.SimpleTimer;

import java.awt.Color;
import java.io.File;
import java.net.URL;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * Basisklasse der AlphaAgent SI.<br>
 * Verwaltet Benutzer-, Gruppen- und Property-Daten, lädt die Plugins und startet den StorageThread.<br>
 * <br>
 * Es darf nur eine Instanz über create() erzeugt werden, denn der Konstruktor erzeugt einen Thread!
 */
public class MainController 
	implements IAlphaConstants, com.galvavo.libalphasi.IPropertyCSPConstants, com.galvavo.libsi.util.SimpleTimeListener {

	// Klassenvariablen
	private static final Logger logger = Logger.getLogger(MainController.class.getName());

	/** DP - Singleton Pattern: die einzige Instanz des MainControllers. */
	private static MainController instance = null;
	
	/**
	 * Set by init() and read statically through isFirstLoginDone(); nothing in this class sets it
	 * back to false, not even destroy() or shutdown.
	 */
	private static boolean firstLoginDone = false;

    /**
     * PluginDataset entries kept in ascending pos order by the insertion loops in both load
     * methods; processPassData searches them in this order.
     */
    private Vector plugins = new Vector();

    // Instanzvariablen
    /** Die Properties aus alphaagent.properties. */
    private com.galvavo.libsi.util.PropertiesEx alphaAgentProperties = null;

    /**
     * Filled by init() through readUserData() only while still null, so a repeated init() keeps
     * the earlier user data.
     */
    private UserData userData = null;
    private GroupData groupData = null;

    /**
     * Static like storageList and storageThread, so it outlives destroy() and is replaced only
     * when create() builds a new instance.
     */
    private static PropertyData propertyData = null;

    /**
     * The properties given to create(); handleTimeElapsed reads the Job.01 settings from them and
     * isHeadless reads "Headless".
     */
    private Properties properties;

    /** DP Agent Der Store Thread. Wird vom MainController instanziiert. */
    private static StorageThread storageThread; 
	
    /**
     * The same list is handed to the storage thread, PropertyData, UserData and GroupData;
     * changeDBPassword and sendSqlCommand queue their requests on it.
     */
    private static StorageList storageList;

    /**
     * Created and started in init() with this as listener; shutdownAlphaAgent kills it if it
     * exists.
     */
    private SimpleTimer timer;
    
    private Vector listeners = new Vector();
    
    /** Die aufrufende Anwendung. */
    private IApplication application;
    /**
     * With the 500 ms interval, the job check first runs on tick 13, because 12 * 500 = 6000 is
     * not greater than 6000.
     */
    private int elapsedTicks = 0;
    
	/** 
	 * Sichert Anwendung und Properties und erzeugt die StorageList und den StorageThread.
	 * Der StorageThread wird erst in create() gestartet.
	 * 
	 * @param application IApplication 
	 * @param properties Properties
	 * @see StorageThread
     */
	private MainController(IApplication application, Properties properties){
		// Assigns the static storage list and thread, so each construction replaces the ones
		// shared by any earlier instance; the thread is only built here and is started by
		// create().
		logger.entering(MainController.class.getName(), "MainController()");
        this.application = application;
		this.properties = properties;
		storageList = StorageList.getInstance();
		storageThread = new StorageThread(storageList, application, properties);
		logger.exiting(MainController.class.getName(), "MainController()");
	}

	/**
	 * On the first call it builds the instance, starts the storage thread, then creates
	 * PropertyData on the storage list and reads module "main". On later calls it throws outside
	 * run mode 4 and testing; otherwise it logs and returns the existing instance, ignoring the
	 * new arguments.
	 */
	public static MainController create(IApplication application, Properties properties){
		logger.entering(MainController.class.getName(), "create()");
		if (MainController.instance != null) {
			// Zweites create ist nur im Runmode 4 oder beim Testen erlaubt.
			if(RuntimeInfo.getRunMode() != 4 && !RuntimeInfo.isTesting()) {
				RuntimeException e = new RuntimeException("MainController created twice!");
				logger.throwing(MainController.class.getName(), "create()", e);
				throw e;
			} else {
				logger.fine("MainController created twice!");
			}
		} else { 
			MainController.instance = new MainController(application, properties);
			MainController.storageThread.start();
			// PropertyData für das Modul "main" laden
			logger.finer("Loading PropertyData...");
			propertyData = PropertyData.create(storageList);
			propertyData.readAll("main");
		}
		logger.exiting(MainController.class.getName(), "create()");
		return MainController.instance;
	}

	/**
	 * Hält den StorageThread an. Hat KEINE Auswirkungen auf GUI., nur innere Datenhaltung stoppen.
	 * 
	 * @see #init()
	 */
	public void destroy(){
		// Clears the instance, so getInstance() throws until create() runs again; unlike
		// shutdownAlphaAgent it neither waits for the thread nor fires events or shuts down the
		// data objects.
		logger.entering(MainController.class.getName(), "destroy()");
		storageThread.kill();
		instance = null;
		logger.exiting(MainController.class.getName(), "destroy()");
	}

	/**
	 * Liefert die alleinige Instanz des MainControllers (SINGLETON PATTERN!). 
	 * Wirft eine RuntimeException, falls create() noch nicht aufgerufen wurde.
	 * 
	 * @return MainController
	 * @see #create(IApplication, Properties)
	 */
	public static MainController getInstance(){
		if (instance == null) {
			RuntimeException e = new RuntimeException("MainController not initialized! Call method 'create()' first.");
			logger.throwing(MainController.class.getName(), "create()", e);
			throw e;
		}
		return instance;
	}

	/**
	 * Lädt die alphaagent.properties, die Benutzer- und Gruppendaten und die Plugins und startet den Timer.
	 */
	public void init() { 
		logger.entering(MainController.class.getName(), "init()");
		firstLoginDone = true;		

		// In run mode 6 no file is read and an empty PropertiesEx is used instead.
		if(RuntimeInfo.getRunMode()!=6) {
			logger.finer("Loading: " + RuntimeInfo.getBaseURL()+"/alphaagent.properties");		
			try {
				// 1. BaseUrl nach dem Protokoll abschneiden und das Offline-Verzeichnis anfügen
				// 2. alphaagent.properties lesen

				int pos = RuntimeInfo.getBaseURL().indexOf(':')+1;
				
				while((RuntimeInfo.getBaseURL().charAt(pos)=='\\') || (RuntimeInfo.getBaseURL().charAt(pos)=='/'))
					pos++;
				
				String localURL = RuntimeInfo.getBaseURL().substring(0, pos);

				// Laden der Properties                
				alphaAgentProperties = new com.galvavo.libsi.util.PropertiesEx(new URL(localURL+RuntimeInfo.getOfflineDataDir()+"/alphaagent.properties"));

				// Standardwerte setzen
                Color colPriorityRed = Color.darkGray;
                Color colPriorityGreen = Color.green.darker().darker();
                Color colPriorityMagenta = Color.magenta.darker();

                alphaAgentProperties.setSectionProperty("main", "UpdateInterval", "10");
                
                alphaAgentProperties.setSectionProperty("calendar", "CountryId", "de_");
                alphaAgentProperties.setSectionProperty("calendar", "FederalStateId", "bw");

                alphaAgentProperties.setSectionProperty ("calendar", "CategoryColor01", "ffffff");
                alphaAgentProperties.setSectionProperty ("calendar", "CategoryColor02", "e0e0e0");
                // getRGB includes the alpha byte, so an opaque colour gives eight hex digits:
                // orange (255, 200, 0) becomes "ffffc800", while the literal values here have six.
                alphaAgentProperties.setSectionProperty ("calendar", "CategoryColor03", Integer.toHexString(Color.orange.getRGB()));
                alphaAgentProperties.setSectionProperty ("calendar", "CategoryColor04", "9999ff");
                alphaAgentProperties.setSectionProperty ("calendar", "CategoryName01", "Beruflich");
                alphaAgentProperties.setSectionProperty ("calendar", "CategoryName02", "Privat");
                alphaAgentProperties.setSectionProperty ("calendar", "CategoryName03", "Jubiläen");
                alphaAgentProperties.setSectionProperty ("calendar", "CategoryName04", "Urlaub");
                alphaAgentProperties.setSectionProperty ("calendar", "PriorityColor1", Integer.toHexString(colPriorityRed.getRGB()));
                alphaAgentProperties.setSectionProperty ("calendar", "PriorityColor2", "000000");
                alphaAgentProperties.setSectionProperty ("calendar", "PriorityColor3", Integer.toHexString(colPriorityGreen.getRGB()));
                alphaAgentProperties.setSectionProperty ("calendar", "PriorityColor4", Integer.toHexString(colPriorityMagenta.getRGB()));

				// BackgroundcolorCurMonth
				alphaAgentProperties.setSectionProperty("calendar", "BackgroundCurMonth", Integer.toHexString(new Color(242, 242, 242).getRGB()));
				// BackgroundcolorNotCurMonth
				alphaAgentProperties.setSectionProperty("calendar", "BackgroundNotCurMonth", Integer.toHexString(new Color(222, 222, 222).getRGB()));
				// PublicholydayColor
				alphaAgentProperties.setSectionProperty("calendar", "PublicHolidayColor", Integer.toHexString(Color.red.getRGB()));
				// WeekdayColor
				alphaAgentProperties.setSectionProperty("calendar", "WeekdayColor", Integer.toHexString(Color.blue.getRGB()));
								
				// ToDo-Priorities
                alphaAgentProperties.setSectionProperty ("todo", "PriorityColor1", Integer.toHexString(colPriorityRed.getRGB()));
                alphaAgentProperties.setSectionProperty ("todo", "PriorityColor2", "000000");
                alphaAgentProperties.setSectionProperty ("todo", "PriorityColor3", Integer.toHexString(colPriorityGreen.getRGB()));
                alphaAgentProperties.setSectionProperty ("todo", "PriorityColor4", Integer.toHexString(colPriorityMagenta.getRGB()));

			} catch (Exception e) {
			    // Any failure above, including the separator loop running past the end of the URL
			    // or a failing setter, falls back to loading straight from the base URL. If that
			    // fails too, an empty PropertiesEx is used, so alphaAgentProperties is never null
			    // after init().
			    logger.log(java.util.logging.Level.WARNING, "Exception", e);
				try {
					// Laden der Properties direkt ...
					alphaAgentProperties = new com.galvavo.libsi.util.PropertiesEx(new URL(RuntimeInfo.getBaseURL()+"/alphaagent.properties"));
				} catch(Exception e1){
					logger.log(java.util.logging.Level.WARNING, "Exception", e1);
					alphaAgentProperties = new com.galvavo.libsi.util.PropertiesEx();
				}
			}
		} else alphaAgentProperties = new com.galvavo.libsi.util.PropertiesEx();

		// Benutzerinfos werden zuerst gelesen!
		if(userData==null) userData = readUserData();
		// Gruppeninfos
		logger.finer("Loading GroupData...");
		// Read after the user data.
		groupData = GroupData.getInstance(storageList);
		
		// Plugins
		if (RuntimeInfo.getRunMode() != 6) { // Im Runmode 6 werden keine Plugins geladen
		    // Runs after the properties are loaded, because each plugin's initPlugin receives
		    // their "Language" value (default "ger").
		    loadAllPlugins();		
		}
		
		// Every tick calls handleTimeElapsed on this controller.
		timer = new com.galvavo.libsi.util.SimpleTimer("MainController#init()", this, 500);
		timer.start();
		logger.exiting(MainController.class.getName(), "init()");
    }
	
    /**
     * Replaces userData on every call, unlike init(), which calls it only while the field is null.
     */
    public UserData readUserData() {
		logger.finer("Loading UserData...");
		userData = UserData.getInstance(storageList);
		return userData;
    }
    
    /**
     * Lädt die Plugins aus dem Plugin-Verzeichnis (Runmode ungleich 4) oder über die Pluginliste.
     */
    private void loadAllPlugins() {
        logger.entering(MainController.class.getName(), "loadAllPlugins");
		application.setLoginPanelText("Plugins laden...");
        try {
            if(RuntimeInfo.getRunMode()!=4) {
            	PluginLoader pluginLoader = new PluginLoader();
            	loadFilePlugins(new File(RuntimeInfo.getPluginURL().substring(7)+"/"), pluginLoader);
            } else
            	loadURLPlugins(RuntimeInfo.getPluginURL());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Lädt rekursiv alle jar-Plugins aus dem angegebenen Verzeichnis.
     */
    private void loadFilePlugins(File directory, PluginLoader pluginLoader) {    	
        // Recurses through subdirectories. For a plain file, when bit 1 of OS.getOS() is set, any
        // name without "calendar" is skipped; only names ending in ".jar", in any case, are
        // loaded.
        logger.entering(MainController.class.getName(), "loadFilePlugins", directory);
        if(directory.isDirectory()) {
        	String[] plugins = directory.list();
            for(int n=0; n<plugins.length; n++) {
                loadFilePlugins(new File(directory, plugins[n]), pluginLoader);
            }
        } else {
            // Auf dieser Plattform wird nur das Kalender-Plugin geladen
            if((OS.getOS()&1) == 1
                    && directory.getName().indexOf("calendar")<0) return;
        	if(directory.getName().toLowerCase().endsWith(".jar")) {
	            try {
	                // Builds a file URL from the canonical path and strips ".jar". baseURL is the
	                // enclosing directory with a trailing separator; plugin.properties is read
	                // from there.
	                String fileName = "file:"+File.separator+File.separator+File.separator+directory.getCanonicalPath();
	                fileName = fileName.substring(0, fileName.lastIndexOf(".jar"));
	                int pos = fileName.lastIndexOf(File.separator)+1;
	                String baseURL = fileName.substring(0,pos);
	                PluginDataset tmpPa = new PluginDataset();
	                logger.finer("Laoding "+fileName+".jar");
	                // getMainClass also stores the MenuPos into tmpPa.pos, which the sorting below
	                // relies on, so it must run before the insertion.
	                Class mainClass = pluginLoader.loadClassesFromURL(getMainClass(baseURL, tmpPa), new URL(fileName+".jar"), true);
	                logger.info("Laoding "+fileName+".jar done.");
	                if(mainClass!=null) {
	                	logger.finer("Creating new instance from "+mainClass.getName()+"...");
		                // Needs a public no-argument constructor, and the cast fails for classes
		                // that are not IAlphaAgentPlugin; either failure lands in the catch below
		                // and only this jar is skipped.
		                IAlphaAgentPlugin alphaAgentPlugin = (IAlphaAgentPlugin)(mainClass.newInstance());
	                	logger.finer("Creating new instance from "+mainClass.getName()+" done.");
		                tmpPa.baseDir = fileName.substring(0, fileName.lastIndexOf(File.separator)+1);
		                logger.finer("Calling initPlugin(..)...");
		                alphaAgentPlugin.initPlugin(tmpPa.baseDir, alphaAgentProperties.getProperty("Language", "ger"));
		                tmpPa.alphaAgentPlugin = alphaAgentPlugin;
		                logger.finer("Sorting plugin...");
		                // Advances past every entry whose pos is less than or equal to the new
		                // one, so equal positions keep load order. With positions 10, 50, 50, 70 a
		                // new 50 goes to index 3, before 70.
		                int i=0;
		                while(i < getPlugins().size() && ((PluginDataset)getPlugins().elementAt(i)).pos <= tmpPa.pos) i++;
		                logger.finer("Inserting plugin...");
		                getPlugins().insertElementAt(tmpPa, i);
	                } 
	            } catch(Exception ex) {
	                if((OS.getOS()&1) == 1)
	                    logger.fine("EXCEPTION: "+ex.toString());
	                else
	                    logger.fine("EXCEPTION: "+ex.toString());
	                ex.printStackTrace();
	            }
        	}
        }
        logger.exiting(MainController.class.getName(), "loadFilePlugins");
    }
    
    /**
     * Reads pluginlist.properties, whose keys "1", "2", … name per-plugin property files relative
     * to pluginDir; numbering must be contiguous, because the loop stops at the first empty value.
     * If the list cannot be read, no plugins are loaded.
     */
    private void loadURLPlugins(String pluginDir) {
    	logger.entering(MainController.class.getName(), "loadURLPlugins", pluginDir);
    	PropertiesEx plugins = null;
		
    	try { 	            
            System.out.println("Loading pluginlist from: " + pluginDir+"/pluginlist.properties");
            URL url = new URL(pluginDir+"/pluginlist.properties");
            plugins = new PropertiesEx(url);
            
        } catch (Exception ex) {
            ex.printStackTrace();
            logger.exiting(MainController.class.getName(), "loadURLPlugins");
            return;
        }
    	int n = 0;
		while(true) {
		    com.galvavo.libsi.util.PropertiesEx pi = null;
		    n++;
		    String jarFile = plugins.getProperty("" + n);
		    if(plugins.getProperty("" + n).length()<=0) break;
		    try { 	            	
		        URL url = new URL(pluginDir+"/"+jarFile);
		        // An unreadable plugin property file is reported and skipped, and the loop moves
		        // on to the next number.
		        pi = new PropertiesEx(url);
		    } catch (Exception ex) {
		        System.err.println("Warning: "+ex.getMessage());
		        continue;
		    }
		    PluginDataset tmpPa = new PluginDataset();
		    String mainClass = pi.getProperty("Main-Class");
		    // A non-numeric MenuPos throws out of this method and ends plugin loading;
		    // loadAllPlugins catches it.
		    tmpPa.pos = Integer.parseInt(pi.getProperty("MenuPos", "50"));
		    
		    Class cl = null;
		    	
		    try {
		    	try {
		    		// Tries the thread's context class loader first, then the loader of this
		    		// class; no jar is loaded here, so the class must already be reachable. If
		    		// both fail, cl stays null and the entry is skipped.
		    		cl = Class.forName(mainClass, true, Thread.currentThread().getContextClassLoader());
		    		logger.info(mainClass);
		    	} catch (ClassNotFoundException e) {
		    		e.printStackTrace();
		    		cl = Class.forName(mainClass);
		    	}
		    }
		    catch(Exception e){
		        e.printStackTrace();
		    }
		    if(cl!=null) {
			    IAlphaAgentPlugin alphaAgentPlugin;
			    try {
			        alphaAgentPlugin = (IAlphaAgentPlugin)(cl.newInstance());
		        } catch(Exception ex) {
		            ex.printStackTrace();
		            continue;
		        }
			    String tmpURL = pluginDir+"/"+jarFile.substring(0, jarFile.lastIndexOf('/')+1)+pi.getProperty("Archive");		                
			    tmpPa.baseDir = tmpURL.substring(0, tmpURL.lastIndexOf('/')+1);
			    alphaAgentPlugin.initPlugin(tmpPa.baseDir, alphaAgentProperties.getProperty("Language", "ger"));
			    tmpPa.alphaAgentPlugin = alphaAgentPlugin;
			    int i=0;
			    while(i < getPlugins().size() && ((PluginDataset)getPlugins().elementAt(i)).pos <= tmpPa.pos) i++;
			    getPlugins().insertElementAt(tmpPa, i);
		    }
		}
		logger.exiting(MainController.class.getName(), "loadURLPlugins");
    }

    /**
     * Reads plugin.properties from baseURL, stores MenuPos (default 50) into pi.pos and returns
     * Main-Class. On any failure it returns "" and leaves pi.pos as it was.
     */
    private static String getMainClass(String baseURL, PluginDataset pi) {
        logger.entering(MainController.class.getName(), "getMainClass(..)");
        try {
            URL url = new URL(baseURL+"plugin.properties");
            PropertiesEx propEx = new PropertiesEx(url);
            pi.pos = Integer.parseInt(propEx.getProperty("MenuPos", "50"));
            logger.exiting(MainController.class.getName(), "getMainClass(..)", propEx.getProperty("Main-Class"));
            return propEx.getProperty("Main-Class");
        } catch (Exception e) {
            e.printStackTrace();
        }
        logger.exiting(MainController.class.getName(), "getMainClass(..)", "");
        return "";
    }
    
    /**
     * @return the plugins
     */
    public Vector getPlugins() {
        // Returns the field itself, so callers and the load methods share one list.
        return plugins;
    }

    /**
     * @return The storageList.
     */
    public StorageList getStorageList(){
        return storageList;
    }

    /**
     * @return The propertyData.
     */
    public PropertyData getPropertyData(){
        return propertyData;
    }

    /**
     * @return the alphaAgentProperties
     */
    public com.galvavo.libsi.util.PropertiesEx getAlphaAgentProperties() {
        return alphaAgentProperties;
    }

    /**
     * @return the userData
     */
    public UserData getUserData() {
        return userData;
    }

    /**
     * @return the groupData
     */
    public GroupData getGroupData() {
        return groupData;
    }

    /**
     * @return Liefert die Zieladresse des Servers zurück, für den dieser Client arbeitet.
     */
    public java.lang.String getBaseURL() {
        return RuntimeInfo.getBaseURL();
    }
	
	/**
	 * Hands pd to the first plugin whose menu view name equals pd.strPlugin; that plugin must also
	 * implement IPassDataListener for the cast. Returns that plugin's result, or null if none
	 * matches.
	 */
	public Object processPassData(PassDataset pd) {
		logger.entering(MainController.class.getName(), "processPassData()");
		for(int i=0; i<getPlugins().size(); i++) {
			if(((PluginDataset)getPlugins().elementAt(i)).alphaAgentPlugin.getMenuViewName().equals(pd.strPlugin)) {
				logger.finer("Pass Data to: "+pd.strPlugin);
				logger.exiting(MainController.class.getName(), "handlePassData()");
				return ((IPassDataListener)((PluginDataset)getPlugins().elementAt(i)).alphaAgentPlugin).processPassData(pd);
			}
		}
		logger.exiting(MainController.class.getName(), "processPassData()");
		return null;
	}
	
	/**
	 * If any listener rejects IS_SHUTDOWN_OK, the method returns with nothing changed; the results
	 * of DISPOSE and SHUTDOWN are ignored.
	 */
	public void shutdownAlphaAgent(){
		// Alle Listener fragen, ob heruntergefahren werden darf
		if(!fireAlphaEvent(new AlphaEvent(AlphaEvent.IS_SHUTDOWN_OK, null))) return;
		
		if(timer!=null) timer.kill();

		fireAlphaEvent(new AlphaEvent(AlphaEvent.DISPOSE, null));
		fireAlphaEvent(new AlphaEvent(AlphaEvent.SHUTDOWN, null));
		UserData.getInstance().shutDown();
		System.out.println("Shutdown UserData done.");
		GroupData.getInstance().shutDown();
		System.out.println("Shutdown GroupData done.");
		PropertyData.getInstance().shutDown();
		System.out.println("Shutdown PropertyData done.");

		// After kill() the loop polls every 200 ms for up to about 5000 ms, then continues even if
		// the thread is still running.
		storageThread.kill();
		
		// Warte solange, bis der Storagethread beendet ist oder maximal 5 Sekunden.
		long t = System.currentTimeMillis();
		while(storageThread.isRunning() && ((t+5000) > System.currentTimeMillis())){ 
			try { Thread.sleep(200); } catch(Exception e) {}
		}
		
		// The instance is cleared only after logout, so getInstance() still works during logout.
		application.logout();
		MainController.instance = null;
		
		// In den Runmodes 4 und 6 und beim Testen nicht System.exit(0) ausführen.
		if(RuntimeInfo.getRunMode() != 4
				&& RuntimeInfo.getRunMode() != 6
				&& !RuntimeInfo.isTesting()){
			System.exit(0);
		}
    }

	/**
	 * Stops at the first listener returning false, and later listeners are not called; returns
	 * true when all agree or none is registered.
	 */
	public boolean fireAlphaEvent(AlphaEvent e) {
		for(Iterator it=listeners.iterator(); it.hasNext();)
			if(((IAlphaEventListener)it.next()).performAlphaEvent(e)==false) return false;
		return true;
	}
	
	/**
	 * Vector accepts duplicates, so a listener added twice is called twice, and
	 * removeAlphaEventListener removes only its first occurrence.
	 */
	public void addAlphaEventListener(IAlphaEventListener l) {
		listeners.add(l);
	}
	
	public void removeAlphaEventListener(IAlphaEventListener l) {
		listeners.remove(l);
	}
	
	@Override
	public void handleTimeElapsed(com.galvavo.libsi.util.SimpleTimer ss) {
		// From tick 13 on, Job.01 is checked on every tick. Only "Calendar.Export.ics" triggers
		// work; if a listener vetoes the shutdown, the export repeats on the next tick.
		elapsedTicks++;
		if(elapsedTicks*500 > 6000) {
			boolean doShutdown=false;
			String clientEvent;
			if(!(clientEvent = properties.getProperty("Job.01", "")).equals("")) {
				if(clientEvent.equals("Calendar.Export.ics")) {
					PassDataset pd = new PassDataset();
					pd.objFrom = this;
					pd.strPlugin = "Termine";
					Object[] ob = new Object[4];
					// Array layout passed to the plugin: target file (Job.01.Info.01, default
					// "termine.ics"), extension, start date and end date.
					ob[0] = new File(properties.getProperty("Job.01.Info.01", "termine.ics"));
					ob[1] = ".ics";
					// dt becomes the current time moved to day 1 at 00:00:00 by setting its fields
					// directly.
					DateTime dt;
					(dt = new DateTime(DateTime.NOW)).day = 1; dt.hour = 0; dt.min = 0; dt.sec = 0;
					DateTime dtStart = dt.clone();
					// The post-increment loop calls prevMonth once for each step below zero: -1
					// (the default) once, -3 three times, 0 or more never.
					int back = Integer.parseInt(properties.getProperty("Job.01.Info.03", "-1"));
					while((back++)<0) dtStart = dtStart.prevMonth();
					ob[2] = dtStart;
					DateTime dtEnd = dt.clone();
					// The post-decrement loop runs forward + 1 times: the default 1 calls
					// nextMonth twice, 0 calls it once.
					int forward = Integer.parseInt(properties.getProperty("Job.01.Info.04", "1"));
					while((forward--)>=0) dtEnd = dtEnd.nextMonth();
					ob[3] = dtEnd;
					pd.object = ob;
					pd.nAction = IPassDataListener.PDA_EXPORT_ICSDATES;
					// The result is ignored, and doShutdown is set even when no plugin named
					// "Termine" matched.
					processPassData(pd);
					doShutdown=true;
				}
			}
			if(doShutdown) shutdownAlphaAgent();
		}
	}
	
	public void changeDBPassword(IStorage iStore, String newPassword) {
		// Wraps the new password in an authority block with action "update" and actioninfo
		// "dbpass", and adds it with high priority for iStore; the method only queues it on the
		// storage list.
		storageList.add("<authority version=\"1.0\" action=\"update\" actioninfo=\"dbpass\">\nDBPASSWORD:"+newPassword+"\n</authority>\n", iStore, StorageList.PRIORITY_HIGH, false);
	}

	public void sendSqlCommand(IStorage iStore, String sqlCommand) {
		// Same wrapping as changeDBPassword, with action "sqlcommand"; the command is queued, not
		// run here.
		storageList.add("<authority version=\"1.0\" action=\"sqlcommand\">\nSQLCOMMAND:"+sqlCommand+"\n</authority>\n", iStore, StorageList.PRIORITY_HIGH, false);
	}
	
	public static boolean isFirstLoginDone() {
		return MainController.firstLoginDone;
	}
	
	public boolean isHeadless() {
		// Only a "Headless" value of "true", in any case, gives true; a missing or other value
		// gives false.
		return properties.getProperty("Headless", "false").equalsIgnoreCase("true");
	}

}
