/*
 * Carries out one context-menu command of the e-mail panel as a Runnable, choosing the work by the
 * action command text of the captured event. Read state and priority label are set on each mail
 * whose id is in the panel's selectedMailIds and written back through the table model's e-mail
 * data. Move and copy let the user pick a target in a cloned folder tree, then act on the table's
 * last selected ids. Delete and properties are handed to the panel. Any other command is tried
 * first as an account name, then as an attachment name of the panel's current mail, and otherwise
 * opens a dialog for saving chosen attachments.
 */
package com.galvavo.alphaagent.email;

import com.galvavo.alphaagent.AlphaAgent;
import com.galvavo.alphaagent._main.dlg.FolderChooseDlg;
import com.galvavo.alphaagent._main.folder.FolderItem;
import com.galvavo.alphaagent._main.folder.FolderTree;
import com.galvavo.alphaagent._main.folder.FolderTreeModel;
import com.galvavo.lib.util.FrameSizer;
import com.galvavo.libalphasi.RuntimeInfo;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * EMailPanel : Aktionen des Kontext-Menues
 */
final class EMailContextMenuAction implements Runnable {
	private final ActionEvent actionEvent;
	final EMailPanel panel;

	EMailContextMenuAction(EMailPanel panel, ActionEvent actionEvent) {
		this.panel = panel;
		this.actionEvent = actionEvent;
	}

