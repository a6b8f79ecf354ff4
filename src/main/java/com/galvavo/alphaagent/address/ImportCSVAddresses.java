/*
 * Runs on its own thread to import addresses from a comma-separated text file. run asks for
 * authorisation through a dialog and then calls importAddresses, which reads the header line for
 * column names and detects the format if asked. It then splits each following record into fields,
 * joining physical lines while a record is still open. Each field name is looked up in columnMap,
 * whose column index is the naming scheme, and falls back to the other schemes when the chosen one
 * has no match. Each record is inserted into the data object, and the panel's table model is
 * refreshed once the import finishes.
 */
package com.galvavo.alphaagent.address;

import com.galvavo.alphaagent._main.dlg.AuthorisationDlg;
import com.galvavo.libalphasi._main.data.AuthorisationInfo;
import com.galvavo.libsi.util.DateTime;
import com.galvavo.libsi.util.Tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.StringTokenizer;

public class ImportCSVAddresses extends Thread {

	/**
	 * Asks importAddresses to choose between the two formats below from the header line; the other
	 * values index columns of columnMap.
	 */
	public final static int TYPE_AUTO = -1;
	public final static int TYPE_ALPHAAGENT = 0;
	public final static int TYPE_OUTLOOK_GER = 1;

	private AddressPanel panel;
	private File file;
	private AddrData data;
	private int format = TYPE_ALPHAAGENT;

	/**
	 * Constructor
	 *
	 * @param panel       Parent panel
	 * @param data        Address data object
	 * @param file        Address file to import
	 * @param file_format Format of the file ( -1 := autodetect )
	 */
	public ImportCSVAddresses(AddressPanel panel, AddrData data, File file, int file_format) {
		this.panel = panel;
		this.data = data;
		this.file = file;
		format = file_format;
	}

	/**
	 * Row r pairs one dataset field with its header name per format: column 0 for TYPE_ALPHAAGENT,
	 * column 1 for TYPE_OUTLOOK_GER, column 2 for a spelling without spaces or hyphens; an empty
	 * entry matches only an empty header token.
	 */
	private final String columnMap[][] = {
			{"GROUPID", "", ""},
			{"CUSTNO", "", ""},
			{"LASTNAME", "Nachname", ""},
			{"FIRSTNAME", "Vorname", ""},
			{"BIRTHDAY", "Geburtstag", ""},
			{"TITLE", "Anrede", ""},
			{"ORG1", "Firma", ""},
			{"ORG2", "Abteilung", ""},
			{"POSITION", "Position", ""},
			{"ADDRESS1", "Straße geschäftlich", "Straßegeschäftlich"},
			{"ADDRESS2", "Straße geschäftlich 2", ""},
			{"CITY", "Ort geschäftlich", "Ortgeschäftlich"},
			{"ZIPCODE", "Postleitzahl geschäftlich", "Postleitzahlgeschäftlich"},
			{"COUNTRY", "Land geschäftlich", "Landgeschäftlich"},
			{"PHONE1", "Telefon geschäftlich", "Telefongeschäftlich"},
			{"FAX", "Fax geschäftlich", "Faxgeschäftlich"},
			{"MOBILE", "Mobiltelefon", ""},
			{"EMAIL", "E-Mail-Adresse", "EMailAdresse"},
			{"URL", "Webseite", ""},
			{"FORMOFADDR", "", ""},
			{"NOTE", "Notizen", ""},
			{"CATEGORY", "", ""},
			{"ACCESS", "", ""},
			{"TIMESTAMP", "", ""},
			{"DELETED", "", ""},
			{"CODE", "", ""}
	};

	@Override
	public void run() {
		if (!file.exists()) return;
		AuthorisationDlg ad = new AuthorisationDlg(panel, panel.mainPane, "Adressen importieren");
		ad.setVisible(true);
		// A result of 0 means the dialog was not confirmed, so nothing is imported.
		if (ad.getResult() == 0) return;
		importAddresses(ad.getAuthorisationInfo());
		panel.addressTableModel.fireTableDataChanged();
	}

