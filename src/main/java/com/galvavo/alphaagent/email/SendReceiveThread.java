package com.galvavo.alphaagent.email;

/**
 * Aktion zum Senden bzw. Empfangen der E-Mails
 */
final class SendReceiveThread extends Thread {
	private EMailPanel panel;
	private final boolean receiveMails;
	private final boolean sendMails;
	private final boolean receiveAll;
	
	SendReceiveThread(EMailPanel panel, String name, boolean send, boolean receive, boolean receiveAll) {
		super(name);
		this.panel = panel;
		this.sendMails = send;
		this.receiveMails = receive;
		this.receiveAll = receiveAll;
	}

	public final void run() {
		for (int i = 0; i < panel.configData.size(); i++) {
			ConfigDataset cds1 = (ConfigDataset) panel.configData.elementAt(i);
			panel.statusPanel.setText("E-Mailkonto: " + cds1.strAccountName);
			SendReceive sr = new SendReceive(panel.tableModel, cds1,
					sendMails, receiveMails, receiveAll);
			sr.doIt();
			panel.statusPanel.setText("");
		}
	}
}