	public final void run() {
		panel.setName("EMailPanel#actionPerformedContextMenu(.)");
		if (actionEvent.getActionCommand().equals("Als gelesen markieren")
				|| actionEvent.getActionCommand().equals(
						"Als ungelesen markieren")) {
			for (int i = 0; i < panel.selectedMailIds.length; i++) {
				EMailDataset ds = panel.tableModel
						.getDatasetWithId(panel.selectedMailIds[i]);
				// The flag is true only for the mark-as-read command, so one loop serves both
				// entries; each change is stored one mail at a time.
				ds.setIsRead(actionEvent.getActionCommand().equals(
						"Als gelesen markieren"));
				panel.tableModel.getEMailData().updateIsRead(ds);
			}
		} else if (actionEvent.getActionCommand().equals("Normal")
				|| actionEvent.getActionCommand().equals("Wichtig")
				|| actionEvent.getActionCommand().equals("Sehr wichtig")) {
			for (int i = 0; i < panel.selectedMailIds.length; i++) {
				EMailDataset ds = panel.tableModel
						.getDatasetWithId(panel.selectedMailIds[i]);
				// The label number follows the command: Normal gives 0, Wichtig 1 and Sehr wichtig
				// 2.
				int i1 = 0;
				if (actionEvent.getActionCommand().equals("Wichtig")) {
					i1 = 1;
				} else if (actionEvent.getActionCommand().equals("Sehr wichtig")) {
					i1 = 2;
				}
				ds.setLabel(i1);
				panel.tableModel.getEMailData().updateLabel(ds);
				panel.table.repaint();
			}
		} else if (actionEvent.getActionCommand().equals("Verschieben nach...")
				|| actionEvent.getActionCommand().equals("Kopieren nach...")) {
			if (actionEvent.getActionCommand().equals("Verschieben nach...")) {
				// This must run before the move, so that the mail below the selection is
				// remembered while it is still listed; it is read back after the move to reselect
				// a row.
				panel.table.storeMailAfterLastSelectedMail();
			}			
			FolderTreeModel treeModel = (FolderTreeModel) panel.mainPane
					.getFolderTree().getModel();
			FolderItem fi = treeModel.getNodeFromId(null, 1L);
			
			// The dialog works on a clone of the subtree under the folder with id 1, so expanding
			// or selecting in it leaves the main folder tree as it is.
			FolderTree moveFolderTree = new FolderTree(treeModel.clone(fi),null);
			panel.expandFolderTree(moveFolderTree, fi);			
			
			FolderChooseDlg dlg = new FolderChooseDlg(
					(actionEvent.getActionCommand().equals("Verschieben nach...") ? "Verschieben"
							: "Kopieren"), moveFolderTree);
			dlg.setVisible(true);
			if (dlg.getResult() == 1) {
				// welches Zielverzeichnis wurde waehlt?
				String strFoldername = "[AlphaAgent, "
						+ dlg.getSelectedTreePath().toString().substring(1);
				DefaultMutableTreeNode fordList = (DefaultMutableTreeNode) moveFolderTree.getModel()
						.getRoot();				
				// Walks the clone in preorder via getNextNode until a node's path text equals the
				// built name; if no node matches, nothing is moved or copied.
				while (fordList != null){
					TreePath treePath = new TreePath(fordList.getPath());
					if (treePath.toString().equals(strFoldername)){
						// Zielverzeichnis gefunden
						if (actionEvent.getActionCommand().equals("Verschieben nach...")) {
							panel.tableModel.moveEMails(panel.table.getLastSelectedUIds(),
									((FolderItem) fordList).getFolderId());
						} else {
							panel.tableModel.copyEMails(panel.table.getLastSelectedUIds(),
									((FolderItem) fordList).getFolderId());
						}
						break;
					}
					fordList = fordList.getNextNode();
				}
				if (actionEvent.getActionCommand().equals("Verschieben nach...")) {
					// ersten Datensatz, der nach der Loeschung unter dem
					// Selektionsbereich liegt, selektieren
					long nextMailId = panel.table.getMailAfterLastSelectedMail();
					// This is the row of the mail remembered before the move; selecting it puts
					// the selection just below the removed range.
					int rowNum = panel.tableModel.getRowFromUId(nextMailId);
					panel.table.getSelectionModel().setSelectionInterval(
							rowNum, rowNum);
				}
			}
		} else if (actionEvent.getActionCommand().equals("Löschen")) {
			long mailIds[] = panel.table.getLastSelectedUIds();
			panel.deleteSelectedMails(mailIds);
		} else if (actionEvent.getActionCommand().equals("Eigenschaften...")) {
			int selected = panel.table.getSelectedRow();
			panel.showPropertiesDlg(selected);
		} else {
			for (int i = 0; i < panel.configData.size(); i++) {
				ConfigDataset cds1 = (ConfigDataset) panel.configData
						.elementAt(i);
				// Account names are tested before attachment names, so an attachment named like an
				// account runs the account task instead; that task is queued on the event thread,
				// and the method returns.
				if (actionEvent.getActionCommand().equals(cds1.strAccountName)) {
					panel.statusPanel.setText("E-Mailkonto: "
							+ cds1.strAccountName);

					Runnable sr = new AccountActionTask(this, cds1);
					SwingUtilities.invokeLater(sr);

					return;
				}
			}
			// In run mode 4 every attachment action below is refused with a message.
			if (RuntimeInfo.getRunMode() == 4) {
				JOptionPane
						.showMessageDialog(
								null,
								"Diese Funktion ist bei der Verwendung des AlphaAgent im Browser leider nicht verfügbar!",
								"Achtung!",
								JOptionPane.ERROR_MESSAGE);
				return;
			}
			boolean found = false;
			for (int i = 0; i < panel.currentDataset.getAttachmentnames().length; i++) {
				if (panel.currentDataset.getAttachmentnames()[i]
						.equals(actionEvent.getActionCommand())) {
					found = true;
					panel.statusPanel.setText("Attachment wird geladen...");
					int i1 = i;
					panel.tableModel.getEMailData().readAttachment(
							panel.currentDataset, i1);
					String tempDir = AlphaAgent.getTempDir();
					// The file is saved in the temporary directory and opened with the desktop's
					// associated program; a failure to open is shown and logged, and the status
					// text is cleared in both cases.
					String filename = panel.saveAttachment(panel.currentDataset, tempDir,
							i1, true);
					if (filename != null) {
						try {
							Desktop.getDesktop().open(new File(filename));
						} catch (Exception e) {
							JOptionPane.showMessageDialog(panel,
									"Es ist ein Fehler aufgetreten:\n   "
											+ e.getMessage(), "Achtung!",
									JOptionPane.ERROR_MESSAGE);
							EMailPanel.logger.throwing(EMailPanel.class
									.getName(), "actionPerformedContextMenu(..)", e);
						}
					}
					panel.statusPanel.setText("");
					break;
				}
			}
			// No attachment name matched, so the command is taken as the save option: each index
			// chosen in the dialog is read and saved to the chosen directory.
			if (!found) {
				// Option zum Speichern der Attachments
				SaveAttachmentDlg dlg = new SaveAttachmentDlg(
						panel.currentDataset.getAttachmentnames());
				dlg.setLocation(FrameSizer.getLocation(1, 6));
				dlg.setVisible(true);
				int indices[] = dlg.getSelectedIndices();
				String dirname = dlg.getDir();
				panel.statusPanel.setText("Attachment wird geladen...");
				for (int i = 0; i < indices.length; i++) {
					int i1 = indices[i];
					panel.tableModel.getEMailData().readAttachment(
							panel.currentDataset, i1);
					panel.saveAttachment(panel.currentDataset, dirname, i1, false);
				}
				panel.statusPanel.setText("");
			}
		}
	}
}
