/*
 * Keeps the list of FolderDataset entries for the folder tree and syncs it with the server and an
 * offline file. sendRequest builds each request as folder XML, queues it on StorageList and
 * records it in vIdInWork. handleStorageAnswer later matches each answer by its storage id; for a
 * read-all answer it cuts out each VFOLDER block and merges it through putFolder. readAll waits
 * for that answer, optionally renumbers prev-sibling links, then reorders the list so every parent
 * precedes its subtree. readAllLocalData and writeAllLocalData load and save folder.xml, and
 * allDataRead decides whether a save happens.
 */
package com.galvavo.alphaagent._main.folder;

import com.galvavo.alphaagent.AlphaAgent;
import com.galvavo.lib.application.alphaagent.IFolderConstants;
import com.galvavo.lib.swing.ProgressDialog;
import com.galvavo.libalphasi.RuntimeInfo;
import com.galvavo.libalphasi._main.MainController;
import com.galvavo.libalphasi._main.data.AbstractData;
import com.galvavo.libalphasi._main.data.CurUser;
import com.galvavo.libalphasi._main.storage.StorageList;
import com.galvavo.libsi.xml.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Vector;
import java.util.logging.Logger;

/**
 * The overall data object for all folder data.
 */
public class FolderData extends AbstractData implements IFolderConstants
{
    private static final Logger logger = Logger.getLogger(FolderData.class.getName());

    /**
     * Queue that carries every request built here; the id it returns ties each answer back to its
     * request.
     */
    private StorageList  storage;

    /**
     * Row count from the last Ok answer that carried affectedrows; it is left unchanged when that
     * parameter is empty.
     */
    int   affectedRows = 0;
    /**
     * Cleared only after a local file load, and set again by putFolder, insertFolder and
     * deleteFolder. writeAllLocalData saves only while it is true, so a freshly loaded file is not
     * written back until something changes.
     */
    boolean allDataRead = true;

    /*--------------------------------------------------------------------*/
    public FolderData( StorageList storage )
    /*--------------------------------------------------------------------*/
    {
	super();
	this.storage = storage;
    }

    /*--------------------------------------------------------------------*/
    public FolderDataset getFolderDataset( int nImdbNr )
    /*--------------------------------------------------------------------*/
    {
	// Plain index lookup: nImdbNr is a list position, not a folder id.
	return (FolderDataset)elementAt( nImdbNr );
    }

    /*--------------------------------------------------------------------*/
    public FolderDataset getFolderDatasetWithId( long lFolderId )
    /*--------------------------------------------------------------------*/
    {
	// Linear scan by id. An unknown id throws instead of returning null, so callers never get null
	// back.
	for (int i=0; i<size(); i++)
	    if (((FolderDataset)elementAt(i)).getFolderId() == lFolderId)
		return (FolderDataset)elementAt(i);

	throw new RuntimeException( "Folder with given id not found!" );
    }

    /*--------------------------------------------------------------------*/
    private void sortChildren( FolderDataset datFolder, Vector vSortedFolder )
    /*--------------------------------------------------------------------*/
    {
	// Appends datFolder's subtree to vSortedFolder depth-first, each child directly followed by
	// its own subtree, and removes those entries from this list. Children are pulled out first; i
	// restarts at 0 after each removal because the following elements shift.
	Vector vChildFolder = new Vector();

	int i=0;
	while (i<size())
	    {
		FolderDataset folderDataset = (FolderDataset)elementAt(i);
		if (folderDataset.getParentId() == datFolder.getFolderId())
		    {
			vChildFolder.add( folderDataset );
			remove( folderDataset );
			i=0;
		    }
		else
		    i++;
	    }

	// Chains siblings by prevFolderId, starting from -1. The child whose prev equals the current
	// id is emitted, recursed into, and becomes the new current id. bOrdered records whether the
	// current pass found a match.
	i=0;
	long lPrevFolderId = -1;
	boolean bOrdered = false;
	while (vChildFolder.size()>0)
	    {
		FolderDataset folderDataset = (FolderDataset)vChildFolder.elementAt(i);
		if (folderDataset.getPrevFolderId() == lPrevFolderId)
		    {
			vSortedFolder.addElement( folderDataset );
			sortChildren( folderDataset, vSortedFolder );
			lPrevFolderId = folderDataset.getFolderId();
			vChildFolder.remove( folderDataset );
			i = 0;
			bOrdered = true;
		    }
		else
		    i++;

		// A full pass with no match means the chain is broken. The remaining children are then
		// emitted in list order, and their prevFolderId is rewritten locally to form a chain.
		// Example: A(prev -1), B(prev A), C(prev 99) gives A, B, then, after a pass without a
		// match, C with its prev set to B's id.
		if (i>=vChildFolder.size())
		    {
			if (bOrdered)
			    {
				i = 0;
				bOrdered = false;
			    }
			else
			    {
				// Nimmm den ersten Eintrag mit dem entsprechenden ParentIds
				// die alten PrevIds passen nicht mehr.
				while (vChildFolder.size()>0)
				    {
					folderDataset = (FolderDataset)vChildFolder.elementAt(0);
					folderDataset.setPrevFolderId( lPrevFolderId );
					lPrevFolderId = folderDataset.getFolderId();
					vSortedFolder.addElement( folderDataset );
					sortChildren( folderDataset, vSortedFolder );
					vChildFolder.remove( folderDataset );
				    }
				break;
			    }
		    }
	    }
    }

