/*
 * Holds one calendar entry and converts it between in-memory fields and several text forms: a
 * vCalendar-style block with one key per line, a quoted comma-separated line, a CSV row and an XML
 * fragment. Every constructor first runs initDefaults. It sets the current user as owner, creator
 * and only attendee, sets full access, and draws a fresh id that the static lastUId keeps strictly
 * rising across all instances. getDatasetAsVCalendar and getTimeinfoAsVCalendar write the
 * key/value form that the String-plus-boolean constructor reads back, and toXML writes the tags
 * the XML constructor picks up. The query methods, such as isOverlapping, hasStartTime and
 * toString, work on the start, end and alarm DateTime fields and the summary.
 */
package com.galvavo.libalphasi.calendar;

import com.galvavo.libalphasi.Constants;
import com.galvavo.libalphasi.IPropertyCSPConstants;
import com.galvavo.libalphasi._main.data.AlphaVO;
import com.galvavo.libalphasi._main.data.AuthorisationInfo;
import com.galvavo.libalphasi._main.data.CurUser;
import com.galvavo.libsi.util.DateTime;
import com.galvavo.libsi.util.Tools;
import com.galvavo.libsi.xml.DOMHelper;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Document;

/**
 * Datenhalter für die Kalendereinträge.
 */
public class CalDataset extends AlphaVO implements Constants, IPropertyCSPConstants {
	// Infoflag
	public static final int INFO_UPDATE_ONE 	= 1;	    

	/**
	 * Bit flags for the nIgnoreFlags argument of getDatasetAsVCalendar; each set bit drops one
	 * date line from the output.
	 */
	public static final int IGNORE_DTSTART		= 1;
	public static final int IGNORE_DTEND		= 2;
	public static final int IGNORE_ALARM		= 4;
	/**
	 * All three date bits together, value 7, so passing it leaves out DTSTART, DTEND and ALARM.
	 */
	public static final int IGNORE_DATES		= 1 |	// dtS
												  2 |	// dtE
												  4;	// dtA
	/**
	 * Written as the CODE line by getDatasetAsVCalendar; the line-based parser switches to UTF-8
	 * decoding of SUMMARY and DESCRIPTION once it has read a CODE above zero.
	 */
	public static final int CODE				= 1;
	/**
	 * Bit flags combined for toString(int, int); each one selects a part of the text: date, start
	 * time, end time or subject.
	 */
	public static final int FL_DATE				= 1;	
	public static final int FL_STIME			= 2;
	public static final int FL_ETIME			= 4;
	public static final int FL_SUBJECT			= 8;
	/**
	 * Java picks the line-based constructor over the quoted-comma one by the boolean type of this
	 * argument.
	 */
	public static final boolean VCAL			= true;

	public static final byte SIZE_KBESCHR 		= 50;
	public static final byte PRI_LESSIMPORTEND	= 0;
	public static final byte PRI_NORMAL			= 1;
	public static final byte PRI_IMPORTEND		= 2;
	public static final byte PRI_VERYIMPORTEND	= 3;

	public static final int NOALARM				= 0;
	public static final boolean NEWID 			= true;
		
	private static final Logger logger = Logger.getLogger(CalDataset.class.getName());
	
	/**
	 * Static, so every instance shares it: the first unknown element seen by either parsing
	 * constructor is logged, and all later ones are dropped without a message.
	 */
	private static boolean warnedUnknown = true;
	
	public long lOwnerId;
	public long lCreatorId;
	public long lCauserId;
	public long lRecurrenceId;
	public String strUser;
	public DateTime	dtS;			// Beginn
	public DateTime	dtE;			// Ende
	public DateTime	dtA;			// Erinnerung
	public DateTime dtH;
	public DateTime dtLastModified;
	public String	strSummary;
	public String	strDescription;
	public byte		bPriority;
	public int		nCategory;
	public boolean	fDone;			// Ist dieses Event erledigt
	public byte		bEMailAlarm;
	public long		lAddrId; 
		
	/**
	 * Bit set that setInfo replaces as a whole and isInfoSet tests; initDefaults clears it.
	 */
	private int infoFlags;
	
	/**
	 * Highest id handed out by initDefaults so far; only initDefaults updates it.
	 */
	private static long lastUId = 0;
	
	public CalDataset() {
		
		super();
		
		initDefaults();
	
	}

	/**
	 * Runs at the start of every constructor, so parsed or supplied values later overwrite these
	 * defaults. The id comes from Tools.getUniqueId but is raised to one above the last one given
	 * out when it is not larger. For example, lastUId 100 and a returned 100 give 101. Access 3 is
	 * the value canModify treats as editable by anyone.
	 */
	private void initDefaults() {
		
		// eindeutige, fortlaufend steigende Id vergeben
		setUId(Tools.getUniqueId());
		if (lUId<=lastUId) {
			setUId(lastUId+1);
		}
		lastUId = lUId;
		
		lOwnerId = CurUser.getUserId();
		lCreatorId = CurUser.getUserId();
		strUser = CurUser.getLoginName();	
		dtS = new DateTime();
		dtE = new DateTime();
		dtA = new DateTime();
		dtH = new DateTime();
		strSummary = "";
		strDescription = "";
		bPriority = PRI_NORMAL;
		ai = new AuthorisationInfo();
		ai.setAccess((byte)3);
		fDone = false;
		bEMailAlarm = 0;
		lAddrId = 0;  
		// The attendee list starts with the current user, so getTimeinfoAsVCalendar finds an
		// element at index 0 unless a parser later replaces the list.
		long[] attendees = new long[1];		
		attendees[0] = CurUser.getUserId();
		ai.setAttendees(attendees);
		dtLastModified = new DateTime();
	
		infoFlags = 0;
	}

