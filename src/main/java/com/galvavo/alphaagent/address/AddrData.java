/*
 * Keeps the address records in this list object, always re-sorted by organisation and then last
 * name, and mirrors every change to the server by queuing an XML request on the shared
 * StorageList. sendRequest records each queued request in vIdInWork under the id the storage
 * returns. handleStorageAnswer later finds that entry by id, merges any returned vCards into the
 * list, fires one change event and drops the entry. CSV import and ISearch searching work on the
 * same list. In offline mode, readAllLocalData loads the list from a per-user XML file that
 * writeAllLocalData writes only after a full read and a change.
 */
package com.galvavo.alphaagent.address;

import com.galvavo.alphaagent.AlphaAgent;
import com.galvavo.alphaagent._main.util.ISearch;
import com.galvavo.lib.swing.ProgressDialog;
import com.galvavo.lib.util.CsvParser;
import com.galvavo.libalphasi.Constants;
import com.galvavo.libalphasi._main.MainController;
import com.galvavo.libalphasi._main.data.AbstractData;
import com.galvavo.libalphasi._main.data.AbstractData.IdInTheWorks;
import com.galvavo.libalphasi._main.data.CurUser;
import com.galvavo.libalphasi._main.storage.StorageList;
import com.galvavo.libsi.event.DataChangedEvent;
import com.galvavo.libsi.xml.Util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.Vector;
import java.util.logging.Logger;

public class AddrData extends AbstractData implements ISearch,Constants{

	private static final Logger log = Logger.getLogger(AddrData.class.getName());
	private StorageList storage;
	/**
	 * Set true by readAll and readAllLocalData, and read back by readAllDone. writeAllLocalData
	 * refuses to write while it is false.
	 */
	private boolean allRead=false;
	/**
	 * Starts true and is set true whenever a non-read request is answered Ok; only a successful
	 * readAllLocalData clears it, so a file just loaded is not written back unchanged.
	 */
	private boolean dirty=true;
	
	public AddrData(StorageList storage) {
		this.storage= storage;
	}

	public AddrDataset getAddr(int row) {
		return (AddrDataset) elementAt(row);
	}

	/**
	 * Column index i selects the field: 0 organisation, 1 last name, 2 first name, 3 street, 4
	 * zipcode, 5 city, 6 telephone, 7 e-mail; any other index is ignored. The row is not
	 * re-sorted, even when the organisation or last name changes.
	 */
	public void set(Object a, int row, int i) {
		AddrDataset ad = getAddr(row);
		switch (i) {
			case 0:		ad.strOrg=(String)a; break;
			case 1:		ad.strLastName=(String)a; break;
			case 2:		ad.strFirstName=(String)a; break;
			case 3:		ad.strStreet=(String)a; break;
			case 4:		ad.strZipcode=(String)a; break;
			case 5:		ad.strCity=(String)a; break;
			case 6:		ad.strTel=(String)a; break;
			case 7: 	ad.strEMail=(String)a; break;
		}
	}

	// **********************************************************************
	public AddrDataset adElementAt(int row) {
		return (AddrDataset) elementAt(row);
	}

	// **********************************************************************
	public AddrDataset adElementWithId(long id) {
		// Linear scan by UId that returns the first match, or null when no record has that id.
		for (int i=0; i<size(); i++)
			if ( adElementAt(i).getUId() == id )
				return adElementAt(i);
		
		return null;
	}

	// **********************************************************************
	// read all addresses from the DB
	public boolean readAll(){
		// The list is cleared first because each answer to a read-all request is merged with
		// sortedAdd, and stale records would otherwise stay. This is the only request sent with
		// wait set, so the call blocks in waitForResult.
		this.removeAllElements();
		boolean ret=sendRequest(MODE_READALL, null, null, true); // 3 = read all
		allRead=true;
    	
    	return ret;
	}

	// **********************************************************************
	public boolean readNew() {
		// The start value is the default date of a new AddrDataset. It is raised to the latest
		// dtLastModified among records created by other users, and sent as the "from" timestamp so
		// only later changes come back.
		AddrDataset ad=new AddrDataset();
		for (int i=0; i<size(); i++)
			if ( this.adElementAt(i).lCreatorId != CurUser.getUserId())
				if (this.adElementAt(i).dtLastModified.compare(ad.dtLastModified)>0)
					ad.dtLastModified=this.adElementAt(i).dtLastModified;
		
		return sendRequest(MODE_READNEW, ad, null, false); // 4 = read new
	}
	