    /*--------------------------------------------------------------------*/
    private void sortFolders()
    /*--------------------------------------------------------------------*/
    {
	// Pulls the root entries (parentId 0) out in list order. i advances only when nothing was
	// removed, since a removal shifts the next element into slot i.
	Vector vTmpFoderForParent0 = new Vector();

	int i=0;
	while (i<size())
	    {
		FolderDataset folderDataset = (FolderDataset)elementAt(i);
		if (folderDataset.getParentId() == 0)
		    {
			vTmpFoderForParent0.add( folderDataset );
			remove( folderDataset );
		    }
		else
		    i++;
	    }

	Vector vSortedFolder = new Vector();
	// Each root is followed by its whole subtree, so parents always come before their children.
	while (vTmpFoderForParent0.size()>0)
	    {
		FolderDataset datFolder = (FolderDataset)vTmpFoderForParent0.elementAt(0);
		vSortedFolder.addElement( datFolder );
		sortChildren( datFolder, vSortedFolder );
		vTmpFoderForParent0.remove( datFolder );
	    }

	// The sorted entries are added back after any entries that no root subtree reached, such as
	// ones whose parent is missing.
	for (int j=0; j<vSortedFolder.size(); j++)
	    add((FolderDataset)vSortedFolder.elementAt(j));

	vSortedFolder.removeAllElements();
    }

    /*--------------------------------------------------------------------*/
    protected boolean readAll( boolean bSet )
    /*--------------------------------------------------------------------*/
    {
	// bWait true makes sendRequest wait through waitForResult for up to two minutes; the answer
	// itself is merged by handleStorageAnswer.
	boolean bOK = sendRequest( MODE_READALL, null, true );
	if (bOK)
	    {
		// Nach ParentId und PrevFolderId einsortieren
		if (bSet)
		    {
			// folderDataForm is this same list. vSortedFolderForm is a separate ordering used only
			// to derive new prevFolderId values; the list order itself is set later by
			// sortFolders.
			FolderData folderDataForm = this;
			Vector vSortedFolderForm = new Vector();
			for (int j=0; j<folderDataForm.size(); j++)
			    {
				FolderDataset folderDataset = (FolderDataset) folderDataForm.elementAt(j);

				// Skips entries with a smaller parentId. Within an equal parent group it moves
				// past following entries whose prevFolderId is not smaller, then inserts at the
				// resulting position.
				int i = 0;
				while (i<vSortedFolderForm.size())
				    {
					if (folderDataset.lParentId > ((FolderDataset)vSortedFolderForm.elementAt(i)).lParentId)
					    {
						i++;
					    }
					else
					    {
						// Suche die richtige Stelle innerhalb eines Parents
						while (i+1 < vSortedFolderForm.size() &&
							   folderDataset.lParentId == ((FolderDataset)vSortedFolderForm.elementAt(i+1)).lParentId &&
					           folderDataset.getPrevFolderId() <= ((FolderDataset)vSortedFolderForm.elementAt(i+1)).getPrevFolderId())
						    {
							i++;
						    }
						break;
					    }
				    }
				vSortedFolderForm.insertElementAt( folderDataset, i );
			    }

			// Sortiere prevfolder lückenlos
			for (int i=1; i<vSortedFolderForm.size(); i++)
			    {
				// Within each parent group, every entry after the first gets the preceding entry's
				// id as its prev and is sent on through updateFolder; the first entry of a group
				// keeps its value.
				if (((FolderDataset)vSortedFolderForm.elementAt(i)).getParentId() ==
					((FolderDataset)vSortedFolderForm.elementAt(i-1)).getParentId())
				    {
					((FolderDataset)vSortedFolderForm.elementAt(i)).setPrevFolderId( ((FolderDataset)vSortedFolderForm.elementAt(i-1)).getFolderId() );
					folderDataForm.updateFolder((FolderDataset)vSortedFolderForm.elementAt(i) );
				    }
			    }
			}

		// Sortiere Ordner nach ParentId, damit auch dem Server-Baum nach
		// Aufsteigend hinzugefügt werden können.
		sortFolders();
	    }

	return bOK;
    }

