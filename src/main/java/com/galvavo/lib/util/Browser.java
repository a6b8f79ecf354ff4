package com.galvavo.lib.util;

import java.applet.Applet;
import java.io.IOException;

public class Browser
{
  public static final int APPLICATION = 0;

  public static final int APPLETVIEWER = 1;
  public static final int NETSCAPE = 2;
  public static final int MICROSOFT = 3;
  public static final int HOTJAVA = 4;
  public static final int NETSCAPEPLUGIN = 5;
  public static final int MICROSOFTPLUGIN = 6;

  public static int getBrowser(Applet applet)
  {
    int rc = APPLICATION;

    String cls = applet.getAppletContext().toString();

    if (cls.startsWith("sun.applet.AppletViewer"))
      rc = APPLETVIEWER;
    else if (cls.startsWith("netscape.applet."))
      rc = NETSCAPE;
    else if (cls.startsWith("com.ms.applet."))
      rc = MICROSOFT;
    else if (cls.startsWith("sunw.hotjava.tags.TagAppletPanel"))
      rc = HOTJAVA;
    else if (cls.startsWith("sun.plugin.navig.win32.AppletPlugin"))
      rc = NETSCAPEPLUGIN;
    else if (cls.startsWith("sun.plugin.ocx.ActiveXApplet"))
      rc = MICROSOFTPLUGIN;

    return rc;
  } // getBrowser



  /**
   * Displays a file or URL in the user's default browser.  The 'url' string
   * can either be a normal file reference, or a URL
   * (http://...., ftp://...., etc).  Under Windows the URL is handed to the
   * system's URL handler.  Elsewhere an already running netscape is asked to
   * open the URL; if that fails, a new copy of netscape is started.
   * Errors are reported on System.err.
   *
   * @param url the URL to show
   */
  public static void displayURL(String url)
  {
    boolean windows = isWindowsPlatform();
    String cmd = null;
    try
    {
      if (windows)
      {
        cmd = WIN_PATH + " " + WIN_FLAG + " " + url;
        Runtime.getRuntime().exec(new String[] { WIN_PATH, WIN_FLAG, url });
      }
      else
      {
        // Under Unix, Netscape has to be running for the "-remote"
        // command to work.  So, we try sending the command and
        // check for an exit value.  If the exit command is 0,
        // it worked, otherwise we need to start the browser.
        // cmd = 'netscape -remote openURL(http://www.javaworld.com)'
        cmd = UNIX_PATH + " " + UNIX_FLAG + "(" + url + ")";
        Process p = Runtime.getRuntime().exec(new String[] { UNIX_PATH, UNIX_REMOTE_FLAG, UNIX_OPEN_COMMAND + "(" + url + ")" });
        try
        {
          // wait for exit code -- if it's 0, command worked,
          // otherwise we need to start the browser up.
          int exitCode = p.waitFor();
          if (exitCode != 0)
          {
            // Command failed, start up the browser
            // cmd = 'netscape http://www.javaworld.com'
            cmd = UNIX_PATH + " " + url;
            p = Runtime.getRuntime().exec(new String[] { UNIX_PATH, url });
          }
        }
        catch(InterruptedException x)
        {
          System.err.println("Error bringing up browser, cmd='" +
                             cmd + "'");
          System.err.println("Caught: " + x);
        }
      }
    }
    catch(IOException x)
    {
      // couldn't exec browser
      System.err.println("Could not invoke browser, command=" + cmd);
      System.err.println("Caught: " + x);
    }

  } // displayURL

  /**
   * Try to determine whether this application is running under Windows
   * or some other platform by examing the "os.name" property.
   *
   * @return true if this application is running under a Windows OS
   */
  public static boolean isWindowsPlatform()
  {
    String os = System.getProperty("os.name");

    if ( os != null && os.startsWith(WIN_ID))
      return true;
    else
      return false;
  } // isWindowsPlatform

  // Used to identify the windows platform.
  private static final String WIN_ID     = "Windows";
  // The default system browser under windows.
  private static final String WIN_PATH   = "rundll32";
  // The flag to display a url.
  private static final String WIN_FLAG   = "url.dll,FileProtocolHandler";

  // The default browser under unix.
  private static final String UNIX_PATH  = "netscape";
  // The flag to display a url.
  private static final String UNIX_FLAG  = "-remote openURL";
  // The option and the remote command that make up UNIX_FLAG.
  private static final String UNIX_REMOTE_FLAG  = "-remote";
  private static final String UNIX_OPEN_COMMAND = "openURL";

  // Test the static methods
  public static void main(String[] args)
  {
    displayURL("http://www.javaworld.com");
  }
}
