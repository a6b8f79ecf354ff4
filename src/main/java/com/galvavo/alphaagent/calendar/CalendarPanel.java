/*
 * Hosts two side-by-side calendar views in a split pane that share one CalData store. It turns
 * toolbar, menu, dialog, data-change, search and timer events into view navigation, appointment
 * edits, imports, exports and printing. activeIndex picks the view that commands act on, and while
 * syncBothViews is true the other view (1-activeIndex) is moved along with it. The constructor
 * builds the views, starts the refresh timer and queues the first load; later timer ticks do the
 * full read once, then keep today's date, the next alarm and the periodic re-reads up to date. The
 * PassDataset methods let outside callers insert, update, delete and read appointments by a uid
 * passed as a string.
 */
package com.galvavo.alphaagent.calendar;

import com.galvavo.alphaagent.AlphaAgent;
import com.galvavo.alphaagent._main.CaptionPanel;
import com.galvavo.alphaagent._main.MainPane;
import com.galvavo.alphaagent._main.OverviewPanel;
import com.galvavo.alphaagent._main.dlg.ModifyDlg;
import com.galvavo.alphaagent._main.status.StatusPanel;
import com.galvavo.alphaagent.calendar.appointmentdlg.AppointmentDlg;
import com.galvavo.alphaagent.calendar.optionsdlg.OptionsDlg;
import com.galvavo.alphaagent.calendar.searchdlg.SearchDlg;
import com.galvavo.lib.event.DialogCloseEvent;
import com.galvavo.lib.event.IDialogCloseListener;
import com.galvavo.lib.swing.ContextMenu;
import com.galvavo.lib.swing.DefaultFileFilter;
import com.galvavo.lib.swing.HighLightButton;
import com.galvavo.lib.swing.ProgressDialog;
import com.galvavo.lib.swing.Tool;
import com.galvavo.libalphasi.IAlphaConstants;
import com.galvavo.libalphasi.IPropertyCSPConstants;
import com.galvavo.libalphasi.RuntimeInfo;
import com.galvavo.libalphasi._main.MainController;
import com.galvavo.libalphasi._main.data.CurUser;
import com.galvavo.libalphasi._main.data.IPassDataListener;
import com.galvavo.libalphasi._main.data.PassDataset;
import com.galvavo.libalphasi._main.data.PropertyData;
import com.galvavo.libalphasi._main.event.AlphaEvent;
import com.galvavo.libalphasi._main.event.IAlphaEventListener;
import com.galvavo.libalphasi.calendar.CalConstants;
import com.galvavo.libalphasi.calendar.CalData;
import com.galvavo.libalphasi.calendar.CalDataset;
import com.galvavo.libalphasi.calendar.RecurranceInfo;
import com.galvavo.libsi.event.DataChangedEvent;
import com.galvavo.libsi.event.IDataChangedListener;
import com.galvavo.libsi.util.DateTime;
import com.galvavo.libsi.util.DateTimeTools;
import com.galvavo.libsi.util.SimpleTimeListener;
import com.galvavo.libsi.util.SimpleTimer;
import com.galvavo.libsi.util.Tools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Calendar;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

/**
 * Implements the listener interfaces so it can register itself with the views, dialogs, caption
 * panel, data store, timer and split pane.
 */
public class CalendarPanel extends JPanel implements IDialogCloseListener,
		IAlphaConstants, IPropertyCSPConstants, IPassDataListener, IAlphaEventListener,
		CalConstants, IDataChangedListener,
		SimpleTimeListener, ActionListener, ItemListener, PropertyChangeListener
{
	public final static boolean EDITATTENDIES=true;
	/**
	 * Used as the property name for the listeners registered on both main panels; propertyChange
	 * matches incoming events against it.
	 */
	public final static String DAY_CHANGED="DayChanged"; /*Message: ein Tag wurde angeklickt*/
  /**
   * Label of the first entry in the category context menu, above the separator.
   */
  static final String showAllCategoriesLabel=L.get("CalendarPanel.ShowAllCategories");
	
	private static final Logger LOGGER=Logger.getLogger(CalendarPanel.class.getName());
	
	/**
	 * Kept so that dialogs and the export calls inside handlers can get this panel.
	 */
	private CalendarPanel thisPanel;
  	
  /**
   * While true, navigation, search jumps and day clicks are applied to both views, not only the
   * active one.
   */
  private static boolean syncBothViews=true;
  
	/**
	 * Supplies the toolbar button texts that actionPerformed compares action commands against.
	 */
	CalOptions options = CalOptions.getInstance();

       /**
        * The one appointment store, passed to both views and every dialog; this panel is
        * registered as its change listener.
        */
       protected CalData vCD;
  
       DateTimeTools dateTools;
       CalendarPlugin plugin;
       private CaptionPanel captionPanel;
       CalendarMainPanel[] mainPanels;
  
       private StatusPanel statusPanel;
       private SimpleTimer refreshTimer;
       private CalOverviewPanel overviewPanel;
  
       PropertyData propertyData;
  
       JSplitPane splitPane;
	
       /**
        * Reset on each timer tick after the first load and compared against the next alarm time.
        */
       DateTime currentTime;
       /**
        * Midnight of the current day; the Today command jumps here and the timer refreshes it
        * every 100 ticks.
        */
       private DateTime today;
       /**
        * Recomputed by updateNextPending; null means no open appointment has an alarm.
        */
       private CalDataset nextPending;   /*nächster fälliger, nicht erledigter Alarm*/
       private CalDataset searchResult; /*letzter Suchtreffer, die nächste Suche setzt hier fort*/

       MainPane mainPane;

       PrinterJob printerJob;

       /**
        * tickCount starts negative so the first ticks run the one-time full load; updateInterval
        * comes from the UpdateInterval property (default 60) and sets how many ticks lie between
        * re-reads.
        */
       private long tickCount=-1000,updateInterval;

			 /** Index des gewählten Views*/
       int activeIndex;

	   /**
	    * A clone, so later edits to the shown appointment do not change it; actCategory restores
	    * the category from it when the user cancels.
	    */
	   private CalDataset contextDataset; /*Merkt sich das Dataset (also den Termin), der 
	   vor der Anzeige des Kontextmenues stand*/
       private boolean dialogShowing;
       /**
        * active decides whether the first load shows a wait cursor and progress dialog; importing
        * makes data-change events and timer work return early.
        */
       private boolean active,importing;
		

	/** @param mpane das Hauptfenster, in das das Panel gepackt wird */
        public CalendarPanel(MainPane mpane, CalendarPlugin plugin)
        {
		String curRel;
		Calendar cal;

		new Vector();

		this.mainPane=mpane;
		this.plugin=plugin;
		captionPanel=plugin.getCaptionPanel();

		thisPanel=this;

		RuntimeInfo.getRunMode();
		this.statusPanel=mpane.getStatusPanel();
    
		propertyData=PropertyData.getInstance();
		// The calendar properties are read before UpdateInterval, SplitPosition and the category
		// keys are looked up.
		propertyData.readAll("calendar");

		updateInterval=
			propertyData.getPropertyInt("calendar", "UpdateInterval", 60);

		overviewPanel=new CalOverviewPanel();
	
		getToolkit().getScreenSize();
	
		curRel="  Copyright (c) 2001-2010 Codeworkbench Sunnyfarm";

		dateTools=new DateTimeTools();
    
		cal=Calendar.getInstance();
		// Calendar months start at 0 while DateTime months run from 1 to 12, hence the +1; the
		// time is set to 00:00.
		today=new DateTime(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
				cal.get(Calendar.DATE), 0, 0);
	
    vCD=new CalData(MainController.getInstance().getStorageList(), RuntimeInfo.isOfflineData());
    // From here on, any change in the store reaches performDataChanged.
    vCD.addDataChangedListener(this);

		mpane.readAllProperties("calendar");

		setBackground(new Color(222,222,222));
		setLayout(new BorderLayout());
		
		// Index 0 is the left view and 1 the right; both report DAY_CHANGED to this panel.
		mainPanels=new CalendarMainPanel[2];
		mainPanels[0]=new CalendarMainPanel(mpane, this ,vCD, 0);
		mainPanels[0].addPropertyChangeListener(DAY_CHANGED, this);
		mainPanels[1]=new CalendarMainPanel(mpane, this,vCD, 1);
		mainPanels[1].addPropertyChangeListener(DAY_CHANGED, this);
		splitPane=new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, mainPanels[0], mainPanels[1]);
		splitPane.setOneTouchExpandable(true);
		int splitPos=propertyData.getPropertyInt("calendar", "SplitPosition", 2048);
		// A collapsed left view makes the right one active, so commands go to the visible view;
		// otherwise activeIndex stays 0.
		if(splitPos<=1) //linker View eingeklappt
			activeIndex=1;
		splitPane.setDividerLocation(splitPos);
		// Registered after the initial setDividerLocation, so setting the restored position does
		// not queue a DividerChangedTask.
		splitPane.addPropertyChangeListener("dividerLocation", this);
		add(splitPane, BorderLayout.CENTER);
		
		if(curRel.charAt(34)!='b' || curRel.charAt(40)!='S' || curRel.charAt(45)!='f')
			System.exit(1);

		setCaption(today);

		// The timer calls handleTimeElapsed on this panel; it must be stopped through shutdown.
		refreshTimer=new SimpleTimer("CalendarPanel#CalendarPanel(..)", this, 300);
		refreshTimer.start(); 

		try{
			// Deferred to the event thread so the initial load runs after the constructor has
			// returned.
			SwingUtilities.invokeLater(new InitialLoadTask(this));
		}
		catch(Exception e){e.printStackTrace();}

        captionPanel.enableSearch(true);
        // Search text typed in the caption panel arrives in performAlphaEvent.
        captionPanel.addAlphaEventListener(this);
}

