/*
 * Holds one e-mail's fields and converts them between several forms: a copy of an
 * EMailPassDataset, a newline-separated key/value "VEMAIL" text, and a flat list of XML elements.
 * Every constructor first calls initDefaults, then overwrites whatever its source supplies.
 * getDatasetAsVEMail and toXML write the text and XML forms back out. clone makes a deep copy, and
 * clone(int) turns that copy into a reply or forward. getColumnValue feeds table columns 0–7. The
 * attachment name list and attachmentData are kept the same length by splitAttachmentNames.
 */
package com.galvavo.alphaagent.email;

import com.galvavo.alphaagent._main.data.EMailPassDataset;
import com.galvavo.lib.application.alphaagent.IFolderConstants;
import com.galvavo.lib.util.Console;
import com.galvavo.libalphasi._main.data.CurUser;
import com.galvavo.libsi.util.CharsetDecoder;
import com.galvavo.libsi.util.DateTimeTools;
import com.galvavo.libsi.util.Tools;
import com.galvavo.libsi.util.coder.Base64;
import com.galvavo.libsi.xml.DOMHelper;
import com.galvavo.libsi.xml.Util;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.StringTokenizer;
import java.util.logging.Logger;

import org.w3c.dom.Document;

public class EMailDataset implements EMailConstants, IFolderConstants {
	public static final boolean DEBUG = false;
	private static final Logger logger = Logger.getLogger(EMailDataset.class.getName());
	/**
	 * Static, so the unknown-line warning in the text constructor is logged once for the whole
	 * class, not once per instance.
	 */
	private static boolean warnOnUnknownElement = true;
	
	/**
	 * Appended by getDatasetAsVEMail as the VERSION value, which prints as "1.0".
	 */
	public static final double XML = 1.0;

	/**
	 * Indices past the visible columns 0–3 that getColumnValue also answers for.
	 */
	public static final int HIDDENCOLUMN_LABEL = 4;
	public static final int HIDDENCOLUMN_ISREAD = 5;
	public static final int HIDDENCOLUMN_FOLDERID = 6;
	public static final int HIDDENCOLUMN_UID = 7;

	/**
	 * Display labels; getFieldDescritors returns five of them.
	 */
	public static final String DESCR_FROM = "Absender";
	public static final String DESCR_TO = "Empfänger";
	public static final String DESCR_SUBJECT = "Betreff";
	public static final String DESCR_BODY = "E-Mail Text";
	public static final String DESCR_RECEIVED = "Emfangsdatum";
	public static final String DESCR_CC = "Carbon Copy (Cc)";
	public static final String DESCR_BCC = "Blind Copy (Bcc)";
	public static final String DESCR_FOLDER = "Ordner";
	/**
	 * Field initializers run before the constructor body, so initDefaults replaces this with a
	 * fresh unique id.
	 */
	public long lUId = 0;
	public long lOwnerid = 0;
	public String strFrom;
	public String strTo;
	public String strReplyTo;
	public String strSubject;
	public String strBody = null;
	public String strDate;
	public String strCc;
	public String strBcc;
	public long lFolderId;
	public long lSentDate = 0, lReceived = 0, lDate = 0;
	/**
	 * initDefaults sets this to "" in every constructor, so this initial value never survives
	 * construction.
	 */
	public String strContentType = "text/plain"; 
	public long lAccountId;
	private String messageId;
	/**
	 * Index i names the attachment in attachmentData[i]; clone reads one name per attachmentData
	 * row.
	 */
	public String[] strAttachmentnames = null;
	public String[] strContentIds = null;
	private int label = 0;
	private boolean isRead = false;
	private String xMailer = null;
	/**
	 * initDefaults does not reset this; only the XML constructor changes it, and toXML writes it
	 * without URL encoding.
	 */
	private String xPriority = "2";
	private int spam = -1;
	private long mailSize = -1;
	private boolean deleted = false;
	private long timestamp = -1;
	/**
	 * Written as CODE and <code>; the XML constructor keeps only the first character of that
	 * element.
	 */
	private char code = '0';
	/**
	 * Package-private; each row holds the raw bytes of one attachment, which getEncodedAttachment
	 * turns into Base64.
	 */
	byte[][] attachmentData = null;
	/**
	 * Only stored, returned and copied by clone; nothing here reads it to choose an attachment.
	 */
	private int attachmentIndex = 0;
	
	/**
	 * Creates an empty EMail with default values.
	 */
	public EMailDataset(){
		initDefaults();
	}

