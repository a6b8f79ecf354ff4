package com.galvavo.alphaagent.calendar;

import com.galvavo.libalphasi.calendar.CalConstants;
import com.galvavo.libsi.util.DateTime;

import java.awt.CardLayout;
import java.awt.Component;
import java.util.Calendar;
import java.util.Hashtable;

import javax.swing.JPanel;

public class DaysPanelCards extends JPanel implements CalConstants
{
  private CardLayout cardLayout;
  private Hashtable panels=new Hashtable();
  private DateTime dtCur, dtView, dtToday;
  private String currentCard;
  private int mode=2;

  public DaysPanelCards()
  {
    currentCard="Month";
  	cardLayout = new CardLayout();
    setLayout(cardLayout);

    Calendar nowCal = Calendar.getInstance();
    dtToday = new DateTime(nowCal.get(Calendar.YEAR), nowCal.get(Calendar.MONTH)+1, nowCal.get(Calendar.DATE), 0, 0);
    dtCur = new DateTime(dtToday);
    dtView=dtCur.clone();
  }

  public void setDtToday(DateTime dt)
  {
      dtToday=dt;

      for(int i=0; i<getComponentCount(); i++)
      {
          ((DaysPanel)getComponent(i)).setDtToday(dt);
      }
  }

  public DateTime getDtCur()
  {
    return dtCur;
  }

  public void setDtCur(DateTime dt, boolean paint)
  {
      dtCur=dt;

      for(int i=0; i<getComponentCount(); i++)
      {
          ((DaysPanel)getComponent(i)).setDtCur(dt, paint);
      }
  }

  public DateTime getDtView()
  {
      return dtView;
  }

  public void setDtView(DateTime dt)
  {
      dtView=dt;

      for(int i=0; i<getComponentCount(); i++)
      {
          ((DaysPanel)getComponent(i)).setDtView(dt);
      }
  }


  public boolean isVisible(DateTime d)
  {
    DaysPanel dp;
    return (dp=(DaysPanel)panels.get(currentCard)).isVisible(d);
  }


  public void setMode(int m, boolean init)
  {
      mode=m;
      switch(m)
      {
        case 0:
          currentCard="2Days";
          break;
        case 1:
          currentCard="Week";
          break;
        case 2:
          currentCard="Month";
          break;
        case 3:
          currentCard="Year";
          break;
      }
      if(init)
      {
        ((DaysPanel)panels.get("2Days")).setMode(m, init);
        ((DaysPanel)panels.get("Week")).setMode(m, init);
        ((DaysPanel)panels.get("Month")).setMode(m, init);
        ((DaysPanel)panels.get("Year")).setMode(m, init);
      }
      DaysPanel dp;
      if((dp=(DaysPanel)panels.get(currentCard))!=null)
      {
        show(currentCard);
        dp.setMode(m, init);
      }
  }

  public int getMode()
  {
      return mode;
  }

  public void show(String card)
  {
    cardLayout.show(this, card);
  }

  public Component add(String name, Component panel)
  {
    panels.put(name, panel);
    return super.add(name, panel);
  }

  public void repaint()
  {
      if(panels==null)
          return;

      DaysPanel dp;
      if((dp=(DaysPanel)panels.get(currentCard))!=null)
          dp.repaint();
  }

}