	// **********************************************************************
	public int insert(AddrDataset ad, boolean last){
		// The record is placed in sorted order locally, then the insert request is always sent;
		// the last flag is not consulted here.
		int pos = sortedAdd(ad);
		sendRequest(MODE_INSERT, ad, null, false); // 10 = insert
		return pos;
	}
	
	// **********************************************************************
	public void insertAt(AddrDataset ad, int row, boolean last){
		// Puts the record at the given row without sorting, and sends the insert request only when
		// last is true.
		insertElementAt(ad, row);
		if(last)
			sendRequest(MODE_INSERT, ad, null, false);
	}

	// **********************************************************************
	public int update(AddrDataset ad, boolean last){
		// Removes the first record with the same UId, if any, and re-adds the new one sorted, so a
		// changed organisation or name moves it. If no record matches, this behaves as a plain
		// add.
		int i;
		for(i=0;i<size();i++)
			if (adElementAt(i).getUId() == ad.getUId()){
				removeElementAt(i);
				break;
			}
		int pos = sortedAdd(ad);
		if (last)
			sendRequest(MODE_UPDATE, ad, null, false); // 200 = update
		return pos;
	}

	// **********************************************************************
	public void insertOrUpdate (AddrDataset ad, AddrDataset orig){
		if (orig==null){ // insert
			insert(ad, true);
		} else {		// update
			// If the attendees are unchanged this is a normal update. Otherwise the list is
			// updated without a request, and a move request carrying the original attendees and
			// group id is sent instead.
			if (ad.ai.areSameAttendees(orig.ai.getAttendees())) // update
				update(ad, true);
			else {	// move
				update( ad, false );
				sendRequest(MODE_UPDATE_WITH_ATTENDEES, ad, orig, false); // 250 = move
			}
		}
	}
	
	// **********************************************************************
	// delete AddrDataset from the list and the DB
	public void delete(AddrDataset ad, boolean fromGroup){
    	// delete ad from Addr
    	int i;
		for (i=0; i<size(); i++){
			if (adElementAt(i).getUId() == ad.getUId() ){
			    removeElementAt(i);
			    break;
			}                
		}
		
		int req=MODE_DELETE; // 14 = delete
		// A group delete sends the group id and attendees="yes" instead of the record's UID; see
		// the delete case in sendRequest.
		if (fromGroup) req=MODE_DELETE_WITH_ATTENDEES; // 17 = delete from group
		sendRequest(req, ad, null, false);
	}
	
	// **********************************************************************
	// insert the AddrDataset sorted by organisation and last name
	public int sortedAdd(AddrDataset c){
		for (int i=0; i<size(); i++){
			// Inserts before the first element whose lowercase organisation is greater, or equal
			// with a last name not smaller. For example, with [("a","Meier"), ("b","Kurz")] and c
			// = ("a","Neu"): at index 0 the organisation is equal and "meier" < "neu", so it is
			// skipped; at index 1 "b" > "a", so c lands at 1. Organisation and last name must be
			// non-null.
			if (adElementAt(i).strOrg.toLowerCase().compareTo(c.strOrg.toLowerCase())>=0 && !(adElementAt(i).strOrg.toLowerCase().compareTo(c.strOrg.toLowerCase())==0 && adElementAt(i).strLastName.toLowerCase().compareTo(c.strLastName.toLowerCase())<0) ){
				insertElementAt(c, i);
				return i;
			}
		}
		addElement(c);
		return size()-1;
	}
	
	// **********************************************************************
	public String getDatasetAsVCard(AddrDataset ad, String action)	{
    	return 
    		"<address version=\"1.0\" action=\"" + action + "\">\n"
    		+ ad.getDatasetAsVCard() 
    		+ "</address>\n";		
	}
	