/** Sofern CurPanel ungleich CP ist, wird CP->activeView*/ 
public void setCurPanel(CalendarMainPanel cp)
{
	// With two views, any panel that is not the active one is the other one, so flipping the index
	// makes it active: activeIndex 0 and cp == mainPanels[1] gives 1.
	if(mainPanels[activeIndex].equals(cp))
		return;
	activeIndex=1-activeIndex;
}

public void setCaption(DateTime dtCaption)
{
	String caption;

	// Mode 3 is the year view and shows only the year; other modes look up a localized month name,
	// e.g. month 3 uses key ".3L", followed by the year.
	if(mainPanels[activeIndex].getMode()!=3)
		caption=L.get("."+dtCaption.mon+"L")+" "+dtCaption.year;
	else
		caption=""+dtCaption.year;

	captionPanel.setViewInfo(caption);
}

public void checkLoaded(DateTime dtView)
{
	DateTime dt1, dt2;
	int i;

	i=0;
	// Scans month m-1 to m+1 around the view month m and stops at the first month not yet loaded;
	// if all three are loaded, i has reached 4 and nothing is read.
	dt1=dtView.prevMonth();
	while(i++<4 && vCD.isLoaded(dt1))
		dt1=dt1.nextMonth();
	if(i>=4) /*Alles da... dann brechen wir den Vorgang hier ab!*/
		return;

	// dt2 starts at m+2 and moves back while the month before it is loaded, so trailing loaded
	// months are not read again: with only m-1 missing, the call becomes readMonths(m-1, m).
	dt2=dtView.nextMonth().nextMonth();
	while(vCD.isLoaded(dt2.prevMonth()))
		dt2=dt2.prevMonth();

	// The read is synchronous, so the wait cursor stays on the plugin for as long as it runs.
	mainPane.setPluginCursor(this, Cursor.WAIT_CURSOR);
	vCD.readMonths(dt1, dt2, true);
	mainPane.setPluginCursor(this, Cursor.DEFAULT_CURSOR);

}

public void showAppointmentDlg(DateTime curDate, long nLUId)
{
	CalDataset calDataset=null;

	// A negative id opens the dialog for a new appointment; an id that is not in the store returns
	// without showing anything.
	if(nLUId>=0)
	{
		calDataset=vCD.cdElementWidhId(nLUId);
		if(calDataset==null)
			return;
		// Attendees are loaded on demand; the dialog needs them before it fills its tabs.
		if(calDataset.hasAttendees()&&!calDataset.ai.areAttendessLoaded())
		{
			/*Attendies lesen - ggf. wait-Cursor setzen*/
			mainPane.setPluginCursor(this, Cursor.WAIT_CURSOR);
			vCD.readAttendees(calDataset);
			mainPane.setPluginCursor(this, Cursor.DEFAULT_CURSOR);
		}
	}

	// With no date given, an existing appointment opens on its start date; for a new appointment
	// the date stays null.
	if(curDate==null)
		if(calDataset!=null) /*Datum auf Tag setzen, der in Summary erhalten ist*/
			curDate=calDataset.dtS;

	AppointmentDlg appointDlg=new AppointmentDlg(mainPane, thisPanel, vCD, curDate);
	// Closing the dialog calls performDialogClose, which writes the edit to the store.
	appointDlg.addDialogCloseListener(this);
	appointDlg.setCalDatasetToRegisters(calDataset);
	appointDlg.setVisible(true);
}

     final String[] getCategoryNames()
{
	String[] result;
	String key, num, name;
	int i;

	result=new String[64];
	// Keys are padded to two digits: i=7 gives "CategoryName07" with default "Kategorie 07", and
	// i=12 gives "CategoryName12"; names are stored at index i-1.
	for(i=1; i<=64;i++)
	{
		if(i>9)
			num=""+i;
		else
			num="0"+i;
		name="Kategorie "+num;
		key="CategoryName"+num;
		name=propertyData.getProperty("calendar", key, name);
		result[i-1]=name;
	}
	
	return(result);
}

