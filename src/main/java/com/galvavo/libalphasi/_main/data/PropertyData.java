/*
 * Keeps plugin settings in one PropertiesEx divided into sections named by plugin, shared through
 * a single instance made by create and fetched by getInstance. Setters store locally and, except
 * for a few local-only keys, queue a set request on the StorageList. readAll either queues a read
 * request and waits, with handleStorageAnswer loading the returned "key:value" lines into the
 * plugin's section, or, when not online, loads an offline properties.xml once. shutDown writes the
 * whole table to that file in the one-element-per-line layout readAll expects.
 */
package com.galvavo.libalphasi._main.data;

import com.galvavo.libalphasi.IPropertyCSPConstants;
import com.galvavo.libalphasi.RuntimeInfo;
import com.galvavo.libalphasi._main.MainController;
import com.galvavo.libalphasi._main.storage.StorageList;
import com.galvavo.libsi.util.PropertiesEx;
import com.galvavo.libsi.xml.Util;

import java.awt.Color;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.logging.Logger;

public class PropertyData extends AbstractData implements IPropertyCSPConstants{

	/** {@link Logger} */
	protected static final Logger LOGGER = Logger.getLogger(PropertyData.class.getName());
	
	protected StorageList storageList;
	
	/**
	 * Replaced by every create call; getInstance throws until create has run.
	 */
	private static PropertyData instance = null;
	
	private PropertiesEx properties = new PropertiesEx();

  /**
   * Static, so the offline file is read at most once per process, even when it was missing.
   */
  private static boolean offlineDataLoaded = false;
	
	protected PropertyData(StorageList sl){
		this.storageList = sl;
		
		// Default colours are stored as hex ARGB strings, e.g. Color.BLUE gives "ff0000ff", the
		// same form setPropertyColorInt writes.
		properties.setSectionProperty("calendar", "PriorityColor4", Integer.toHexString(Color.MAGENTA.getRGB()));
		properties.setSectionProperty("calendar", "PriorityColor3", Integer.toHexString(Color.BLUE.getRGB()));
		properties.setSectionProperty("calendar", "PriorityColor2", Integer.toHexString(Color.BLACK.getRGB()));
		properties.setSectionProperty("calendar", "PriorityColor1", Integer.toHexString(Color.GRAY.getRGB()));
	}
	
	public static PropertyData create(StorageList sl){
		if(instance != null){
			System.err.println("Warning! PropertyData created twice!");
		}
		instance = new PropertyData(sl);
		return instance;
	}
	
	public static PropertyData getInstance(){
		if(instance == null){
			throw new RuntimeException("PropertyData has no instance!");
		}
		return instance;
	}
	
