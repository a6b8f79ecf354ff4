/*
 * A process-wide Vector of pending StorageDatasets, kept in descending priority order, with
 * listeners told of every insert, update, cancel and delete. add builds a dataset and places it
 * after all entries of equal or higher priority, so equal priorities stay first-in, first-out.
 * finish looks up a dataset by pid and lets its owner handle the answer. The dataset is then
 * deleted, moved to the end at the lowest priority, or cancelled, depending on the answer. Pids
 * come from a static counter that is incremented for each new dataset.
 */
package com.galvavo.libalphasi._main.storage;

import com.galvavo.libalphasi.Constants;
import com.galvavo.libalphasi._main.data.UserData;
import com.galvavo.libsi.event.DataChangedEvent;
import com.galvavo.libsi.event.IDataChangedListener;
import com.galvavo.libsi.xml.Util;

import java.util.Vector;
import java.util.logging.Logger;

public class StorageList extends Vector implements Constants{
	public final static int PRIORITY_LOWEST = 100;
	public final static int PRIORITY_LOW = 200;
	public final static int PRIORITY_NORMAL = 300;
	public final static int PRIORITY_HIGH = 400;
	private final static Logger logger = Logger.getLogger(StorageList.class.getName());
	
	private static StorageList instance = null;
	private static long lastPId = 0;

	private Vector dataChangedListeners = new Vector();

	private StorageList(){
		super();
	}

	/**
	 * The single instance is created on the first call.
	 */
	public static StorageList getInstance(){
		if (instance == null){
			instance = new StorageList();
		}
		return instance;
	}
	
	public long add(String newStorage, IStorage newOwner, int newPriority, boolean newLedRelevant){
		logger.entering(
			StorageList.class.getName(),
			"add(..), value: priority ",
			new Integer(newPriority));
		logger.finest(newStorage);
			StorageDataset tmpSd = new StorageDataset(newStorage, newOwner, newPriority, newLedRelevant);
			logger.finest("StorageDataset created.");
			int i = 0;
			
			synchronized (this){
				// Example: for priorities [400, 300, 300, 200] and a new 300, i stops at 3, so the
				// entry goes after the existing 300s and before 200. The search and the insert
				// share one lock on the list.
				while ((i < size()) && (((StorageDataset)elementAt(i)).priority >= newPriority)){
					i++;
				}
				insertElementAt(tmpSd, i);
			}
	
			logger.finest("Inserted StorageDataset at position " + i);
			fireDataChanged(new DataChangedEvent(DataChangedEvent.INSERT, this, tmpSd));
		
		logger.exiting(StorageList.class.getName(), "add(..) value: prozessid ", new Long(tmpSd.lPId));
		return tmpSd.lPId;
	}
	
	/**
	 * Same insertion as above, but with a pid given by the caller; the static pid counter is not
	 * advanced.
	 */
	public long add(long newPId, String newStorage, IStorage newOwner, int newPriority, boolean newLedRelevant){
		logger.entering(
			StorageList.class.getName(),
			"add(..), value: priority ",
			new Integer(newPriority));
			logger.finest(newStorage);
			StorageDataset tmpSd = new StorageDataset(newPId, newStorage, newOwner, newPriority, newLedRelevant);
			logger.finest("StorageDataset created.");
			int i = 0;
			
			synchronized (this){
				while ((i < size()) && (((StorageDataset)elementAt(i)).priority >= newPriority)){
					i++;
				}
				insertElementAt(tmpSd, i);
			}
	
			logger.finest("Inserted StorageDataset at position " + i);
			fireDataChanged(new DataChangedEvent(DataChangedEvent.INSERT, this, tmpSd));
		
		logger.exiting(StorageList.class.getName(), "add(..) value: prozessid ", new Long(tmpSd.lPId));
		return tmpSd.lPId;
	}

	/**
	 * Fires CANCEL then INSERT. Because priority becomes 100, later adds with any higher priority
	 * are inserted ahead of it.
	 */
	public void moveToEnd(StorageDataset sd){
		removeElement(sd);
		fireDataChanged(new DataChangedEvent(DataChangedEvent.CANCEL, this, sd));
		sd.priority = PRIORITY_LOWEST;
		addElement(sd);
		fireDataChanged(new DataChangedEvent(DataChangedEvent.INSERT, this, sd));
	}
	
