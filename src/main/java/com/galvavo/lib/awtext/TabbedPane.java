package com.galvavo.lib.awtext;

import com.galvavo.lib.awtext.event.TabbedChangedEvent;
import com.galvavo.lib.awtext.event.TabbedChangedListener;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Panel;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

public class TabbedPane extends Panel implements ItemListener {
  private Vector registers; // Typ: CardRegister
  private Vector components; // Typ: Komponenten 
  private Vector titles; // Typ: String 
  private Vector changeListeners; // Typ: TabbedChangedListener
  private Panel tabBar;
  private Panel contentPanel;
  private CardLayout cardLayout;
  private CardRegisterGroup registerGroup;
  private GridBagLayout gridLayout;
  private GridBagConstraints constraints;
  private Font font;
  private CardRegister filler;
  private int selectedIndex = 0;

  public TabbedPane(){
    super(new BorderLayout());
    font = getFont();
    tabBar = new Panel();
    gridLayout = new GridBagLayout();
    constraints = new GridBagConstraints();
    constraints.fill = GridBagConstraints.HORIZONTAL;
    tabBar.setLayout(gridLayout);
    add(tabBar, BorderLayout.NORTH);
    cardLayout = new CardLayout();
    contentPanel = new Panel(cardLayout);
    add(contentPanel, BorderLayout.CENTER);
    registerGroup = new CardRegisterGroup();
    registers = new Vector();
    components = new Vector();
    titles = new Vector();
    changeListeners = new Vector();
    filler = new CardRegister(null, null);
    tabBar.add(filler);
  }

  /**
   * Tab hinzufuegen
   *
   * @param title Beschriftung des Reiters
   */
  public void addTab(String title, Component component){
    titles.addElement(title);  
    CardRegister cardRegister;
    tabBar.remove(filler);
    cardRegister = new CardRegister(title, registerGroup);
    cardRegister.setFont(font);
    constraints.weightx = 0.0;
    gridLayout.setConstraints(cardRegister, constraints);
    cardRegister.addItemListener(this);
    tabBar.add(cardRegister);
    constraints.weightx = 1.0;
    gridLayout.setConstraints(filler, constraints);
    tabBar.add(filler);
    registers.addElement(cardRegister);
    contentPanel.add(title, component);
    components.addElement(component);
    if(components.size() == 1){
      cardRegister.setSelected(true);
    }
  }
  
  /**
   * Adds the listener to changeListeners; it is notified whenever a tab is chosen.
   * @param changeListener The listener to be added
   */
  public void addChangeListener(TabbedChangedListener changeListener){
    changeListeners.addElement(changeListener);
  }

  /**
   * Methode des Listeners
   *
   * @param event Ereignis des angeklickten Reiters
   */
  public void itemStateChanged(ItemEvent event){
    for (int i = 0; i < registers.size(); i++) {
      if(registers.elementAt(i) == event.getSource()){
        cardLayout.show(contentPanel, (String)titles.elementAt(i));
        contentPanel.repaint();
        selectedIndex = i;
        break;
      }
    }
    for(int i = 0; i < changeListeners.size(); i++){
      ((TabbedChangedListener)changeListeners.elementAt(i)).stateChanged(new TabbedChangedEvent(components.elementAt(selectedIndex)));
    }
  }

  public int getSelectedIndex(){
    return(selectedIndex);
  }

  public Component getSelectedComponent(){
    return((Component)components.elementAt(selectedIndex));
  }

  /**
   * Font setzen
   *
   * @param font neue Schrift
   */
  public void setFont(Font font){
    this.font = font;
    super.setFont(font);
  }
}