	/**
	* Erstellen des Objektes für den Client.
	*/	
	public CalDataset( long lUTId, long lOwnerId,  long lGId, String strSu, int intC, DateTime dtSS, DateTime dtEE, DateTime dtAA, boolean done, DateTime lastModified, byte access  ) {

		super();

		initDefaults();
		
		// Overwrites the id drawn in initDefaults without lowering lastUId; the DateTime arguments
		// are kept as the same objects, not copied.
		this.lUId = lUTId;
		this.lOwnerId = lOwnerId;
		lGroupId = lGId;
    	strSummary = strSu;


		nCategory = intC;
		dtS = dtSS;
		dtE = dtEE;
		dtA = dtAA;
		
		fDone = done;	
		dtLastModified = lastModified;
		ai.setAccess(access);
    		
	}

	
	/**
	* Enthält ein XML-File mit den Daten, wird dieses gelesen.
	*/
	public CalDataset( String strXML, double date ) {
		
		super();
		
		initDefaults();
		
		// Each lookup takes the first element with that tag. A missing tag makes item(0) null, so
		// the next call throws, and an unparsable number throws too. In either case the error and
		// the input go to standard error; fields assigned before the failure keep their parsed
		// values and the rest keep their defaults.
		try {

			ByteArrayInputStream strBA = new ByteArrayInputStream( strXML.getBytes("UTF-8") );
			Document xmlDoc = DOMHelper.parse( strBA );
			
			lUId = Long.parseLong(xmlDoc.getElementsByTagName("uid").item(0).getTextContent());
			lOwnerId = Long.parseLong(xmlDoc.getElementsByTagName("ownerid").item(0).getTextContent());
			lGroupId = Long.parseLong(xmlDoc.getElementsByTagName("groupid").item(0).getTextContent());
			strSummary = xmlDoc.getElementsByTagName("summary").item(0).getTextContent();
			nCategory = Integer.parseInt(xmlDoc.getElementsByTagName("category").item(0).getTextContent());
			dtS = new DateTime( xmlDoc.getElementsByTagName("start").item(0).getTextContent(), 7 );
			dtE = new DateTime( xmlDoc.getElementsByTagName("end").item(0).getTextContent(), 7 );
			dtA = new DateTime( xmlDoc.getElementsByTagName("alarm").item(0).getTextContent(), 7 );
																							
			// new Boolean(String) is true only for the text true in any letter case; anything else
			// gives false.
			fDone = new Boolean( xmlDoc.getElementsByTagName("done").item(0).getTextContent() ).booleanValue();
			dtLastModified = new DateTime( xmlDoc.getElementsByTagName("timestamp").item(0).getTextContent(), 7 );
			ai.setAccess(Byte.parseByte( xmlDoc.getElementsByTagName("access").item(0).getTextContent() ));
			
		} catch( Exception e ) {   

			System.err.println( e.getMessage() +  " in: " + strXML );    
		
		}

	}	
	/**
	* Erstellen des Objektes für den Client.
	*/
	public CalDataset( String strInput, boolean vcal ) {

		super();
		
		initDefaults();
		
		String strExtract; 
		boolean fRes;
		int nCnt = 1;

		// Splits on newline only; StringTokenizer skips empty lines, and each remaining token is
		// one key:value entry.
		StringTokenizer strT = new StringTokenizer( strInput, "\n" );

		// nIdx is the key position where matching resumes for the next line. Keys are expected in
		// the order of the cases below, but a key out of order is still found through the restart
		// in default.
		int nIdx = 0;
		char cCode = 0;

		// Einträge lesen
		while( strT.hasMoreElements() ) {

			strExtract = strT.nextToken();

			nCnt = 1;
			fRes = false;
			// For each line the switch enters at nIdx and falls through the later cases, and each
			// case stores its own index in nIdx first. After a match nIdx therefore points at that
			// key, and the next line starts checking there. A continue inside this do-while jumps
			// to the condition, and fRes true ends the loop. Example: after BEGIN:VCALENDAR nIdx
			// is 1; a line UID:5 falls past VERSION and CODE, matches at case 3 and leaves nIdx at
			// 3.
			do {
				// Abfragen des Handles
				switch( nIdx++ ) {

					case 0:
						if( strExtract.startsWith( "BEGIN:VCALENDAR" ) == true ) {
							// gefunden
							fRes = true;
							continue;
						}
						fRes = false;
						
					case 1:
						nIdx = 1;

						if( strExtract.startsWith( "VERSION:" ) == true ) {
							// gefunden
							fRes = true;
							continue;
						}
						fRes = false;
						
					case 2:
						nIdx = 2;

						if( strExtract.startsWith( "CODE:" ) == true ) {
							// gefunden
							String strCode; 
							int nCode;

							// An empty CODE: leaves cCode unchanged; a number is narrowed to a
							// char, so only a value above zero later selects UTF-8 decoding.
							if( ( strCode = strExtract.substring( 5 ) ).length() > 0 ) {
								// Number parse errors here and in the other cases are not caught,
								// so a malformed value throws out of the constructor.
								nCode = Integer.parseInt( strCode );
								cCode = (char)nCode;
							}

							// gefunden
							fRes = true;
							continue;
						}
						fRes = false;
						
					case 3:
						nIdx = 3;

						if( strExtract.startsWith( "UID:" ) == true ) {
							// gefunden
							setUId( Long.parseLong( strExtract.substring( 4 ) ) );

							// gefunden
							fRes = true;
							continue;
						}

						fRes = false;
						
					case 4:
						nIdx = 4;

						if( strExtract.startsWith( "OWNERID:" ) == true ) {
							// gefunden
							lOwnerId = Long.parseLong( strExtract.substring( 8 ) );

							// gefunden
							fRes = true;
							continue;
						}

						fRes = false;

					case 5:
						nIdx = 5;

						if( strExtract.startsWith( "CREATORID:" ) == true ) {
							// gefunden
							lCreatorId = Long.parseLong( strExtract.substring( 10 ) );

							// gefunden
							fRes = true;
							continue;
						}

						fRes = false;

					case 6:
						nIdx = 6;

						if( strExtract.startsWith( "CAUSERID:" ) == true ) {
							// gefunden
							lCauserId = Long.parseLong( strExtract.substring( 9 ) );

							// gefunden
							fRes = true;
							continue;
						}

						fRes = false;

					case 7:
						nIdx = 7;

						if( strExtract.startsWith( "DONE:" ) == true ) {
							// Only the first character after the colon counts. DONE:1 and
							// DONE:true give true, while DONE:0 and DONE:false give false. A bare
							// DONE: throws because there is no character at index 5.
							fDone = strExtract.charAt( 5 ) == '1' || strExtract.charAt( 5 ) == 't';

							// gefunden
							fRes = true;
							continue;
						}

						fRes = false;
						
					case 8:
						nIdx = 8;

						if( strExtract.startsWith( "GROUPID:" ) == true ) {
							// gefunden
							lGroupId = Long.parseLong( strExtract.substring( 8 ) );

							// gefunden
							fRes = true;
							continue;
						}

						fRes = false;
						
					case 9:
						nIdx = 9;

						if( strExtract.startsWith( "RECURRENCEID:" ) == true ) {
							// gefunden
							lRecurrenceId = Long.parseLong( strExtract.substring( 13 ) );

							// gefunden
							fRes = true;
							continue;
						}

						fRes = false;
						
					case 10:
						nIdx = 10;

						if( strExtract.startsWith( "CATEGORY:" ) == true ) {
							nCategory = Integer.parseInt( strExtract.substring( 9 ) );

							// gefunden
							fRes = true;
							continue;
						}

						fRes = false;

					case 11:
						nIdx = 11;

						if( strExtract.startsWith( "SUMMARY:" ) == true ) {
							strSummary = new String( strExtract.substring( 8 ) );


							// Without a positive CODE read on an earlier line, the one-argument
							// URLDecoder.decode uses the platform default charset. Either way,
							// plus signs become spaces. A failing decode is logged and leaves the
							// raw text in place.
							try {
								if( cCode <= 0 ) {
									strSummary = URLDecoder.decode( strSummary );
								} else {
									strSummary = URLDecoder.decode( strSummary, "UTF-8" );
								}
							} catch( Exception e ) {
								logger.log(Level.WARNING,"Exception",e);
							}

							// gefunden
							fRes = true;
							continue;
						}

						fRes = false;
						
					case 12:
						nIdx = 12;

						if( strExtract.startsWith( "DESCRIPTION:" ) == true ) {
							strDescription = new String( strExtract.substring( 12 ) );


							try {
								if( cCode <= 0 ) {
									strDescription = URLDecoder.decode( strDescription );
								} else {
									strDescription = URLDecoder.decode( strDescription, "UTF-8" );
								}
							} catch( Exception e ) {
								logger.log(Level.WARNING,"Exception",e);
							}


							// gefunden
							fRes = true;
							continue;
						}

						fRes = false;
						
					case 13:
						nIdx = 13;

						if( strExtract.startsWith( "DTSTART:" ) == true ) {
				  			String strTS = new String( strExtract.substring( 8 ) );
							dtS = new DateTime( strTS, DateTime.FMT_YYYYMMDDHHMMSS );

							// gefunden
							fRes = true;
							continue;
						}
						fRes = false;

					case 14:
						nIdx = 14;

						if( strExtract.startsWith( "DTEND:" ) == true ) {
				  			String strTS = new String( strExtract.substring( 6 ) );
							dtE = new DateTime( strTS, DateTime.FMT_YYYYMMDDHHMMSS );

							// gefunden
							fRes = true;
							continue;
						}
						fRes = false;

					case 15:
						nIdx = 15;

						if( strExtract.startsWith( "ALARM:" ) == true ) {
				  			String strTS = new String( strExtract.substring( 6 ) );
							dtA = new DateTime( strTS, DateTime.FMT_YYYYMMDDHHMMSS );

							// gefunden
							fRes = true;
							continue;
						}
						fRes = false;

					case 16:
						nIdx = 16;

						if( strExtract.startsWith( "ATTENDEES:" ) == true ) {
							String strIds = strExtract.substring( 10 );
							StringTokenizer strt = new StringTokenizer( strIds, "," );
							// The array size is the number of comma-separated ids, so ATTENDEES:
							// with nothing after it stores an empty array in place of the default
							// current-user entry.
							long[] attendees = new long[strt.countTokens()];
							for( int i=0; i<attendees.length; i++) {
								attendees[i] = Long.parseLong( strt.nextToken() );
							}
							ai.setAttendees(attendees);
							
							// gefunden
							fRes = true;
							continue;
						}

						fRes = false;

					case 17:
						nIdx = 17;

						if( strExtract.startsWith( "ACCESS:" ) == true ) {
							// Parsed as int and then cast, so only the low eight bits are kept;
							// for example, 259 becomes 3.
							ai.setAccess((byte)Integer.parseInt( strExtract.substring( 7 ) ));

							// gefunden
							fRes = true;
							continue;
						}

						fRes = false;

					case 18:
						nIdx = 18;

						if( strExtract.startsWith( "PRIORITY:" ) == true ) {
							bPriority = (byte)Integer.parseInt( strExtract.substring( 9 ) );

							// gefunden
							fRes = true;
							continue;
						}

						fRes = false;

						
					case 19:
						nIdx = 19;
						if( strExtract.startsWith( "ADDRESSID:" ) == true ) {
							lAddrId = Long.parseLong( strExtract.substring( 10 ) );

							// gefunden
							fRes = true;
							continue;
						}

						fRes = false;

					case 20:
						nIdx = 20;

						if( strExtract.startsWith( "DELETED:" ) == true ) {

							// Same first-character rule as DONE, applied to the inherited deleted
							// flag.
							fDeleted = strExtract.charAt( 8 ) == '1' || strExtract.charAt( 8 ) == 't';

							// gefunden
							fRes = true;
							continue;
						}

						fRes = false;
						
					case 21:
						nIdx = 21;

						if( strExtract.startsWith( "TIMESTAMP:" ) == true ) {

				  			String strTS = new String( strExtract.substring( 10 ) );
							dtLastModified = new DateTime( strTS, DateTime.FMT_YYYYMMDDHHMMSS );

							// gefunden
							fRes = true;
							continue;
						}
						fRes = false;

						
					case 22:
						// Setting 999 sends the line after END straight to default, which restarts
						// the scan from case 0.
						nIdx = 999;
						if( strExtract.startsWith( "END:" ) == true ) {
							// gefunden
							fRes = true;
							continue;
						}
						fRes = false;

					default:
						// einmal von vorne suchen, danach unbekanntes Element ignorieren
						if( nCnt == 1 ) {
							nCnt++;
							nIdx = 0;
						} else {
							// On this second miss nIdx is already past the last case, so the next
							// line also begins with a full rescan from 0.
							fRes = true;
							if(warnedUnknown) {
								logger.info("Warning in CalDataset.CalDataset(..): Ignoring unknown element \"" + strExtract + "\"");
								warnedUnknown = false;
							}
						}
						break;

				}
			
			} while( !fRes );
		}
	}		

