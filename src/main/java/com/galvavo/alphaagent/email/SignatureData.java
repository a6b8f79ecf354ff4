/*
 * Keeps the user's signatures and text blocks as a vector of SignatureDataset and mirrors changes
 * to the server by queuing "email" requests on the StorageList. readAll empties the vector and
 * waits for the readall answer, which handleStorageAnswer parses into new elements. insert, update
 * and removeWithId send their request without waiting, and removeWithId drops the local element
 * first. Each request registers its process id in vIdInWork before it is queued, and the answer
 * handler removes that entry again.
 */
package com.galvavo.alphaagent.email;

import com.galvavo.libalphasi._main.data.AbstractData;
import com.galvavo.libalphasi._main.storage.StorageList;
import com.galvavo.libsi.xml.Util;

import javax.swing.JOptionPane;

/**
 *	Enth\u00e4lt die Signaturen und Textbausteine des Benutzers
 */
public class SignatureData extends AbstractData {

	/**
	 * Every request of this object is queued here.
	 */
	private StorageList sl; // globale Referenz auf die StorageList

	public SignatureData(StorageList sList) {
		sl = sList;
	}

	/**
	 * 	L\u00f6scht den Vector und liest alle Signaturen neu ein.
	 * @return	boolean == true ==> keine Fehlermeldungen
	 */
	public boolean readAll() {
		// handleStorageAnswer only appends, so clearing first makes the answer replace the old
		// entries instead of duplicating them.
		removeAllElements();
		return sendRequest("signature.readall", null, true);
	}

	public SignatureDataset sdElementWithId(long lUId) {
		// getIndexWithId gives -1 when no element has this UID, which turns into null here.
		int i = getIndexWithId(lUId);
		return (i < 0) ? null : (SignatureDataset) elementAt(i);
	}

	public int getIndexWithId(long lUId) {
		// Linear search; if two elements share a UID, the first one wins.
		for (int i = 0; i < size(); i++) {
			if (((SignatureDataset) elementAt(i)).lUId == lUId) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 	Speichert einen neuen Datensatz auf dem Server; er steht schon im Vector.
	 */
	public void insert(SignatureDataset sdata) {
		// Returns at once; the server's answer is only handled later by handleStorageAnswer.
		sendRequest("signature.insert", sdata.getDatasetAsVSignature(), false);
	}

	public void update(SignatureDataset sdata) {
		sendRequest("signature.update", sdata.getDatasetAsVSignature(), false);
	}

	public void removeWithId(long lUId) {
		int i = getIndexWithId(lUId);
		if (i >= 0) {
			removeElementAt(i);
		}
		// The delete request is sent even when no local element had this UID.
		sendRequest("signature.delete", "UID:" + lUId + "\n", false);
	}

	private boolean sendRequest(String action, String body, boolean fWait) {
		// With a null body the tag closes itself, e.g. action "signature.readall" gives <email
		// version="1.0" action="signature.readall" />; otherwise the body sits between the opening
		// and closing email tags.
		String query = "<email version=\"1.0\" action=\"" + action + "\""
			+ ((body == null) ? " />\n" : ">\n" + body + "</email>\n");
		long lPId;
		// Fetching the id, registering it in vIdInWork and queuing the query happen as one step
		// under this object's lock.
		synchronized (this) {
			lPId = StorageList.getPId();
			vIdInWork.addElement(new IdInTheWorks(this, lPId, 0));
			sl.add(lPId, query, this, 300, body != null);
		}
		// Only readAll waits, up to 60000 in the inherited waitForResult; otherwise true is
		// returned whatever the server answers.
		if (fWait)
			return waitForResult(lPId, 60000);
		return true;
	}

	/**
	 * 	Verarbeitet die Antworten des Servers: liest die Signaturen aus der Antwort auf signature.readall.
	 */
	public boolean handleStorageAnswer(long lPId, String answer) {
		// On any result other than Ok a dialog shows the server's message and nothing is parsed;
		// the in-work entry is removed either way.
		if (!Util.getParam(answer, "result").equalsIgnoreCase("Ok")) {
			JOptionPane.showMessageDialog(
				null,
				"Fehler beim Bearbeiten der Signaturen!\n\nFehlermeldung:\n\n" + Util.getParam(answer, "message"),
				"Es ist ein Fehler aufgetreten!",
				JOptionPane.ERROR_MESSAGE);
		} else {
			// Each block from BEGIN:VSIGNATURE up to, not including, END:VSIGNATURE becomes one
			// dataset, and the next search starts at that END, so a readall answer with three
			// blocks adds three elements.
			int start = answer.indexOf("BEGIN:VSIGNATURE");
			while (start >= 0) {
				int end = answer.indexOf("END:VSIGNATURE", start);
				addElement(new SignatureDataset(answer.substring(start, end)));
				start = answer.indexOf("BEGIN:VSIGNATURE", end);
			}
		}
		// Only the first in-work entry with this process id is removed.
		for (int i = 0; i < vIdInWork.size(); i++) {
			if (((IdInTheWorks) vIdInWork.elementAt(i)).lPId == lPId) {
				vIdInWork.removeElementAt(i);
				break;
			}
		}
		return true;
	}

	public String getName() {
		return "SignatureData";
	}
}
