package com.galvavo.alphaagent._main;

import com.galvavo.swidof.core.ui.docking.SplitableFrame;

import java.awt.CardLayout;

/** Show a simple panel which allow show all included Plugins.
 */
public class PluginPanel extends SplitableFrame {
  
  private CardLayout cardLayout = new CardLayout();
  
  public PluginPanel() {
    remove(getContentPane()); // only the cards are children, else CardLayout hides the content pane instead of a card
    setLayout(cardLayout);
  }
  
  /** Shows the card with the given name. */
  public void show(String n) {
    cardLayout.show(this, n);
  }
  
}