	/**
	* Erstellen des Objektes aus einer durch Anführungszeichen und Kommas getrennten Zeile.
	*/
	public CalDataset( String strInput, int nFormat ) {

		super();

		initDefaults();

		String strExtract;
		boolean fRes;
		int nCnt;

		// Each character in the delimiter string is its own delimiter, so both quote and comma
		// split tokens. A field such as "SUMMARY:a,b" yields SUMMARY:a and a separate b; the b is
		// dropped as unknown after a full rescan.
		StringTokenizer strT = new StringTokenizer( strInput, "\",\"" );

		int nIdx = 0;

		// Einträge lesen
		while( strT.hasMoreElements() ) {

			strExtract = strT.nextToken();

			nCnt = 1;
			fRes = false;
			do {
				// Same resume-and-fall-through scheme as the line-based constructor, with fewer
				// keys. fRes is not reset between cases, but it is still false on every path that
				// reaches a later case.
				switch( nIdx++ ) {

					case 0:
						if( strExtract.startsWith( "BEGIN:VCALENDAR" ) == true ) {
							// gefunden
							fRes = true;
							continue;
						}

					case 1:
						nIdx = 1;

						if( strExtract.startsWith( "VERSION:" ) == true ) {
							// gefunden
							fRes = true;
							continue;
						}

					case 2:
						nIdx = 2;

						if( strExtract.startsWith( "BEGIN:VEVENT" ) == true ) {
							// gefunden
							fRes = true;
							continue;
						}

					case 3:
						nIdx = 3;

						if( strExtract.startsWith( "SUMMARY:" ) == true ) {
							// Summary and description are taken as written; this format does no
							// URL decoding.
							strSummary = new String( strExtract.substring( 8 ) );

							// gefunden
							fRes = true;
							continue;
						}

					case 4:
						nIdx = 4;

						if( strExtract.startsWith( "DESCRIPTION:" ) == true ) {
							strDescription = new String( strExtract.substring( 12 ) );

							// gefunden
							fRes = true;
							continue;
						}

					case 5:
						nIdx = 5;

						if( strExtract.startsWith( "ALARM:" ) == true ) {
							String strTS = new String( strExtract.substring( 6 ) );
							dtA = new DateTime( strTS, DateTime.FMT_YYYYMMDDHHMMSS );

							// gefunden
							fRes = true;
							continue;
						}

					case 6:
						nIdx = 6;

						if( strExtract.startsWith( "DTSTART:" ) == true ) {
							String strTS = new String( strExtract.substring( 8 ) );
							dtS = new DateTime( strTS, DateTime.FMT_YYYYMMDDHHMMSS );

							// gefunden
							fRes = true;
							continue;
						}

					case 7:
						nIdx = 7;

						if( strExtract.startsWith( "DTEND:" ) == true ) {
							String strTS = new String( strExtract.substring( 6 ) );
							dtE = new DateTime( strTS, DateTime.FMT_YYYYMMDDHHMMSS );

							// gefunden
							fRes = true;
							continue;
						}

					case 8:
						// Case 8 leaves nIdx as the switch incremented it, so a line after
						// END:VCALENDAR enters at default and triggers a rescan.
						if( strExtract.startsWith( "END:VCALENDAR" ) == true ) {
							// gefunden
							fRes = true;
							continue;
						}

					default:
						// einmal von vorne suchen, danach unbekanntes Element ignorieren
						if( nCnt == 1 ) {
							nCnt++;
							nIdx = 0;
						} else {
							fRes = true;
							if(warnedUnknown) {
								logger.info("Warning in CalDataset.CalDataset(..): Ignoring unknown element \"" + strExtract + "\"");
								warnedUnknown = false;
							}
						}
						break;

				}

			} while( !fRes );
		}
	}


