/*
 * Runs as a thread that imports appointments from a CSV file into calData. run checks that the
 * file exists and asks for authorisation through a dialog before calling importDates and
 * repainting the panel. importDates reads the header line to choose the format and the column
 * names. It then parses each following record into a CalDataset that carries the authorisation
 * info; a record may span several physical lines. Header names are matched against columnMap for
 * that format, and type is decided from the first header and kept for later calls.
 */
package com.galvavo.alphaagent.calendar;

import com.galvavo.alphaagent._main.dlg.AuthorisationDlg;
import com.galvavo.libalphasi._main.data.AuthorisationInfo;
import com.galvavo.libalphasi.calendar.CalData;
import com.galvavo.libalphasi.calendar.CalDataset;
import com.galvavo.libsi.util.DateTime;
import com.galvavo.libsi.util.Tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

/**
 * Importiert Termine aus einer CSV-Datei im <b>alphaagent</b>- oder Outlook-Format.
 */
public class ImportCSVDates extends Thread
{
	/** -1: automatisch erkennen, 0: alphaagent, 1: Outlook (deutsch) */
	public final static int TYPE_AUTO = -1;
	/**
	 * Used as the column index into columnMap, so each header name is compared with either the
	 * alphaagent name in column 0 or the Outlook name in column 1.
	 */
	public final static int TYPE_ALPHAAGENT = 0;
	public final static int TYPE_OUTLOOK_GER = 1;

	/**
	 * importDates checks rows by fixed row number, and an empty name means that format has no such
	 * field. Rows 19, 20, 22 and 23 are never checked, so those columns are appended to the
	 * description.
	 */
	private final String[][] columnMap = new String[][]
	{
		{ "UID", "" },
		{ "OWNERID", "" },
		{ "GROUPID", "" },
		{ "RECURRENCEID", "" },
		{ "DTSTART", "Beginnt am" },	// -> dtS
		{ "", "Beginnt um" },			// -> dtS
		{ "DTEND", "Endet am" },		// -> dtE
		{ "", "Endet um" },				// -> dtE
		{ "ALARM", "Erinnerung am" },	// -> dtA
		{ "", "Erinnerung um" },		// -> dtA
		{ "EMAILTRIGGER", "" },			// -> dtA
		{ "SUMMARY", "Betreff" },
		{ "DESCRIPTION", "Beschreibung" },
		{ "CATEGORY", "" },
		{ "ACCESS", "" },
		{ "DONE", "" },
		{ "PRIORITY", "Priorität" },
		{ "ADDRESSID", "" },
		{ "CREATORID", "" },
		{ "DTCREATED", "" },
		{ "CAUSERID", "" },
		{ "TIMESTAMP", "" },
		{ "DELETED", "" },
		{ "CODE", "" }
	};
	
	/** Kalender-Panel */
	private CalendarPanel calendarPanel;
	/** Datei, die einzulesen ist */
	private File inputFile;
	/** Kalender */
	private CalData calData;
	/** Import-Typ */
	private int type = TYPE_AUTO;

	
	public ImportCSVDates( CalendarPanel p, CalData d, File f )
	{
		this.calendarPanel = p;
		this.calData = d;
		this.inputFile = f;
	}

	public void run()
	{
		// A missing file ends the thread silently; a dialog result of 0 skips both the import and
		// the repaint.
		if( !inputFile.exists() ) return;
		AuthorisationDlg dlg = new AuthorisationDlg( calendarPanel, calendarPanel.mainPane, "Termine importieren" );
		dlg.setVisible( true );
		if( dlg.getResult() == 0 ) return;
		importDates( dlg.getAuthorisationInfo() );
		calendarPanel.repaint();
	}

