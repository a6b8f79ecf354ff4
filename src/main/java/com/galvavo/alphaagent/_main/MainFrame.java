/*
 * Main application window that shows the login name in its title, restores its bounds from the
 * WindowPos and WindowMaximized properties in the main section, and writes them back before it
 * disposes. setMainPane adds the pane and subscribes to storage-list changes, while the frame
 * registers as an AlphaEvent listener on its first activation. The close button only calls
 * MainController.shutdownAlphaAgent; the frame disposes itself only when it receives a DISPOSE
 * event. Insert, delete and cancel events on LED-relevant storage datasets move the status panel's
 * LED counter, which is reset whenever the storage list becomes empty.
 */
package com.galvavo.alphaagent._main;

import com.galvavo.alphaagent.AlphaAgent;
import com.galvavo.lib.util.FrameSizer;
import com.galvavo.libalphasi.IAlphaConstants;
import com.galvavo.libalphasi.IPropertyCSPConstants;
import com.galvavo.libalphasi.RuntimeInfo;
import com.galvavo.libalphasi._main.MainController;
import com.galvavo.libalphasi._main.data.CurUser;
import com.galvavo.libalphasi._main.data.PropertyData;
import com.galvavo.libalphasi._main.event.AlphaEvent;
import com.galvavo.libalphasi._main.event.IAlphaEventListener;
import com.galvavo.libalphasi._main.storage.StorageDataset;
import com.galvavo.libsi.event.DataChangedEvent;
import com.galvavo.libsi.event.IDataChangedListener;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.StringTokenizer;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.WindowConstants;

/**
 * This class represents the main frame of the application.
 */
public class MainFrame extends JFrame implements IAlphaConstants, IPropertyCSPConstants, IAlphaEventListener, IDataChangedListener, ComponentListener, WindowListener {
  
  private MainPane mainPane;
  private boolean locationOrSizeChanged = false;
  /**
   * windowActivated fires each time the window gains focus, so this flag limits registration to
   * the first activation.
   */
  private boolean alphaListenerAdded = false;
  
  public MainFrame(String title) {
    // The title is the first 14 characters of a fixed string, the login name, and then the title
    // argument appended after the closing dash.
    super("AlphaAgent 4.0.05.110502".substring(0,14)+"     - "+CurUser.getLoginName()+" -"+title);
    // Closing the window then only triggers windowClosing, so disposal happens on the DISPOSE
    // event.
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    addComponentListener(this);
    addWindowListener(this);
  }
  
  public void setMainPane(MainPane panel) {
    mainPane = panel;
    getContentPane().add(panel);
    MainController.getInstance().getStorageList().addDataChangedListener(this);
  }
  
  @Override
  public void setTitle(String title) {
    // Every title set through this method gets the login-name suffix; updateTitle calls
    // super.setTitle directly so the suffix is not added twice.
    super.setTitle(title+"     - "+CurUser.getLoginName()+" -");
  }
  
  public void updateTitle() {
    String name = MainController.getInstance().getPropertyData().getProperty("main", "Client.Name", "Factory");
    super.setTitle(name+"     - "+CurUser.getLoginName()+" -");
  }
  
