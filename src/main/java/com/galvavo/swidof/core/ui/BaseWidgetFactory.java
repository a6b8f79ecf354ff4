/*
 * Gives the application one shared factory object, which builds its Swing menus, menu items,
 * buttons and group boxes.
 */
package com.galvavo.swidof.core.ui;

import com.galvavo.swidof.ui.tools.GroupBox;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Creates the widgets of the menu, the tool bar and the dialogs.
 */
public class BaseWidgetFactory
{
	/**
	 * Created on the first getInstance call and returned on every later call.
	 */
	private static BaseWidgetFactory instance;

	protected BaseWidgetFactory()
	{
	}

	public static BaseWidgetFactory getInstance()
	{
		if(instance == null) instance = new BaseWidgetFactory();
		return instance;
	}

	public JMenu createMenu(String text)
	{
		return new JMenu(text);
	}

	public JMenuItem createMenuItem(String text)
	{
		return new JMenuItem(text);
	}

	public JButton createToolBarButton(String text)
	{
		JButton button = new JButton(text);
		// A non-focusable button does not take keyboard focus when clicked, so focus stays on the
		// component that had it.
		button.setFocusable(false);
		return button;
	}

	public JButton createButton(IAction action, String label, Icon icon)
	{
		// The button takes its text and icon from the action first; a non-null label or icon then
		// replaces them.
		JButton button = new JButton(action);
		if(label != null) button.setText(label);
		if(icon != null) button.setIcon(icon);
		return button;
	}

	public GroupBox createGroupBox(String title)
	{
		return new GroupBox(title);
	}
}