	/**
	 * Fields the pass dataset does not supply, such as messageId, attachments and xMailer, keep
	 * their defaults; lDate is taken from getHttpDate.
	 */
	public EMailDataset(EMailPassDataset epd){
		initDefaults();
		EMailDataset emailDataset = this;
		emailDataset.lUId = epd.getUId();
		emailDataset.lOwnerid = epd.getOwnerid();
		emailDataset.strFrom = epd.getFrom();
		emailDataset.strTo = epd.getTo();
		emailDataset.strReplyTo = epd.getReplyTo();
		emailDataset.strSubject = epd.getSubject();
		emailDataset.strDate = epd.getDate();
		emailDataset.strCc = epd.getCc();
		emailDataset.strBcc = epd.getBcc();
		emailDataset.lFolderId = epd.getFolderId();
		emailDataset.lSentDate = epd.getSentDate();
		emailDataset.lReceived = epd.getReceived();
		emailDataset.lDate = epd.getHttpDate();
		emailDataset.strBody = epd.getBody();	
		emailDataset.strContentType = epd.getContentType();
		emailDataset.lAccountId = epd.getAccountId();
		emailDataset.label = epd.getLabel();
		emailDataset.isRead = epd.getIsRead();
		emailDataset.spam = epd.getSpam();				
	}

