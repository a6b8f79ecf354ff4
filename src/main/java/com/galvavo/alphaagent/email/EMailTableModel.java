package com.galvavo.alphaagent.email;

import com.galvavo.alphaagent.AlphaAgent;
import com.galvavo.alphaagent._main.MainPane;
import com.galvavo.lib.swing.ProgressDialog;
import com.galvavo.libsi.util.DateTime;
import com.galvavo.libsi.util.Tools;

import java.util.Hashtable;

import javax.swing.table.AbstractTableModel;

/**
 * Diese Klasse implementiert ein TableModel, über das sich eine Tabelle mit
 * Daten versorgen kann. Die eigentlichen Daten der Tabelle liegen im EMailData.
 */
public class EMailTableModel extends AbstractTableModel {

	/** Dieses Tabellenfenster enthält alle Mails, wird in EMailPanel und der Searchfunktion gebraucht */
	public static final int TABLEVIEW_INBOX = 0;

	/** Dieses Tabellenfenster wird für gesendete Dinge benötigt */
	public static final int TABLEVIEW_SENDITEMS = 1;
	
	/** Dieses Tabellenfenster dient dem Archiv */
	public static final int TABLEVIEW_ARCHIVE = 2;

	/** Dieses Tabellenfenster berücksichtigt zusätzlich noch Recepient und Sender */
	public static final int TABLEVIEW_SEARCH = 3;
	
	/** Empfangsspalte */
	public static final int COL_RECEIVED = 3;
	
	/** ZeilenInfos */
	private static String[][] columnNames = {
		{ "..",
			EMailStrings.get("EMailTableModel.From"),
			EMailStrings.get("EMailTableModel.Subject"),
			EMailStrings.get("EMailTableModel.Received") },
		{ "..",
			EMailStrings.get("EMailTableModel.To"),
			EMailStrings.get("EMailTableModel.Subject"),
			EMailStrings.get("EMailTableModel.Sent") },
		{ "..",
			EMailStrings.get("EMailTableModel.ToFrom"),
			EMailStrings.get("EMailTableModel.Subject"),
			EMailStrings.get("EMailTableModel.Date") },
		{ EMailStrings.get("EMailTableModel.To"),
			EMailStrings.get("EMailTableModel.From"),
			EMailStrings.get("EMailTableModel.Subject"),
			"Datum",
			"Ordner" }
	};
	
	
	public final static boolean DEBUG = false;

	/**
	 * Datenvektor, enthält die Datensätze für die einzelnen Mails
	 */
	private EMailData data;
	
	/**
	 * View-Index für das Tabellenmodel
	 */
	private int columnNamesIndex = TABLEVIEW_INBOX;
	
	private static boolean usedOfflineData = false;
	

	public EMailTableModel(MainPane mainPane) {
		super();
		data = new EMailData(mainPane, this);
	}

	public EMailData getEMailData() {
		return data;
	}

	// GRUNDFUNKTIONEN DES TABLEMODELS

	/**
	 * Keine Zelle ist editierbar.
	 */
	public boolean isCellEditable(int row, int column) {
		return false;
	}

	/**
	 * Anzahl der Spalten der aktuellen Ansicht.
	 */
	public int getColumnCount() {
		return columnNames[columnNamesIndex].length;
	}

	/**
	 * Rückgabe der gecachten Namen
	 * @param index Der Index der Ansicht, deren Namen gewünscht werden
	 * @return Die Namen als String-Array
	 */
	public String[] getColumnNames(int index) {
		return columnNames[index];
	}
	
	/**
	 * Es sind beliebig viele Reihen möglich (dynamisch).
	 * @return Anzahl der Reihen
	 */
	public int getRowCount() {
		return data.size();
	}

	/**
	 * Liefert den Wert einer Zelle für die aktuelle Ansicht.
	 * 
	 * @param rowIndex
	 *            Zeilenindex
	 * @param columnIndex
	 *            Spaltenindex, wird umgesetzt
	 * @return Objekt der Spalte
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
		return data.edElementAt(rowIndex).getColumnValue(columnNamesIndex, columnIndex);
	}

	/**
	 * Liefert das ganze Objekt heraus
	 * @param rowIndex Zeilenindex
	 * @return Das Objekt
	 */
	public EMailDataset getObjectAt(int rowIndex) {
		return (EMailDataset) data.elementAt(rowIndex);
	}

	/**
	 * Liefert den Namen einer Spalte der aktuellen Ansicht.
	 * 
	 * @param columnIndex
	 *            Spaltenindex
	 * @return Name der Spalte
	 */
	@Override
	public String getColumnName(int columnIndex) {
		return columnNames[columnNamesIndex][columnIndex];
	}

	/**
	 * Muß für Sortierung, ... implementiert sein.
	 * 
	 * @param c
	 *            Spaltenindex
	 * @return Klasse der Spalte
	 */
	public Class getColumnClass(int c) {
		// Textspalten
		if (c < 3)
			return String.class;
		else
			// Datumsspalten
			return DateTime.class;
	}
	
	
	
	/**
	 * Löscht das Element an der Position r.
	 * @param r Löscht das Element an der Position r wirklich.
	 */
	public void removeElementAt(int r) {
		data.removeElementAt(r);
	}



	/**
	 * Setzt den Wert bei einem CellEditor, mitlerweile überflüssig?
	 * @param o Das Objekt, i imOberflächenmodell
	 * @param r Die Reihe, i imOberflächenmodell
	 * @param c Die Spalte, i imOberflächenmodell
	 */
	public void setValueAt(Object o, int r, int c) {
		data.setValueAt(o, 0, c);
		fireTableCellUpdated(r, c);
	}

