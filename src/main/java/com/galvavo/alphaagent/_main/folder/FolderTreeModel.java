/*
 * Keeps the folder hierarchy as a Swing tree model and mirrors each change into a FolderData
 * record list. readUserFolders fills FolderData from local storage or online, then buildTree turns
 * the flat records into FolderItem nodes under a root with id 0. Edits first change the tree nodes
 * with insertNodeInto or removeNodeFromParent. They then send a new FolderDataset to FolderData,
 * and a deletion is sent as an update with fDeleted set. Lookups walk the node tree from rootItem,
 * while id collection and flag updates scan the FolderData list. Models made by clone have no
 * FolderData, so they only serve for tree navigation.
 */
package com.galvavo.alphaagent._main.folder;

import com.galvavo.alphaagent.AlphaAgent;
import com.galvavo.alphaagent._main.MainPane;
import com.galvavo.lib.application.alphaagent.IFolderConstants;
import com.galvavo.lib.swing.ProgressDialog;
import com.galvavo.lib.util.Console;
import com.galvavo.libalphasi.RuntimeInfo;
import com.galvavo.libalphasi._main.MainController;
import com.galvavo.libalphasi._main.PluginDataset;
import com.galvavo.libalphasi._main.storage.StorageList;

import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Model aller Order. Enthält auch Datenbankzugriffe zum Lesen und Editieren von Ordnern.
 * @see DefaultTreeModel
 */
public class FolderTreeModel extends DefaultTreeModel implements IFolderConstants 
{            
	private static final Logger logger = Logger.getLogger(FolderPanel.class.getName());        
	/**
	 * This holds the flat list of folder records behind the tree. It is null in models made by
	 * clone, so any method that reaches folderData on such a model throws a NullPointerException.
	 */
	private FolderData folderData;
	/**
	 * This is the start node for getNodeFromId when no parent is given, and the parent that
	 * addFolderItem uses when it receives null.
	 */
	private FolderItem rootItem;
	/**
	 * Because this is static, one flag is shared by every instance, clones included. Each
	 * readUserFolders call resets it and overwrites it.
	 */
	private static boolean loaded = false;

	/**
	 * Privater Konstruktor, wird nur von clone erzeugt.
	 */
	private FolderTreeModel(FolderItem parent)
	{
		// The given node becomes the model root directly. clone sets rootItem and folderData
		// itself afterwards.
		super(parent);
	}
            
