package com.galvavo.libalphasi._main.storage;

import com.galvavo.libalphasi.Constants;
import com.galvavo.libalphasi.IAlphaConstants;
import com.galvavo.libalphasi.IApplication;
import com.galvavo.libalphasi.RuntimeInfo;
import com.galvavo.libalphasi._main.MainController;
import com.galvavo.libalphasi._main.data.CurUser;

import java.io.BufferedWriter;
import java.io.OutputStreamWriter;
import java.util.Properties;
import java.util.logging.Logger;

public class StorageThread extends Thread implements Constants, IAlphaConstants{
	StorageList storageList;
	int pendingSends = 0;
	boolean killed = false;
	private boolean running = true;
	private IApplication application;
	private static boolean instanceActive = true;
	static int responseThreadCount = 0;
	static final Logger logger = Logger.getLogger(StorageThread.class.getName());

	public StorageThread(StorageList newStorageList, IApplication newApplication, Properties props) {
		setName("StorageThread");
		if (!instanceActive){
			System.err.println("StorageThread: Only one instance is allowed!");
		}
		instanceActive = false;
		logger.entering(StorageThread.class.getName(), newStorageList.toString());
		storageList = newStorageList;
		application = newApplication;
		logger.exiting(StorageThread.class.getName(), "");
	}

	public void kill(){
		killed = true;
	}
	
	public boolean isRunning(){
		return running;
	}

	public void run(){
		logger.entering(StorageThread.class.getName(), "run()");
		long lPendingSleep = 100;
		pendingSends = 0;
		while (!killed) {
			try{
			
				if (!RuntimeInfo.isOnline() && !RuntimeInfo.isOfflineMode() && MainController.isFirstLoginDone()){
					logger.fine("Trying to reconnect...");
					application.login(false);
					sleep(6000);		
				}
				
				
				if (lPendingSleep > 0){
					sleep(lPendingSleep);
				}
				else{
					yield();
				}
				if (!RuntimeInfo.isOnline()){
					continue;
				}
				if (responseThreadCount >= 6){
					sleep(1000);
					if (responseThreadCount >= 12){
						sleep(6000);
						if (responseThreadCount >= 24){
							sleep(24000);
							if (responseThreadCount >= 96){
								sleep(60000);
							}
						}
					}
				}
				if (storageList.size() == 0){
					sleep(300);
					logger.finest("Empty storageList");
					continue;
				}
				this.pendingSends++;
				StorageDataset sd = null;
				for (int i = 0; i < storageList.size(); i++){
					sd = (StorageDataset)storageList.elementAt(i);
					if (sd.isReceipted() || sd.isProcessing()){
						sd = null;
					}else{
						sd.setProcessing(true);
						break;
					}
				}
				if (sd != null){
					lPendingSleep = 0;
					
					String msg =	
						"<csp version=\"1.0\" sid=\"" + 
						CurUser.getSessionId() + "\">\n" +
						sd.strStorage + "\n" +
						"</csp>";

					if (send(sd, msg)){
						ResponseThread srt = new ResponseThread(this, sd);
						srt.start();
					}
					continue;
				}
				logger.finest("Empty storageList");
				lPendingSleep = 300;
			}catch(Exception e){
				logger.throwing(StorageThread.class.getName(), "run()", e);
			}
			pendingSends--;
		}
		running = false;
		logger.exiting(StorageThread.class.getName(), "run");
	}

	private boolean send(StorageDataset sd, String fullCommand) {
	    sd.setSendMillis(System.currentTimeMillis());
		logger.finer("Prozessing PId: " + sd.lPId + "...");
		try {
			logger.finest("Open socket...");
			sd.setSocket(application.openSocket());
			RuntimeInfo.setOnline(true);
			logger.finest("Socket opened ok.");
			BufferedWriter out = new BufferedWriter(new OutputStreamWriter(sd.getSocket().getOutputStream()));
			out.write(fullCommand);
			out.flush();
			sd.incrementTryCounter();
			logger.finest("Send PId: " + sd.lPId);
			return true;
		} catch (Exception ex) {
		    logger.throwing(StorageThread.class.getName(), "Socket open error.", ex);
		    if (RuntimeInfo.isOnline()){
		        RuntimeInfo.setOnline(false);
                releaseConnection(sd);
                pendingSends --;
		    }
			return false;
		}
	}
	
	static void releaseConnection(StorageDataset sd){
	    if (sd.getSocket() != null){
			try{
				sd.getSocket().close();
			}catch(Exception e){}
			sd.setSocket(null);
		}
		else if (sd.getURLConnection() != null){
			try{
				sd.getURLConnection().getInputStream().close();
			}catch(Exception e){}
			sd.setURLConnection(null);		
		}
		sd.setProcessing(false);
	}
}
