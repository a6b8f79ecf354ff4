/*
 * Draws a fixed-height caption bar over a gradient background, with a bold caption at the left and
 * a view-info string further right, each painted as white text over a black shadow offset by one
 * pixel. A search text field and an X button sit at the right of a GridBagLayout; both start
 * hidden, and enableSearch shows or hides them together. Their action listeners receive this
 * panel, and the static submit method turns search text into a SEARCH AlphaEvent passed to each
 * listener added through addAlphaEventListener, in the order they were added.
 */
package com.galvavo.alphaagent._main;

import com.galvavo.lib.swing.ColorGradientPanel;
import com.galvavo.libalphasi.Constants;
import com.galvavo.libalphasi.IPropertyCSPConstants;
import com.galvavo.libalphasi._main.data.PropertyData;
import com.galvavo.libalphasi._main.event.AlphaEvent;
import com.galvavo.libalphasi._main.event.IAlphaEventListener;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.SystemColor;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JTextField;

/**
 * This class represents the Caption Panel on top of the main application window.
 * It supports a search field and a viewInfo field.
 * The panel supports gradient colors.
 */
public class CaptionPanel extends ColorGradientPanel implements Constants, IPropertyCSPConstants {
  
  /**
   * Serves as the default for the first gradient colour and as the base that the default second
   * colour is darkened from.
   */
  private final static Color activeCaptionColor = SystemColor.activeCaption;
  private String caption = "";
  private String viewInfo = "";
  JTextField searchField;
  private JButton clearSearchButton;
  /**
   * Raw Vector; submit casts every element to IAlphaEventListener, so only listeners added through
   * addAlphaEventListener belong here.
   */
  Vector alphaEventListeners = new Vector();
  
  public CaptionPanel(String caption) {
    super();
    this.caption = caption;
    setLayout(new GridBagLayout());
    GridBagConstraints gbc;
            
    // add search field
    gbc = new GridBagConstraints();
    gbc.gridx = 0;
    gbc.gridy = 0;
    // The field column takes all spare width and the EAST anchor pushes the field, and with it the
    // button, to the right edge.
    gbc.weightx = 1;
    gbc.insets = new Insets(1,1,1,1);
    gbc.anchor = GridBagConstraints.EAST; // align search right
    searchField = new JTextField(10);
    int fieldHeight = searchField.getPreferredSize().height;
    // Keeps a minimum width of four times the field height when the layout cannot give the field
    // its 10-column preferred width.
    searchField.setMinimumSize(new Dimension(fieldHeight*4, fieldHeight));
    searchField.setToolTipText(L.get("CaptionPanel.Search"));
    searchField.setVisible(false); // hide by default
    searchField.addActionListener(new SubmitActionListener(this));
    add(searchField, gbc);
    
    gbc.gridx++;
    gbc.weightx = 0;
    gbc.insets = new Insets(1,1,1,3);
    clearSearchButton = new JButton("X");
    clearSearchButton.setToolTipText(L.get("CaptionPanel.DelSearch"));
    clearSearchButton.setMargin(new Insets(1,3,1,1));
    clearSearchButton.setVisible(false); // hide by default
    clearSearchButton.addActionListener(new ClearAndSubmitActionListener(this));
    add(clearSearchButton, gbc);
    
    // get background colors from properties
    PropertyData pdata = PropertyData.getInstance();
    boolean clrGradHoriz = pdata.getPropertyBoolean("main", "CaptionPanelClrGradHoriz", false);
    Color bgColor1 = new Color(pdata.getPropertyColorInt("main", "CaptionPanelBgColor1", activeCaptionColor.getRGB()));
    // The default second colour subtracts 80 from each channel for a horizontal gradient or 48 for
    // a vertical one, clamped at 0; with diff 48, red 153 becomes 105 and red 30 becomes 0. A
    // stored CaptionPanelBgColor2 property replaces this default.
    int diff = clrGradHoriz ? 80 : 48;
    int red = activeCaptionColor.getRed()-diff < 0 ? 0 : activeCaptionColor.getRed()-diff;
    int green = activeCaptionColor.getGreen()-diff < 0 ? 0 : activeCaptionColor.getGreen()-diff;
    int blue = activeCaptionColor.getBlue()-diff < 0 ? 0 : activeCaptionColor.getBlue()-diff;
    Color bgColor2 = new Color(pdata.getPropertyColorInt("main", "CaptionPanelBgColor2", new Color(red,green,blue).getRGB()));
    
    setColors(bgColor1, bgColor2, clrGradHoriz);
  }
  
  public void setCaption(String c) {
    // Null becomes an empty string so that drawString and stringWidth in paintComponent always get
    // a string.
    if (null == c) c = "";
    caption = c;
    repaint();
  }
  
  public void setViewInfo(String s) {
    if (null == s) s = "";
    viewInfo = s;
    repaint();
  }
  
  @Override
  public void paintComponent(Graphics g) {
    super.paintComponent(g);
    Graphics2D g2 = (Graphics2D) g;
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    Dimension d = getSize();
    int p = 0;
    // paint left string (caption)
    g2.setFont(new Font("SansSerif", Font.BOLD, 16));
    g2.setColor(Color.BLACK);
    // The shadow is drawn first, one pixel right and down, so the white text covers it.
    g2.drawString(caption, 7+p, 18);
    g2.setColor(Color.WHITE);
    g2.drawString(caption, 6+p, 17);
    // paint center string (view info)
    g2.setFont(new Font("SansSerif", Font.BOLD, 15));
    g2.setColor(Color.BLACK);
    // g and g2 are the same object, so these metrics belong to the 15-point font just set.
    FontMetrics metrics = g.getFontMetrics();
    // With panel width 600, caption width 120 and view-info width 80, p = (600 - 0 - 120 - 80) / 2
    // = 200, so the view info starts at x 200.
    p = (d.width - p - metrics.stringWidth(caption) - metrics.stringWidth(viewInfo)) / 2;
    g2.drawString(viewInfo, 1+p, 18);
    g2.setColor(Color.WHITE);
    g2.drawString(viewInfo, p, 17);
  }
  
  @Override
  public Dimension getPreferredSize() {
    // The height is fixed at 22 pixels whatever the children prefer, while the width still comes
    // from the layout.
    Dimension d = super.getPreferredSize();
    return new Dimension(d.width, 22);
  }
  
  /** Enables or disables the search field.
   *  @param enable If true, the search field becomes visible.
   */
  public void enableSearch(boolean enable) {
    searchField.setVisible(enable);
    clearSearchButton.setVisible(enable);
  }
  
  /** Adds an AlphaEventListener to this Component.
   */
  public void addAlphaEventListener(IAlphaEventListener l) {
    alphaEventListeners.add(l);
  }
  
  /** Sends a SEARCH event with the given text to all registered listeners.
   */
  static void submit(CaptionPanel panel, String text) {
    // One event object is shared by all listeners, and their boolean results are ignored.
    AlphaEvent event = new AlphaEvent(AlphaEvent.SEARCH, panel, text);
    for (int i = 0; i < panel.alphaEventListeners.size(); i++) {
      ((IAlphaEventListener) panel.alphaEventListeners.elementAt(i)).performAlphaEvent(event);
    }
  }
  
}
