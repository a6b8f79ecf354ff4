/*
 * Serves as the base for data lists that talk to a storage list: it is itself a Vector of
 * datasets, and it adds bookkeeping for requests in flight, a store of request results and
 * listener notification. Entries in vIdInWork stand for requests still in flight. waitForResult
 * treats a request as done once no entry carries its pid, so whoever queues a request adds an
 * entry and removes it when the answer is handled. Change events reach listeners at once through
 * fireDataChanged. Through fireDataChangedLater they are instead parked in pendingEvents with a
 * due time and fired by handleTimeElapsed when the timer, started on first use, calls back.
 */
package com.galvavo.libalphasi._main.data;

import com.galvavo.libalphasi.Constants;
import com.galvavo.libalphasi._main.storage.IStorage;
import com.galvavo.libalphasi._main.storage.StorageList;
import com.galvavo.libsi.event.DataChangedEvent;
import com.galvavo.libsi.event.IDataChangedListener;
import com.galvavo.libsi.util.SimpleTimeListener;
import com.galvavo.libsi.util.SimpleTimer;

import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractData extends Vector
implements Constants, IStorage, SimpleTimeListener
{  
  /**
   * Returned by request methods that do not wait; WAIT_OK matches the true that waitForResult
   * gives when the request finished in time.
   */
  public final static boolean WAIT_OK = true;
  public final static boolean WAIT_ERR = false;
  /**
   * Holds one IdInTheWorks per queued request; isDone scans it by pid, so an entry must be removed
   * once its answer is processed, or every wait on that pid runs to its timeout.
   */
  protected Vector vIdInWork;

  /***************************************************************************
   * results hold the result for the asynchronous request wit the requestId
   ***************************************************************************
   */
  private Vector results = new Vector();

  private static final Logger logger = Logger.getLogger(AbstractData.class.getName());

  /**************************************************************************
   * DDE: IdInTheWorks  
   **************************************************************************
   */
  public static class IdInTheWorks
  {
    /**
     * Id returned by the storage list when the request was added; isDone and answer handling match
     * on it.
     */
    public long lPId;
    /**
     * Action tag chosen by the subclass, which decides how the answer is processed.
     */
    public long lIdAction;
    /**
     * Optional payload, set only by the four-argument constructor.
     */
    public Object object;
    
    public IdInTheWorks(AbstractData abstractData, long lPId,long lIdAction)
    {
      this.lPId = lPId;
      this.lIdAction = lIdAction;
    } 
    
    public IdInTheWorks(AbstractData abstractData, long lPId,long lIdAction,Object object)
    {
      this.lPId = lPId;
      this.lIdAction = lIdAction;
      this.object = object;
    }    
  }
    
  /**
   * Für dataChangedListener
   */
  private Vector listeners = new Vector();
    
  /** Notify Listeners NOT IMMEDIATELY, but if timer interrupts*/
  private SimpleTimer timer;
    
  /** Container for pending DataChangedEvents, waiting for timer interrupt;
   * even access without any synchronization*/
  private Vector pendingEvents = new Vector();
  
  /**************************************************************************
   * AbstractData
   * set default initialValues
   *************************************************************************/
  public AbstractData()
  {
    super();
    // Created in the base constructor, so a subclass constructor can already send requests that
    // add entries here.
    vIdInWork = new Vector();
  }

  /**************************************************************************
   * handleStorageAnswer
   **************************************************************************
   * @see com.galvavo.libalphasi._main.storage.IStorage#handleStorageAnswer(long, java.lang.String)
   **************************************************************************
   */
  public abstract boolean handleStorageAnswer(long lPId,String answer);
  
  /**************************************************************************
   * waitForResult
   **************************************************************************
   */
  public synchronized boolean waitForResult(long pid,int timeout)
  {
    logger.entering(AbstractData.class.getName(),"waitForResult(pid:" + pid + ", timeout:" +timeout+")");
    // Counts down in steps of 1000 whatever the real wait lasted. With timeout 2500 the loop makes
    // three passes (1500, 500, -500), each checking isDone and then waiting up to one second. A
    // timeout of zero or less returns false without any check.
    int timer = timeout;
    while(timer > 0)
    {
      try
      {
        logger.finest("Waiting 1000 milliseconds...");
        timer -= 1000;
        if (!isDone(pid))
        {
          // wait releases this object's monitor, so other synchronized methods of this object can
          // run meanwhile; a notify on this object ends it early, otherwise it lasts the full
          // second.
          wait(1000);
        }
        else
        {
          logger.exiting(AbstractData.class.getName(),"waitForResult(pid:" + pid + ", timeout:" +timeout+")",new Boolean(true));
          return true;
        }
      }
      catch(Exception ex) {ex.printStackTrace();}
    }
    logger.exiting(AbstractData.class.getName(),"waitForResult(pid:" + pid + ", timeout:" +timeout+")",new Boolean(false));
    return false;
  }
  
  /**************************************************************************
   * isDone
   **************************************************************************
   */
  private boolean isDone(long l)
  {
    logger.entering(AbstractData.class.getName(),"isDone(pid:" + l + ")");
    // A pid counts as done when no entry carries it, so a pid that was never registered is
    // reported done at once.
    for (int i=0;i<vIdInWork.size();i++)
    {
      if (((IdInTheWorks)vIdInWork.elementAt(i)).lPId == l)
      {
        logger.exiting(AbstractData.class.getName(),"isDone(pid:" + l + ")",new Boolean(false));
        return false;
      }
    }
    logger.exiting(AbstractData.class.getName(),"isDone(pid:" + l + ")",new Boolean(true));
    return true;
  } 
  
  /**************************************************************************
   * addDataChangedListener
   **************************************************************************
   */
  public void addDataChangedListener(IDataChangedListener l)
  { 
    // Listeners are kept in order of registration; adding the same one twice makes it notified
    // twice.
    listeners.addElement(l); 
  }

  /**************************************************************************
   * fireDataChanged
   **************************************************************************
   */
  public void fireDataChanged(DataChangedEvent dce)
  {
    // Runs on the caller's thread and calls each listener in turn; an exception thrown by one
    // listener ends the loop, so the later ones miss the event.
    for (int i = 0; i < listeners.size(); i++)
    {
      ((IDataChangedListener)listeners.elementAt(i)).performDataChanged(dce);
    }
  }

  /**************************************************************************
   * fireDataChangedLater
   * Postpone the Event for Processing with Delay
   **************************************************************************
   */
  public void fireDataChangedLater(DataChangedEvent dce,long lDelay)
  {
    // Stores the due time on the event itself, e.g. a delay of 500 at time 10000 gives 10500.
    dce.setTimestamp(System.currentTimeMillis()+lDelay);
    pendingEvents.addElement(dce);
    // The timer is created and started on the first postponed event, with this object as its
    // callback, and is reused for all later ones.
    if (timer == null)
    {
      timer = new SimpleTimer("AbstractData",this,400);
      timer.start();
    }
  }

  /**************************************************************************
   * handleTimeElapsed
   * Loop thru listeners and check all postponed events, if they can be fired now.
   * Only those events that are "due" will be fired. See also
   *     {@link #fireDataChangedLater(DataChangedEvent,long)}
   **************************************************************************
   */
  public void handleTimeElapsed(SimpleTimer simpleTimer)
  {
    if (pendingEvents.size() > 0)
    {
      long lNow = System.currentTimeMillis();
      for (int i = 0; i < pendingEvents.size(); i++)
      {
        DataChangedEvent dce = (DataChangedEvent)pendingEvents.elementAt(i);
        // Only events whose due time is strictly before now fire; the rest wait for a later tick.
        if (dce.getTimestamp() < lNow)
        {
          // Removing before firing and stepping i back keeps the index on the element that slid
          // into this slot, so no due event is skipped.
          pendingEvents.removeElementAt(i);
          i--;
          fireDataChanged(dce);
        }
      }
    }
  }

  /**************************************************************************
   * getDataChangedEventsForLater
   **************************************************************************
   */
  public Vector getDataChangedEventsForLater()
  {
    // Returns the live vector, not a copy, so callers see and can change the queue that
    // handleTimeElapsed works on.
    return pendingEvents;
  }

  /**************************************************************************
   * addResultInfo
   **************************************************************************
   */
  public void addResultInfo(long requestId,String result)
  {
    // maximal speichern; aeltere Eintraege als 60 Minuten loeschen
    if (results.size() > 1000)
    {
      
      // Pruning runs only when more than 1000 results are held, and then drops those older than 60
      // minutes (3,600,000 ms); if every entry is newer, nothing is removed and the vector keeps
      // growing.
      long cmpTime = System.currentTimeMillis() - (60 * 60 * 1000);
      for (int i = 0; i < results.size(); i++)
      {
        if (((ResultInfo) results.elementAt(i)).timestamp < cmpTime)
        {
          results.removeElementAt(i);
          // Stepping back keeps the scan on the entry that moved into the removed slot.
          i--;
        }
      }     
    }
    // A later result for the same requestId is appended, but getResultInfo returns the first
    // match, so the older one is what callers read.
    ResultInfo resultInfo = new ResultInfo(this,requestId,result);
    results.addElement(resultInfo);    
  }

  /**************************************************************************
   * waitForEmptyStorageList
   **************************************************************************
   */
  public void waitForEmptyStorageList(StorageList sl,int waitSeconds)
  {
    // The 1000L keeps the product in long arithmetic, so a large waitSeconds cannot overflow int.
    long endWaiting = System.currentTimeMillis()+ waitSeconds * 1000L;
    // Polls every 100 ms until the list is empty or the deadline passes; the caller gets no sign
    // of which of the two ended the wait.
    while (sl.size() > 0 && endWaiting > System.currentTimeMillis())
    {
      try
      {
        Thread.sleep(100);
      }
      catch(InterruptedException e)
      {
        // An interrupt is only logged, and polling continues until the normal end.
        logger.log(Level.WARNING,"Exception",e);
      }
    }
  }

  /**************************************************************************
   * getResultInfo
   **************************************************************************
   */
  public String getResultInfo(long requestId)
  {
    // Linear search for the first entry with this requestId; with no match an empty string is
    // returned.
    for (int i = 0; i < results.size(); i++)
    {
      if (((ResultInfo) results.elementAt(i)).requestId == requestId)
      {
        return ((ResultInfo) results.elementAt(i)).result;
      }
    }
    return "";
  }

  
  /**
   * DDE: ResultInfo saves a result of a request for an asynchronous reading of
   * that information.
   */
  public static class ResultInfo
  {
    long requestId;
    /**
     * Creation time in milliseconds, used by addResultInfo to age out old entries.
     */
    long timestamp;
    String result;
    
    /** Constructor   */
    public ResultInfo(AbstractData abstractData, long requestId,String result)
    {
      this.requestId = requestId;
      this.result = result;
      timestamp = System.currentTimeMillis();
    }
  }
}