	/**
	 * Normaler Konstruktor
	 * @param aStorageList Liste, aus der die Ordnerdaten gelesen werden
	 */    
	public FolderTreeModel(StorageList aStorageList)
	{
		// The root is named after the "Customize.ApplicationName" property, falling back to
		// "AlphaAgent", and gets folder id 0. Records whose parent id is 0 therefore attach to it
		// in buildTree.
		super(new FolderItem(MainController.getInstance().getAlphaAgentProperties().getProperty("Customize.ApplicationName","AlphaAgent"), 0L));
		this.rootItem = (FolderItem) getRoot();
		folderData = new FolderData(aStorageList);
	}

            
	/**					
	 * Erzeugt ein FolderTreeModel-Objekt                                    								   
	 * @param paParent Rootknoten des Baums                                                            
	 * @return neuer FolderTreeModel													                      
	 */
	public FolderTreeModel clone(FolderItem paParent)                                         
	{                                                                                      
		// This overload does not override Object.clone. The new model shares the existing
		// FolderItem nodes rather than copying them.
		FolderTreeModel leRc = new FolderTreeModel(paParent);
		// With no FolderData, this model cannot read, build or persist folders. Only its tree
		// navigation works.
		leRc.folderData = null;
		leRc.rootItem = paParent;
		return leRc;
	}                                                                                      
	

// ==========================================================================================================
// Baum aus Listen in der FolderStorage erzeugen
// ==========================================================================================================
	/**
	 * Erzeugt den Baum aus den Datensätzen des Storage.
	 *                                                                                                
	 */
	private void buildTree()                                  
	{
		logger.entering(FolderTreeModel.class.getName(),"buildTree()");

        /** Parent + Child -Knoten erzeugen                                                                            */
        int leSize = folderData.size();
        // This makes a single pass in list order, and a parent is looked up among nodes already
        // inserted. A record must therefore come after its parent record. For example, [id 101
        // with parent 102, id 102 with parent 0] drops 101, because 102 is not yet in the tree
        // when 101 is processed.
        for (int i = 0; i < leSize; i++)                                                    
        {                                                                                   
            FolderDataset fd = folderData.getFolderDataset(i);                           
            // Records with ids below 100 never become nodes here.
            if (fd.lFolderId >= 100)                                                              
            {                                                                               
               // Each lookup searches the whole tree from rootItem, so building costs grows with
               // the number of nodes times the number of records.
               FolderItem parentItem = getNodeFromId(null,fd.lParentId);                      
               // The node takes its initial expanded state from the stored record.
               FolderItem childItem = new FolderItem(fd.strFolder, fd.lFolderId,fd.isExpanded());       
               // A record whose parent is not in the tree is silently left out.
               if (parentItem != null) {
                  // Appending at the end keeps siblings in the same order as the record list.
                  insertNodeInto(childItem, parentItem, parentItem.getChildCount());
               }
            }                                                                               
        }                                                                                   
                                                                                         
        logger.exiting(FolderTreeModel.class.getName(),"buildTree()");                                   
	}


// ==========================================================================================================
// Ordner von der Datenbank lesen
// ==========================================================================================================
    /**                                                                                                      
     * Liest alle Ordner.					                                                                  
     *                                                                                                      
	 * @param paProgressDialog ProgressDialog für den Lesevorgang.
	 * @param paForceRead wird an das Online-Lesen weitergegeben.                        
     * @return boolean true = alles ok                                                                       
     */
	public boolean readUserFolders(ProgressDialog paProgressDialog, boolean paForceRead)  
	{                                                                                    
     logger.entering(FolderTreeModel.class.getName(), "readUserFolders(..)");
		// The shared flag starts false, so a failed local read falls through to the online read.
		loaded = false;
		// Local data is tried only outside run mode 4, and only when RuntimeInfo reports offline
		// data.
		if (AlphaAgent.getRunMode() != 4 && RuntimeInfo.isOfflineData()) {
			loaded = folderData.readAllLocalData(paProgressDialog);
		}
		// This is reached when the local read was skipped or returned false.
		if (!loaded) { 
			loaded = readAll(paProgressDialog, paForceRead);
		}
		// The tree is built from whatever FolderData now holds, even when both reads failed, and
		// the result is returned separately.
		buildTree();                                                                                                  
     logger.exiting(FolderTreeModel.class.getName(), "readUserFolders(..)", Boolean.valueOf(loaded));
	   return loaded;                                                                                                     
	}
	
	
	/**
	 * Liest alle Ordner online in den Speicher. 
	 * @param paProgressDialog ProgressDialog für den Lesevorgang.
	 * @param paForceRead wird an FolderData.readAll weitergegeben.
	 * @return true, wenn alles ok ist.
	 */
	private boolean readAll (ProgressDialog paProgressDialog, boolean paForceRead) {
		boolean leRc = false;
		logger.entering(FolderTreeModel.class.getName(), "readUserFolders(.)");
		// In offline mode nothing is read and success is reported, so the tree is built from what
		// FolderData already contains.
		if (AlphaAgent.isOfflineMode()) 
		{
			logger.exiting(FolderTreeModel.class.getName(), "readUserFolders(.)", "Offline mode");
			leRc = true;
		} else {
			// paForceRead is passed through unchanged. The exit log records the result together
			// with the number of records now held.
			leRc = folderData.readAll(paForceRead);
			logger.exiting(FolderTreeModel.class.getName(), "readUserFolders(.)", leRc + " (" +  folderData.size() + ")");
		}
		return leRc;
	}


// ==========================================================================================================
// Öffnen, schließen
// ==========================================================================================================
   
   
	/**                    
	*  Ermittelt die Ids aller Folder, die unter der Folder mit der angegebenen Id stehen.
	*  @return Anzahl der gefundenen Unterordner
	*/
	private int collectSubFolderIds(long paFolderId, Vector paVector)
	{
		// This searches depth-first over the record list and rescans the full list at each level.
		// Each child's id is added before the ids of its own descendants. For example, if 200 has
		// children 201 and 202 and 201 has child 203, the vector gets [201, 203, 202] and the
		// method returns 3.
		int leRc = 0;
		int leSize = folderData.size();
                                                                         
		for (int i = 0; i < leSize; i++)                                            
		{                                                                           
			FolderDataset fd = folderData.getFolderDataset(i);                   
			if (fd.lParentId == paFolderId)                                               
			{                                                                       
				leRc++;
				paVector.add(new Long(fd.lFolderId));                                              
				// The recursive count is added to the direct-child count, so the return value
				// equals the number of ids appended to paVector.
				leRc += collectSubFolderIds(fd.lFolderId, paVector);                            
			} 
		}
      return leRc;
	}
  	  