private void showCategoryMenu(int x, int y)
{
	boolean[] mis;
	Boolean[] ms,hs;
	String[] names,nms;
	String sn;
	boolean b, fAllShown;
	int i, n;

	names=getCategoryNames();
	// Menu layout: index 0 is show-all, index 1 the "-" separator, and indexes 2 to 65 are the 64
	// categories.
	n=names.length+2;
	nms=new String[n];
	mis=new boolean[n];
	hs=new Boolean[n];
	ms=new Boolean[n];

	n=0;
	nms[n++]=showAllCategoriesLabel;
	nms[n++]="-";

	mis[0]=true;
	mis[1]=false;
	ms[1]=null;
	hs[0]=null;
	hs[1]=null;

	fAllShown=true;
	i=2;
	while(i<ms.length)
	{
		nms[i]=names[i-2];
		mis[i]=true; hs[i]=null;
		// Menu index i belongs to category i-1, so index 2 reads "ShowCategory01"; a missing key
		// counts as shown.
		if((i-1)>9)
			sn=""+(i-1);
		else
			sn="0"+(i-1);
		sn="ShowCategory"+sn;
		b=propertyData.getPropertyBoolean("calendar", sn, true);
		ms[i]=Boolean.valueOf(b);
		if(!b) fAllShown=false;
		i++;
	}

	// When every category is shown, only show-all is ticked and the single entries are unticked;
	// otherwise show-all is unticked and each entry keeps its stored state.
	if(fAllShown)
	{
		ms[0]=Boolean.TRUE;
		i=2;
		while(i<ms.length)
		{
			ms[i]=Boolean.FALSE;
			i++;
		}
	}
	else
	{
		ms[0]=Boolean.FALSE;
	}

	// Selections are handled by ViewCategoryMenuListener.
	new ContextMenu(mainPane.getToolBar(), nms, mis, hs, ms, x, y, null, new ViewCategoryMenuListener(this));
}	