	/**
	* Liefert eine Kopie zurück
	*/	
	@Override
	public CalDataset clone() {
	
		// Built through the no-arg constructor, which draws a fresh id and raises lastUId. That id
		// is then overwritten with this entry's id, so the copy shares the id while lastUId still
		// advances.
		CalDataset cdsTmp = new CalDataset();
		
		cdsTmp.setUId(lUId);
		cdsTmp.lCreatorId = lCreatorId;
		cdsTmp.lOwnerId = lOwnerId;
		cdsTmp.lGroupId = lGroupId;
		cdsTmp.lRecurrenceId = lRecurrenceId;
		if (strUser!=null)
			cdsTmp.strUser = new String(strUser);
		else 
			cdsTmp.strUser = null;
		// Start, end, alarm and dtH are copied through the DateTime copy constructor, while
		// dtLastModified below is the same object in both entries.
		cdsTmp.dtS = new DateTime(dtS);	
   		cdsTmp.dtE = new DateTime(dtE);
   		cdsTmp.dtA = new DateTime(dtA);
		cdsTmp.dtH = new DateTime(dtH);
		cdsTmp.strSummary = (strSummary == null) ? null : new String( strSummary );
		cdsTmp.strDescription = (strDescription == null) ? null : new String( strDescription );
		cdsTmp.bPriority = bPriority;
		cdsTmp.nCategory = nCategory;
		cdsTmp.lAddrId = lAddrId;
		cdsTmp.fDone = fDone;
		cdsTmp.bEMailAlarm = bEMailAlarm;
		cdsTmp.ai.setAccess(ai.getAccess());
		cdsTmp.dtLastModified = dtLastModified;	
		cdsTmp.ai.setGroupIds(ai.getGroupIds());
		
		// When ai reports no other attendees, the copy gets only the current user's id, not this
		// entry's list; otherwise the ids are copied one by one into a new array.
		if (!ai.hasOtherAttendees()) {
			long[] attendees = new long[1];
			attendees[0] = CurUser.getUserId();
			cdsTmp.ai.setAttendees(attendees);
		}
		else {
			long[] attendees;
			attendees = new long[ai.getAttendees().length];
			for (int i=0; i<attendees.length; i++) attendees[i] = ai.getAttendees()[i];
			cdsTmp.ai.setAttendees(attendees);
		}

		return cdsTmp;
	}