	/**
	 * This returns the ids of all descendants of paFolderId, in depth-first order, taken from the
	 * record list rather than the node tree. The folder itself is not included, and a folder with
	 * no children gives an empty array.
	 */
	public long[] getSubFolderIds(long paFolderId) {                                                   
	    Vector leFolderIds = new Vector(100);                    
		int leSize = collectSubFolderIds(paFolderId, leFolderIds);
		int i = 0;                                                                          
		// The array length is the count returned by collectSubFolderIds, which matches the number
		// of vector entries.
		long[] fa = new long[leSize];                                                   
		for (int i1 = 0; i1 < leSize; i1++) 
			fa[i++] = ((Long) leFolderIds.elementAt(i1)).longValue();
		return fa;                                                                      
	}                                                                                   
                                                                                          
            
//   ==========================================================================================================
//   --- Öffnen und schließen updaten
//   ==========================================================================================================
                                                                                               
	/**                                                                                           
	*  Setzt den opened-Flag des Datensatzes für den gefundenen Ordner in FolderData               
	*  @param paFolderItem zu setzender Ordner
	*/                                                                                            
	public void updateFolderExpandedFlag(FolderItem paFolderItem) {                                   

		FolderDataset fd;                                                                          
		// This scans the record list for the first record with the item's id. If no record has
		// that id, the method returns without changing or sending anything.
		for (int i = 0; i < folderData.size(); i++)                                                                   
			if (folderData.getFolderDataset(i).lFolderId == paFolderItem.getFolderId())                    
			{                                                                                         
				fd = folderData.getFolderDataset(i);                                     
				// The record's expanded flag is copied from the tree node, and the changed record
				// is then sent back through FolderData.
				fd.setExpanded(paFolderItem.isExpanded());                                                        
				folderData.updateFolder(fd);                                                   
				return;                                                                               
			}                                                                                         
	}          
	
// ==========================================================================================================
// Ordner löschen
// ==========================================================================================================
    
    
   public void updateFolder(FolderDataset paFd) {                     
		// This passes the record straight to FolderData without touching the tree nodes.
		folderData.updateFolder(paFd);
   }    
   

    /**                                                                                              
     * Löscht alle Unterordner in der Datenbank.   
     * @param paId Id des Ordners, dessen Unterordner gelöscht werden.     
     */
	public void removeAllChilds(long paId) {
		// The id must exist in the tree. If it does not, getNodeFromId returns null and the next
		// line throws a NullPointerException.
		FolderItem fi = getNodeFromId(null,paId);
		// This counts down because each deleteFolder call removes that child from fi, shifting the
		// indices of later children. The folder itself stays.
		for (int i = fi.getChildCount() - 1; i >= 0; i--) deleteFolder((FolderItem) fi.getChildAt(i));
	}
   
    
   /**                                                                                           
    * Löscht einen Ordner aus der Datenbank.   
    * @param paFi der zu löschende Ordner.                                                
    */  
   public void deleteFolder(FolderItem paFi) {
   	// Children are deleted first, deepest levels before their parents, so each descendant gets its
   	// own deletion record. The loop counts down for the same index-shifting reason as in
   	// removeAllChilds.
   	for (int i = paFi.getChildCount() - 1; i >= 0; i--) deleteFolder ((FolderItem) paFi.getChildAt(i));
		// The record is built from the node's fields while the node is still attached, before
		// removeNodeFromParent detaches it. It is a new FolderDataset, not the one stored in
		// FolderData.
		FolderDataset fd = new FolderDataset(paFi.getFolderId(), paFi.getText(), paFi.getParentId());                                 
		removeNodeFromParent(paFi);                                                                    
    	// The deletion reaches FolderData as an update whose record has fDeleted set.
    	fd.fDeleted = true;
		folderData.updateFolder(fd);                                                      
   }

                                                         
//   ==========================================================================================================
//   --- Ordner in Trashcan verschieben
//   ==========================================================================================================
                                                                                                