	public boolean finish(long pId, String answer){
		logger.entering(StorageList.class.getName(), "finish(..) processid: " + pId);
		StorageDataset sd = null;
		
		for (int i = 0; i < size(); i++){
			StorageDataset tmpSd = ((StorageDataset)elementAt(i));
			if (tmpSd.lPId == pId){
				sd = tmpSd;
				break;
			}
		}
		if (sd == null){
			logger.fine("No StorageDataset found with PId " + pId);
			logger.exiting(StorageList.class.getName(), "finish(..) processid: " + pId, new Boolean(false));
			return false;
		}

		// An answer whose result is "Ok" in any case is deleted. Otherwise it is retried unless
		// its message starts with "Unknown Error".
		boolean ableToDelete = Util.getParam(answer, "result").equalsIgnoreCase("Ok");
		
		boolean retry =	!Util.getParam(answer, "message").startsWith("Unknown Error");
		boolean result = false;
		if (sd.owner != null){
			logger.finer("Calling handleStorageAnswer(..) from owner '" + sd.owner.getName() + "'");
			result = sd.owner.handleStorageAnswer(sd.lPId, answer);

			// For UserData owners, the owner's return value decides instead: false means retry.
			if (sd.owner instanceof UserData){
				retry = !result;
			}
		}else{
			logger.fine("No owner found with PId " + pId);		
		}

		// Exactly one outcome applies: delete, retry at the end, or cancel. Each one fires its own
		// event.
		if (ableToDelete){
			removeElement(sd);
			fireDataChanged(new DataChangedEvent(DataChangedEvent.DELETE, this, sd));
		}else if (retry){
			moveToEnd(sd);
		}else{
			removeElement(sd);
			fireDataChanged(new DataChangedEvent(DataChangedEvent.CANCEL, this, sd));			
		}
		logger.exiting(StorageList.class.getName(), "finish(..) processid: " + pId, new Boolean(ableToDelete));
		// The return value reflects only the "Ok" result, not what the owner returned.
		return ableToDelete;
	}

	/**
	 * True when no LED-relevant dataset is left, including for an empty list.
	 */
	public boolean isAllDone(){
		logger.entering(StorageList.class.getName(), "isAllDone()");
		boolean result = true;
		
		for(int i = 0; i < size(); i++){
			if (((StorageDataset)elementAt(i)).isLedRelevant()){
				result = false;
			}
		}
		
		logger.exiting(StorageList.class.getName(), "isAllDone()", new Boolean(result));
		return result;
	}
	
	/**
	 * Increments before returning, so the first pid is 1.
	 */
	public static long getPId(){
		lastPId ++;
		return lastPId; 
	}

	public void addDataChangedListener(IDataChangedListener dcl){
		dataChangedListeners.addElement(dcl);
	}
	
	public void removeDataChangedListener(IDataChangedListener dcl){
		dataChangedListeners.removeElement(dcl);
	}

	/**
	 * Listeners run on the caller's thread, in the order they were added.
	 */
	public void fireDataChanged(DataChangedEvent dce){
		for (int i = 0; i < dataChangedListeners.size(); i++){
			((IDataChangedListener)dataChangedListeners.elementAt(i)).performDataChanged(dce);
		}
	}

	/**
	 * Needs an exact match with the timestamped first line; the first match in list order wins.
	 */
	public StorageDataset getStorageDataset(String firstLine){
		for (int i = 0; i < size(); i++){
			if (((StorageDataset)elementAt(i)).getFirstLine().equals(firstLine)){
				return (StorageDataset)elementAt(i);
			}
		}
		return null;
	}
	
	public StorageDataset getStorageDataset(long pId){
		StorageDataset sd = null;
		for (int i = 0; i < size(); i++){
			sd = (StorageDataset)elementAt(i);
			if (sd.lPId == pId){
				return sd;
			}
		}
		return null;
	}
	
	/**
	 * An unknown pid is ignored without an event; otherwise listeners get an UPDATE.
	 */
	public void setAsReceipted(long pId){
		logger.finer("Ack. PId: " + pId);

		StorageDataset sd = getStorageDataset(pId);
		if (sd == null){
			return;
		}
		sd.setAsReceipted();

		fireDataChanged(new DataChangedEvent(DataChangedEvent.UPDATE, this, sd));
	} 
}