	/**
	 * Produces the short key/value block with owner, creator, group, start, end and attendees, in
	 * the order the line-based constructor scans them. It needs at least one attendee, since index
	 * 0 is read without a check. With two or more attendees and no group id yet, it stores a new
	 * group id on this entry. CREATORID is the current user, not lCreatorId.
	 */
	public String getTimeinfoAsVCalendar() {
		long[] attendees = ai.getAttendees();
		String idString = "" + attendees[0];
		for (int i=1; i<attendees.length; i++) {
			idString += "," + attendees[i];
		}
		if ((attendees.length>1) && (lGroupId==0)) lGroupId = Tools.getUniqueId();

		return "BEGIN:VCALENDAR\n"
				+"VERSION:1.0\n"
				+"OWNERID:"+lOwnerId+"\n"
				+"CREATORID:"+CurUser.getUserId()+"\n"
				+"GROUPID:"+lGroupId+"\n"
				+"DTSTART:"+dtS.getAsTimestamp()+"\n"
				+"DTEND:"+dtE.getAsTimestamp()+"\n"
				+"ATTENDEES:"+idString+"\n"
				+"END:VCALENDAR\n";
	}

	
	/**
	 * Column names in the same order as the fifteen values written by getCSVDataset.
	 */
	public static String getCSVHeader() {
		return "OWNERID,GROUPID,RECURRENCEID,DTSTART,DTEND,ALARM,EMAILTRIGGER,SUMMARY,DESCRIPTION,CATEGORY,ACCESS,DONE,PRIORITY,ADDRESSID,CREATORID";

	}
	
	
	/**
	 * Each value is wrapped in double quotes and separated by commas without escaping, so a quote
	 * or comma inside summary or description reaches the row unchanged. A null string is written
	 * as the text null.
	 */
	public String getCSVDataset() {
		StringBuffer strbTmp = new StringBuffer();

		strbTmp.append('"');
		strbTmp.append(lOwnerId);
		strbTmp.append("\",");

		strbTmp.append('"');
		strbTmp.append(lGroupId);
		strbTmp.append("\",");

		strbTmp.append('"');
		strbTmp.append(lRecurrenceId);
		strbTmp.append("\",");

		strbTmp.append('"');
		strbTmp.append(dtS.toString(DateTime.FMT_YYYYMMDDHHMMSS));
		strbTmp.append("\",");
		
		strbTmp.append('"');
		strbTmp.append(dtE.toString(DateTime.FMT_YYYYMMDDHHMMSS));
		strbTmp.append("\",");
		
		strbTmp.append('"');
		strbTmp.append(dtA.toString(DateTime.FMT_YYYYMMDDHHMMSS));
		strbTmp.append("\",");
		
		strbTmp.append('"');
		strbTmp.append(bEMailAlarm);
		strbTmp.append("\",");

		strbTmp.append('"');
		strbTmp.append(strSummary);
		strbTmp.append("\",");

		strbTmp.append('"');
		strbTmp.append(strDescription);
		strbTmp.append("\",");
		
		strbTmp.append('"');
		strbTmp.append(nCategory);
		strbTmp.append("\",");
		
		strbTmp.append('"');
		strbTmp.append(ai.getAccess());
		strbTmp.append("\",");
		
		strbTmp.append('"');
		strbTmp.append(fDone);
		strbTmp.append("\",");
		
		strbTmp.append('"');
		strbTmp.append(bPriority);
		strbTmp.append("\",");
		
		strbTmp.append('"');
		strbTmp.append(lAddrId);
		strbTmp.append("\",");
		
		strbTmp.append('"');
		strbTmp.append(lCreatorId);
		strbTmp.append('"');
		
		return strbTmp.toString();
	}