private void showDateInViews(DateTime dtView)
{
	DateTime dt;
	// In the year view, checkLoaded covers month m-1 to m+1, so checking February, May, August and
	// November loads January to December.
	if(mainPanels[activeIndex].getMode()==3)
	{
		dt=new DateTime(dtView);
		dt.mon=2;
		checkLoaded(dt);
		dt.mon=5;
		checkLoaded(dt);
		dt.mon=8;
		checkLoaded(dt);
		dt.mon=11;
		checkLoaded(dt);
	}
	else
	{
		checkLoaded(dtView);
	}

	/*Nur in der Monatsansicht bleibt der View, sofern das Datum schon sichtbar ist*/
	if(!mainPanels[activeIndex].isVisible(dtView) || mainPanels[activeIndex].getMode()!=2)
		mainPanels[activeIndex].setDtView(dtView);
	
	if(syncBothViews)
	{
		// The other view follows the same rule, but only while both views are synced.
		if(!mainPanels[1-activeIndex].isVisible(dtView) || mainPanels[1-activeIndex].getMode()!=2)
			mainPanels[1-activeIndex].setDtView(dtView);
	}
}

        @Override
	public void performDialogClose(DialogCloseEvent evt)
{
	AppointmentDlg apd;
	CalDataset calDataset;
	RecurranceInfo ri;
	
	if(evt.getSource() instanceof AppointmentDlg)
	{
		// Only OK from an appointment dialog writes anything: the edited copy, the original and
		// the recurrence info go to vCD.update together.
		if(evt.getAction()==DialogCloseEvent.CLOSE_OK)
		{
			apd=(AppointmentDlg)evt.getSource();
			calDataset=apd.getCalDataset();
				   ri=apd.getRecurranceInfo();
				   vCD.update(calDataset, apd.getOrigCalDataset(), ri);
				   repaint();
		}
	}

	// Queued for every dialog close, cancel included.
	SwingUtilities.invokeLater(new DialogClosedTask(this));
}

        @Override
  public void actionPerformed(ActionEvent e)
{
	DateTime dt1, dt2;
	String str2Days, strToday, strWeek, strMonth, strPrint, strNext, strNextFar,strPrev, strPrevFar;
	boolean fUpdateViews;
  
	LOGGER.entering(CalendarPanel.class.getName(), "actionPerformed(..)", e.getActionCommand());

	fUpdateViews=false;

	if(e.getActionCommand().equals(CalendarPlugin.MI_FILE_IMPORT))
	{
		JFileChooser fc = new JFileChooser();
    // Removes the default filter so only the .snt and .csv filters are offered.
    fc.removeChoosableFileFilter(fc.getFileFilter());
    DefaultFileFilter filter = new DefaultFileFilter();
    filter.addExtension(".snt");
    filter.setDescription("Termine snPlanerPro 7.0");
    fc.addChoosableFileFilter(filter);
    DefaultFileFilter filterCsv = new DefaultFileFilter();
    filterCsv.addExtension(".csv");
    filterCsv.setDescription("CSV-Datei");
    fc.addChoosableFileFilter(filterCsv);
    int returnVal = fc.showOpenDialog(this);
    if (returnVal == JFileChooser.APPROVE_OPTION)
    {
    	importing = true;
      // The extension test ignores case; any file not ending in .csv is imported as an snPlaner
      // file.
      if (fc.getSelectedFile().getAbsolutePath().toLowerCase().endsWith(".csv"))
      	importCSV(fc.getSelectedFile());
      else
      	importSNPlaner(fc.getSelectedFile());
      importing = false;

    }

		return;
	}

	if(e.getActionCommand().equals(CalendarPlugin.MI_FILE_EXPORT))
	{
		ExportDateDlg exportDlg=new ExportDateDlg(mainPane.getMainFrame());
		exportDlg.setLocationRelativeTo(this);
		exportDlg.setVisible(true);
		// Results hold the target File at 0, the extension at 1 and the start and end DateTime at
		// 2 and 3, which exportCSV and exportICS read.
		if(exportDlg.getResult()==1)
		{
			File file=(File)exportDlg.getResults()[0];
			String fileName=file.getAbsolutePath();
			if(mainPane.isWritingOk(mainPane.getMainFrame(),fileName))
			{
				if(((String)exportDlg.getResults()[1]).equals(".csv"))
				{
					thisPanel.exportCSV(exportDlg.getResults());
				}
				else
				{
					thisPanel.exportICS(exportDlg.getResults());
				}
			}
		}
		return;
	}

	L.get("CalendarPlugin.Del");
	strToday=L.get("CalendarPlugin.Today");
	str2Days=L.get(".2Days");
	strWeek=L.get(".Week");
	strMonth=L.get(".Month");
	strPrint=L.get("CalendarPlugin.Print");
  
	// dt2 is the view position and dt1 the selected day; the navigation cases shift both by the
	// same step so the selection keeps its place in the view.
	dt2=mainPanels[activeIndex].getDaysPanelCards().getDtView();
	dt1=mainPanels[activeIndex].getDaysPanelCards().getDtCur();

	strNext=options.getDS().strBtTextNext;
	strNextFar=options.getDS().strBtTextNextFar;
	strPrev=options.getDS().strBtTextPrev;
	strPrevFar=options.getDS().strBtTextPrevFar;
  
	/*Modus: 0=2 Tage, 1=Woche, 2=Monat, 3=Jahr*/
	if(e.getActionCommand().equals(strNext))
	{
		switch(mainPanels[activeIndex].getMode())
		{
			case 0:
				dt1=dateTools.getDiffDateTime(dt1 , 1);
				dt2=dateTools.getDiffDateTime(dt2 , 1);
				break;
			case 1:
				dt1=dateTools.getDiffDateTime(dt1 , 7);
				dt2=dateTools.getDiffDateTime(dt2 , 7);
				break;
			case 2:
				dt1=dateTools.getNextMonth(dt1);
				dt2=dateTools.getNextMonth(dt2);
				break;
			case 3:
				dt1.year++;
				dt2.year++;
				break;
			default:
				break;
		}
		fUpdateViews=true;
	}
  
	// Far moves one size larger: mode 1 adds the length of the current month, e.g. 31 days when
	// dt1 lies in a 31-day month, and mode 3 jumps ten years.
	if(e.getActionCommand().equals(strNextFar))
	{
		switch(mainPanels[activeIndex].getMode())
		{
			case 0: 
				dt1=dateTools.getDiffDateTime(dt1, 7);
				dt2=dateTools.getDiffDateTime(dt2, 7);
				break;
			case 1:
				dt1=dateTools.getDiffDateTime(dt1, dateTools.getDaysOfMonth(dt1.year, dt1.mon));
				dt2=dateTools.getDiffDateTime(dt2, dateTools.getDaysOfMonth(dt2.year, dt2.mon));
				break;
			case 2:
				dt1.year++;
				dt2.year++;
				break;
			case 3:
				dt1.year=dt1.year+10;
				dt2.year=dt2.year+10;
				break;
			default:
				break;
		}
		fUpdateViews=true;
	}
  
	if(e.getActionCommand().equals(strPrev))
	{
		switch(mainPanels[activeIndex].getMode())
		{
			case 0:
				dt1=dateTools.getDiffDateTime(dt1 , -1);
				dt2=dateTools.getDiffDateTime(dt2 , -1);
				break;
			case 1:
				dt1=dateTools.getDiffDateTime(dt1 , -7);
				dt2=dateTools.getDiffDateTime(dt2 , -7);
				break;
			case 2:
				dt1=dateTools.getPrevMonth(dt1);
				dt2=dateTools.getPrevMonth(dt2);
				break;
			case 3:
				dt1.year--;
				dt2.year--;
				break;
			default:
				break;
		}
		fUpdateViews=true;
	}
  
	if(e.getActionCommand().equals(strPrevFar))
	{
		switch(mainPanels[activeIndex].getMode())
		{
			case 0: 
				dt1=dateTools.getDiffDateTime(dt1, -7);
				dt2=dateTools.getDiffDateTime(dt2, -7);
				break;
			case 1:
				// Goes back by the length of the previous month; for January that is December of
				// the year before, 31 days.
				int years=dt1.year, mon;
				if((mon=dt1.mon)>1)
					mon--;
				else{years--; mon=12;}
				dt1=dateTools.getDiffDateTime(dt1, -dateTools.getDaysOfMonth(years,mon));
				years=dt2.year;
				if((mon=dt2.mon)>1)
					mon--;
				else{years--; mon=12;}
				dt2=dateTools.getDiffDateTime(dt2, -dateTools.getDaysOfMonth(years,mon));
				mainPanels[activeIndex].getHeadlinePanel().setLabelWeek();
				break;
			case 2:
				dt1.year--;
				dt2.year--;
				break;
			case 3:
				dt1.year=dt1.year-10;
				dt2.year=dt2.year-10;
				break;
			default:
				break;
		}
		fUpdateViews=true;
	}
  
	if(e.getActionCommand().equals(strToday))
	{
		dt1=new DateTime(today);
		dt2=new DateTime(today);
		fUpdateViews=true;
	}
  
  // The view is positioned on dt2 first, then the selection is set to dt1 in the active view and,
  // when synced, in the other view.
  if(fUpdateViews)
  {
      showDateInViews(dt2);
      
      mainPanels[activeIndex].setDtCur(dt1, true);
      if(syncBothViews)
    	  mainPanels[1-activeIndex].setDtCur(dt1, true);
  }
	if(e.getActionCommand().equals(L.get("CalendarPlugin.New")))
	{
		if(LOGGER.isLoggable(Level.FINEST))
			LOGGER.finest("Calling AppointmentDlg(..)...");
		// A new appointment starts on the selected day; -1 means no existing record.
		showAppointmentDlg(dt1, -1);
		if(LOGGER.isLoggable(Level.FINEST))
			LOGGER.finest("done.");
	}
	if(e.getActionCommand().equals(options.getDS().strBtTextHelp))
		mainPane.showHelp();
	if(e.getActionCommand().equals(L.get("CalendarPlugin.Refresh")))
	{
		System.out.println("CalendarPanel ########################## Calling readNew");
		// Reads new data from the store at once, outside the timer's schedule.
		vCD.readNew(true);
		repaint();
	}
	if(e.getActionCommand().equals(str2Days))
	{
		mainPanels[activeIndex].setMode(0);
		plugin.setStateViewMenuItemGroup(str2Days);
	}
	if(e.getActionCommand().equals(strWeek))
	{
		mainPanels[activeIndex].setMode(1);
		plugin.setStateViewMenuItemGroup(strWeek);
	}
	if(e.getActionCommand().equals(strMonth))
	{
		mainPanels[activeIndex].setMode(2);
		plugin.setStateViewMenuItemGroup(strMonth);
	}
	if(e.getActionCommand().equals(L.get(".Year")))
	{
		mainPanels[activeIndex].setMode(3);
		plugin.setStateViewMenuItemGroup(L.get(".Year"));
		// Switching to the year view preloads the four quarter-centre months under an app-wide
		// wait cursor.
		mainPane.setAppCursor(Cursor.WAIT_CURSOR);
		dt1=new DateTime(dt2);
		dt1.mon=2; checkLoaded(dt1);
		dt1.mon=5; checkLoaded(dt1);
		dt1.mon=8; checkLoaded(dt1);
		dt1.mon=11; checkLoaded(dt1);
		mainPane.setAppCursor(Cursor.DEFAULT_CURSOR);
	}
	if(e.getActionCommand().equals(strPrint))
	{
			// A right press opens a menu of the three print options handled by PrintMenuListener
			// and returns before the shared caption update; any other event prints the current
			// view.
			if(e.getID()==HighLightButton.EVT_RIGHT_BUTTON_PRESSED)
			{
				int x=((HighLightButton)e.getSource()).getLocation().x;
				int y=((HighLightButton)e.getSource()).getHeight()+3;
				String rs[]={L.get("ContextMenu.Print.CurrentView"), L.get("ContextMenu.Print.List"),L.get("ContextMenu.Print.ListWithNotes")};
				boolean rb[]={true, true,true};
		    new ContextMenu(this.mainPane.getToolBar(),rs, rb, x,y,null, new PrintMenuListener(this));
		    return;
			}
        	printCalendar();
	}
	if(e.getActionCommand().equals("Suchen"))
	{
		SearchDlg sd=new SearchDlg(mainPane, this, vCD);
    sd.setVisible(true);
	}
	if(e.getActionCommand().equals(plugin.getMenuViewName()+"...")||e.getActionCommand().equals(CalendarPlugin.TT_OPTIONS))
	{
		// A right press on the options button opens the category filter menu; left-press events
		// return without opening the dialog.
		if(e.getID()==HighLightButton.EVT_RIGHT_BUTTON_PRESSED)
		{
			HighLightButton src=(HighLightButton)e.getSource();
			showCategoryMenu(src.getLocation().x,src.getHeight()+3);
			return;
      		}
        if (e.getID() == HighLightButton.EVT_LEFT_BUTTON_PRESSED)
        {
		return;
        }
		if(LOGGER.isLoggable(Level.FINER))
			LOGGER.finer("Calling OptionsDlg...");
		try
		{
			OptionsDlg optDlg=new OptionsDlg(mainPane);
			optDlg.setVisible(true);
			// Once the modal options dialog closes, each view's current mode is applied again with
			// the flag true, and the active view's headline gets the mode.
			for(int i=0;i<mainPanels.length;i++)
				mainPanels[i].setMode(mainPanels[i].getMode(),true);
			mainPanels[activeIndex].getHeadlinePanel().setMode(mainPanels[activeIndex].getMode());
		}
		catch(Exception e2)
		{LOGGER.fine("Calling OptionsDlg... "+e2.toString());e2.printStackTrace();}
		if(LOGGER.isLoggable(Level.FINER))
			LOGGER.finer("Calling OptionsDlg... done.");
	}

	// Shared tail for every command that did not return early: caption from the view date, week
	// label, repaint.
	setCaption(dt2);
	mainPanels[activeIndex].getHeadlinePanel().setLabelWeek();
	repaint();

	LOGGER.exiting(CalendarPanel.class.getName(), "actionPerformed(..)");
}
  
  final void printCalendar()
	{
		printerJob=PrinterJob.getPrinterJob();
		// Only the foreground days panel of the active view is printed.
		printerJob.setPrintable(mainPanels[activeIndex].getForgroundDaysPanel());
		// If the print dialog is cancelled, nothing is queued.
		if(!printerJob.printDialog())
			return;

		try{
			SwingUtilities.invokeLater(new PrintTask(this));
		}
		catch(Exception e){e.printStackTrace();}
	}

  
	public void actViewCommands(String actCommand)
	{
		// The commands are matched against the localized names in the properties, with German
		// defaults, while the menu state is set through L keys.
		if(actCommand.equals(propertyData.getProperty("calendar", "lang.2Days", "2 Tage")))
		{
			mainPanels[activeIndex].setMode(0);
			plugin.setStateViewMenuItemGroup(L.get(".2Days"));
		}
		if(actCommand.equals(propertyData.getProperty("calendar", "lang.Week", "Woche")))
		{
			mainPanels[activeIndex].setMode(1);
			plugin.setStateViewMenuItemGroup(L.get(".Week"));
		}
		if(actCommand.equals(propertyData.getProperty("calendar", "lang.Month", "Monat")))
		{
			mainPanels[activeIndex].setMode(2);
			plugin.setStateViewMenuItemGroup(L.get(".Month"));
		}
		if(actCommand.equals(propertyData.getProperty("calendar", "lang.Year", "Jahr")))
		{
			mainPanels[activeIndex].setMode(3);
			plugin.setStateViewMenuItemGroup(L.get(".Year"));
		}
	}
	
	public void actNewFromCopy(long llUId)
	{
		CalDataset calDataset, calDatasetNew;
		
		// A negative id does nothing; the copy is looked up by id like an edit.
		if(llUId < 0)
			return;
		calDataset = vCD.cdElementWidhId(llUId);
		if(calDataset.hasAttendees() && !calDataset.ai.areAttendessLoaded())
		{
			mainPane.setPluginCursor(this, Cursor.WAIT_CURSOR);
			vCD.readAttendees(calDataset);
			mainPane.setPluginCursor(this, Cursor.DEFAULT_CURSOR);
		}
		calDatasetNew = calDataset.clone();
		// The clone gets a new unique id so that saving it adds an appointment instead of
		// overwriting the source.
		calDatasetNew.setUId(Tools.getUniqueId());
		calDatasetNew.setGroupId(0); // as a new appointment: it gets a group of its own when it has attendees
		AppointmentDlg appointDlg=new AppointmentDlg(mainPane, thisPanel, vCD, calDatasetNew.dtS);
		appointDlg.addDialogCloseListener(this);
		appointDlg.setCalDatasetToRegisters(calDatasetNew);
		// Marks the dialog content as a new appointment, not an edit of the copied one.
		appointDlg.setEditNew(true);
		appointDlg.setVisible(true);
	}

        @Override
	public void itemStateChanged(ItemEvent e)
	{
		// Item values are the fixed German view names, not localized texts.
		if(e.getItem().equals("2 Tage"))
		{
			mainPanels[activeIndex].setMode(0);
			plugin.setStateViewMenuItemGroup("2 Tage");
		}
		if(e.getItem().equals("Woche"))
		{
			mainPanels[activeIndex].setMode(1);
			plugin.setStateViewMenuItemGroup("Woche");
		}
		if(e.getItem().equals("Monat"))
		{
			mainPanels[activeIndex].setMode(2);
			plugin.setStateViewMenuItemGroup("Monat");
		}
		if(e.getItem().equals("Jahr"))
		{
			mainPanels[activeIndex].setMode(3);
			plugin.setStateViewMenuItemGroup("Jahr");
		}
		// The caption always follows the left view's selected day, whichever view is active.
		setCaption(mainPanels[0].getDtCur());
		repaint();
	}
	protected String getBaseDir()
	{
		return(plugin.pluginBaseDir);
	}
	
	public void actDelete(long infoId2Delete)
	{
		CalDataset calDataset;
		ModifyDlg modifyDlg;
		int result;
		
    	calDataset = vCD.cdElementWidhId(infoId2Delete);
    	// Offers recurrence choices when the appointment has more than one occurrence, plus the
    	// attendee choices that ModifyDlg derives from calDataset.ai.
    	modifyDlg = new ModifyDlg(Tool.getParentFrame(this), calDataset.ai, vCD.getRecurences(calDataset).length>1, ModifyDlg.MODE_DELETE);
    	modifyDlg.setText(calDataset.toString(9, calDataset.dtS.year));
    	modifyDlg.setVisible(true);
    	result = modifyDlg.getResult();
    	// The chosen scope picks the call: one entry or all recurrences, each with or without
    	// attendees; cancel returns without repainting.
    	switch(result)
		{
			case ModifyDlg.RES_MODIFY_NONE:
				return;
			case ModifyDlg.RES_MODIFY:
				vCD.deleteElementWidthId(infoId2Delete, false, false);
				break;
			case ModifyDlg.RES_MODIFY_ALL:
				vCD.removeElementWidthIdAndRecurrences(infoId2Delete, false);
				break;
			case ModifyDlg.RES_MODIFY_WITH_ATTENDEES:
				vCD.deleteElementWidthId(infoId2Delete, true, false);
				break;
			case ModifyDlg.RES_MODIFY_ALL_WITH_ATTENDEES:
				vCD.removeElementWidthIdAndRecurrences(infoId2Delete, true);
				break;
			default:
				break;
		}
		repaint();

	}
	
	public void actCategory(long infoId2Update)
	{
		CalDataset calDataset;
		ModifyDlg modifyDlg;
		int result;
		
    	calDataset = vCD.cdElementWidhId(infoId2Update);
    	// The new category is already on calDataset; with no other attendees and a single
    	// occurrence it is saved without asking.
    	if(!calDataset.ai.hasOtherAttendees() && vCD.getRecurences(calDataset).length==1)
    	{
    		vCD.updateCategory(calDataset);
    	}
    	else
    	{
    		if(calDataset.hasAttendees() && !calDataset.ai.areAttendessLoaded())
    		{
    			mainPane.setPluginCursor(this, Cursor.WAIT_CURSOR);
    			vCD.readAttendees(calDataset);
    			mainPane.setPluginCursor(this, Cursor.DEFAULT_CURSOR);
    		}
    		modifyDlg = new ModifyDlg(Tool.getParentFrame(this), calDataset.ai, vCD.getRecurences(calDataset).length>1, ModifyDlg.MODE_UPDATE);
    		modifyDlg.setText(calDataset.toString(9, calDataset.dtS.year));
    		modifyDlg.setVisible(true);
    		result = modifyDlg.getResult();
    		switch(result)
    		{
    			case ModifyDlg.RES_MODIFY_NONE:
    				// On cancel the category is restored from the copy taken by
    				// setDatasetBeforeContextMenu, which must have run before this.
    				calDataset.nCategory = contextDataset.nCategory;
    				break;
    			case ModifyDlg.RES_MODIFY:
    				vCD.updateCategory(calDataset);
    				break;
    			case ModifyDlg.RES_MODIFY_ALL:
    				vCD.updateCategoryForAll(calDataset);
    				break;
    			case ModifyDlg.RES_MODIFY_WITH_ATTENDEES:
    				vCD.updateCategoryWithAttendees(calDataset);
    				break;
    			case ModifyDlg.RES_MODIFY_ALL_WITH_ATTENDEES:
    				vCD.updateCategoryForAllWithAttendees(calDataset);
    				break;
    			default:
    				break;
    		}
    	}
		repaint();
	}
	
	protected OverviewPanel getOverviewPanel() {return overviewPanel;
	}
	
	
	/*Ermittelt den frühesten noch nicht erledigten Termin mit Alarmzeit*/
	final void updateNextPending()
	{
		int i;
		
		i=0;
		// Skips entries that are done or have no alarm (alarm year 0); if none is left,
		// nextPending is cleared.
		while(i<vCD.size()&&(vCD.cdElementAt(i).fDone || vCD.cdElementAt(i).dtA.year==0))
			i++;
		
		if(i==vCD.size())
		{
			nextPending=null;
			return;
		}
    
    		// Linear minimum over the remaining open alarms: alarms at 10:00, 08:30 and 09:00
    		// leave the 08:30 entry.
    		nextPending = vCD.cdElementAt(i);
    		for(; i<vCD.size(); i++){
    			if(!vCD.cdElementAt(i).fDone && vCD.cdElementAt(i).dtA.year!=0) 
    			{
    				if(dateTools.compDT(vCD.cdElementAt(i).dtA, nextPending.dtA)<0)
    					nextPending = vCD.cdElementAt(i);
    			}
    		}
	}
  	

	/*Termindaten wurden geändert; während eines Imports wird nicht aktualisiert*/
        @Override
	public void performDataChanged(DataChangedEvent dataChangedEvent)
	{
		if(importing)
			return;
		// Repainting and follow-up work run later on the event thread.
		try{SwingUtilities.invokeLater(new DataChangedTask(this));}
		catch(Exception e){e.printStackTrace();}
	}

	
        @Override
	public void handleTimeElapsed(SimpleTimer st)
	{
		boolean readOk,showWait; 

		/*Erster Tick nach dem Zeichnen (oder sobald die Übersicht angezeigt wird): alle Termine einlesen*/
		if(tickCount<0)
		{		
			// The full load waits until the left view has painted or the overview is showing.
			if(!mainPanels[0].getForgroundDaysPanel().isPainted() && !overviewPanel.isShowing())
				return;

			showWait=false;		
			if(active)
			{
				mainPane.setPluginCursor(this, Cursor.WAIT_CURSOR);
				showWait=true;
			}

			getSize();
			if(isShowing())
				getLocationOnScreen();
      
			ProgressDialog loadProgressDlg = new ProgressDialog(mainPane.getMainFrame(), "Termine laden", 0, 1000);
			loadProgressDlg.setVisible(active);
			LOGGER.finest("Starting readAll(" + active + ")... ");

      boolean offline = false;
			readOk = false;
			// The AlwaysUseOfflineData property is not read in run mode 4; in that mode only the
			// regular read is used.
			if(RuntimeInfo.getRunMode()!=4)
				offline = AlphaAgent.getProperties().getProperty("AlwaysUseOfflineData", "false").compareToIgnoreCase("true") == 0;
			if(offline)
			{
				// Offline mode tries the local copy first; if it fails, or offline mode is off,
				// readAll is called.
				readOk=vCD.readAllLocalData(loadProgressDlg);
				if(!readOk)
					readOk=vCD.readAll();	
			}
			if(!readOk)
				readOk=vCD.readAll();	
			LOGGER.finest("readAll(..) done width result=" + readOk + ".");
      loadProgressDlg.dispose();
      this.repaint();
			statusPanel.setCounter(vCD.size(), CurUser.getMaxNumAppointments());

			if(showWait)
				mainPane.setPluginCursor(this, Cursor.DEFAULT_CURSOR);

			overviewPanel.refresh(vCD);
			
			// From here tickCount only increases, so this load branch runs a single time.
			tickCount=0;
			return;
		}

		tickCount++;

		if(importing)
			return;
	
    /*Alle 100 Ticks das heutige Datum und den nächsten Alarm aktualisieren*/

		if((tickCount%100)==0)
		{
			today=new DateTime(DateTime.NOW);
			today.hour=0;
			today.min=0;
			today.sec=0;
			mainPanels[activeIndex].getDaysPanelCards().setDtToday(today);
	
		updateNextPending();
		}
    
    /*Termine periodisch neu lesen*/
    	if((tickCount%(updateInterval*200/60))==0 && (MainController.getInstance().getStorageList().size() == 0 || (tickCount%(6*updateInterval*200/60))==0 ))
			vCD.readNew(false);
		currentTime=new DateTime(DateTime.NOW);
		if(nextPending==null)
			return;

		// dialogShowing keeps ticks that arrive while the alarm dialog is open from opening a
		// second one.
		if(currentTime.compare(nextPending.dtA)>=0 && !nextPending.fDone && !dialogShowing)
		{
			dialogShowing = true;
			mainPane.setIconImage(2, true);
			LoadAttendeesDlg loadAttendeesDlg = new LoadAttendeesDlg(this, Tool.getParentFrame(this), nextPending);

			Point p=this.mainPane.getLocation();
			Dimension d=this.mainPane.getSize();
			// Centres the 384x152 dialog in the main window: a 1024-pixel-wide window puts it 320
			// pixels from its left edge.
			loadAttendeesDlg.setLocation(p.x+(d.width-384)/2,p.y+(d.height-152)/2);
			loadAttendeesDlg.setSize(384, 152);
			loadAttendeesDlg.requestFocus();
			loadAttendeesDlg.setVisible(true);
			// After the alarm is handled, the next due alarm is looked up again.
			updateNextPending();
			mainPane.setIconImage(1, true);
			dialogShowing = false;
			repaint();
		}
	}

        @Override
	public Object processPassData(PassDataset passDataset)
	{
		// Always returns null.
		return(null);
	}


	public void activate()
	{
		active=true;
	}

	
	public void deactivate()
	{
		active=false;
	}
  
  public void shutdown()
  {
    refreshTimer.kill(); /*Thread bleibt sonst stehen*/
  }


        @Override
	public void repaint()
	{
    		super.repaint();
    		// mainPanels is null until the constructor assigns it, so earlier repaint calls only
    		// repaint this panel.
    		if (mainPanels == null || mainPanels[activeIndex].getDaysPanelCards() == null)
    			return;
		mainPanels[activeIndex].getDaysPanelCards().repaint();
		mainPanels[1-activeIndex].getDaysPanelCards().repaint();
	}

	/** Importiert snPlaner-Termine */
	public void importSNPlaner(File file)
	{
		ProgressDialog loadProgressDlg;
		ImportSNPlanerAppointments importSNPlanerAppointments;
		
		loadProgressDlg = new ProgressDialog(mainPane.getMainFrame(), "Termine importieren", 0, 1000);
		importSNPlanerAppointments = new ImportSNPlanerAppointments(this, vCD, file, loadProgressDlg);
		// Runs synchronously with its own progress dialog, which is disposed afterwards.
		importSNPlanerAppointments.doIt();
		loadProgressDlg.dispose();
		repaint();
	}
	
	/** Importiert eine CSV-Datei mit Terminen */
	public void importCSV(File file)
	{
		// The CSV import runs on its own thread, so this method returns before the import is done.
		new ImportCSVDates(this, vCD, file).start();
		repaint();
	}
	
	public void exportCSV(Object[] objects)
	{
		DateTime dt1 = (DateTime)objects[2];
		DateTime dt2 = (DateTime)objects[3];
		DateTime dtCurrent = dt1.clone();
		
		// Loads each month from the start date to the end date month by month, so the background
		// export sees every appointment in the range.
		while(dtCurrent.compare(dt2)<=0)
		{
			if(!vCD.isLoaded(dtCurrent))
			{
				vCD.readMonths(dtCurrent, dtCurrent.nextMonth(), true);
			}
			dtCurrent = dtCurrent.nextMonth();
		}
		
		new ExportCSVDates(vCD, objects).start();
		repaint();
	}
	
	public void exportICS(Object[] objects)
	{
		Thread exportICSDates;
		DateTime dt1 = (DateTime)objects[2];
		DateTime dt2 = (DateTime)objects[3];
		DateTime dtCurrent = dt1.clone();
		
		while(dtCurrent.compare(dt2)<=0)
		{
			if(!vCD.isLoaded(dtCurrent))
				vCD.readMonths(dtCurrent, dtCurrent.nextMonth(), true);
			dtCurrent = dtCurrent.nextMonth();
		}
		exportICSDates= new ExportICSDates(vCD, objects);
		exportICSDates.start();
		/*Ohne Oberfläche auf das Ende des Exports warten*/
		if(MainController.getInstance().isHeadless())
		{
			try {
				exportICSDates.join();
			} catch (InterruptedException e) {
				LOGGER.log(Level.WARNING, "Exception", e);
			}
		}
		repaint();
	}

	public void setDatasetBeforeContextMenu(CalDataset calDataset)
	{
    	// The copy keeps the state from before the menu action, for actCategory to restore on
    	// cancel.
    	contextDataset = calDataset.clone();
	}

        @Override
	public void propertyChange(PropertyChangeEvent e)
	{
		// Divider moves are handled later on the event thread.
		if(e.getPropertyName().equals("dividerLocation")) //Divider wurde geändert 
		{
			try{SwingUtilities.invokeLater(new DividerChangedTask(this));}
			catch(Exception ex){ex.printStackTrace();}
			return;
		}
		if(e.getPropertyName().equals(DAY_CHANGED)) //Tag wurde angeklickt, also einen in beiden Views sync
		{
			if(!syncBothViews)
				return;
			
			int activeIndx;
			
			/*Bei einem angeklickten Tagesfeld: Index des jeweils anderen Views*/
			Object src=e.getSource();
			// A clicked day field sits in a DaysPanel directly or one container deeper; from there
			// DaysPanelCards and CalendarMainPanel lead to the view index, and activeIndx becomes
			// the other view.
			if(src instanceof DayField)
			{
				Container c=((DayField)src).getParent();
				if(!(c instanceof DaysPanel))
					c=c.getParent();
				activeIndx=1-((CalendarMainPanel)((DaysPanelCards)((DaysPanel)c).getParent()).getParent()).getIndx();
			}
			else
			{
				activeIndx = activeIndex;
			}
			// Both views get the clicked date; the flag is true only for the view at activeIndx.
			mainPanels[0].setDtCur((DateTime)e.getNewValue(), activeIndx==0?true:false);
			mainPanels[1].setDtCur((DateTime)e.getNewValue(), activeIndx==1?true:false);
			// The views are repositioned only when the active view's selected month matches its
			// view month.
			if(mainPanels[activeIndex].getDtCur().mon==mainPanels[activeIndex].getDtView().mon)
			{
				showDateInViews((DateTime)e.getNewValue());				
			}
			return;
		}
	}
	
	public void copyDataToNewMembers(long llUIdOrig, Vector recurrences, DateTime newStart, long intervall)
	{
		vCD.copyDataToNewMembers(llUIdOrig, recurrences, newStart, intervall);
	}
	
	/** {name[]= callId, datum, summary, attendees}datas */
	public int insert(PassDataset passDataset)
	{
		// String arrays are expected: uid, date in the German date-time format, summary and
		// attendee list; a CalDataset object returns -1.
		if(passDataset.object instanceof CalDataset)
		return -1;
		String[] datas = (String[])passDataset.object;
		CalDataset calDataset;
		calDataset=new CalDataset();
		calDataset.setUId(Long.parseLong(datas[0]));
		calDataset.dtS=new DateTime(datas[1],DateTime.FMT_GER_DATETIME);
		calDataset.strSummary=datas[2];
                // Standard-Gruppe zuweisen
                String rs=propertyData.getProperty("calendar", "DefaultGroup", "");
                if(rs.length()>0){
                    long[] la={Long.parseLong(rs)};
                    calDataset.ai.setGroupIds(la);
                }
		calDataset.ai.setAttendees(parseAttendees(datas[3]));
		return vCD.append(calDataset, true);
	}
	
	/** {name[]= callId, summaryt, attendees}datas */
	public int update(PassDataset passDataset)
	{
		// Expects uid, summary and attendee list; the update is matched by uid in vCD.
		if(passDataset.object instanceof CalDataset)
			return -1;
		String[] datas = (String[])passDataset.object;
		CalDataset calDataset;
		calDataset=new CalDataset();
		calDataset.setUId(Long.parseLong(datas[0]));
		calDataset.strSummary=datas[1];
		calDataset.ai.setAttendees(parseAttendees(datas[2]));
		return vCD.update(calDataset, true);
	}
	
	/** callIds[0] = longValue() */
	public void delete(PassDataset passDataset)
	{
		if(passDataset.object instanceof CalDataset)
			return;
		String[] datas = (String[])passDataset.object;
		long lUId = Long.parseLong(datas[0]);
		int lines=0;
		// Linear search by uid; an unknown uid returns without deleting anything.
		while(lines<vCD.size() && vCD.cdElementAt(lines).getUId()!=lUId)
			lines++;
		if(lines>=vCD.size())
			return;
		
		vCD.delete(vCD.cdElementAt(lines), false, false);
	}
	
	public int readAll(PassDataset passDataset)
	{
		if(passDataset.object instanceof CalDataset)
			return -1;
		// Reads the current range and returns the number of appointments now held.
		vCD.readCurrentRange(true);
		return vCD.size();
	}
	
	public void writeLocalData()
	{
		long start = System.currentTimeMillis();
		vCD.writeAllLocalData();
		// Logs the elapsed milliseconds as the exit message.
		LOGGER.exiting(CalendarPanel.class.getName(), "Time to write data: " + (System.currentTimeMillis()-start));
	}
	
	/** Erwartet {name[]= callId}datas */
	public Object getOne(PassDataset passDataset)
	{
		if(passDataset.object instanceof CalDataset)
		return null;
		String[] datas = (String[])passDataset.object;
		long lUId = Long.parseLong(datas[0]);
		String[] result = new String[1];
		int lines=0;
		// Returns a one-element array holding the summary, or null when the uid is unknown.
		while(lines<vCD.size() && vCD.cdElementAt(lines).getUId()!=lUId)
			lines++;
		if(lines>=vCD.size())
			return null;
		result[0] = vCD.cdElementAt(lines).strSummary;
		return result;
	}

	private static long[] parseAttendees(String attendees)
	{
		// Kommagetrennte IDs; ohne Komma wird der aktuelle Benutzer eingetragen
		byte att[] = attendees.getBytes();
		// The number of entries is the comma count plus one: "12,34" gives {12, 34}, while a value
		// without a comma is replaced by the current user's id.
		int anz = 1;
		for (int i=0; i<att.length; i++)
			if (att[i] == (byte)',')
				anz ++;
		long[] res = new long[anz];
		if (anz > 1)
		{
			StringTokenizer st = new StringTokenizer(attendees, ",");
			int i = 0;
			while (st.hasMoreElements()) res[i++] = Long.parseLong(st.nextToken());
		}
		else
			res[0] = CurUser.getUserId();
		return res;
	}
        @Override
	public boolean performAlphaEvent(AlphaEvent ev)
	{
		if (ev.getAction() != AlphaEvent.SEARCH)
			return false;
		
		String filter = (String)ev.getObject();
		if (filter != null && filter.length() != 0)
		{
			// A filter made only of digits and dots is taken as a date and jumped to.
			boolean zahl = true;
			for (int i=0; i<filter.length(); i++)
			{
				zahl = zahl && ((filter.charAt(i) >= '0' && filter.charAt(i) <= '9') || filter.charAt(i) == '.');
			}
			if (zahl)
			{
				goToDate(DateTime.parseDateEx(filter));
				return true;
			}
			// Text search continues from the last hit; the event counts as handled even when
			// nothing is found.
			searchResult = vCD.search(filter, searchResult, true, true, false);
			if (searchResult != null)
				goToDate(searchResult.dtS);
			return true;
		}
		return false;
	}

	private void goToDate(DateTime date)
	{
		if (date == null)
			return;
		// Works on a clone with the time set to midnight, so the caller's date is not changed.
		date = date.clone();
		date.hour = 0;
		date.min = 0;
		date.sec = 0;
		setCaption(date);
		showDateInViews(date);
		
		mainPanels[activeIndex].setDtCur(date, true);
		if(syncBothViews)
			mainPanels[1-activeIndex].setDtCur(date, true);
	}

	/** Druckt die Terminliste ab dem aktuellen Datum, wahlweise mit Notizen */
	void printList(boolean fWithNotes)
	{
		// Lists appointments from the active view's selected day, on a separate thread.
		PrintList list=new PrintList(mainPanels[activeIndex].getDtCur(), vCD, fWithNotes);
		list.start();
	}
	
}