	/**                                                                                            
	*  Verschiebt einen Ordner in den Papierkorb (Ordner mit der Id 14)                
	*  @param paSource zu verschiebender Ordner
	*  @return immer true
	*/                                                                                           
	public boolean moveFolderItemToTrash(FolderItem paSource  )                                    
	{                                                                                            
		// The node keeps its subtree and is reattached under the folder with id 14 as its last
		// child. If id 14 is not in the tree, fi is null and the insert throws a
		// NullPointerException.
		removeNodeFromParent(paSource);      
		FolderItem fi = getNodeFromId(null, 14);
		insertNodeInto(paSource, fi, fi.getChildCount());
                                                                                         
		// The stored record carries only id, text and parent id. The parent id is then forced to
		// 14 whatever getParentId returned.
		FolderDataset fd = new FolderDataset(paSource.getFolderId(),
		              								 paSource.getText(), paSource.getParentId());                             
    	fd.lParentId = 14;
		folderData.updateFolder(fd);
		return true;                                                                             
	}                                                                                             
                                                                                               
   
//   ==========================================================================================================
//   --- Ordner hinzufügen
//   ==========================================================================================================


	/**                                                                                             
	*  Fügt einen Ordner in FolderTreeModel und FolderData ein.                                     
	*  @param paParent Vaterordner, null = Rootknoten                                                               
	*  @param paChild einzufügender Ordner                                                            
	*  @param paDragDrop Modus: Drag/Drop ? || PreView ?                                            
	*  @return boolean Einfügen erfolgreich?                                                       
	*/                                                                                             
	public boolean addFolderItem(FolderItem paParent, FolderItem paChild, boolean paDragDrop)    
	{                                                                                              
		logger.entering(FolderTreeModel.class.getName(),"addFolderItem(..)", paChild.getText());                                   
		System.out.println("[FolderTreeModel] Parent: " + paParent + "     Child: " + paChild);
		// With a null parent, the child is placed among the root's children by plugin position. It
		// goes before the first existing child whose plugin position is greater. For example, with
		// root children at positions 1, 3 and 5 and a new child at 4, pos becomes 2. Children
		// without a PluginDataset are skipped in this comparison. A new child without one, or with
		// the largest position, is appended at the end.
		int pos = -1;                                                                                 
		if(paParent == null) {                                                                      
			paParent = rootItem;                                                                      
			PluginDataset npd;
			pos = paParent.getChildCount();
			if ((npd = MainPane.getPluginDataset(paChild.getText())) != null) {
				int x = npd.getPos();                                                                     
				for(int n = 0; n < paParent.getChildCount(); n++){
					FolderItem item = (FolderItem) paParent.getChildAt(n);
					String s = item.getText();
					PluginDataset pd;
					if ((pd = MainPane.getPluginDataset(s)) != null) {
						if (x < pd.getPos()) {                                                                
							pos = n;                                                                              
							break;                                                                                
						}                                                                                     
					}                                                                                         
				}                                                                                             
				if(pos < 0 ) pos = paParent.getChildCount();
			}                                                                                            
		} else pos = paParent.getChildCount();                                                                
		                                                                                              
		// This is the id of the sibling just before the insert position, or -1 when the child
		// becomes the first child. FolderData receives it as the previous folder id so the stored
		// order can follow the tree order.
		long leRefId = -1;                                                                            
		if (pos > 0) {                                                                               
			FolderItem fi = (FolderItem) paParent.getChildAt(pos - 1);                 
			leRefId = fi.getFolderId();                                                                    
		}                                                                                             
		insertNodeInto(paChild, paParent, pos);                                     
		                                                                                              
		// The parent id defaults to 0, the root's id, when the child has no parent after
		// insertion.
		long parentId = 0;                                                                            
		if( paChild.getParent() != null )                                                          
			parentId = paChild.getParentId();                                                          
		FolderDataset fd = new FolderDataset(paChild.getFolderId(),                             
													    paChild.getText(), parentId);                          
		fd.setPrevFolderId(leRefId);                                                                 
		// paDragDrop is passed to FolderData unchanged, and the tree node is already inserted
		// before FolderData is called.
		folderData.insertFolder(fd, paDragDrop);                                                      
   
		logger.exiting(FolderTreeModel.class.getName(),"addFolderItem(..)", "true");                                     
		// The method always returns true. It has no failure path of its own.
		return true;                                                                               
	}                                                                                            


