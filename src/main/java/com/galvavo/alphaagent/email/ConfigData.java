package com.galvavo.alphaagent.email;

import com.galvavo.lib.util.ValueCheck;
import com.galvavo.libalphasi.IPropertyCSPConstants;
import com.galvavo.libalphasi._main.data.AbstractData;
import com.galvavo.libalphasi._main.data.PropertyData;
import com.galvavo.libalphasi._main.storage.StorageList;
import com.galvavo.libsi.xml.Util;

import java.util.logging.Logger;

import javax.swing.JOptionPane;

/**
 *	Enth\u00e4lt alle Emailkontendaten
 */

public class ConfigData extends AbstractData implements IPropertyCSPConstants {

	private static final Logger logger =
		Logger.getLogger(ConfigData.class.getName());

	// Globale Variablen
	private StorageList sl; // globale Referenz auf die StorageList
	private PropertyData pd; //Zugriff auf die Properties				
	//Methoden

	/**
	 * 	Konstruktor f\u00fcr das Konten Setup
	 *	<br>Mit der Referenz auf die StorageList
	 *	<br>Liest die E-Mail-Properties ein
	 */
	public ConfigData(StorageList sList) {

		//Referenz auf die StorageList setzen
		sl = sList;
		
		pd=PropertyData.getInstance();
		pd.readAll("email");
	}

	/**
	 * 	Setzt das Flag f\u00fcr das Defaultkonto im ConfigDataset des Defaultkontos.
	 *	<br>
	 * 	@param	fIsDefault	true ==> setzt das Flag
	 * 						<br>false ==> l\u00f6scht das Gesetzte Flag
	 */
	public void setDefaultAccount(boolean fIsDefault) {
		//Daten finden und das IsDefault-Flag setzen
		//Nur f\u00fcr das gefundene lUId

		long lUId = 0;

		String m = pd.getProperty("email","defaultAccount",null);
		if (m != null) {
			lUId = Long.parseLong(m);
		}
		for (int i = 0; i < size(); i++) {
			if (((ConfigDataset) (elementAt(i))).lUId == lUId) {
				((ConfigDataset) (elementAt(i))).fIsDefault = fIsDefault;
				break;
			}

		}
	}

	/**
	 *	L\u00f6scht ein ConfigDataset an der gegebenen Position
	 *	<br>Sendet eine Anfrage an den Server zum l\u00f6schen des Kontos.
	 */
	public void delete(int position) {
		sendRequest(MODE_DELETE, elementAt(position), false);
		removeElementAt(position);
	}

	/**
	 * 	Liefert ein ConfigDataset an der gegebenen uid
	 *	<br>
	 * 	@param	lUId	Uid des gesuchten Elementes
	 *	@return 			Zugeh\u00F6rige Element mit der Uid oder null
	 */
	public ConfigDataset cdElementWithId(long lUId) {

		for (int i = 0; i < size(); i++) {
			if (((ConfigDataset) (elementAt(i))).lUId == lUId) {
				return (ConfigDataset) (elementAt(i));
			}
		}
		return null;
	}

