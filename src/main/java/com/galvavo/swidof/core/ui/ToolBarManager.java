package com.galvavo.swidof.core.ui;

import com.galvavo.lib.swing.JToolBarEx;
import com.galvavo.swidof.core.ui.event.IToolBarChangedListener;
import com.galvavo.swidof.core.ui.event.ToolBarChangedEvent;

import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JButton;

/**
 * Creates and manages toolbars and providing listener functionality.
 */
public class ToolBarManager implements IToolBarChangedListener
{
	private ArrayList<IToolBarChangedListener> toolBarChangedListeners = new ArrayList<IToolBarChangedListener>();

	private JToolBarEx toolBar = null;


	public ToolBarManager() {
		addToolBarChangedListener(this);
	}


	/**
	 * Returns the application default tool bar.
	 * 
	 * @return default tool bar
	 */
	public JToolBarEx getToolBar()
	{
		return toolBar;
	}

	/**
	 * Adds a tool bar button to the default tool bar.
	 * 
	 * @param button button to be added
	 * @param listener action listener
	 */
	public void addToolBarButton(JButton button, ActionListener listener)
	{
		if(toolBar == null) toolBar = new JToolBarEx();

		button.addActionListener(listener);
		toolBar.add(button);
	}

	/**
	 * Returns a new button added to the default tool bar.
	 * 
	 * @param text label for the new button
	 * @param listener action listener for the new button
	 * @return new button
	 */
	public JButton addToolBarButton(String text, ActionListener listener)
	{
		if(toolBar == null) toolBar = new JToolBarEx();

		JButton button = BaseWidgetFactory.getInstance().createToolBarButton(text);
		button.addActionListener(listener);
		toolBar.add(button);
		return button;
	}

	/**
	 * Adds a computer tool bar changed listener.
	 * 
	 * @param listener tool bar changed listener to add
	 */
	public void addToolBarChangedListener(IToolBarChangedListener listener)
	{
		toolBarChangedListeners.add(listener);
	}

	/**
	 * Removes a computer tool bar changed listener.
	 * 
	 * @param listener tool bar changed listener to remove
	 */
	public void removeToolBarChangedListener(IToolBarChangedListener listener)
	{
		toolBarChangedListeners.remove(listener);
	}

	/**
	 * Forwards tool bar changed event.
	 *  
	 * @param event
	 */
	public void fireToolBarChanged(ToolBarChangedEvent event)
	{
		Iterator<IToolBarChangedListener> iterator = toolBarChangedListeners.iterator();
		while(iterator.hasNext()) { iterator.next().performToolBarChanged(event); }
	}

	/**
	 * Listener method.
	 * 
	 * @param event event
	 */
	public void performToolBarChanged(ToolBarChangedEvent event) { }	
}
