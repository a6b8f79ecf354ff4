package com.galvavo.swidof.core.ui;

import com.galvavo.swidof.core.ui.event.IMenuChangedListener;
import com.galvavo.swidof.core.ui.event.MenuChangedEvent;

import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

/**
 * Creates and manages menus and providing listener functionality.
 */
public class MenuManager
{
	public final static int ACTION_EXIT = 1;


	private JMenuBar menuBar = null;
	private ArrayList<IMenuChangedListener> menuChangedListeners = new ArrayList<IMenuChangedListener>();

	private ActionListener actionListener = null;
	private Hashtable<JMenuItem,Integer> actions = new Hashtable<JMenuItem,Integer>();


	/**
	 * Creates a new menu manager providing a given listener.
	 * 
	 * @param actionListener
	 */
	public MenuManager(ActionListener actionListener)
	{
		this.actionListener = actionListener;
	}

	/**
	 * Returns the menu manager handled menu bar.
	 * 
	 * @return menu manager menu bar
	 */
	protected JMenuBar getMenuBar()
	{
		return menuBar;
	}

	/**
	 * Returns a new menu added to the menu manager menu bar.
	 * 
	 * @param text menu label
	 * @return new menu added to the menu manager menu bar
	 */
	public JMenu addMenu(String text) {

		if(menuBar == null) menuBar = new JMenuBar();

		JMenu menu = BaseWidgetFactory.getInstance().createMenu(text);
		menuBar.add(menu);
		return menu;
	} 

	/**
	 * Returns a new menu item added to the given menu.
	 * 
	 * @param text menu item label
	 * @param menu menu for the new menu item
	 * @param action action identifier
	 * @return new menu item added to the given menu
	 */
	public JMenuItem addMenuItem(String text, JMenu menu, int action)
	{
		JMenuItem item = BaseWidgetFactory.getInstance().createMenuItem(text);
		actions.put(item, new Integer(action));
		menu.add(item);
		item.addActionListener(actionListener);
		return item;
	}

	/**
	 * Returns a new menu item added to the given menu.
	 * 
	 * @param text menu item label
	 * @param menu menu for the new menu item
	 * @param listener action listener
	 * @return new menu item added to the given menu
	 */
	public JMenuItem addMenuItem(String text, JMenu menu, ActionListener listener)
	{
		JMenuItem item = BaseWidgetFactory.getInstance().createMenuItem(text);
		menu.add(item);
		item.addActionListener(listener);
		return item;
	}

	/**
	 * Returns a new menu item added to the given menu.
	 * 
	 * @param text menu item label
	 * @param menuName menu for the new menu item
	 * @param listener action listener
	 * @return new menu item added to the given menu
	 */
	public JMenuItem addMenuItem(String text, String menuName, ActionListener listener)
	{
		JMenuItem item = BaseWidgetFactory.getInstance().createMenuItem(text);

		// search menu
		JMenu menu = null;
		for(int i=0; i<menuBar.getMenuCount(); i++ )
		{
			if( menuBar.getMenu(i).getText().equals(menuName) )
			{
				menu = menuBar.getMenu(i);
				break;
			}
		}

		menu.add(item);
		item.addActionListener(listener);
		return item;
	}

	/**
	 * Returns the action identifier registered for the given object.
	 * 
	 * @param object
	 * @return action identifier for the given object
	 */
	public int getAction(Object object) {
		return actions.get(object).intValue();
	}

	/**
	 * Adds a computer menu changed listener to the manager.
	 * 
	 * @param listener menu changed listener to add
	 */
	public void addMenuChangedListener(IMenuChangedListener listener) {
		menuChangedListeners.add(listener);
	}

	/**
	 * Removes a computer menu changed listener from the manager.
	 * 
	 * @param listener menu changed listener to remove
	 */
	public void removeMenuChangedListener(IMenuChangedListener listener) {
		menuChangedListeners.remove(listener);
	}

	/**
	 * Forwards menu changed event.
	 * 
	 * @param event
	 */
	public void fireMenuChanged(MenuChangedEvent event) {

		Iterator<IMenuChangedListener> iterator = menuChangedListeners.iterator();
		while( iterator.hasNext() )
		{
			IMenuChangedListener m = iterator.next();
			m.performMenuChanged(event);
		}
	}
}