	/**
	* liest die Publicdaten aus den Feldern
	*/
	public String getICSDataset() {
		// Uses the outlook form with no dates suppressed: platform line separator, VEVENT framing,
		// GMT times in the iCalendar format and unencoded text.
		return getDatasetAsVCalendar( 0, true );
	}
	
	/**
	 * Comma-joins the ids; for example, {4, 7, 9} gives 4,7,9, and an empty array gives an empty
	 * string.
	 */
	private static String joinAttendees(long[] ids) {
		if (ids.length==0) return "";
		String s = "" + ids[0];
		for (int i=1; i<ids.length; i++) {
			s += "," + ids[i];
		}
		return s;
	}

	/**
	* liest die Publicdaten aus den Feldern
	*/
	public String getDatasetAsVCalendar(int nIgnoreFlags, boolean outlookVCS) {

	// outlookVCS chooses the VEVENT form with the platform line separator; false gives the
	// VCALENDAR form with a plain newline, which the line-based constructor reads.
	String strEnter = outlookVCS ? System.getProperty("line.separator") : "\n";
	long[] attendees;
	String strTmpSu,
	strTmpDe,
	strTmpDtS,
	strTmpDtE,
	strTmpDtA;
	DateTime dtSS, dtEE , dtAA;	
	// Same side effect as getTimeinfoAsVCalendar: two or more attendees without a group id get a
	// new group id stored on this entry.
	if ((attendees=ai.getAttendees()).length>1 && lGroupId==0) lGroupId=Tools.getUniqueId();


	strTmpSu = strSummary;
	strTmpDe = strDescription;
	// Only the VCALENDAR form URL-encodes summary and description in UTF-8, which fits the UTF-8
	// decoding the parser applies when CODE is above zero; spaces become plus signs.
	if( outlookVCS == false ) {
		try {
			strTmpSu = URLEncoder.encode( strSummary, "UTF-8" );
			strTmpDe = URLEncoder.encode( strDescription, "UTF-8" );
		} catch( UnsupportedEncodingException e ) {
			strTmpSu = strSummary;
			strTmpDe = strDescription;
			logger.log(Level.WARNING,"Exception",e);
		}
	}

	strTmpDtS = "";
	// In the VEVENT form, end and alarm are converted to GMT only when set, that is, when the end
	// is after the start and the alarm year is nonzero. Otherwise, and for every date in the
	// VCALENDAR form, the value is cloned so this entry's fields stay as they are.
	dtSS = (outlookVCS) ? dtS.getGMTDateTime() : dtS.clone();
	dtEE = (outlookVCS & isEndTimeSet()) ? dtE.getGMTDateTime() : dtE.clone();
	dtAA = (outlookVCS & isAlarmSet()) ? dtA.getGMTDateTime() : dtA.clone();
	// A flag bit present in nIgnoreFlags replaces its line with an empty string; for example, 2
	// drops only DTEND, while IGNORE_DATES drops all three.
	strTmpDtS = ((nIgnoreFlags & IGNORE_DTSTART) == IGNORE_DTSTART) ? "" : "DTSTART:" + ((outlookVCS) ? dtSS.toString(DateTime.FMT_ICALENDAR) : dtSS.toString(DateTime.FMT_YYYYMMDDHHMMSS)) + strEnter;
	strTmpDtE = ((nIgnoreFlags & IGNORE_DTEND) == IGNORE_DTEND) ? "" : "DTEND:" + ((outlookVCS) ? dtEE.toString(DateTime.FMT_ICALENDAR) : dtEE.toString(DateTime.FMT_YYYYMMDDHHMMSS)) + strEnter ;
	strTmpDtA = ((nIgnoreFlags & IGNORE_ALARM) == IGNORE_ALARM) ? "" : "ALARM:" + ((outlookVCS) ? dtAA.toString(DateTime.FMT_ICALENDAR) : dtAA.toString(DateTime.FMT_YYYYMMDDHHMMSS)) + strEnter;
	// CREATORID is always the current user and DELETED is always false. EMAILTRIGGER, TRIGGERALL
	// and GROUPIDS are keys the line-based constructor has no case for, so it drops them.
	return ((outlookVCS)?"BEGIN:VEVENT" : "BEGIN:VCALENDAR") + strEnter
		    	 + ((outlookVCS)? "" : "VERSION:1.0" + strEnter)
		   	 	 + "OWNERID:" + lOwnerId + "" + strEnter
		   	 	 + "CREATORID:" + CurUser.getUserId() + strEnter
		   	 	 + "DONE:" + fDone + strEnter
		   	 	 + "CATEGORY:" + nCategory + strEnter
		   	 	 + "GROUPID:" + lGroupId + strEnter
		   	 	 + "RECURRENCEID:" + lRecurrenceId + strEnter
		   	 	 + "UID:" + lUId + strEnter
		   	 	 + strTmpDtS 
		   	 	 + strTmpDtE
		   	 	 + "SUMMARY:" + strTmpSu + strEnter
				 + "DESCRIPTION:" + strTmpDe + strEnter 
				 + strTmpDtA 
				 + "EMAILTRIGGER:" + bEMailAlarm + strEnter 
				 + "ACCESS:" + ai.getAccess() + strEnter 
			   	 + "ATTENDEES:" + joinAttendees(attendees) + strEnter 
			   	 + "PRIORITY:" + bPriority + strEnter
		 	   	 + "ADDRESSID:" + lAddrId  + strEnter
		 	   	 + "DELETED:" + false + strEnter
		 	   	 + "CODE:" + CODE + strEnter
			   	 + "TRIGGERALL:" + ai.isTriggerAll() + strEnter
			   	 + "GROUPIDS:" + joinAttendees(ai.getGroupIds()) + strEnter
				 + ((outlookVCS) ? "END:VEVENT" : "END:VCALENDAR") + strEnter;
	}
	

	
	/**
	* Geben an, ob dieser Eintrag ist zu einer bestimmte Uhrzeit oder Zeitraum ist
	*/	
	public boolean hasStartTime() {
		
		// An hour above 0 means a timed start. At hour 0 the entry counts as timed only when the
		// seconds field holds 60, so 00:30 with seconds 0 is treated as date-only.
		if((this.dtS.hour > 0) || ( (this.dtS.hour == 0) && (this.dtS.sec == 60) )) {
			return true;
		}
		
		return false;
		
	}

