/*
 * Supplies shared UI widgets: one lazily created factory instance, button panels whose buttons
 * come from the inherited createButton and all get the same size, OK/Cancel shortcuts built on
 * that panel method, and group boxes.
 */
package com.galvavo.swidof.ui.tools;

import com.galvavo.swidof.core.ui.BaseWidgetFactory;
import com.galvavo.swidof.core.ui.IAction;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * This factory provides some reusable 
 * gadgets for the user interface (buttons, ...).
 * 
 */
public class WidgetFactory extends BaseWidgetFactory
{
	private static WidgetFactory instance;
	
	/**
	 * Any subclass constructed directly also becomes the instance that getInstance returns.
	 */
	protected WidgetFactory()
	{
	    instance = this;
	}
	
	public static WidgetFactory getInstance()
	{
		if(instance == null)
		{
			instance = new WidgetFactory();
		}

		return instance;
	}
	
	public JPanel createMultiButtonPanel(IAction[] actions, String[] labels, Icon[] icons, int fontSize, int minHeight)
	{
	    JPanel panel = new JPanel();
	    JButton[] buttons = new JButton[actions.length];
	    // Height starts at minHeight, so the shared size is never shorter than it; width grows
	    // from zero.
	    Dimension max = new Dimension(0, minHeight);
	    
	    for(int i = 0; i < buttons.length; i++)
	    {
			// Labels or icons may be null; when given, each needs at least as many entries as
			// actions.
			buttons[i] = this.createButton(actions[i],
					(labels != null) ? labels[i] : null, 
					(icons != null) ? icons[i] : null);
			// Zero or a negative size keeps the button's default font.
			if (fontSize > 0)
			{
				buttons[i].setFont(new Font(buttons[i].getFont().getFontName(),
								   Font.PLAIN,
								   fontSize));
			}
			Dimension size = buttons[i].getPreferredSize();
	    
	        if (max.width < size.width)
	        {
	        	max.width = size.width;
	        }
    
	        if (max.height < size.height)
	        {
	        	max.height = size.height;
	        }
	    }
	    
	    // Example: preferred sizes 60x20 and 80x25 with minHeight 30 give both buttons 80x30.
	    for(int i = 0; i < buttons.length; i++)
	    {
	    	buttons[i].setPreferredSize(max);
	    	panel.add(buttons[i]);
	    }
	    
	    return panel;
	}
	
	public JPanel createOkCancelPanel(IAction okAction, String okLabel,
									  IAction cancelAction, String cancelLabel)
	{
		// Font size and minimum height of zero keep default fonts and natural heights.
		return this.createMultiButtonPanel(new IAction[] {okAction, cancelAction},
							   			   new String[] {okLabel, cancelLabel},
							               null, 0, 0);
	}

	public JPanel createOkCancelPanel(IAction okAction, String okLabel,
			  						  IAction cancelAction, String cancelLabel, 
			  						  int fontSize, int minHeight)
	{
		return this.createMultiButtonPanel(new IAction[] {okAction, cancelAction},
								  		   new String[] {okLabel, cancelLabel},
								  		   null, fontSize, minHeight);
	}

	@Override
	public GroupBox createGroupBox(String message) {
		return new GroupBox(message);
	}
	
	
}
