/*
 * Keeps the logged-in user's identity, permissions, session, password and arbitrary named objects
 * in static fields, so there is one current user per loaded class. Other code reads it directly;
 * for example, AuthorisationInfo uses getUserId as the default attendee. setLoginName must be
 * called before setPassword, because the password is encoded with a key built from the login name.
 */
package com.galvavo.libalphasi._main.data;

import com.galvavo.libalphasi.IAlphaConstants;
import com.galvavo.libsi.util.Coder;
import lombok.SneakyThrows;

import java.net.URLEncoder;
import java.util.Hashtable;

public class CurUser implements IAlphaConstants
{
  private static long userId;
  private static String loginName;
  private static String lastName;
  private static String firstName;
  private static long permissions;
  private static String encodedPassword;
  private static String sessionId;
  private static String[] eMailAddresses = { "trash@mail.example", "" };
  private static UserDataset userDataset = null;
  
  // Application specified storage for arbitrary objects 
  private static Hashtable objects = new Hashtable();

  public static long getClient()
  {
    return 1;
  }

  public static long getUserId()
  {
    return userId;
  }

  public static void setUserId(long userId)
  {
    CurUser.userId = userId;
  }

  public static String getLoginName()
  {
    return loginName;
  }

  @SneakyThrows
  public static String getEncodedLoginName()
  {
    // URL-encodes as UTF-8; @SneakyThrows lets the checked encoding exception pass without a
    // throws clause.
    return URLEncoder.encode(loginName,"UTF-8");
  }

  public static String getLastName()
  {
    return lastName;
  }

  public static String getFirstName()
  {
    return firstName;
  }

  public static boolean hasPermission(long aPermission)
  {
    // Every bit of the mask must be set: with permissions 6 (binary 110), asking for 2 gives true
    // and asking for 3 gives false, and a mask of 0 is always granted.
    if ((permissions & aPermission) == aPermission)
    {
      return true;
    }
    return false;
  }

  public static void setPermissions(long permissions)
  {
    CurUser.permissions = permissions;
  }

  /**************************************************************************
   * getMaxNumAppointments
   **************************************************************************
   */
  public static int getMaxNumAppointments()
  {
    // the user with id 1000 is limited to 20 appointments
    if (userId == 1000)
    {
      return 20;
    }
    else
    {
      return 999999999;
    }
  }

  public static void setLoginName(String loginName)
  {
    CurUser.loginName = loginName;
  }

  public static String getEncodedPassword()
  {
    return encodedPassword;
  }

  /**
   * set the password; it is stored encoded with a key derived from the login name.
   * 
   * @param password
   */
  public static void setPassword(String password)
  {
    // A null or empty password is stored as an empty string instead of being encoded, so
    // getEncodedPassword does not return null after this call.
    if (null == password || 0 == password.length())
    {
      encodedPassword = "";
    }
    else
    {
      Coder coder = new Coder();
      coder.setZip(false);
      byte[] bin = coder.encode(password.getBytes(),(loginName + "-nOiTnEtXeWp").getBytes());
      // The encoded bytes are turned into text with the platform default charset.
      encodedPassword = new String(bin);
    }
  }

  public static void setLastName(String aLastName)
  {
    lastName = aLastName;
  }

  public static void setFirstName(String aFirstName)
  {
    firstName = aFirstName;
  }

  public static String getSessionId()
  {
    return sessionId;
  }

  public static void setSessionId(String sessionId)
  {
    CurUser.sessionId = sessionId;
  }

  public static String[] getEMailAddresses()
  {
    // Returns the stored array itself.
    return eMailAddresses;
  }

  public static void setEMailAdresses(String[] eMailAddresses)
  {
    CurUser.eMailAddresses = eMailAddresses;
  }

  public static UserDataset getUserDataset()
  {
    return userDataset;
  }

  public static void setUserDataset(UserDataset aUserDataset)
  {
    userDataset = aUserDataset;
    // Takes the dataset's user id only when no positive id has been set yet, so an id set earlier
    // through setUserId wins.
    if (userId <= 0)
    {
      userId = userDataset.getUserId();
    }
  }
  
  /**************************************************************************
   * getObject
   **************************************************************************
   */
  public static Object getObject(String key)
  {
    return objects.get(key);
  }

  /**************************************************************************
   * setObject
   **************************************************************************
   */
  public static void setObject(String key,Object object)
  {
    // Backed by a Hashtable, so a null key or value throws NullPointerException.
    objects.put(key,object);
  }
}
