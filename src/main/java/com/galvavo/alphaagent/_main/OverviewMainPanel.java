package com.galvavo.alphaagent._main;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.LayoutManager;

import javax.swing.JPanel;

public class OverviewMainPanel extends JPanel {
  
  private JPanel content = new JPanel();
  
  public OverviewMainPanel() {
    this.setLayout(new BorderLayout());
    this.add(new CaptionPanel("Übersicht"), BorderLayout.NORTH);
    this.add(content, BorderLayout.CENTER);
  }
  
  public void setOverviewLayout(LayoutManager layout) {
    content.setLayout(layout);
  }
  
  public Component addOverview(Component component) {
    return content.add(component);
  }
  
}