    /*--------------------------------------------------------------------*/
    public void insertFolder( FolderDataset folderAssociation, boolean value )
    /*--------------------------------------------------------------------*/
    {
	// NEW FOLDER INSERTED
	addElement( folderAssociation );
	// Marked as changed even when the early return below applies.
	allDataRead = true;

	// Ids below 100 are only added to the local list; no insert request is sent.
	if (folderAssociation.lFolderId < 100)
	    return;

	if (value)
	    {
		// size()-2 is the entry before the one just added, so value true needs at least one
		// earlier entry. If that entry shares the parent, its id becomes the new folder's
		// prevFolderId.
		if (((FolderDataset)elementAt(size()-2)).getParentId() == folderAssociation.getParentId())
		    folderAssociation.setPrevFolderId( ((FolderDataset)elementAt(size()-2)).getFolderId() );

		// Sent without waiting; the answer is matched later through vIdInWork.
		sendRequest( MODE_INSERT, folderAssociation, false );
	    }
    }

    /*--------------------------------------------------------------------*/
    public void updateFolder( FolderDataset pFolderDataset )
    /*--------------------------------------------------------------------*/
    {
	// Runs FolderLoadTask on a new thread for each call, so the caller returns at once and several
	// updates can run concurrently.
	Thread tFunc = new Thread( new FolderLoadTask( this, pFolderDataset ), "FolderData#updateFolder(..)" );
	tFunc.start();
    }

 	/*--------------------------------------------------------------------*/
    private void putFolder( FolderDataset folderDataset )
    /*--------------------------------------------------------------------*/
    {
	// Merges one dataset by folder id. If an existing entry with the same id has an equal or newer
	// timestamp, it wins and the incoming copy is deleted on the server with its timestamp.
	// Otherwise the old entry is removed and the new one is placed.
	int i = 0;
	while (i < size())
	    {
		FolderDataset folderDataForm = (FolderDataset)elementAt(i);
		if (folderDataForm.lFolderId == folderDataset.lFolderId)
		   {
		    // A duplicate id below 10 is replaced silently; from 10 upward the duplicate is also
		    // reported on stderr.
		    if (folderDataset.lFolderId >= 10)
			System.err.println("Info! Double folder id: " + folderDataset.lFolderId + " (" + folderDataset.strFolder + "-" + folderDataset.getTimestamp() + ")" );

		    if (folderDataForm.getTimestamp() >= folderDataset.getTimestamp())
			{
			    // Vorhandener Eintrag ist neuer: Doppelten mit Timestamp am Server löschen
			    sendRequest( MODE_DELETE_DOUBLE, folderDataset, false );
			    allDataRead = true;
			    return;
			}

		    removeElementAt( i );
		    allDataRead = true;
		    break;
		   }
		else
		    i++;
	    }

	// Placement follows prevFolderId: the entry goes right after the folder with that id, e.g.
	// prev 205 found at index 3 inserts at index 4. A prev of 0 or less, or one not in the list,
	// appends at the end.
	if (folderDataset.lPrevFolderId > 0)
	    {
		// SortPos suchen!
		int nInsertNr = -1;
		for (int k=0; k<size(); k++)
		    if (((FolderDataset)elementAt(k)).lFolderId == folderDataset.lPrevFolderId)
			{
			    nInsertNr = k + 1; // IMMER nach dem gefundenem Ordner einfügen (Als Geschwister)
			    break;
			}

		if (nInsertNr >= 0)
		    {
			insertElementAt( folderDataset, nInsertNr );
			allDataRead = true;
			return;
		    }
	    }

	addElement( folderDataset );
	allDataRead = true;
    }

