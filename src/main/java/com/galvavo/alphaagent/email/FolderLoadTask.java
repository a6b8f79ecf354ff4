/*
 * Reads the mails of one folder into the panel's table model.
 */
package com.galvavo.alphaagent.email;

/**
 * Liest die E-Mails eines Ordners
 */
final class FolderLoadTask implements Runnable {
	private EMailPanel panel;
	private final long folderId;

	FolderLoadTask(EMailPanel panel, long folderId) {
		this.panel = panel;
		this.folderId = folderId;
	}

	public final void run() {
		// Passes null as the second argument of readMailsFromFolder.
		panel.tableModel.readMailsFromFolder(folderId, null);
	}
}