	/** Inserts an address for each line of the file, its fields found by the names of the header line. */
	void importAddresses(AuthorisationInfo ai) {
		String lineSeparator = System.getProperty("line.separator");

		try {
			BufferedReader header = new BufferedReader(new FileReader(file.getAbsolutePath()));
			String headerLine = header.readLine();

			if (format == TYPE_AUTO) {
				// Both names must occur after the line's first character (indexOf above 0);
				// otherwise the file is taken as Outlook.
				if (headerLine.indexOf("GROUPID") > 0 && headerLine.indexOf("FORMOFADDR") > 0)
					format = TYPE_ALPHAAGENT;
				else
					format = TYPE_OUTLOOK_GER;
			}

			// StringTokenizer skips empty tokens, and a token starting with a quote loses its
			// first and last characters.
			StringTokenizer st = new StringTokenizer(headerLine, ",");
			String headerTokens[] = new String[st.countTokens()];
			for (int i = 0; i < headerTokens.length; i++) {
				String token = st.nextToken();
				if (token.charAt(0) == '"') headerTokens[i] = token.substring(1, token.length() - 1);
				else headerTokens[i] = token;
			}

			String line;
			// The import stops at end of file or at the first empty line.
			while ((line = header.readLine()) != null && line.length() > 0) {
				// Joins lines with "\n" until the trimmed record ends in a quote that does not
				// directly follow a comma, since ,\" only opens a quoted value.
				while (!(line.trim().endsWith("\"") && !line.trim().endsWith(",\""))) {
					String next = header.readLine();
					if (next == null) break;
					line += "\n" + next;
				}

				AddrDataset ds = new AddrDataset();
				ds.strNote = "";
				ds.ai = ai;
				// With one attendee the group is 0; otherwise a unique id is assigned if none is
				// set, and a GROUPID column may still override it.
				if (ds.ai.getAttendees().length == 1) ds.setGroupId(0);
				else if (ds.getGroupId() == 0) ds.setGroupId(Tools.getUniqueId());

				String l;

				// Appends further lines until one ends in a quote; that last line is added without
				// a separator.
				if (line.charAt(line.length() - 1) != '\"') {
					while (((l = header.readLine()) != null) && (l.length() == 0 || l.charAt(l.length() - 1) != '\"'))
						line += l + lineSeparator;
					if (l != null) line += l;
				}

				String str;
				boolean wasQuoted;
				int strStart;
				int strEnd = 0;

				int len = line.length();
				strStart = 0;

				// Example record "Ann","Lee" (len 11): the scan stops at the comma at 5, giving
				// substring(1,4) = Ann; the next field ends at 11, giving Lee.
				for (int fieldNr = 0; fieldNr < headerTokens.length; fieldNr++) {
					wasQuoted = false;
					char c;
					while (strEnd < len) {
						c = line.charAt(strEnd);
						if (c == ',' && !wasQuoted) break;
						if (c == '"') wasQuoted = !wasQuoted;
						strEnd++;
					}
					// The first and last characters are taken as quotes and dropped, so a value of
					// two characters or fewer becomes empty, and doubled quotes collapse to one.
					if (strStart + 1 < strEnd - 1) {
						str = line.substring(strStart + 1, strEnd - 1).replace("\"\"", "\"");
					} else {
						str = "";
					}
					strEnd++;
					strStart = strEnd;
					// After the last field strEnd is len+1; one more step passes it, so header
					// columns beyond the record's fields stay unset.
					if (strEnd > len + 1) break; // the last field ends at len

					String fieldName = headerTokens[fieldNr];
					boolean foundField = true;
					int trial = 1;
					// Tries the chosen format's column first, then the next columns, wrapping to
					// 0, for at most three tries.
					int trial_field = format;
					do {
						if (fieldName.equals(columnMap[0][trial_field])) {
							// A non-numeric value throws, and the outer catch then ends the whole
							// import, keeping the records already inserted.
							ds.setGroupId(Long.parseLong(str));
						} else if (fieldName.equals(columnMap[1][trial_field])) {
							ds.strCustNo = str;
						} else if (fieldName.equals(columnMap[2][trial_field])) {
							ds.strLastName = str;
						} else if (fieldName.equals(columnMap[3][trial_field])) {
							ds.strFirstName = str;
						} else if (fieldName.equals(columnMap[4][trial_field])) {
							ds.dtBirthday = new DateTime(str, DateTime.FMT_YYYYMMDDHHMMSS);
						} else if (fieldName.equals(columnMap[5][trial_field])) {
							ds.strTitle = str;
						} else if (fieldName.equals(columnMap[6][trial_field])) {
							ds.strOrg = str;
						} else if (fieldName.equals(columnMap[7][trial_field])) {
							ds.strOrg2 = str;
						} else if (fieldName.equals(columnMap[8][trial_field])) {
							ds.strPosition = str;
						} else if (fieldName.equals(columnMap[9][trial_field])) {
							ds.strStreet = str;
						} else if (fieldName.equals(columnMap[10][trial_field])) {
							ds.strBuilding = str;
						} else if (fieldName.equals(columnMap[11][trial_field])) {
							ds.strCity = str;
						} else if (fieldName.equals(columnMap[12][trial_field])) {
							ds.strZipcode = str;
						} else if (fieldName.equals(columnMap[13][trial_field])) {
							// The country name is turned into a code only when the match came from
							// a non-AlphaAgent column.
							if (trial_field == TYPE_ALPHAAGENT) ds.strCountry = str;
							else {
								if (str.equals("Deutschland")) str = "D";
								else if (str.equals("Österreich")) str = "A";
								else if (str.equals("Schweiz")) str = "CH";
								ds.strCountry = str;
							}
						} else if (fieldName.equals(columnMap[14][trial_field])) {
							ds.strTel = str;
						} else if (fieldName.equals(columnMap[15][trial_field])) {
							ds.strFax = str;
						} else if (fieldName.equals(columnMap[16][trial_field])) {
							ds.strMobile = str;
						} else if (fieldName.equals(columnMap[17][trial_field])) {
							ds.strEMail = str;
						} else if (fieldName.equals(columnMap[18][trial_field])) {
							ds.strUrl = str;
						} else if (fieldName.equals(columnMap[19][trial_field])) {
							ds.strFormOfAddress = str;
						} else if (fieldName.equals(columnMap[20][trial_field])) {
							// Prepended, because unmatched fields may already have been appended
							// to the note.
							ds.strNote = str + ds.strNote;
						} else if (fieldName.equals(columnMap[21][trial_field])) {
							ds.lCategory = Long.parseLong(str);
						} else if (fieldName.equals(columnMap[22][trial_field])) {
							ds.ai.setAccess(Byte.parseByte(str));
						} else if (fieldName.equals(columnMap[23][trial_field])) {
							ds.dtLastModified = new DateTime(str, DateTime.FMT_YYYYMMDDHHMMSS);
						} else if (fieldName.equals(columnMap[24][trial_field])) {
							ds.setDeleted(str.equals("true"));
						} else if (fieldName.equals(columnMap[25][trial_field])) {
							// Stores the digit's value, so "3" gives 3; an empty value throws.
							ds.cCode = (char) (str.charAt(0) - '0');
						} else {
							foundField = false;
						}
						trial++;
						if (trial > columnMap[0].length) break;
						trial_field++;
						if (!foundField && trial_field >= columnMap[0].length) trial_field = 0;
					} while (!foundField);

					// Unmatched non-empty values are kept in the note as "name: value".
					if (!foundField && str.length() > 0) ds.strNote += "\n" + fieldName + ": " + str;
				}
				data.insert(ds, true);
			}
			header.close();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
