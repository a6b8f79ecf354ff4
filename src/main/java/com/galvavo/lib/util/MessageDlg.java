/*
 * Shows a modal AWT message box and records which button closed it. The box holds one or two lines
 * of text, an optional link row and a row of buttons chosen by bit flags. Each constructor stores
 * the message and flags, then buildLayout builds a one-column grid and centres the packed dialog;
 * none of them makes it visible, so the caller must do that. actionPerformed sets the public
 * result and disposes the dialog, except for the link button, which asks the applet context to
 * open a page and leaves the dialog open.
 */
package com.galvavo.lib.util;

import java.applet.Applet;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.net.URL;

public class MessageDlg extends Dialog implements ActionListener, WindowListener
{
  /**
   * The flags are distinct powers of two, so they combine with |; for example MB_YES | MB_NO = 12
   * shows Yes and No.
   */
  public static final int MB_OK     = 1;
  public static final int MB_CANCEL = 2;
  public static final int MB_YES    = 4;
  public static final int MB_NO     = 8;
  public static final int MB_LINK   = 16;

  /**
   * Only the four-argument constructor sets this; the link button reaches the applet context
   * through it.
   */
  private Applet applet = null;

  private Button okButton     = null;
  private Button cancelButton = null;
  private Button yesButton    = null;
  private Button noButton     = null;
  private Button linkButton   = null;

  private String message   = null;
  /**
   * Starts as MB_OK, so pressing OK or closing the window leaves MB_OK; Cancel, Yes and No
   * overwrite it.
   */
  public  int    result    = MB_OK;
  /**
   * Grid rows: the first message line plus the button row, raised by one for a second line and by
   * one for the link row.
   */
  private int    lineCount = 2;
  private int    newlineIdx = -1;
  private int    buttonFlags;

  //--------------------------------------------------------------
  public MessageDlg(String msg, int buttons)
  {
    // without a parentframe a unique one will be created by default to help out application
    // enviroments too.
    super(new Frame(), "Achtung", true);
    // Registers itself so windowClosing can dispose the dialog.
    addWindowListener(this);

    message = msg;
    buttonFlags = buttons;

    buildLayout();
  }

  //--------------------------------------------------------------
  public MessageDlg(String caption, String msg, int buttons)
  {
    // without a parentframe a unique one will be created by default to help out application
    // enviroments too.
    super(new Frame(), caption, true);
    addWindowListener(this);

    message = msg;
    buttonFlags = buttons;

    buildLayout();
  }

  //--------------------------------------------------------------
  public MessageDlg(String caption, String msg, int buttons, Applet applet)
  {
    // without a parentframe a unique one will be created by default to help out application
    // enviroments too.
    super(new Frame(), caption, true);
    addWindowListener(this);

    message = msg;
    buttonFlags = buttons;
    this.applet = applet;

    buildLayout();
  }

  //--------------------------------------------------------------
  private void buildLayout()
  {
    boolean doLink = false;

    // Only the first newline splits the text, and later ones stay inside the second label. A
    // newline at index 0 does not count, so the whole message becomes the single label.
    newlineIdx = message.indexOf("\n" );
    if (newlineIdx > 0)
      lineCount++;
    else
      newlineIdx = message.length();
    if ((buttonFlags & MB_LINK) == MB_LINK)
    {
    	doLink = true;
    	lineCount++;
    }
    setLayout(new GridLayout(lineCount, 1));
    add(new Label(message.substring(0, newlineIdx), Label.CENTER));
    // ggf. zweite Meldezeile
    if ((lineCount > 2 && doLink == false) || (lineCount > 3))
    {
      // The test above amounts to "a newline was found": three rows mean a second line without the
      // link row, four with it. For "A\nB" with MB_OK | MB_LINK, lineCount is 4 and the rows are
      // A, B, link and buttons.
      add(new Label(message.substring(newlineIdx + 1, message.length()), Label.CENTER));
    }
    if (doLink == true)
    {
      Panel linkPanel = new Panel();
      linkPanel.add(new Label("Internet:"));
      linkButton = new Button("www.vendor.example");
    	linkButton.addActionListener(this);
      linkPanel.add(linkButton);
      add(linkPanel);
    }
    Panel buttonPanel = new Panel();

    // Buttons are added in the fixed order OK, Cancel, Yes, No, whatever order the flags were
    // combined in; with no matching flag the row stays empty.
    if ((buttonFlags & MB_OK)==MB_OK)
    {
      okButton = new Button("Ok");
      okButton.addActionListener(this);
      buttonPanel.add(okButton);
    }

    if ((buttonFlags & MB_CANCEL)==MB_CANCEL)
    {
      cancelButton = new Button("Abbrechen");
      cancelButton.addActionListener(this);
      buttonPanel.add(cancelButton);
    }

    if ((buttonFlags & MB_YES)==MB_YES)
    {
      yesButton = new Button("Ja");
      yesButton.addActionListener(this);
      buttonPanel.add(yesButton);
    }

    if ((buttonFlags & MB_NO)==MB_NO)
    {
      noButton = new Button("Nein");
      noButton.addActionListener(this);
      buttonPanel.add(noButton);
    }

    add(buttonPanel);
    // Packing first gives the preferred size that the centring below divides.
    pack();

    // center on the screen
    Dimension frameSize  = getSize();
    Dimension screenSize = getToolkit().getScreenSize();
    // For example, a 300-pixel-wide dialog on a 1920-pixel screen goes to x = 810; a dialog wider
    // than the screen is pinned to the left edge.
    int x = (screenSize.width - frameSize.width)/2;
    if (x < 0)
      x = 0;
    int y = (screenSize.height - frameSize.height)/2;
    setLocation (x, y);
  } // buildLayout

  //--------------------------------------------------------------
  public void actionPerformed (ActionEvent event)
  {
    // The checks are independent ifs; OK has none because result already holds MB_OK.
    if (event.getSource() == cancelButton)
    {
      result = MB_CANCEL;
    }

    if (event.getSource() == yesButton)
    {
      result = MB_YES;
    }

    if (event.getSource() == noButton)
    {
      result = MB_NO;
    }
    // The link button opens the page in a new browser window through the applet context and keeps
    // the dialog open; any exception is printed and then ignored.
    if (event.getSource() == linkButton)
    {
      try
      {
        applet.getAppletContext().showDocument(new URL("http://www.vendor.example"), "_blank");
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    else
    {
    	// Every button other than the link ends the modal dialog here, after result has been set.
    	dispose();
    }
  }

  //--------------------------------------------------------------
  // implementation of interface WindowListener
  public void windowClosed      (WindowEvent e){}
  public void windowDeiconified (WindowEvent e){}
  public void windowIconified   (WindowEvent e){}
  public void windowActivated   (WindowEvent e){}
  public void windowDeactivated (WindowEvent e){}
  public void windowOpened      (WindowEvent e){}
  /**
   * Closing the window disposes the dialog without changing result; the other window callbacks do
   * nothing.
   */
  public void windowClosing     (WindowEvent e){dispose();}}
