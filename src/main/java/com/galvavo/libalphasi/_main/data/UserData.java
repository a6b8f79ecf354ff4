/*
 * Keeps the list of user records for the client and syncs it with a server through authority
 * requests queued on a StorageList. A single shared instance loads every user when it is built:
 * from the server when online, otherwise from users.xml in the offline data directory. Each
 * request is recorded in vIdInWork under the storage id that StorageList returns. The answer
 * arrives in handleStorageAnswer, which parses the returned VUSER blocks into the list and then
 * drops the pending entry. shutDown writes the list back to users.xml in the same layout that
 * loadAllFromHd reads.
 */
package com.galvavo.libalphasi._main.data;

import com.galvavo.libalphasi.IPropertyCSPConstants;
import com.galvavo.libalphasi.RuntimeInfo;
import com.galvavo.libalphasi._main.storage.StorageList;
import com.galvavo.libsi.xml.Util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.net.URLEncoder;
import java.util.logging.Logger;

/**
 * The inherited list holds UserDataset elements, and the lookups below cast every element to that
 * type.
 */
public class UserData extends AbstractData implements IPropertyCSPConstants {

    /**
     * These flags are passed as fStore to the insert and update overloads, and to storageList.add
     * as the persistence flag of a request.
     */
    public static final boolean STORE = true;
    public static final boolean NOSTORE = false;
    private static final Logger logger = Logger.getLogger(UserData.class
	    .getName());

    // Action ids sent with the authority requests.
    private static final int AUTHORITY_READ = 2;
    private static final int AUTHORITY_READALL = 3;
    private static final int AUTHORITY_INSERT = 10;
    private static final int AUTHORITY_DELETE = 14;
    private static final int AUTHORITY_UPDATE = 200;

    // Storage category of the user data.
    private static final int CATEGORY_USERDATA = 300;

    private static UserData instance = null;

    private StorageList storageList;

    /**
     * Loading runs inside the constructor, so online construction blocks for up to 60000 ms while
     * the read-all request is answered.
     */
    private UserData(StorageList storageList) {
	this.storageList = storageList;

	if (!RuntimeInfo.isOfflineMode()) {
	    loadAllFromServer(STORE);
        } else {
            // Loads the data from the hD.
            loadAllFromHd();
        }
    }

