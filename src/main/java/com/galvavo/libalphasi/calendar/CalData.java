package com.galvavo.libalphasi.calendar;

import com.galvavo.libalphasi.Constants;
import com.galvavo.libalphasi.RuntimeInfo;
import com.galvavo.libalphasi._main.data.AbstractData;
import com.galvavo.libalphasi._main.data.CurUser;
import com.galvavo.libalphasi._main.data.UserDataset;
import com.galvavo.libalphasi._main.storage.IStorage;
import com.galvavo.libalphasi._main.storage.StorageList;
import com.galvavo.libsi.IProgressInfo;
import com.galvavo.libsi.event.DataChangedEvent;
import com.galvavo.libsi.util.DateTime;
import com.galvavo.libsi.util.DateTimeTools;
import com.galvavo.libsi.xml.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CalData
extends AbstractData
implements Constants , IStorage {

    /** Bitmaske je Jahr: gibt an, ob Daten fuer einen Monat geladen sind oder nicht */
    private static final short[] loadedMonths = new short[4000];

    static final Logger logger = Logger.getLogger(CalData.class.getName());

	/** Verbindung zum Storage */
	StorageList storage;


	/** alle verfuegbaren Ziffern */
	private String alphabet = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZÃ„Ã–ÃœabcdefghijklmnopqrstuvwxyzÃ¤Ã¶Ã¼.,;:!?#";
	/** substitutionTable zur Verschleierung der Inhalte */
	private String substitutionTable= "j9fJFeQ2GVEKwBIh3OML4HvlAU;TuSZ51YX6ÃœÃ„Ã–rNg.n,Rba7ctDsdk8iom:zxCP0Ã¶Ã¼Ã¤pWy#?!q";


	/// Antwort der letzten Pruefung, ob ein Termin fuer alle Teilnehmer frei ist.
	private String attendees;


	/// Gibt an, ob beim Laden des aktuellen Bereichs immer auf die Antwort gewartet werden soll.
	private boolean forceReload;

	/// Gibt an, ob alle Daten gelesen wurden
	boolean allDataRead;

	/// Gibt an, ob zwischendrin neue Daten kamen (und noch nicht gespeichert wurden).
	private boolean dirty;


	/**
	 * Standard - Konstruktor
	 */
	public CalData(StorageList storage, boolean forceReload) {
		new DateTimeTools();
		attendees = "";
		allDataRead = false;
		dirty = true;
		this.storage = storage;
		this.forceReload = forceReload;

		for (int i=0; i<loadedMonths.length; i++) {
			loadedMonths[i] = 0;
		}
	}


	/**
	 * Liest ein CalendarDataset mit Index index
	 * @param index Index des Datasets.
	 * @return Das CalendarDataset
	 */
	public CalDataset cdElementAt(int index) {
	    return (CalDataset) elementAt(index);
	}


	/**
	 * Liest ein CalendarDataset mit Id 'lId'
	 * @param lId Id des Datasets
	 * @return Das CalendarDataset
	 */
	public CalDataset cdElementWidhId(long lId) {
		for (int i=0; i<size(); i++)
			if (cdElementAt(i).getUId() == lId)
				return (CalDataset) elementAt(i);
		return null;
	}


	/**
	 * Liefert ein Array aller geladenen Dates dieses Adressbuheintrags.
	 * 1. Spalte: Datum formatiert
	 * 2. Spalte: UniqueId des Termins.
	 * @param lAddrId Adressbuchid
	 * @return Die Daten als Array
	 */
	public Object[][] getLoadedDatesWithAddrId(long lAddrId) {

		// nur die auslesen, die nicht ohnehin 'weit' weg liegen.
		DateTime dtS = getFirstLoadedDay();
		DateTime dtE = getLastLoadedDay();

		int i=0,j;

		// einen Vordurchlauf, um die Treffer zu zaehlen und um dtS und dtE zu begrenzen.
		while (i<size() && cdElementAt(i).dtS.compare(dtS) < 0)
			i++;

		j=i;
		int nMax = 0;
		int tell=0;
		while (j<size() && cdElementAt(j).dtS.compare(dtE) <= 0) {
			if (cdElementAt(j).lAddrId == lAddrId) {
				nMax ++;
			}
			j++;
        }
		if (nMax == 0)
			return new Object[0][0];

		Object[][] oData = new Object[nMax][2];

		// und hier werden die einzelnen Records reinkopiert
		for (;i<j;i++) {
			CalDataset cds;
			if ((cds=cdElementAt(i)).lAddrId == lAddrId) {
				oData[tell][0] = cds.toString(15,cds.dtS.year);
				oData[tell][1] = new Long(cds.getUId());
				tell ++;
			}
		}
		return oData;
	}



	/**
	 * Gibt den CDS als VCalendar-Datensatz zurueck.
	 * @param cds Das geaenderte Datenset
	 * @param action Die durchgefuehrte Aktion
	 * @param actioninfo Zusatzinformation fuer die ActionInfo
	 * @return Das XML-Fragment.
	 */
	public String getDatasetAsVCalendar(CalDataset cds, String action, String actioninfo) {
        logger.entering(CalData.class.getName(), "getDatasetAsVCalendar(..)");

        String s = "<calendar version=\"1.0\" action=\"" + action + "\""+actioninfo+">\n" +
    	               cds.getDatasetAsVCalendar(0,false)
				   + "</calendar>\n";

	    logger.exiting(CalData.class.getName(), "getDatasetAsVCalendar(..)");
		return s;
	}

	/**
	 * Gibt das Calendardataset i als CSV-Datenblock zurueck
	 * @param i Laufende Nummer des Datensatzes
	 * @return Den CSV-Datenblock
	 */
	public String getCSVDataset(int i) {
		return cdElementAt(i).getCSVDataset();
	}


	/**
	 * Gibt das Calendardataset i als ICS-Datenblock zurueck
	 * @param i Laufende Nummer des Datensatzes
	 * @return Den ICS-Datenblock
	 */
	public String getICSDataset(int i) {
		return cdElementAt(i).getICSDataset();
	}


	/**
	 * Gibt nur die zeitrelevanten Daten des (geaenderten) cds als VCalendar-Datensatz zurueck.
	 * <br>
	 * <br>
	 * <b>Achtung</b>: Diese Funktion wird <i>nicht </i> dazu eingesetzt, um ein Dataset
	 * zu aendern.
	 * @param cds Das geaenderte Datenset
	 * @param action Die durchgefuehrte Aktion
	 * @return Das XML-Fragment
	 */
	public String getTimeinfoAsVCalendar(CalDataset cds, String action) {
        logger.entering(CalData.class.getName(), "getDatasetAsVCalendar(..)");

		String s = "<calendar version=\"1.0\" action=\"" + action+"\""
				   + ">\n" +
				   cds.getTimeinfoAsVCalendar()
				   + "</calendar>\n";

	    logger.exiting(CalData.class.getName(), "getDatasetAsVCalendar(..)");
		return s;
	}


	/**
	 * Liefert Array aller Datasets, die zu einer Terminserie gehoeren.
	 * @param cds ein Dataset, welches in der Serie vertreten ist
	 * @return Array aller Datasets dieser Serie
	 */
	public CalDataset[] getRecurences(CalDataset cds) {
		long lRecurrenceId;

		if ((lRecurrenceId = cds.lRecurrenceId) == 0) {
			CalDataset[] ret = new CalDataset[1];
			ret[0] = cds;
			return ret;
		}

		int i;
		int x=1;
		for (i=0; i<size(); i++)
			if (cdElementAt(i).getUId() != cds.getUId() && cdElementAt(i).lRecurrenceId == lRecurrenceId)
				x++;

		CalDataset[] ret = new CalDataset[x];
		x=0;
		ret[x++] = cds;

		for (i=0; i<size(); i++)
			if (cdElementAt(i).getUId() != cds.getUId() && cdElementAt(i).lRecurrenceId == lRecurrenceId)
				ret[x++] = cdElementAt(i);

		return ret;
	}



	/**
	 * Schickt dem Server die Anfrage, die Termine einer Gruppe fuer neue Mitglieder zu uebernehmen.
	 * @param groupid Id der Gruppe
	 * @param members Liste der neuen Mitglieder (UserDataset)
	 * @param dtE Zeitpunkt, ab dem die Termine uebernommen werden
	 * @param masterUserId Id des Gruppenchefs
	 */
	public void copyDataToNewMembers(long groupid, Vector members, DateTime dtE, long masterUserId) {
		Object[] oParams = new Object[4];
		oParams[0] = new Long(groupid);
		oParams[1] = members;
		oParams[2] = dtE;
		oParams[3] = new Long(masterUserId);
		addToStorageList(MODE_INSERT_NEWGROUPMEMBER_DATA, oParams, null, false);
	}



	// ================================
	//    Basis-Funktionen
	// ================================
	/**
	 * Zukuenftig neuer Termin in Server-Liste und in die lokale Liste.
	 * @param cds neuer Termin
	 * @return Der Index des neus angelegten Termins.
	 */
	public int append(CalDataset cds, boolean sendToServer) {
		logger.entering(CalData.class.getName(), "append(..)", cds.strSummary+" "+sendToServer);

		if (isLoaded(cds.dtS) || CurUser.getUserId() == 1000) {
			addElement(cds);
		}

		if (sendToServer)
			addToStorageList(MODE_INSERT, cds, null, false);

		logger.exiting(CalData.class.getName(), "append(..)", cds.strSummary);
		return size()-1;
	}

	/**
	 * Entfernt das Dataset mit der angegebenen Id aus der lokalen Liste
	 * (kein Server-Gedoens).
	 * @param lId UniqueId des CalDataset.
	 */
	private void removeLocal(long lId) {
		for (int i=0; i<size(); i++)
			if (cdElementAt(i).getUId() == lId) {
				removeElementAt(i);
				return;
			}
	}


	/**
	 * Fuegt Termin zu der lokalen Liste dazu und schickt ihn an den Server.
	 * @param cds neuer Termin
	 * @return Der Index des neus angelegten Termins.
	 */
	public int insert(CalDataset cds) {
		int ret = sortedAdd(cds, true);
		addToStorageList(MODE_INSERT, cds, null, false);
		return ret;
	}


	/**
	 * Ersetzt ursprungs-termin im Speicher durch neuen und schreibt neuen in Server-Liste
	 * @param cds Neuer Termin
	 * @param cdsOrig Ursprungstermin
	 */
	public void update(CalDataset cds, CalDataset cdsOrig, RecurranceInfo recInfo) {
		if (cdsOrig == null) {
			RuntimeException re = new RuntimeException("Parameter cdsOrig must not be null!");
			logger.throwing(CalData.class.getName(),"update(..)",re);
			throw re;
		}

		if (cds.ai.areSameAttendees(cdsOrig.ai.getAttendees())
				&& recInfo.nOccurrences == 1) {
			// nur der eine Termin.
			update(cds, true);
		}
		else {
			// foreach Termin -> sendParam...
			CalDataset calds = null;
			for (int i=0; i<size(); i++) {
				calds = cdElementAt(i);
				if ((calds.getRecurrenceId() != 0 && calds.getRecurrenceId() == cds.getRecurrenceId())
						|| calds.getUId() == cds.getUId()) {

					if (!calds.ai.areAttendessLoaded())
						readAttendees(calds);

					CalDataset cds2 = cds.clone();

					// cds2 auf das richtige Datum bringen.
					cds2.setUId(calds.getUId());
					cds2.setGroupId(calds.getGroupId());
					cds2.dtS = calds.dtS;
					cds2.dtE = calds.dtE;
					cds2.dtA = calds.dtA;

					update(cds2, false);
					addToStorageList(MODE_UPDATE_WITH_ATTENDEES, cds2, calds, false);
				}
			}
		}
	}



	/**
	 * Sucht Position im lokalen (chronologisch sortierten) Datenspeicher und
	 * fuegt Termin an entsprechender Position in der Liste ein.
	 * @param cds
	 * @param sendToServer Legt fest, ob ich es auch an den Server schicken will.
	 * @return Die Position, an der er gespeichert wurde.
	 */
	public synchronized int sortedAdd(CalDataset cds, boolean sendToServer) {
		int i;
		for (i=0; i<size(); i++) {
			if (cdElementAt(i).getUId() == cds.getUId()) {
				logger.fine("Warning! Found doublet for date: '"+cds.dtS.toString(DateTime.FMT_YYYYMMDD)+" "+cds.strSummary+"'");
				return i;
			}
		}

		i=0;
		while (i<size() && cds.dtS.compare(cdElementAt(i).dtS) >= 0)
		    i++;
		// automatisch aufsteigend sortieren
		while (i>0 && cds.dtS.compare(cdElementAt(i-1).dtS) == 0
				&& cds.dtE.compare(cdElementAt(i-1).dtE) < 0)
		    i--;

		if (i<size()) {
			insertElementAt(cds,i, sendToServer);
			return i;
		}
		else
			return append(cds, sendToServer);
	}



	/**
	 * Fuegt Termin bei index in den lokalen Datenspeicher ein. Je nach
	 * sendToServer wird der Termin auch an den Server uebermittelt.
	 *
	 * @param cds  der neue Datensatz
	 * @param i Index, an den ich ihn hinpacken will.
	 */
	public void insertElementAt(CalDataset cds, int i, boolean sendToServer) {
		logger.entering(CalData.class.getName(), "insertElementAt(..)");
		if (isLoaded(cds.dtS))
			super.insertElementAt(cds, i);
		if (sendToServer)
			addToStorageList(MODE_INSERT, cds, null, false);
		logger.exiting(CalData.class.getName(), "insertElementAt(..)");
	}


	/**
	 * Ersetzt Termin_alt gegen neuen
	 * @param cds neuer Termin
	 * @param sendToServer Angabe, ob ich es auch an den Server schicken willst.
	 * @return index, an dem es gespiechert wurde
	 */
	public int update(CalDataset cds, boolean sendToServer) {
		long lId = cds.getUId();
		for (int i=0; i<size(); i++)
            if (cdElementAt(i).getUId() == cds.getUId()) {
                removeElementAt(i);
                break;
            }

		if (cds.getUId() != lId)
			System.err.println("Error: CalData.update() failed." );

        int ret = sortedAdd(cds, false);
		if (sendToServer)
			addToStorageList(MODE_UPDATE, cds, null, false);
        return ret;
	}


	/**
	 * Ersetzt den Termin und schickt die Aenderung an den Server.
	 * @param cds
	 */
	public void update(CalDataset cds) {
		update(cds, true);
	}



	public void updateCategory(CalDataset cds) {
		addToStorageList(MODE_UPDATE_CATEGORY, cds, null, false);
	}

	public void updateCategoryForAll(CalDataset cds) {
		addToStorageList(MODE_UPDATE_CATEGORY_ALL, cds, null, false);
	}

	public void updateCategoryForAllWithAttendees(CalDataset cds) {
		addToStorageList(MODE_UPDATE_CATEGORY_ALL_WITH_ATTENDEES, cds, null, false);
	}

	public void updateCategoryWithAttendees(CalDataset cds) {

		addToStorageList(MODE_UPDATE_CATEGORY_WITH_ATTENDEES, cds, null, false);
	}


	public void updateDone(CalDataset cds) {
		cds.setInfo(1);
		addToStorageList(MODE_UPDATE_DONE, cds, null, false);
	}


	/**
	 * Loescht einen Termin aus der lokalen Liste und meldet es optional dem Server.
	 * @param cds
	 * @param bTellAllAttendees
	 * @param bChangeAllDates
	 */
	public void delete(CalDataset cds, boolean bTellAllAttendees, boolean bChangeAllDates) {
		for (int i=0; i<size(); i++)
            if (cdElementAt(i).getUId() == cds.getUId()) {
                removeElementAt(i);
                break;
            }

		// dem Server den Sachverhalt mitteilen!
		if (bTellAllAttendees)
			addToStorageList(MODE_DELETE, cds, null, bChangeAllDates);
	}


	/**
	 * Loescht einen Termin mit  UniqueId lId
	 * @param lId unique Id des Termins
	 * @param bTellAllAttendees Alle Attendees (ausser mir schätzchen) bebenachrichtigen
	 * @param bChangeAllDates Auf die Antwort des Servers warten.
	 */
	public void deleteElementWidthId(long lId, boolean bTellAllAttendees, boolean bChangeAllDates) {
		CalDataset cds = cdElementWidhId(lId);
		CalDataset cds2 = cds.clone();

		removeElement(cds);

		// dem Server den Sachverhalt mitteilen!
		// --> bei Benachrichtigung: Event an "Attendees"
		if (bTellAllAttendees)
			addToStorageList(MODE_DELETE_WITH_ATTENDEES, cds2, null, bChangeAllDates);
		else
			addToStorageList(MODE_DELETE, cds2, null, bChangeAllDates);
	}



	/**
	 * Termin (und alle Wiederholtermine) samt Parametern aus der Liste loeschen
	 * und abmelden
	 * @param lId Id des Termins
	 * @param bTellAllAttendees
	 */
	public void removeElementWidthIdAndRecurrences(long lId, boolean bTellAllAttendees) {

		CalDataset cds = cdElementWidhId(lId);
		cds = cds.clone();

		removeLocal(lId);

		int i = 0;
		while (i < size()) {
			// the server deletes the series from this date on (MODE_DELETE_ALL/MODE_DELETE_ALL_WITH_ATTENDEES), so does the list
			if (cdElementAt(i).lRecurrenceId == cds.lRecurrenceId && cdElementAt(i).dtS.compare(cds.dtS) >= 0) {
				removeElementAt(i);
			}
			else {
				i++;
			}
		}


		if (bTellAllAttendees)
			addToStorageList(MODE_DELETE_ALL_WITH_ATTENDEES, cds, null, false);
		else 
			addToStorageList(MODE_DELETE_ALL, cds, null, false);
	}




	// =================================================
	//  	 LOAD  - FUNCTIONS
	// =================================================

	/**
	 * Ist der Monat geloaded oder nicht?
	 */
	public boolean isLoaded(DateTime dt) {

		if (dt.year < 0)
			return false;

		if ((loadedMonths[dt.year] & (1 << dt.mon)) != 0) {
			return true;
		}
		return false;
	}


	/**
	 * Liefert das Datum, ab dem alle Daten bagefangen sind (Rest-Tage sind angehaengt)
	 */
	public DateTime getFirstLoadedDay() {
		DateTime dtNormalized = new DateTime(DateTime.NOW);
		while (isLoaded(dtNormalized.prevMonth())) {
			dtNormalized = dtNormalized.prevMonth();
		}
		dtNormalized.day = 1;
		dtNormalized.hour = 0;
		dtNormalized.min = 0;
		dtNormalized.sec = 0;
		return dtNormalized;
	}


	/**
	 * Liefert das Datum, bis zu dem alle Daten bagefangen sind (Rest-Tage sind angehaengt)
	 */
	public DateTime getLastLoadedDay() {
		DateTime dtNormalized = new DateTime(DateTime.NOW);
		while (isLoaded(dtNormalized.nextMonth())) {
			dtNormalized = dtNormalized.nextMonth();
		}
		dtNormalized.day = dtNormalized.getDaysOfMonth();
		dtNormalized.hour = 23;
		dtNormalized.min = 59;
		dtNormalized.sec = 59;
		return dtNormalized;
	}


	/**
	 * Bescheibt, welche Zeitspanne momentan geladen ist.
	 * Dabei ist der 'rest' des Anfangsmonats und der des Endmonats immer 'Bonus' und in dieser literaliken Beschreibung nicht enthalten.
	 * @param sMonthNames String mit den dreistelligen Monatsnamen hintereinander.
	 */
	public String getLoadedTimeSpan(String sMonthNames) {
		DateTime dtSstart = getFirstLoadedDay();
		DateTime dtSstop = getLastLoadedDay();

		int mon1 = dtSstart.mon-1;
		int mon2 = dtSstop.mon-1;

		String s = sMonthNames.substring(mon1*3, mon1*3+3) + " " + dtSstart.year + " - " +
				   sMonthNames.substring(mon2*3, mon2*3+3) + " " + dtSstop.year;

		return s;
	}

	/**
	 * Setzt den Monat 'lInfo' in Jahr 'iYear' auf geloaded.
	 * @param iYear
	 * @param lInfo
	 */
	public void setLoaded(int iYear, int lInfo) {
		loadedMonths[iYear] |= (1 << lInfo);
	}


    public boolean readMonths(DateTime dtSStart, DateTime dtSStop, boolean addToEnd) {

    	if (RuntimeInfo.isOfflineMode()) {
    		return true;
    	}

    	boolean ret = false;
    	logger.entering(CalData.class.getName(), "readMonths(..)");
	    try {
			CalDataset cds = new CalDataset();

   			int yearFrom, monFrom;

			yearFrom = dtSStart.year;
			monFrom = dtSStart.mon;

			logger.finest("yearFrom: "+yearFrom+"   monFrom: "+monFrom);
			logger.finest("yearTo: "+dtSStop.year+"   monTo: "+dtSStop.mon);

			do {
			    setLoaded(yearFrom, monFrom);
                monFrom ++;
                if (monFrom > 12) {
                    monFrom = 1;
                    yearFrom ++;
                }
            } while (yearFrom < dtSStop.year || monFrom < dtSStop.mon);

            // und nun aendert sich der Zeitbereich in cds:
            cds.dtS = dtSStart;
            cds.dtE = dtSStop;

            ret = addToStorageList(MODE_READ, cds, null, addToEnd);

		} catch (Exception e) {
            logger.log(Level.WARNING, "Exception", e);
		}

		logger.exiting(CalData.class.getName(), "readMonths(..)");
		return ret;
   	}



    /**
     * Ruft readMonths() fuer den aktuellen Monat + zwei Monate davor + drei Monate danach auf.
     * @param addToEnd Gibt an, ob auf die Antwort gewartet werden soll.
     *
     * @return Anfrage erfolgreich abgesetzt, wenn der Rueckgabewert <b>true</b> ist.
     */
    public boolean readCurrentRange(boolean addToEnd) {
    	logger.entering(CalData.class.getName(), "readCurrentRange" );

    	if (RuntimeInfo.isOfflineMode()) {
    		return true;
    	}

    	int i;

    	// --- Cache leeren ---
    	for (i=0; i<loadedMonths.length; i++) {
    		loadedMonths[i] = 0;
    	}

    	DateTime dtSStart = new DateTime(DateTime.NOW).prevMonth().prevMonth();
    	DateTime dtSStop = new DateTime(DateTime.NOW).nextMonth().nextMonth().nextMonth();

    	boolean ret = readMonths(dtSStart, dtSStop, addToEnd || this.forceReload);
    	logger.exiting(CalData.class.getName(), "readCurrentRange");
    	return ret;
    }


    /**
     * Liest alle Termine vom Server
     */
    public boolean readAll() {
    	logger.entering(CalData.class.getName(), "readAll()"  );

    	DateTime dtSStart = new DateTime(DateTime.NOW).prevMonth();
    	DateTime dtSStop = new DateTime(DateTime.NOW).nextMonth().nextMonth();

    	boolean ret = readMonths(dtSStart, dtSStop, true);

    	(new CalDataPreloader(this, dtSStop, dtSStart)).start();

		logger.exiting(CalData.class.getName(), "readAll()" );
    	return ret;
    }


    /**
     * Liefert eine Kopie von dt, um nMonths Monate verschoben (negativ: zurueck).
     */
    DateTime addMonths(DateTime dt, int nMonths) {
    	DateTime dtRet = dt.clone();
    	if (nMonths > 0) {
    		for (int i=0; i<nMonths; i++)
    			dtRet = dtRet.nextMonth();
    	}
    	else {
    		for (int i=nMonths; i<0; i++)
    			dtRet = dtRet.prevMonth();
    	}
    	return dtRet;
    }


    /**
     * Liest die Dataseet aus, die sich seit der aller-letzten Anfrage neu erstellt worden sind.
     */
    public boolean readNew(boolean bWait) {
    	logger.entering(CalData.class.getName(), "readNew(.)" );

    	// finde das aktuellste dtLastModified <> eigene UserId ;
    	CalDataset cds = new CalDataset();
    	boolean bFound = false;
    	for (int i=0; i<size(); i++) {
    		if (cdElementAt(i).lCreatorId != CurUser.getUserId() && cdElementAt(i).dtLastModified.compare(cds.dtLastModified) > 0) {
    			cds.dtLastModified = cdElementAt(i).dtLastModified.clone();
    			bFound = true;
    		}
    	}

    	if (!bFound)
    		cds.dtLastModified = new DateTime(0,0,0, 0,1);

    	// jetzt habe ich einen Datensatz mit cds.dtLastModified;
    	boolean bRet = addToStorageList(MODE_READNEW, cds,null, bWait);

    	logger.exiting(CalData.class.getName(), "readNew(.)", bRet);

    	return bRet;
    }



    public boolean readAttendees(CalDataset cds) {
    	return addToStorageList(MODE_READATTENDEES, cds, null, true);
    }



    /**
     * Prueft, ob der Termin fuer alle Teilnehmer frei ist.
     * @return true, wenn der Server keine Teilnehmer meldet
     */
    public boolean isDateFreeForAll(CalDataset cdsN) {
    	// Anfrage warten.
    	addToStorageList(MODE_CHECK, cdsN, null, true);

    	int len = attendees.length();
    	attendees = "";
    	if (len == 0)
    		return true;
    	else
    		return false;
    }



    public String decode(String s, char c) {

    	if (c=='0')
    		return s;

    	String ret = "";
    	for (int i=0; i<s.length(); i++) {
    		int n=0;
    		if ((n=substitutionTable.indexOf(s.charAt(i))) >= 0)
    			ret += alphabet.charAt(n);
    		else
    			ret += s.charAt(i);
    	}

    	return ret;
    }


    // einer Zahl dieZahl mit exakt len Stellen wird Nullen vorrangestellt
    public String getStr0(long dieZahl, int len) {
    	String zeros = "0000000000000000";
    	String s = "" + dieZahl;
    	return (zeros.substring(0,len-s.length())+s);
    }



    /**
     * Erzeugt Eintrag fuer Storage-List
     * @param actionType Was will ich damit machen?
     * @param oDs Das Daten-Object (in der Regel CalendarDataset)
     * @param cdsOrig Wenn ein CalendarDataset geaendert wird, muss an dieser Stelle der Datensatz mit DEM GESPEICHERTEN Typ uebergeben werden.
     * @param bWait Angabe, ob ich auf die Antwort warte (bei allgemeinen Gets warte ich auch nicht.)
     */
    private synchronized boolean addToStorageList(int actionType, Object oDs, CalDataset cdsOrig, boolean bWait) {

    	String properties = "";
    	String strBodyBegin = "";
    	String actioninfo = "";
    	long lId = 0;
    	int action = StorageList.PRIORITY_NORMAL;
    	boolean bCache = false;


    	logger.entering(CalData.class.getName(), "addToStorageList(..)");

    	// Sonderbehandlung: Termine fuer neue Gruppenmitglieder
    	if (actionType == MODE_INSERT_NEWGROUPMEMBER_DATA) {
    		Object[] oParams = (Object[]) oDs;
    		long groupid = ((Long) oParams[0]).longValue();
    		Vector<UserDataset> members = (Vector) oParams[1];
    		DateTime dtNow = (DateTime) oParams[2];
    		String sNow = dtNow.getAsTimestamp();
    		long masterUserId = ((Long) oParams[3]).longValue();

    		if (members.size() == 0)
    			return true;

    		bCache = true;
    		String sNewMembers = (new Long(members.elementAt(0).lUserId).toString());
    		for (int i=1; i<members.size(); i++) {
    			sNewMembers += ("," +members.elementAt(i).lUserId);
    		}

    		properties = "<calendar version=\"1.0\" action=\"insert\" actioninfo=\"newgroupmemberdata\" from=\""+sNow+"\">\n"
    			+ "CREATORID:" + CurUser.getUserId() + "\n"
    			+ "GROUPID:" + groupid + "\n"
    			+ "NEWMEMBERS:" + sNewMembers + "\n"
    			+ "MASTERUSERID:" + masterUserId + "\n"

    			+ "</calendar>\n";

    	}

    	else {
	    	CalDataset cds = (CalDataset) oDs;
	    	switch (actionType) {


		    	case MODE_INSERT: // Einfuegen
		    		bCache = true;
		    		lId = cds.getUId();
		        	properties = getDatasetAsVCalendar(cds, "insert", actioninfo);
		    		break;


		    	case MODE_UPDATE: // Aendern
		    		actioninfo = "";
		    		bCache = true;
		    		lId = cds.getUId();

		    		if (cds.ai.hasOtherAttendees() && !cds.isInfoSet(1)) {
		    			actioninfo = " attendees=\"yes\"";
		    		}

		    		properties = getDatasetAsVCalendar(cds, "update", actioninfo);
		    		break;


		    	case MODE_UPDATE_DONE: // Erledigt-Status aendern
		    		bCache = true;
		    		lId = cds.getUId();

			        properties = "<calendar version=\"1.0\" action=\"update\" actioninfo=\"done\">\n"
			        			+ "UID:"+cds.getUId()+"\n"
			        			+ "DONE:"+cds.fDone+"\n"
			        			+ "</calendar>\n";

		    		break;


				case MODE_UPDATE_WITH_ATTENDEES: // Aendern mit den bisherigen Teilnehmern und der bisherigen Gruppe
		        	properties = "<calendar version=\"1.0\" action=\"update\" oldattendees=\""+cdsOrig.ai.getAttendeesAsString()+"\""
		        			+   " oldgroupid=\""+cdsOrig.getGroupId()+"\">\n" // als ReplacementId
		        			+   cds.getDatasetAsVCalendar(0,false)
							+   "</calendar>\n";
					break;


	    		case MODE_UPDATE_CATEGORY: // Kategorie eines Termins
	    		case MODE_UPDATE_CATEGORY_ALL: // Kategorie einer Serie
	    		case MODE_UPDATE_CATEGORY_WITH_ATTENDEES: // Kategorie eines Termins, mit Teilnehmern
	    		case MODE_UPDATE_CATEGORY_ALL_WITH_ATTENDEES: // Kategorie einer Serie, mit Teilnehmern
	    			bCache = true;
	    			lId = cds.getUId();

	    			String strUId = "";
	    			String owner = "CREATORID:" + cds.lCreatorId + "\n";
					String ownerId = "OWNERID:" + cds.lOwnerId + "\n";
	    			String grpId = "";
	    			String recurrence = "";

	    			if (actionType == MODE_UPDATE_CATEGORY)
	    				strUId += "UID:" + cds.getUId() + "\n";
	    			else {
	    				if (actionType == MODE_UPDATE_CATEGORY_WITH_ATTENDEES) {
	    					actioninfo += " from=\"" + cds.dtS.getAsTimestamp() + "\"";
	    					actioninfo += " to=\"" + cds.dtS.getAsTimestamp() + "\"";
	    				}
	    				if (actionType == MODE_UPDATE_CATEGORY_WITH_ATTENDEES || actionType == MODE_UPDATE_CATEGORY_ALL_WITH_ATTENDEES) {
	    					actioninfo += " attendees=\"yes\"";
	    					grpId = "GROUPID:" + cds.getGroupId() + "\n";
	    				}
	    				if (actionType == MODE_UPDATE_CATEGORY_ALL || actionType == MODE_UPDATE_CATEGORY_ALL_WITH_ATTENDEES) {
	    					recurrence = "RECURRENCEID:" + cds.lRecurrenceId + "\n";
	    					int k=0;
	    					for (int i=0; i<size(); i++) {
	    						if (k==0 && cdElementAt(i).getUId() != cds.getUId())
	    							k=1;
	    						else if (cdElementAt(i).lRecurrenceId == cds.lRecurrenceId) {
	    							cdElementAt(i).nCategory = cds.nCategory;
	    						}
	    					}
	    				}
	    			}

	    			String category = "CATEGORY:" + cds.nCategory + "\n";
	    			properties = "<calendar version=\"1.0\" action=\"update\" actioninfo=\"category\""
	    						+ actioninfo+ ">\n" +
	    							strUId + owner + ownerId + recurrence + grpId + category+ "</calendar>\n";
	    			break;



		    	case MODE_DELETE: // einzelner Termin
		    	case MODE_DELETE_ALL: // Serie ab dem Termin
		    	case MODE_DELETE_WITH_ATTENDEES: // einzelner Termin, mit Teilnehmern
		    	case MODE_DELETE_ALL_WITH_ATTENDEES: // Serie ab dem Termin, mit Teilnehmern
		    		bCache = true;
		    		lId = cds.getUId();

		    		String sUniqueId = "";
					String sOwnerId = "";
		    		String recurrenceId = "";
		    		String attendeesInfo = "";
		    		String deleteUntilStamp = "";
		    		String deleteFromStamp = "";
		    		String groupId = "";

					sOwnerId = "CREATORID:"+cds.lCreatorId+"\n";
					String sCreatorId = "OWNERID:"+cds.lOwnerId+"\n";

		    		if (actionType == MODE_DELETE)
		    			sUniqueId = "UID:"+cds.getUId()+"\n";
		    		else {
		    			deleteFromStamp = " from=\""+cds.dtS.getAsTimestamp()+"\"";
		    			if (actionType == MODE_DELETE_WITH_ATTENDEES) {
		    				deleteUntilStamp = " to=\""+cds.dtS.getAsTimestamp()+"\"";
		    			}
		    			else {
		    				deleteUntilStamp = " to=\"99999999999999\""; // long forever
		    			}
		    		}
		    		if ((actionType == MODE_DELETE_WITH_ATTENDEES)
		    				||(actionType == MODE_DELETE_ALL_WITH_ATTENDEES)) {
		    			attendeesInfo = " attendees=\"yes\"";
		    			groupId = "GROUPID:"+cds.getGroupId()+"\n";
		    		}
		    		if ((actionType == MODE_DELETE_ALL)
		    				||(actionType == MODE_DELETE_ALL_WITH_ATTENDEES)) {
		    			recurrenceId = "RECURRENCEID:"+cds.lRecurrenceId+"\n";
		    		}

		    		properties=		"<calendar version=\"1.0\" action=\"delete\"" + deleteFromStamp + deleteUntilStamp + attendeesInfo+ ">\n"
		    				+
		    				sUniqueId
		    				+ sOwnerId
		    				+ sCreatorId
		    				+ recurrenceId
		    				+ groupId
		    				+"</calendar>\n";
		    		break;






		    	// Monate vom Server lesen
		    	// -----------------------------------------------------------
		    	case MODE_READ:
		    		action = StorageList.PRIORITY_LOW;
		    		lId = MODE_READ;

		    		String sFrom=""+cds.dtS.year;
		    		if (cds.dtS.mon > 9)
						sFrom+=""+cds.dtS.mon;
		    		else
		    			sFrom+="0"+cds.dtS.mon;
		    		while (sFrom.length() < 6)
		    			sFrom = "0"+sFrom;

		    		String sTill = ""+cds.dtE.year;
		    		if (cds.dtE.mon > 9)
		    			sTill+=""+cds.dtE.mon;
		    		else
		    			sTill+="0"+cds.dtE.mon;


		    		actioninfo="read";

		        	properties = "<calendar version=\"1.0\" action=\""+actioninfo+"\"" + strBodyBegin+" from=\""+sFrom+"\" to=\""+sTill+"\">\n"
									 + "UID:"+cds.getUId()+"\n"
									 + "</calendar>\n";

		    		break;



		    	// neue Termine anderer Benutzer lesen
		    	// -----------------------------------------------------------
		    	case MODE_READNEW:
		    		action = StorageList.PRIORITY_LOW;
		    		lId = MODE_READNEW;

		    		actioninfo="readnew";
		    		strBodyBegin = " external=\"yes\"";
		    		String param = cds.dtLastModified.getAsTimestamp();
		        	properties = "<calendar version=\"1.0\" action=\""+actioninfo+"\""+strBodyBegin+" from=\""+param+"\" />\n";
		    		break;


		    	// Teilnehmer eines Termins lesen
		    	// -----------------------------------------------------------
		    	case MODE_READATTENDEES:
		    		action = StorageList.PRIORITY_HIGH;
		    		lId = MODE_READATTENDEES;

		    		actioninfo="read";

		        	properties =			"<calendar version=\"1.0\" action=\""+actioninfo+"\" actioninfo=\"attendees\">\n"
									 + "UID:"+cds.getUId()+"\n"
									 +		"DTSTART:"+cds.dtS.getAsTimestamp()+"\n"
									 +		"GROUPID:"+cds.getGroupId()+"\n"
									 			+ "</calendar>\n";
		    		break;


		    	// einen Check auf alle Attendees
		    	// -----------------------------------------------------------
		    	case MODE_CHECK:
		    		lId = MODE_CHECK;
		    		properties= getTimeinfoAsVCalendar(cds, "check");
		    		break;

		    	default:
		    		break;
		    }

	    	logger.finest("switch done.");
    		cds.setInfo(0);
    	}

    	long l;
    	synchronized (this) {
            l = storage.add(properties, this, action,bCache);
            vIdInWork.addElement(new IdInTheWorks(this,l,lId));
        }

    	if (bWait) {
    		logger.exiting(CalData.class.getName(), "addToStorageList(..)");
    		return waitForResult(l, 20000);
    	}
    	else {
    		logger.exiting(CalData.class.getName(), "addToStorageList(..)");
    		return true;
    	}
	}


    /**
     * Handled den Output des Storage und pflegt die Daten in den lokalen Cache dazu
     * @param  lPId Anfrage zu der diese Antwort gehoert.
     * @param  result Antwort auf die Abfrage
     * @return true=Alles ok ; false=Fehler aufgetreten.
     */
    @Override
    public synchronized boolean handleStorageAnswer(long lPId, String result) {
    	DataChangedEvent dce = null;
    	long l;

    	if (!Util.getParam(result, "result").equalsIgnoreCase("Ok")) {
    		return false;
    	}

    	// searching for waiting Parameters
    	int i=0;
    	for (int j=0; j<vIdInWork.size(); j++)
	        if (((IdInTheWorks) vIdInWork.elementAt(j)).lPId == lPId) {
	        	i = j;
				break;
	        }


        if ((l=((IdInTheWorks) vIdInWork.elementAt(i)).lIdAction) == MODE_READ ||
        	l == MODE_READNEW ||
	        l == MODE_READATTENDEES) {
            CalDataset cds;
            String element;

            int i1,i2=0;

            if (l == MODE_READ) { //read (from Server)
           		while (((i1 = result.indexOf("BEGIN:VCALENDAR")) >= 0)
            		&& ((i2 = result.indexOf("END:VCALENDAR") + 14) >= 0)) {
					element=result.substring(i1,i2);
					cds = new CalDataset(element, true);
					sortedAdd(cds, false);
					result = result.substring(i2);
					if (dce==null)
						dce = new DataChangedEvent(DataChangedEvent.READ, this);
	           	}
            }
            else if (l == MODE_READATTENDEES) { // read attendees
           		while (((i1 = result.indexOf("BEGIN:VCALENDAR")) >= 0)
                		&& ((i2 = result.indexOf("END:VCALENDAR") + 14) >= 0)) {
					element=result.substring(i1,i2);
					cds = new CalDataset(element, true);
                	CalDataset cdsLocal = cdElementWidhId(cds.getUId());
					cdsLocal.ai.setAttendees(cds.ai.getAttendees());
					result = result.substring(i2);
	           	}
            }
            else { // read New
           		while (((i1 = result.indexOf("BEGIN:VCALENDAR")) >= 0)
                		&& ((i2 = result.indexOf("END:VCALENDAR") + 14) >= 0)) {
					element=result.substring(i1,i2);
					cds = new CalDataset(element, true);

					int i3 = 0;
					if (isLoaded(cds.dtS)) {
						boolean bFound = false;
						while (!bFound && i3<size()) {
				            if (cdElementAt(i3).getUId() == cds.getUId()) {
				                bFound = true;
				                if (cds.isDeleted())
				                    removeLocal(cds.getUId());
				                else {
				                    update(cds, false);
				                }
				            }
							i3 ++;
						}
						if (!bFound && !cds.isDeleted()) {
							sortedAdd(cds, false);
						}
					}

					result = result.substring(i2);
					if (dce==null && l != MODE_READATTENDEES)
						dce = new DataChangedEvent(DataChangedEvent.READ, this);
	           	}
            }
        }
        else {
            dirty = true;
            if (l == MODE_CHECK) {
            	attendees = Util.getVTagValue(result, "ATTENDEES");
            }
        }

        vIdInWork.removeElementAt(i);
        if (dce != null)
        	fireDataChanged(dce);

        return true;
    }





    /// hier werden alle lokale Daten gelesen
	public boolean readAllLocalData(IProgressInfo info) {
		logger.entering(CalData.class.getName(), "readAllLocalData(.)" );

		if (!RuntimeInfo.isOfflineMode() || !RuntimeInfo.isOfflineData()) {
			logger.exiting(CalData.class.getName(), "readAllLocalData(.)", "No offline mode" );
			return false;
		}

		String filename = RuntimeInfo.getOfflineDataDir()+"/"+CurUser.getUserId()+"/calendar/calendar.xml";
		BufferedReader bsr;
		try {
	        bsr = new BufferedReader(new InputStreamReader(new FileInputStream(filename), "UTF-8"));
		}
		catch (Exception e) {
			logger.log(Level.WARNING, "Exception", e);
			logger.exiting(CalData.class.getName(), "readAllLocalData(.)", "Reading error: "+filename);
			return false;
		}

		try {
			String input = bsr.readLine(); // <?xml version="1.0" encoding="UTF-8" ?>
			StringBuffer datasetStr = new StringBuffer();

			// <calendar version="1.0" number="3612">
			input = bsr.readLine();
			int maxEntries = 0;

			if (input.indexOf("number") >= 0)
				maxEntries = Integer.parseInt(Util.getParam(input, "number"));

			int newCount = 0;

			input = bsr.readLine();
			while (input != null && !input.equals("</calendar>") ) {
				datasetStr.append(input); // <calendardaset>
				do {
					input = bsr.readLine();
					datasetStr.append(input);
				} while (!input.equals("</calendardataset>"));
				try {
					CalDataset cds = new CalDataset(datasetStr.toString(), 1.0);
					setLoaded(cds.dtS.year, cds.dtS.mon);
					sortedAdd(cds, false);
					newCount ++;
					info.setValue(newCount * 1000 / maxEntries);
				}
				catch (Exception e2) {
					logger.log(Level.WARNING, "Exception", e2);
				}
				datasetStr.setLength(0);
				input = bsr.readLine();
			}

			bsr.close();
		}
		catch (Exception e) {
			logger.log(Level.WARNING, "Exception", e);
			removeAllElements();
			logger.exiting(CalData.class.getName(), "writeAllLocalData(..)", false);
			return false;
		}

		dirty = false;
		allDataRead = true;
		logger.exiting(CalData.class.getName(), "readAllLocalData(.)", true );
		return true;
	}



    /// schreibt alle Datensaetze im Speicher nach calendar.xml
	public void writeAllLocalData() {
		logger.entering(CalData.class.getName(), "writeAllLocalData(..)");
		if (!RuntimeInfo.isOfflineData()) {
			logger.exiting(CalData.class.getName(), "writeAllLocalData(..)", "No OFFLINE_CALENDAR" );
			return;
		}

		if (!readAllDone() || !dirty) {
			logger.exiting(CalData.class.getName(), "writeAllLocalData(..)", "Not all data read." );
			return;
		}

		String newLine = "\n";

		try {
			String dir = RuntimeInfo.getOfflineDataDir()+"/"+CurUser.getUserId()+"/calendar";
			File file = new File(dir+"/calendar.xml");
			try {file.delete();}
			catch (Exception e5) {
				logger.log(Level.INFO, "Exception", e5.getMessage());
			}
			new File(dir).mkdirs();
			OutputStreamWriter bsr = new OutputStreamWriter(new FileOutputStream(dir+"/calendar.xml"), "UTF-8");

			bsr.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"+newLine);
			bsr.append("<calendar version=\"1.0\" number=\""+size()+"\">"+newLine);

		    for (int i=0; i<size(); i++) {
		    	String data = cdElementAt(i).toXML();
				bsr.append("<calendardataset>"+newLine);
				bsr.append(data);
				bsr.append("</calendardataset>"+newLine);
		    }
			bsr.append("</calendar>"+newLine);
			bsr.flush();
			bsr.close();
		}
		catch (Exception e) {
			logger.log(Level.WARNING, "Exception", e);
		}

		logger.exiting(CalData.class.getName(), "writeAllLocalData(..)");
	}


    @Override
    public String getName() {
		return "CalData";
	}


	public boolean readAllDone() {
	    return allDataRead;
	}



    /**
     * Searches the first record in <b>this</b> CalData-object, starting after cds and
     * wrapping around to the beginning. If the whole string is not found, a record
     * containing every single word of it is searched.
     * @param str Searched string
     * @param cds Record where the search should be started
     * @param search_in_desc specifies, if the search has to check the description as well.
     * @param forward specifies, if the remaining records on the same day as cds are skipped
     * @param ask specifies, if the search is case-sensitive
     * @return CalendarDataset that fits the string (or null if not found)
     */
    public CalDataset search(String str, CalDataset cds, boolean search_in_desc,
                              boolean forward, boolean ask) {
                                 
        CalDataset cds2 = null;
        boolean found = false;

        String strLower = str.toLowerCase();

        int from = 0;
        if (cds != null) {
            while (from<size() && cdElementAt(from++).getUId() != cds.getUId())
                ;

            if (forward) {
                while (from<size() && cdElementAt(from).dtS.isSameDay(cds.dtS))
                    from++;
            }
        }

        int start = from;
        int to = size();

        // first pass: from the start position to the end, second pass: from the beginning to the start position
        for (int i=0; i<2; i++) {
                for (; from<to; from++) {
                    cds2 = cdElementAt(from);

                    if (ask) {
                        if ((cds2.toString(8,cds2.dtS.year).indexOf(str) >= 0)
                        || (search_in_desc && (cds2.strDescription.indexOf(str) >= 0))) {
                            found = true;
                            break;
                        }
                    }
                    else {
                        if ((cds2.toString(8,cds2.dtS.year).toLowerCase().indexOf(strLower) >= 0)
                        || (search_in_desc && (cds2.strDescription.toLowerCase().indexOf(strLower) >= 0))) {
                            found = true;
                            break;
                        }
                    }
                }
                if (found)
                    break;
                to = start;
                from = 0;
        }

            
        if (!found) {
            from = 0;
            if (cds != null) {
                while (from<size() && cdElementAt(from++).getUId() != cds.getUId())
                    ;

                if (forward) {
                    while (from<size() && cdElementAt(from).dtS.isSameDay(cds.dtS))
                        from++;
                }
            }

            start = from;
            to = size();
            outer_loop: for (int i=0; i<2; i++) {
                for (; from<to; from++) {
                    cds2 = cdElementAt(from);

                    StringTokenizer stt;
                    int b=1;

                    // every single word has to be found
                    if (ask) {
                        stt = new StringTokenizer(str, " ");
                        while (b != 0 && stt.hasMoreTokens()) {
                            String s = stt.nextToken();
                            b=0;
                            if (((cds2.toString(8,cds2.dtS.year).indexOf(s))>=0)
                            || (search_in_desc && (cds2.strDescription.indexOf(s)>=0)))
                                b=1;
                            }
                    }
                    else {
                        stt = new StringTokenizer(strLower, " ");
                        while (b != 0 && stt.hasMoreTokens()) {
                            String s = stt.nextToken();
                            b=0;
                            if (((cds2.toString(8,cds2.dtS.year).toLowerCase().indexOf(s))>=0)
                            || (search_in_desc && (cds2.strDescription.toLowerCase().indexOf(s)>=0)))
                                b=1;
                            }
                    }
                    if (b != 0) {
                        found = true;
                        break outer_loop;
                    }
                }
                to = start;
                from = 0;
            }
        }

        if (found)
            return cds2;
        else
            return null;
	}
	
	
}
