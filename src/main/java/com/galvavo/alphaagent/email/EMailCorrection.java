/*
 * Cleans up the HTML body of a received e-mail so it can be displayed, and repairs style blocks
 * after a parse error has been reported. correctHtml works on two copies of the text, the real
 * result and a lower-cased mirror; positions found in the mirror are applied to the result.
 * correct2Html is separate and acts only when the given note message reports an unexpected top
 * level block close.
 */
package com.galvavo.alphaagent.email;

import java.util.logging.Logger;

public class EMailCorrection {

	private final static Logger logger = Logger.getLogger(EMailCorrection.class.getName() );
	
	/**
	 * Steps run in a fixed order: a mailer-specific repair, removal of an XML prolog, adding a
	 * missing <html> tag, moving style blocks out of the body, and stripping comments. For
	 * java.version strings that compare below "1.6", self-closing br/hr tags are also rewritten.
	 * Any exception is printed, and the text as corrected up to that point is returned.
	 */
	public static String correctHtml(EMailDataset emailDataset, String strRawHtml) {
		logger.entering(EMailCorrection.class.getName(), "correctHtml(.)");
		String strResult = strRawHtml;
		try
		{
			if (emailDataset != null) {
				String strMailer = emailDataset.getXMailer();
				if (strMailer.toLowerCase().startsWith("toi kommunikationscenter")) {
					// Removes quoted-printable leftovers of an encoded '=' before a quote, e.g.
					// href=3D"x" becomes href="x".
					strResult = strResult.replace("3D\"", "\"");
					strResult = strResult.replace("\"\">", "\">");
				}
			}
			int nPos1 = -1, nPos2 = -1;
			String strHtml = strResult.toLowerCase();
			// The XML prolog and the <html tag are only looked for within the first 1024
			// characters.
			final int MAX_CHECKLENGTH = 1024;
			int nLength = strHtml.length();
			if (nLength > MAX_CHECKLENGTH) {
				nLength = MAX_CHECKLENGTH;
			}
			if (strHtml.substring(0, nLength).startsWith("<?xml")) {
				nPos1 = strHtml.indexOf('>') + 1;
				if (nPos1 > 1) {
					strResult = strResult.substring(nPos1 + 1);
					strHtml = strHtml.substring(nPos1 + 1);
				}
			}
			nLength = strHtml.length();
			if (nLength > MAX_CHECKLENGTH) {
				nLength = MAX_CHECKLENGTH;
			}
			String strStart = strHtml.substring(0, nLength);
			// If no <html appears near the start, <html> is always prepended, and it is also
			// inserted before a "<!" that begins within the first 8 characters.
			if (strStart.indexOf("<html") < 0) {
				nPos1 = strStart.indexOf("<!");
				if ((nPos1 >= 0) && (nPos1 < 8)) {
					strResult = strResult.substring(0, nPos1) + "<html>" + strResult.substring(nPos1);
					strHtml = strHtml.substring(0, nPos1) + "<html>" + strHtml.substring(nPos1);
				}
				strResult = "<html>" + strResult;
				strHtml = "<html>" + strHtml;
			}

			// Style-Bereiche hinter <body werden vor </head verschoben, solange welche gefunden werden
			boolean bEnd;
			// Each pass handles the first <style found after <body. nPos3 is set below nPos1 when
			// no such style exists, so the move is skipped. The loop repeats until no style block
			// is left behind <body or no </head exists.
			do {
				bEnd = false;
				nPos1 = strHtml.indexOf("<body");
				int nPos3;
				if (nPos1 > 0) {
					nPos3 = strHtml.indexOf("<style", nPos1);
				}
				else {
					nPos3 = nPos1 - 1;
				}
				if (nPos1 < nPos3) {
					nPos2 = strHtml.indexOf("</head");
					if (nPos2 < 0) {break;}
										
					int nPos4 = strHtml.indexOf("</style", nPos3);
					// Without a literal "</style", a "style>" is accepted only if walking back to
					// its '<' passes a '/', as in "< /style>".
					if (nPos4 < 0) {
						nPos4 = strHtml.indexOf("style>", nPos3) - 1;
						boolean bValid = false;
						while ((nPos4 >= 0) && (strHtml.charAt(nPos4) != '<')) {
							nPos4--;
							if (strHtml.charAt(nPos4) == '/') {
								bValid = true;
							}
						}
						if (!bValid) {nPos4 = -1;}
					}
					
					if (nPos4 < 0) {
						break;
					}
					while ((nPos4 < strHtml.length()) && (strHtml.charAt(nPos4) != '>')) {
						nPos4++;
					}
					nPos4++;

					if ((nPos2 >= 0) && (nPos4 >= 0)) {
						int nMoreRows = 0;
						// Up to two line-break characters right after the block travel with it.
						while ((nPos4 + nMoreRows + 2 < nLength) && ((strResult.charAt(nPos4 + nMoreRows) == '\n') || (strResult.charAt(nPos4 + nMoreRows) == '\r'))) {
							if (nMoreRows >= 2) {
								break;
							}
							nMoreRows++;
						}
						nPos4 += nMoreRows;
						// Reorders the text as head part, style block, text from </head up to the
						// style, then the rest. For example, "<head></head><body><style>x</style>"
						// becomes "<head><style>x</style></head><body>".
						strResult = strResult.substring(0, nPos2) + strResult.substring(nPos3, nPos4) + strResult.substring(nPos2, nPos3) + strResult.substring(nPos4);
						strHtml = strResult.toLowerCase();
						bEnd = true;
					}
				}
			} while (bEnd);
			
			// Komplett alle Kommentare rausschmeissen ...
			while ((nPos1 = strResult.indexOf("<!--")) >= 0) {
				nPos2 = strResult.indexOf("-->", nPos1 + 4);
				if (nPos2 < 0) {break;}
				strResult = strResult.substring(0, nPos1) + strResult.substring(nPos2 + 3);
			}
			
			// The versions are compared as strings, so for example "1.8.0" returns here while
			// "1.5.0" goes on to the tag rewrites.
			if (System.getProperty("java.version").compareTo("1.6") >= 0) {
				logger.exiting(EMailCorrection.class.getName(), "correctHtml(.)", "Java >= 1.6");
				return strResult;
			}
			
			String strTest = strResult.toLowerCase();
			nPos1 = 0;
			while ((nPos1 = strTest.indexOf("<br/>", nPos1)) >= 0) {
				// Cuts the '/' after "<br", so "<br/>" becomes "<br>". The search restarts at the
				// same index because that match is gone.
				strResult = strResult.substring(0, nPos1 + 3) + strResult.substring(nPos1 + 4);
				strTest = strResult.toLowerCase();
			}
			nPos1 = 0;
			while ((nPos1 = strTest.indexOf("<br />", nPos1)) >= 0) {
				// Cuts " /" so "<br />" becomes "<br>".
				strResult = strResult.substring(0, nPos1 + 3) + strResult.substring(nPos1 + 5);
				strTest = strResult.toLowerCase();
			}
			nPos1 = 0;
			while ((nPos1 = strTest.indexOf("<hr/>", nPos1)) >= 0) {
				strResult = strResult.substring(0, nPos1 + 3) + strResult.substring(nPos1 + 4);
				strTest = strResult.toLowerCase();
			}
			nPos1 = 0;
			while ((nPos1 = strTest.indexOf("<hr />", nPos1)) >= 0) {
				strResult = strResult.substring(0, nPos1 + 3) + strResult.substring(nPos1 + 5);
				strTest = strResult.toLowerCase();
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		logger.exiting(EMailCorrection.class.getName(), "correctHtml(.)", "Java < 1.6");
		return strResult;
	}

	/**
	 * Starts at the first <style and runs to the end of the text. It counts braces and deletes
	 * each '}' that would push the count below zero, e.g. "{}}" becomes "{}". Other note messages,
	 * including null, are printed to stderr and the HTML is returned unchanged.
	 */
	public static String correct2Html(String strHtmlMail, String strNoteMessage) {
		String strResult = strHtmlMail;
		// Fuer Unexpected top level block close: ueberzaehlige schliessende Klammern ab dem Style-Bereich entfernen
		if ((strNoteMessage != null) && (strNoteMessage.indexOf("Unexpected top level block close") >= 0)) {
			String strLowerCase = strHtmlMail.toLowerCase();
			int nStyleStart = strLowerCase.indexOf("<style");
			if (nStyleStart >= 0) {
				int nStyleEnd = strLowerCase.indexOf("</style");
				if (nStyleEnd > nStyleStart) {
					int nCurly = 0;
					for (int i = nStyleStart; i < strResult.length(); i++) {
						if (strResult.charAt(i) == '{') {
							nCurly++;
						}
						else if (strResult.charAt(i) == '}') {
							nCurly--;
						}
						if (nCurly < 0) {
							strResult = strResult.substring(0, i) + strResult.substring(i + 1);
							nCurly = 0;
						}
					}
				}
			}
		}
		else {
			System.err.println(strNoteMessage);
		}
		return strResult;
	}

}