    /*--------------------------------------------------------------------*/
    public void deleteFolder( FolderDataset folderDataset )
    /*--------------------------------------------------------------------*/
    {
	// Only queues the delete request; the entry is not removed from this list here.
	sendRequest( MODE_DELETE, folderDataset, false );
	allDataRead = true;
    }

    /*--------------------------------------------------------------------*/
    final synchronized boolean sendRequest( int nRequest, FolderDataset folderDataset, boolean bWait )
    /*--------------------------------------------------------------------*/
    {
	boolean   bWithAttachments = false;
	long      lSId = 0;
	long      lIdAction = 0;
	String    strRequest = "";

	// Builds the request body per mode and chooses lIdAction, which handleStorageAnswer uses to
	// recognise a read-all answer; the other modes record the folder id. Only MODE_READALL is used
	// with a null dataset, since every other case dereferences it.
	switch (nRequest)
	    {
	    case MODE_READALL:
		strRequest = "readall";
		lIdAction = MODE_READALL;
		strRequest = "<folder version=\"1.0\" action=\"" + strRequest + "\" />\n";
		break;

	    case MODE_INSERT:
		bWithAttachments = true;
		strRequest = "insert";
		lIdAction = folderDataset.lFolderId;
		strRequest = getDatasetAsVFolder( folderDataset, strRequest );
		break;

	    case MODE_UPDATE:
		bWithAttachments = true;
		strRequest = "update";
		lIdAction = folderDataset.lFolderId;
		strRequest = getDatasetAsVFolder( folderDataset, strRequest );
		break;

	    // Both delete modes share one body; the double variant adds a TIMESTAMP line carrying the
	    // dataset's timestamp.
	    case MODE_DELETE_DOUBLE: // delete with timestamp
	    case MODE_DELETE: // delete
		bWithAttachments = true;
		strRequest = "delete";
		lIdAction = folderDataset.lFolderId;
		String strAdd = "";
		if (nRequest == MODE_DELETE_DOUBLE)
		    strAdd = "TIMESTAMP:" + folderDataset.getTimestamp() + "\n";

		strRequest = "<folder version=\"1.0\" action=\"" + strRequest + "\">\n" +
			     "UID:"+ folderDataset.lFolderId + "\n" +
			     strAdd +
			     "</folder>\n";
		break;

		}

	// The pending entry is recorded under the storage id returned here. A mode that matches no
	// case still queues the empty string.
	lSId = storage.add( strRequest, this, StorageList.PRIORITY_NORMAL, bWithAttachments );
	vIdInWork.addElement( new IdInTheWorks( this, lSId, lIdAction ));

	// Without waiting, the result is always true, whatever the server later answers.
	if (!bWait)
	    return true;

	// 2 * 60 * 1000 = 120000 ms, i.e. two minutes; the outcome comes from waitForResult.
	return waitForResult( lSId, 2 * 60 * 1000 );
    }

    /*--------------------------------------------------------------------*/
    @Override
    synchronized public boolean handleStorageAnswer( long lSId, String strAnswer )
    /*--------------------------------------------------------------------*/
    {
	// A result other than Ok returns false before the pending entry is looked up, so that entry
	// stays in vIdInWork.
	if (!Util.getParam( strAnswer, "result" ).equalsIgnoreCase("Ok"))
	    return false;

	// A non-numeric affectedrows value makes parseInt throw NumberFormatException.
	String strAffectedRows = Util.getParam( strAnswer, "affectedrows" );
	if (strAffectedRows.length()>0)
	    affectedRows = Integer.parseInt( strAffectedRows );

	// INDEX suchen...
	IdInTheWorks idInWork = null;
	// Finds the pending request by storage id; an answer with no pending entry is logged and the
	// exception rethrown.
	for (int i=0; i<vIdInWork.size(); i++)
	    if (((IdInTheWorks)vIdInWork.elementAt(i)).lPId == lSId)
		{
		idInWork = (IdInTheWorks)vIdInWork.elementAt(i);
		break;
		}

	if (idInWork == null)
	    {
		RuntimeException e = new RuntimeException("Id not found!");
		logger.throwing(FolderData.class.getName(), "handleStorageAnswer(..)", e );
		throw e;
	    }

	// Standard
	if (idInWork.lIdAction == MODE_READALL)
	    {
		// Each block from BEGIN:VFOLDER to END:VFOLDER, end marker included, becomes one
		// FolderDataset merged through putFolder. The answer is then cut just after that block and
		// the search repeats.
		int nFolderStartPos = strAnswer.indexOf( "BEGIN:VFOLDER" );
		int nFolderEndPos = strAnswer.indexOf( "END:VFOLDER" ) + "END:VFOLDER".length();

		while (nFolderStartPos >= 0 && nFolderEndPos  >= 0)
		    {
			String strFolderItem = strAnswer.substring( nFolderStartPos, nFolderEndPos );
			putFolder( new FolderDataset( strFolderItem ) );
			strAnswer = strAnswer.substring( nFolderEndPos );

			nFolderStartPos = strAnswer.indexOf( "BEGIN:VFOLDER" );
			nFolderEndPos = strAnswer.indexOf( "END:VFOLDER" ) + "END:VFOLDER".length();
		    }
	    }

	// The pending entry is removed only on an Ok answer.
	vIdInWork.remove( idInWork );

	return true;
    }

