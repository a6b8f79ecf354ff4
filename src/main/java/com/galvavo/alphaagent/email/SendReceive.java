package com.galvavo.alphaagent.email;

/**
 * Sendet den Postausgang eines Kontos und ruft seine neuen E-Mails ab
 */
final class SendReceive {
	private EMailTableModel tableModel;
	private final ConfigDataset cds;
	private final boolean send;
	private final boolean receive;
	private final boolean receiveAll;

	/**
	 * @param receiveAll true: auch Konten abrufen, die nicht automatisch abgerufen werden
	 */
	SendReceive(EMailTableModel tableModel, ConfigDataset cds, boolean send, boolean receive, boolean receiveAll) {
		this.tableModel = tableModel;
		this.cds = cds;
		this.send = send;
		this.receive = receive;
		this.receiveAll = receiveAll;
	}

	void doIt() {
		EMailData data = tableModel.getEMailData();
		if (send) {
			data.sendOutbox(cds.lUId);
		}
		if (receive && (receiveAll || cds.fSendReceive)) {
			data.triggerFetch(cds.lUId);
			// erst nach dem Abruf die E-Mails des Kontos lesen
			while (data.isReading()) {
				try {
					Thread.sleep(60);
				} catch (InterruptedException e) {}
			}
			data.readMailsFromInbox(cds.lUId, 0, true);
		}
	}
}
