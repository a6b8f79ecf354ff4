package com.galvavo.alphaagent._main.folder;

import com.galvavo.libsi.util.Tools;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 *
 *         FolderItem extends DefaultMutableTreeNode FolderItem ist das
 *         Datenmodell für Adressordner FolderItem ist gleichzeitig ein
 *         TreeNode um als Baumkomponente zu dienen
 *
 */
public class FolderItem extends DefaultMutableTreeNode implements Transferable {

	/** Konstanten */
	private static final DataFlavor itemFlavor = new DataFlavor(
			FolderItem.class, "FolterItem Flavor");
	private static final DataFlavor itemFlavors[] = { itemFlavor };

	/** Instanzvariablen */
	private String text;
	private long folderId;
	private boolean deleteAble;
	private boolean expanded = true;

	/**
	 * Klassenkonstruktor 1
	 *
	 * @param text Text des Elements
	 */
	public FolderItem(String text) {
		this.text = text;
		folderId = Tools.getUniqueId();
		deleteAble = true;
		setUserObject(this);
	}

	/**
	 * Klassenkonstruktor 2
	 *
	 * @param text Text des Elements
	 * @param folderId Ordner-ID
	 */
	public FolderItem(String text, long folderId) {
		this.text = text;
		this.folderId = folderId;
		deleteAble = (folderId > 1000) ? true : false;
		setUserObject(this);
	}

	/**
	 * Klassenkonstruktor 3
	 *
	 * @param text Text des Elements
	 * @param folderId Ordner-ID
	 * @param expanded Expand-Status
	 */
	public FolderItem(String text, long folderId, boolean expanded) {
		this.text = text;
		this.folderId = folderId;
		this.expanded = expanded;
		deleteAble = (folderId > 1000) ? true : false;
		setUserObject(this);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see javax.swing.tree.DefaultMutableTreeNode#getUserObject()
	 */
	@Override
	public Object getUserObject() {
		return super.getUserObject();
	}

	/**
	 * Liefert den Text
	 *
	 * @return text des Elements
	 */
	public String getText() {
		return text;
	}

	/**
	 * Liefert die Ordner-ID
	 *
	 * @return Die Ordner-ID
	 */
	public long getFolderId() {
		return folderId;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see javax.swing.tree.DefaultMutableTreeNode#getParent()
	 */
	@Override
	public TreeNode getParent() {
		return super.getParent();
	}

	/**
	 * Liefert die Ordner-Id des übergeordneten Parents
	 *
	 * @return Die ID des übergeordneten Parents
	 */
	public long getParentId() {
		if (super.getParent() == null)
			return 0;
		return ((FolderItem) super.getParent()).getFolderId();
	}

	/**
	 * Liefert das Flag, ob das Element löschbar ist
	 *
	 * @return Flag
	 */
	public boolean isDeleteAble() {
		return deleteAble;
	}

	/**
	 * Setzt das Löschbar-Flag
	 *
	 * @param deleteAble Löschbar-Flag
	 */
	public void setDeleteAble(boolean deleteAble) {
		this.deleteAble = deleteAble;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see javax.swing.tree.DefaultMutableTreeNode#setParent(javax.swing.tree.MutableTreeNode)
	 */
	@Override
	public void setParent(MutableTreeNode parent) {
		super.setParent(parent);
	}

	/**
	 * Text des Elements setzen
	 *
	 * @param text Text
	 */
	public void setText(String text) {
		this.text = text;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see javax.swing.tree.DefaultMutableTreeNode#toString()
	 */
	@Override
	public String toString() {
		return text;
	}

	/**
	 * Liefert des Expand-Status des Ordners
	 *
	 * @return Expand-Status
	 */
	public boolean isExpanded() {
		return expanded;
	}

	/**
	 * Setzt den Expand-Status des Ordners
	 *
	 * @param expanded
	 *            expand Status
	 */
	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	/**
	 * FolderItem.getTransferData(DataFlavor)
	 */
	public Object getTransferData(DataFlavor flavor) {
		if (isDataFlavorSupported(flavor))
			return this;
		else
			return null;
	}

	/**
	 * FolderItem.getTransferDataFlavors()
	 */
	public DataFlavor[] getTransferDataFlavors() {
		return FolderItem.itemFlavors;
	}

	/**
	 * FolderItem.isDataFlavorSupported()
	 */
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		for (int i = 0; i < itemFlavors.length; i++)
			if (FolderItem.itemFlavors[i] == flavor)
				return true;
		return false;
	}
}