	// **********************************************************************
	@Override
	public boolean handleStorageAnswer(long id, String answer) {
		DataChangedEvent de= null;
		// A non-Ok answer returns false and leaves the pending entry in vIdInWork.
		if ( !Util.getParam(answer,"result").equalsIgnoreCase("Ok") )
			return false;
	    
		int i=0;
		// Finds the pending entry whose storage id matches; if none matches, i stays 0 and the
		// first entry is used.
		for (int j=0; j<vIdInWork.size(); j++){
			if ( ((IdInTheWorks)vIdInWork.elementAt(j)).lPId == id ){
				i=j;
				break;
			}
		}
		// Read requests were stored with their mode constant as action, so this value tells read
		// answers apart from the rest.
		long request=((IdInTheWorks)vIdInWork.elementAt(i)).lIdAction;
		
		// 3 = read all, 4 = read new
		if (request==MODE_READALL || request==MODE_READNEW){
			int startAD= answer.indexOf("BEGIN:VCARD");
			// "END:VCARD" has nine characters, so +10 also takes the one character that follows it
			// into the card text.
			int stopAD=  answer.indexOf("END:VCARD")+10;
			while ( startAD>=0 && stopAD>=0 ){
				String vc=answer.substring(startAD,stopAD);
				
			   	AddrDataset ad=new AddrDataset(vc, true);
			   	// A read-all answer simply adds every card in sorted order. A read-new answer is
			   	// merged by UId: a known record is removed if flagged deleted, otherwise replaced
			   	// without sending a request; an unknown UId is added.
			   	if (request==MODE_READALL)
				    	sortedAdd(ad);
			   	else{
		    		boolean stop=false;
		    		for (int j=0; j<size(); j++)
		    			if (adElementAt(j).getUId() == ad.getUId()){
		    				if (ad.isDeleted()){
					    		long uid=ad.getUId();
					    		for(int k=0; k<size(); k++)
					    			if (adElementAt(k).getUId()==uid){						    				
					    				removeElementAt(k);
					    				break;
					    			}
			    			} else
		    					update(ad, false);
				    		stop=true;
				    		break;
				    	}
				    if (!stop)
				    		sortedAdd(ad);
			    	}
			    	// One event object is kept, whatever the number of cards, and fired once after
			    	// the loop.
			    	de= new DataChangedEvent(DataChangedEvent.READ, this);
			   	
				// Cuts off the handled card so the next indexOf finds the following one.
				answer=answer.substring(stopAD);
				startAD= answer.indexOf("BEGIN:VCARD");
				stopAD=  answer.indexOf("END:VCARD")+10;
			}
		 } else{
	    		// Writes and deletes only mark the data as changed, so the offline file will be
	    		// rewritten.
	    		dirty=true;
	    }
	    
	    vIdInWork.removeElementAt(i);
		
		if (de!=null) 
    		fireDataChanged(de);

    	return true;
	}

	// **********************************************************************
	// send to database
	private synchronized boolean sendRequest(int requestType, AddrDataset ad, AddrDataset orig, boolean wait){
		String request="";
		String action="";
		long id=0;	
		// sync is true for insert, update and both deletes, and false for move and the reads; it
		// is passed on to storage.add.
		boolean sync=false;
		switch (requestType){
			case MODE_INSERT: // insert
				sync=true;
				action="insert";
				id=ad.getUId();
				request=getDatasetAsVCard(ad, action);
				break;
			case MODE_UPDATE: // update
				sync=true;
				action="update";
				id=ad.getUId();
		    	request=getDatasetAsVCard(ad, action);
				break;	
			case MODE_UPDATE_WITH_ATTENDEES: // move
				// The action attribute is always "update" here, and the old attendees and old
				// group id travel as attributes. id stays 0.
				request= "<address version=\"1.0\" action=\"update\" oldattendees=\""
					+orig.ai.getAttendeesAsString()+"\" oldgroupid=\""+orig.getGroupId()
					+"\">\n"
					+ad.getDatasetAsVCard()
					+"</address>\n";
				break;	
			case MODE_DELETE: // delete
			case MODE_DELETE_WITH_ATTENDEES: // delete from group
				sync=true;
				{
			    	action="delete";
			    	id=ad.getUId();
			    	
			    	String uid="";
			    	String gid="";
			    	String attendees="";
			    	// A plain delete identifies the record by a UID line; a group delete sends
			    	// only the GROUPID line.
			    	if (requestType==MODE_DELETE)
			    		uid="UID:"+ad.getUId()+"\n";
			    	else if (requestType==MODE_DELETE_WITH_ATTENDEES){
			    		attendees=" attendees=\"yes\"";
			    		gid="GROUPID:"+ad.getGroupId()+"\n";
			    	}
			    		
			    	request= "<address version=\"1.0\" action=\""+action+"\""+attendees+">\n"
			    	+uid+gid
			    	+ "</address>\n";
				}
				break;
			case MODE_READALL: // read all
				action="readall";
				// The mode constant, not a record id, is stored as the action so
				// handleStorageAnswer recognises the answer as a read.
				id=MODE_READALL;
		    	request="<address version=\"1.0\" action=\""+action+"\" />\n";
				break; 
			case MODE_READNEW: // read new
				action="readnew";
				id=MODE_READNEW;
		    	// ad must be non-null here; readNew passes a dataset that carries only the "from"
		    	// date.
		    	request="<address version=\"1.0\" action=\""+action+"\" from=\""+ad.dtLastModified.getAsTimestamp()+"\" />\n";
				break;
		}

		// The returned pid is what handleStorageAnswer later receives as id and matches against
		// lPId.
		long pid=storage.add(request, this, StorageList.PRIORITY_NORMAL, sync);
		vIdInWork.addElement(new IdInTheWorks(
			this,
			pid,
			id));

		// Only readAll waits, with 10000 passed to waitForResult; every other request returns true
		// as soon as it is queued.
		if (wait) return waitForResult(pid, 10000);
    	
    	return true;
	}	
	