	/**
	 * Parses the text written by getDatasetAsVEMail, one "KEY:value" per line, with i remembering
	 * where the previous line matched.
	 */
	public EMailDataset(String s){
		// StringTokenizer skips empty tokens, so blank lines never reach the switch.
		StringTokenizer st = new StringTokenizer(s,"\n");
		String ss;
		int i = 0;
		initDefaults();
		while(st.hasMoreElements()){
			ss = st.nextToken();
			// a line not found from the expected position on is searched once more from the start
			boolean firstPass = true;
			boolean done = false;
			do{
			// switch(i++) enters at the case of the last match and falls through later cases until
			// a prefix matches. Example: after UID (case 2), an ACCOUNTID line falls through to
			// case 15. The following OWNERID line then finds nothing from 15 to 25 and matches
			// case 3 on the retry from 0.
			switch(i++){
			// This case leaves i at 1 after the increment, so the next line is tried from VERSION
			// on.
			case 0:if(ss.startsWith("BEGIN:VEMAIL")){done = true;continue;}
			case 1:i = 1;if(ss.startsWith("VERSION:")){i = 1;done = true;continue;}
			// Numeric values go through Long.parseLong with no catch, so a non-numeric value
			// throws NumberFormatException out of the constructor.
			case 2:i = 2;if(ss.startsWith("UID:")){lUId = Long.parseLong(new String(ss.substring(4)));i = 2;done = true;continue;}
			case 3:i = 3;if(ss.startsWith("OWNERID:")){lOwnerid = Long.parseLong(new String(ss.substring(8)));i = 3;done = true;continue;}
			// Decoding runs before the comma replacement here, so an encoded comma in the value
			// also becomes ';'.
			case 4:i = 4;if(ss.startsWith("MFROM:")){
				try {
					strFrom = ss.substring(6);
					strFrom = URLDecoder.decode(strFrom,"UTF-8");
					strFrom = strFrom.replaceAll(",", ";");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}				
				i = 4;done = true;continue;}
			// Here commas become ';' before decoding, undoing the ';'-to-',' swap that
			// getDatasetAsVEMail applies to recipients.
			case 5:i = 5;if(ss.startsWith("MTO:")) {
				try {
					strTo = URLDecoder.decode(ss.substring(4).replaceAll(",", ";"),"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				i = 5;done = true;continue;
			}				
			case 6:i = 6;
			if(ss.startsWith("SUBJECT:")){
				try{
					strSubject = URLDecoder.decode(ss.substring(8),"UTF-8");
					}catch(Exception e){ strSubject = "";e.printStackTrace(); }
				i = 6;done = true;continue;}
			// CC and BCC are taken raw, without URL decoding.
			case 7:i = 7;if(ss.startsWith("CC:")){strCc = new String(ss.substring(3).replaceAll(",", ";"));i = 7;done = true;continue;}
			case 8:i = 8;if(ss.startsWith("BCC:")){strBcc = new String(ss.substring(4).replaceAll(",", ";"));i = 8;done = true;continue;}
			case 9:i = 9;if(ss.startsWith("FOLDERID:")){lFolderId = Long.parseLong(ss.substring(9));i = 9;done = true;continue;}
			case 10:i = 10;if(ss.startsWith("SENTDATE:")){lSentDate = Long.parseLong(ss.substring(9));i = 10;done = true;continue;}
			case 11:i = 11;if(ss.startsWith("RECEIVED:")){lReceived = Long.parseLong(ss.substring(9));i = 11;done = true;continue;}
			case 12:i = 12;if(ss.startsWith("DATE:")){lDate = Long.parseLong(ss.substring(5));i = 12;done = true;continue;}
			case 13:i = 13;if(ss.startsWith("BODYTEXT:")){
				try{
					strBody = URLDecoder.decode(ss.substring(9),"UTF-8");
				}catch(Exception e){
					e.printStackTrace();
					strBody = "";
				}
				Console.println(":::::::::::::[EMailDataset] strBody: " + strBody);
				i = 13;done = true;continue;}
			case 14:i = 14;if(ss.startsWith("CONTENTTYPE:")){
				try{
					strContentType = URLDecoder.decode(ss.substring(12),"UTF-8");
				}catch(Exception e){
					e.printStackTrace();
					strBody = "";
				}
				i = 14;done = true;continue;}
			case 15:i = 15;if(ss.startsWith("ACCOUNTID:")){lAccountId = Long.parseLong(ss.substring(10));i = 15;done = true;continue;}
			case 16:i = 16;if(ss.startsWith("MESSAGEID:")){messageId = ss.substring(10);i = 16;done = true;continue;}
			case 17:i = 17;if(ss.startsWith("ATTACHMENTNAMES:")){
				String attachmentNames = ss.substring(16);
				try {
					attachmentNames = URLDecoder.decode(attachmentNames, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				if(attachmentNames.startsWith("sch"))
					System.out.println(attachmentNames);
				// Besides splitting, this resets attachmentData to one empty row per name.
				strAttachmentnames = splitAttachmentNames(attachmentNames);
				
				i = 17;done = true;continue;}
			// Matches only the exact prefix "ATTACHMENT:" and replaces attachmentData with a
			// single row holding the decoded bytes.
			case 18:i = 18;if(ss.startsWith("ATTACHMENT:")){
				try{
					attachmentData = new byte[1][0];
					Base64 base64Decoder = new Base64();
					attachmentData[0] = base64Decoder.decode(ss.substring(11));
				}catch(Exception e){ e.printStackTrace(); }
				i = 18;done = true;continue;}
			// Replaces any earlier name list with this single name.
			case 19:i = 19;if(ss.startsWith("ATTACHMENTFILENAME:")){
				strAttachmentnames = new String[1];
				try {
					strAttachmentnames[0] = URLDecoder.decode(ss.substring(19), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				i = 19;done = true;continue;}
			case 20:
				i = 20;
				if(ss.startsWith("CONTENTID:")) {
					String contentIds = ss.substring(10);
					try {
						contentIds = URLDecoder.decode(contentIds, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					strContentIds = splitContentIds(contentIds);
					i = 20;
					done = true;
					continue;
				}
			case 21:i = 21;if(ss.startsWith("LABEL:")){label = Integer.parseInt(ss.substring(6));i = 21;done = true;continue;}
			// Only the exact lowercase text "true" sets the flag; any other value gives false.
			case 22:i = 22;if(ss.startsWith("ISREAD:")){isRead = ss.substring(7).equals("true") ? true : false;i = 22;done = true;continue;}
			case 23:i = 23;if(ss.startsWith("XMAILER:")){xMailer = ss.substring(8);i = 23;done = true;continue;}
			case 24:i = 24;if(ss.startsWith("SPAM:")){spam = Integer.parseInt(ss.substring(5));i = 24;done = true;continue;}
			// i becomes 999 so that the next line, if any, goes straight to default and restarts
			// from case 0.
			case 25:i = 999;if(ss.startsWith("END:")){done = true;continue;}			
			// On the second miss the line is dropped; any key with no case here ends up this way.
			default:
				if(firstPass){
					i = 0;
					firstPass = false;
					continue;
				}
				if(warnOnUnknownElement){
					logger.info("Warning in EMailDataset.EMailDataset(..): Ignoring unknown element \"" + ss + "\"");					
					warnOnUnknownElement = false;
				}    			
			}
			// Reached after the unknown-line path, ending the retry loop for this line.
			done = true;
			}while(!done);
		}
	}
	
	/**
	 * version is not read. Each element is looked up by tag name and its first occurrence is used.
	 */
	public EMailDataset(String strXML, double version){
		initDefaults();
		try{
			ByteArrayInputStream bais = new ByteArrayInputStream(strXML.getBytes());
			Document xmlDoc = DOMHelper.parse(bais);
			// A missing element makes item(0) null and throws. The catch below then leaves this
			// and all later fields at their defaults, while fields set earlier keep their values.
			lUId = Long.parseLong(xmlDoc.getElementsByTagName("uid").item(0).getTextContent());
			lAccountId = Long.parseLong(xmlDoc.getElementsByTagName("accountid").item(0).getTextContent());
			messageId = URLDecoder.decode(xmlDoc.getElementsByTagName("messageid").item(0).getTextContent(), "UTF-8");
			lOwnerid = Long.parseLong(xmlDoc.getElementsByTagName("ownerid").item(0).getTextContent());
			lFolderId = Long.parseLong(xmlDoc.getElementsByTagName("folderid").item(0).getTextContent());
			lSentDate = Long.parseLong(xmlDoc.getElementsByTagName("sentdate").item(0).getTextContent());
			lDate = Long.parseLong(xmlDoc.getElementsByTagName("date").item(0).getTextContent());
			lReceived = Long.parseLong(xmlDoc.getElementsByTagName("received").item(0).getTextContent());
			strFrom = URLDecoder.decode(xmlDoc.getElementsByTagName("from").item(0).getTextContent(), "UTF-8");
			strTo = URLDecoder.decode(xmlDoc.getElementsByTagName("to").item(0).getTextContent(), "UTF-8");
			strCc = URLDecoder.decode(xmlDoc.getElementsByTagName("cc").item(0).getTextContent(), "UTF-8");
			strBcc = URLDecoder.decode(xmlDoc.getElementsByTagName("bcc").item(0).getTextContent(), "UTF-8");
			strSubject = URLDecoder.decode(xmlDoc.getElementsByTagName("subject").item(0).getTextContent(), "UTF-8");
			// toXML encodes the joined names, which joinAttachmentNames encoded already
			String attachmentNames = URLDecoder.decode(URLDecoder.decode(xmlDoc.getElementsByTagName("attachmentnames").item(0).getTextContent(), "UTF-8"), "UTF-8");
			strAttachmentnames = splitAttachmentNames(attachmentNames);
			// contentids is the only optional element; its absence keeps the empty default array.
			if(xmlDoc.getElementsByTagName("contentids").getLength() > 0){
				String strContentIds = URLDecoder.decode(xmlDoc.getElementsByTagName("contentids").item(0).getTextContent(), "UTF-8");
				this.strContentIds = splitContentIds(strContentIds);
			}
			isRead = Util.toBoolean(xmlDoc.getElementsByTagName("isread").item(0).getTextContent());
			// Empty text here throws from charAt(0), and the catch below ends the parse.
			code = xmlDoc.getElementsByTagName("code").item(0).getTextContent().charAt(0);
			label = Integer.parseInt(xmlDoc.getElementsByTagName("label").item(0).getTextContent());
			strDate = URLDecoder.decode(xmlDoc.getElementsByTagName("date").item(0).getTextContent(), "UTF-8");
			mailSize = Long.parseLong(xmlDoc.getElementsByTagName("mailsize").item(0).getTextContent());
			timestamp = Long.parseLong(xmlDoc.getElementsByTagName("timestamp").item(0).getTextContent());
			xMailer = URLDecoder.decode(xmlDoc.getElementsByTagName("xmailer").item(0).getTextContent(), "UTF-8");
			xPriority = URLDecoder.decode(xmlDoc.getElementsByTagName("xpriority").item(0).getTextContent(), "UTF-8");			
			strContentType = URLDecoder.decode(xmlDoc.getElementsByTagName("contenttype").item(0).getTextContent(), "UTF-8");
			strReplyTo = URLDecoder.decode(xmlDoc.getElementsByTagName("replyto").item(0).getTextContent(), "UTF-8");
		}catch(Exception e){
			System.err.println(e.getMessage() + " in: " + strXML);
		}
	}
	
	public int getAttachmentIndex(){
		return attachmentIndex;
	}
	
	public void setAttachmentIndex(int index){
		attachmentIndex = index;
	}
	
	public String[] getAttachmentnames(){
		return strAttachmentnames;
	}
	
	/**
	 * Splits a ';'-separated list into names and, when at least one name is found, resizes
	 * attachmentData to match.
	 */
	private String[] splitAttachmentNames(String attachmentNames){
		String[] splittedStrings = new String[0];
		int index;
		// Strips tab characters before tokenizing, so tab-wrapped header text does not end up
		// inside names.
		while((index = attachmentNames.indexOf((char)9)) > 0){
			attachmentNames = attachmentNames.substring(0, index) + attachmentNames.substring(index + 1);
		}
		// Empty segments are skipped. Example: "a.txt;;b.pdf" yields 2 tokens, ["a.txt","b.pdf"],
		// and attachmentData gets 2 empty rows.
		StringTokenizer st = new StringTokenizer(attachmentNames, ";");
		int len = 0;
		if( (len = st.countTokens()) > 0){
			splittedStrings = new String[len];
			CharsetDecoder decoder = new CharsetDecoder();
			for(int i = 0; i < len; i++){
				String fileName = st.nextToken(); 
				if(fileName.length() != 0){
					if(attachmentNames.startsWith("sch"))
						System.out.println(fileName);
					// Names containing "iso-" are passed through CharsetDecoder.decode; all others
					// are kept as given.
					if(fileName.indexOf("iso-") >= 0){
						splittedStrings[i] = decoder.decode(fileName);
					}
					else // the names were decoded with the list they came in
						splittedStrings[i] = fileName;
				}				
			}
			// Any attachment bytes loaded before this call are discarded, so names must be read
			// before data.
			attachmentData = new byte[len][0];
			return splittedStrings;
		}
		else
			return splittedStrings;
	}
	
	/**
	 * Same tab stripping and ';' split as splitAttachmentNames, but with no decoding and no effect
	 * on attachmentData.
	 */
	private static String[] splitContentIds(String contentIds){
		String[] splittedStrings = new String[0];
		int index;
		while((index = contentIds.indexOf((char)9)) > 0){
			contentIds = contentIds.substring(0, index) + contentIds.substring(index + 1);
		}
		StringTokenizer st = new StringTokenizer(contentIds, ";");
		int len = 0;
		if( (len = st.countTokens()) > 0){
			splittedStrings = new String[len];
			for(int i = 0; i < len; i++){
				splittedStrings[i] = st.nextToken();
			}
			return splittedStrings;
		}
		else
			return splittedStrings;
	}	
	
	/**
	 * An index outside attachmentData throws ArrayIndexOutOfBoundsException.
	 */
	public String getEncodedAttachment(int i){
		Base64 base64Decoder = new Base64("");
		return base64Decoder.encode(attachmentData[i]);
	}

	/**
	 * Deep copy built on the no-arg constructor, so fields not copied here (messageId, lDate,
	 * mailSize, timestamp, code, xMailer) take their defaults. Every String field except strBody
	 * must be non-null, because new String(null) throws NullPointerException.
	 */
	@Override
	public Object clone(){
		EMailDataset clone = new EMailDataset();
		clone.lUId = lUId;
		clone.lOwnerid = lOwnerid;
		clone.strFrom = new String(strFrom);
		clone.strTo = new String(strTo);
		clone.strReplyTo = new String(strReplyTo);
		clone.strSubject = new String(strSubject);
		clone.strDate = new String(strDate);
		clone.strCc = new String(strCc);
		clone.strBcc = new String(strBcc);
		clone.lFolderId = lFolderId;
		clone.lReceived = lReceived;
		clone.lSentDate = lSentDate;
		clone.strBody = (strBody == null ? strBody : new String(strBody));
		clone.strContentType = new String(strContentType);
		clone.lAccountId = lAccountId;
		clone.label = label;
		clone.isRead = isRead;
		clone.spam = spam;
		// Content ids are copied only for indices below attachmentData.length; slots past that
		// stay null.
		clone.strAttachmentnames = new String[strAttachmentnames.length];
		clone.strContentIds = new String[strContentIds.length];
		clone.attachmentData = new byte[attachmentData.length][];
		// Driven by attachmentData.length, so strAttachmentnames needs at least that many non-null
		// entries.
		for(int i = 0; i < attachmentData.length; i++){
			clone.strAttachmentnames[i] = new String(strAttachmentnames[i]);
			if(i < clone.strContentIds.length) clone.strContentIds[i] = strContentIds != null && strContentIds[i] != null ? new String(strContentIds[i]) : null;
			clone.attachmentData[i] = new byte[attachmentData[i].length];
			System.arraycopy(attachmentData[i], 0, clone.attachmentData[i], 0, attachmentData[i].length);
		}
		clone.attachmentIndex = attachmentIndex;
		return clone;
	}
	
	/**
	 * Creates a reply or a forward of the EMailDataset
	 * @param mode if == 2: reply, 3: replyall, 4: forward
	 * @return EMailDataset acting as reply or forward referring to this
	 */
	public EMailDataset clone(int mode){
		// Any mode other than 2 (reply), 3 (reply all) or 4 (forward) returns null before anything
		// is copied.
		if(mode != 2 && mode != 3 && mode != 4) return null;
		EMailDataset emailDataset = (EMailDataset)clone();
		if(mode != 4){
			// Replies drop attachment bytes; only a forward keeps them.
			emailDataset.attachmentData = new byte[0][0];
		}
		// A new id, so the reply or forward is stored as a separate mail.
		emailDataset.lUId = Tools.getUniqueId();
		String strBuffer = emailDataset.strTo;
		// Reply: the original sender becomes the only recipient.
		if(mode == 2){
			emailDataset.strTo = emailDataset.strFrom;
			if(strBuffer.indexOf(';') > 0)
				strBuffer = strBuffer.substring(0, strBuffer.indexOf(';'));
			emailDataset.strFrom = strBuffer;
		}else{
			// Reply all example: from "a@x", to "me@y;b@z" gives strTo "a@x;b@z". The check is >
			// 0, so a ';' at index 0 is not treated as a separator.
			emailDataset.strTo = emailDataset.strFrom;
			if(strBuffer.indexOf(';') > 0){
				emailDataset.strTo += strBuffer.substring(strBuffer.indexOf(';'));
				emailDataset.strFrom = strBuffer.substring(0, strBuffer.indexOf(';'));
			}else
				emailDataset.strFrom = strBuffer;
		}
		// Overrides the sender chosen above with the current user's first address.
		emailDataset.strFrom = CurUser.getEMailAddresses()[0];

		// Forwards always gain a "Fw: " prefix, even if one is already present.
		if(mode == 4){
			emailDataset.strSubject = "Fw: " + strSubject;
		}else{
			String strBufferSubject = strSubject.toUpperCase();
			if(strBufferSubject.startsWith("RE:") || strBufferSubject.startsWith("AW:")){
				//unverändert
			}else if(strBufferSubject.startsWith("RE-")){
				try{
					// Counts replies. Example: "Re-2: Hi" gives index 4 and n = 2, so the subject
					// becomes "Re-3: Hi". With no colon or no number, substring or parseInt throws
					// and the catch prepends "Re: ".
					int index = strBufferSubject.indexOf(':');
					int n = Integer.parseInt(strBufferSubject.substring(3, index));
					emailDataset.strSubject = "Re-" + (n+1) + strSubject.substring(index);
				}catch(Exception e){
					emailDataset.strSubject = "Re: " + strSubject;
				}
			}else
				emailDataset.strSubject = "Re: " + strSubject;
		}
		// Zero makes getDatasetAsVEMail stamp the current time when this mail is written.
		emailDataset.lSentDate = 0;
		return emailDataset;
	}
	
	/**
	 * Maps a table column to a value; type chooses between sender and recipient (column 1) and
	 * between sent date and lDate (column 3).
	 */
	public Object getColumnValue(int type, int column){
	    switch (column) {
	    case 0:{
			// The attachment count is right-aligned as text: 0 gives "", 3 gives "  3", 12 gives
			// "12".
			int len = strAttachmentnames.length;
			if(len == 0)
				return "";
			else if(len > 9)
				return "" + len;
			else
				return "  " + len;
		}	    
	    case 1:{
	    	// type 0 shows the sender; any other type shows the recipients.
	    	if(type == 0)
	    		return strFrom;
	    	else
	    		return strTo;
	    }
		case 2:{
			return strSubject;
		}
		case 3:{
			// type 1 shows the sent date; every other type shows lDate.
			if(type == 1)
				return new Long(lSentDate);
			else
				return new Long(lDate);
		}
		case HIDDENCOLUMN_LABEL: {
			return String.valueOf(label);
		}
		case HIDDENCOLUMN_ISREAD: {
			return String.valueOf(isRead);
		}
		case HIDDENCOLUMN_FOLDERID: {
			return new Long(lFolderId);
		}
		case HIDDENCOLUMN_UID: {
			return new Long(lUId);
		}
		// Columns outside 0–7 yield null.
		default:{
			return null;
		}
	    }// END switch (column)
	}
	
	/**
	 * Reads the decimal digits of dateTime as yyyyMMddHHmmss and returns "dd.MM.yyyy HH:mm:ss"
	 * followed by a two-letter weekday.
	 */
	public String formatDate(long dateTime){
		try{
			DateTimeTools dtt = new DateTimeTools();
			String zeitMark = "MoDiMiDoFrSaSo";
			String strTime = dateTime + "";
			// A value with fewer than 14 digits makes substring throw, and the catch below returns
			// "ERROR".
			int year = Integer.parseInt(strTime.substring(0, 4));
			int month = Integer.parseInt(strTime.substring(4, 6));
			int day = Integer.parseInt(strTime.substring(6, 8));
			int hour = Integer.parseInt(strTime.substring(8, 10));
			int minute = Integer.parseInt(strTime.substring(10, 12));
			int second = Integer.parseInt(strTime.substring(12, 14));
			// Each weekday takes two characters in zeitMark, so index k selects characters 2k and
			// 2k+1: 0 gives "Mo", 2 gives "Mi", 6 gives "So". An index outside 0–6 throws and
			// yields "ERROR".
			int zeitMarkIndex = dtt.getDayOfWeek(year, month, day, 1) - 1;
			String dateString = day > 9 ? day + "" : "0" + day;
			dateString += "." + (month > 9 ? month + "" : "0" + month);
			dateString += "." + year;
			dateString += " " + (hour > 9 ? hour + "" : "0" + hour);
			dateString += ":" + (minute > 9 ? minute + "" : "0" + minute);
			dateString += ":" + (second > 9 ? second + "" : "0" + second);
			dateString += " " + zeitMark.substring((zeitMarkIndex << 1), (zeitMarkIndex << 1) + 2);
			return dateString;
		}catch(Exception e){
			return "ERROR";
		}
	}
	
	/**
	 * Builds a new array on each call, in the order from, to, subject, cc, bcc.
	 */
	public static String[] getFieldDescritors(){
		String[] strDescr = new String[5];
	    strDescr[0]  = DESCR_FROM;
		strDescr[1]  = DESCR_TO;
	    strDescr[2] = DESCR_SUBJECT;
	    strDescr[3]  = DESCR_CC;
	    strDescr[4]  = DESCR_BCC;
		return strDescr;
	}
	
	/**
	 * Joins with ';' and URL-encodes, so the writers can put the list on one line. Example: ["a
	 * b.txt","c.pdf"] becomes "a+b.txt%3Bc.pdf"; an empty list gives "".
	 */
	private String joinAttachmentNames(){
		String result = "";
		if(strAttachmentnames.length > 0){
			result = strAttachmentnames[0];
			for(int i = 1; i < strAttachmentnames.length; i++){
				result += ";" + strAttachmentnames[i]; 
			}
			try {
				return URLEncoder.encode(result, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return result;
		}
		else
			return result;
	}
	
	/**
	 * Builds the line format that the String constructor parses; withData adds one numbered line
	 * per attachment.
	 */
	public String getDatasetAsVEMail(boolean withData){
		String subject = "";
		String bodytext = "";
		// Writing mutates this object: an unsent mail gets the current timestamp as its sent date.
		if(lSentDate == 0)
			lSentDate = DateTimeTools.getTimeStamp();
		if(strSubject != null)
			subject = strSubject;
		try {
			// URL encoding turns newlines into %0A, keeping subject and body on one line each,
			// which the line parser requires.
			subject  = URLEncoder.encode(subject, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(strBody != null)
			bodytext = strBody;
		try {
			bodytext  = URLEncoder.encode(bodytext, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		StringBuffer vemail = new StringBuffer(32000);
		vemail.append("BEGIN:VEMAIL\n");
		vemail.append("VERSION:" + XML + "\n");
		vemail.append("UID:" + lUId + "\n");
		vemail.append("ACCOUNTID:" + lAccountId + "\n");
		// Writes the current user's id, not lOwnerid.
		vemail.append("OWNERID:" + CurUser.getUserId() + "\n");
		vemail.append("MFROM:" + strFrom + "\n");
		// Recipient separators become ','; the parser turns them back into ';'.
		vemail.append("MTO:" + strTo.replaceAll(";", ",") + "\n");
		vemail.append("CC:" + strCc.replaceAll(";", ",") + "\n");
		vemail.append("BCC:" + strBcc.replaceAll(";", ",") + "\n");
		vemail.append("SUBJECT:" + subject + "\n");
		vemail.append("BODYTEXT:" + bodytext + "\n");
		vemail.append("FOLDERID:" + lFolderId + "\n");		
		vemail.append("SENTDATE:" + lSentDate + "\n");
		vemail.append("RECEIVED:" + lReceived + "\n");
		vemail.append("CONTENTTYPE:" + strContentType + "\n");
		vemail.append("ATTACHMENTNAMES:" + joinAttachmentNames() + "\n");
		// Skipped when withData is false or there are no attachment rows.
		if(withData && attachmentData.length > 0){
			for(int i = 0; i < attachmentData.length; i++){
				String strIndex = ((i + 1) + "");
				vemail.append("ATTACHMENT");
				// Pads the index to four digits: i = 0 writes "ATTACHMENT0001"; from 10000 on no
				// zeros are added.
				for(int b = 0; b < 4 - strIndex.length(); b++)
					vemail.append('0');
				vemail.append(strIndex);
				vemail.append(":" + getEncodedAttachment(i) + "\n");
			}
		}
		vemail.append("LABEL:" + label + "\n");
		vemail.append("ISREAD:" + isRead + "\n");
		// Always written as false; the deleted field is not consulted.
		vemail.append("DELETED:" + false + "\n");
		vemail.append("CODE:" + code + "\n");
		vemail.append("END:VEMAIL\n");
		return vemail.toString();
	}
	
	/**
	 * Called first by every constructor. It does not touch xMailer, xPriority, lDate or
	 * attachmentIndex.
	 */
	private void initDefaults() {
		// Each call draws a new id, so each constructor's own id assignment, if any, must come
		// after this.
		lUId = Tools.getUniqueId();
		lOwnerid = 0;
		strFrom = "";
		strTo = "";
		strReplyTo = "";
		strSubject = "";
		strDate = "";
		lReceived = 0;
		lSentDate = 0;
		strCc = "";
		strBcc = "";
		// New mails land in folder id 11 unless a constructor sets another.
		lFolderId = 11;
		strBody = null;
		strAttachmentnames = new String[0];
		strContentIds = new String[0];
		attachmentData = new byte[0][0];
		strContentType = "";
		lAccountId = -1;
		messageId = "";
		label = 0;
		isRead = false;
		spam = -1;
		mailSize = -1;
		deleted = false;
		timestamp = -1;
		code = '0';
	}
	
	public int getLabel(){
		return label;
	}

	public boolean isRead(){
		return isRead;
	}

	public void setIsRead(boolean isRead){
		this.isRead = isRead;
	}
	
	public int getSpam(){
		return spam;
	}

	public void setLabel(int label) {
		this.label = label;
	}
	
	public String getMessageId() {
		return messageId;
	}
	
	/**
	 * Never returns null, which keeps URLEncoder.encode in toXML from failing on a mail without an
	 * X-Mailer.
	 */
	public String getXMailer(){
		return xMailer == null ? "" : xMailer;
	}
	
	/**
	 * Emits one element per line with no enclosing root; text values are URL-encoded so markup
	 * characters cannot appear in element text.
	 */
	public String toXML(){
		StringBuffer strXML = new StringBuffer();
		String lineBreak = "\n";
		try {
		strXML.append("<uid>" + lUId + "</uid>" + lineBreak);
	    strXML.append("<accountid>" + lAccountId + "</accountid>" + lineBreak);
	    strXML.append("<messageid>" + URLEncoder.encode(messageId, "UTF-8") + "</messageid>" + lineBreak);
		strXML.append("<ownerid>" + lOwnerid + "</ownerid>" + lineBreak);
	    strXML.append("<folderid>" + lFolderId + "</folderid>" + lineBreak);
		strXML.append("<sentdate>" + lSentDate + "</sentdate>" + lineBreak);
		strXML.append("<date>" + lDate + "</date>" + lineBreak);
		strXML.append("<received>" + lReceived + "</received>" + lineBreak);
		strXML.append("<from>" + URLEncoder.encode(strFrom, "UTF-8") + "</from>" + lineBreak);
	    strXML.append("<to>" + URLEncoder.encode(strTo, "UTF-8") + "</to>" + lineBreak);
	    strXML.append("<cc>" + URLEncoder.encode(strCc, "UTF-8") + "</cc>" + lineBreak);
	    strXML.append("<bcc>" + URLEncoder.encode(strBcc, "UTF-8") + "</bcc>" + lineBreak);
	    strXML.append("<subject>" + URLEncoder.encode(strSubject, "UTF-8") + "</subject>" + lineBreak);
	    // joinAttachmentNames already encodes once, so the names are encoded twice here, matching
	    // the double decode in the XML constructor.
	    strXML.append("<attachmentnames>" + URLEncoder.encode(joinAttachmentNames(),"UTF-8") + "</attachmentnames>" + lineBreak);
	    strXML.append("<isread>" + isRead + "</isread>" + lineBreak);
	    strXML.append("<code>" + code + "</code>" + lineBreak);
	    strXML.append("<label>" + label + "</label>" + lineBreak);
	    strXML.append("<date>" + strDate + "</date>" + lineBreak);
	    strXML.append("<mailsize>" + mailSize + "</mailsize>" + lineBreak);
	    strXML.append("<timestamp>" + timestamp + "</timestamp>" + lineBreak);
	    strXML.append("<xmailer>" + URLEncoder.encode(getXMailer(), "UTF-8") + "</xmailer>" + lineBreak);
	    // Written as is; the XML constructor URL-decodes it on read.
	    strXML.append("<xpriority>" + xPriority + "</xpriority>" + lineBreak);
        strXML.append("<contenttype>" + URLEncoder.encode(strContentType, "UTF-8") + "</contenttype>" + lineBreak);
        strXML.append("<replyto>" + URLEncoder.encode(strReplyTo, "UTF-8") + "</replyto>" + lineBreak);
	} catch (UnsupportedEncodingException e) {
		e.printStackTrace();
		return "";
	}
		return strXML.toString();
	}	
}