	@Override
	public boolean handleStorageAnswer(long lPId, String strRet){
		LOGGER.entering(PropertyData.class.getName(), "handleStorageAnswer");
		LOGGER.finest("Got from Server:\n"+strRet);
		
		// Any result other than "Ok", ignoring case, returns false and leaves the matching entry
		// in vIdInWork.
		if(!Util.getParam(strRet,"result").equalsIgnoreCase("Ok")){
			LOGGER.exiting(PropertyData.class.getName(), "handleStorageAnswer", "false");
			return false; //error
		}
		
	    PropertyData.IdInTheWorks idit = null;
		for(int i=0; i<vIdInWork.size(); i++) {
	      if(((PropertyData.IdInTheWorks)vIdInWork.elementAt(i)).lPId==lPId) {
	        idit = (PropertyData.IdInTheWorks)vIdInWork.elementAt(i);
	        break;
	      }
	    }
		// An answer whose id was never queued here still counts as handled.
		if (idit == null){
			LOGGER.exiting(PropertyData.class.getName(), "handleStorageAnswer", "true, but error");
			return true;
		}
		
		// Each line is split at its first colon; lines without one, or starting with one, are
		// skipped. The value is URL-decoded and stored under the plugin kept in idit.object, so
		// "Color:ff00" puts Color=ff00 in that plugin's section.
		if (idit.lIdAction == MODE_READALL){
			StringTokenizer tz = new StringTokenizer(strRet, "\n");
			while(tz.hasMoreElements()){
				String line = tz.nextToken();
				int pos;
				if((pos = line.indexOf(':')) > 0){
					String value = line.substring(pos+1);
					try {
						value = URLDecoder.decode(value, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					this.properties.addProperty((String)idit.object, line.substring(0, pos), value);
				}
			}
		}
		
		// Removing the entry marks the request as answered; set requests need only this.
		this.vIdInWork.removeElement(idit);
		
		LOGGER.exiting(PropertyData.class.getName(), "handleStorageAnswer", "true");
		return true;
	}
	
	public void shutDown() {
    // Writes only when online, the run mode is not 4 and the Offline setting is anything but
    // "false".
    if (RuntimeInfo.isOnline() && (RuntimeInfo.getRunMode() != 4)) {
      LOGGER.entering(PropertyData.class.getName(), "writeAllLocalData(..)");

	    if(!MainController.getInstance().getAlphaAgentProperties().getProperty("Offline", "false").equals("false") == true) {
	      FileOutputStream os;
	      OutputStreamWriter pw;
	      String       strPath;

	      try {
		      String newline = System.getProperty("line.separator");
	  	    strPath = RuntimeInfo.getOfflineDataDir() + "/" + CurUser.getUserId();
		      File f = new File(strPath+"/properties.xml");
			  // The old file is removed and the directory created first, so the file holds only
			  // the current table.
			  try{f.delete();}catch(Exception ex){System.out.println("Info: "+f.getCanonicalPath()+" or deleting not found.");}
		      (new File(strPath)).mkdirs();
		      f.createNewFile();

		      os = new FileOutputStream(strPath + "/properties.xml");
			  pw = new OutputStreamWriter(os, "UTF-8");
		      Enumeration keys;
			  pw.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"+newline);
			  pw.append("<properties version=\"1.0\">"+newline);
		      // Keys and values are written as they are, one element per line; readAll depends on
		      // exactly this layout and on the UTF-8 encoding set above.
		      for(keys = properties.getHashtable().keys(); keys.hasMoreElements(); ){
		    	  String key = (String)keys.nextElement();
		    	  pw.append("<property>"+newline);
		    	  pw.append("<key>"+key+"</key>"+newline);
		    	  pw.append("<value>"+properties.getProperty(key)+"</value>"+newline);
		    	  pw.append("</property>"+newline);
		      }
			  pw.append("</properties>"+newline);
		      pw.flush();
		      pw.close();
	      }
	      catch(Exception e) {
		      e.printStackTrace();
	      }
	    } else {
	      LOGGER.exiting(PropertyData.class.getName(), "writeAllLocalData(..)", "No OFFLINEMODE");
	      return;
	    }

      LOGGER.exiting(PropertyData.class.getName(), "writeAllLocalData(..)");
    }
	}

	public String getProperty(String plugin, String key, String uiDefault){
		return this.properties.getSectionProperty(plugin, key, uiDefault);
	}
	
	public void setProperty(String plugin, String key, String value){
		setUserProperty(CurUser.getUserId(), plugin, key, value);
	}
	
	public int getPropertyInt(String plugin, String key, int uiDefault){
		return this.properties.getSectionPropertyInt(plugin, key, uiDefault);
	}
	
	public void setPropertyInt(String plugin, String key, int value){
		setProperty(plugin, key, ""+value);
	}
	
	public boolean getPropertyBoolean(String plugin, String key, boolean uiDefault){
		String defValue = "" + (uiDefault?"true":"false");
		return this.properties.getSectionPropertyBoolean(plugin, key, defValue);
	}
	
	public void setPropertyBoolean(String plugin, String key, boolean value){
		setProperty(plugin, key, (value?"true":"false"));
	}
	
	public int getPropertyColorInt(String plugin, String key, int uiDefault){
		String defValue = Integer.toHexString(uiDefault);
		return this.properties.getSectionPropertyColorInt(plugin, key, defValue);
	}
	
	public void setPropertyColorInt(String plugin, String key, int value){
		setProperty(plugin, key, Integer.toHexString(value));
	}
	
	/**
	 * -62168 serves only as an "absent" marker: a found "0-" key is returned, otherwise the same
	 * key is read again with the caller's default. A stored value equal to the marker reaches the
	 * second read, which returns it all the same.
	 */
	public int getSystemPropertyColorInt(String plugin, String key, int uiDefault){
		int value = getPropertyColorInt(plugin, "0-"+key, -62168);
		if(value != -62168) return value;
		String defValue = Integer.toHexString(uiDefault);
		return this.properties.getSectionPropertyColorInt(plugin, "0-"+key, defValue);
	}
	
	public void setSystemPropertyColorInt(String plugin, String key, int value){
		setProperty(plugin, "0-"+key, Integer.toHexString(value));
	}
	
	public String getSystemProperty(String plugin, String key, String uiDefault){
		// Same two-step lookup as getSystemPropertyColorInt, with "_not_found_" as the marker.
		String ret = getProperty(plugin, "0-"+key, "_not_found_");
		if (!ret.equals("_not_found_")) return ret;
		return this.properties.getSectionProperty(plugin, "0-"+key, uiDefault);
	}
	
	public void setSystemProperty(String plugin, String key, String value){
		setProperty(plugin, "0-"+key, value);
	}
	

	/**
	 * For user 0 the local key gets "0-" while the request carries the plain key with the user id.
	 * An unchanged value returns before anything is stored or sent. Keys starting with "lang." and
	 * the keys Online and StandAlone stay local only; others are URL-encoded, queued at low
	 * priority and tracked as MODE_SETPROP so handleStorageAnswer can drop them.
	 */
	public void setUserProperty(long lUserId, String strPlugin, String strKey, String strVal){
		LOGGER.entering(PropertyData.class.getName(), "setUserProperty", strPlugin+"  "+strKey+"  "+strVal);
		if(properties.getSectionProperty(strPlugin, (lUserId==0?"0-":"")+strKey, "_not_found_").equals(strVal)){
			LOGGER.exiting(PropertyData.class.getName(), "setUserProperty #1");
			return;
		}
		
		properties.setSectionProperty(strPlugin, (lUserId==0?"0-":"")+strKey, strVal);

		if(strKey.startsWith("lang.")) return;
		if(strKey.equals("Online")) {
			LOGGER.exiting(PropertyData.class.getName(), "setUserProperty #2");
			return;
		}
		if(strKey.equals("StandAlone")) {
			LOGGER.exiting(PropertyData.class.getName(), "setUserProperty #3");
			return;
		}
		try {
			strVal = URLEncoder.encode(strVal, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		String strStorage = "<property version=\"1.0\" action=\"set\" plugin=\"" + strPlugin + "\"\n";
		strStorage += "USERID:" + (lUserId) + "\n";
		strStorage += "PLUGIN:"+strPlugin+"\n";
		strStorage += "PKEY:"+strKey+"\n";
		strStorage += "PVALUE:"+strVal+"\n";
		strStorage += "</"+"property"+">\n";
		
	    long lPId;
	    lPId = storageList.add(strStorage, this, StorageList.PRIORITY_LOW, true);
	    vIdInWork.addElement(new PropertyData.IdInTheWorks(this, lPId, MODE_SETPROP, strPlugin));
		LOGGER.exiting(PropertyData.class.getName(), "setUserProperty");
	}
	
	/**
	 * When not online, only offline mode loads properties.xml for the current user, once, before
	 * returning. When online, a high-priority read is queued and recorded as MODE_READALL with the
	 * plugin name, so the answer lands in that section, and 120000 is passed to waitForResult.
	 */
	public void readAll(String plugin) {
		LOGGER.entering(PropertyData.class.getName(), "readAll", plugin);
		
		if(!RuntimeInfo.isOnline()) {
			if(RuntimeInfo.isOfflineMode()) {
				if (offlineDataLoaded == false) {
				    if(RuntimeInfo.isOfflineMode() || MainController.getInstance().getAlphaAgentProperties().getProperty("Offline", "false").equals("false") != true) {
					    RandomAccessFile f;

					    String strPath = RuntimeInfo.getOfflineDataDir() + "/" + CurUser.getUserId() + "/properties.xml";
                            LOGGER.info("Reading properties from "+strPath);
					    try {
						    f = new RandomAccessFile(strPath, "r");
					    }
					    catch(FileNotFoundException e) {
						    System.err.println("Info: " + e.getMessage());
						    f = null;
					    }
					    String line, plu, key, value;
					    if(f != null) {
						    try {
						    	// The XML declaration and the properties tag are skipped.
						    	line = f.readLine(); //"<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
						    	line = new String();
						    	line = f.readLine(); //"<properties version=\"1.0\">"
						    	while(((line = f.readLine()) != null) && !line.equals("</properties>")){ // "<property>"
				    		        int pos = 0;
						    		// RandomAccessFile.readLine turns each byte into one char, so
						    		// the bytes are regained as ISO-8859-1 and decoded as UTF-8.
						    		// "<key>calendar.Color</key>" splits at its first dot into
						    		// plugin "calendar" and key "Color"; with no dot the whole
						    		// line, tags included, becomes the key in section "".
						    		if((pos = (line = new String(f.readLine().getBytes("ISO-8859-1"), "UTF-8")).indexOf('.')) >= 0){ // "<key>...</key>"
						    			plu = line.substring(5, pos);
						    			key = line.substring(pos+1, line.length()-6);
						    		} else {
						    			plu = "";
						    			key = line;
						    		}
					    			line = new String(f.readLine().getBytes("ISO-8859-1"), "UTF-8"); // "<value>...</value>"
						    		// Strips "<value>" (7 chars) and "</value>" (8 chars).
						    		value = line.substring(7, line.length()-8);
						    		this.properties.addProperty(plu, key, value);
						    		line = f.readLine(); // "</property>"
						    	}
						    	f.close();
						    }
						    catch(Exception e){
							    e.printStackTrace();
						    }
					    }
				    }
                offlineDataLoaded = true;
	      }
	    }
	      LOGGER.exiting(PropertyData.class.getName(), "readAll", "not online");
	      return;
	    }

		String strStorage = "<property version=\"1.0\" action=\"read\" plugin=\"" + plugin + "\" />\n";
		LOGGER.finest("Storage-String: "+strStorage);
	    long lPId = storageList.add(strStorage, this, StorageList.PRIORITY_HIGH, false);
		LOGGER.finer("lPId: "+lPId);
	    vIdInWork.addElement(new PropertyData.IdInTheWorks(this, lPId, MODE_READALL, plugin));

	    LOGGER.finest("Waiting for result...");
	    waitForResult(lPId, 120000);
		LOGGER.exiting(PropertyData.class.getName(), "readAll");
	}

	/* (non-Javadoc)
	 * @see com.galvavo.libalphasi._main.data.AbstractData#getName()
	 */
	@Override
	public String getName() {
		return "PropertyData";
	}
	  
}