    /**
     * ermittelt die Anzahl der Kinder eines Ordners rekursiv
     * @param paItem Ordner, dessen Kinder ermittelt werden sollen
     * @return Anzahl der Kinder
     */
	public int getNumChilds(FolderItem paItem) {
		// This counts all descendants, excluding paItem itself. For example, an item with two
		// children, one of which has three children, gives 2 + 3 = 5.
		int leRc = paItem.getChildCount();
		for (int i = 0; i < paItem.getChildCount(); i++) {
			leRc += getNumChilds((FolderItem) paItem.getChildAt(i));
		}
		return leRc;
	}


    /**
     * Sucht einen Knoten im Baum
     * @param paParentItem Parent, bei dem man mit der Suche beginnt
     * @param paId Id des zu suchenden Knotens
     * @return Gefundener Knoten oder null
     */	
	public FolderItem getNodeFromId(FolderItem paParentItem, long paId) {
		// The search is depth-first from the given node, or from rootItem when none is given, and
		// returns the first node whose id matches. It returns null when no node in that subtree
		// has the id.
		if (paParentItem == null) paParentItem = rootItem;
		if (paParentItem.getFolderId() == paId) return paParentItem;
		else {
			for (int i = 0; i < paParentItem.getChildCount(); i++) {
				FolderItem item = (FolderItem) paParentItem.getChildAt(i);
				// Every child visited during the search is printed through Console, so large trees
				// produce one line per node checked.
				Console.println("Child[" + i + "]:" + item.getText());
				FolderItem result = getNodeFromId(item, paId);
				if (result != null) return  result;
			}
			if (paParentItem.getFolderId() == paId) return paParentItem;
			else return null;
		}
	}
	
	
	/**
	 * This matches nodes by the string form of their TreePath, such as "[Root, Mail, Inbox]",
	 * built from each node's toString. Cutting the closing "]" and adding "," tests whether paPath
	 * lies further below this node. In that case the search descends into it and restarts at its
	 * first child, never returning to the earlier level. For example, "[Root, Mail]" gives the
	 * prefix "[Root, Mail,", so the search descends into Mail and then returns Inbox on the exact
	 * match.
	 */
	private FolderItem findNodeInPath(TreeNode paParent, String paPath) {
		int pos = 0;
		while (pos < paParent.getChildCount()){
			FolderItem fi = (FolderItem) paParent.getChildAt(pos);
			TreePath tp = new TreePath(getPathToRoot(fi));
			int s = tp.toString().length();
			if (paPath.startsWith(tp.toString().substring(0, s-1) + ",") || tp.toString().equals(paPath)) {
				if (tp.toString().equals(paPath))  
					return fi;
				else {
					paParent = fi;
					pos = 0;
				}
			} else pos++;
		}
		// This is reached when no child at the current level matches or leads further down the
		// path.
		return null;
	}

	public FolderItem getNodeFromPath(TreePath paPath){
		// Only descendants of the root are compared. A path that names just the root, such as
		// "[Root]", therefore returns null.
		return findNodeInPath((TreeNode) getRoot(), paPath.toString());
	}

	/**
	 * Erzeugt aus der folderId ein Dataset
	 * @param paFolderId folderId, für die das Dataset erzeugen werden soll
	 * @return Dataset oder null
	 */
	public FolderDataset getFolderDatasetWithId(long paFolderId) {
		// The record comes from FolderData's list, not from the tree nodes.
		return folderData.getFolderDatasetWithId(paFolderId);
	}
	
	/**
	 * Schreibt alle Folder in ein lokales Speichermedium
	 */
	public void writeAllLocalData() {
		// This writes FolderData's records to local storage.
		folderData.writeAllLocalData();
	}


}
