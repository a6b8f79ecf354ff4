package com.galvavo.alphaagent.calendar;

import com.galvavo.alphaagent._main.MainPane;
import com.galvavo.libalphasi._main.data.PropertyData;
import com.galvavo.libalphasi.calendar.CalData;
import com.galvavo.libsi.util.DateTime;
import com.galvavo.libsi.util.PropertiesEx;

import java.awt.BorderLayout;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class CalendarMainPanel extends JPanel{

  private static final Logger logger = Logger.getLogger(CalendarMainPanel.class.getName());
	
	private static PropertiesEx properties = null;
	
	private DaysPanelCards	daysPanelCards = new DaysPanelCards();
	DaysPanel				daysPanels[] = new DaysPanel[5];
	HeadlinePanel			headlinePanel ;
	private PropertyData	propertyData = PropertyData.getInstance();
	private CalendarPanel	calendarPanel;
	int						mode;
	private int				indx;
	
  /*=======================================================================*/
  public CalendarMainPanel(MainPane mainPane, CalendarPanel calendarPanel, CalData calData, int indx){
    super(new BorderLayout());

        this.calendarPanel   = calendarPanel;
        this.indx            = indx;
        
        if( properties == null ){
            String  url = calendarPanel.plugin.getPluginBaseDir() + "calendar.properties";
            try {
                properties = new PropertiesEx(
                        new URL( url ) );
            } catch( Exception e ){
                e.printStackTrace();
                System.out.println( "'" + url + "' not found!" );
            }
        }
        
        daysPanels[0] = new DaysPanel(mainPane, calendarPanel, calData, properties);
        daysPanelCards.add("2Days", daysPanels[0]);
        daysPanels[1] = new DaysPanel(mainPane, calendarPanel, calData, properties);
        daysPanelCards.add("Week", daysPanels[1]);
        daysPanels[2] = new DaysPanel(mainPane, calendarPanel, calData, properties);
        daysPanelCards.add("Month", daysPanels[2]);
        daysPanels[3] = new DaysPanel(mainPane, calendarPanel, calData, properties);
        daysPanelCards.add("Year", daysPanels[3]);

        if( indx == 0 ){
        	mode = propertyData.getPropertyInt("calendar", "ViewMode", 2);
        } else {
        	mode = propertyData.getPropertyInt("calendar", "ViewMode2", 0);
        }
        daysPanelCards.setMode(mode, false);

        headlinePanel = new HeadlinePanel(this);
        add(headlinePanel, BorderLayout.NORTH);
        String  strMode = "";
        switch(mode){
          case 0:
            strMode = "2Days";
            break;
          case 1:
            strMode = "Week";
            break;
          case 2:
            strMode = "Month";
            break;
          case 3:
            strMode = "Year";
            break;
        }
        daysPanelCards.show(strMode);
        add(daysPanelCards, BorderLayout.CENTER);
    
        try {
        
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
          
                if( logger.isLoggable(Level.INFO) ){
                    logger.log(Level.INFO, "Read all Calendars");
                }
            }
          });
        } catch (Exception e) {
          logger.log(Level.WARNING, "Exception", e);
        }
  }

  /*==========================================================================*/
  public CalendarPanel getCalendarPanel(){
	
    return calendarPanel;
  }

  /*==========================================================================*/
  public DateTime getDtCur(){
	
    return getDaysPanelCards().getDtCur();
  }

  /*==========================================================================*/
  public void setDtCur( DateTime dtCur, boolean bNotBlinkTodayBtn ){
	
    headlinePanel.setLabelWeek(dtCur);
    getDaysPanelCards().setDtCur(dtCur, bNotBlinkTodayBtn);
  }

  /*==========================================================================*/
  public DateTime getDtView(){
	
    return getDaysPanelCards().getDtView();
  }

  /*==========================================================================*/
  public void setDtView( DateTime dtView ){

    headlinePanel.setLabelWeek(dtView);
    getDaysPanelCards().setDtView(dtView);
  }

  /*==========================================================================*/
  public boolean isVisible( DateTime dtToCheck ){
	return getDaysPanelCards().isVisible(dtToCheck);
  }

  /*==========================================================================*/
  public int getIndx(){
	return indx;
  }

  /*==========================================================================*/
  public DaysPanel getForgroundDaysPanel(){
	return daysPanels[getDaysPanelCards().getMode()];
  }

  /*==========================================================================*/
  public HeadlinePanel getHeadlinePanel(){
	return headlinePanel;
  }

  /*==========================================================================*/
  public int getMode(){
	
    return daysPanelCards.getMode();
  }

  /*==========================================================================*/
  public void setMode(int mode, boolean bForceSetting){
	
    headlinePanel.setMode(mode);
    daysPanelCards.setMode(mode, bForceSetting);
  }

  /*==========================================================================*/
  public void setMode(int mode){
    setMode(mode, false);
  }

  /*==========================================================================*/
  public DaysPanelCards getDaysPanelCards(){
	
    return daysPanelCards;
  }

} // CalendarMainPanel