	// **********************************************************************
	public String getCity(String zip){
		// Returns the city of the first record with an equal zipcode, or "" if none matches.
		for (int i=0; i<size(); i++)
			if (adElementAt(i).getZipcode().equals(zip) ) return adElementAt(i).getCity();
		return "";
	}

	// **********************************************************************
	// Start: Implementation ISearch

	@Override
	public String getName() {
		return "AddrData";
	}
	
	// **********************************************************************
	public void importCSVFile(File file, String[][] fileFields, char separator){
    	// The whole file is read into one buffer with a single read call. Errors are printed, and
    	// parsing then continues on whatever the buffer holds.
    	byte[] buffer=new byte[(int) file.length()];
    	try{
	    	FileInputStream testIn= new FileInputStream(file);
	    	testIn.read(buffer, 0, buffer.length);
    	} catch (Exception e) {e.printStackTrace();}
	    
	    // Decoded with the platform default charset.
	    String csv= new String(buffer);
    
    	CsvParser csvp=new CsvParser(csv, separator, '"');
    	// The first CSV row holds the column headers that fileFields entries are matched against.
    	String[] names=csvp.getNextDataset();
    
    	
    	String[] datasetStrings;
    
	    int n = names.length;
	    int m = fileFields.length;
	    int[] indexes=new int[m];

		for(int k=0;k<indexes.length;k++)	
			indexes[k]=-1;

		// indexes[j] becomes the column whose header equals fileFields[j][1], or stays -1 if
		// absent. For example, headers ["Name","Ort"] with fileFields[7][1] = "Ort" give
		// indexes[7] = 1. With duplicate headers, the last one wins.
		for(int i=0;i<n;i++){
			String str=names[i];
			for(int j=0;j<m;j++)
				if( str.equals(fileFields[j][1]) ) indexes[j]=i;
		}

    	while( (datasetStrings=csvp.getNextDataset()) != null ) {
    		Object s=null;
    		AddrDataset newAD=new AddrDataset();
    		
    		String[] tempStrings=datasetStrings;
    		// Rows shorter than the header are padded with "" so every mapped index stays in
    		// range.
    		if(datasetStrings.length<names.length) {
    			tempStrings=new String[names.length];
    			for(int i=0;i<tempStrings.length;i++)
    				tempStrings[i]="";
    			for(int i=0;i<datasetStrings.length;i++)
    				tempStrings[i]=datasetStrings[i];
    		}
			
    		for(int i=0;i<fileFields.length;i++){
    			if(indexes[i]==-1) continue;
    			if( (s=tempStrings[indexes[i]].toString())==null) continue;
    			// Line breaks are replaced by spaces in every field except 16, the note.
    			if(i!=16) s=((String)s).replace('\n',' ');//Abtrennen des CR

    			// i is the position in fileFields, so fileFields must list its 19 fields in
    			// exactly the order of these cases.
    			switch(i){
	    			case 0:	{
	    				newAD.strLastName=(String)s;
					}	break;
					case 1: {
			    		newAD.strFirstName=(String)s;
			    	}	break;
			    	case 2:	{
			    		newAD.strTitle=(String)s;
			    	}	break;
			    	case 3:	{
			    		newAD.strOrg=(String)s;
			    	}	break;
			    	case 4:	{
			    		newAD.strOrg2=(String)s;
			    	}	break;
			    	case 5:	{
			    		newAD.strStreet=(String)s;
			    	}	break;
			    	case 6:	{
			    		newAD.strBuilding=(String)s;
			    	}	break;
			    	case 7:	{
			    		newAD.strCity=(String)s;
			    	}	break;
			    	case 8:	{
			    		newAD.strZipcode=(String)s;
			    	}	break;
			    	case 9:	{
			    		newAD.strCountry=(String)s;
			    	}	break;
			    	case 10:{
			    		newAD.strTel=(String)s;
			    	}	break;
			    	case 11:{
			    		newAD.strFax=(String)s;
			    	}	break;
			    	case 12:{
			    		newAD.strMobile=(String)s;
			    	}	break;
			    	case 13:{
			    		newAD.strEMail=(String)s;
			    	}	break;
			    	case 14:{
			    		newAD.strUrl=(String)s;
			    	}	break;
			    	case 15:{
			    		newAD.strFormOfAddress=(String)s;
			    	}	break;
			    	case 16:{
			    		newAD.strNote=(String)s;
			    	}	break;
			    	// A category that cannot be parsed is reported and left at its default.
			    	case 17:
			    		try{
			    			newAD.lCategory=Long.parseLong((String)s);
			    		} catch(Exception exp){
			    			System.out.println("+++++++AddrData.java: Fehler beim importieren von A_CATEGORY");
			    		}
			    		break;
	    			case 18:
	    				try{
							// Only the first character is used as the access byte; an empty field
							// throws, is reported, and is skipped.
							newAD.ai.setAccess((byte)((String)s).charAt(0));
						} catch(Exception exp){
			    			System.out.println("+++++++AddrData.java: Fehler beim importieren von A_ACCESS");
			    		}
						break;
			    }
    		}//for i
    		// Every row is inserted sorted and sent to the server at once.
    		insert(newAD, true);
    	}//while
	}
	
