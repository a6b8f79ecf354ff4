/*
 * Holds one queued storage request: its text, owner, priority and LED relevance, plus the socket
 * or URL connection used to send it. It also keeps the time of the last send, a try counter,
 * receipt and processing flags, and a status character. The constructor inserts a pid attribute
 * into the request's first tag and stores a timestamped first line, which StorageList uses for
 * display and lookup. clone(char) builds a reduced copy that carries a new status.
 */
package com.galvavo.libalphasi._main.storage;

import com.galvavo.libsi.util.DateTime;

import java.net.Socket;
import java.net.URLConnection;

public class StorageDataset{

	/**
	 * Status codes are single characters, stored in the int field status.
	 */
	public final static char STATUS_NEW = 'O'; 
	public final static char STATUS_RECEIPTED = '>'; 
	public final static char STATUS_DONE = 'X'; 
	public final static char STATUS_DELETED = '-'; 
	
	public long lPId;

	public String strStorage;
	
	IStorage owner;
	
	private Socket socket = null;
	
	private URLConnection urlConnection = null;
	
	int priority;
	
	private long lastSendMillis = 0;
	
	private boolean ledRelevant;

	private String firstLine;

	private int tryCounter = 0;

	private int status = (int)STATUS_NEW;

	private boolean processing = false;

	private boolean receipted = false;

	private StorageDataset(){
		
	}
	
	public StorageDataset(String newStorage, IStorage newOwner, int newPriority, boolean newLedRelevant){
		// Draws the next pid from the static counter in StorageList.
		this(StorageList.getPId(), newStorage, newOwner, newPriority, newLedRelevant);
	}

	public StorageDataset(long newPId, String newStorage, IStorage newOwner, int newPriority, boolean newLedRelevant){
		lPId = newPId;
		strStorage = newStorage;
		owner = newOwner;
		priority = newPriority;
		ledRelevant = newLedRelevant;
		int i;
		// The pid goes before the first space, or before the first '>' if the text has no space or
		// starts with one. Example: "<csp cmd=\"x\">" with pid 7 becomes "<csp pid=\"7\"
		// cmd=\"x\">". The text must contain a '\n', or the substring for firstLine throws.
		if ((i = strStorage.indexOf(" ")) <= 0){
			i = strStorage.indexOf(">");
		}
		strStorage = strStorage.substring(0, i) + " pid=\"" + lPId + "\"" + strStorage.substring(i);
	
		firstLine = new DateTime(DateTime.NOW).getAsTimestamp() + " " + strStorage.substring(0, strStorage.indexOf('\n'));
	}

	public String getFirstLine(){
		return firstLine;
	}

	public String getFirstLineAnswer(){
		return firstLine;
	}

	/**
	 * Replaces firstLine, so getFirstLine and getFirstLineAnswer both return the timestamped first
	 * line of the answer from then on; the answer must contain a '\n'.
	 */
	public void setAnswer(String answer){
		firstLine = new DateTime(DateTime.NOW).getAsTimestamp() + " " + answer.substring(0, answer.indexOf('\n'));
	}
	
	public long getLastSendMillis(){
		return lastSendMillis;
	}
	
	public void setSendMillis(long newSendMillis){
		lastSendMillis = newSendMillis;
	}
	
	public long getPId(){
		return lPId;
	}
	
	public boolean isReceipted(){
		return receipted;
	}

	public boolean isLedRelevant(){
		return ledRelevant;
	}

	public void setAsReceipted(){
		receipted = true;
	}

	public Socket getSocket(){
		return socket;
	}

	public void setSocket(Socket newSocket){
		socket = newSocket;
	}

	public URLConnection getURLConnection(){
		return urlConnection;
	}

	public void setURLConnection(URLConnection newUrlConnection){
		urlConnection = newUrlConnection;
	}
	
	public boolean isProcessing(){
		return processing;
	}

	public void setProcessing(boolean isProcessing){
		processing = isProcessing;
	}

	/**
	 * Example: pid 7 gives "7#<csp pid=\"7\" ...>", the stored text prefixed by its pid.
	 */
	public String toDBString(){
		return String.valueOf(lPId) + "#" + strStorage;
	}

	public String toString(){
		return getFirstLine();
	}
	
	public int getTryCounter(){
		return tryCounter;
	}
	
	public void incrementTryCounter(){
		tryCounter ++;
	}
	
	/**
	 * Maps each of the four status codes to a one-character string; any other value throws.
	 */
	public String getStatusString(){
		switch (status){
			case (int)'O': return ">";
			case (int)'>': return "O";
			case (int)'X': return "X";
			case (int)'-': return "-";		
		}
		throw new RuntimeException("Unkown status");
	}

	public void setStatus(char newStatus){
		status = newStatus;
	}
	
	/**
	 * Copies only the status, pid, storage text and first line. Owner, priority (0), connections,
	 * send time, counters and flags keep their defaults.
	 */
	public Object clone(char newStatus){
		StorageDataset sd = new StorageDataset();
		sd.status = newStatus;
		sd.lPId = lPId;
		sd.strStorage = strStorage;
		sd.firstLine = firstLine;
		return sd;
	}
}