  public void setLocationAndSize() {
    PropertyData pdata = MainController.getInstance().getPropertyData();
    boolean success = false;
    // The format is x,y,width,height. A missing token throws NoSuchElementException and a
    // non-number throws NumberFormatException; both are caught and leave success false, so
    // FrameSizer supplies the bounds instead.
    String s = pdata.getProperty("main", "WindowPos", "70,20,960,720");
    if (0 < s.length()) {
      StringTokenizer tok = new StringTokenizer(s, ",");
      try {
        int x = Integer.parseInt(tok.nextToken());
        int y = Integer.parseInt(tok.nextToken());
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        int width = Integer.parseInt(tok.nextToken());
        // Width and height are clamped before the position, so the x correction below cannot go
        // negative. On a 1280x800 screen, the stored value 1200,20,960,720 gives x = 1280 - 960 =
        // 320.
        if (width > screenSize.width) {
          width = screenSize.width;
        }
        int height = Integer.parseInt(tok.nextToken());
        if (height > screenSize.height) {
          height = screenSize.height;
        }
        if (x < 0) {
          x = 0;
        }
        if (x + width > screenSize.width) {
          x = screenSize.width - width;
        }
        if (y < 0) {
          height += y + y;
          y = 0;
        }
        if (y + height > screenSize.height) {
          y = screenSize.height - height;
        }
        setLocation(x, y);
        setSize(width, height);
        if (pdata.getPropertyBoolean("main", "WindowMaximized", false)) {
          setExtendedState(Frame.MAXIMIZED_BOTH);
        }
        success = true;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    if (!success) {
      setSize(FrameSizer.getSize(6, 8));
      setLocation(FrameSizer.getLocation(6, 8));
    }
  }
  
  /** Returns the mainPane contained in this frame.
   */
  public MainPane getMainPane() { return mainPane; }
  
  public boolean shutdownAlphaAgent() {
    // While storage work is pending, the list is polled every 200 ms, at most 24 times (about 4.8
    // seconds). The method then returns true whether or not the work has finished; only the other
    // branch hides the frame.
    if (!MainController.getInstance().getStorageList().isAllDone()) {
      int loops = 0;
      do {
        try { Thread.sleep(200); } catch (Exception ignored) {}
      } while (++loops < 24 && !MainController.getInstance().getStorageList().isAllDone());
      return true;
    } else {
      setVisible(false);
      return true;
    }
  }
  
  /** WindowListener */
  @Override
  public void windowActivated(WindowEvent e) {
    // install this listener as AlphaEventListener
    if (!alphaListenerAdded) {
      alphaListenerAdded = true;
      // Registration waits until the window is first active, not until construction or
      // setMainPane.
      MainController.getInstance().addAlphaEventListener(this);
    }
  }
  
  /** WindowListener */
  @Override
  public void windowClosed(WindowEvent e) {
  }
  
  /** WindowListener */
  @Override
  public void windowClosing(WindowEvent e) {
    MainController.getInstance().shutdownAlphaAgent();
  }
  
  /** WindowListener */
  @Override
  public void windowDeactivated(WindowEvent e) {
  }
  
  /** WindowListener */
  @Override
  public void windowDeiconified(WindowEvent e) {
  }
  
  /** WindowListener */
  @Override
  public void windowIconified(WindowEvent e) {
  }
  
  /** WindowListener */
  @Override
  public void windowOpened(WindowEvent e) {
    // For user id 1000, shows a German error dialog saying that entries are kept only temporarily
    // and are lost on logout.
    if (CurUser.getUserId() == 1000) {
      JOptionPane.showMessageDialog(this, "Bitte beachten Sie, dass Sie als Gast keine Daten speichern können!\nAlle Eingaben im Gastaccount werden nur temporär zwischengespeichert \nund verfallen direkt nach der Abmeldung.", "Achtung!", JOptionPane.ERROR_MESSAGE);
    }
  }
  
  /** ComponentListener */
  @Override
  public void componentHidden(ComponentEvent e) {
  }
  
  /** ComponentListener */
  @Override
  public void componentMoved(ComponentEvent e) {
    // This flag is never cleared, so after any move or resize the DISPOSE event stores the bounds.
    locationOrSizeChanged = true;
  }
  
  /** ComponentListener */
  @Override
  public void componentResized(ComponentEvent e) {
    locationOrSizeChanged = true;
  }
  
  /** ComponentListener */
  @Override
  public void componentShown(ComponentEvent e) {
  }
  
  @Override
  public boolean performAlphaEvent(AlphaEvent e) {
    // This frame always agrees to a shutdown.
    if (e.getAction() == AlphaEvent.IS_SHUTDOWN_OK) {
      return true;
      
    } else if (e.getAction() == AlphaEvent.DISPOSE) {
      if (locationOrSizeChanged) {
        // update location, size and maximized state of window in property data
        MainFrame mainFrame = this;
        PropertyData pdata = MainController.getInstance().getPropertyData();
        // When the frame is maximized, only the flag is stored, and the earlier WindowPos value is
        // kept for the next start.
        if (mainFrame.getExtendedState() == Frame.MAXIMIZED_BOTH) {
          pdata.setPropertyBoolean("main", "WindowMaximized", true);
        } else {
          Point location = mainFrame.getLocation();
          Dimension size = mainFrame.getSize();
          String dataString = location.x+","+location.y+","+size.width+","+size.height;
          pdata.setProperty("main", "WindowPos", dataString);
          pdata.setPropertyBoolean("main", "WindowMaximized", false);
        }
      }
      this.dispose();
      return true;
    } else if (e.getAction() == AlphaEvent.SHUTDOWN) {
      return shutdownAlphaAgent();
    } else
      throw new RuntimeException("Unknown AlphaEvent!");
  }
  
  @Override
  public void performDataChanged(DataChangedEvent e) {
    // A null object only prints a warning, but an object of another type makes the cast throw
    // ClassCastException.
    StorageDataset storageDataset = (StorageDataset) e.getObject();
    if (null == storageDataset) {
      System.err.println("MainFrame#performDataChanged(.): Warning! StorageDataset not found.");
      return;
    }
    
    // check if storage is LED relevant
    if (!storageDataset.isLedRelevant()) return;
    
    // nothing to count in offline mode
    if (RuntimeInfo.isOfflineMode()) return;
    
    if (e.getAction() == DataChangedEvent.INSERT) {
      AlphaAgent.getMainPane().getStatusPanel().incrementLedCounter();
    } else if (e.getAction() == DataChangedEvent.DELETE || e.getAction() == DataChangedEvent.CANCEL) {
      AlphaAgent.getMainPane().getStatusPanel().decrementLedCounter();
    }
    // reset LED counter when the storage list is empty
    if (MainController.getInstance().getStorageList().size() == 0) {
      AlphaAgent.getMainPane().getStatusPanel().resetLedCounter();
    }
  }
  
}
