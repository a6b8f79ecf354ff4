package com.galvavo.alphaagent._main;

import com.galvavo.lib.swing.HighLightButton;

import java.awt.Dimension;

import javax.swing.Icon;

/**
 * JButton which has more space under the icon for the text.
 */
public class PluginSelectionButton extends HighLightButton {
  
  private String text2;
  
  public PluginSelectionButton(Icon icon, String text) {
    super(icon);
    text2 = text;
  }
  
  @Override
  public Dimension getPreferredSize() {
    return new Dimension(64,72);
  }
  
  @Override
  public String getText() {
    return text2;
  }
  
}