    /*--------------------------------------------------------------------*/
    public String getDatasetAsVFolder( FolderDataset folderDataset, String strAction )
    /*--------------------------------------------------------------------*/
    {
	// Wraps the dataset's own VFOLDER text in a folder element that carries the action, as used
	// for insert and update.
	return "<folder version=\"1.0\" action=\"" + strAction + "\">\n" +
	       folderDataset.getDatasetAsVFolder() + "</folder>\n";
    }

    /*--------------------------------------------------------------------*/
    public void set( Object value, int nRowNr, int nColNr )
    /*--------------------------------------------------------------------*/
    {
	// Column 0 sets the id parsed from a String and column 1 the name; other columns are ignored,
	// and value must be a String.
	FolderDataset folderDataset = getFolderDataset( nRowNr );

	switch (nColNr)
	    {
	    case 0:
		folderDataset.lFolderId = Long.parseLong( (String)value );
		break;
	    case 1:
		folderDataset.strFolder = (String)value;
		break;
	    }
    }

    /*--------------------------------------------------------------------*/
    @Override
    public String getName()
    /*--------------------------------------------------------------------*/
    {
	return "FolderData";
    }

    /*--------------------------------------------------------------------*/
    public boolean readAllLocalData( ProgressDialog progressDlg )
    /*--------------------------------------------------------------------*/
    {
	logger.entering(FolderData.class.getName(), "readAllLocalData(.)");

	// Needs both the runtime offline flag and the Offline property not equal to "false"; otherwise
	// nothing is read and false is returned.
	if (!RuntimeInfo.isOfflineMode())
	    {
		logger.exiting(FolderData.class.getName(), "readAllLocalData(.)", false);
		return false;
	    }

	MainController con = MainController.getInstance();
	if (con.getAlphaAgentProperties().getProperty( "Offline", "false" ).equals("false"))
	    {
		logger.exiting(FolderData.class.getName(), "readAllLocalData(.)", false);
		return false;
	    }

	// Same per-user path that writeAllLocalData writes.
	String strFileName = AlphaAgent.getOfflineDataDir() + "/" + CurUser.getUserId() + "/folder/folder.xml";

	// Öffnen als UTF-8
	BufferedReader inBr = null;
	try
	    {
		inBr = new BufferedReader(
			    new InputStreamReader(
				    new FileInputStream( strFileName ), "UTF-8" ) );
	    }
	catch (Exception e)
	    {
		System.err.println("Info: " + e.getMessage() );
		logger.exiting(FolderData.class.getName(), "readAllLocalData(.)", "File not found: " + strFileName );
		return false;
	    }

	try
	    {
		int nProgressValue = 0;
		int nElements = 0;
		// The first line is the XML header and the second the folder element, whose number
		// attribute only scales the progress bar.
		String strBuf = inBr.readLine(); // header
		StringBuffer strLine = new StringBuffer();
		strBuf = inBr.readLine(); // "<folder version=\"1.0\" number=\.. elements>"
		if (strBuf.indexOf( "number" ) >= 0)
		    {
			nElements = Integer.parseInt( Util.getParam( strBuf, "number" ) );
		    }

		strBuf = inBr.readLine(); // "<folderdataset>"
		// Each block from <folderdataset> to </folderdataset> is joined without line breaks and
		// parsed, so the closing tags must stand alone on their lines to be recognised. A file
		// ending inside a block makes readLine return null; equals then throws, and the outer
		// catch returns false.
		while (strBuf != null && !strBuf.equals("</folder>"))
		    {
			strLine.append( strBuf );
			do
			    {
				strBuf = inBr.readLine();
				strLine.append( strBuf );
			    }
			while (!strBuf.equals("</folderdataset>"));

			try
			    {
				// A block that fails to parse is printed and skipped, and reading goes on.
				// Progress runs from 0 to 1000, e.g. 3 of 12 entries done gives 250.
				putFolder( new FolderDataset( strLine.toString(), 1.0 ) );
				nProgressValue++;
				if (progressDlg != null && nElements > 0)
				    progressDlg.setValue( nProgressValue*1000/nElements );
			    }
			catch (Exception e)
			    {
				e.printStackTrace();
			    }
			strLine.setLength( 0 );

			strBuf = inBr.readLine(); // "<folderdataset> ..."
		    }

		inBr.close();
	    }
	catch (Exception e)
	    {
		e.printStackTrace();
		logger.exiting(FolderData.class.getName(), "readAllLocalData(.)", e.getMessage() );
		return false;
	    }

	// A fresh load is not marked for saving, so writeAllLocalData skips until a later change sets
	// the flag again.
	allDataRead = false;
	logger.exiting(FolderData.class.getName(), "readAllLocalData(.)", true);
	return true;
    }

