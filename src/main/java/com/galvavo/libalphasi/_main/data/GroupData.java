/*
 * Keeps the list of group datasets and syncs it with a storage list and with a local offline file.
 * The private constructor fills the list either by a read-all request through the StorageList or,
 * in offline mode with offline data, by parsing groups.xml. getInstance(StorageList) creates and
 * registers the shared instance that getInstance() and AuthorisationInfo use. Inserts, updates and
 * deletes become XML requests sent by sendRequest, each tracked in vIdInWork until
 * handleStorageAnswer removes it. A read-all answer is split into VGROUP blocks that become new
 * datasets, and shutDown writes the list back to groups.xml in the line layout the constructor
 * reads.
 */
package com.galvavo.libalphasi._main.data;

import com.galvavo.libalphasi.IPropertyCSPConstants;
import com.galvavo.libalphasi.RuntimeInfo;
import com.galvavo.libalphasi._main.storage.StorageList;
import com.galvavo.libsi.xml.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.util.logging.Logger;

public class GroupData extends AbstractData implements IPropertyCSPConstants
{  
  private static final Logger logger = Logger.getLogger(GroupData.class.getName());
  
  private StorageList storageList;
  private static GroupData instance = null;

  /**************************************************************************
   * GroupData
   **************************************************************************
   */
  private GroupData(StorageList storageList)
  {
    this.storageList = storageList;
    // Online mode loads through the storage list; offline mode loads only when offline data is
    // enabled, and otherwise the list stays empty.
    if (!RuntimeInfo.isOfflineMode())
    {
      readAllFromDB();
    }
    else if(RuntimeInfo.isOfflineMode() && RuntimeInfo.isOfflineData())
    {      
      String datasetInfo;
      String filename = RuntimeInfo.getOfflineDataDir() + "/groups.xml";
      RandomAccessFile offlineData = null;
      try
      {
        // A missing file is reported on stderr and leaves the list empty.
        offlineData = new RandomAccessFile(filename,"r");        
      }
      catch (FileNotFoundException fnfe)
      {
        System.err.println("Info: " + fnfe.getMessage());
        return;
      }

      try
      {
        String line;
        // The first two lines are skipped, matching the declaration and the opening groups line
        // that shutDown writes.
        offlineData.readLine(); // XML-Deklaration ueberspringen
        StringBuffer sb = new StringBuffer();
        offlineData.readLine(); // version loeschen
        line = offlineData.readLine();
        while(line != null)
        {
          // A line equal to "</groups>", or the end of the file, ends reading.
          if(line.equals("</groups>")) break;
          // readLine turns each byte into one char, so re-encoding as ISO-8859-1 recovers the raw
          // bytes, which are then decoded as UTF-8; without this, non-ASCII characters in names
          // would come out garbled.
          sb.append(new String(line.getBytes("ISO-8859-1"), "UTF-8"));
          // Lines are gathered until one ends with "</groupdataset>", so each dataset must close
          // on its own line, as shutDown writes it; lines are joined without separators.
          do
          {
            line=offlineData.readLine();
            sb.append(new String(line.getBytes("ISO-8859-1"), "UTF-8"));
          }
          while(!line.endsWith("</groupdataset>"));
          datasetInfo = sb.toString();

          try
          {
            // A dataset that fails to parse is printed and skipped, and the rest still load.
            addElement(new GroupDataset(datasetInfo,AlphaVO.XML));
          }
          catch (Exception ex)
          {
            ex.printStackTrace();
          }
          sb.setLength(0);
          line=offlineData.readLine();
        }
        offlineData.close();
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
    }
  }
  
  /**************************************************************************
   * GroupData    <- DUMMY VERSIONS FOR DEMOS ONLY!!
   **************************************************************************
   */
  public GroupData()
  {
    // Builds a fixed one-group list and does not register it as the shared instance, so
    // getInstance() is not affected.
    logger.info("GroupData-Dummy-Version for tests and demos only called!");
    GroupDataset dataset = new GroupDataset();
    dataset.setUId(1);
    dataset.setGroupName("Gruppe 1");
    this.addElement(dataset);
  }

  /**************************************************************************
   * Creates a new GroupData and replaces the current instance
   **************************************************************************
   */
  public static GroupData getInstance(StorageList storageList)
  {
    // Each call builds a new instance, which runs the load again, and replaces the shared one; an
    // earlier instance keeps working for anyone still holding it.
    if (instance != null)
    {
      System.err.println("Warning! GroupData created twice!");
    }
    instance = new GroupData(storageList);
    return instance;
  }
  
  /**************************************************************************
   * getInstance
   * Only use this method, if the instance is allready created.
   **************************************************************************
   */
  public static GroupData getInstance()
  {
    if (instance == null)
    {
      // Any call made before getInstance(StorageList) fails here with a RuntimeException.
      throw new RuntimeException("GroupData has no instance!");
    }
    return instance;
  }

  /**************************************************************************
   * deleteGroup(GroupDataset dataset)
   **************************************************************************
   */
  public void deleteGroup(GroupDataset dataset)
  {
    // Only queues the delete request; the dataset stays in this list.
    sendRequest(MODE_DELETE,dataset,false);
  }

  /**************************************************************************
   * getGroup(long uid)
   **************************************************************************
   */
  public GroupDataset getGroup(long uid)
  {
    // Linear scan returning the first dataset with this uid, or null.
    for (int i = 0; i < size(); i++)
    {
      if (((GroupDataset)elementAt(i)).getUId() == uid)
      {
        return (GroupDataset)elementAt(i);
      }
    }
    return null;
  }

  /**************************************************************************
   * getGroup(String groupname)
   **************************************************************************
   */
  public GroupDataset getGroup(String groupname)
  {
    for (int i = 0; i < size(); i++)
    {
      // Exact, case-sensitive match on the name; the first match is returned, or null.
      if (((GroupDataset)elementAt(i)).getGroupName().equals(groupname))
      {
        return (GroupDataset)elementAt(i);
      }
    }
    return null;
  }
  
  /***************************************************************************
   * getGroupDataset
   ***************************************************************************
   */
  public GroupDataset getGroupDataset(int row)
  {
    return (GroupDataset) elementAt(row);
  }

  
  /**************************************************************************
   * set
   * column 0: group id, column 1: group name
   **************************************************************************
   */
  public void set(Object object,int row,int column)
  {
    // The object must be a String. Column 0 goes through Long.parseLong, so non-numeric text
    // throws NumberFormatException, and other column numbers are ignored.
    GroupDataset groupDataset = getGroupDataset(row);
    switch (column)
    {
    case 0:
      groupDataset.setUId(Long.parseLong((String) object));
      break;
    case 1:
      groupDataset.setGroupName((String) object);
      break;
    default:
      break;
    }
  }
  
  /**************************************************************************
   * readAllFromDB
   **************************************************************************
   */
  public boolean readAllFromDB()
  {
    // In offline mode nothing is cleared or sent, and false is returned.
    if (RuntimeInfo.isOfflineMode())
      return false;
    // Clearing first means the list holds only what the read-all answer adds, and it stays empty
    // until that answer is handled.
    removeAllElements();
    // Waits through waitForResult with 10000, i.e. up to ten one-second waits, and returns true
    // only if the request left vIdInWork within that time.
    boolean b = sendRequest(MODE_READALL,null,true);
    return b;
  }
 
  /**************************************************************************
   * insertGroup
   **************************************************************************
   */
  public void insertGroup(GroupDataset dataset,boolean inDB)
  {
    // Added locally before the request is queued, so the dataset is visible at once, before
    // storage has handled the insert.
    addElement(dataset);
    if (inDB)
    {
      sendRequest(MODE_INSERT,dataset,false);
    }
  }
  
  /**************************************************************************
   * updateGroup
   **************************************************************************
   */
  public void updateGroup(GroupDataset dataset)
  {
    sendRequest(MODE_UPDATE,dataset,false);
  }

  /**
   * sendRequest
   * what: 3 = read all groups, 10 = insert, 14 = delete, 200 = update
   */
  private synchronized boolean sendRequest(int what,GroupDataset dataset, boolean wait)
  {
    long lIdAction=0;
    String sRequest="";
    boolean setOnline = false;
    // lIdAction is the dataset uid for writes and MODE_READALL for the read-all;
    // handleStorageAnswer tests for MODE_READALL to decide whether to parse groups from the
    // answer. setOnline goes to StorageList.add, true for writes and false for the read-all.
    switch (what)
    {
    case MODE_INSERT:
      setOnline = true;
      sRequest = "insertgroup";
      lIdAction = dataset.getUId();
      sRequest = getDatasetAsVGroup(dataset,sRequest);
      break;
    case MODE_UPDATE:
      setOnline = true;
      sRequest = "updategroup";
      lIdAction = dataset.getUId();
      sRequest = getDatasetAsVGroup(dataset,sRequest);
      break;
    case MODE_DELETE:
      setOnline = true;
      sRequest = "deletegroup";
      lIdAction = dataset.getUId();
      // The delete body carries only the group id, one field per line inside the authority
      // element.
      sRequest = "<authority version=\"1.0\" action=\"" + sRequest + "\">\n";
      sRequest += "GROUPID:" + dataset.getUId() + "\n";
      sRequest += "</authority>\n";
      break;
    case MODE_READALL:
      setOnline = false;
      sRequest = "readallgroups";
      lIdAction = MODE_READALL;
      sRequest = "<authority version=\"1.0\" action=\"" + sRequest + "\" />\n";
      break;
    }
    // Registered with the pid the storage list returns, for waiting and non-waiting requests
    // alike, so every answer can be matched in handleStorageAnswer.
    long pid = storageList.add(sRequest,this,StorageList.PRIORITY_NORMAL,setOnline);
    vIdInWork.addElement(new AbstractData.IdInTheWorks(this, pid, lIdAction));
    if (wait)
    {
      // This method holds the object's monitor here, but the wait inside waitForResult releases
      // it. The value returned is waitForResult's, true when the answer was handled in time.
      boolean isError = waitForResult(pid,10000);
      return isError;
    }
    else
    {
      return WAIT_OK;
    }
  }

  /**************************************************************************
   * handleStorageAnswer
   **************************************************************************
   */
  public boolean handleStorageAnswer(long queueId,String answer)
  {
    // A result other than Ok, ignoring case, returns false at once and leaves the entry in
    // vIdInWork, so a caller waiting on that pid waits until its timeout.
    String result = Util.getParam(answer,"result");
    if (!result.equalsIgnoreCase("Ok"))
    {
      return false; 
    }
    
    // the request is allready answered. Look which requestObject is
    // allocated
    int pos = 0;
    // Finds the tracked request by its queue id to learn what kind of request was answered.
    for (int i = 0; i < vIdInWork.size(); i++)
    {
      if (((IdInTheWorks) vIdInWork.elementAt(i)).lPId == queueId)
      {
        pos = i;
        break;
      }
    }
    long lIDAction = ((IdInTheWorks) vIdInWork.elementAt(pos)).lIdAction;
    if (lIDAction == MODE_READALL)
    {
      // A block ends at the index of "END:VGROUP" plus 11, i.e. the marker's ten characters and
      // one more; a marker at 40 gives an end of 51. After each block the rest of the answer is
      // searched again, and the loop ends when no further "BEGIN:VGROUP" is found.
      int vgroup1_itz = answer.indexOf("BEGIN:VGROUP");
      int vgroup2_itz = answer.indexOf("END:VGROUP") + 11;
      while (vgroup1_itz>=0 && vgroup2_itz>=0)
      {
        String datasetAsEvent = answer.substring(vgroup1_itz, vgroup2_itz);
        addElement(new GroupDataset(datasetAsEvent));
        answer = answer.substring(vgroup2_itz);
        vgroup1_itz = answer.indexOf("BEGIN:VGROUP");
        vgroup2_itz = answer.indexOf("END:VGROUP") + 11;
      }
    }
    // Removing the entry is what lets isDone report the pid as done and ends a waitForResult on
    // it.
    vIdInWork.removeElementAt(pos);
    return true;
  }

  /**
   * getDatasetAsVGroup
   */
  public String getDatasetAsVGroup(GroupDataset ds,String action)
  {
    StringBuffer buf = new StringBuffer();
    // Wraps the dataset's own VGROUP text in an authority element whose action attribute names the
    // operation.
    buf.append("<authority version=\"1.0\" action=\"" + action + "\">" + "\n");
    buf.append(ds.getDatasetAsVGroup());
    buf.append("</authority>\n");
    return buf.toString();
  }
  
  /**
   * @see com.galvavo.libalphasi._main.storage.IStorage#getName()
   */
  public String getName()
  {
    // Name reported through IStorage.
    return "GroupData";
  }
  
  /**************************************************************************
   * shutDown
   * Writes all groups to the offline data file.
   **************************************************************************
   */
  public void shutDown()
  {
    // Returns without writing unless online, outside run mode 4, and with offline data enabled.
    if (!RuntimeInfo.isOnline() || RuntimeInfo.getRunMode() == 4)
      return;
    GroupData apps = this;
    logger.entering(GroupData.class.getName(), "writeAllLocalData(..)");
    if(!RuntimeInfo.isOfflineData())
    {
      logger.exiting(GroupData.class.getName(), "writeAllLocalData(..)","No OFFLINEMODE");
      return;
    }
    String nl = "\n";
    try
    {
      String offlineDataDir = RuntimeInfo.getOfflineDataDir();
      String filename = offlineDataDir + "/groups.xml";
      File fGroups = new File(filename);
      try
      {
        // The old file is removed and recreated so the new content replaces it entirely.
        fGroups.delete();
      }
      catch(Exception e)
      {
        System.out.println("Info: " + fGroups.getCanonicalPath() + " or deleting not found.");
      }
      new File(offlineDataDir).mkdirs();
      fGroups.createNewFile();
      // Written as UTF-8, which is what the constructor's decoding expects.
      OutputStreamWriter writer = new OutputStreamWriter(
            new FileOutputStream(filename),
            "UTF-8");

      // The constructor's reader depends on this layout: two header lines, every element on its
      // own line, and each dataset ending with a "</groupdataset>" line.
      writer.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" + nl);
      writer.append("<groups version=\"1.0\">" + nl);
      GroupDataset dataset;
      for (int i=0; i < apps.size(); i++)
      {
        dataset = (GroupDataset)apps.elementAt(i);
        writer.append("<groupdataset>" + nl);
        writer.append("<groupid>" + dataset.getUId() + "</groupid>" + nl);
        writer.append("<code>0</code>" + nl);
        writer.append("<adminid>" + dataset.getAdminId() + "</adminid>" + nl);
        // Only the name is escaped; the other values are numbers.
        writer.append("<groupname>" + escapeXml(dataset.getGroupName()) + "</groupname>" + nl);
        writer.append("<members count=\""+dataset.vMembers.size()+"\">" + nl);
        // Members must be UserDataset objects, or the cast throws and writing stops in the catch
        // below.
        for (Object obj: dataset.vMembers)
        {
          writer.append("<userid>" + ((UserDataset)obj).getUserId() + "</userid>" + nl);
        }
        writer.append("</members>" + nl);
        writer.append("</groupdataset>" + nl);
      }
      writer.append("</groups>" + nl);
      writer.flush();
      writer.close();
    } catch(Exception e) { e.printStackTrace(); }
    logger.exiting(GroupData.class.getName(), "writeAllLocalData(..)");
  }

  /**
   * escapeXml
   * Escapes the XML special characters of a text value.
   */
  private static String escapeXml(String s)
  {
    if (s == null)
      return null;
    // "&" is replaced first, so the entities added by the later replacements are not escaped
    // again: "a<b&c" becomes "a&lt;b&amp;c". A null name comes back as null.
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }
  
}