	// **********************************************************************
	// returns an array containing 
	// organization, lastname, firstname, id
	// from a given AddrDataset if search matches one of the fields in it
	private static String[] matchAddress(AddrDataset ad, String search, String what, boolean exact){
		String[] empty=new String[0];
		
		boolean match=false;
		
		String searchWhere="";
		// what must be one of these three labels; any other value searches "", which matches only
		// an empty search string.
		if (what.equals("Organisation")) searchWhere=ad.strOrg;
		if (what.equals("Nachname")) searchWhere=ad.strLastName;
		if (what.equals("Vorname")) searchWhere=ad.strFirstName;

		try{
			// exact means a case-sensitive substring test; otherwise both sides are lowercased. A
			// null field throws, is printed and counts as no match.
			if (exact){
				if (searchWhere.indexOf(search)>=0)
					match=true;
			} else {
				if (searchWhere.toLowerCase().indexOf(search.toLowerCase())>=0)
					match=true;
			}
		} catch(Exception e) {e.printStackTrace();}
			
		if (match){
			String[] hit=new String[4];
			hit[0]=ad.strOrg;
			hit[1]=ad.strLastName;
			hit[2]=ad.strFirstName;
			hit[3]=String.valueOf(ad.getUId());
			
			return hit;
		}

		return empty;
	} 
	
	// **********************************************************************
	public String[][] search(String search, String[] searchWhere, int[] options){
		Vector v=new Vector();
		String[] hit;
		AddrDataset ad;
		boolean exact=false;
		int option;

		// option 2 = exact hits
		if(options[0]==2)
			exact=true;
		
		for(int i=0;i<size();i++){
			ad=(AddrDataset)elementAt(i);
						
			for(int p=0;p<options.length;p++){
				option=options[p];
			
				switch(option){
					// Only option 4 searches. A record matching several fields, or option 4 given
					// twice, is added once per match.
					case 4: // address book
						for(int j=0; j<searchWhere.length; j++){
							hit=matchAddress(ad, search, searchWhere[j], exact);
							if (hit.length>0)
								v.addElement(hit);
						}
						break;
					default:
						break;
				} //switch
			}
		}//outer for 
		
		String[][] retstr=new String[0][0];
		if (v.size()>0) {
			// The width is taken from the first hit; every hit from matchAddress has four columns.
			retstr=new String[v.size()][((String[])v.elementAt(0)).length];
			for (int j=0; j<v.size(); j++)
				for (int k=0; k<((String[])v.elementAt(j)).length; k++)
					retstr[j][k]=((String[])v.elementAt(j))[k];
		}
		
		return retstr;
	}
	
