/*
 * Builds and handles the right-click menu for one folder node in the main pane's folder tree. The
 * constructor assembles the entry labels and a parallel flag array, and appends two entries when
 * the node's text is "Gelöschte Objekte". It hands both arrays and the node to ContextMenu,
 * passing itself as the listener. actionPerformedContextMenu then matches the chosen action
 * command against the same label strings and calls the matching MainPane operation, so a label
 * changed in one place must be changed in the other.
 */
package com.galvavo.alphaagent._main.folder;

import com.galvavo.alphaagent._main.MainPane;
import com.galvavo.lib.application.alphaagent.IFolderConstants;
import com.galvavo.lib.swing.ContextMenu;
import com.galvavo.lib.swing.event.IContextMenuListener;

import java.awt.event.ActionEvent;
import java.lang.reflect.Array;

import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * The context menu for a folder in the folder panel of the MainPane.
 */
public class FolderContextMenu extends JPopupMenu
					              implements IFolderConstants, IContextMenuListener
{
    /**
     * Node the menu was opened on. Most actions work on this field rather than on dataRow, and
     * each use casts it to FolderItem, so it must be one.
     */
    private DefaultMutableTreeNode treeNode;
    private MainPane mainPane;
	/*--------------------------------------------------------------------*/
	public FolderContextMenu(MainPane mainPane,
			                int x, int y, DefaultMutableTreeNode treeNode)
	/*--------------------------------------------------------------------*/
	{
		this.mainPane = mainPane;
                this.treeNode = treeNode;

		String[] sNames = new String[]
			           {"Inhalt als gelesen markieren",       //  0
						"-",                                  //  1
						"Neuer Ordner...",                    //  2
						"Umbenennen...",                      //  3
						"Löschen...",                         //  4
                        "-",                                       //  5
						"Eins hoch",                          //  6
						"Eins runter"};                       //  7
		// Labels are compared as exact strings, so only a node whose text is exactly this gets the
		// extra emptying entry.
		if (((FolderItem)treeNode).getText().equals("Gelöschte Objekte"))
		{
		    // 2 Items müssen angehängt werden
		    String[] sNewNames = (String[])Array.newInstance( sNames.getClass().getComponentType(), Array.getLength( sNames ) + 2 );

		    System.arraycopy( sNames, 0, sNewNames, 0, Array.getLength( sNames ) );
		    sNames = sNewNames;
		    sNames[8] = "-";
		    sNames[9] = "Ordner gelöschte Objekte leeren...";
		}

		// One flag per possible entry, ten in all, so the two appended entries are covered. Only
		// slot 1 varies, being true only when the node has no children.
		boolean[] bInit = new boolean[]
			          {true,      //  0
					   treeNode.getChildCount() == 0,        //  1
					   true,      //  2
					   true,      //  3
					   true,      //  4
					   true,      //  5
					   true,      //  6
					   true,      //  7
					   true,      //  8
					   true};     //  9

		Object[] objects = new Object[] { treeNode };
		// Display is left to ContextMenu on the folder panel at x, y, with the node as the single
		// data object and this instance as the listener.
		new ContextMenu(mainPane.folderPanel, sNames, bInit, x, y, objects, this);
	}

	/*--------------------------------------------------------------------*/
	@Override
	public void actionPerformedContextMenu(ActionEvent e, Object[] dataRow)
	/*--------------------------------------------------------------------*/
	{
	    // Each element of dataRow runs through all the label checks; the move actions use that
	    // element, while the others use the treeNode field.
	    for (Object oFolderItem: dataRow)
		{
		    if (e.getActionCommand().equals("Inhalt als gelesen markieren"))
			mainPane.markAllToRead( ((FolderItem)treeNode).getFolderId() );

		    if (e.getActionCommand().equals("Neuer Ordner..."))
			{
			    // The result is read right after setVisible returns; only RES_OK adds a new
			    // FolderItem, named from the dialog, as a child of this node.
			    FolderDlg folderDlg = new FolderDlg(mainPane, (FolderItem)treeNode, FolderDlg.MODE_NEW);
			    folderDlg.setVisible(true);
			    if (folderDlg.getResult() == FolderDlg.RES_OK)
				{
				    FolderItem newFolderItem = new FolderItem( folderDlg.getFolderName() );
				    mainPane.addFolderItem((FolderItem)treeNode, newFolderItem, false, null, true);
				}
			}

		    if (e.getActionCommand().equals("Umbenennen..."))
			{
			    FolderDlg folderDlg = new FolderDlg(mainPane, (FolderItem)treeNode, FolderDlg.MODE_RENAME);
			    folderDlg.setVisible(true);
			    // The node's text is set before renameFolderItem is called, so MainPane already
			    // sees the new name.
			    if (folderDlg.getResult() == FolderDlg.RES_OK)
				{
				    ((FolderItem)treeNode).setText( folderDlg.getFolderName() );
				    mainPane.renameFolderItem( (FolderItem)treeNode );
				}
			}

		    if (e.getActionCommand().equals("Löschen..."))
			{
			    String sUserInfo = "";
			    // Reads the parent's id, so the node needs a FolderItem parent; parent id 14 adds
			    // 'unwiderruflich ' to the question.
			    long lFolderId = ((FolderItem)treeNode.getParent()).getFolderId();
			    if (lFolderId==14)  // Gelöschte Objekte
				sUserInfo = "unwiderruflich ";

			    // Only a Yes answer removes the folder; No or closing the dialog leaves it
			    // untouched.
			    if (JOptionPane.showConfirmDialog(mainPane,
								  new StringBuilder( "Den Ordner '" ).append( ((FolderItem)treeNode).getText() ).append( "' mit seinem gesamten Inhalt " )
                          .append( sUserInfo ).append( "löschen?" ).toString(),
								  "Achtung!",
								  JOptionPane.YES_NO_OPTION
								  ) == JOptionPane.YES_OPTION)
				mainPane.removeFolderItem( (FolderItem)treeNode );
			}

		    // Empties the folder with id 14, the same id the delete branch tests, whichever node
		    // was clicked.
		    if (e.getActionCommand().equals("Ordner gelöschte Objekte leeren..."))
			mainPane.removeFolderContent( 14 );

		    if (e.getActionCommand().equals("Eins hoch"))
			mainPane.getFolderPanel().moveFolderUp((FolderItem)oFolderItem);
		    if (e.getActionCommand().equals("Eins runter"))
			mainPane.getFolderPanel().moveFolderDown((FolderItem)oFolderItem);
	    }
	    // Repaints once after all elements are handled, whatever action ran.
	    mainPane.repaint();
	}
}