	/**
	 * Umschalten der EMail-Spalten
	 * @param index Eine Konstante zum Setzen der EMail-Spalten.
	 */
	public void setColumnNamesIndex(int index) {
		this.columnNamesIndex = index;
	}

	public EMailDataset getDatasetWithId(long id) {
		return data.edElementWithId(id);
	}

	/**
	 * Kopiert Emails
	 * @param rows
	 * @param toFolder
	 */
	public void copyEMails(int[] rows, long toFolder) {
		for(int i=0; i<rows.length; i++) {
			// Ursprungselement
			long uid = ((Long) this.getValueAt(rows[i], 7)).longValue();
			EMailDataset originalDataset = this.data.edElementWithId(uid);
			if (originalDataset.strBody == null)
				this.data.readBody(originalDataset, "text/html", true);
			EMailDataset dataset = (EMailDataset) originalDataset.clone();
			dataset.lUId = Tools.getUniqueId();
			dataset.lFolderId = toFolder;
			this.data.sortedAdd(dataset);
			this.data.storeMail(dataset);
		}
		this.fireTableDataChanged();
	}
	public void copyEMails(long[] uids, long toFolder) {
		for(int i=0; i<uids.length; i++) {
			// Ursprungselement
			EMailDataset originalDataset = this.data.edElementWithId(uids[i]);
			if (originalDataset.strBody == null)
				this.data.readBody(originalDataset, "text/html", true);
			EMailDataset dataset = (EMailDataset) originalDataset.clone();
			dataset.lUId = Tools.getUniqueId();
			dataset.lFolderId = toFolder;
			this.data.sortedAdd(dataset);
			this.data.storeMail(dataset);
		}
		this.fireTableDataChanged();
	}

	/**
	 * EMails verschieben
	 * @param rows
	 * @param toFolder
	 */
	public void moveEMails(int[] rows, long toFolder) {
		long[] uids= new long[rows.length];
		for (int i = 0; i < uids.length; i++) 
			uids[i] = this.getUIdFromRow(rows[i]);
		for(int i=0; i<rows.length; i++) {
			EMailDataset dataset = this.data.edElementWithId(uids[i]);
			dataset.lFolderId = toFolder;
			this.data.updateFolder(dataset);
		}
		this.fireTableDataChanged();
	}
	public void moveEMails(long[] uids, long toFolder) {
		for(int i=0; i<uids.length; i++) {
			EMailDataset dataset = this.data.edElementWithId(uids[i]);
			dataset.lFolderId = toFolder;
			this.data.updateFolder(dataset);
		}
		this.fireTableDataChanged();
	}


	public void removeElementsWithIds(long[] uids, boolean force) {
		for (int i = 0; i < uids.length; i++) {
			EMailDataset df = this.getDatasetWithId(uids[i]); 
			this.data.removeElementWithId(df.lUId, force);
		}
		this.fireTableDataChanged();
	}
	
	public long getUIdFromRow(int row) {
		return ((Long)this.getValueAt(row, 7)).longValue();
	}
	
	public int getRowFromUId(long uid) {
		for (int i = this.getRowCount()-1; i >= 0; i--) 
			if (this.getUIdFromRow(i) == uid)
				return i;
		return -1;
	}
	
	public int[] getRowsFromUIds(long[] uids) {
		int[] rows = new int[uids.length];
		for (int i = 0; i < uids.length; i++) 
			rows[i] = this.getRowFromUId(uids[i]);
		return rows; 
	}

	/**
	 * Liefert die Anzahl an ungelesenen Mails.
	 * @param folderId
	 * @return
	 */
	public int getNumUnreadMails(long folderId) {
		return this.data.getNumUnreadMails(folderId);
	}

	public void markAsRead(long uid) {
		this.data.markAsRead(uid);
	}

	public String getMailSource(long uid) {
		return this.data.getMailSource(uid);
	}

	
	/**
	 * Ein markierte Mail wird im Ablageordner abgelegt bzw. gelöscht
	 */
	public void deleteMarked() {
		this.data.deleteMarked();
	}

	
	/**
	 * Schreibt die Daten aller Ordner, die im Speicher vorkommen, in den
	 * lokalen Cache zurück.
	 */
	public void writeAllLocalData() {
		// Jeden Ordner nur einmal schreiben
		Hashtable folders = new Hashtable(50);
		for (int i = 0; i < this.data.size(); i++) {
			long folderId = this.data.edElementAt(i).lFolderId;

			if (folders.get(new Long(folderId)) == null) {
				this.writeAllLocalData(folderId);
				folders.put(new Long(folderId), new Boolean(true));
			}
		}
	}
	
	/**
	 * Schreibt die Daten, die an die übergebene folderId gehangen sind, in einen
	 * lokalen Cache zurück.
	 * @param folderId Die UniqueId des zurückzuschreibenden Ordners. 
	 */
	public void writeAllLocalData(long folderId) {
		this.data.writeAllLocalData(folderId);
	}

	
	
	/**
	 * Liest alle Daten, die zu diesem Ordner gehören, gegebenfalls aus dem lokalen Cache.
	 * @param folderId Die UniqueId des Ordners.
	 * @param mDialog
	 * @return ReadMail ausgeführt?
	 */
	public boolean readMailsFromFolder(long folderId, ProgressDialog mDialog) {
		usedOfflineData = false;
		
		if (AlphaAgent.getRunMode() != 4) {	
			if( AlphaAgent.getProperties().getProperty("AlwaysUseOfflineData", "true").compareToIgnoreCase("true") == 0 ){
				usedOfflineData = this.data.readAllLocalData(folderId, mDialog);
				// Das TableModel gleich flushen, ist günstiger
				this.fireTableDataChanged();
			}
		}
			
		if(!usedOfflineData)
			usedOfflineData = this.data.readMailsFromFolder(folderId);
		
		return usedOfflineData;
	}

}