	/** Appends an appointment for each line of the file, its fields found by the names of the header line. */
	void importDates( AuthorisationInfo ai )
	{
		String LSEP = System.getProperty( "line.separator" );
		
		try
		{
			BufferedReader br = null; 
			// Datei öffnen
			try
			{ br = new BufferedReader( new InputStreamReader( new FileInputStream( inputFile.getAbsolutePath() ), "UTF-8" ) ); }
			catch( Exception e )
			{ e.printStackTrace(); }

			// Spaltenverzeichnis einlesen
			String curLine = br.readLine();
			if( type == TYPE_AUTO )
			{
				// A header counts as alphaagent only when it names both GROUPID and RECURRENCEID
				// after its first character; any other header is read as Outlook.
				if( curLine.indexOf( "GROUPID" ) > 0 && curLine.indexOf( "RECURRENCEID" ) > 0 )
					type = TYPE_ALPHAAGENT;
				else
					type = TYPE_OUTLOOK_GER;
			}
			
			StringTokenizer st = new StringTokenizer( curLine, "," );
			String[] columnsToRead = new String[st.countTokens()];
			for( int i=0; i<columnsToRead.length; i++ )
			{
				String s = st.nextToken();
				// When the header line starts with a quote, one character is stripped from each
				// end of every name, so "SUMMARY" becomes SUMMARY.
				int offset = ( curLine.startsWith( "\"" ) ) ? 1 : 0;
				s = s.substring( offset, s.length()-offset );
				columnsToRead[i] = s;
			}
			// Daten einlesen
			while( (curLine = br.readLine()) != null )
			{
				CalDataset ds = new CalDataset();
				ds.ai = ai;				
				
				// With a single attendee the group is 0; otherwise a still-zero group gets a fresh
				// unique id, which a GROUPID column can override later.
				if( ds.ai.getAttendees().length == 1 ) ds.setGroupId( 0L );
				else if( ds.getGroupId() == 0L ) ds.setGroupId( Tools.getUniqueId() );
				
				// Testen, ob die Daten über mehrere Zeilen gehen
				if( curLine.charAt( curLine.length()-1 ) != '"' )
				{
					String addStr = null;
					while( (addStr = br.readLine()) != null && (addStr.length() == 0 || addStr.charAt( addStr.length()-1 ) != '"') )
						curLine += ( addStr + LSEP );
					if( addStr != null )
						curLine += addStr;
				}

				int nLineLength = curLine.length();
				// Cells are read between quotes: p starts after the opening quote, and each ","
				// delimiter moves it three characters on. For "a","b" (length 7) the cells are a
				// at 1 to 2 and b at 5 to 6, where the missing delimiter makes the closing quote
				// the end; p then reaches 9 and the loop stops.
				int p = 1;
				int col = 0;
				for( int i=0; i<columnsToRead.length; i++ )
				{
					if( p > nLineLength ) break; // the last cell was read
					int pNext = curLine.indexOf( "\",\"", p );
					if( pNext < 0 ) pNext = curLine.length()-1;
					String cell = curLine.substring( p, pNext );
					p = pNext + 3;
						
					// col always equals i, so each cell is matched with the header name at the
					// same position.
					String s = columnsToRead[col];
					
					// Any parse failure, such as a non-numeric OWNERID, reaches the outer catch
					// and ends the whole import, while appointments already added stay in calData.
					if( s.equals( columnMap[0][type] ) )			// UID
					{
						// UId erhält immer eine neue ID
						ds.setUId( Tools.getUniqueId() );
					}
					else if( s.equals( columnMap[1][type] ) )		// OWNERID
						ds.lOwnerId = Long.parseLong( cell );
					else if( s.equals( columnMap[2][type] ) )		// GROUPID
						ds.setGroupId( Long.parseLong( cell ) );
					else if( s.equals( columnMap[3][type] ) )		// RECURRENCEID
						ds.lRecurrenceId = Long.parseLong( cell );
					else if( s.equals( columnMap[4][type] ) )		// DTSTART Beginnt am
					{
						if( type == TYPE_ALPHAAGENT )
							ds.dtS = new DateTime( cell, DateTime.FMT_YYYYMMDDHHMMSS );
						else
							ds.dtS = DateTime.parseDate( cell );
					}
					else if( s.equals( columnMap[5][type] ) )		// Beginnt um
					{
						// dies gehört zum vorigen
						DateTime t = DateTime.parseTime( cell );
						// The date column must come earlier on the line than its time column,
						// because only hour, minute and second are set on the DateTime that the
						// date column created.
						ds.dtS.hour = t.hour;
						ds.dtS.min = t.min;
						ds.dtS.sec = t.sec;
					}
					else if( s.equals( columnMap[6][type] ) )		// DTEND Endet am
					{
						if( type == TYPE_ALPHAAGENT )
							ds.dtE = new DateTime( cell, DateTime.FMT_YYYYMMDDHHMMSS );
						else
							ds.dtE = DateTime.parseDate( cell );
					}
					else if( s.equals( columnMap[7][type] ) )		// Endet um
					{
						// dies gehört zum vorigen
						DateTime t = DateTime.parseTime( cell );
						ds.dtE.hour = t.hour;
						ds.dtE.min = t.min;
						ds.dtE.sec = t.sec;
					}
					else if( s.equals( columnMap[8][type] ) )		// TRIGGER Erinnerung am
					{
						if( type == TYPE_ALPHAAGENT )
							ds.dtA = new DateTime( cell, DateTime.FMT_YYYYMMDDHHMMSS );
						else
							ds.dtA = DateTime.parseDate( cell );
					}
					else if( s.equals( columnMap[9][type] ) )		// Erinnerung um
					{
						// dies gehört zum vorigen
						DateTime t = DateTime.parseTime( cell );
						ds.dtA.hour = t.hour;
						ds.dtA.min = t.min;
						ds.dtA.sec = t.sec;
					}
					else if( s.equals( columnMap[10][type] ) )		// EMAILTRIGGER
						ds.bEMailAlarm = Byte.parseByte( cell );
					else if( s.equals( columnMap[11][type] ) )		// SUMMARY Betreff
						ds.strSummary = cell;
					else if( s.equals( columnMap[12][type] ) )		// DESCRIPTION Beschreibung
						ds.strDescription = cell + ds.strDescription;
					else if( s.equals( columnMap[13][type] ) )		// CATEGORY
						ds.nCategory = Integer.parseInt( cell );
					else if( s.equals( columnMap[14][type] ) )		// ACCESS
						ds.ai.setAccess( Byte.parseByte( cell ) );
					else if( s.equals( columnMap[15][type] ) )		// DONE
						ds.fDone = Boolean.parseBoolean( cell );
					else if( s.equals( columnMap[16][type] ) )		// PRIORITY
						ds.bPriority = Byte.parseByte( cell );
					else if( s.equals( columnMap[17][type] ) )		// ADDRESSID
						ds.lAddrId = Long.parseLong( cell );
					else if( s.equals( columnMap[18][type] ) )		// CREATORID
						ds.lCreatorId = Long.parseLong( cell );
					else if( s.equals( columnMap[21][type] ) )		// TIMESTAMP
						ds.dtLastModified = new DateTime( cell, DateTime.FMT_YYYYMMDDHHMMSS );
					else
					{
						// alles, was nicht als Wert verwendet wird, hängen wir hinten an die Beschreibung an
						ds.strDescription += ( "\n" + s + ": " + cell );
					}

					col++;
				}
				
				calData.sortedAdd( ds, true );
			}
			
			br.close();
		}
		catch( Exception e )
		{ e.printStackTrace(); }
	}
}