    /*--------------------------------------------------------------------*/
    public void writeAllLocalData()
    /*--------------------------------------------------------------------*/
    {
	logger.entering(FolderData.class.getName(), "writeAllLocalData(..)");

	// Offlinemode?
	MainController con = MainController.getInstance();
	// Only the Offline property is checked here, not the runtime offline flag that
	// readAllLocalData also requires.
	if (con.getAlphaAgentProperties().getProperty( "Offline", "false" ).equals("false"))
	    {
		logger.exiting(FolderData.class.getName(), "writeAllLocalData(..)", "No OFFLINEMODE");
		return;
	    }

	if (!allDataRead)
	    {
		logger.exiting(FolderData.class.getName(), "writeAllLocalData(..)", "Not all data read.");
		return;
	    }

	OutputStreamWriter outStrWr;
	String strDirTo = "";
	String strFileTo = "";
	final String NL = "\n";

	try
	    {
		strDirTo = AlphaAgent.getOfflineDataDir() + "/" + CurUser.getUserId() + "/folder";
		strFileTo = "/folder.xml";

		// Delete file...
		File destFile = new File( strDirTo + strFileTo );
		try
		    {
			// The old file is removed first and any missing folders created, then the file is
			// rewritten in full.
			destFile.delete();
		    }
		catch (Exception e)
		    {
			logger.finer("Info: " + destFile.getCanonicalPath() + " to deleting not found." );
		    }

		// Zunächst Directories anlegen
		File dirTo = new File( strDirTo );
		dirTo.mkdirs();

		outStrWr = new OutputStreamWriter(
				new FileOutputStream( strDirTo + strFileTo ),
				"UTF-8" );

		String strTmp = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" + NL;
		outStrWr.append( strTmp );

		// The layout matches what readAllLocalData expects: header, folder element with number set
		// to the entry count, then each entry's toXML between folderdataset tags, each tag on its
		// own line.
		strTmp = "<folder version=\"1.0\" number=\"" + size() + "\">" + NL;
		outStrWr.append( strTmp );

		for (int i=0; i< size(); i++)
		    {
			FolderDataset folderDataset = (FolderDataset) elementAt(i);

			String strContent = folderDataset.toXML();

			// Format [folderdataset]content[/folderdataset]
			strTmp = "<folderdataset>" + NL;
			outStrWr.append( strTmp );

			outStrWr.append( strContent );

			strTmp = "</folderdataset>" + NL;
			outStrWr.append( strTmp );
			}

		strTmp = "</folder>" + NL;
		outStrWr.append( strTmp );

		outStrWr.flush(); // ! WICHTIG
		outStrWr.close();
	    }
	catch (Exception e)
	    {
		// Write errors are only printed; a failure midway leaves a partial file or none, since the
		// old one was already deleted.
		e.printStackTrace();
	    }

	logger.exiting(FolderData.class.getName(), "writeAllLocalData(..)");
    }
}