	/**
	* Geben an, ob dieser Eintrag ist zu einer bestimmte Uhrzeit oder Zeitraum ist
	*/	
	public boolean hasEndTime() {
	
		// Same rule as hasStartTime, applied to the end.
		if((this.dtE.hour > 0) || ( (this.dtE.hour == 0) && (this.dtE.sec == 60) )) {
			return true;
		}
			
		return false;
		
	}	
	
	/**
	* Geben an, ob ich dieseen Eintrag ändern darf
	* @return true wenn ich alle Komponenten ändern darf
	*/	
	public boolean canModify() {		
		// True for the entry's creator, or for anyone when access equals 3, the value initDefaults
		// sets.
		return 	(CurUser.getUserId() == lCreatorId) || (ai.getAccess() == 3);
	}
	

	/****************************************************************************/
	//Methoden: Query-Methoden
	/****************************************************************************/
	
	
	/**
	* Gibt an, ob für diesen Eintrag eine Erinnerung gesetzt ist
	*/	
	public boolean hasAlarm() {
		// Checks for a year above 0; isAlarmSet checks for a nonzero year, so the two differ only
		// for negative years.
		if(dtA.year > 0){
			return true;
		}
		return false;
	}	
	

	public boolean hasAttendees() {
		return ai.hasOtherAttendees();
	}

	
	/**
	* ermittelt ob ein anderes Event in diesen Datensatz greift.
	*/
	public boolean isOverlapping( CalDataset cdsTmp ) {

		// Bereich für mich
		DateTime dtX1 = cdsTmp.dtS;

		// Falls nur einen Zeitpunkt vorliegt, bedarf nur dieser überprüfung
		if( dtX1.compare( dtS ) == 0 ) {
			// Equal starts count as overlapping, even when neither entry has a duration.
			return true;
		}

		// An end before the start is treated as equal to the start, so an entry without a usable
		// end becomes a single point; the clone leaves the entry's own dtE untouched.
		DateTime	dtE1 = dtE.clone();
		if( dtE1.compare( dtS ) < 0 ) {
			dtE1 = dtS.clone();
		}

		// Bereich für das andere
		DateTime	dtX2 = cdsTmp.dtS;

		DateTime	dtE2 = cdsTmp.dtE.clone();
		if( dtE2.compare( cdsTmp.dtS ) < 0 ) {
			dtE2 = cdsTmp.dtS.clone();
		}

		// Ende von anderem gleich oder vor Start von mir
		if( dtE2.compare( dtS ) <= 0 ) {
			return false;
		}

		// Start von anderem gleich oder nach Ende von mir
		if( dtX2.compare( dtE1 ) >= 0 ) {
			return false;
		}


		return true;
	}	

	/**
	 * Builds display text from the flags in the order date, start time, end time, subject, as
	 * dd.mm.yyyy hh:mm-hh:mm subject when all four are set. The times appear only when
	 * hasStartTime or hasEndTime accepts them.
	 */
	public String toString( int nFlags, int nNewIndex ) {
		String strText = "";

		if( ( nFlags & FL_DATE ) == FL_DATE ) {
			if( dtS.day < 10 ) {
				strText += "0";
			}
			strText += "" + dtS.day + ".";
			if( dtS.mon < 10 ) {
				strText += "0";
			}
			strText += "" + dtS.mon + "." + dtS.year;
		}

		if( ( nFlags & FL_STIME ) == FL_STIME && hasStartTime() == true ) {
			if( strText.length() > 0 ) {
				strText += " ";
			}
			if( dtS.hour < 10 ) {
				strText += "0";
			}
			strText += "" + dtS.hour + ":";
			if( dtS.min < 10 ) {
				strText += "0";
			}
			strText += "" + dtS.min;
		}

		if( ( nFlags & FL_ETIME ) == FL_ETIME && hasEndTime() == true ) {
			if( strText.length() > 0 ) {
				strText += "-";
			}
			if( dtE.hour < 10 ) {
				strText += "0";
			}
			strText += "" + dtE.hour + ":";
			if( dtE.min < 10 ) {
				strText += "0";
			}
			strText += "" + dtE.min;
		}

		if( ( nFlags & FL_SUBJECT ) == FL_SUBJECT ) {
			if( strText.length() > 0 ) {
				strText += " ";
			}

			// "#" gefolgt von vier Ziffern: Differenz zu nNewIndex voranstellen
			if( strSummary.length() > 0 && strSummary.charAt( 0 ) == '#' ) {
				try {
					// Characters 1 to 4 of the summary are read as a number and subtracted from
					// nNewIndex, and the result replaces all text built so far. For example, #0042
					// Review with nNewIndex 50 gives 8 Review. A summary shorter than five
					// characters, or without a number there, falls into the catch and is appended
					// as it is.
					strText = "" + ( nNewIndex - ( new Integer( strSummary.substring( 1, 5 ) ) ).intValue() );

					strText += strSummary.substring( 5, strSummary.length() );
				} catch( Exception e ) {
					strText += strSummary;
				}
			} else {
				strText += strSummary;
			}
		}

		return strText;
	}