    /**
     * Expects the layout that shutDown writes: an XML declaration, a users line, then records that
     * each run from a userdataset line to a closing userdataset line, and finally the closing
     * users line.
     */
    private void loadAllFromHd() {
        if (RuntimeInfo.isOfflineMode() && RuntimeInfo.isOfflineData()) {
            String filename = RuntimeInfo.getOfflineDataDir()
		    + "/users.xml";
	    RandomAccessFile localVData = null;
	    try {
	        localVData = new RandomAccessFile(filename, "r");
	    } catch (FileNotFoundException ex) {
	        System.err.println("Info: " + ex.getMessage());
	        return;
	    }
	    try {
	        // Reads the header.
                localVData.readLine();

	        // Reads the vDataset.
	        StringBuffer sb = new StringBuffer();
	        String line = localVData.readLine();
	        if (line != null) {
	            line = localVData.readLine();
	        }
	        while (line != null && !line.equals("</users>")) {
	            sb.append(line);
	            // Collects every line of one record up to and including its closing tag; a file
	            // that ends inside a record throws here and ends the whole read through the outer
	            // catch.
	            do {
	                line = localVData.readLine();
	                sb.append(line);
	            } while (!line.equals("</userdataset>"));
	            // A record that fails to parse is only logged, and reading goes on with the next
	            // record.
	            try {
	    	        addElement(new UserDataset(sb.toString(), 1.0));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
	            sb.setLength(0);
	            line = localVData.readLine();
	        }
	        localVData.close();
	    } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This is the singleton of this class.
     */
    public static UserData getInstance(StorageList storageList) {
	if (instance != null) {
	    System.err.println("Warning! UserData created twice!");
	}
	instance = new UserData(storageList);
	return instance;
    }

    /**
     * Fails fast when the instance was never built through the StorageList overload.
     */
    public static UserData getInstance() {
	if (instance == null) {
	    throw new RuntimeException("UserData has no instance!");
	}
	return instance;
    }

    /**
     * Counts users whose fActive flag is set, leaving out the user with id 1 even when it is
     * active.
     */
    public int getActiveUsers() {
	int activeUsers = 0;
	for (int i = 0; i < size(); i++) {
	    if (udElementAt(i).fActive && udElementAt(i).getUserId() != 1) {
	        activeUsers++;
	    }
	}

	return activeUsers;
    }

    public UserDataset getUserDataset(int row) {
	return (UserDataset)elementAt(row);
    }

    public UserDataset udElementAt(int row) {
        return (UserDataset)elementAt(row);
    }

    public UserDataset getUserDatasetFromId(long lUserId) {
	for (int i = 0; i < size(); i++) {
	    if (((UserDataset)elementAt(i)).lUserId == lUserId) {
	        return (UserDataset)elementAt(i);
	    }
	}
	return null;
    }
    
    /**
     * On a local miss, sends a read request for that one id and waits up to 60000 ms. The answer
     * is added to the list by handleStorageAnswer, so the second lookup can find it, and the
     * method returns null if nothing arrived.
     */
    public UserDataset getUserDatasetFromIdWithLoad(long lUserId) {
	long waitingId;
	for (int i = 0; i < size(); i++) {
	    if (((UserDataset)elementAt(i)).lUserId == lUserId) {
	        return (UserDataset)elementAt(i);
	    }
	}
	UserDataset uds = new UserDataset();
	uds.lUserId = lUserId;
	waitingId = sendAuthorityRequest(AUTHORITY_READ, uds);
	waitForResult(waitingId, 60000);
	return getUserDatasetFromId(lUserId);
    }

    public UserDataset getUserDatasetFromLoginname(String strLoginname) {
        for (int i = 0; i < size(); i++) {
            if (((UserDataset)elementAt(i)).getName().equals(strLoginname)) {
                return (UserDataset)elementAt(i);
            }
        }
        return null;
    }

    /**
     * Reloads all users from the server.
     */
    private boolean loadAllFromServer(boolean fStoreResyncDate) {        
	// An empty list is reloaded even when offline; a filled list is kept as it is unless the
	// client is online.
	if (size() > 0 && !RuntimeInfo.isOnline()) {
	    System.out.println("UserData#readAll(.) aborted because not online.");
	    return false;
        }

	// Clears the list before the request, because handleStorageAnswer only appends the returned
	// users.
	removeAllElements();
	long waitingId = sendAuthorityRequest(AUTHORITY_READALL, null);
	return waitForResult(waitingId, 60000);
    }

    /**
     * Returns the new list index on success, for example 4 when the list holds five elements after
     * the add. On a timeout or a "username is used" answer it returns the negated storage id, for
     * example -42 for request 42, and the user is not added.
     */
    public long insert(UserDataset u, boolean fStore) {
	if (fStore) {
	    long waitingId = sendAuthorityRequest(AUTHORITY_INSERT, u);
	    if (!waitForResult(waitingId, 60000) || getResultInfo(waitingId).equals("username is used")) {
	        return -waitingId;
	    }
	    addElement(u);
	} else {
	    addElement(u);
	}

	return size() - 1;
    }
    
    public long insert(UserDataset u) {
	return insert(u, STORE);
    }

    /**
     * Replaces the matching user in place so that its row keeps its position, and returns that
     * index, or 0 when no id matches. With fStore set the update request is sent without waiting
     * for the answer.
     */
    public int update(UserDataset u, boolean fStore) {
	int ret = 0;
	for (int i = 0; i < size(); i++) {
	    if (((UserDataset)elementAt(i)).lUserId == u.lUserId) {
	        removeElementAt(i);
	        ret = i;
	        insertElementAt(u, i);
	        break;
	    }
	}
	if (fStore) {
	    sendAuthorityRequest(AUTHORITY_UPDATE, u);
	}
	return ret;
    }

    public int update(UserDataset u) {
	return update(u, STORE);
    }

    /**
     * Removes the user locally first and then always sends the delete request, whether or not a
     * local match was found.
     */
    public void delete(UserDataset u) {
	for (int i = 0; i < size(); i++) {
	    if (((UserDataset)elementAt(i)).lUserId == u.lUserId) {
	        removeElementAt(i);
	    }
	}
	sendAuthorityRequest(AUTHORITY_DELETE, u);
    }
    
    /**
     * Synchronized, so the storage id returned by storageList.add and its vIdInWork entry are
     * recorded together. Read and read-all entries record their action code as lIdAction, while
     * insert, delete and update record the user id. Only the write actions are queued with STORE.
     */
    private synchronized long sendAuthorityRequest(int what, UserDataset u) {
	String xmlString = "";
	long id = 0;
	boolean fStore = NOSTORE;

	switch (what) {
	case AUTHORITY_READ:
	    fStore = NOSTORE;
	    id = AUTHORITY_READ;
	    xmlString = "<authority version=\"1.0\" action=\"read.user\">\n"
		    + "UID:" + u.lUserId + "\n" + "</authority>\n";
	    break;
	case AUTHORITY_READALL:
	    fStore = NOSTORE;
	    String strReadall = "readall";
	    id = AUTHORITY_READALL;
	    xmlString = "<authority version=\"1.0\" action=\"" + strReadall + "\" />\n";
	    break;
	case AUTHORITY_INSERT:
	    fStore = STORE;
	    String strInsert = "insert";
	    id = u.lUserId;
	    xmlString = getDatasetAsVUser(u, strInsert);
	    break;
	case AUTHORITY_DELETE:
	    fStore = STORE;
	    String strDelete = "delete";
	    id = u.lUserId;
	    xmlString = "<authority version=\"1.0\" action=\"" + strDelete
	    	+ "\">\n" + "UID:" + u.lUserId + "\n" + "</authority>\n";
	    break;
	case AUTHORITY_UPDATE:
	    fStore = STORE;
	    String strUpdate = "update";
	    id = u.lUserId;
	    xmlString = getDatasetAsVUser(u, strUpdate);
	    break;
	}

	long idInStore = storageList.add(xmlString, this,
	        CATEGORY_USERDATA, fStore);
	vIdInWork.addElement(new AbstractData.IdInTheWorks(this, idInStore, id));
	return idInStore;
    }

    /**
     * Searches linearly for the pending entry whose lPId equals the storage id given by
     * StorageList.
     */
    private int indexOfIdInWork(long storageID) {
	int idInWork = 0;
	for (int i = 0; i < vIdInWork.size(); i++) {
	    if (((AbstractData.IdInTheWorks)vIdInWork.elementAt(i)).lPId == storageID) {
                idInWork = i;
		break;
	    }
	}
	return idInWork;
    }

    /**
     * Is called from the storageList if the answer from the storage arrived.
     */
    @Override
    public synchronized boolean handleStorageAnswer(long storeId, String result) {
	// A failed answer is accepted as handled only for the "username is used" message. That message
	// is saved as result info for insert to read, and the pending entry is dropped; any other
	// failure returns false and leaves the entry in place.
	if (!Util.getParam(result, "result").equalsIgnoreCase("Ok")) {
	    if (Util.getParam(result, "message").equals("username is used")) {
	        addResultInfo(storeId, Util.getParam(result, "message"));
	        vIdInWork.removeElementAt(indexOfIdInWork(storeId));
	        return true;
	    } else {
	        return false;
	    }
	}

	int idInWork = indexOfIdInWork(storeId);
	if (((AbstractData.IdInTheWorks)vIdInWork.elementAt(idInWork)).lIdAction == AUTHORITY_READALL
	        || ((AbstractData.IdInTheWorks)vIdInWork.elementAt(idInWork)).lIdAction == AUTHORITY_READ) {
	    // Refreshes the vector.
	    UserDataset dstmp;
	    // Cuts one VUSER block per pass and then continues with the rest of the result. The stop
	    // index adds 10 to cover the 9-character END:VUSER marker plus one following character, so
	    // a marker at 100 gives a block ending before 110.
	    while (true) {
	        int indexStart = result.indexOf("BEGIN:VUSER");
	        int indexStop = result.indexOf("END:VUSER") + 10;
	        if (indexStart < 0 || indexStop < 0) {
	            break;
	        }
	        String strds = result.substring(indexStart, indexStop);
	        dstmp = new UserDataset(strds, 1);
	        addElement(dstmp);
	        // Keeps the current user's name in step with the freshly loaded record.
	        if (dstmp.lUserId == CurUser.getUserId()) {
	            CurUser.setLastName(dstmp.strLastName);
	            CurUser.setFirstName(dstmp.strFirstName);
	        }
	        result = result.substring(indexStop);
	    }
	}

	// The pending entry is dropped only after all blocks have been parsed.
	vIdInWork.removeElementAt(idInWork);
	return true;
    }

    /**
     * Wraps the user's VUSER text in an authority element; the action attribute becomes insert or
     * update.
     */
    public String getDatasetAsVUser(UserDataset u, String action) {
	return "<authority version=\"1.0\" action=\"" + action + "\">\n"
                + u.getDatasetAsVUser() + "</authority>\n";
    }

    /**
     * Returns "ADMINISTRATOR (id)" for ids not found in the list, "System (0)" for id 0 when a
     * user with that id is loaded, and "Last, First (id)" for other ids.
     */
    public String getAdminString(long adminId) {
	UserDataset ud;
	if ((ud = getUserDatasetFromId(adminId)) == null) {
	    return "ADMINISTRATOR (" + adminId + ")";
	} else if (adminId == 0) {
	    return "System (" + 0 + ")";
	} else {
	    return ud.strLastName + ", " + ud.strFirstName + " (" + ud.lUserId + ")";
	}
    }

    /**
     * Column 0 changes the active flag and is sent to the server through update. Columns 1 to 3
     * change only the local object, and other columns are ignored.
     */
    public void setValueAt(Object value, int row, int col) {
	UserDataset ud = getUserDataset(row);
	switch (col) {
	case 0:
	    ud.fActive = ((Boolean)value).booleanValue();
	    update(ud);
	    break;
	case 1:
	    ud.lUserId = Long.parseLong((String)value);
	    break;
	case 2:
	    ud.strUser = (String)value;
	    break;
	case 3:
	    ud.strNote = (String)value;
	    break;
	}
    }
    
    /**
     * The names are joined with br tags inside html so that a Swing tooltip shows one name per
     * line; the array must hold at least one id.
     */
    public String getUserNamesAsTooltip(long[] aIds) {
	StringBuffer tooltip = new StringBuffer();
	
	tooltip.append("<html>");
	
	tooltip.append(getUserDatasetFromId(aIds[0]).getLastFirstName());
	for (int i = 1; i < aIds.length; i++) {
	    tooltip.append("<br>");
	    tooltip.append(getUserDatasetFromId(aIds[i]).getLastFirstName());
	}
	tooltip.append("</html>");

	return tooltip.toString();
    }
    
    @Override
    public String getName() {
        return "UserData";
    }
    
    /**
     * params[0] holds the user id as a decimal string, and only the last name is returned.
     */
    public String[] getDataset(String[] params) {
	long userId = Long.parseLong(params[0]);
	int i = 0;
	for (; i < size(); i++) {
	    if (udElementAt(i).lUserId == userId) {
	        break;
	    }
	}
	return new String[] { udElementAt(i).strLastName };
    }

    /**
     * The params are read in order: id, login name, last name, password. The insert is stored on
     * the server and waits for the answer.
     */
    public void insert(String[] params) {
	UserDataset ud = new UserDataset();
	ud.lUserId = Long.parseLong(params[0]);
	ud.strUser = params[1];
	ud.strLastName = params[2];
	ud.strPassword = params[3];
	insert(ud);
    }

    /**
     * Builds a new record from only id, login name and last name, and it replaces the whole stored
     * dataset with that id.
     */
    public void update(String[] params) {
	UserDataset ud = new UserDataset();
	ud.lUserId = Long.parseLong(params[0]);
	ud.strUser = params[1];
	ud.strLastName = params[2];
	update(ud);
    }

    public void delete(String[] params) {
	long userId = Long.parseLong(params[0]);
	int i = 0;
	for (; i < size(); i++) {
	    if (udElementAt(i).lUserId == userId) {
	        break;
	    }
	}
	delete(udElementAt(i));
    }
    
    /**
     * Reloads all users from the server.
     */
    public void readAll() {
	loadAllFromServer(STORE);
    }
    
    /**
     * Saves all local data of this element on the hard drive.
     */
    public void shutDown() {
        // Nothing is written when offline or in run mode 4.
        if (!RuntimeInfo.isOnline()
                || RuntimeInfo.getRunMode() == 4) {
            return;
        }

        logger.entering(UserData.class.getName(), "writeAllLocalData(..)");

        if (!RuntimeInfo.isOfflineData()) {
	    logger.exiting(UserData.class.getName(), "writeAllLocalData(..)",
		    "No OFFLINEMODE");
	    return;
        }

        String lf = "\n";

	try {
	    String path = RuntimeInfo.getOfflineDataDir();
	    // Any old users.xml is deleted and rewritten from scratch, so the file holds exactly the
	    // current list.
	    File localVData = new File(path + "/users.xml");
	    try {
		localVData.delete();
	    } catch (Exception ex) {
		System.out.println("Info: " + localVData.getCanonicalPath()
		        + " or deleting not found.");
	    }

	    new File(path).mkdirs(); // Makes all missing dirs in the path.
	    localVData.createNewFile();
	    BufferedOutputStream bW = new BufferedOutputStream(
		    new FileOutputStream(path + "/users.xml"));

	    // Writes the header.
	    bW.write(("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" + lf).getBytes());

	    // Writes the general part of a vDataset.
	    bW.write(("<users version=\"1.0\">" + lf).getBytes());
	    for (int i = 0; i < size(); i++) {
	        UserDataset ud = udElementAt(i);
	        bW.write(("<userdataset>" + lf).getBytes());
	        bW.write(("<userid>" + ud.getUserId() + "</userid>" + lf).getBytes());
	        bW.write(("<code>0</code>" + lf).getBytes());
	        // The login name is URL-encoded, so reserved XML characters in it cannot break the
	        // record layout that loadAllFromHd splits on.
	        bW.write(("<loginname>" + URLEncoder.encode(ud.strUser, "UTF-8") + "</loginname>" + lf).getBytes());
	        bW.write(("<adminid>" + ud.lAdminId + "</adminid>" + lf).getBytes());
	        bW.write(("<permissions>" + ud.getPermissions() + "</permissions>" + lf).getBytes());
	        bW.write(("<accessexpires>" + ud.strAccessExpires + "</accessexpires>" + lf).getBytes());
	        bW.write(("</userdataset>" + lf).getBytes());
	    }
	    bW.write(("</users>" + lf).getBytes());
	    bW.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        logger.exiting(UserData.class.getName(), "writeAllLocalData(..)");
    }     
}
