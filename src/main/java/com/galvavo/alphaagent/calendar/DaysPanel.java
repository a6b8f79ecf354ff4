/*
 * Lays out a fixed pool of DayField components as a grid of dates for one of five modes: 0 shows
 * one or two days, 1 a week, 2 a six-week month grid, 3 a 31-by-12 year grid and 4 a single day.
 * setDtView and setDtCur store the dates and call setMode, which calls setOutOfTimeSpan to compute
 * gridStart and then dates each field from it. The Swing layout is rebuilt only when the mode
 * changes; otherwise the fields are just re-dated and repainted. Screen painting is delegated to
 * each DayField, and print draws every field onto one page.
 */
package com.galvavo.alphaagent.calendar;

import com.galvavo.alphaagent._main.MainPane;
import com.galvavo.libalphasi.IPropertyCSPConstants;
import com.galvavo.libalphasi._main.MainController;
import com.galvavo.libalphasi._main.data.PropertyData;
import com.galvavo.libalphasi.calendar.CalConstants;
import com.galvavo.libalphasi.calendar.CalData;
import com.galvavo.libsi.util.DateTime;
import com.galvavo.libsi.util.DateTimeTools;
import com.galvavo.libsi.util.OS;
import com.galvavo.libsi.util.PropertiesEx;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.net.URL;
import java.util.Calendar;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class DaysPanel extends JPanel implements IPropertyCSPConstants, CalConstants, Printable
{
    static int counter=0;

    private PropertyData properties = PropertyData.getInstance();

    static DateTime nowTime=new DateTime();

    static boolean initialized = true;

    MainPane mainPane;
    CalendarPanel calendarPanel;
    CalData calData;
    /**
     * Allocated once in the constructor and reused by every mode; in year mode a field's index is
     * month*31+day with both counted from zero.
     */
    DayField dayFields[];
    /**
     * dtToday is today at midnight, dtCur the selected date and dtView the date the grid is built
     * around.
     */
    DateTime dtToday, dtCur, dtView;
    /**
     * First date of the current grid, set by setOutOfTimeSpan before setMode dates the fields.
     */
    private DateTime gridStart;
    DayField mousePressedField=null;
    private DayField lastCurDayField;
    DateTimeTools dateTools=new DateTimeTools();
    PropertiesEx settings;

    ImageIcon bellIcon, groupIcon;

    public int numFields;
    private int inSpan=1;                                                       // 0 in year mode, else 1

    int layoutFlag=1;
    static int defaultMode=-1;
    int mode;
    /**
     * The value -1 never matches a real mode, so the next setMode call rebuilds the whole layout.
     */
    private int lastMode=-1;

    private int fieldCount;

    /**
     * Read here and read again on every repaint, so property changes take effect on the next
     * repaint.
     */
    int startHour=properties.getPropertyInt("calendar", "StartTime", 8),
        endHour=  properties.getPropertyInt("calendar", "EndTime",   20),
        reserved1, reserved2;


    public DaysPanel(MainPane mainPane, CalendarPanel cp, CalData calData, PropertiesEx propertiesEx)
    {
        this.mainPane = mainPane;
        calendarPanel = cp;
        this.calData = calData;
        settings = propertiesEx;

        Calendar nowCal = Calendar.getInstance();
        // Calendar.MONTH counts from zero, while DateTime months count from one, as the year
        // grid's month+1 shows.
        dtToday = new DateTime(nowCal.get(Calendar.YEAR), nowCal.get(Calendar.MONTH)+1, nowCal.get(Calendar.DATE), 0, 0);
        dtCur = new DateTime(dtToday);
        // dtView starts as a separate copy of dtCur rather than the same object.
        dtView = dtCur.clone();

        // 42 fields cover the 6x7 month grid; 372 is 12 months times 31 day slots for the year
        // grid.
        if((OS.getOS() & 1)==1)
          fieldCount=42;
        else
          fieldCount=372;

        dayFields = new DayField[fieldCount];
        DateTime dt = new DateTime();
        PropertyData pd = PropertyData.getInstance();
        for (int i = 0; i<fieldCount; i++)
        {
          dayFields[i] = new DayField(this, this, dt, pd);
                // calendarPanel receives the property changes of every field.
                dayFields[i].addPropertyChangeListener(calendarPanel);
        }

        // A malformed URL is caught and printed, which leaves the icons after the failing one
        // unassigned.
        try
        {
          // bells
          bellIcon = new ImageIcon(new URL(cp.getBaseDir()+ "images/bell.gif"));
          groupIcon = new ImageIcon(new URL(MainController.getInstance().getBaseURL() + "/images/group.gif"));
          new ImageIcon(new URL(cp.getBaseDir()+ "images/wasgroup.gif"));
        }
        catch(Exception e)
        {
          e.printStackTrace();
        }
    }


    /**
     * Searches the direct children and one level of nested panels, which is where week mode puts
     * its weekend fields.
     */
    public boolean isVisible(DateTime d)
    {
      for(int i=0; i<getComponentCount(); i++)
      {
            if(getComponent(i) instanceof DayField)
            {
             if(((DayField)getComponent(i)).date.compare(d)==0)
                return true;
            }
            else if(getComponent(i) instanceof JPanel)
            {
              JPanel p=(JPanel)getComponent(i);
              for(int k=0; k<p.getComponentCount(); k++)
                if(p.getComponent(k) instanceof DayField && ((DayField)p.getComponent(k)).date.compare(d)==0)
                  return true;
            }
      }

      return false;
    }


    public void setMode(int m, boolean init)
    {
        // Passing init as true clears lastMode, so setMode rebuilds the layout even when the mode
        // is unchanged.
        if(init)
          lastMode=-1;

        setMode(m);
    }

    public void setMode(int m)
    {
        mode=m;

        setOutOfTimeSpan();

        // Mode 0 rebuilds on every call because its column count depends on the current width.
        if(mode==0)
        {
          lastMode=-1;
        }

        // When the mode is unchanged only the dates are updated and the existing components are
        // repainted.
        boolean wholeView=(lastMode!=mode);
        if(wholeView)
        {
          removeAll();
        }

        int cols=2;
        switch(mode)
        {
          case 0:
            // A width below 2DaysBound (default 240) leaves room for only one column.
            if(getWidth()<properties.getPropertyInt("calendar", "2DaysBound", 240))
                cols=1;
            if(wholeView)
            {
              setLayout(new GridLayout(1, cols));
            }

            dayFields[0].setDate(dtCur);
            DateTime dt=dateTools.getDiffDateTime(dtCur, 1);
            // The second field is dated even when only one column is shown.
            dayFields[1].setDate(dt);
            numFields=cols;

            if(wholeView)
            {
              for(int i=0; i<cols; i++)
              {
                add(dayFields[i]);
              }
            }

            break;

          case 1:
            Dimension screenSize=getToolkit().getScreenSize();
            int incSat=properties.getPropertyBoolean("calendar", "WeekShowSaturday", true)?1:0;
            int incSun=properties.getPropertyBoolean("calendar", "WeekShowSunday", true)?1:0;
            if(wholeView)
            {
              // A landscape screen gets one row of 6 cells, or 5 when both weekend days are
              // hidden; a portrait screen gets a 2x3 grid.
              if(screenSize.width>=screenSize.height)
              {
                setLayout(new GridLayout(1, (incSat==0 && incSun==0)?5:6));
              }
              else
                setLayout(new GridLayout(2, 3));
            }

            numFields=7;

            // All seven fields are dated even when weekend days are hidden, and lastCurDayField
            // follows the one matching dtCur.
            for(int i=0; i<numFields; i++)
            {
              DateTime curDate=dateTools.getDiffDateTime(gridStart, i);
              dayFields[i].setDate(curDate);
              if(curDate.compare(dtCur)==0)
                lastCurDayField=dayFields[i];
            }

            if(wholeView)
            {
              add(dayFields[0]);
              add(dayFields[1]);
              add(dayFields[2]);
              add(dayFields[3]);
              add(dayFields[4]);

              if(incSat==1||incSun==1)
              {
                // Saturday and Sunday share the sixth cell, stacked in two rows when both are
                // shown.
                JPanel wEnd = new JPanel(new GridLayout((incSat==1 && incSun==1)?2:1, 1));

                if(incSat==1) wEnd.add(dayFields[5]);
                if(incSun==1) wEnd.add(dayFields[6]);

                add(wEnd);
              }
            }

            break;

          case 2:
            incSat=properties.getPropertyBoolean("calendar", "MonthShowSaturday", true)?1:0;
            incSun=properties.getPropertyBoolean("calendar", "MonthShowSunday", true)?1:0;

            cols=7;
            if(incSat==0) --cols;
            if(incSun==0) --cols;

            numFields=42;

            if(wholeView)
            {
              setLayout(new GridLayout(6, cols));
            }

            for(int i=0; i<6; i++)
            {
              for(int k=0; k<7; k++)
              {
                // The grid index is row-major; for example, row 2, column 3 gives 3+2*7 = 17.
                int e=k+i*7;
                DateTime curDate=dateTools.getDiffDateTime(gridStart, e);
                dayFields[e].setDate(curDate);

                if(wholeView)
                {
                  // Fields in hidden columns 5 and 6 are still dated but are not added to the
                  // panel.
                  if((incSat==1 || k!=5) &&
                     (incSun==1 || k!=6))
                  {
                    add(dayFields[e]);
                  }
                }
                if(curDate.compare(dtCur)==0)
                  lastCurDayField=dayFields[e];
              }
            }

            break;

          case 3:
          // Fields are added one day number at a time across all 12 months, so each row is a day
          // of the month and each column a month.
          if(wholeView)
            setLayout(new GridLayout(31, 12));

          numFields=12*31;

          DateTime fillDT=new DateTime();
          int num;
          for(int day=0; day<31; day++)
          {
            for(int month=0; month<12; month++)
            {
              // For example, March 5 is month 2, day 4, giving num = 2*31+4 = 66.
              num=month*31+day;
              if(day>=28)
              {
                if(month==1)
                {
                  // The February 29 slot is shown only in leap years; its date is still set below.
                  if(day==28) // February 29 only exists in leap years
                    dayFields[num].setVisible(dateTools.isLeapYear(gridStart.year));
                }
                // The leap year 2000 keeps February at 29 days, so only the slots for February 30
                // and 31, and day 31 of 30-day months, become blank placeholders.
                if(dateTools.getDaysOfMonth(2000, month+1)<=day) // last days of month are empty
                {
                  // Each blank slot still takes a grid cell, which keeps every month's days in the
                  // same column.
                  dayFields[num].setDate(fillDT);
                  if(wholeView)
                    add(dayFields[num]);
                  continue;
                }
              }

              DateTime dayDT=new DateTime(gridStart.year, month+1, day+1, 0, 0);

              dayFields[num].setDate(dayDT);
              if(wholeView)
                add(dayFields[num]);

              if(dayDT.compare(dtCur)==0)
                lastCurDayField=dayFields[num];
            }
          }

          break;

          case 4:
            if(wholeView)
            {
              setLayout(new GridLayout(1, 1));
            }

            dayFields[0].setDate(dtCur);
            numFields=1;

            if(wholeView)
            {
              add(dayFields[0]);
            }
        }

        // Recording the mode means the next call with the same mode only refreshes the dates.
        lastMode=mode;

        // A rebuilt component tree needs validate to lay out again; re-dated fields only need a
        // repaint.
        if(wholeView)
          validate();
        else
          repaint();
    }


    public void removeToolTip()
    {
        for(int i=0; i<dayFields.length; i++)
        {
            dayFields[i].hideToolTip();
        }
    }

    /**
     * Returns true only in year mode, which is also the only mode that sets inSpan and layoutFlag
     * to 0.
     */
    public boolean setOutOfTimeSpan()
    {
      switch(mode)
      {
        case 0:
          // Mode 0 uses dtView itself as gridStart; mode 4 falls to default and leaves gridStart
          // unchanged.
          gridStart=dtView;
          break;
        case 1:
          // Steps back from dtView by its day-of-week value minus one to reach the first day of
          // its week.
          gridStart=dateTools.getDiffDateTime(dtView, -dateTools.getDayOfWeek(dtView.year, dtView.mon, dtView.day, 1)+1);
          break;
        case 2:
          // For example, if the 1st has the value 3, gridStart is the 1st minus 2 days. If it has
          // the value 1, gridStart stays on the 1st and then moves back 7 days, so the first row
          // holds only the previous month.
          int day1=dateTools.getDayOfWeek(dtView.year, dtView.mon, 1, 1);
          int daysBefore=-day1;
          gridStart=new DateTime(dtView);
          gridStart.day=1;
          gridStart=dateTools.getDiffDateTime(gridStart, daysBefore+1);
          if(day1==1) // sunday
            gridStart=dateTools.getDiffDateTime(gridStart, -7);
          break;
        case 3:
          inSpan=0;
          layoutFlag=0;

          gridStart=new DateTime(dtView.year, 1, 1, 0, 0);

          return true;
        default:
      }

      inSpan=1;
      layoutFlag=1;

      return false;
    }

    public DayField getLastCurDayField()
    {
        return lastCurDayField;
    }

    public void setLastCurDayField(DayField dayField)
    {
        lastCurDayField=dayField;
    }

    public DayField getDayFieldMousePressed()
    {
        return mousePressedField;
    }

    public boolean isPainted()
    {
        if(dayFields[0]==null)
            return false;

        return dayFields[0].painted;
    }

    /**
     * The null check covers a repaint that runs before the properties field is assigned.
     */
    public void repaint()
    {
        if((properties!=null))
        {
            startHour = properties.getPropertyInt("calendar", "StartTime", 8);
            endHour = properties.getPropertyInt("calendar", "EndTime", 20);
            // A span under two hours is widened to twelve; for example, a start of 8 and an end of
            // 9 become 8 to 20.
            if(endHour<startHour+2)
                endHour=startHour+12;
        }
        for(int i=0; i<getComponentCount(); i++)
        {
            // never call the DayField's own repaint logic here, it would be recursive
            getComponent(i).repaint();
        }
    }

    /**
     * Fills the background, then has each directly added DayField draw itself on this panel's
     * graphics.
     */
    public void paintComponent(Graphics gg)
    {
      Graphics2D g2 = (Graphics2D)gg;
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);

      g2.setColor(this.getBackground());

      g2.fillRect(0,0, getWidth(),getHeight());
      g2.setColor(Color.black);

      for(int i=0; i<getComponentCount(); i++)
      {
         if(getComponent(i) instanceof DayField)
         {
          ((DayField)getComponent(i)).paintDay(g2);
         }
      }
    }

    public int print(Graphics g, PageFormat pf, int pi)
    {
      // Everything fits on one page, so only page index 0 exists.
      if(pi>0)
          return NO_SUCH_PAGE;

      Graphics2D g2=(Graphics2D)g;
      g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                        RenderingHints.VALUE_ANTIALIAS_ON);

      Rectangle r=g.getClipRect();
      Rectangle r2=new Rectangle();

      switch(mode)
      {
        case 1:
          // Week mode uses six equal columns: the weekdays take the first five and the weekend
          // shares the sixth.
          r2.width=r.width/6;
          r2.height=r.height;
          break;
        case 2:
          r2.width=r.width/7;
          r2.height=r.width/6;
          break;
        case 3:
            r2.width=r.width/12;
            r2.height=r.width/31;
          break;
        case 4:
            r2.width=r.width;
            r2.height=r.height;
          break;
        case 0:
            r2.width=r.width/2;
            r2.height=r.height;
        default:
      }

      int sX=0, sY=0;
      for(int i=0; i<numFields; i++)
      {
        r2.x=r.x+sX*r2.width;
        r2.y=r.y+sY*r2.height;
        dayFields[i].paintDayHeader(g2, r2, true);
        dayFields[i].paintAppointments(g2, r2, true);
        dayFields[i].paintBorder(g2, r2);

        switch(mode)
        {
          case 1:
            // After the fifth field, sX reaches 5 and the height is halved, so Saturday draws in
            // the top half of column 5. The next overflow steps back to column 5 and down one row,
            // so Sunday draws in the bottom half.
            if(++sX>=5)
            {
              if(r2.height==r.height)
              {
                r2.height=r.height/2;
              }
              else
              {
                sX--;
                sY++;
              }
            }
            break;
          case 2:
            if(++sX>=7)
            {
              sX=0;
              sY++;
            }
            break;
          case 3:
              // Year printing goes down each month's column first, matching the month*31+day field
              // index.
              if(++sY>=31)
              {
                  sY=0;
                  sX++;
              }

            break;
          case 0:
              sX++;
            break;
          default:
        }
      }

      return PAGE_EXISTS;
    }


    public DateTime getDtCur()
    {
        return dtCur;
    }

    public void setDtCur(DateTime dt, boolean paint)
    {
      dtCur=dt;

      // dtView follows the new date only within the same month, so the visible month does not
      // jump.
      if(dtCur.mon==dtView.mon)
        dtView=dtCur.clone();

      {
        if(paint)
        {
          // setMode re-dates the grid before the repaint shows it.
          setMode(mode);
          repaint();
        }
      }
    }

    public DateTime getDtView()
    {
        return dtView;
    }

    public void setDtView(DateTime dt)
    {
      dtView=dt;
      // The grid is rebuilt around the new view date at once.
      setMode(mode);
      repaint();
    }

    public DateTime getDtToday()
    {
        return dtToday;
    }

    public void setDtToday(DateTime dt)
    {
      dtToday=dt;
    }

    // sets the current date; in year mode the columns of the old and the new month are repainted
    void changeDtCur(DateTime dt)
    {
      DateTime oldDt=dtCur;
      dtCur=dt;
      DateTimeTools tools=new DateTimeTools();
      switch(mode)
      {
        case 3:
          if(dt.mon!=oldDt.mon)
          {
            // A month's column holds indices (mon-1)*31 onward; for example, March repaints 62
            // through 92.
            int num=(oldDt.mon-1)*31;
            for(int i=0; i<tools.getDaysOfMonth(oldDt.year, oldDt.mon); i++)
              dayFields[num++].repaint();

            num=(dt.mon-1)*31;
            for(int i=0; i<tools.getDaysOfMonth(dt.year, dt.mon); i++)
              dayFields[num++].repaint();
          }
          break;
        default:
      }
    }
}