	// End: Implementation ISearch
	// **********************************************************************
	// **********************************************************************
	// **********************************************************************
	public boolean readAllLocalData(ProgressDialog pd){
		// Runs only in offline mode with the Offline.Address property set to something other than
		// "false".
		if (!AlphaAgent.isOfflineMode())		return false;
		if (MainController.getInstance().getAlphaAgentProperties().getProperty("Offline.Address", "false").equals("false"))	return false;
		
		String fn=AlphaAgent.getOfflineDataDir()+"/"+CurUser.getUserId()+"/address/address.xml";
		
		RandomAccessFile f;
		try {
			f = new RandomAccessFile(fn, "r");
		} catch (FileNotFoundException e1) {
			System.err.println("Info: "+e1.getMessage());
			return false;
		}
		
		try{
			// The layout expected is the one writeAllLocalData produces: a declaration line, a
			// root line with a number attribute, then records that each end at a
			// "</addressdataset>" line, and finally "</address>". Record lines are joined without
			// line breaks.
			f.readLine();	// skip the XML declaration
			StringBuffer sb=new StringBuffer();
			String s=f.readLine();
			int number=0;
			if (s.indexOf("number")>=0)
				number=Integer.parseInt(Util.getParam(s, "number"));
			
			s=f.readLine();
			int count=0;
			while (s!=null && !s.equals("</address>")){
				sb.append(s);
				do {
					s=f.readLine();
					sb.append(s);
				} while (!s.equals("</addressdataset>"));
				try{
					AddrDataset adds=new AddrDataset(sb.toString(), 1.0);
					sortedAdd(adds);
					count++;
					// number scales progress to 0..1000. If it is 0, the division throws after the
					// record was already added, and only the error is printed.
					pd.setValue( (1000*count)/number );
				}catch(Exception e){e.printStackTrace();}
					
				sb.setLength(0);
				s=f.readLine();
			}
			
			f.close();
		} catch(Exception e) {
			e.printStackTrace();
			removeAllElements();
			return false;
		}
		
		dirty=false;
		allRead=true;
		return true;
	}
	
	// **********************************************************************
	public void writeAllLocalData(){
		log.entering(AddrData.class.getName(), "writeAllLocalData(..)");
		
		if (MainController.getInstance().getAlphaAgentProperties().getProperty("Offline.Address", "false").equals("false")){
			log.exiting(AddrData.class.getName(), "writeAllLocalData(..)", "No OFFLINE_ADDRESS");
			return;
		}
		
		// Writes only after a complete read and a change since the last load, so a partial list
		// never replaces the file.
		if (!readAllDone() || !dirty ){
			log.exiting(AddrData.class.getName(), "writeAllLocalData(..)", "Not all data read.");
			return;
		}
		String newLine="\n";
		
		try{
			String pname=AlphaAgent.getOfflineDataDir()+"/"+CurUser.getUserId()+"/address";
			
			File myfile=new File(pname+"/address.xml");
			try{
				// The old file is removed and recreated after mkdirs, so the directory exists on
				// first use.
				myfile.delete();
			}catch(Exception et){
				System.out.println("Info: "+myfile.getCanonicalPath()+" to deleting not found.");			
			}
			
			new File(pname).mkdirs(); //create this path
			myfile.createNewFile();

			BufferedOutputStream output= new BufferedOutputStream(new FileOutputStream(pname+"/address.xml"));
			
			output.write( new String(
				"<?xml version=\"1.0\" encoding=\"UTF-8\" ?>"+newLine
			).getBytes() );
			
			// The number attribute is the record count that readAllLocalData uses to scale its
			// progress.
			output.write( new String(
				"<address version=\"1.0\" number=\""+size()+"\">"+newLine
			).getBytes() );
			
			for (int i=0;i<size();i++){
				AddrDataset ad=adElementAt(i);
				String str=ad.toXML();
				
				// Each record's toXML output is wrapped in addressdataset tags, each on its own
				// line, as the reader expects.
				output.write(("<addressdataset>"+newLine).getBytes());
				output.write(str						.getBytes());
				output.write(("</addressdataset>"+newLine).getBytes());
			}
			
			output.write( new String(
				"</address>"+newLine
			).getBytes() );
			
			output.close();
		}
		catch(Exception e){
			e.printStackTrace();
		}
		log.exiting(AddrData.class.getName(), "writeAllLocalData(..)");
	}

	// **********************************************************************
	// **********************************************************************
	// **********************************************************************
	public boolean readAllDone(){
        return allRead;
	}
	
}//class AddrData
