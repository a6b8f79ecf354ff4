/*
 * Base value object that gets a unique id from Tools.getUniqueId when constructed, which setUId
 * may overwrite, together with a group id, a deleted flag and a public AuthorisationInfo.
 */
package com.galvavo.libalphasi._main.data;

import com.galvavo.libsi.util.Tools;

public abstract class AlphaVO
{
  public static final int CSV = 1;
  public static final double XML = 1.0;
  
  protected long lUId = Tools.getUniqueId();
  protected long lGroupId;
  protected boolean fDeleted;
  public AuthorisationInfo ai;
  

  public long getUId()
  {
    return lUId;
  }

  public void setUId(long uId_p)
  {
    lUId = uId_p;
  }
  
  public long getGroupId()
  {
    return lGroupId;
  }

  public void setGroupId(long aGroupId)
  {
    lGroupId = aGroupId;
  }
  
  
  public boolean isDeleted()
  {
    return fDeleted;
  }
  
  public void setDeleted(boolean delete)
  {
    fDeleted = delete;
  }
}
