/*
 * Holds who may see or act on an item: an access byte, attendee user ids, group ids and a
 * trigger-all flag. It can be built empty, built from a group id string whose members become the
 * attendees, or copied with clone. It renders to a small XML fragment that equals also uses for
 * comparison. Several checks treat the current user from CurUser as the default attendee.
 */
package com.galvavo.libalphasi._main.data;

import com.galvavo.libalphasi.Constants;

public class AuthorisationInfo implements Constants
{
  private byte access;

  /**
   * Starts as an empty array rather than null, so the loops and joins below work on a fresh
   * instance.
   */
  private long[] attendees = new long[0];
  
  private long[] groupIds = new long[0];
  
  /**
   * Stays true until setTriggerAll changes it.
   */
  private boolean triggerAll = true;
  
  public AuthorisationInfo()
  {
  }
  
  public AuthorisationInfo(String attendeesAsXML)
  {
    // An empty string makes the current user the only attendee. Any other text must parse as a
    // long, or NumberFormatException is thrown, and must name a group already loaded in GroupData;
    // that group's member ids become the attendees.
    if (attendeesAsXML.length() == 0)
    {
      // Default: Current User
      this.attendees = new long[1];
      this.attendees[0] = CurUser.getUserId();
    }
    else
    {
      long uid = Long.parseLong(attendeesAsXML);
      GroupDataset ds = GroupData.getInstance().getGroup(uid);
      attendees = ds.getMemberIds();
    }
  }

  public AuthorisationInfo clone()
  {
    // Copies both arrays element by element, so later writes to the clone's arrays leave this
    // object untouched.
    AuthorisationInfo clone = new AuthorisationInfo();
    clone.access = access;
    clone.attendees = new long[attendees.length];
    for (int i=0;i<attendees.length;i++)
    {
      clone.attendees[i] = attendees[i];
    }
    clone.groupIds = new long[groupIds.length];
    for (int i=0;i<groupIds.length;i++)
    {
      clone.groupIds[i]= groupIds[i];
    }
    clone.triggerAll = triggerAll;
    return clone;
  }
  
  public byte getAccess()
  {
    return access;
  }

  public void setAccess(byte access)
  {
    this.access = access;
  }

  public long[] getAttendees()
  {
    // Returns the internal array itself, so writes to it change this object.
    return attendees;
  }
  
  public String getAttendeesAsString()
  {
    // Joins ids with ';', e.g. {5, 7, 9} gives "5;7;9"; an empty array gives an empty string.
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < attendees.length; i++)
    {
      buf.append(attendees[i]);
      if (i < attendees.length-1)
      {
        buf.append(';');
      }
    }
    return buf.toString();
  }

  /**************************************************************************
   * Are attendees in ai equals to the sent attendees?
   **************************************************************************
   */
  public boolean areSameAttendees(long[] attend)
  {
    // Requires the same length and every passed id to appear in attendees. Order is ignored, and
    // because duplicates are not counted, {1, 1} against {1, 2} also returns true.
    if (attend.length != attendees.length)
    {
      return false;
    }
    for (int i = 0; i < attend.length; i++)
    {
      boolean isIn = false;
      for (int ii = 0; ii < attendees.length; ii++)
      {
        if (attendees[ii] == attend[i])
        {
          isIn = true;
        }
      }
      if (isIn == false)
      {
        return false;
      }
    }
    return true;
  }

  /**************************************************************************
   * areAttendessLoaded()
   * Wenn attendessloaded nicht geladen wurden, aber als IDs eingetragen sind,
   * haben diese -1 als ID.
   * Special Case: Who has no attendees have the CurUser as their only attendee
   **************************************************************************
   */
  public boolean areAttendessLoaded()
  {
    if (hasOtherAttendees())
    {
      // Only the first id is checked for the -1 placeholder; a list holding just the current user
      // counts as loaded without any check.
      if (attendees[0] == -1)
      {
        return false;
      }
    }
    return true;
  }

  /**************************************************************************
   * hasOtherAttendees
   * True unless the current user is the only attendee.
   **************************************************************************
   */
  public boolean hasOtherAttendees()
  {
    // An empty list counts as having no other attendees, and so does a single entry equal to the
    // current user's id.
    if ((attendees.length > 1) || (attendees.length == 1 && attendees[0] != CurUser.getUserId()))
    {
      return true;
    }
    return false;
  }
  
  /**************************************************************************
   * setAttendees
   **************************************************************************
   */
  public void setAttendees(long[] attendees)
  {
    this.attendees = attendees;
  }

  public long[] getGroupIds()
  {
    return groupIds;
  }
  
  private String getGroupIdsAsString()
  {
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < groupIds.length; i++)
    {
      buf.append(groupIds[i]);
      if (i < groupIds.length-1)
      {
        buf.append(';');
      }
    }
    return buf.toString();
  }
  
  public void setGroupIds(long[] groups)
  {
    groupIds = groups;
  }
  
  public boolean isTriggerAll()
  {
    return triggerAll;
  }
  
  public void setTriggerAll(boolean all)
  {
    triggerAll = all;
  }
  
  public String toXML()
  {
    StringBuffer buf = new StringBuffer();
    String nl = "\n";
    // Values are written as they are; the lists use the ';' joins, so the same ids in another
    // order give different text.
    buf.append("<access>" +access + "</access>" +nl);
    buf.append("<attendees>" + getAttendeesAsString() + "</attendees>" + nl);
    buf.append("<groupids>" + getGroupIdsAsString() + "</groupids>" + nl);
    buf.append("<triggerall>" + triggerAll + "</triggerall>" + nl);

    return buf.toString();
  }
  
  /* (non-Javadoc)
   * @see java.lang.Object#equals(java.lang.Object)
   */
  public boolean equals(Object object)
  {
    AuthorisationInfo ai_p = (AuthorisationInfo)object;
    // Equality is the equality of the XML text, so order matters: attendees {1, 2} and {2, 1} are
    // not equal here, though areSameAttendees accepts them.
    String orig = this.toXML();
    if (orig.equals(ai_p.toXML())) 
    {
      return true;
    }
    return false;
  }

  /**************************************************************************
   * isAttendee
   **************************************************************************
   */
  public boolean isAttendee(long uid)
  {
    for (long attendee: attendees)
    {
      if (attendee == uid)
      {
        return true;
      }
    }
    return false;
  }
}
