/*
 * Shows the folder hierarchy as a single-selection Swing tree in a scrollable, splittable panel,
 * backed by a FolderTreeModel built from the controller's storage list. The panel listens to its
 * own tree's expand and collapse events and writes each folder's expanded flag back through the
 * model. expandTree replays the stored flags onto the tree with that listening switched off.
 * Sibling order is kept as a chain in which each folder dataset stores the id of the folder before
 * it; the move methods rewrite that chain and the tree nodes together.
 */
package com.galvavo.alphaagent._main.folder;

import com.galvavo.alphaagent.AlphaAgent;
import com.galvavo.alphaagent._main.MainPane;
import com.galvavo.lib.application.alphaagent.IFolderConstants;
import com.galvavo.lib.awt.Resizeable;
import com.galvavo.libalphasi.IAlphaConstants;
import com.galvavo.libalphasi.IPropertyCSPConstants;
import com.galvavo.libalphasi._main.MainController;
import com.galvavo.libalphasi._main.data.PropertyData;
import com.galvavo.swidof.core.ui.docking.SplitableFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.Enumeration;
import java.util.logging.Logger;

import javax.swing.JScrollPane;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class FolderPanel extends SplitableFrame implements IFolderConstants,
		Resizeable, IAlphaConstants, IPropertyCSPConstants,
		TreeExpansionListener {

	private static final Logger logger = Logger.getLogger(FolderPanel.class
			.getName());

	public static boolean EXPANDED = true;
	public static boolean NOTEXPANDED = false;

	private FolderTree folderTree;
	private DefaultTreeModel treeModel;
	private PropertyData propertyData;
	private JScrollPane scrollPane;
	private MainPane mainPane;
	/**
	 * Default size used by getPreferredSize until saveSize records the real one.
	 */
	private int savedWidth = 180;
	private int savedHeight = 180;
	/**
	 * Starts false, so expansion events are ignored until expandTree has run once.
	 */
	private boolean expansionListening = false;

	public FolderPanel(MainPane mainPane) {

		setLayout(new BorderLayout());
		this.mainPane = mainPane;
		setBackground(Color.white);

		treeModel = new FolderTreeModel(MainController.getInstance()
				.getStorageList());
		folderTree = new FolderTree(treeModel, mainPane);
		folderTree.setCellRenderer(new FolderTreeCellRenderer());
		// A row height of zero or less makes JTree ask the cell renderer for each row's height.
		folderTree.setRowHeight(0);
		folderTree.getSelectionModel().setSelectionMode(
				TreeSelectionModel.SINGLE_TREE_SELECTION);
		folderTree.addTreeExpansionListener(this);

		scrollPane = new JScrollPane(folderTree);
		scrollPane.setBorder(null);
		add(scrollPane, BorderLayout.CENTER);

		propertyData = PropertyData.getInstance();

	}

	/**
	 * Applies each non-leaf child's stored expanded flag to the tree, recursing into the subtree.
	 * The first pass recurses into every non-leaf child. The second pass recurses only into
	 * expanded ones. Each recursive call repeats both passes for its own level.
	 */
	private void restoreExpansion(TreeNode parent) {

		for (int i = 0; i < 2; i++) {
			for (int x = 0; x < parent.getChildCount(); x++) {
				FolderItem item = (FolderItem) parent.getChildAt(x);
				if (!item.isLeaf()) {
					TreePath path = new TreePath(
							((DefaultTreeModel) folderTree.getModel())
									.getPathToRoot(item));

					if (item.isExpanded())
						folderTree.expandPath(path);
					else {
						folderTree.collapsePath(path);
						if (i == 1)
							continue;
					}
					restoreExpansion(item);
				}
			}
		}
	}

	/**
	 * Listening is off while flags are replayed; otherwise each expandPath or collapsePath would
	 * call back into treeExpanded or treeCollapsed and write the flags again.
	 */
	public void expandTree() {

		expansionListening = false;
		restoreExpansion((TreeNode) folderTree.getModel().getRoot());
		expansionListening = true;
	}

	public Dimension getPreferredSize() {

		// Only the width is remembered; the height of 1200 is a fixed request that the surrounding
		// layout may shrink.
		return new Dimension(savedWidth, 1200);
	}

	// Resizeable
	public void saveSize() {

		// Skips the property writes when neither dimension changed since the last save.
		if (getWidth() == savedWidth && getHeight() == savedHeight)
			return;

		savedWidth = getWidth();
		propertyData.setPropertyInt("main", "FolderPanelWidth", savedWidth);

		savedHeight = getHeight();
		propertyData.setPropertyInt("main", "FolderPanelHeight", savedHeight);
	}

	public FolderTree getFolderTree() {

		return folderTree;
	}

	public FolderItem getNodeFromId(FolderItem childItem, long folderId) {

		return ((FolderTreeModel) folderTree.getModel()).getNodeFromId(
				childItem, folderId);
	}

	/**
	 * The model reports success. A non-null listener is registered on the tree on every call, so
	 * passing the same one twice registers it twice.
	 */
	public boolean addFolderItem(FolderItem parent, FolderItem child,
			boolean sorted, TreeSelectionListener treeSelectionListener,
			boolean addToModel) {

		boolean retVal = ((FolderTreeModel) folderTree.getModel())
				.addFolderItem(parent, child, addToModel);

		if (treeSelectionListener != null)
			folderTree.addTreeSelectionListener(treeSelectionListener);

		return retVal;
	}

	public boolean removeFolderItemFromParent(FolderItem child) {

		((DefaultTreeModel) folderTree.getModel()).removeNodeFromParent(child);
		return true;
	}

	public boolean renameFolderItem(FolderItem item) {

		item = getNodeFromId(null, item.getFolderId());

		return true;
	}

	/**
	 * selectFolderNode
	 * <p>
	 * 
	 * @param text
	 *            der zu selektierende Text
	 * 
	 */
	public void selectFolderNode(String text) {

		logger.entering(FolderPanel.class.getName(),
				"selectFolderNode(.)");

		// get tree model
		DefaultTreeModel model = (DefaultTreeModel) getFolderTree().getModel();

		// get the root node from model
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) model.getRoot();
		if (node == null) {
			logger
					.exiting(FolderPanel.class.getName(),
							"selectFolderNode(.)",
							"'root == null'");
			return;
		}

		// iterate all nodes to find the node corresponding to text
		TreePath treePath = null;
		FolderItem item = null;
		// A breadth-first search makes the shallowest node with matching text win when texts
		// repeat. Every node's user object must be a FolderItem, and a null text throws on the
		// first comparison.
		Enumeration enumNodes = node.breadthFirstEnumeration();
		while (enumNodes.hasMoreElements()) {

			// get the current node
			node = (DefaultMutableTreeNode) enumNodes.nextElement();

			// get the content of the current node and its text to check for
			// the node to select.
			item = (FolderItem) node.getUserObject();
			if (text.equals(item.getText())) {

				// create the tree path to the node to select
				treePath = new TreePath((model.getPathToRoot(node)));
				break;
			}
		}
		// the node to select was not found in the tree
		if (treePath == null) {
			// return
			logger
					.exiting(FolderPanel.class.getName(),
							"selectFolderNode(.)",
							"'treePath == null'");
			return;
		}
		// set the selection to the tree path found
		getFolderTree().setSelectionPath(treePath);

		logger.exiting(FolderPanel.class.getName(),
				"selectFolderNode(.)");
	}

	public long[] getAllFolderIds(long folderId) {
		// Any id other than 1 prints an error and returns null, so callers must check for null.
		if (folderId != 1) {
			System.err.println("FolderPanel.getAllFolderIds(..): "
					+ "Error in parent-id!");
			return null;
		}
		long[] allIds = { 11, 16 };

		return allIds;
	}

	public void treeExpanded(TreeExpansionEvent e) {

		if (!expansionListening)
			return;

		FolderItem item = ((FolderTreeModel) treeModel).getNodeFromPath(e
				.getPath());

		// The model is updated only when the flag actually changes, so repeated events cause no
		// extra writes.
		if (item != null && !item.isExpanded()) {
			item.setExpanded(true);
			((FolderTreeModel) treeModel).updateFolderExpandedFlag(item);
		}
	}

	public void treeCollapsed(TreeExpansionEvent e) {

		if (!expansionListening)
			return;

		FolderItem item = ((FolderTreeModel) treeModel).getNodeFromPath(e
				.getPath());
		// Mirrors treeExpanded: it clears the flag and persists it only if it was set.
		if (item != null && item.isExpanded()) {
			item.setExpanded(false);
			((FolderTreeModel) treeModel).updateFolderExpandedFlag(item);
		}
	}

	public int getScrollingOffset() {

		// The vertical pixel offset of the visible area within the tree.
		return scrollPane.getViewport().getViewPosition().y;
	}

	public void moveFolderUp(FolderItem folderItem) {

		// Get parent
		MutableTreeNode parent = (MutableTreeNode) folderItem.getParent();

		// Get folder above
		FolderTreeModel treeModel = (FolderTreeModel) mainPane.getFolderTree()
				.getModel();
		FolderDataset folder;
		FolderItem folderAbove = null;

		// The folder above is the sibling whose id equals this folder's prevFolderId. A first
		// folder matches no sibling and is left in place.
		folder = treeModel.getFolderDatasetWithId(folderItem.getFolderId());

		for (Enumeration enumNodes = parent.children(); enumNodes
				.hasMoreElements();) {
			FolderItem item = (FolderItem) enumNodes.nextElement();
			FolderDataset tempFolder = treeModel.getFolderDatasetWithId(item
					.getFolderId());

			if (tempFolder.getFolderId() == folder.getPrevFolderId()) {
				folderAbove = item;
				break;
			}
		}

		// No folder above: nothing to move.
		if (folderAbove == null)
			return;

		// Get the corresponding folders
		FolderDataset folder1 = ((FolderTreeModel) mainPane.getFolderTree()
				.getModel()).getFolderDatasetWithId(folderItem.getFolderId());
		FolderDataset folder2 = ((FolderTreeModel) mainPane.getFolderTree()
				.getModel()).getFolderDatasetWithId(folderAbove.getFolderId());

		// Swap prevNumber
		folder1.setPrevFolderId(folder2.getPrevFolderId());
		folder2.setPrevFolderId(folder1.getFolderId());

		((FolderTreeModel) mainPane.getFolderTree().getModel())
				.updateFolder(folder1);
		((FolderTreeModel) mainPane.getFolderTree().getModel())
				.updateFolder(folder2);

		// Swap in treeModel
		parent = (MutableTreeNode) folderItem.getParent();
		// The index is read before removal, so reinserting at index - 1 puts the node just before
		// its old upper neighbour. This relies on the tree order matching the prevFolderId chain.
		int index = (parent).getIndex(folderItem);

		((FolderTreeModel) mainPane.getFolderTree().getModel())
				.removeNodeFromParent(folderItem);
		((FolderTreeModel) mainPane.getFolderTree().getModel())
				.insertNodeInto(folderItem, parent, index - 1);

		// Repairs the folder that followed folder1, here C, so its prev becomes A and the chain
		// reads B, A, C. Folder2 is excluded because it now also points at folder1.
		for (Enumeration enumNodes = parent.children(); enumNodes
				.hasMoreElements();) {
			FolderItem item = (FolderItem) enumNodes.nextElement();
			FolderDataset tempFolder = ((FolderTreeModel) mainPane
					.getFolderTree().getModel()).getFolderDatasetWithId(item
					.getFolderId());

			if (tempFolder.getPrevFolderId() == folder1.getFolderId()
					&& tempFolder.getFolderId() != folder2.getFolderId()) {
				tempFolder.setPrevFolderId(folder2.getFolderId());
				((FolderTreeModel) mainPane.getFolderTree().getModel())
						.updateFolder(tempFolder);
				break;
			}
		}

	}

	/**
	 * Moving a folder down is done by moving its follower up, which is the sibling whose
	 * prevFolderId is this folder's id. Nothing happens when no follower exists.
	 */
	public void moveFolderDown(FolderItem folderItem) {

		// Get parent
		MutableTreeNode parent = (MutableTreeNode) folderItem.getParent();
		FolderTreeModel treeModel = (FolderTreeModel) mainPane.getFolderTree()
				.getModel();
		FolderDataset folder;

		for (Enumeration enumNodes = parent.children(); enumNodes
				.hasMoreElements();) {
			FolderItem item = (FolderItem) enumNodes.nextElement();

			folder = treeModel.getFolderDatasetWithId(item.getFolderId());

			if (folder.getPrevFolderId() == folderItem.getFolderId()) {
				moveFolderUp(item);
				break;
			}
		}
	}

	public void shutdown() {

		// Writing is skipped when offline or when the run mode is 4.
		if (!AlphaAgent.isOnline() || AlphaAgent.getRunMode() == 4)
			return;

		logger.entering(FolderPanel.class.getName(),
				"writeLocalData()");
		long currentTime = System.currentTimeMillis();

		// Write all unsaved data
		FolderTreeModel folderTreeModel = (FolderTreeModel) mainPane
				.getFolderTree().getModel();
		folderTreeModel.writeAllLocalData();

		// The elapsed time in milliseconds is logged.
		long timeElapsed = System.currentTimeMillis() - currentTime;
		logger
				.exiting(FolderPanel.class.getName(),
						"Time to write data: "
								+ timeElapsed);
	}

}