	/**
	* Prüft, ob alle angegebenen Infoflags gesetzt sind
	*/
	public boolean isInfoSet( int nFlag ) {
		// True only when every bit of nFlag is set, so a zero argument always returns true.
		if( ( infoFlags & nFlag ) == nFlag ) {
			return true;
			}
		return false;			
	}

	public void setInfo( int i ) {
		// Replaces all info flags at once rather than adding to them.
		infoFlags = i;
	}
	
	/**
	 * Both id accessors read and write the inherited lUId field directly.
	 */
	@Override
	public long getUId() {
		return lUId;
	}
	
	public long getRecurrenceId() {
		return lRecurrenceId;
	}
	
	@Override
	public void setUId(long l) {
		lUId = l;
	}
	
	
	/**
	 * Returns only the version text 1.0 and none of the entry's fields.
	 */
	public String getDatasetAsString() {

		StringBuffer strbTmp = new StringBuffer( "1.0" );

		return strbTmp.toString();
	}

	/**
	* schreibt die Daten in einer XML zurueck
   	*/
	public String toXML() {
      
 		// Writes a flat list of elements with no enclosing root. It includes every tag the XML
 		// constructor reads, plus creator, recurrence, description, priority, address and
 		// authorisation data that the constructor does not read. The code element is always 0, and
 		// the attendees element always holds the text null.
 		StringBuffer strbTmp = new StringBuffer();
 		
 		String strEnter = "\n";
 		
 		try
 		{
	 		strbTmp.append("<uid>"+getUId()+"</uid>" + strEnter);
	 		strbTmp.append("<code>0</code>" + strEnter);
	 		strbTmp.append("<ownerid>"+lOwnerId+"</ownerid>" + strEnter);
	 		strbTmp.append("<creatorid>"+lCreatorId+"</creatorid>" + strEnter);
	 		strbTmp.append("<groupid>"+getGroupId()+"</groupid>" + strEnter);
	 		strbTmp.append("<recurrenceid>" + lRecurrenceId + "</recurrenceid>" + strEnter );
	 		strbTmp.append("<done>" + fDone + "</done>" + strEnter);
 	 		strbTmp.append("<summary>"+escapeXML(strSummary)+"</summary>" + strEnter);
	 		strbTmp.append("<description>"+escapeXML(strDescription)+"</description>" + strEnter);
	 		strbTmp.append("<start>"+dtS.toString(DateTime.FMT_YYYYMMDDHHMMSS)+"</start>" + strEnter);
	 		strbTmp.append("<end>" + dtE.toString(DateTime.FMT_YYYYMMDDHHMMSS) + "</end>" + strEnter );
	 		strbTmp.append("<alarm>" + dtA.toString(DateTime.FMT_YYYYMMDDHHMMSS) + "</alarm>" + strEnter );
	 		strbTmp.append("<attendees>" + (Object) null + "</attendees>" + strEnter );
	 		strbTmp.append("<access>"+ ai.getAccess() + "</access>" + strEnter);
	 		strbTmp.append("<priority>" + bPriority + "</priority>" + strEnter );
	 		strbTmp.append("<category>"+nCategory+"</category>" + strEnter);
	 		strbTmp.append("<addressid>" + lAddrId + "</addressid>" + strEnter );
			strbTmp.append("<authorisationinfo>"+strEnter+ai.toXML()+"</authorisationinfo>"+strEnter);
			strbTmp.append("<timestamp>" + dtLastModified.toString(DateTime.FMT_YYYYMMDDHHMMSS) + "</timestamp>" + strEnter );
		}
 		catch( Exception e )
 		{
 			// Any exception yields an empty string instead of partial XML.
 			e.printStackTrace();
 			return "";
 		}
 			
      return strbTmp.toString();
  	}

	/**
	 * Replaces & first so the entities added for < and > are not escaped again; for example, a<b&c
	 * becomes a&lt;b&amp;c. Null stays null and ends up in the output as the text null.
	 */
	private static String escapeXML(String s) {
		if (s == null) return null;
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public boolean isAlarmSet() {

		// A zero year marks an unset alarm; getDatasetAsVCalendar uses this to decide on GMT
		// conversion.
		if( dtA.year != 0 ) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isEndTimeSet() {
		// Set only when the end lies strictly after the start; an end equal to the start counts as
		// unset.
		if( dtE.compare( dtS ) > 0 ) {
			return true;
		}
		return false;
	}


}
