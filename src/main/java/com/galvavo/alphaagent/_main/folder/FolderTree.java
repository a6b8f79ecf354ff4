package com.galvavo.alphaagent._main.folder;

import com.galvavo.alphaagent._main.MainPane;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class FolderTree extends InsetsTree implements DropTargetListener,
      MouseListener
{ 
  private MainPane mainPane;
  
  public FolderTree(DefaultTreeModel folderTree, MainPane mainPane)
  {
    super(folderTree, mainPane);
    this.mainPane = mainPane;
    new DropTarget(this, this);
    addMouseListener(this);
  }
  
  public void dragEnter(DropTargetDragEvent dtde)
  {
    if (isDropAllowed(dtde))
      dtde.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
    else 
      dtde.rejectDrag();
  }

  public void dragExit(DropTargetEvent dte)
  {
  }

  public void dragOver(DropTargetDragEvent dtde)
  {
    if (isDropAllowed(dtde))
      dtde.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
    else 
      dtde.rejectDrag();
  }

  public void drop(DropTargetDropEvent dtde)
  {
    System.out
        .println("Drop in FolderTree");

    Point point = dtde.getLocation();

    try
    {
      Transferable draged = dtde.getTransferable();
      DataFlavor[] dataFlavors = draged.getTransferDataFlavors();
    } catch (Throwable t)
    {
      t.printStackTrace();
    }
    dtde.rejectDrop();
  }

  public void dropActionChanged(DropTargetDragEvent dtde)
  {
    if (isDropAllowed(dtde))
      dtde.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
    else 
      dtde.rejectDrag();
  }

  private boolean isDropAllowed(DropTargetDragEvent dtde)
  {
    Point loc = dtde.getLocation();
    TreePath path = getPathForLocation(loc.x, loc.y);
    if (path == null)
      return false;
    String first = path.toString();
    if (first.startsWith("[AlphaAgent, E-Mail, "))
      return true;
    return false;
  }
  
  public void mouseEntered(MouseEvent e)
   {
  
   }
  
   public void mouseExited(MouseEvent e)
   {
  
   }
  
   public void mousePressed(MouseEvent e)
   {
  
   }
  
   public void mouseClicked(MouseEvent e)
   {
  
   }
  
   public void mouseReleased(MouseEvent e)
   {
     if (e.getModifiers() != MouseEvent.BUTTON3_MASK || mainPane == null)
       return;

     TreePath mousePath = getPathForLocation(e.getX(), e.getY());
     
     DefaultMutableTreeNode root = (DefaultMutableTreeNode) getModel().getRoot();
     while (root != null) {
       if ((new TreePath(root.getPath())).equals(mousePath)) {
         mainPane.contextMenuFolder(root, mousePath, e.getX(), e.getY());
         break;
       }

       root = root.getNextNode();
     }

   }
}
