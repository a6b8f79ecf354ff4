/*
 * Holds one group: its id, admin id, name, note, deleted flag and a vector of UserDataset members.
 * A group is built in one of three ways: with defaults from the current user and a new unique id,
 * from line-based "KEY:value" text, or from XML after those defaults are set. getDatasetAsVGroup
 * writes the line format back, joining member ids with commas the way the MEMBERS case splits
 * them. Members are resolved against UserData.getInstance(), so that user list must be filled
 * before either parsing constructor runs.
 */
package com.galvavo.libalphasi._main.data;

import com.galvavo.libsi.util.Tools;
import com.galvavo.libsi.xml.DOMHelper;

import java.io.ByteArrayInputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class GroupDataset {
  /**
   * Written as the VERSION value by getDatasetAsVGroup, giving "VERSION:1.0".
   */
  public static final double XML = 1.0;

  public static final int COL_ADMIN = 1;

  private long groupUId;

  private long adminId;
  private String groupName;

  public Vector vMembers = new Vector();

  public String strNote;

  public boolean fDeleted = false;

  public GroupDataset() {
    initDefaults();
  }

  /**
   * Expects lines in the order BEGIN, VERSION, ADMINID, UID, GROUPNAME, MEMBERS, NOTE, END. nCnt
   * holds the slot of the last matched line, and each new line is tried from that slot onward by
   * falling through the cases. A line that matches nothing from there is retried once from slot 0
   * and only then reported. Example: after GROUPNAME matched (nCnt 4), a UID line fails slots 4 to
   * 7, reaches default, restarts at 0 and is taken by case 3. initDefaults is not called, so ids
   * that are left out stay 0.
   */
  public GroupDataset(String str) { // Constructor for vgroup
    StringTokenizer tzListe = new StringTokenizer(str, "\n");
    String strTmp;
    int nCnt;

    for (nCnt = 0; tzListe.hasMoreElements(); ) {
      strTmp = tzListe.nextToken();
      
      for (int i = 1;;) {
	    switch (nCnt++) {
	    case 0:
	      if(strTmp.startsWith("BEGIN:")) break;
	    case 1:
	      nCnt = 1;
	      if(strTmp.startsWith("VERSION:")) break;
	    case 2:
	      nCnt = 2;
	      if(strTmp.startsWith("ADMINID:")) {
	        adminId = Long.parseLong(strTmp.substring(8));
	        break;
          }
	    case 3:
	      nCnt = 3;
	      if(strTmp.startsWith("UID:")) {
	        setUId(Long.parseLong(strTmp.substring(4)));
	        break;
          }
	    case 4:
	      nCnt = 4;
		  if(strTmp.startsWith("GROUPNAME:")) {
	        setGroupName(strTmp.substring(10));
	        break;
          }
	    case 5:
	      nCnt = 5;
	      // A non-numeric id is reported and skipped, and an id with no matching user is dropped
	      // without notice; for "MEMBERS:3,x,7" users 3 and 7 are looked up and "x" is logged.
	      if(strTmp.startsWith("MEMBERS:")) {
	        UserData users = UserData.getInstance();
	        long id = -1;
	        String tmp = strTmp.substring(8);
	        String[] idlist = tmp.split(",");
	        for(int j = 0; j < idlist.length; j++){
	          try{
	            id = Long.parseLong(idlist[j]);
	          }catch(NumberFormatException ne){
	            System.err.println("Error: Illegal member in group '"+getGroupName()+"': "+strTmp);
	            continue;
	          }
	          for(int ix = 0; ix < users.size(); ix++){
	  	        if(((UserDataset)users.elementAt(ix)).lUserId == id){
	                vMembers.addElement(((UserDataset)users.elementAt(ix)));
	                break;
	              }
	          }
	        }
	        break;
          }
	    case 6:
	      nCnt = 6;
		  if(strTmp.startsWith("NOTE:")) {
	        // Decoded because getDatasetAsVGroup URL-encodes the note, which keeps a note with
	        // newlines on one line.
	        strNote = URLDecoder.decode(strTmp.substring(5));
	        break;
          }
	    case 7:
            if(strTmp.startsWith("END:")) break;
	    default:
	      // Every unmatched case falls through to here, so i limits the restart from slot 0 to one
	      // per line.
	      if
          (i == 1)
          {
            // retry the line once from the first element
            nCnt = 0;
            i++;
            continue;
          }
	      {
          // The DELETED and CODE lines written by getDatasetAsVGroup have no case, so they end
          // here.
          System.out.println("Warning in GroupDataset(...): Ignoring unknown element \"" + strTmp + "\"");
	      }
	      break;
        }
        break;
	  }
    }
  }

  public GroupDataset(final String xml, final double XML_VERSION){
    initDefaults();
    loadFromXml(xml);
  }

  public UserDataset getUser(int nRow) {
    return ((UserDataset) vMembers.elementAt(nRow));
  }

  /**
   * Column 0 gives the uid as a String, COL_ADMIN a Long, 2 the name, and 3 the member names
   * joined with "; ".
   */
  public Object getColumnValue(int nCol) {
    switch (nCol) {
    case 0:
      return ("" + getUId());
    case COL_ADMIN:
      return (new Long(adminId));
    case 2:
      return (getGroupName());
    case 3:
      return (joinMemberNames());
    }
    return ("--Undefined--");
  }

  public String getDatasetAsVGroup() {
    String strTmp;

    strTmp = "BEGIN:VGROUP\n";
    strTmp += "VERSION:" + XML + "\n";
    strTmp += "UID:" + getUId() + "\n";
    strTmp += "GROUPNAME:" + getGroupName() + "\n";
    strTmp += "MEMBERS:" + joinMemberIds() + "\n";
    strTmp += "NOTE:" + URLEncoder.encode(strNote == null ? "" : strNote) + "\n";
    strTmp += "DELETED:" + fDeleted + "\n";

    strTmp += "CODE:0\n";
    strTmp += "END:VGROUP\n";

    return (strTmp);
  }

  public int getUserCount() {
    return (vMembers.size());
  }

  public long getAdminId() {
    return (adminId);
  }

  public void setUId(long l) {
    groupUId = l;
  }

  public long getUId() {
    return (groupUId);
  }

  public void setGroupName(String strGrp) {
    groupName = strGrp;
  }

  public String getGroupName() {
    return (groupName);
  }

  public long[] getMemberIds(){
    long[] ids = new long[vMembers.size()];
    for(int i = 0;i < ids.length; i++){
      ids[i] = ((UserDataset)vMembers.elementAt(i)).lUserId;
    }
    return ids;
  }

// Joins the member ids, separated by commas
  private String joinMemberIds() {
    StringBuffer sb = new StringBuffer();

    for (int nRow = 0; nRow < vMembers.size(); nRow++) {
      sb.append(getUser(nRow).lUserId);
      if (nRow < vMembers.size() - 1) {
        sb.append(",");
      }
    }

    return (sb.toString());
  }

// Joins the member names, separated by semicolons
  private String joinMemberNames() {
    StringBuffer sb = new StringBuffer();

    for (int nRow = 0; nRow < vMembers.size(); nRow++) {
      sb.append(getUser(nRow).getName());
      if (nRow < vMembers.size() - 1) {
        sb.append("; ");
      }
    }

    return (sb.toString());
  }

  /**
   * vMembers is replaced, so loadFromXml starts with no members.
   */
  private void initDefaults() {
    adminId = CurUser.getUserId();
    setUId(Tools.getUniqueId());
    vMembers = new Vector();
  }
  
  /**
   * Reads the first groupid, adminid, groupname and members elements and parses each child of
   * members as a user id. Any exception, including a missing element, is only printed; fields set
   * before the failure keep their values and the rest keep the defaults.
   */
  private void loadFromXml(final String xml){
    try{
      Document doc = null;
      ByteArrayInputStream myStream = new ByteArrayInputStream(xml.getBytes("UTF-8"));
      doc = DOMHelper.parse(myStream);

      this.groupUId = Long.parseLong(doc.getElementsByTagName("groupid").item(0).getTextContent());
      this.adminId = Long.parseLong(doc.getElementsByTagName("adminid").item(0).getTextContent());
      this.groupName = doc.getElementsByTagName("groupname").item(0).getTextContent();
      NodeList l = doc.getElementsByTagName("members").item(0).getChildNodes();
      for(int i = 0; i < l.getLength(); i++){
        long id = new Long(l.item(i).getTextContent()).longValue();
        this.vMembers.add(UserData.getInstance().getUserDatasetFromId(id));
      }
    
    }catch(Exception e){
      System.err.println(e.getMessage()+" in: "+xml);
    }
  }
}
