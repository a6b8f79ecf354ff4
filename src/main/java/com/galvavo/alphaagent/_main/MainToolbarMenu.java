package com.galvavo.alphaagent._main;

import java.awt.event.ActionListener;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

/**
 * This class represents the MainToolbarMenu, a popup menu holding the main menus.
 */
public class MainToolbarMenu extends JPopupMenu {
  
  final static private Logger logger = Logger.getLogger(MainToolbarMenu.class.getName());
  private JComponent owner;
  
  public MainToolbarMenu(JComponent owner) {
    super();
    this.owner = owner;
    add(new JMenu(MainPane.MENU_FILE));
    add(new JMenu(MainPane.MENU_VIEW));
    add(new JMenu(MainPane.MENU_OPTIONS));
    add(new JMenu(MainPane.MENU_HELP));
    owner.add(this);
  }
  
  /** Finds the Menu with name menuName in this menu.
   * Returns null if not found or argument is null.
   */
  public JMenu findMenu(String menuName) {
    for (int i=0; i<getComponentCount(); i++)
      if (getComponent(i) instanceof JMenu
      && ((JMenu) getComponent(i)).getText().equals(menuName)) {
        return (JMenu) getComponent(i);
      }
    return null;
  }
  
  /** Removes a Menu.
   * Returns true on success, false otherwise.
   */
  public boolean removeMenu(JMenu menu) {
    logger.entering(MainToolbarMenu.class.getName(), "removeMenu(.)");
    for (int i=0; i<getComponentCount(); i++)
      if (getComponent(i) instanceof JMenu
      && ((JMenu) getComponent(i)).getText().equals(menu.getText())) {
        remove(getComponent(i));
        logger.exiting(MainToolbarMenu.class.getName(), "removeMenu(.)", Boolean.TRUE);
        return true;
      }
    logger.exiting(MainToolbarMenu.class.getName(), "removeMenu(.)", Boolean.FALSE);
    return false;
  }
  
  /** Shows this menu. */
  public void show(int x, int y) {
    super.show(owner, x, y);
  }
  
  /** Adds a menu item to a specified menu.
   * Returns reference to added item.
   */
  public JMenuItem addMenuItem(String itemName, String menuName, ActionListener l) {
    JMenuItem menuItem = new JMenuItem(itemName);
    JMenu menu = findMenu(menuName);
    
    if (itemName.equals("-"))
      menu.addSeparator();
    else {
      menu.add(menuItem);
      menuItem.addActionListener(l);
    }
    return menuItem;
  }
  
  /** Inserts a menu item to a specified menu with
   * a specified distance to the top of the menu.
   * Returns reference to added item.
   */
  public JMenuItem insertMenuItem(String itemName, String menuName, int distance, ActionListener l) {
    JMenuItem menuItem = new JMenuItem(itemName);
    JMenu menu = findMenu(menuName);
    
    if (itemName.equals("-"))
      menu.insertSeparator(distance);
    else {
      menu.insert(menuItem, distance);
      menuItem.addActionListener(l);
    }
    return menuItem;
  }
  
  /** Removes a menu item from a specified menu.
   * Returns true on success, throws a RuntimeException if the item is not found.
   */
  public boolean removeMenuItem(String itemName, String menuName) {
    logger.entering(MainToolbarMenu.class.getName(), "moveMenuItem(..)");
    JMenu menu = findMenu(menuName);
    
    for (int i=menu.getMenuComponentCount()-1; i>=0; i--) {
      if (menu.getMenuComponent(i) instanceof JPopupMenu.Separator) {
        if (itemName.charAt(0) == '-') {
          menu.remove(i);
          logger.exiting(MainToolbarMenu.class.getName(), "moveMenuItem(..)", Boolean.TRUE);
          return true;
        }
      } else if (((JMenuItem) menu.getMenuComponent(i)).getText().equals(itemName)) {
        menu.remove(i);
        logger.exiting(MainToolbarMenu.class.getName(), "moveMenuItem(..)", Boolean.TRUE);
        return true;
      }
    }
    
    RuntimeException e = new RuntimeException("Error on removing '"+itemName+"' from menu '"+menuName+"'");
    logger.throwing(MainToolbarMenu.class.getName(), "moveMenuItem(..)", e);
    throw e;
  }
  
  /** Adds a radiobutton menu item to a specified menu.
   * Returns reference to added item.
   */
  public JRadioButtonMenuItem addRadioButtonMenuItem(String itemName, String menuName, boolean selected, ActionListener l) {
    JRadioButtonMenuItem menuItem = new JRadioButtonMenuItem(itemName, selected);
    JMenu menu = findMenu(menuName);
    
    if (itemName.equals("-"))
      menu.addSeparator();
    else {
      menu.add(menuItem);
      menuItem.addActionListener(l);
    }
    return menuItem;
  }
  
  /**
   * Inserts a JMenu <i>menu</i> in the main menu system
   * before the menu identified by name <i>menuName</i>.
   */
  public void insertMenu(JMenu menu, String menuName) {
    findMenu(menuName);
    
    // find head menu index
    int headMenuIndex = -1;
    for (int i=0; i < getComponentCount(); i++) {
      if (getComponent(i) instanceof JMenu
      && ((JMenu) getComponent(i)).getText().equals(menuName)) {
        headMenuIndex = i;
        break;
      }
    }
    if (headMenuIndex < 0)
      throw new RuntimeException("MainTollbarMenu#insertMenu(..): ERROR: Parameter 'menu' not found.");
    
    insert(menu, headMenuIndex);
  }
  
}