	/**
	 * 	Liefert die Position des gesuchten Elements
	 *	<br>
	 * 	@param lUId	Uid des gesuchten Elementes
	 *	@return		Position des Elements innerhalb des Vektors
	 */
	public int nIndexWithId(long lUId) {

		for (int i = 0; i < size(); i++) {
			if (((ConfigDataset) (elementAt(i))).lUId == lUId) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Validiert a Dataset without pushing to server. Returns message  or empty string
	 * @param lUId
	 * @return String
	 */
	public String validateDataset(long lUId){		
		String message="";

		ConfigDataset cdTemp = new ConfigDataset();
		if(cdElementWithId(lUId)!=null){
			cdTemp=cdElementWithId(lUId);
		}else{
			message="Bitte legen Sie ein E-Mail g\u00fcltiges Konto an.";
			return message;
		}

		if (!ValueCheck.isEMail(cdTemp.strEMail)) {
			message += "Bitte geben Sie eine g\u00fcltige Absenderadresse an!";
			return message;
		}
		if (cdTemp.strPOP3Host.length() < 2) {
			message += "Bitte geben Sie einen g\u00fcltigen Posteingangsserver an!";
			return message;
		}
		if (cdTemp.strPOP3User.length() < 2) {
			message += "Bitte geben Sie einen g\u00fcltigen Kontonamen f\u00fcr den Posteingang an!";
			return message;
		}
		if (cdTemp.strPOP3Password.length() < 2) {
			message +=
				"Bitte geben Sie einen g\u00fcltiges Kennwort f\u00fcr den Posteingang an!";
			return message;
		}
		if (cdTemp.strSMTPHost.length() < 2) {
			message += "Bitte geben Sie einen g\u00fcltigen Postausgangsserver an!";
			return message;
		}
		if (cdTemp.fServerauth) {
			// Accountdata only mandatory if needed
			if (cdTemp.strSMTPUser.length() < 2) {
				message +=
					"Bitte geben Sie einen g\u00fcltigen Kontonamen f\u00fcr den Postausgang an!";
				return message;
			}
			if (cdTemp.strSMTPPassword.length() < 2) {
				message +=
					"Bitte geben Sie einen g\u00fcltiges Kennwort f\u00fcr den Postausgang an!";
				return message;
			}
		}
		return "";
	}
	/**
	 * 	F\u00fcgt einen neuen Datensatz ein
	 *	<br>
	 * 	@param	sdata	ConfigDataset als Kopie
	 */
	public void insert(ConfigDataset sdata) {
		addElement(sdata);

		sendRequest(MODE_INSERT, sdata, false);
	}

	/**
	 * 	L\u00f6scht einen Vektoreintrag und f\u00fcgt die neuen Daten ein.
	 *	<br>
	 * 	@param sdata	ConfigData als Kopie
	 */
	public void update(ConfigDataset sdata) {
		for (int i = 0; i < size(); i++) {
			if (((ConfigDataset) (elementAt(i))).lUId == sdata.lUId) {
				removeElementAt(i);
				break;
			}
		}
		if (!sdata.fDeleted) {
			addElement(sdata);
		}
		if (sdata.fIsDefault) {
			setDefaultAccount(false);
			pd.setProperty("email", "defaultAccount", sdata.lUId + "");
			setDefaultAccount(true);
		}
		sendRequest(MODE_UPDATE, sdata, true);
	}

	/**
	 * 	Returns the number of accounts
	 * @return
	 */
	public int getActiveCount(){
		return size();
	}
	/**
	 * 	Baut aus dem aktuellen ConfigDataset den Request f\u00fcr den Server <br>
	 * 	@param	cd		aktuelles ConfigDataset
	 *	@param	action	Aktion des Requests
	 *	@return			String mit dem Request
	 */
	public String getDatasetAsVAccount(ConfigDataset cd, String action) {

		return "<email version=\"1.0\" action=\""
			+ action
			+ "\">\n"
			+ cd.getDatasetAsVAccount()
			+ "</email>\n";
	}

	/**
	 * 	Schickt den Request an den Server.
	 * @param action		switch-Variable
	 * @param data			ConfigData
	 * @param fWait			auf die Antwort des Servers warten
	 * @return				boolean == true ==> keine Fehlermeldungen
	 */
	private synchronized boolean sendRequest(
		int action,
		Object data,
		boolean fWait) {

		IdInTheWorks iit;
		String query = "";
		String s = "";
		long lId = 0;
		//action
		boolean fWriteAccess = false; // Lese- oder Schreibzugriff

		switch (action) {
			case MODE_READALL : // liest alle ConfigDatasets
				{

					fWriteAccess = false;
					s = "read.config";
					lId = MODE_READALL;
					query = "<email version=\"1.0\" action=\"" + s + "\" />\n";
					break;
				}
			case MODE_INSERT : // add Dataset
				{
					ConfigDataset sdataTemp = (ConfigDataset) (data);
					fWriteAccess = true;
					s = "insert.config";
					lId = MODE_INSERT;

					query = getDatasetAsVAccount(sdataTemp, s);
					break;
				}
			case MODE_DELETE : // Konto l\u00f6schen
				{
					ConfigDataset sdataTemp = (ConfigDataset) (data);

					fWriteAccess = true;
					s = "delete.config";
					lId = MODE_DELETE;

					String uid = "UID:" + sdataTemp.lUId + "\n";
					query =
						"<email version=\"1.0\" action=\""
							+ s
							+ "\">\n"
							+ uid
							+ "</email>\n";
							
					break;
				}

			case MODE_UPDATE : // Konto updaten
				{
					ConfigDataset cdTemp = (ConfigDataset) (data);

					fWriteAccess = true;
					s = "update.config";
					lId = MODE_UPDATE;

					query = getDatasetAsVAccount(cdTemp, s);
					break;
				}

			default :
				//Unbekannter Case
		}
		long lPId = sl.add(query, this, 300, fWriteAccess);
		iit = new IdInTheWorks(this, lPId, lId); // zweiter und dritter Parameter ist interne Referenz!
		vIdInWork.addElement(iit);

		//Warte maximal 60 Sekunden auf das Ereignis
		//Warte auf synchronen Antwort des Threads
		if (fWait)
			return (waitForResult(lPId, 60000));
		else
			return (true);

	}

	/**
	 * 	L\u00f6scht den Vector, liest neu ein und setzt das IsDefaultFlag.
	 * @return	boolean == true ==> keine Fehlermeldungen
	 */
	public boolean readAll() {

		//Alten Inhalt des Konfigurationsarrays l\u00f6schen
		this.removeAllElements();

		boolean b = sendRequest(MODE_READALL, null, true);
		setDefaultAccount(true);

		return b;
	}

	/**
	 * 	Verarbeitet die Antworten des Servers.
	 * 	Die Antworten werden der idInTheWorks zugeordnet und je nach action im Weiteren behandelt
	 * @param	lPId	Request Id aus idInTheWorks
	 * @param	answer	Antwort des Servers
	 * @return			boolean == true ==> keine Fehlermeldungen
	 */
	public boolean handleStorageAnswer(long lPId, String answer){

		int i = 0;
		for (int j = 0; j < vIdInWork.size(); j++) {
			if (((IdInTheWorks) (vIdInWork.elementAt(j))).lPId == lPId) {
				i = j;
				break;
			}
		}
		long lIdAction =
			((IdInTheWorks) (vIdInWork.elementAt(i))).lIdAction;
		String errormessage = "";

		//Message
		String message = Util.getParam(answer, "message");
		//Result
		String result = Util.getParam(answer, "result");

		//Ergebnisse \u00fcberpr\u00fcfen
		if (result.equalsIgnoreCase("Ok") == false) {
			//Keine Ergebnis ==> Fehler
			// Liste alle Fehlermeldungen auf

			switch ((int) (lIdAction)) {
				case MODE_READALL : // Datensatz lesen
					errormessage =
						"Fehler beim Lesen der Konfigurationsdaten!\n\nFehlermeldung:\n\n"
							+ message;
					break;

				case MODE_INSERT : // Konto hinzuf\u00fcgen
					errormessage =
						"Fehler beim Speichern der Konfigurationsdaten!\n\nFehlermeldung:\n\n"
							+ message;
					break;

				case MODE_DELETE : // Konto l\u00f6schen
					errormessage =
						"Fehler beim L\u00f6schen der Konfigurationsdaten!\n\nFehlermeldung:\n\n"
							+ message;
					break;

					
				case MODE_UPDATE : // Konto updaten
					errormessage =
						"Fehler beim Speichern der Konfigurationsdaten!\n\nFehlermeldung:\n\n"
							+ message;
					break;

				default :
					//Unbekannter Case
			}

			//Fehlermeldung in Message Dialog ausgeben
			JOptionPane.showMessageDialog(
				null,
				errormessage,
				"Es ist ein Fehler aufgetreten!",
				JOptionPane.ERROR_MESSAGE);

			return true;

		} else {
			//switch action nach erfolgreichem Ergebnis
			switch ((int) (lIdAction)) {
				case MODE_READALL : // Datensatz lesen
					int start = answer.indexOf("BEGIN:VCONFIG");
					int i_end = answer.indexOf("END:VCONFIG") + 12;

					while (start >= 0 && i_end >= 0) {

						// einen Datensatz auslesen und ConfigDataset erzeugen
						String datensatz = answer.substring(start, i_end);

						//Datenset in dem Vector speichern
						addElement(new ConfigDataset(datensatz));

						//Der Antworttext wird verringert und es wird nach einem weiteren Datenset gesucht
						answer = answer.substring(i_end);
						start = answer.indexOf("BEGIN:VCONFIG");
						i_end = answer.indexOf("END:VCONFIG") + 12;
					}
					break;

				case MODE_INSERT : // Konto hinzuf\u00fcgen
					//Keine Behandlung n\u00f6tig

					break;

				case MODE_DELETE : // Konto l\u00f6schen
					//Keine Behandlung n\u00f6tig

					break;

					
				case MODE_UPDATE : // Konto updaten
					//Keine Behandlung n\u00f6tig

					break;
				default :
					//Unbekannter Case
			}
		}
		//L\u00f6sche den Eintrag f\u00fcr die lPId aus dem vector
		vIdInWork.removeElementAt(i);

		return true;
	}

	/**
	 * 	Liefert den Namen der Klasse.
	 * @return	String
	 */
	public String getName() {
		return "ConfigData";
	}

	/**
	 * 	Schreibt keine lokalen Daten in die StorageList,
	 *	protokolliert nur Ein- und Austritt.
	 *	@param	lPId	Request Id aus idInTheWorks
	 */
	public void writeAllLocalData(long lPId) {
		logger.entering(
			ConfigData.class.getName(),
			"writeAllLocalData(..)");

		logger.exiting(
			ConfigData.class.getName(),
			"writeAllLocalData(..)",
			"No OFFLINE_EMAIL");
	}
}
